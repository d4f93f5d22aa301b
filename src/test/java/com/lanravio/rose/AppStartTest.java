/*
 * Checks that the app runs under RoseApplication, that the login API is mapped to a response
 * carrying UserInfo, and that MainActivity opens with its four tabs shown and the home tab
 * checked.
 */
package com.lanravio.rose;

import android.view.View;
import android.widget.RadioGroup;

import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.api.RoseApi;
import com.lanravio.rose.api.response.UserInfo;

import org.fans.http.frame.ResponseTypeProvider;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.ParameterizedType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends RoseTestCase {

	@Test
	public void launcherStartsMainActivityWithTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof RoseApplication);
		// The response type is generic, and its first type argument is the class the login reply's
		// data is parsed into.
		ParameterizedType login = (ParameterizedType) ResponseTypeProvider.getInstance().getApiResponseType(RoseApi.USER_LOGIN);
		assertEquals(UserInfo.class, login.getActualTypeArguments()[0]);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(4, tabs.getChildCount());
		assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());
	}
}
