package com.lanravio.rose.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.rose.R;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.OrderManagerActivity;
import com.lanravio.rose.market.MarketTestCase;
import com.lanravio.rose.widget.SwipeRefreshListView;


import rosestub.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the order and wallet tests: accounts logged in on this device, the Me tab's entries, results. */
public abstract class OrderTestCase extends MarketTestCase {

	/** Logs in as the account (made with the password "secret1") on the login screen. */
	protected static void logInAs(Store.UserRecord u) {
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);
	}

	/** Taps the action bar's right item (save, modify, details). */
	protected static void tapRightAction(Activity a) {
		((ActionBarActivity) a).getSupportedActionBar().getRightView().performClick();
	}

	/** Hands the finished screen's result to the screen that started it with this intent. */
	protected static void returnResult(Activity to, Intent intent, Activity from) {
		shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The list of the tab's fragment (its argument type is the tab). */
	protected static ListView list(FragmentActivity a, int tab, int listId) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("type") == tab) {
				return ((SwipeRefreshListView) f.getView().findViewById(listId)).getListView();
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	/** The first order row of the tab, once loaded. */
	protected static View firstRow(OrderManagerActivity a, int tab) {
		ListView list = list(a, tab, R.id.order_list);
		waitFor("orders", () -> !column(list, R.id.order_tv).isEmpty());
		return list.getChildAt(0);
	}
}
