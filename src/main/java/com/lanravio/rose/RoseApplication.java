package com.lanravio.rose;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.rose.api.RoseApi;
import com.lanravio.rose.service.XmppService;
import com.lanravio.rose.xmpp.XmppClient;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RoseApplication extends BaseApplaction{
	
	private User user;

	private XmppClient mXmppClient;
	private ReentrantLock xmppLock = new ReentrantLock(); //聊天连接锁
	private Condition condition = xmppLock.newCondition();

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
		if(xmppClient != null){
			xmppLock.lock();
			condition.signalAll();
			xmppLock.unlock();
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
        if (mXmppClient != null) {
            xmppClientCreatedListener.onXmppClientCreated(mXmppClient);
        } else {
            AsyncTask<Void, Void, Void> xmppCreateTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    xmppLock.lock();
                    while(mXmppClient == null) {
                        try {
							condition.await();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                    }
                    xmppLock.unlock();
                    return null;
                }
                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (mXmppClient != null) {
                    	xmppClientCreatedListener.onXmppClientCreated(mXmppClient);
                    }
                }
            };
            xmppCreateTask.execute(new Void[] {(Void) null});
        }
    }

	@Override
	public User getUser_2() {
		return user;
	}

	/**
	 * 清除用户账号信息
	 */
	public void clearUser(){
		if(user != null){
			user.clear();
		}
	}


    public interface XmppClientCreatedListener {
        void onXmppClientCreated(XmppClient mXmppClient);
    }
	
	
}
