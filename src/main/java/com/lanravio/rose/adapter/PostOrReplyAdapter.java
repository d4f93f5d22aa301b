/*
 * Binds Post rows showing the author's avatar, nickname, relative post time, video-verification
 * and VIP marks, and the post title. A ripple-complete on the row root is forwarded to the
 * inherited item-click listener. A tap on the avatar area instead opens the author's home screen
 * directly.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.response.Post;
import com.lanravio.rose.utils.DateUtil;

public class PostOrReplyAdapter extends ListAdapter<Post> {

	public PostOrReplyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final Post item = mList.get(position);
		if (convertView == null) {
			convertView = inflatView(R.layout.item_post_or_reply);
		}
		
		RelativeLayout avatarLay = ViewHolder.get(convertView, R.id.avatar_lay);
		RemoteImageView userAvatarIv = ViewHolder.get(convertView, R.id.user_avatar_iv);
		TextView userNicknameTv = ViewHolder.get(convertView, R.id.user_nickname_tv);
		TextView postTimeTv = ViewHolder.get(convertView, R.id.post_time_tv);
		ImageView videoAuthIv = ViewHolder.get(convertView, R.id.video_auth_iv);
		ImageView vipMarkIv = ViewHolder.get(convertView, R.id.vip_mark_iv);
		TextView postTitleTv = ViewHolder.get(convertView, R.id.post_title_tv);
		
		// The cast requires the root of item_post_or_reply to be a LinearRippleView.
		final LinearRippleView view = (LinearRippleView) convertView;
		view.setInterceptTouchEnable(false);
		view.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				if(listener != null){
					// Both the position and id arguments receive the row position.
					listener.onItemClick((AdapterView<?>)parent, view, position, position);
				}
			}
		});
		
		if(item != null){
			// The click listener captures this bind's item, so a recycled row opens the author it
			// now shows.
			avatarLay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserHomeActivity.launch(mContext, item.getUser_id(), item.getNick_name(), item.getGender() == User.FEMALE);
				}
			});
			userAvatarIv.setBitmapTransformation(new RoundImageProcessor(mContext));
			// The placeholder follows gender: female authors get the female avatar and everyone
			// else gets the male one.
			userAvatarIv.setImageUri(item.getGender() == User.FEMALE ? R.drawable.icon_avatar_chat_female_s : R.drawable.icon_avatar_chat_male_s, item.getUser_img());
			userNicknameTv.setText(item.getNick_name());
			postTimeTv.setText(DateUtil.getDiffDiscPost(item.getPost_time(), mContext));
			// Each flag is set both ways, so a recycled row never keeps an icon from its previous
			// post, and only the value 1 shows the mark.
			videoAuthIv.setVisibility(item.getVideo_auth() == 1 ? View.VISIBLE : View.GONE);
			vipMarkIv.setVisibility(item.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
			postTitleTv.setText(item.getPost_title());
		}
		
		return convertView;
	}
}
