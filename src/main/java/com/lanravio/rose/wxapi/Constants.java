/*
 * Exposes the WeChat app id and merchant id as static strings.
 */
package com.lanravio.rose.wxapi;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String MCH_ID    = "YOUR_MCH_ID";
}
