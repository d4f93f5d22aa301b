/*
 * Keeps the current account's profile as fields, each mirrored in the key-value store sp and
 * loaded back from it in field initializers and the constructor, so values survive a restart.
 * Public store methods write both the field and sp, and most of them call notifyChange only when
 * the value really changed. Private NoNotify variants let the three bulk loaders copy many server
 * fields and then notify once at the end. While no id is stored, the constructor and each network
 * reconnect ask Utils for a visitor account, then store its id and XMPP password and log in over
 * XMPP. clear and logout reset most keys and leave the login type at 5, which isVisitor treats as
 * a visitor.
 */
package com.lanravio.rose;

import com.lanravio.framework.BaseUser;
import com.lanravio.framework.Session;
import com.lanravio.rose.api.response.UserHomeInfoResponse;
import com.lanravio.rose.api.response.UserInfo;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.xmpp.XmppClient;

public class User extends BaseUser {
	/**
	 * Gender used when none is stored; isFemale is false for it, so getMyDefaultAvatar gives such
	 * a user the male drawable.
	 */
	public static int GENDER_NULL = -1;
	public static final int FEMALE = 0;
	public static final int MALE = 1;

	/**
	 * isVip compares against VIP exactly, so any stored value other than 1 counts as not VIP.
	 */
	public static final int NOT_VIP = 0;
	public static final int VIP = 1;

	public static final int STATE_HAS_BABY = 0;
	public static final int STATE_PREGNANT = 1;
	public static final int STATE_PREPARED = 2;

	/**
	 * The video-auth predicates below each test for one of these exact values; the constructor and
	 * logout both fall back to NOT_AUTHED.
	 */
	public static final int NOT_AUTHED = 0;
	public static final int AUTHED = 1;
	public static final int AUTHING = 2;
	public static final int NOT_PASS_AUTH = 3;

	/**
	 * Keys in sp. Post and reply counts are kept as strings that default to "0", and status as an
	 * int that defaults to -1.
	 */
	public static final String REPLY_COUNTS = "reply_counts";

	public static final String POST_COUNTS = "post_counts";

	public static final String STATUS = "status";

	private static final String LOGIN_TYPE = "login_type";
	/**
	 * Callback handed to Utils.createVisitorAccount. Once it has stored an id, isNull turns false,
	 * so later reconnects stop asking for another visitor account.
	 */
	private Utils.OnVisitorAccountCreatedListener createListener = new Utils.OnVisitorAccountCreatedListener() {

		// Stores the new id and password before asking for the XMPP client, so the login below can
		// read them through get().
		@Override
		public void onVistorAccountCreated(final String id, String password) {
			storeId(id);
			storeXmppPassword(password);

			RoseApplication.getInstance().asynGetXmppClient(new RoseApplication.XmppClientCreatedListener() {

				@Override
				public void onXmppClientCreated(XmppClient client) {
					client.login(get().getId(), get().getXmppPassword(), null);
				}
			});

		}

		@Override
		public void onCreateFailed(String reason) {

		}
	};

	/**
	 * The constructor reads these two keys through identical string literals, so a change to
	 * either value must be repeated there or stored local video paths stop loading.
	 */
	public static final String LOCAL_VIDEO_URL = "local_";
	public static final String LOCAL_VIDEO_THUMB_URL = "local_video_thumb_url";

	private static final String AVATAR = "avatar";
	private static final String COVER = "cover";
	private static final String BALANCE = "balance";
	private static final String BLOCKED_MONEY = "blocked_money";
	private static final String GENDER = "gender";
	private static final String RSA_PRIVATE = "rsa_private";
	private static final String COMPLATED_PROFILE = "complated_profile";
	private static final String ROSE_VALUATION = "rose_valuation";
	private static final String IS_VIP = "is_vip";
	private static final String VIDEO_URL = "video_url";
	private static final String VIDEO_AUTH = "video_auth";
	private static final String END_TIME = "endTime";
	private static final String OCCUPATION = "occupation";
	private static final String ROSE_NUMBER = "rose_number";
	private static final String AGE = "age";
	private static final String FOLLOW = "follow";
	public static final String FIRST_START = "first_start";
	/**
	 * These initializers run after the superclass constructor and before the constructor body.
	 * Voice defaults to on, vibration to off, and first start to true until markAppFirstStarted
	 * runs.
	 */
	private boolean voiceOn = sp.getBoolean(VOICE_ON, true);
	@Deprecated
	private boolean viberOn = sp.getBoolean(VIBER_ON, false);
	private boolean firstStarted = sp.getBoolean(FIRST_START, true);

