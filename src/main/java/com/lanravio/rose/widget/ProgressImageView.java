/*
 * Draws a round progress indicator with a grey disc and a pink wedge that starts at twelve o'clock
 * and sweeps in proportion to progress over maxProgress. A white inner disc covers the middle so
 * only a ring shows, and a start or pause bitmap is centred on top, with an optional seconds label
 * near the bottom. Progress comes from a ProgressIncreasorThread that polls a ProgressTracker
 * every 20 ms and posts a redraw. setMax, reset, setProgressTracker and detaching each interrupt
 * that thread, so setMax with a positive value has to come before setProgressTracker; otherwise
 * the new poller is cancelled, or it stops at once because 0 >= 0.
 */
package com.lanravio.rose.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanravio.rose.R;
import com.lanravio.rose.utils.ViewUtils;

public class ProgressImageView extends ImageView {

    /**
     * Same unit as maxProgress, which setMax takes in milliseconds. It is written by the poller
     * thread and read by onDraw on the UI thread.
     */
    private long progress = 0;
    private long maxProgress = 0;
    private Paint progressPaint;
    private Paint bgPaint;
    private Paint coverPaint;
    private ProgressIncreasorThread progressThread;
    private ProgressTracker progressTracker;
    private RectF layoutRectF;
    private Paint textPaint;
    private Rect textBonds;
	private Bitmap start;
	private Bitmap pause;
	/**
	 * Holds a reference to either start or pause, and setImageBounds compares by reference to pick
	 * the icon size.
	 */
	private Bitmap drawing;
	private Rect imageBounds;
	private PaintFlagsDrawFilter filter;
	/**
	 * When false, or while maxProgress is 0, no seconds label is drawn.
	 */
	private boolean drawText = true;
	public void setDrawText(boolean drawText){
		this.drawText = drawText;
	}

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super (context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Paints, bitmaps and the draw filter are made once here so that onDraw allocates nothing per
     * frame. setWillNotDraw(false) makes sure onDraw is called.
     */
    private void init() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(0xFFF72A93);
        progressPaint.setAntiAlias(true);
        
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(0xFFD7D4DC);
        bgPaint.setAntiAlias(true);
        
        coverPaint = new Paint();
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setColor(0xFFFFFFFF);
        coverPaint.setAntiAlias(true);
        
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.purple_615d9e));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ViewUtils.getDimenPx(R.dimen.w22));
        
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        textBonds = new Rect();
        start = BitmapFactory.decodeResource(getResources(), R.drawable.icon_voice_star);
        pause = BitmapFactory.decodeResource(getResources(), R.drawable.icon_voice_stop);
        drawing = start;
        imageBounds = new Rect();
        // Once set on the canvas, it adds anti-aliasing and bitmap filtering to later draws, which
        // smooths the scaled icon.
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }
    
    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	 // layoutRectF stays null until the first layout, and it is rebuilt together with the icon
    	 // bounds whenever the size changes.
    	 if(layoutRectF==null || changed){
             layoutRectF = new RectF(0,0,getWidth(),getHeight());
             setImageBounds();
         }
    }

	/**
	 * Centres the icon in the view: the start icon is w25 by w35 and the pause icon is w29 square.
	 * Halves use integer division, so an odd 25 px width gives 12 px on each side, a 24 px box.
	 */
	private void setImageBounds() {
		int imageWidth, imageHeight;
		if(drawing == start){
			imageWidth = ViewUtils.getDimenPx(R.dimen.w25);
			imageHeight = ViewUtils.getDimenPx(R.dimen.w35);
		} else{
			imageWidth = ViewUtils.getDimenPx(R.dimen.w29);
			imageHeight = ViewUtils.getDimenPx(R.dimen.w29);
		}
        // start() or reset() may run before the first layout; the rect then uses the current,
        // possibly zero, size, and onLayout corrects it later.
        if(layoutRectF==null){
            layoutRectF = new RectF(0,0,getWidth(),getHeight());
        }
        int centerX = (int) layoutRectF.centerX();
        int centerY = (int) layoutRectF.centerY();
        imageBounds.set(centerX - imageWidth/2, centerY - imageHeight/2, centerX + imageWidth/2, centerY + imageHeight/2);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawArc(layoutRectF, 0, 360, true, bgPaint);
        // The sweep is progress*360/max degrees starting at -90, the top. For example, progress
        // 15000 of 60000 gives 90 degrees, a quarter from twelve to three o'clock.
        canvas.drawArc(layoutRectF, -90, (float) (progress * 360) / maxProgress, true, progressPaint);
        // Inset by w8, so the visible ring is w8 wide.
        canvas.drawCircle(layoutRectF.centerX(), layoutRectF.centerY(),layoutRectF.width() /2 - ViewUtils.getDimenPx(R.dimen.w8) ,coverPaint);
        canvas.setDrawFilter(filter);
        // A null source rect draws the whole bitmap scaled into imageBounds.
        canvas.drawBitmap(drawing, null, imageBounds, null);
        if(drawText && maxProgress > 0){
	        // The label shows the total length in whole seconds, not progress: maxProgress 45500
	        // gives 45 followed by a quote mark, and anything over 99 seconds shows 99+.
	        int secound = (int) (maxProgress/1000);
	        String s;
	        if(secound > 99) s= "99+”";
	        else s = secound + "”";
	        textPaint.getTextBounds(s, 0, s.length(), textBonds);
	        // Centred horizontally, with the baseline h12 above the bottom edge.
	        int x = (int) layoutRectF.centerX() - textBonds.width()/2;
			canvas.drawText(s, x, layoutRectF.bottom - ViewUtils.getDimenPx(R.dimen.h12), textPaint);
        }
        canvas.restore();
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Only stores the value, so UI-thread callers must invalidate themselves; the poller uses
     * postInvalidate.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }
    
    /**
     * Stops any running poller before changing the range, so setProgressTracker must be called
     * after this to resume polling.
     */
    public void setMax(long maxMillis){
        if(progressThread != null){
        	progressThread.cancel();
        }
        maxProgress = maxMillis;
        invalidate();
    }
    
    /**
     * Returns to zero progress and the start icon; the poller is cancelled and not restarted.
     */
    public void reset(){
    	if(progressThread != null){
        	progressThread.cancel();
    	}
    	progress = 0;
    	drawing = start;
    	setImageBounds();
    	invalidate();
    }

    /**
     * Polling ends with the view: a detached view is not drawn again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(progressThread != null){
        	progressThread.cancel();
        }
    }

    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

    /**
     * Each call replaces the poller with a new thread, since a Thread cannot be started twice.
     */
    public void setProgressTracker(ProgressTracker progressTracker) {
        this.progressTracker = progressTracker;
        if(progressThread != null){
        	progressThread.cancel();
        }
        progressThread = new ProgressIncreasorThread(progressTracker);
        progressThread.start();
    }
    
    /**
     * Only switches to the pause icon; progress is advanced by the poller, not here.
     */
    public void start(){
    	drawing = pause;
    	setImageBounds();
    	invalidate();
    }
    
    /**
     * Called every 20 ms from the poller thread, not the UI thread.
     */
    public interface ProgressTracker{
       public int getProgress();
    }

    public class ProgressIncreasorThread extends Thread {
        
        private ProgressTracker progressTracker;
        
        public ProgressIncreasorThread(ProgressTracker tracker){
            this.progressTracker = tracker;
        }
        
        /**
         * The interrupt either fails the next isInterrupted check or wakes the sleep, and both end
         * run().
         */
        public void cancel(){
            this.interrupt();
        }
        
        @Override
        public void run() {
            while(!isInterrupted()){
                // Ends once progress reaches maxProgress, or on interrupt.
                if(progress >= maxProgress) break;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // cancelled while sleeping
                    break;
                }
                // The tracker's value is followed by postInvalidate because this thread cannot
                // draw directly.
                setProgress(progressTracker.getProgress());
                postInvalidate();
            }
        }
        
    }
}
