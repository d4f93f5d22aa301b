/*
 * Binds Channel rows into the shared channel-item layout with its attention button shown. A press
 * on that button is reported through OnChannelClickListener with the row's position, and the row
 * as a whole gets no click handling here.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.Channel;

public class MoreChannelListAdapter extends ListAdapter<Channel> {
	private OnChannelClickListener onChannelClickListener;

	public MoreChannelListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Channel item = mList.get(position);
		
		if (convertView == null) {
			convertView = inflatView(R.layout.item_interest_channel);
		}

		RemoteImageView channelImgIv = ViewHolder.get(convertView, R.id.channel_img_iv);
		TextView channelNameTv = ViewHolder.get(convertView, R.id.channel_name_tv);
		TextView channelSummaryTv = ViewHolder.get(convertView, R.id.channel_summary_tv);
		RippleButton attentionBtn = ViewHolder.get(convertView, R.id.attention_btn);

		// InterestChannelAdapter uses the same layout and leaves this button as inflated, so it is
		// made visible on every bind here.
		attentionBtn.setVisibility(View.VISIBLE);
		
		if (item != null) {
			// The listener is replaced on every bind, so a recycled row reports its current
			// position rather than the one it was first built for.
			attentionBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
				
				@Override
				public void onComplete(View v) {
					if(onChannelClickListener != null){
						onChannelClickListener.onAttentionClick(position);
					}
				}
				
			});

			channelImgIv.setImageUri(R.drawable.img_empty_list_mini, item.getChannel_icon());
			channelNameTv.setText(item.getChannel_title());
			channelSummaryTv.setText(item.getChannel_summary());
		}
		
		return convertView;
	}
	
	public void setOnChannelClickListener(OnChannelClickListener onChannelClickListener) {
		this.onChannelClickListener = onChannelClickListener;
	}
	
	/**
	 * The owner sets this callback through setOnChannelClickListener, and presses are dropped
	 * while none is set.
	 */
	public interface OnChannelClickListener {
		void onAttentionClick(int position);
	}

}
