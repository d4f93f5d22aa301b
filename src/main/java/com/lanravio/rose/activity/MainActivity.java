package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.fragment.FindFragment;
import com.lanravio.rose.fragment.HomeFragment;
import com.lanravio.rose.fragment.MyHomeFragment;
import com.lanravio.rose.fragment.RecentMessagesFragment;
import com.lanravio.rose.utils.Utils;

import java.util.List;

/**
 * 主界面: 底部四个标签(首页、发现、消息、我的), 每个标签的片段只创建一次, 切换时显示/隐藏.
 * 额外参数check_position指定打开的标签(2为消息).
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, DaoFactory.DBListener {
	public static final int TAB_HOME = 0;
	public static final int TAB_FIND = 1;
	public static final int TAB_MESSAGE = 2;
	public static final int TAB_ME = 3;

	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_find, R.id.tab_message, R.id.tab_me };

	private RadioGroup tabGroup;
	private TextView unreadCountTv;
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 资料未完善的正式账号先去选择性别, 选好后再回到主界面
		if (!User.get().isVisitor() && !User.get().isComplatedProfile()) {
			ChooseGenderActivity.launch(this, true);
			finish();
			return;
		}
		setContentView(R.layout.activity_main);

		unreadCountTv = (TextView) findViewById(R.id.tab_message_unread);
		tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(this);
		DaoFactory.addListener(GDRecentMessage.class, this);
		showUnreadCount();
		checkTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		checkTab(intent);
	}

	private void checkTab(Intent intent) {
		int position = intent.getIntExtra("check_position", TAB_HOME);
		if (position < 0 || position >= TAB_IDS.length) {
			position = TAB_HOME;
		}
		if (tabGroup.getCheckedRadioButtonId() == TAB_IDS[position]) {
			showTab(position);
		} else {
			tabGroup.check(TAB_IDS[position]);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	private void showTab(int position) {
		if (position == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (currentTab != -1) {
			Fragment current = fm.findFragmentByTag(tag(currentTab));
			if (current != null) {
				ft.hide(current);
			}
		}
		Fragment fragment = fm.findFragmentByTag(tag(position));
		if (fragment == null) {
			ft.add(R.id.main_content, createFragment(position), tag(position));
		} else {
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
		currentTab = position;
	}

	private static String tag(int position) {
		return "tab_" + position;
	}

	private Fragment createFragment(int position) {
		switch (position) {
		case TAB_FIND:
			return new FindFragment();
		case TAB_MESSAGE:
			return new RecentMessagesFragment();
		case TAB_ME:
			return new MyHomeFragment();
		default:
			return new HomeFragment();
		}
	}

	/**
	 * 消息标签上的未读数
	 */
	private void showUnreadCount() {
		int count = Utils.queryUnreadMessageCount();
		unreadCountTv.setText(count > 99 ? "99+" : String.valueOf(count));
		unreadCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 服务在未登录聊天服务器时会重新登录(例如从登录界面返回后)
		RoseApplication.getInstance().startXmppService();
		if (unreadCountTv != null) {
			// 切换账号后未读数随之变化
			showUnreadCount();
		}
	}

	@Override
	public void onDataChanged(int type, List<?> data) {
		showUnreadCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DaoFactory.removeListener(GDRecentMessage.class, this);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
