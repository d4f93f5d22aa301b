/*
 * Shows goods detail images as list rows, each sized by ViewUtils.calculatePicScale from its URL.
 * After setVoiceUrl gives a positive duration, position 0 switches to a top layout with a
 * ProgressImageView. That view drives one PlayerEngineImpl shared by the whole adapter: a tap
 * toggles play and stop, and player callbacks start, resize and reset the progress view.
 * getItemViewType reads secounds, so setVoiceUrl should run before the rows are drawn. stop() lets
 * the host halt playback.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.media.PlayerEngineImpl;
import com.lanravio.rose.media.PlayerEngineListener;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.widget.ProgressImageView;

public class GoodsDetailAdapter extends ListAdapter<String> {

    private static final int ITEM_TOP = 0;
    private static final int ITEM_NORMAL = 1;
    /**
     * Voice length in seconds. The default 0 keeps every row, position 0 included, as ITEM_NORMAL.
     */
    private int secounds;
    private String voiceUrl;
    /**
     * One player for the adapter. The top row's listener is installed on it each time that row is
     * bound.
     */
    private PlayerEngineImpl player = new PlayerEngineImpl();

    public GoodsDetailAdapter(Context context) {
        super(context);
    }

    /**
     * Opens the URL on the player at once, before any row is drawn. Changing secounds can change
     * the view type of position 0.
     */
    public void setVoiceUrl(String voiceUrl, int secounds){
        this.voiceUrl = voiceUrl;
        this.secounds = secounds;
        player.open(voiceUrl);
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle top and normal rows separately, so a recycled view always
        // matches the layout for its type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with secounds 15, position 0 is ITEM_TOP and position 1 is ITEM_NORMAL. With
        // secounds 0, position 0 is ITEM_NORMAL too.
        return position == 0 && secounds > 0 ? ITEM_TOP : ITEM_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if(convertView == null){
            switch (type) {
                case ITEM_TOP:
                    convertView = inflatView(R.layout.item_goods_detail_top);
                    break;
                case ITEM_NORMAL:
                    convertView = inflatView(R.layout.item_goods_detail_img);
                    break;
            }
        }
        final RemoteImageView iv = ViewHolder.get(convertView, R.id.goods_img);
        // Every row shows the image at its position, the top row included, so the top layout must
        // also contain goods_img.
        LinearLayout.LayoutParams params = ViewUtils.calculatePicScale(mList.get(position), true);
        iv.setImageUri(R.drawable.img_empty_list_auto, mList.get(position));
        iv.setLayoutParams(params);
        if(type == ITEM_TOP){
            final ProgressImageView voiceIv = ViewHolder.get(convertView, R.id.progress_view);
            // Skips voice setup when the layout has no progress_view.
            if(voiceIv != null){
                // Maximum in milliseconds, e.g. 15 seconds gives 15000, until onPlayerPrepared
                // replaces it with the player's duration.
                voiceIv.setMax(secounds * 1000);
                voiceIv.setDrawText(false);
                voiceIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(player.isPlaying()){
                            player.stop();
                        } else {
                            player.play();
                        }
                    }
                });
                // Replaces any earlier listener, so the callbacks always point at the voiceIv of
                // the latest top-row bind.
                player.setListener(new PlayerEngineListener() {
                    @Override
                    public void onPlayerStreamError() {
                        voiceIv.reset();
                    }

                    @Override
                    public void onPlayerStop() {
                        voiceIv.reset();
                    }

                    @Override
                    public void onPlayerProgress(int seconds) {
                    }

                    @Override
                    public void onPlayerPrepared(int duration) {
                        voiceIv.setMax(duration);
                        // The tracker polls the player's current position, so progress follows
                        // playback without onPlayerProgress.
                        voiceIv.setProgressTracker(new ProgressImageView.ProgressTracker() {
                            @Override
                            public int getProgress() {
                                return player.getCurrentPlaying();
                            }
                        });
                    }

                    @Override
                    public void onPlayerPause() {
                    }

                    @Override
                    public void onPlayerBuffering(int percent) {

                    }

                    @Override
                    public boolean onPlayerStart() {
                        voiceIv.start();
                        return false;
                    }
                });
            }
        }
        return convertView;
    }

    public void stop() {
        // Only stops when playing, so calling stop() with nothing playing does nothing.
        if(player != null && player.isPlaying()){
            player.stop();
        }
    }
}
