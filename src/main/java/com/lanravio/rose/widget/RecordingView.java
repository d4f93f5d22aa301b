/*
 * Shows a recording banner: a pink strip with translucent rings moving outward from the centre, a
 * filled disc, a mm:ss timer near the bottom and a record icon near the top. A background thread
 * advances the ring offset every 15 ms and posts redraws; detaching interrupts it and recycles the
 * icon. The static show method adds the banner below the status bar, inside a FrameLayout with id
 * R.id.record_view on the activity's decor view, and fades it in. dimiss removes that layout by
 * id.
 */
package com.lanravio.rose.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.lanravio.rose.R;
import com.lanravio.rose.utils.ViewUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class RecordingView extends View {
	private Paint animPaint;
	private Paint paint;
	private int radius;
	private Rect layoutRect;
	private Rect textBounds;
	private Paint textPaint;
	private String text = "00:00\"";
	/**
	 * Radius of the innermost ring, cycling from radius plus stroke width up to one ring spacing
	 * beyond that.
	 */
	private int offset;
	private Bitmap recordImage;
	private Rect imageRect;

	public RecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecordingView(Context context) {
		super(context);
		init();
	}
	
	
	public void init(){
		setBackgroundColor(Color.parseColor("#F72A93"));
		layoutRect = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#66FFFFFF"));
		paint.setStyle(Style.FILL);
		
		animPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		animPaint.setColor(Color.parseColor("#66FFFFFF"));
		animPaint.setStyle(Style.STROKE);
		animPaint.setStrokeWidth(ViewUtils.getDimenPx(R.dimen.w10));
		
		radius = ViewUtils.getDimenPx(R.dimen.w60);
		offset = getStartOffsetValue();
		
		textBounds = new Rect();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(ViewUtils.getDimenPx(R.dimen.w22));
		textPaint.setColor(Color.WHITE);
		
		recordImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_post_record);
		
		imageRect = new Rect();
		// animThread is a field initializer, so it already exists when the constructor calls init
		// and starts it here.
		animThread.start();
	}
	
	private int getStartOffsetValue(){
		return (int) (radius + animPaint.getStrokeWidth());
	}
	
	/**
	 * Calls invalidate, so it belongs on the UI thread.
	 */
	public void setSecounds(int seconds){
		text = generateText(seconds);
		invalidate();
	}
	
	/**
	 * 125 seconds gives 02:05 followed by a double quote. Minutes are not capped, so 6000 seconds
	 * gives 100:00.
	 */
	private String generateText(int secounds){
		int minutes = secounds / 60;
		int sec = secounds % 60;
		String ms = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
		String ss = sec < 10 ? "0" + sec : String.valueOf(sec);
		return ms + ":" + ss + "\"";
	}
	
	private Thread animThread = new Thread(){
		@Override
		public void run() {
			while(!isInterrupted()){
				// Moves outward 2 px each tick and jumps back on reaching one ring spacing past
				// the start. This looks continuous because every ring then sits where its
				// neighbour was. With start 70 and spacing 20, offset runs 70, 72, ..., 88, then
				// 70.
				offset += 2;
				if(offset >= getStartOffsetValue() + getCircleMargin()){
					offset = getStartOffsetValue();
				}
				postInvalidate();
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					// interrupted on detach
					break;
				}
			}
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			animThread.interrupt();
			// The interrupt wakes the sleep and ends the thread; the bitmap is recycled because a
			// detached view is not drawn again.
			recordImage.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The icon is w25 by w36, centred horizontally, with its top h20 below the view's top.
		layoutRect.set(0, 0, getWidth(), getHeight());
		int picWidth = ViewUtils.getDimenPx(R.dimen.w25);
		int picHeight = ViewUtils.getDimenPx(R.dimen.w36);
		imageRect.set(0, 0, picWidth, picHeight);
		imageRect.offset(layoutRect.centerX() - imageRect.width()/2, getImageTopMargin());
	}
	
	private int getImageTopMargin(){
		return ViewUtils.getDimenPx(R.dimen.h20);
	}
	
	private int getCircleMargin(){
		return ViewUtils.getDimenPx(R.dimen.w20);
	}
	
	private int textBottomMargin(){
		return ViewUtils.getDimenPx(R.dimen.h15);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rings are drawn at offset and every getCircleMargin after it until the radius reaches
		// the view width, and rings larger than the view are clipped.
		for(int i = offset; i < layoutRect.width(); i+=getCircleMargin()){
			animPaint.setAlpha(getAlpha(i, ViewUtils.getDimenPx(R.dimen.w300)));
			canvas.drawCircle(layoutRect.centerX(), layoutRect.centerY(), i, animPaint);
		}
		// The filled disc is drawn after the rings so that it covers their inner part.
		canvas.drawCircle(layoutRect.centerX(), layoutRect.centerY(), radius, paint);
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		int left = layoutRect.centerX() - textBounds.width()/2;
		int bottom = layoutRect.bottom - textBottomMargin();
		canvas.drawText(text, left, bottom, textPaint);
		canvas.drawBitmap(recordImage, null, imageRect, null);
	}
	
	/**
	 * Opacity fades with radius: it is the full 0x66 below w80, zero beyond alphaWidth, and linear
	 * in between. With alphaWidth 300 and w80 at 80, radius 190 gives 102 * 110 / 220 = 51.
	 */
	private int getAlpha(int i, int alphaWidth){
		return (i > alphaWidth)? 0 : (i < ViewUtils.getDimenPx(R.dimen.w80) ? 0x66 : (int) (0x66 * ((float)(alphaWidth-i)/(alphaWidth - ViewUtils.getDimenPx(R.dimen.w80)))));
		
	}
	
	public static RecordingView show(Activity context){
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
		// Removing any earlier banner first keeps at most one layout with this id on the decor
		// view.
		dimiss(context);
		ViewGroup layout = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.getDimenPx(R.dimen.h100));
		params.gravity = Gravity.TOP;
		RecordingView recordingView = new RecordingView(context);
		// Pushes the banner below the status bar, since the decor view also covers that area.
		params.topMargin = ViewUtils.getStatuBarHeight(context);
		layout.addView(recordingView, params);
		layout.setId(R.id.record_view);
		rootView.addView(layout, layoutParams);
		// Starts fully transparent so that the 500 ms animation fades it in.
		ViewHelper.setAlpha(recordingView, 0F);
		ViewPropertyAnimator.animate(recordingView).alpha(1F).setDuration(500).start();
		return recordingView;
	}

	
	public static void dimiss(Activity context){
		ViewGroup rootView = (ViewGroup) context.getWindow().getDecorView();
		// Finds the layout added by show, not the RecordingView itself, and removes it with all
		// its children.
		View current = rootView.findViewById(R.id.record_view);
		if(current != null){
			rootView.removeView(current);
		}
	}
	
}
