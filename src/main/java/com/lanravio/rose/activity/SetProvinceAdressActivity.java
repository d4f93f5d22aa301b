/*
 * Lets the user drill down through a bundled province, city and optional district list, and
 * returns the chosen names. The JSON is parsed once in onCreate, and showLevel refills one
 * ArrayAdapter with the names of the current level. onItemClick records the selected province or
 * city object and moves one level down or finishes, while onBackPressed moves one level up.
 * province and city hold the selection so far, so each must be set before the level that reads it
 * is shown.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 选择地区: 省 → 市(→ 区县, 需要时)。数据来自assets/province_city_area.json。
 * 返回extras: pname、cname, 选到区县时还有aname。
 */
public class SetProvinceAdressActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	/**
	 * The levels are consecutive, so onBackPressed can step back with level - 1.
	 */
	private static final int LEVEL_PROVINCE = 0;
	private static final int LEVEL_CITY = 1;
	private static final int LEVEL_AREA = 2;

	private boolean needArea;
	private int level;
	private JSONArray provinces;
	private JSONObject province;
	private JSONObject city;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_province_adress);
		needArea = getIntent().getBooleanExtra(Constants.ActivityExtra.IS_NEED_AREA, false);
		provinces = loadProvinces();

		ListView listView = (ListView) findViewById(R.id.province_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		showLevel(LEVEL_PROVINCE);
	}

	private JSONArray loadProvinces() {
		InputStream in = null;
		try {
			in = getAssets().open("province_city_area.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			// A missing or broken asset fails onCreate with an exception rather than showing an
			// empty list.
			throw new IllegalStateException("province_city_area.json unreadable", e);
		} catch (JSONException e) {
			throw new IllegalStateException("province_city_area.json malformed", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void showLevel(int level) {
		// level is set first, because onItemClick and onBackPressed interpret the next event by
		// it.
		this.level = level;
		ArrayList<String> names = new ArrayList<String>();
		switch (level) {
		case LEVEL_PROVINCE:
			setTitle(R.string.set_province_title);
			for (int i = 0; i < provinces.length(); i++) {
				names.add(provinces.optJSONObject(i).optString("name"));
			}
			break;
		case LEVEL_CITY:
			setTitle(R.string.set_city_title);
			// Uses the province set by onItemClick. Coming back here from the area level reuses
			// the same province, so the city list is the same.
			JSONArray cities = province.optJSONArray("cities");
			for (int i = 0; i < cities.length(); i++) {
				names.add(cities.optJSONObject(i).optString("name"));
			}
			break;
		case LEVEL_AREA:
			setTitle(R.string.set_area_title);
			JSONArray areas = city.optJSONArray("areas");
			for (int i = 0; i < areas.length(); i++) {
				names.add(areas.optString(i));
			}
			break;
		}
		// The same adapter serves every level, and clearing it drops the previous level's rows.
		adapter.clear();
		for (String name : names) {
			adapter.add(name);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (level) {
		case LEVEL_PROVINCE:
			province = provinces.optJSONObject(position);
			showLevel(LEVEL_CITY);
			break;
		case LEVEL_CITY:
			city = province.optJSONArray("cities").optJSONObject(position);
			if (needArea) {
				showLevel(LEVEL_AREA);
			} else {
				// Without areas, a city tap ends the picker and the result has no aname.
				finishWithResult(null);
			}
			break;
		case LEVEL_AREA:
			finishWithResult(city.optJSONArray("areas").optString(position));
			break;
		}
	}

	private void finishWithResult(String areaName) {
		Intent data = new Intent();
		data.putExtra("pname", province.optString("name"));
		data.putExtra("cname", city.optString("name"));
		if (areaName != null) {
			data.putExtra("aname", areaName);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 返回上一级, 在省一级时关闭
	 */
	@Override
	public void onBackPressed() {
		if (level > LEVEL_PROVINCE) {
			// Going back only changes the list. province and city keep their old values until the
			// next tap replaces them.
			showLevel(level - 1);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * needArea为true时选到区县; 结果以requestCode 4368(SELECT_PROVINCE_NAME)返回
	 */
	public static void luanchForResult(Activity activity, boolean needArea) {
		Intent intent = new Intent(activity, SetProvinceAdressActivity.class);
		intent.putExtra(Constants.ActivityExtra.IS_NEED_AREA, needArea);
		activity.startActivityForResult(intent, Constants.ActivityExtra.SELECT_PROVINCE_NAME);
	}
}
