/*
 * Opens a goods picture from the home feed in the photo pager and checks the item and index it
 * starts at. Then it launches the pager in VIP-locked mode and checks that the hint leads to the
 * VIP screen and closes the pager. The goods record carries two pictures joined with the @X@
 * separator the test also splits on.
 */
package com.lanravio.rose.market;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.activity.VipActivity;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhotoViewerTest extends MarketTestCase {

	@Test
	public void tappedFeedPictureOpensAmongItsListAndVipPicturesStayLocked() {
		Store.UserRecord seller = account(newPhone(), "x", 1);
		seller.gender = 0;
		Store.GoodsRecord g = goods(seller, "photo", 10);
		// The second picture's URLs are made by renaming the first. Its small variant swaps _b for
		// _s, following the naming that goods() uses.
		String second = g.pBUrl.replace("photo", "photo2");
		g.pBUrl += "@X@" + second;
		g.pSUrl += "@X@" + second.replace("_b", "_s");
		signedIn("小明", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshListView home = (SwipeRefreshListView) main.findViewById(R.id.home_list);
		waitFor("feed", () -> home.getListAdapter().getCount() > 0);
		ViewGroup strip = (ViewGroup) home.getListView().getChildAt(1).findViewById(R.id.goods_img_lay);
		assertTrue(strip.isShown());
		// Child 1 of the strip is the second picture, so the pager must open at item 1 and show
		// 2/2.
		strip.getChildAt(1).performClick();
		Intent intent = started(PhotoPagerActivity.class);
		assertEquals(Arrays.asList(g.pBUrl.split("@X@")), intent.getStringArrayListExtra("big_urls"));
		PhotoPagerActivity pager = open(PhotoPagerActivity.class, intent);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.photo_pager)).getCurrentItem());
		assertEquals("2/2", ((TextView) pager.findViewById(R.id.photo_pager_index)).getText().toString());
		assertFalse(pager.findViewById(R.id.photo_pager_vip_hint).isShown());

		// 论坛里的图片: 不是VIP时模糊显示, 点提示去开通VIP
		PhotoPagerActivity.launchNeedVip(main, new ArrayList<String>(Arrays.asList(g.pBUrl.split("@X@"))), !User.get().isVip(), 0);
		PhotoPagerActivity locked = open(PhotoPagerActivity.class, started(PhotoPagerActivity.class));
		View hint = locked.findViewById(R.id.photo_pager_vip_hint);
		assertTrue(hint.isShown());
		hint.performClick();
		started(VipActivity.class);
		// Tapping the hint both starts the VIP screen and finishes the locked pager.
		assertTrue(locked.isFinishing());
	}
}
