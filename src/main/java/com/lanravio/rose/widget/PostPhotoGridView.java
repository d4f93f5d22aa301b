/*
 * Shows a simpler photo grid: thumbnails followed by a single add button, without the voice cell
 * or main-picture mark. currentPhotos mirrors the photo views, which always come before the
 * trailing add button. The add button's ripple callback enforces the photo limit before handing
 * the click to the caller's listener, and each thumbnail's delete icon removes both the view and
 * the list entry and then notifies the removal listener.
 */
package com.lanravio.rose.widget;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.VersionUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.activity.PhotoGridActivity;
import com.lanravio.rose.vo.Photo;

import java.util.ArrayList;
import java.util.List;

public class PostPhotoGridView extends GridLayout implements OnRippleCompleteListener  {
	
	private ArrayList<Photo> currentPhotos = new ArrayList<Photo>();
	private LayoutTransition mTransition;
	private OnPhotoRemovedListener onPhotoRemovedListener;
	private View.OnClickListener onAddBtnClickListener;
	private LinearLayout addVoice;
	private ImageView deleteIcon;
	
	
	public PostPhotoGridView(Context context) {
		super(context);
		init();
	}

	public PostPhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PostPhotoGridView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init();
	}

	public void setOnAddButtonClickedListener(View.OnClickListener onClickListener) {
		this.onAddBtnClickListener = onClickListener;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void init() {
		setRowCount(2);
		setColumnCount(5);
		View.inflate(getContext(), R.layout.item_post_add_photo_btn, PostPhotoGridView.this);
		LinearRippleView addImage = (LinearRippleView) findViewById(R.id.add_image);
		addImage.setOnRippleCompleteListener(this);

		if(VersionUtils.isHoneycomb()){
			mTransition = new LayoutTransition();
			mTransition.setAnimator(LayoutTransition.APPEARING, 
			mTransition.getAnimator(LayoutTransition.APPEARING));
		
			mTransition.setAnimator(LayoutTransition.DISAPPEARING, 
			mTransition.getAnimator(LayoutTransition.DISAPPEARING));

			mTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, 
			mTransition.getAnimator(LayoutTransition.CHANGE_APPEARING));
		
			mTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, 
			mTransition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));

			setLayoutTransition(mTransition);
		}
	}

	public void addPhoto(final Photo photo) {
		final View view = inflate(getContext(), R.layout.post_images_add, null);
		ImageView delete = (ImageView) view.findViewById(R.id.post_add_dele);
		RemoteImageView image = (RemoteImageView) view.findViewById(R.id.post_add_images);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setDefaultImageResource(R.drawable.img_empty_list_mini);
		image.setImageUri(photo.getThumbUrl());
		
		// Inserting at count-1 keeps the add button last; with two photos the count is 3, so the
		// new view goes to index 2.
		int positon = getChildCount() - 1;
		addView(view, positon);
		currentPhotos.add(photo);
		delete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Removes the view and the list entry together so currentPhotos stays aligned with
				// the child views.
				removeView(view);
				currentPhotos.remove(photo);			
				notifyPhotoRemoved(photo);
			}
			
		});
	}
	

	private void notifyPhotoRemoved(Photo photo) {
		if(onPhotoRemovedListener!=null){
			onPhotoRemovedListener.onPhotoRemoved(photo);
		}
	}

	@Override
	public void onComplete(View v) {
		// Uses an exact equality check against PhotoGridActivity.MAX_SIZE; at the limit a
		// formatted toast is shown and the add listener is skipped.
		if(currentPhotos.size() == PhotoGridActivity.MAX_SIZE){
			String hint = getResources().getString(R.string.image_count_limited);
			ToastMaster.popToast(getContext(), String.format(hint, PhotoGridActivity.MAX_SIZE));
			return;
		}
		if(v.getId() == R.id.add_image){
			if(onAddBtnClickListener!=null){
				onAddBtnClickListener.onClick(v);
			}
		}
	}

	public void setOnPhotoRemovedListener(OnPhotoRemovedListener onPhotoRemovedListener){
		this.onPhotoRemovedListener=onPhotoRemovedListener;
	}
	
	public interface OnPhotoRemovedListener{
		void onPhotoRemoved(Photo photo);
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public ArrayList<Photo> getPhotos() {
		return currentPhotos;
	}

	public boolean hasPhotos() {
		return currentPhotos.size()>0;
	}

	/**
	 * Photos equal to one already in the grid are skipped, including repeats within the same list.
	 */
	public void addAll(List<Photo> photos) {
		for(Photo photo:photos){
			if(!currentPhotos.contains(photo)){
				addPhoto(photo);
			}
		}
	}

	public void setAll(List<Photo> photos) {
		// only the add button stays after the photo views
		while(getChildCount()>1){
			removeViewAt(0);
		}
		// Every previous photo is reported as removed before the list is cleared and refilled.
		for(Photo photo:currentPhotos){
			notifyPhotoRemoved(photo);
		}
		currentPhotos.clear();
		for(Photo photo:photos){
			if(!currentPhotos.contains(photo)){
				addPhoto(photo);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
}
