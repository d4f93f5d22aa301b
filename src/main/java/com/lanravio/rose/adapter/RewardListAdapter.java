/*
 * Fills each reward-notification row from a RecentMessage. Each row shows a round avatar loaded
 * from the message's avatar URI with a default drawable, the body text colored by unread state,
 * and the send time formatted for a recent list. Rows are recycled, so every view is set again on
 * each call.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.utils.DateUtil;

import java.util.Date;

/**
 * 收到玫瑰的通知列表(msgType 2, contentType 6): 送花人头像、通知内容和时间, 未读的内容以深色显示
 */
public class RewardListAdapter extends ListAdapter<RecentMessage> {

	public RewardListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentMessage msg = mList.get(position);

		if (convertView == null) {
			// Only new rows are inflated; recycled rows already have the layout.
			convertView = inflatView(R.layout.item_reward_list);
		}

		RemoteImageView avatarView = ViewHolder.get(convertView, R.id.reward_avatar);
		TextView contentView = ViewHolder.get(convertView, R.id.reward_content);
		TextView timeView = ViewHolder.get(convertView, R.id.reward_time);

		// A new processor is set on every bind, recycled rows included.
		avatarView.setBitmapTransformation(new RoundImageProcessor(mContext));
		avatarView.setImageUri(R.drawable.icon_avatar_chat_male_b, msg.getAvatar());

		// 行会被复用, 每次都要重新设置颜色
		if (msg.getUnReadCount() > 0) {
			contentView.setTextColor(Color.parseColor("#615D9E"));
		} else {
			contentView.setTextColor(Color.parseColor("#BFBBC7"));
		}
		contentView.setText(msg.getBody());

		// A send time of 0 means none, and the text is cleared so a recycled row keeps no old
		// time.
		if (msg.getSendTime() != 0) {
			timeView.setText(DateUtil.parseTimeForRecentList(new Date(msg.getSendTime())));
		} else {
			timeView.setText("");
		}

		return convertView;
	}

}
