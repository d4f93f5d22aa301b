/*
 * Calls XmppClient.reconnectIfNeeded when the mobile data connection reaches the connected state.
 */
package com.lanravio.rose.xmpp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanravio.framework.utils.Logger;

/**
 * 移动数据连上时, 未登录的客户端重连
 */
public class PhoneStateChangeListener extends PhoneStateListener {
	private XmppClient client;

	public PhoneStateChangeListener(XmppClient client) {
		this.client = client;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		// Other data states are ignored. reconnectIfNeeded still checks for a saved account and an
		// unauthenticated connection before it acts.
		if (state == TelephonyManager.DATA_CONNECTED) {
			Logger.i("data connection connected, check xmpp connection...");
			client.reconnectIfNeeded();
		}
	}
}
