/*
 * Lets a subclass get a photo from the camera or the album and receive it as a compressed JPEG
 * path. requestTakePhoto stores mode and shows a two-item bottom dialog, and onItemClick starts
 * the camera or album activity. onActivityResult then decodes the returned image, scales it so its
 * long side is at most 1280, and writes it to the upload cache dir. When mode is 1, the compressed
 * file is also center-cropped to a 480 square and both paths go to onPhotoCut; otherwise the path
 * goes to onPhotoTaked, and a failure shows a toast instead. mode and cameraPath survive activity
 * recreation through the saved instance state.
 */
package com.lanravio.rose.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.widget.BottomStyleDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 需要拍照或从相册取图的界面的基类。
 * 选取的图片压缩成jpg写入上传缓存目录后交给onPhotoTaked; mode为1(头像)时再裁成正方形交给onPhotoCut。
 */
public class PhotoPickingActivity extends NetworkActivity implements BottomStyleDialog.OnItemClickListener {
	/**
	 * Request codes that let onActivityResult tell the camera result from the album result.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0x7101;
	private static final int REQUEST_PICK_PHOTO = 0x7102;
	/** 压缩图的最长边 */
	private static final int COMPRESS_MAX_SIDE = 1280;
	/** 裁剪图(头像)的边长 */
	private static final int CUT_SIZE = 480;

	/** 0: 直接使用图片; 1: 裁剪成正方形 */
	private int mode;
	/** 相机写入的文件 */
	private String cameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 相机界面返回前本界面可能已被回收
		if (savedInstanceState != null) {
			// Restores what requestTakePhoto and takePhoto set, so onActivityResult still finds
			// the camera file and the mode after recreation.
			mode = savedInstanceState.getInt("photo_mode");
			cameraPath = savedInstanceState.getString("camera_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("photo_mode", mode);
		outState.putString("camera_path", cameraPath);
	}

	/**
	 * 弹出"拍照/从相册选择", 选择结果交给onItemClick。底部选项框没有标题栏, title不显示
	 */
	public void requestTakePhoto(String title, int mode) {
		// Stored now but read only later in onPhotoPicked, after the picker returns.
		this.mode = mode;
		BottomStyleDialog dialog = new BottomStyleDialog(this, getString(R.string.photo_picking_camera),
				getString(R.string.photo_picking_album));
		dialog.setOnItemClickListener(this);
		dialog.show();
	}

	@Override
	public void onItemClick(int position) {
		switch (position) {
		case 0:// 照相
			takePhoto();
			break;
		case 1:// 相册
			selectFromAlbum();
			break;
		}
	}

	public void takePhoto() {
		// The timestamped name gives each capture its own file. The path is kept in cameraPath
		// because a capture with EXTRA_OUTPUT reports only that it wrote the given file.
		File file = new File(BaseApplaction.getInstance().getUploadCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		cameraPath = file.getAbsolutePath();
		// The camera app gets a FileProvider content URI, and the grant flags below let it write
		// there. The authority must match the declared provider, package name plus .fileprovider.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	public void selectFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture ends here with no callback to the subclass.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_TAKE_PHOTO && cameraPath != null) {
			File cameraFile = new File(cameraPath);
			// The EXIF rotation is read from the camera file before compression, since the output
			// JPEG carries none. The camera file is deleted afterwards whether or not compression
			// succeeded.
			String path = compressImage(this, Uri.fromFile(cameraFile), readExifRotation(cameraPath));
			cameraFile.delete();
			onPhotoPicked(path);
		} else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
			// Album picks are content URIs owned by another app, so nothing is deleted here and
			// rotation 0 is passed.
			onPhotoPicked(compressImage(this, data.getData(), 0));
		}
	}

	private void onPhotoPicked(String path) {
		// A null path means decoding or saving failed in compressImage.
		if (path == null) {
			ToastMaster.shortToast(R.string.photo_picking_failed);
			return;
		}
		if (mode == 1) {
			// cutImage reads the compressed file, so the square is cut from the already rotated
			// and scaled image.
			String cutPath = cutImage(path);
			if (cutPath == null) {
				ToastMaster.shortToast(R.string.photo_picking_failed);
				return;
			}
			onPhotoCut(path, cutPath);
		} else {
			onPhotoTaked(path);
		}
	}

	/**
	 * 拍照或相册选取的图片(已压缩, 位于上传缓存目录)
	 */
	protected void onPhotoTaked(String path) {
	}

	/**
	 * mode为1时: oriPath为压缩后的原图, cutPath为居中裁成的480x480正方形图
	 */
	protected void onPhotoCut(String oriPath, String cutPath) {
	}

	/**
	 * 把uri指向的图片缩到最长边不超过1280并按rotation旋转, 以jpg写入上传缓存目录; 读取失败返回null
	 */
	static String compressImage(Context context, Uri uri, int rotation) {
		// Example: a 4000x3000 photo is sampled by 2 to about 2000x1500, then scale = 1280 / 2000
		// = 0.64 gives 1280x960.
		Bitmap bitmap = decodeSampled(context.getContentResolver(), uri, COMPRESS_MAX_SIDE, false);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		float scale = longSide > COMPRESS_MAX_SIDE ? (float) COMPRESS_MAX_SIDE / longSide : 1f;
		// The bitmap is recreated only when scaling or rotating is needed; otherwise the decoded
		// one is saved as is.
		if (scale != 1f || rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Rotation is applied after scaling, and createBitmap fits the output to the rotated
			// bounds, so 90 or 270 swaps width and height.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return saveJpg(bitmap, "compressed_", 80);
	}

	private String cutImage(String path) {
		// Sampling by the short side keeps at least 480 pixels for the square, and a smaller short
		// side is scaled up. Example: a 1280x960 file gives side 960 and sample 2, so it decodes
		// to 640x480. The square is then 480 wide at x offset (640 - 480) / 2 = 80, y 0, and is
		// scaled to 480x480.
		Bitmap bitmap = decodeSampled(getContentResolver(), Uri.fromFile(new File(path)), CUT_SIZE, true);
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		Bitmap cut = Bitmap.createScaledBitmap(square, CUT_SIZE, CUT_SIZE, true);
		return saveJpg(cut, "cut_", 90);
	}

	/**
	 * 按2的幂采样解码: byShortSide为false时最长边不小于size, 为true时最短边不小于size
	 */
	private static Bitmap decodeSampled(ContentResolver resolver, Uri uri, int size, boolean byShortSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is opened again for the real decode
			// because the first one is consumed.
			options.inJustDecodeBounds = true;
			decode(resolver, uri, options);
			// An unfilled size means the bounds pass found no image, or no stream, so the image is
			// treated as undecodable.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int side = byShortSide ? Math.min(options.outWidth, options.outHeight) : Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// Doubles the power-of-two sample while the halved side still reaches size, so the
			// decoded side stays at or above size. Example: side 4000 with size 1280 stops at
			// sample 2, since 4000 / 4 = 1000 is below 1280.
			while (side / (sample * 2) >= size) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return decode(resolver, uri, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
		// openInputStream can return null for a provider, and callers treat the resulting null
		// bitmap as failure.
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private static String saveJpg(Bitmap bitmap, String prefix, int quality) {
		OutputStream out = null;
		try {
			// createTempFile gives a unique name with the given prefix, so repeated picks do not
			// overwrite earlier files.
			File file = File.createTempFile(prefix, ".jpg", BaseApplaction.getInstance().getUploadCacheDir());
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 相机照片的方向(度), 压缩后的jpg不带EXIF, 所以要先转正
	 */
	static int readExifRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are mapped. Other tags, including mirrored ones, and
			// read errors give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
