package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanravio.rose.R;
import com.lanravio.rose.fragment.GoodsListFragment;

/**
 * 商品管理Activity: 我发布的全部商品(GoodsListFragment, type 0)
 */
public class GoodsManagerActivity extends NetworkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manager);
		setTitle(R.string.goods_manager);
		// 界面重建时FragmentManager会自己恢复片段
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.goods_manager_container, new GoodsListFragment()).commit();
		}
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, GoodsManagerActivity.class);
		context.startActivity(intent);
	}
}
