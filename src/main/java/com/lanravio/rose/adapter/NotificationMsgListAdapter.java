/*
 * Renders each RecentMessage as one line of text whose color marks read state: unread messages use
 * the darker purple and read ones the grey. Content type 5 is rewritten into a reply-count
 * sentence built around the message body, while other types show the body as it is.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.rose.R;
import com.lanravio.rose.db.entity.RecentMessage;

public class NotificationMsgListAdapter extends ListAdapter<RecentMessage> {
	
	public NotificationMsgListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecentMessage msg = mList.get(position);

		if (convertView == null) {
			convertView = inflatView(R.layout.item_notification_list);
		}

		TextView contentView = ViewHolder.get(convertView, R.id.message_content);
		
		//消息列表显示详情
		if(msg.getContentType() == 5){//话题回复
			String header = "你的话题“" + msg.getBody() + "”有了";
			String count;
			String suffix = "条新回复";
			// When unread, the count is the unread count and its digits get their own color span.
			// For a body of "Hi" the header is 10 characters long, so with 3 unread replies the
			// span covers [10, 11).
			if(msg.getUnReadCount() > 0){
				count = String.valueOf(msg.getUnReadCount());
				String msgStr = header + count + suffix;
				contentView.setTextColor(Color.parseColor("#615D9E"));
				SpannableString msp = new SpannableString(msgStr);
				// highlight the unread reply count
				msp.setSpan(new ForegroundColorSpan(Color.parseColor("#615D9E")),
						header.length(), 
						header.length() + count.length(), 
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				contentView.setText(msp);
			}else{
				// When read, the sentence uses the extra value instead and is shown as plain text
				// with no span.
				count = String.valueOf(msg.getExtra());
				String msgStr = header + count + suffix;
				contentView.setTextColor(Color.parseColor("#BFBBC7"));
				contentView.setText(msgStr);
			}
		}else{//其他消息类型
			if(msg.getUnReadCount() > 0){
				contentView.setTextColor(Color.parseColor("#615D9E"));
			}else{
				contentView.setTextColor(Color.parseColor("#BFBBC7"));
			}
			contentView.setText(msg.getBody());
		}
		
		return convertView;
	}

}
