/*
 * Keeps the user's profile in memory and mirrors it to an SP store named USER_DATA. Each field is
 * read from that store when an instance is built. Each store method sets the field and writes the
 * same key, so a getter returns what was last stored or loaded. The nickname store method writes
 * only when the reference changes. The register type decides whether the user counts as
 * phone-verified or third-party logged.
 */
package com.lanravio.framework;

import java.util.Observable;

public abstract class BaseUser extends Observable {
	protected static final String REGISTER_TYPE = "register_type";
	protected static final String PLATFORM_NICKNAME = "platform_nick_name";
	protected static final String QQ_AUTH_ID = "qq_auth_id";
	protected static final String SINA_AUTH_ID = "sina_auth_id";
	protected static final String WECHAT_AUTH_ID = "wechat_auth_id";
	protected static final String USER_ID = "usre_id";
	protected static final String USER_NAME = "user_name";
	protected static final String PHONE_NUMBER = "phone_number";
	protected static final String NICKNAME = "nickName";

	/**
	 * This is declared before the fields below because initializers run in order, and the reads
	 * that follow need this store to exist already.
	 */
	protected SP sp = new SP("USER_DATA");

	protected String platNick = sp.getString(PLATFORM_NICKNAME, null);
	protected String qqAuthId = sp.getString(QQ_AUTH_ID, null);
	protected String sinaAuthId = sp.getString(SINA_AUTH_ID, null);
	protected String wechatAuthId = sp.getString(WECHAT_AUTH_ID, null);
	protected String userId = sp.getString(USER_ID, null);
	protected String username = sp.getString(USER_NAME, null);
	/**
	 * Defaults to 5 when nothing is saved, and 5 makes both isPhoneVerifiedUser and
	 * isThirdLoggedUser return false.
	 */
	protected int registerType = sp.getInt(REGISTER_TYPE, 5);
	protected String phoneNumber = sp.getString(PHONE_NUMBER, null);
	protected String nickname = sp.getString(NICKNAME, null);

	protected BaseUser() {
	}

	/**
	 * Memory is updated first and then persisted; the SP write is what lets a later instance load
	 * the value.
	 */
	public void storePlantformNickname(String platNick) {
		this.platNick = platNick;
		sp.putString(PLATFORM_NICKNAME, platNick);
	}

	public void storeSinaAuthId(String sinaAuthId) {
		this.sinaAuthId = sinaAuthId;
		sp.putString(SINA_AUTH_ID, sinaAuthId);
	}

	public void storeQQAuthId(String qqAuthId) {
		this.qqAuthId = qqAuthId;
		sp.putString(QQ_AUTH_ID, qqAuthId);
	}

	public void storeWechatAuthId(String wechatAuthId) {
		this.wechatAuthId = wechatAuthId;
		sp.putString(WECHAT_AUTH_ID, wechatAuthId);
	}

	public String getQQAuthId() {
		return qqAuthId;
	}

	public String getWechatAuthId() {
		return wechatAuthId;
	}

	public String getSinaAuthId() {
		return sinaAuthId;
	}

	public String getPlatformNickname() {
		return platNick;
	}

	public void storeRegisterType(int registerType) {
		this.registerType = registerType;
		sp.putInt(REGISTER_TYPE, registerType);
	}

	/**
	 * Only type 0 counts as a phone-verified registration.
	 */
	public boolean isPhoneVerifiedUser() {
		return registerType == 0;
	}

	public boolean isThirdLoggedUser() {
		// Types 1, 2 and 3 all count as third-party login; for example, a stored 2 returns true
		// here and false from isPhoneVerifiedUser.
		return registerType == 3 || registerType == 2 || registerType == 1;
	}

	public int getRegisterType() {
		return registerType;
	}

	public void storePhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		sp.putString(PHONE_NUMBER, phoneNumber);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void storeId(String id) {
		this.userId = id;
		sp.putString(USER_ID, id);
	}

	public String getId() {
		return userId;
	}

	public void storeUsername(String username) {
		this.username = username;
		sp.putString(USER_NAME, username);
	}

	public String getUsername() {
		return username;
	}

	public void storeNickname(String n) {
		// This compares references, not text: passing the same String object skips the write,
		// while an equal string built elsewhere is still written.
		if (n != nickname) {
			this.nickname = n;
			sp.putString(NICKNAME, n);
		}
	}

	public String getNickname() {
		return nickname;
	}
}
