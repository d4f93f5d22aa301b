package com.lanravio.rose.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanravio.framework.Session;
import com.lanravio.framework.utils.Logger;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.xmpp.ConnectivityReceiver;
import com.lanravio.rose.xmpp.PhoneStateChangeListener;
import com.lanravio.rose.xmpp.XmppClient;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class XmppService extends Service implements Session.NetworkChangedListener,
        XmppClient.AuthenticatedListener, XmppClient.MessageSendListener {

    private XmppClient xmppClient;
    private TelephonyManager telephonyManager;
    private BroadcastReceiver connectivityReceiver;
    private PhoneStateListener phoneStateListener;
    private List<ChatMessage> unsendMessages;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        xmppClient = new XmppClient();
        xmppClient.addAuthenticatedListener(this);
        xmppClient.addMessagewSendListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        RoseApplication.getInstance().setXmppClient(xmppClient);
        if (!User.get().isNull()) {
            xmppClient.login(User.get().getId(), User.get().getXmppPassword(), null);
        } else {
            xmppClient.connect();
        }
        Logger.i( "onCreate Service...");
        Session.getInstance().addNetworkChangedListener(this);
        connectivityReceiver = new ConnectivityReceiver(xmppClient);
        phoneStateListener = new PhoneStateChangeListener(xmppClient);
        unsendMessages = new ArrayList<ChatMessage>();
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.i("onstart");
        if (!xmppClient.isAuthenticated() && !User.get().isNull()) {
            xmppClient.login(User.get().getId(), User.get().getXmppPassword(), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        xmppClient.removeAuthenticatedListener(this);
        xmppClient.removeMessageSendListner(this);
        xmppClient.loginOut();
        RoseApplication.getInstance().setXmppClient(null);
        Session.getInstance().removeNetworkChangedListener(this);
        unregisterConnectivityReceiver();
    }

    @Override
    public void onNetworkStateChanged(boolean isAvailable) {

    }

    @Override
    public void onAuthenticated(XMPPConnection connection) {
        if (xmppClient.getChatSessions().size() == 0) { // 没有聊天会话
            List<ChatMessage> unsendMsgs = MessageDbHelper.DEFAULT_HELPER.queryUnSendMessages();
            if (unsendMsgs != null && unsendMsgs.size() > 0) {
                for (ChatMessage msg : unsendMsgs) {
                    if (!unsendMessages.contains(msg)) {
                        unsendMessages.add(msg);
                        xmppClient.sendMessage(msg.toMessage());
                    }
                }
            }
        }
    }

    @Override
    public void onMessageSendSuccessful(ChatMessage chatMessage) {
        unsendMessages.remove(chatMessage);
    }

    @Override
    public void onMessageSendFailed(ChatMessage chatMessage) {
        unsendMessages.remove(chatMessage);
    }
}
