/*
 * Parcelable value for a picked or captured picture: original, thumbnail and compressed paths plus
 * a network flag. equals and hashCode use only imgPath, so collections treat two Photos with the
 * same original as one.
 */
package com.lanravio.rose.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 选中或拍摄的一张图片. 本地图片的路径为文件路径, 网络图片(isNetUrl=1)的路径为url.
 * 两个Photo的原图路径相同即相等.
 */
public class Photo implements Parcelable {
	public String id;
	/** 原图 */
	public String imgPath;
	/** 缩略图, 为空时用原图 */
	public String thumbPath;
	/** 上传用的压缩图 */
	public String compressedPath;
	/** 1为网络图片 */
	public int isNetUrl;

	public Photo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so changing either method
	 * requires changing the other.
	 */
	protected Photo(Parcel in) {
		id = in.readString();
		imgPath = in.readString();
		thumbPath = in.readString();
		compressedPath = in.readString();
		isNetUrl = in.readInt();
	}

	public boolean isNet() {
		return isNetUrl == 1;
	}

	/**
	 * 显示缩略图用的地址: 网络图片为url, 本地图片为file://路径
	 */
	public String getThumbUrl() {
		String path = TextUtils.isEmpty(thumbPath) ? imgPath : thumbPath;
		if (isNet() || path == null) {
			return path;
		}
		return "file://" + path;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Photo)) {
			return false;
		}
		// TextUtils.equals treats two null paths as equal, which matches hashCode returning 0 for
		// null.
		return TextUtils.equals(imgPath, ((Photo) o).imgPath);
	}

	@Override
	public int hashCode() {
		return imgPath == null ? 0 : imgPath.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(imgPath);
		dest.writeString(thumbPath);
		dest.writeString(compressedPath);
		dest.writeInt(isNetUrl);
	}

	public static final Creator<Photo> CREATOR = new Creator<Photo>() {
		@Override
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