	private String area = sp.getString(AREA, null);
	private int follow = sp.getInt(FOLLOW, 0);
	private String sign;
	private int level;
	private String avatar;

	/**
	 * Defaults to 5 when nothing is stored, which isVisitor counts as a visitor;
	 * getLoginTypeString has no label for 5.
	 */
	private int loginType;

	private static final String AREA = "area";

	private static final String SIGN = "sign";
	private static final String LEVEL = "level";

	private static final String VIBER_ON = "virber_on";
	private static final String VOICE_ON = "voice_on";
	private static final String XMPP_PASSWORD = "xmpp_password";

	private String xmppPassword;
	private String cover;
	private float balance;

	private float blockedMoney;
	private int gender;
	private String rsaPrivate;
	private boolean complatedProfile;
	private String occupation;
	private int roseNumber;
	private String age;
	private float roseValuation;
	private int isVip;

	private int videoAuth;
	private String videoUrl;

	private String postCounts;
	private String replyCounts;

	private String localVideoUrl;
	private String localVideoThumbUrl;

	private int status;

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public int getRoseNumber() {
		return roseNumber;
	}

	/**
	 * Sets only the field and not sp, so the next User built reads the older stored number.
	 */
	public void setRose_number(int roseNumber) {
		this.roseNumber = roseNumber;
	}

	/**
	 * sign is still null at its first line, so its stored default is null. Loading comes before
	 * createVisitorAccount because that call checks for a stored id. The listener registered below
	 * repeats the check on every reconnect.
	 */
	public User() {
		sign = sp.getString(SIGN, sign);
		level = sp.getInt(LEVEL, 1);
		avatar = sp.getString(AVATAR, null);
		loginType = sp.getInt(LOGIN_TYPE, 5);
		xmppPassword = sp.getString(XMPP_PASSWORD, Constants.DEFAULT_PASSWORD);
		cover = sp.getString(COVER, null);
		balance = sp.getFloat(BALANCE, 0);
		blockedMoney = sp.getFloat(BLOCKED_MONEY, 0);
		gender = sp.getInt(GENDER, GENDER_NULL);
		rsaPrivate = sp.getString(RSA_PRIVATE, null);
		complatedProfile = sp.getBoolean(COMPLATED_PROFILE, false);
		occupation = sp.getString(OCCUPATION, null);
		roseNumber = sp.getInt(ROSE_NUMBER, 0);
		age = sp.getString(AGE, null);
		roseValuation = sp.getFloat(ROSE_VALUATION, 0);
		isVip = sp.getInt(IS_VIP, NOT_VIP);
		videoAuth = sp.getInt(VIDEO_AUTH, NOT_AUTHED);
		endTime = sp.getString(END_TIME, null);
		videoUrl = sp.getString(VIDEO_URL, null);
		localVideoUrl = sp.getString("local_", null);
		localVideoThumbUrl = sp.getString("local_video_thumb_url", null);
		status = sp.getInt(STATUS, -1);

		postCounts = sp.getString(POST_COUNTS, "0");
		replyCounts = sp.getString(REPLY_COUNTS, "0");

		createVisitorAccount();

		Session.getInstance().addNetworkChangedListener(new Session.NetworkChangedListener() {

			@Override
			public void onNetworkStateChanged(boolean isConnected) {
				if (isConnected) {
					createVisitorAccount();
				}
			}
		});
	}

