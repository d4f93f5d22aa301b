/*
 * Binds Channel rows for a list that mixes two row kinds: ordinary channel rows showing icon,
 * title and summary, and a bottom row built from its own layout that carries no channel data.
 * getItemViewType picks the kind from the item's is_bottom flag, and getView inflates the matching
 * layout. For both kinds, a ripple-complete on the row root is forwarded to the inherited
 * item-click listener.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.api.entity.Channel;

public class InterestChannelAdapter extends ListAdapter<Channel>{
	public InterestChannelAdapter(Context context) {
		super(context);
	}
	
	/**
	 * These are the returned view types, and they also serve as the is_bottom values compared
	 * against, so they must stay 0 and 1, inside the range set by getViewTypeCount.
	 */
	private static final int NOT_BOTTOM = 0;
	private static final int IS_BOTTOM = 1;

	@Override
	public int getItemViewType(int position) {
		Channel item = mList.get(position);
		// Only an is_bottom of exactly 1 makes a bottom row; every other value, such as 0 or 2,
		// falls back to an ordinary row.
		if(item.getIs_bottom() == IS_BOTTOM){
			return IS_BOTTOM;
		}else{
			return NOT_BOTTOM;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types lets the list hand back only a recycled view of the same kind, so a
		// reused convertView already has the right layout.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Channel item = mList.get(position);
		int type = getItemViewType(position);
		if(convertView == null){
			switch (type) {
			case IS_BOTTOM:
				convertView = inflatView(R.layout.item_interest_channel_bottom);
				break;
			case NOT_BOTTOM:
				convertView = inflatView(R.layout.item_interest_channel);
				break;
			}
		}
		final View view = convertView;
		// The cast requires both row layouts to have a RippleView as their root.
		RippleView rippleView = (RippleView) convertView;
		rippleView.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				if(listener != null){
					// Both the position and id arguments receive the row position.
					listener.onItemClick((AdapterView<?>)parent, view, position, position);
				}
			}
		});
		
		if(type == NOT_BOTTOM){
			RemoteImageView channelImgIv = ViewHolder.get(convertView, R.id.channel_img_iv);
			TextView channelNameTv = ViewHolder.get(convertView, R.id.channel_name_tv);
			TextView channelSummaryTv = ViewHolder.get(convertView, R.id.channel_summary_tv);
			
			if(item != null){
				channelImgIv.setImageUri(R.drawable.img_empty_list_mini, item.getChannel_icon());
				channelNameTv.setText(item.getChannel_title());
				channelSummaryTv.setText(item.getChannel_summary());
				
			}
		}
		return convertView;
	}
	
}
