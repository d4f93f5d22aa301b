/*
 * Base screen that connects each activity to application-wide notifications and shared setup.
 * onCreate applies the theme and subscribes two observers with the application under ACTION_FINISH
 * and ACTION_TOAST. It also forces portrait with no title bar and caches display metrics in the
 * shared Session. onDestroy removes both observers, so registration is paired with the activity's
 * life. Titles come from a NavigationConfig annotation once content is set, and helper methods
 * forward change registration and notification to the application.
 */
package com.lanravio.framework.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.R;
import com.lanravio.framework.Session;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public static final String ACTION_FINISH = "com.lanravio.framework.finish_all_action";
	public static final String DATA_FINISH_ALL = "finish_all";
	public static final String ACTION_TOAST = "action_toast";
	private BaseApplaction applicationContext;
	private Session session;
	/**
	 * Shows any ACTION_TOAST payload as a toast, and String.valueOf turns a null payload into the
	 * text null.
	 */
	private Observer toastListner = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			ToastMaster.popToast(BaseActivity.this, String.valueOf(data));
		}
	};

	private Observer closeListener = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			onNotifyClosed(data);
		}
	};

	/**
	 * Only the exact payload DATA_FINISH_ALL finishes the activity; other ACTION_FINISH payloads
	 * are ignored unless a subclass overrides this.
	 */
	public void onNotifyClosed(Object data) {
		if (DATA_FINISH_ALL.equals(data)) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(getActivityTheme());
		BaseApplaction.getInstance().registerChange(ACTION_FINISH, closeListener);
		BaseApplaction.getInstance().registerChange(ACTION_TOAST, toastListner);
		// requestWindowFeature has to run before content is set, which subclasses do after calling
		// this onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		applicationContext = BaseApplaction.getInstance();
		session = applicationContext.getSession();
		// Metrics are measured only by the first activity that finds none in the Session, and
		// later activities reuse them; getScreenWidth and getScreenHeight read these values.
		if (session.getDisplayMetrics() == null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			session.setDisplayMetrics(displayMetrics);
		}
	}

	protected int getActivityTheme() {
		return R.style.ThemeActivity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics needs onResume here paired with onPause below on each foreground cycle.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// This runs after each setContentView, so the title is set once the view exists.
		initNavigation();
	}

	private void initNavigation() {
		NavigationConfig nav = getClass().getAnnotation(NavigationConfig.class);
		if (nav != null) {
			// A resId other than -1 takes priority, so value is used only when resId is left at
			// -1.
			if (nav.resId() != -1) {
				setTitle(nav.resId());
			} else if (nav.value() != null) {
				setTitle(nav.value());
			}
		}
	}

	final public boolean isNetworkAvailable() {
		return NetworkUtil.isNetworkAvailable(this);
	}

	final public Session getSession() {
		return session;
	}

	@Override
	public void onClick(View v) {
	}

	public int getScreenWidth() {
		return session.getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return session.getDisplayMetrics().heightPixels;
	}

	public void logI(Object info) {
		Logger.i(getClass(), String.valueOf(info));
	}

	public void logE(Object info) {
		Logger.e(getClass(), String.valueOf(info));
	}

	protected void back() {
		try {
			// Exceptions thrown by onBackPressed are printed and swallowed, so callers never see
			// them.
			onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getContentViewHeight() {
		// Returns a fixed 50 dp converted to pixels, whatever the real layout is.
		return ViewUtils.dip2px(50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same observer instances registered in onCreate, so a destroyed activity
		// stops receiving finish or toast notifications.
		BaseApplaction.getInstance().unRegisterChange(ACTION_FINISH, closeListener);
		BaseApplaction.getInstance().unRegisterChange(ACTION_TOAST, toastListner);
	}

	/**
	 * These three methods forward to the application-wide registry, so any activity can notify
	 * observers that other activities registered.
	 */
	public void registerChange(Object id, Observer observer) {
		BaseApplaction.getInstance().registerChange(id, observer);
	}

	public void unRegisterChange(Object id, Observer observer) {
		BaseApplaction.getInstance().unRegisterChange(id, observer);
	}

	public void notifyChange(Object id, Object data) {
		BaseApplaction.getInstance().notifyChange(id, data);
	}
}