	/**
	 * Does nothing once an id is stored, so both the constructor call and each reconnect are
	 * no-ops for a signed-in or already-created visitor account.
	 */
	public void createVisitorAccount() {
		if (isNull()) {
			Utils.createVisitorAccount(createListener);
		}
	}

	public boolean isVoiceOn() {
		return voiceOn;
	}

	public void storeVoiceOn(boolean voiceOn) {
		this.voiceOn = voiceOn;
		sp.putBoolean(VOICE_ON, voiceOn);
	}

	@Deprecated
	public boolean isViberOn() {
		return viberOn;
	}

	@Deprecated
	public void storeViberOn(boolean viberOn) {
		sp.putBoolean(VIBER_ON, viberOn);
		this.viberOn = viberOn;
	}

	public boolean isFirstStartApp() {
		return firstStarted;
	}

	/**
	 * Persists false, so isFirstStartApp stays false after a restart.
	 */
	public void markAppFirstStarted() {
		this.firstStarted = false;
		sp.putBoolean(FIRST_START, firstStarted);
	}

	/**
	 * Marks the object changed before notifying so that the notification goes out, and passes this
	 * user to each observer.
	 */
	public void notifyChange() {
		setChanged();
		notifyObservers(this);
	}

	public String getLocalVideoUrl() {
		return localVideoUrl;
	}

	public String getLocalVideoThumbUrl() {
		return localVideoThumbUrl;
	}

	/**
	 * Maps the stored login type to a display label: 0 is the phone label, and 1, 2 and 3 are
	 * platform labels. Any other value, including the visitor type 5, returns null, so callers
	 * must handle null.
	 */
	public String getLoginTypeString() {
		String str = null;
		switch (loginType) {
		case 1:
			str = "QQ登录";
			break;
		case 3:
			str = "微博登录";
			break;
		case 2:
			str = "微信登录";
			break;
		case 0:
			str = "手机登录";
			break;

		}
		return str;
	}

	public int getLoginType() {
		return loginType;
	}

	public void storeLoginType(int loginType) {
		this.loginType = loginType;
		sp.putInt(LOGIN_TYPE, loginType);
	}

	/**
	 * Resets profile fields in memory and in sp to the constructor's defaults and sends a single
	 * notification at the end. It leaves the VIP flag, video-auth state, end time, XMPP password,
	 * voice and first-start settings untouched. loginType ends at 5, so isVisitor is true
	 * afterwards.
	 */
	public void clear() {
		sp.remove(AVATAR);
		avatar = null;

		sp.remove(LOGIN_TYPE);
		loginType = 5;

		sp.remove("nickName");
		nickname = null;
		sp.remove(LEVEL);
		level = 0;
		sp.remove(SIGN);
		sign = null;
		sp.remove(FOLLOW);
		follow = 0;
		sp.remove("register_type");
		registerType = 5;
		sp.remove("qq_auth_id");
		qqAuthId = null;
		sp.remove("wechat_auth_id");
		wechatAuthId = null;
		sp.remove("sina_auth_id");
		sinaAuthId = null;
		sp.remove(AREA);
		area = null;
		sp.remove("usre_id");
		userId = null;
		platNick = null;
		sp.remove(platNick);
		sp.remove("nickName");
		nickname = null;
		sp.remove("phone_number");
		phoneNumber = null;
		sp.remove(COVER);
		cover = null;
		sp.remove(BALANCE);
		balance = 0;
		sp.remove(BLOCKED_MONEY);
		blockedMoney = 0;
		sp.remove(GENDER);
		gender = GENDER_NULL;
		sp.remove(RSA_PRIVATE);
		rsaPrivate = null;
		sp.remove(COMPLATED_PROFILE);
		complatedProfile = false;
		sp.remove(OCCUPATION);
		occupation = null;
		sp.remove(ROSE_NUMBER);
		roseNumber = 0;
		sp.remove(POST_COUNTS);
		postCounts = "0";
		sp.remove(REPLY_COUNTS);
		replyCounts = "0";
		sp.remove(AGE);
		age = null;
		sp.remove(ROSE_VALUATION);
		roseValuation = 0;
		sp.remove(VIDEO_URL);
		videoUrl = null;
		sp.remove(LOCAL_VIDEO_URL);
		localVideoUrl = null;
		sp.remove(LOCAL_VIDEO_THUMB_URL);
		localVideoThumbUrl = null;
		sp.remove(STATUS);
		status = -1;
		notifyChange();
	}

