/*
 * Process-wide Application object that owns the current User and the shared XmppClient. onCreate
 * initialises RoseApi and then creates the User. startXmppService launches XmppService. Callers
 * that need the client call asynGetXmppClient. If no client is set yet, the listener is queued
 * until setXmppClient supplies one, and queued listeners are then called on the main thread.
 */
package com.lanravio.rose;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.rose.api.RoseApi;
import com.lanravio.rose.service.XmppService;
import com.lanravio.rose.xmpp.XmppClient;

import java.util.ArrayList;
import java.util.List;

public class RoseApplication extends BaseApplaction{
	
	private User user;

	private XmppClient mXmppClient;
	// 等待xmppClient的回调; 不在AsyncTask里阻塞等待, 那样会占住应用所有AsyncTask共用的串行线程
	private final List<XmppClientCreatedListener> xmppClientListeners = new ArrayList<XmppClientCreatedListener>();

	/**
	 * The cast holds only when the instance the base class stores is a RoseApplication.
	 */
	public static RoseApplication getInstance(){
		return (RoseApplication)BaseApplaction.getInstance();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		RoseApi.init();
		
		user = new User();
	}

	public void startXmppService(){
		Intent intent = new Intent(this, XmppService.class);
		startService(intent);
	}

	public void setXmppClient(XmppClient xmppClient){
		this.mXmppClient = xmppClient;
		// The queue is copied and cleared, so each queued listener is called at most once. A null
		// client leaves the queue waiting.
		if(xmppClient != null && !xmppClientListeners.isEmpty()){
			final List<XmppClientCreatedListener> listeners = new ArrayList<XmppClientCreatedListener>(xmppClientListeners);
			xmppClientListeners.clear();
			// The callbacks are posted to the main looper, so they run on the main thread whatever
			// thread set the client.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					for (XmppClientCreatedListener listener : listeners) {
						// The client is checked again because it may be set to null before the
						// posted task runs. Listeners are then skipped and, already removed from
						// the queue, never called.
						if (mXmppClient != null) {
							listener.onXmppClientCreated(mXmppClient);
						}
					}
				}
			});
		}
	}

	public XmppClient getXmppClient(){
		return mXmppClient;
	}

    /**
     * 异步获取xmppClient,mXmppClient可能尚未初始化,此时等待其被设置后再回调
     * @param xmppClientCreatedListener
     */
	public void asynGetXmppClient(XmppClientCreatedListener xmppClientCreatedListener) {
        // With a client already present, the callback runs at once on the caller's thread rather
        // than on the main thread.
        if (mXmppClient != null) {
            xmppClientCreatedListener.onXmppClientCreated(mXmppClient);
        } else {
            xmppClientListeners.add(xmppClientCreatedListener);
        }
    }

	@Override
	public User getCurrentUser() {
		return user;
	}

	/**
	 * 清除用户账号信息
	 */
	public void clearUser(){
		// The same User object is kept and only emptied, so getCurrentUser keeps returning that
		// one instance.
		if(user != null){
			user.clear();
		}
	}


    public interface XmppClientCreatedListener {
        void onXmppClientCreated(XmppClient mXmppClient);
    }
	
	
}
