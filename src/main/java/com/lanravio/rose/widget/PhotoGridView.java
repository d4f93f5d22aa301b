/*
 * Builds a post-editing grid that holds photo thumbnails followed by two fixed cells: an add-photo
 * button and a voice cell for hold-to-record and tap-to-play audio. The child order is the key
 * invariant: photo views always come first, in the same order as currentPhotos, and the two
 * buttons stay last, so inserts and clears count from the end. The voice cell is a two-page
 * animator whose displayed child drives the state machine: page 0 is idle or recording, page 1 is
 * playback of the finished clip. RecordEngine and PlayerEngineImpl callbacks move the view between
 * these states and fill in avaliableRecord, which callers read after recording ends.
 */
package com.lanravio.rose.widget;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.VersionUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.activity.PhotoGridActivity;
import com.lanravio.rose.media.PlayerEngineImpl;
import com.lanravio.rose.media.PlayerEngineListener;
import com.lanravio.rose.media.RecordEngine;
import com.lanravio.rose.media.RecorderEngine;
import com.lanravio.rose.vo.Photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridView extends GridLayout implements OnRippleCompleteListener  {
	
	/**
	 * Kept in step with the first getChildCount()-2 children; removing a photo must update both
	 * the list and the views.
	 */
	private ArrayList<Photo> currentPhotos = new ArrayList<Photo>();
	private LayoutTransition mTransition;
	private OnPhotoRemovedListener onPhotoRemovedListener;
	private View.OnClickListener onAddBtnClickListener;
	private InterceptViewAnimator voiceAnimator;
	private LinearLayout addVoice;
	private ImageView deleteIcon;
	private ProgressImageView voicePlayProgressIv;
	/**
	 * Clip currently shown on page 1 of the voice cell; null while idle, while recording, or after
	 * the delete icon is tapped.
	 */
	private Record avaliableRecord;
	private PlayerEngineImpl playerEngineImpl;
	private RecordEngine recordEngine;
	private RecordEngine.OnRecordEndListener onRecordEndListener;
	private OnRecordProgress onRecordProgress;
	
	public PhotoGridView(Context context) {
		super(context);
		init();
	}

	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PhotoGridView(Context context, AttributeSet attrs,int defStyle) {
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
		View.inflate(getContext(), R.layout.item_post_add_picture_btn, PhotoGridView.this);
		LinearRippleView addImage = (LinearRippleView) findViewById(R.id.add_image);
		addImage.setOnRippleCompleteListener(this);

		View.inflate(getContext(), R.layout.item_post_add_voice_btn, PhotoGridView.this);
		voiceAnimator = (InterceptViewAnimator) findViewById(R.id.voice_animator);
		// Hold-to-record: ACTION_DOWN on page 0 starts recording and UP, CANCEL or OUTSIDE stops
		// it; checking isRecording keeps repeated events from restarting or re-stopping the
		// recorder.
		voiceAnimator.setOnInterceptTouchListener(new InterceptViewAnimator.OnInterceptTouchListener(){

			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(voiceAnimator.getDisplayedChild()==0 && !recordEngine.isRecording()){
						setRecordingState();
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP
						||event.getAction()==MotionEvent.ACTION_CANCEL
						||event.getAction()==MotionEvent.ACTION_OUTSIDE){
					if(voiceAnimator.getDisplayedChild()==0 && recordEngine.isRecording()){
						setIdleState();
					}
				}
				// Returning true while on page 0 captures the whole gesture for recording; on page
				// 1 it returns false so the play area and delete icon below still get their
				// clicks.
				if(voiceAnimator.getDisplayedChild()!=0){
					return false;
				}
				return true;
			}
			
		});
		// Mirrors the intercept listener so the same press handling applies whether the event
		// arrives by interception or directly on the animator.
		voiceAnimator.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(voiceAnimator.getDisplayedChild()==0 && !recordEngine.isRecording()){
						setRecordingState();
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP
						||event.getAction()==MotionEvent.ACTION_CANCEL
						||event.getAction()==MotionEvent.ACTION_OUTSIDE){
					if(voiceAnimator.getDisplayedChild()==0 && recordEngine.isRecording()){
						setIdleState();
					}
				}
				if(voiceAnimator.getDisplayedChild()!=0){
					return false;
				}
				return true;
			}
			
		});
		addVoice=(LinearLayout) voiceAnimator.findViewById(R.id.add_voice);
		voicePlayProgressIv = (ProgressImageView) voiceAnimator.findViewById(R.id.voice_play_progress_iv);
		deleteIcon = (ImageView) voiceAnimator.findViewById(R.id.item_delete_icon);
		deleteIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dropping the clip before setIdleState makes getAvaliableRecord return null and
				// shows page 0 again.
				avaliableRecord=null;
				setIdleState();
			}
			
		});

	
		// The layout transition is set up only when VersionUtils.isHoneycomb() returns true; each
		// animator is re-applied from the transition's own defaults for appear, disappear and both
		// change types.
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
		
		// Both engines are created once per view and shared by the touch handlers, the player
		// callbacks and onDetachedFromWindow.
		recordEngine = new RecordEngine(getContext());
		playerEngineImpl = new PlayerEngineImpl();
		playerEngineImpl.setListener(new PlayerEngineListener(){

			@Override
			public void onPlayerStreamError() {
				voicePlayProgressIv.reset();
			}

			@Override
			public void onPlayerStop() {
				voicePlayProgressIv.reset();
			}

			@Override
			public void onPlayerPause() {
			}

			@Override
			public boolean onPlayerStart() {
				voicePlayProgressIv.start();
				return false;
			}

			@Override
			public void onPlayerPrepared(int duration) {
				// Math.max keeps the max at least 1, so a zero duration reported by the player
				// never leaves a zero maximum.
				voicePlayProgressIv.setMax(Math.max(1, duration));
				voicePlayProgressIv.setProgressTracker(new ProgressImageView.ProgressTracker(){

					@Override
					public int getProgress() {
						return playerEngineImpl.getCurrentPlaying();
					}
					
				});
			}

			@Override
			public void onPlayerProgress(int progress) {
			}

			@Override
			public void onPlayerBuffering(int percent) {
			}
			
		});
		voicePlayProgressIv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Tapping the progress view toggles playback: it stops if playing, otherwise it
				// reopens the saved path and plays from the start.
				if(avaliableRecord!=null){
					if(playerEngineImpl.isPlaying()){
						playerEngineImpl.stop();
					}else{
						playerEngineImpl.open(avaliableRecord.path);
						playerEngineImpl.play();
					}
				}
			}
			
		});
	}

	public void addPhoto(final Photo photo) {
		final View view = inflate(getContext(), R.layout.item_post_picture, null);
		ImageView delete = (ImageView) view.findViewById(R.id.item_delete_icon);
		RemoteImageView image = (RemoteImageView) view.findViewById(R.id.item_image);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setDefaultImageResource(R.drawable.img_empty_list_mini);
		image.setImageUri(photo.getThumbUrl());
		
		// Inserting at count-2 puts the new photo after the existing photos and before the add and
		// voice buttons; for example, with three photos plus two buttons the count is 5, so the
		// view goes to index 3.
		int positon = getChildCount() - 2;
		addView(view, positon);
		currentPhotos.add(photo);
		delete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				removeView(view);
				// The main-picture mark is recomputed after every add and delete so only the view
				// at index 0 carries it.
				makeMainPicture();
				currentPhotos.remove(photo);			
				notifyPhotoRemoved(photo);
			}
			
		});
		makeMainPicture();
	}
	
	/**
	 * Walks the first currentPhotos.size() children, which are the photo views, and shows
	 * main_pic_mark only on index 0; children without the mark view are skipped.
	 */
	private void makeMainPicture() {
		for(int i=0;i<currentPhotos.size();i++){
			View view = getChildAt(i);
			View mark = view.findViewById(R.id.main_pic_mark);
			if(mark!=null){
				if(i==0){
					mark.setVisibility(View.VISIBLE);
				}else{
					mark.setVisibility(View.GONE);
				}
			}
		}
	}

	private void notifyPhotoRemoved(Photo photo) {
		if(onPhotoRemovedListener!=null){
			onPhotoRemovedListener.onPhotoRemoved(photo);
		}
	}

	@Override
	public void onComplete(View v) {
		// The limit is checked before the button id, so when the count equals
		// PhotoGridActivity.MAX_SIZE a toast with that number is shown and the add listener is not
		// called.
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
	 * Returns the live backing list, not a copy, so changes made by callers bypass the grid's
	 * views.
	 */
	public ArrayList<Photo> getPhotos() {
		return currentPhotos;
	}

	public boolean hasPhotos() {
		return currentPhotos.size()>0;
	}

	/**
	 * Photos already present by equals are skipped, as are repeats within the same batch, because
	 * each addPhoto call appends to currentPhotos.
	 */
	public void addAll(List<Photo> photos) {
		for(Photo photo:photos){
			if(!currentPhotos.contains(photo)){
				addPhoto(photo);
			}
		}
	}

	public void setAll(List<Photo> photos) {
		// Removing index 0 until two children remain clears every photo view and leaves the add
		// and voice buttons.
		while(getChildCount()>2){
			removeViewAt(0);
		}
		// Each old photo is reported to the removal listener before the list is cleared, so
		// listeners can treat a reset as a series of single removals.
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

	public Record getAvaliableRecord() {
		return avaliableRecord;
	}

	/**
	 * Called on press from setRecordingState; each recording gets a fresh file named from the
	 * current time in milliseconds with an .amr suffix in the app's upload cache directory.
	 */
	public void startRecord(){
		// Recording needs mounted external storage, otherwise a toast is shown and the button
		// goes back to idle.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(getContext(), R.string.plz_sd, Toast.LENGTH_SHORT).show();
			setIdleState();
			return;
		}
		File audioFileDir = RoseApplication.getInstance().getUploadCacheDir();
		if(!audioFileDir.exists()){
			audioFileDir.mkdirs();
		}
		final File file = new File(audioFileDir,System.currentTimeMillis()+".amr");
		// Cleared before recording starts so a failed or too-short recording does not leave the
		// previous clip reachable.
		avaliableRecord = null;
		try {
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			// If the file cannot be created, a toast is shown and the cell returns to idle, so the
			// recorder is never started.
			e.printStackTrace();
			Toast.makeText(getContext(), "SD卡不可用", Toast.LENGTH_SHORT).show();
			setIdleState();
			return;
		}
		// A new listener is installed for each recording, and its recordingView field holds only
		// the overlay opened for that recording.
		recordEngine.setRecorderListener(new RecorderEngine.RecorderEngineListener(){
			private RecordingView recordingView;

			@Override
			public void onRecorderStreamError() {
				ToastMaster.popToast(getContext(), "录音失败.");
				// The cast requires the view to be hosted with an Activity context; any other
				// context throws ClassCastException here and in the other overlay calls.
				RecordingView.dimiss((Activity) getContext());
			}

			@Override
			public void onRecorderStop() {
				RecordingView.dimiss((Activity) getContext());
				// Clips of 500 ms or less are discarded: for example, a 300 ms press returns to
				// idle with a toast, while 1200 ms moves to page 1 with a progress max of 1200.
				if(recordEngine.getTracedMillis()>500){
					setPlayingState();
					voicePlayProgressIv.reset();
					voicePlayProgressIv.setMax(Math.max(1, recordEngine.getTracedMillis()));
					voicePlayProgressIv.setDrawText(true);
					voicePlayProgressIv.setProgressTracker(new ProgressImageView.ProgressTracker(){
						@Override
						public int getProgress() {
							return playerEngineImpl.getCurrentPlaying();
						}
					});
					// Length is stored in whole seconds from getTrackedSeconds, while the end
					// listener receives the exact millisecond count.
					avaliableRecord = new Record(file.getAbsolutePath(),recordEngine.getTrackedSeconds(),false);
					if(onRecordEndListener!=null){
						onRecordEndListener.onRecordEnd(file.getAbsolutePath(),recordEngine.getTracedMillis());
					}
				}else{
					setIdleState();
					ToastMaster.popCenterTips(getContext(), 0, "录音时间太短");
				}
			}

			@Override
			public void onRecorderStart() {
				recordingView  = RecordingView.show((Activity) getContext());
			}

			@Override
			public void onRecorderProgress(int progress) {
				if(recordingView!=null){
					recordingView.setSecounds(progress);
				}
				if(onRecordProgress!=null){
					onRecordProgress.onRecordProgress(recordEngine.getTracedMillis());
				}
			}

			@Override
			public void onRecorderPrepared() {
			}
			
		});
		recordEngine.startRecord(file.getAbsolutePath());
	}

	/**
	 * Returns to page 0 and stops any playback or recording in progress; stopping the recorder
	 * here is what ends a hold-to-record gesture.
	 */
	private void setIdleState() {
		if(playerEngineImpl.isPlaying()){
			playerEngineImpl.stop();
		}
		voiceAnimator.setDisplayedChild(0);	
		addVoice.setBackgroundColor(Color.parseColor("#8F899B"));
		addVoice.findViewById(R.id.voice_pic).setVisibility(View.VISIBLE);
		if(recordEngine.isRecording()){
			recordEngine.stop();
		}
		((TextView) addVoice.findViewById(R.id.voice_seconds)).setText("点击录音");
	}

	/**
	 * The press shows page 0 in recording style and then starts the recorder; if startRecord fails
	 * it calls setIdleState and undoes this styling.
	 */
	private void setRecordingState() {
		voiceAnimator.setDisplayedChild(0);
		addVoice.setBackgroundColor(getResources().getColor(R.color.red_f72a93));
		addVoice.findViewById(R.id.voice_pic).setVisibility(View.GONE);
		((TextView) addVoice.findViewById(R.id.voice_seconds)).setText("松手结束");
		startRecord();
	}

	private void setPlayingState() {
		voiceAnimator.setDisplayedChild(1);	
	}

	public void setOnRecordEndListener(RecordEngine.OnRecordEndListener onRecordEndListener) {
		this.onRecordEndListener = onRecordEndListener;
	}
	
	public void setOnRecordProgress(OnRecordProgress onRecordProgress) {
		this.onRecordProgress = onRecordProgress;
	}
	
	public static class Record{
		public final String path;
		public final int lenght;
		public final boolean isNet;
		public Record(String path,int lenght,boolean isNet){
			this.path=path;
			this.lenght=lenght;
			this.isNet=isNet;
		}
	}

	/**
	 * Loads a saved clip straight into playback; the seconds length times 1000 gives a millisecond
	 * max, so a 5-second record gives 5000.
	 */
	public void setRecord(Record record) {
		this.avaliableRecord = record;
		setPlayingState();
		voicePlayProgressIv.reset();
		voicePlayProgressIv.setMax(record.lenght*1000);
		voicePlayProgressIv.setProgressTracker(new ProgressImageView.ProgressTracker(){
			@Override
			public int getProgress() {
				return playerEngineImpl.getCurrentPlaying();
			}
		});
	}
	
	public interface OnRecordProgress{
		void onRecordProgress(long tickTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		RecordingView.dimiss((Activity) getContext());
		if(playerEngineImpl.isPlaying()){
			playerEngineImpl.stop();
		}
		if(recordEngine.isRecording()){
			recordEngine.stop();
		}
	}

}