	public void storeArea(String area) {
		// Compares with the null-safe notEqual, so storing the same area twice neither writes nor
		// notifies.
		if (notEqual(area, this.area)) {
			this.area = area;
			sp.putString(AREA, area);
			notifyChange();
		}
	}

	/**
	 * Same as storeArea without notifying; used by the bulk loaders, which notify once themselves.
	 */
	private void storeAreaNoNotify(String area) {
		if (notEqual(area, this.area)) {
			this.area = area;
			sp.putString(AREA, area);
		}
	}

	public void storeFollow(int follow) {
		if (follow != this.follow) {
			this.follow = follow;
			sp.putInt(FOLLOW, follow);
			notifyChange();
		}
	}

	public void storeSign(String sign) {
		if (notEqual(sign, this.sign)) {
			this.sign = sign;
			sp.putString(SIGN, sign);
			notifyChange();
		}
	}

	private void storeSignNoNotify(String sign) {
		if (notEqual(sign, this.sign)) {
			this.sign = sign;
			sp.putString(SIGN, sign);
		}
	}

	/**
	 * Null-safe string inequality. For example, (null, null) gives false, ("a", null) gives true,
	 * and ("a", "a") gives false.
	 */
	private boolean notEqual(String first, String theOther) {
		boolean notEqual = true;
		if (first == null) {
			notEqual = theOther != null;
		} else {
			notEqual = !first.equals(theOther);
		}
		return notEqual;
	}

	/**
	 * Writes every time and never notifies, unlike most other store methods, so observers do not
	 * learn of a level change from this call.
	 */
	public void storeLevel(int level) {
		this.level = level;
		sp.putInt(LEVEL, level);

	}

	public void storeAvatar(String avatarUrl) {
		if (notEqual(avatarUrl, avatar)) {
			this.avatar = avatarUrl;
			sp.putString(AVATAR, avatarUrl);
			notifyChange();
		}
	}

	private void storeAvatarNoNotify(String avatarUrl) {
		if (notEqual(avatarUrl, avatar)) {
			this.avatar = avatarUrl;
			sp.putString(AVATAR, avatarUrl);
		}
	}

	@Override
	public void storeNickname(String nickname) {
		if (notEqual(nickname, this.nickname)) {
			this.nickname = nickname;
			sp.putString("nickName", nickname);
			notifyChange();
		}
	}

	private void storeNicknameNoNotify(String nickname) {
		if (notEqual(nickname, this.nickname)) {
			this.nickname = nickname;
			sp.putString("nickName", nickname);
		}
	}

	/**
	 * Exact float comparison; a changed value is persisted but observers are not notified.
	 */
	public void storeBlockMoney(float blockedMoney) {
		if (blockedMoney != this.blockedMoney) {
			this.blockedMoney = blockedMoney;
			sp.putFloat(BLOCKED_MONEY, blockedMoney);
		}
	}

	public void storeOccupation(String occupation) {
		if (notEqual(occupation, this.occupation)) {
			this.occupation = occupation;
			sp.putString(OCCUPATION, occupation);
			notifyChange();
		}
	}

	private void storeOccupationNoNotify(String occupation) {
		if (notEqual(occupation, this.occupation)) {
			this.occupation = occupation;
			sp.putString(OCCUPATION, occupation);
		}
	}

	/**
	 * Same change test as the string setters, but with int equality, so storing the current number
	 * is a no-op.
	 */
	public void storeRoseNumber(int roseNumber) {
		if (roseNumber != this.roseNumber) {
			this.roseNumber = roseNumber;
			sp.putInt(ROSE_NUMBER, roseNumber);
			notifyChange();
		}
	}

