/*
 * Header for each request: the method code jzycode, the user id and client details. The
 * two-argument constructor fills in the version, the device id, a fixed mobile type and the
 * channel from app metadata. The no-argument constructor leaves every field null, so Request can
 * fill them one at a time. create takes the user id from the current user.
 */
package com.lanravio.rose.api.request;

import com.lanravio.framework.BaseUser;
import com.lanravio.framework.Session;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.utils.Utils;

/**
 * the header of request
 */
public class RequestHeader {
    private String version;
    private String mobile_code;

    private String mobile_type;

    /**
     * Neither constructor sets it; only setSign fills it.
     */
    private String sign;

    private String channel_id;

    public RequestHeader() {

    }

    public RequestHeader(String jzycode, String userId) {
        this.version = String.valueOf(RoseApplication.getInstance().getSession().getVersionName());
        this.mobile_code = Session.getInstance().getDeviceId();
        // Fixed to "1" for every header built this way.
        this.mobile_type = String.valueOf(1);
        // Reads the ROSE_CHANNEL metadata entry, passing "0" as the fallback value.
        this.channel_id = Utils.getMetaDataValue("ROSE_CHANNEL", "0");
        this.jzycode = jzycode;
        this.user_id = userId;
    }

    public RequestHeader(String jzycode) {
        // user_id stays null here; Request.setUserId can fill it later.
        this(jzycode, null);
    }

    /**
     * the jzycode of method
     */
    private String jzycode;
    private String user_id;

    public String getJzycode() {
        return jzycode;
    }

    public void setJzycode(String jzycode) {
        this.jzycode = jzycode;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
    
    /**
     * Needs a current user: if getCurrentUser() returns null, this throws.
     */
    public static RequestHeader create(String fanscode) {
        BaseUser user = RoseApplication.getInstance().getCurrentUser();
        return new RequestHeader(fanscode, user.getId());
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMobileCode() {
        return mobile_code;
    }

    public void setMobileCode(String mobile_code) {
        this.mobile_code = mobile_code;
    }

    public String getMobileType() {
        return mobile_type;
    }

    public void setMobileType(String mobileType) {
        this.mobile_type = mobileType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

	/**
	 * Read-only: there is no setter, so the channel comes only from the two-argument constructor.
	 */
	public String getChannel_id() {
		return channel_id;
	}
}
