/*
 * Handles connectivity broadcasts. When a network is available it asks the XmppClient to reconnect
 * if needed; when none is, it asks it to disconnect. Both calls only queue work on the client's
 * connection thread.
 */
package com.lanravio.rose.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;

/**
 * 网络连接变化: 有网络时未登录的客户端重连, 没有网络时断开连接
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private XmppClient client;

	public ConnectivityReceiver(XmppClient client) {
		this.client = client;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			Logger.i("network connected, check xmpp connection...");
			client.reconnectIfNeeded();
		} else {
			Logger.i("network disconnected, disconnect xmpp...");
			client.disconnect();
		}
	}
}