	private void storeRoseNumberNoNotify(int roseNumber) {
		if (roseNumber != this.roseNumber) {
			this.roseNumber = roseNumber;
			sp.putInt(ROSE_NUMBER, roseNumber);
		}
	}

	public void storeAge(String age) {
		if (notEqual(age, this.age)) {
			this.age = age;
			sp.putString(AGE, age);
			notifyChange();
		}
	}

	private void storeAgeNoNotify(String age) {
		if (notEqual(age, this.age)) {
			this.age = age;
			sp.putString(AGE, age);
		}
	}

	/**
	 * Persists a changed valuation without notifying observers.
	 */
	public void storeRoseValuation(float roseValuation) {
		if (roseValuation != this.roseValuation) {
			this.roseValuation = roseValuation;
			sp.putFloat(ROSE_VALUATION, roseValuation);
		}
	}

	public void storeVideoUrl(String videoUrl) {
		if (notEqual(videoUrl, this.videoUrl)) {
			this.videoUrl = videoUrl;
			sp.putString(VIDEO_URL, videoUrl);
			notifyChange();
		}
	}

	private void storeVideoUrlNoNotify(String videoUrl) {
		if (notEqual(videoUrl, this.videoUrl)) {
			this.videoUrl = videoUrl;
			sp.putString(VIDEO_URL, videoUrl);
		}
	}

	/**
	 * Used by the bulk loaders; storeStatus below is the notifying form.
	 */
	private void storeStatusNoNotify(int status) {
		if (status != this.status) {
			this.status = status;
			sp.putInt(STATUS, status);
		}
	}

	public void storeStatus(int status) {
		if (status != this.status) {
			this.status = status;
			sp.putInt(STATUS, status);
			notifyChange();
		}
	}

	public String getArea() {
		return area;
	}

	public int getFollow() {
		return follow;
	}

	public String getSign() {
		return sign;
	}

	public int getLevel() {
		return level;
	}

	public String getAvatar() {
		return avatar;
	}

	public static User get() {
		return RoseApplication.getInstance().getCurrentUser();
	}

