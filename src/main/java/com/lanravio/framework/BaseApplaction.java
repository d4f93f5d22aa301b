/*
 * Application-wide hub that onCreate sets up by storing itself in a static field, creating a
 * main-thread Handler, initialising Session and HttpTaskExecutor, and opening the
 * "persistent_cache" preferences, so the other methods assume onCreate has run. Change
 * notifications are keyed by any object: registerChange lazily creates one Observable per key, and
 * notifyChange moves itself to the main thread before handing data to that key's observers. Two
 * key-value stores sit alongside: an in-memory map whose entries go away when read, and
 * preferences-backed strings that survive restarts.
 */
package com.lanravio.framework;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.fans.http.frame.toolbox.HttpTaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * 应用基类: 变更通知总线、一次性缓存、持久缓存和会话
 */
public abstract class BaseApplaction extends Application {
	/**
	 * SP's constructor reads this through getInstance, so an SP can only be built after onCreate
	 * has assigned it.
	 */
	private static BaseApplaction instance;

	/**
	 * One observable per id; unRegisterChange only detaches the observer and leaves the map entry
	 * in place.
	 */
	private final HashMap<Object, ChangeObservable> observables = new HashMap<Object, ChangeObservable>();
	private final HashMap<String, Object> quickCache = new HashMap<String, Object>();
	private Handler handler;
	private Session session;
	private SP persistentCache;

	public static BaseApplaction getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		session = Session.init(this);
		HttpTaskExecutor.init(this);
		persistentCache = new SP("persistent_cache");
	}

	public abstract BaseUser getCurrentUser();

	public Session getSession() {
		return session;
	}

	public void registerChange(Object id, Observer observer) {
		ChangeObservable observable = observables.get(id);
		if (observable == null) {
			observable = new ChangeObservable();
			observables.put(id, observable);
		}
		observable.addObserver(observer);
	}

	public void unRegisterChange(Object id, Observer observer) {
		ChangeObservable observable = observables.get(id);
		if (observable != null) {
			observable.deleteObserver(observer);
		}
	}

	/**
	 * 通知某id的所有观察者, 总在主线程回调
	 */
	public void notifyChange(final Object id, final Object data) {
		// Called from another thread, the same method is posted to the main looper and re-entered
		// there, so the map lookup and every observer callback happen on that thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					notifyChange(id, data);
				}
			});
			return;
		}
		ChangeObservable observable = observables.get(id);
		if (observable != null) {
			observable.notifyChanged(data);
		}
	}

	/**
	 * 存放一次性数据, 由popCache取出后即删除
	 */
	public void quickCache(String key, Object value) {
		quickCache.put(key, value);
	}

	public Object popCache(String key) {
		return quickCache.remove(key);
	}

	public void persistentlyCache(String key, String value) {
		persistentCache.putString(key, value);
	}

	public Object getPersistentCache(String key) {
		return persistentCache.getString(key, null);
	}

	/**
	 * 待上传文件(录音、压缩后的图片等)的目录
	 */
	public File getUploadCacheDir() {
		File dir = new File(getCacheDir(), "upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static class ChangeObservable extends Observable {
		void notifyChanged(Object data) {
			// Observable.notifyObservers does nothing unless the changed flag is set, so the flag
			// is raised right before each notification.
			setChanged();
			notifyObservers(data);
		}
	}
}
