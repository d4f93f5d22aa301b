/*
 * Hands out one lazily opened greenDAO session and keeps a listener list for each entity class.
 * The session and the listeners are both reset when RoseApplication.getInstance() returns a
 * different object than before, at the next call that checks it. notifyDataChanged snapshots the
 * listeners and the data under a lock, then runs every callback on the main thread. The session is
 * guarded by the class monitor, and registration and notification are guarded by the listeners
 * map.
 */
package com.lanravio.rose.db;

import android.os.Handler;
import android.os.Looper;

import com.lanravio.rose.Constants;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.db.greendao.DaoMaster;
import com.lanravio.rose.db.greendao.DaoSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库入口: 按需打开的DaoSession, 以及按实体类登记的数据变化监听
 */
public class DaoFactory {
	/** 数据变化类型: 插入 */
	public static final int TYPE_INSERT = 1;
	/** 数据变化类型: 更新 */
	public static final int TYPE_UPDATE = 2;
	/** 数据变化类型: 删除 */
	public static final int TYPE_DELETE = 3;
	/** 数据变化类型: 全部删除 */
	public static final int TYPE_DELETE_ALL = 4;

	private static DaoSession daoSession;
	/**
	 * 打开数据库时的应用实例; 应用重建后(如测试中)重新打开
	 */
	private static RoseApplication openedFor;

	private static final Map<Class<?>, List<DBListener>> listeners = new HashMap<Class<?>, List<DBListener>>();
	/**
	 * 登记监听时的应用实例; 应用重建后(如测试中)旧应用的界面留下的监听作废
	 */
	private static RoseApplication listenersFor;

	/**
	 * 不用身份缓存: 每次查询得到新的实体, 各界面与后台线程互不影响
	 */
	public static synchronized DaoSession getDaoSession() {
		RoseApplication application = RoseApplication.getInstance();
		// The session is reopened when the application instance has changed, so a session opened
		// for an earlier application is not reused; the old reference is simply overwritten.
		if (daoSession == null || openedFor != application) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, Constants.DB_NAME, null);
			DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
			daoSession = daoMaster.newSession(IdentityScopeType.None);
			openedFor = application;
		}
		return daoSession;
	}

	public static void addListener(Class<?> entityClass, DBListener listener) {
		synchronized (listeners) {
			// This runs before the lookup, so a new registration never lands in a list that still
			// holds listeners from an earlier application instance.
			dropStaleListeners();
			List<DBListener> list = listeners.get(entityClass);
			if (list == null) {
				list = new ArrayList<DBListener>();
				listeners.put(entityClass, list);
			}
			// Adding the same listener twice for one class is ignored, so each notification calls
			// it once; the check uses equals.
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	public static void removeListener(Class<?> entityClass, DBListener listener) {
		synchronized (listeners) {
			// Removing a listener or class that was never registered does nothing.
			List<DBListener> list = listeners.get(entityClass);
			if (list != null) {
				list.remove(listener);
			}
		}
	}

	/**
	 * 通知entityClass的监听者, 总在主线程回调: 在主线程调用时立即回调, 否则投递到主线程
	 */
	public static void notifyDataChanged(Class<?> entityClass, final int type, List<?> data) {
		final List<DBListener> targets;
		synchronized (listeners) {
			dropStaleListeners();
			List<DBListener> list = listeners.get(entityClass);
			if (list == null || list.isEmpty()) {
				return;
			}
			// The list is copied under the lock, so callbacks can add or remove listeners without
			// disturbing this delivery.
			targets = new ArrayList<DBListener>(list);
		}
		// The data is copied too, so later changes by the caller do not reach listeners that run
		// later. A null data list throws here.
		final List<?> copy = new ArrayList<Object>(data);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(targets, type, copy);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(targets, type, copy);
				}
			});
		}
	}

	private static void dropStaleListeners() {
		if (listenersFor != RoseApplication.getInstance()) {
			listeners.clear();
			listenersFor = RoseApplication.getInstance();
		}
	}

	private static void deliver(List<DBListener> targets, int type, List<?> data) {
		for (DBListener listener : targets) {
			listener.onDataChanged(type, data);
		}
	}

	public interface DBListener {
		/**
		 * @param type 1插入, 2更新, 3删除, 4全部删除
		 * @param data 变化的实体
		 */
		void onDataChanged(int type, List<?> data);
	}
}
