package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.vo.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * 从手机相册中选多张照片。
 * 传入: max_size(最多几张, 默认MAX_SIZE)、choose_recent_list(只列最近的照片)、selected_photo_list(已选的照片);
 * 返回: res_photo_list, 为全部已选照片(不在相册列表中的已选照片, 如网络图片、拍的照片, 原样保留)。
 */
public class PhotoGridActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	/** 默认最多可选的照片数 */
	public static int MAX_SIZE = 9;
	/** choose_recent_list为true时列出的照片数 */
	private static final int RECENT_COUNT = 100;

	private int maxSize;
	private ArrayList<Photo> selectedPhotos;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);
		setRightActionText(R.string.complete);

		Intent intent = getIntent();
		maxSize = intent.getIntExtra("max_size", MAX_SIZE);
		ArrayList<Photo> selected = intent.getParcelableArrayListExtra("selected_photo_list");
		// 复制一份, 取消选择时不改动调用方的列表
		selectedPhotos = selected != null ? new ArrayList<Photo>(selected) : new ArrayList<Photo>();

		GridView gridView = (GridView) findViewById(R.id.photo_grid_view);
		adapter = new PhotoAdapter(this);
		adapter.setList(queryPhotos(intent.getBooleanExtra("choose_recent_list", false)));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		refreshTitle();
	}

	/**
	 * 按添加时间从新到旧列出相册中的照片; recentOnly时只取最近RECENT_COUNT张
	 */
	private ArrayList<Photo> queryPhotos(boolean recentOnly) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return photos;
		}
		try {
			while (cursor.moveToNext() && (!recentOnly || photos.size() < RECENT_COUNT)) {
				String path = cursor.getString(1);
				if (path == null) {
					continue;
				}
				Photo photo = new Photo();
				photo.id = cursor.getString(0);
				photo.imgPath = path;
				photo.thumbPath = path;
				photos.add(photo);
			}
		} finally {
			cursor.close();
		}
		return photos;
	}

	private int indexOfSelected(Photo photo) {
		for (int i = 0; i < selectedPhotos.size(); i++) {
			if (photo.imgPath.equals(selectedPhotos.get(i).imgPath)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Photo photo = adapter.getItem(position);
		int index = indexOfSelected(photo);
		if (index >= 0) {
			selectedPhotos.remove(index);
		} else if (selectedPhotos.size() >= maxSize) {
			ToastMaster.popToast(this, String.format(getString(R.string.image_count_limited), maxSize));
			return;
		} else {
			selectedPhotos.add(photo);
		}
		adapter.notifyDataSetChanged();
		refreshTitle();
	}

	private void refreshTitle() {
		setTitle(getString(R.string.photo_grid_title, selectedPhotos.size(), maxSize));
	}

	@Override
	protected void onActionBarItemClick(View view, int position) {
		super.onActionBarItemClick(view, position);
		if (position == 1) {
			ArrayList<Photo> result = new ArrayList<Photo>();
			for (Photo photo : selectedPhotos) {
				// 本次新选的相册照片还没有压缩图; 读不出的照片不返回
				if (photo.compressedPath == null && photo.isNetUrl == 0) {
					photo.compressedPath = PhotoPickingActivity.compressImage(this, Uri.fromFile(new File(photo.imgPath)),
							PhotoPickingActivity.readExifRotation(photo.imgPath));
					if (photo.compressedPath == null) {
						continue;
					}
				}
				result.add(photo);
			}
			Intent data = new Intent();
			data.putParcelableArrayListExtra("res_photo_list", result);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class PhotoAdapter extends ListAdapter<Photo> {

		PhotoAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Photo photo = mList.get(position);
			if (convertView == null) {
				convertView = inflatView(R.layout.item_photo_grid);
			}
			RemoteImageView imageView = ViewHolder.get(convertView, R.id.photo_grid_item_iv);
			CheckBox checkBox = ViewHolder.get(convertView, R.id.photo_grid_item_check);
			imageView.setImageUri(R.drawable.img_empty_list_mini, "file://" + photo.thumbPath);
			checkBox.setChecked(indexOfSelected(photo) >= 0);
			return convertView;
		}
	}
}
