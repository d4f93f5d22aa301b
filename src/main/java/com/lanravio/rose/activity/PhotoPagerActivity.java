package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.image.ImageProcessor;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;

import java.util.ArrayList;

/**
 * 全屏查看大图, 左右滑动翻页, 点击图片关闭。
 * 每页先显示小图, 大图加载完后盖在上面; 需要VIP而用户不是VIP时只显示模糊的图片和开通VIP的提示。
 */
public class PhotoPagerActivity extends BaseActivity {
	private ArrayList<String> bigUrls;
	private ArrayList<String> smallUrls;
	private boolean needVip;
	private TextView indexView;

	/**
	 * 缩小到1/16显示, 放大后即为模糊图
	 */
	private static final ImageProcessor BLUR_PROCESSOR = new ImageProcessor() {
		@Override
		public Bitmap process(Bitmap source) {
			return Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 16),
					Math.max(1, source.getHeight() / 16), true);
		}
	};

	@Override
	protected int getActivityTheme() {
		return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pager);

		Intent intent = getIntent();
		bigUrls = intent.getStringArrayListExtra("big_urls");
		smallUrls = intent.getStringArrayListExtra("small_urls");
		needVip = intent.getBooleanExtra("need_vip", false);
		int index = intent.getIntExtra("index", 0);

		indexView = (TextView) findViewById(R.id.photo_pager_index);
		ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PhotoAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndex(position);
			}
		});
		pager.setCurrentItem(index);
		refreshIndex(index);

		if (needVip) {
			View vipHint = findViewById(R.id.photo_pager_vip_hint);
			vipHint.setVisibility(View.VISIBLE);
			vipHint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VipActivity.launch(PhotoPagerActivity.this);
					finish();
				}
			});
		}
	}

	private void refreshIndex(int position) {
		// 只有一张时不显示页码
		indexView.setText(bigUrls.size() > 1 ? (position + 1) + "/" + bigUrls.size() : "");
	}

	private class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bigUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(PhotoPagerActivity.this);
			String big = bigUrls.get(position);
			String small = smallUrls != null && position < smallUrls.size() ? smallUrls.get(position) : null;
			RemoteImageView imageView = addImageView(page);
			if (needVip) {
				imageView.setBitmapTransformation(BLUR_PROCESSOR);
				imageView.setImageUri(small != null ? small : big);
			} else {
				imageView.setDefaultImageResource(R.drawable.img_empty_list);
				imageView.setImageUri(small != null ? small : big);
				// 大图另有地址时盖在小图上, 加载完之前是透明的
				if (small != null && !small.equals(big)) {
					addImageView(page).setImageUri(big);
				}
			}
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(page);
			return page;
		}

		private RemoteImageView addImageView(FrameLayout page) {
			RemoteImageView imageView = new RemoteImageView(PhotoPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public static void launch(Context context, String url, String thumb) {
		ArrayList<String> big = new ArrayList<String>();
		big.add(url);
		ArrayList<String> small = new ArrayList<String>();
		small.add(thumb);
		launch(context, big, small, 0);
	}

	public static void launch(Context context, ArrayList<String> bigUrls, ArrayList<String> smallUrls, int index) {
		Intent intent = new Intent(context, PhotoPagerActivity.class);
		intent.putStringArrayListExtra("big_urls", bigUrls);
		intent.putStringArrayListExtra("small_urls", smallUrls);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/**
	 * needVip为true(用户不是VIP)时图片模糊显示, 并提示开通VIP
	 */
	public static void launchNeedVip(Context context, ArrayList<String> urls, boolean needVip, int index) {
		Intent intent = new Intent(context, PhotoPagerActivity.class);
		intent.putStringArrayListExtra("big_urls", urls);
		intent.putStringArrayListExtra("small_urls", urls);
		intent.putExtra("index", index);
		intent.putExtra("need_vip", needVip);
		context.startActivity(intent);
	}
}
