/*
 * Builds a fixed set of same-size, center-cropped remote image slots as children of this
 * LinearLayout, five by default, and fills them from a list of URLs. The constructors create the
 * slots, setSize throws them away and rebuilds them with a new size and count, and setImageUrls
 * shows the first URLs in order and hides the remaining slots. Each slot's click handler reads the
 * listener field when it is clicked, so a listener set after the slots exist still gets the slot's
 * index.
 */
package com.lanravio.rose.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.utils.ViewUtils;

public class ImageListLayout extends LinearLayout {

	private int imgWidth;
	private int imgHeight;
	private int imgMargin;
	/**
	 * Number of slots; setImageUrls loops up to it and casts each child, so it has to match the
	 * child count built by init or setSize.
	 */
	private int MAX_SIZE = 5;
	private OnImageClickListener onImageClickListener;


	public ImageListLayout(Context context) {
		super(context);
		init(context);
	}

	public ImageListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public ImageListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Sizes come from dimension resources. Each slot gets only a right margin, so images are
	 * spaced by imgMargin and the last one leaves the same gap after it.
	 */
	private void init(Context context) {
		imgWidth = ViewUtils.getDimenPx(R.dimen.w230);
		imgHeight = ViewUtils.getDimenPx(R.dimen.w230);
		imgMargin = ViewUtils.getDimenPx(R.dimen.w10);
		for (int i = 0; i < MAX_SIZE; i++) {
			// Copied to a final local so each anonymous listener captures its own slot index
			// rather than the loop variable.
			final int position = i;
			LayoutParams parmas = new LayoutParams(imgWidth, imgHeight);
			final RemoteImageView image = new RemoteImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			parmas.setMargins(0, 0, imgMargin, 0);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onImageClickListener != null) {
						onImageClickListener.onImageClicked(position, image);
					}
				}
			});
			addView(image, parmas);
		}

	}

	/**
	 * Only stores the value; slots that already exist keep their old margin until setSize rebuilds
	 * them.
	 */
	private void setImageMargin(int imgMargin) {
		this.imgMargin = imgMargin;
	}

	/**
	 * Takes height before width. Rebuilding drops the old slots and their images, so setImageUrls
	 * has to be called again afterwards; a maxSize of 0 leaves the layout empty.
	 */
	public void setSize(int imgHeight, int imgWidth, int maxSize) {
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.MAX_SIZE = maxSize;
		removeAllViews();
		for (int i = 0; i < MAX_SIZE; i++) {
			final int position = i;
			LayoutParams parmas = new LayoutParams(imgWidth, imgHeight);
			final RemoteImageView image = new RemoteImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			parmas.setMargins(0, 0, imgMargin, 0);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onImageClickListener != null) {
						onImageClickListener.onImageClicked(position, image);
					}
				}
			});
			addView(image, parmas);

		}

	}

	/**
	 * Example with MAX_SIZE 5 and three URLs: slots 0 to 2 become visible and load URLs 0 to 2
	 * with a placeholder drawable, and slots 3 and 4 are set GONE. URLs past MAX_SIZE are ignored.
	 */
	public void setImageUrls(String... imageUrls) {
		int size = imageUrls.length;
		for (int i = 0; i < MAX_SIZE; i++) {
			RemoteImageView imgIv = (RemoteImageView) getChildAt(i);
			if (i < size) {
				imgIv.setVisibility(View.VISIBLE);
				imgIv.setImageUri(R.drawable.img_empty_list_mini, imageUrls[i]);
			} else {
				imgIv.setVisibility(View.GONE);
			}
		}
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	/**
	 * Gets the slot index and the clicked image view.
	 */
	public interface OnImageClickListener {
		public void onImageClicked(int position, View image);
	}

}
