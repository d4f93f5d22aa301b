package com.lanravio.rose.market;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PostGoodsTest extends MarketTestCase {

	private static PostGoodsActivity openPost() {
		PostGoodsActivity.launch(host());
		return open(PostGoodsActivity.class, started(PostGoodsActivity.class));
	}

	@Test
	public void womanPostsGoodsWithTwoPhotosAndVoiceAndItShowsInTheFeed() throws Exception {
		Store.UserRecord me = loggedIn("小美", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.publish);
		PostGoodsActivity post = open(PostGoodsActivity.class, started(PostGoodsActivity.class));
		takePhoto(post);
		takePhoto(post);
		recordVoice(post, 3);
		assertTrue(enterPrice(post, "25"));
		assertEquals("¥25", ((TextView) post.findViewById(R.id.price)).getText().toString());
		type(post, R.id.description_input, "九成新的包");
		tap(post, R.id.submit);
		waitFor("posted", post::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		Store.GoodsRecord g = server.getStore().goodsList().get(0);
		assertEquals(me.id, g.userId);
		assertEquals("九成新的包", g.remark);
		assertEquals(25, g.itemsPrice, 0);
		String[] pictures = g.pBUrl.split("@X@");
		assertEquals(2, pictures.length);
		assertEquals(g.pBUrl.replace("_b.jpg", "_s.jpg"), g.pSUrl);
		assertTrue(g.voiceUrl.endsWith(".amr"));
		assertEquals(3, g.voiceLength);

		SwipeRefreshListView home = (SwipeRefreshListView) main.findViewById(R.id.home_list);
		pullToRefresh(home);
		waitFor("in the feed", () -> shownTexts(home).contains("九成新的包"));
	}

	@Test
	public void submitWaitsForDescriptionPriceAndPhotoAndVisitorsLogInFirst() throws Exception {
		// 退出登录的女性用户还是游客: 发布按钮去登录
		User.get().storeGender(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.publish);
		started(LoginActivity.class);

		loggedIn("小美", 0);
		PostGoodsActivity post = openPost();
		View submit = post.findViewById(R.id.submit);
		assertFalse(enterPrice(post, "0"));
		assertFalse(enterPrice(post, "1.5"));
		type(post, R.id.description_input, "说明");
		takePhoto(post);
		assertFalse(submit.isEnabled());
		assertTrue(enterPrice(post, "8"));
		assertTrue(submit.isEnabled());
		type(post, R.id.description_input, "  ");
		assertFalse(submit.isEnabled());
		type(post, R.id.description_input, "说明");
		assertTrue(submit.isEnabled());
		// 删掉唯一的照片后不能发布
		tap(((ViewGroup) post.findViewById(R.id.photo_grid)).getChildAt(0), R.id.item_delete_icon);
		assertFalse(submit.isEnabled());
	}
}