	/**
	 * True only with a stored id and a login type other than 5.
	 */
	public boolean isValidated() {
		return !isVisitor();
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public int getStatus() {
		return status;
	}

	public boolean isFemale() {
		return gender == FEMALE;
	}

	/**
	 * Same reset as clear, and it also resets the VIP flag, video-auth state and end time. It
	 * keeps balance, blocked money, gender, the RSA key and the XMPP password. One notification is
	 * sent at the end.
	 */
	public void logout() {
		sp.remove("usre_id");
		userId = null;

		sp.remove(LOGIN_TYPE);
		loginType = 5;
		sp.remove(AVATAR);
		avatar = null;

		sp.remove("nickName");
		nickname = null;
		sp.remove(LEVEL);
		level = 0;
		sp.remove(SIGN);
		sign = null;
		sp.remove(FOLLOW);
		follow = 0;
		sp.remove("register_type");
		registerType = 5;
		sp.remove("qq_auth_id");
		qqAuthId = null;
		sp.remove("wechat_auth_id");
		wechatAuthId = null;
		sp.remove("sina_auth_id");
		sinaAuthId = null;
		sp.remove(AREA);
		area = null;
		platNick = null;
		sp.remove(platNick);
		sp.remove("nickName");
		nickname = null;
		sp.remove("phone_number");
		phoneNumber = null;
		sp.remove(COVER);
		cover = null;
		sp.remove(OCCUPATION);
		occupation = null;
		sp.remove(ROSE_NUMBER);
		roseNumber = 0;
		sp.remove(POST_COUNTS);
		postCounts = "0";
		sp.remove(REPLY_COUNTS);
		replyCounts = "0";
		sp.remove(AGE);
		age = null;
		sp.remove(COMPLATED_PROFILE);
		complatedProfile = false;
		sp.remove(ROSE_VALUATION);
		roseValuation = 0;
		sp.remove(IS_VIP);
		isVip = NOT_VIP;

		sp.remove(VIDEO_AUTH);
		videoAuth = NOT_AUTHED;
		endTime = null;
		sp.remove(END_TIME);

		sp.remove(VIDEO_URL);
		videoUrl = null;

		sp.remove(LOCAL_VIDEO_URL);
		localVideoUrl = null;
		sp.remove(LOCAL_VIDEO_THUMB_URL);
		localVideoThumbUrl = null;
		sp.remove(STATUS);
		status = -1;
		notifyChange();
	}

	/**
	 * A change of account reloads the lists kept per account, such as my channels on the Find tab.
	 */
	@Override
	public void storeId(String id) {
		// The change test must run before super.storeId, because afterwards getId returns the new
		// id and the test would always be false. An id going from null to "42" or from "42" to
		// "43" triggers the channel refresh; storing "42" again does not.
		boolean changed = notEqual(id, getId());
		super.storeId(id);
		if (changed) {
			RoseApplication.getInstance().notifyChange("interest_channel_refresh", "interest_channel_refresh");
		}
	}

	/**
	 * Written unconditionally and without notifying; getXmppPassword supplies the default when
	 * this is null.
	 */
	public void storeXmppPassword(String password) {
		this.xmppPassword = password;
		sp.putString(XMPP_PASSWORD, password);
	}

	/**
	 * Null falls back to the same default the constructor uses.
	 */
	public String getXmppPassword() {
		return this.xmppPassword == null ? Constants.DEFAULT_PASSWORD : xmppPassword;
	}

	public boolean isVisitor() {
		// login type 5 marks a visitor account
		return getId() == null || loginType == 5;
	}

	/**
	 * Checks the id only; unlike isVisitor, the login type is ignored.
	 */
	public boolean isNull() {
		if (getId() == null) {
			return true;
		}
		return false;
	}

	public String getUserCover() {
		return this.cover;
	}

	/**
	 * Writes every time without a change test or notification; the cover, RSA key and
	 * completed-profile setters below behave the same.
	 */
	public void storeUserCover(String user_cover) {
		this.cover = user_cover;
		sp.putString(COVER, user_cover);
	}

	public void storeBalance(float balance) {
		if (balance != this.balance) {
			this.balance = balance;
			sp.putFloat(BALANCE, balance);
			notifyChange();
		}
	}

	private void storeBalanceNoNotify(float balance) {
		if (balance != this.balance) {
			this.balance = balance;
			sp.putFloat(BALANCE, balance);
		}
	}

	public float getBalance() {
		return this.balance;
	}

	public float getBlockedMoney() {
		return this.blockedMoney;
	}

	/**
	 * Memory only, like setRoseValuation; storeBlockMoney is the persisting form.
	 */
	public void setBlockedMoney(float blockedMoney) {
		this.blockedMoney = blockedMoney;
	}

	public void storeGender(int gender) {
		if (gender != this.gender) {
			this.gender = gender;
			sp.putInt(GENDER, gender);
			notifyChange();
		}
	}

	private void storeGenderNoNotify(int gender) {
		if (gender != this.gender) {
			this.gender = gender;
			sp.putInt(GENDER, gender);
		}
	}

	public int getGender() {
		return this.gender;
	}

	public String getRsaPrivate() {
		return this.rsaPrivate;
	}

	public void storeRsaPrivate(String rsaPrivate) {
		this.rsaPrivate = rsaPrivate;
		sp.putString(RSA_PRIVATE, rsaPrivate);
	}

	public boolean isComplatedProfile() {
		return this.complatedProfile;
	}

	public void storeComplatedProfile(boolean complatedProfile) {
		this.complatedProfile = complatedProfile;
		sp.putBoolean(COMPLATED_PROFILE, complatedProfile);
	}

	public String getAge() {
		return this.age;
	}

	public float getRoseValuation() {
		return this.roseValuation;
	}

	public void setRoseValuation(float roseValuation) {
		this.roseValuation = roseValuation;
	}

	public int getIsVip() {
		return this.isVip;
	}

	/**
	 * Notifies on change even when it is called from a bulk loader, so those loaders can notify
	 * more than once.
	 */
	public void storeIsVip(int isVip) {
		if (isVip != this.isVip) {
			this.isVip = isVip;
			sp.putInt(IS_VIP, isVip);
			notifyChange();
		}
	}

	public boolean isVip() {
		return this.isVip == VIP;
	}

	/**
	 * Each predicate tests one exact state; an unknown stored value makes all four false.
	 */
	public boolean videoAuthed() {
		return this.videoAuth == AUTHED;
	}

	public boolean videoAuthing() {
		return videoAuth == AUTHING;
	}

	public boolean videoNotAuth() {
		return videoAuth == NOT_AUTHED;
	}

	public boolean videoNotPassAuth() {
		return videoAuth == NOT_PASS_AUTH;
	}

	public int getVideoAuth() {
		return this.videoAuth;
	}

	public String getPostCounts() {
		return this.postCounts;
	}

	public String getReplyCounts() {
		return this.replyCounts;
	}

	public void storeVideoAuth(int videoAuth) {
		if (videoAuth != this.videoAuth) {
			this.videoAuth = videoAuth;
			sp.putInt(VIDEO_AUTH, videoAuth);
			notifyChange();
		}
	}

	private String endTime;

	public String getEndTime() {
		return this.endTime;
	}

	/**
	 * The private storeEndTiemNoNotify below is the silent form used by the loaders.
	 */
	public void storeEndTime(String endTime) {
		if (notEqual(endTime, this.endTime)) {
			this.endTime = endTime;
			sp.putString(END_TIME, endTime);
			notifyChange();
		}
	}

	private void storeEndTiemNoNotify(String endTime) {
		if (notEqual(endTime, this.endTime)) {
			this.endTime = endTime;
			sp.putString(END_TIME, endTime);
		}
	}

	/**
	 * Persists local video paths without notifying; both are cleared by clear and logout.
	 */
	public void storeLocalVideoUrl(String url) {
		if (notEqual(url, localVideoUrl)) {
			this.localVideoUrl = url;
			sp.putString(LOCAL_VIDEO_URL, url);
		}
	}

	public void storeLocalVideoThumbUrl(String url) {
		if (notEqual(url, localVideoThumbUrl)) {
			this.localVideoThumbUrl = url;
			sp.putString(LOCAL_VIDEO_THUMB_URL, url);
		}
	}

	/**
	 * Counts are compared as strings, so "5" and "05" count as different values.
	 */
	public void storePostCounts(String counts) {
		if (notEqual(counts, this.postCounts)) {
			this.postCounts = counts;
			sp.putString(POST_COUNTS, counts);
			notifyChange();
		}
	}

	public void storeReplyCounts(String counts) {
		if (notEqual(counts, this.replyCounts)) {
			this.replyCounts = counts;
			sp.putString(REPLY_COUNTS, counts);
			notifyChange();
		}
	}

	private void storePostCountsNoNotify(String counts) {
		if (notEqual(counts, this.postCounts)) {
			this.postCounts = counts;
			sp.putString(POST_COUNTS, counts);
		}
	}

	private void storeReplyCountsNoNotify(String counts) {
		if (notEqual(counts, this.replyCounts)) {
			this.replyCounts = counts;
			sp.putString(REPLY_COUNTS, counts);
		}
	}

	/**
	 * Copies a full server profile. storeId runs first, so a new account triggers its channel
	 * refresh before the other fields are written. Most fields go through the silent setters, and
	 * one notification follows at the end.
	 */
	public void storeFromUserInfo(UserInfo userInfo) {
		storeId(userInfo.getUser_id());
		storeAvatarNoNotify(userInfo.getUser_img());
		storeNicknameNoNotify(userInfo.getNick_name());
		// The same server login type feeds both the login type and the register type.
		storeLoginType(userInfo.getLogin_type());
		storeRegisterType(userInfo.getLogin_type());
		storePhoneNumber(userInfo.getPhone_number());
		storeUserCover(userInfo.getUser_cover());
		storeBalanceNoNotify(userInfo.getBalance());
		storeBlockMoney(userInfo.getBlocked_money());
		storeGenderNoNotify(userInfo.getGender());
		storeRsaPrivate(userInfo.getRsa_private());
		// Only an is_update of 1 marks the profile complete; 0 or any other value stores false.
		storeComplatedProfile(userInfo.getIs_update() == 1);
		storeOccupationNoNotify(userInfo.getOccupation());
		storeRoseNumberNoNotify(userInfo.getRose_number());
		storeAgeNoNotify(userInfo.getAge());
		storeSignNoNotify(userInfo.getSign());
		storeAreaNoNotify(userInfo.getArea());
		// These two calls notify by themselves when the value changes, before the final
		// notification.
		storeIsVip(userInfo.getIs_vip());
		storeVideoAuth(userInfo.getVideo_auth());
		storeEndTiemNoNotify(userInfo.getEnd_time());
		storeVideoUrlNoNotify(userInfo.getVideo_url());
		storeStatusNoNotify(userInfo.getStatus());
		storePostCountsNoNotify(userInfo.getPost_counts());
		storeReplyCountsNoNotify(userInfo.getReply_counts());
		notifyChange();
	}

	/**
	 * Same as storeFromUserInfo, except that it leaves the login type, register type and RSA
	 * private key as they are.
	 */
	public void storeFromUserInfoInHomePage(UserInfo userInfo) {
		storeId(userInfo.getUser_id());
		storeAvatarNoNotify(userInfo.getUser_img());
		storeNicknameNoNotify(userInfo.getNick_name());
		storePhoneNumber(userInfo.getPhone_number());
		storeUserCover(userInfo.getUser_cover());
		storeBalanceNoNotify(userInfo.getBalance());
		storeBlockMoney(userInfo.getBlocked_money());
		storeGenderNoNotify(userInfo.getGender());
		storeComplatedProfile(userInfo.getIs_update() == 1);
		storeOccupationNoNotify(userInfo.getOccupation());
		storeRoseNumberNoNotify(userInfo.getRose_number());
		storeAgeNoNotify(userInfo.getAge());
		storeSignNoNotify(userInfo.getSign());
		storeAreaNoNotify(userInfo.getArea());
		storeIsVip(userInfo.getIs_vip());
		storeVideoAuth(userInfo.getVideo_auth());
		storeEndTiemNoNotify(userInfo.getEnd_time());
		storeVideoUrlNoNotify(userInfo.getVideo_url());
		storeStatusNoNotify(userInfo.getStatus());
		storePostCountsNoNotify(userInfo.getPost_counts());
		storeReplyCountsNoNotify(userInfo.getReply_counts());
		notifyChange();
	}

	/**
	 * Copies only the display-related subset; the id, phone number, balance, counts and login type
	 * stay as stored. It ends with one notification, apart from the ones that storeVideoAuth and
	 * storeIsVip may send on their own.
	 */
	public void storePartInfoFromServer(UserHomeInfoResponse userInfo) {
		storeAvatarNoNotify(userInfo.getUser_img());
		storeNicknameNoNotify(userInfo.getNick_name());
		storeUserCover(userInfo.getUser_cover());
		storeOccupationNoNotify(userInfo.getOccupation());
		storeVideoAuth(userInfo.getVideo_auth());
		storeVideoUrlNoNotify(userInfo.getVideo_url());
		storeIsVip(userInfo.getIs_vip());
		storeGenderNoNotify(userInfo.getGender());
		storeAgeNoNotify(userInfo.getAge());
		storeSignNoNotify(userInfo.getSign());
		storeAreaNoNotify(userInfo.getArea());
		storeEndTiemNoNotify(userInfo.getEnd_time());
		storeStatusNoNotify(userInfo.getStatus());
		notifyChange();
	}

	/**
	 * Any gender other than FEMALE, including GENDER_NULL, gets the male drawable.
	 */
	public int getMyDefaultAvatar() {
		return this.isFemale() ? R.drawable.icon_avatar_chat_female_b : R.drawable.icon_avatar_chat_male_b;
	}
}
