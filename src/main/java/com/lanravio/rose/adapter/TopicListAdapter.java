/*
 * Binds post rows in a topic list: the author's avatar and name, the relative post time, the
 * counts, the badges, the title, optional content and a grid of photo thumbnails. Thumbnail size
 * and spacing come from two dimension resources read once in the constructor. A tap on the row
 * goes to the item click listener, and a tap on the avatar area opens the author's home screen. A
 * tap on a thumbnail opens a photo pager over the post's images at that thumbnail, passing a flag
 * that is true when the current user is not VIP.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.response.Post;
import com.lanravio.rose.utils.DateUtil;

import java.util.ArrayList;

public class TopicListAdapter extends ListAdapter<Post> {

    /**
     * Pixel size of w18, used as both the top and the right margin of each thumbnail.
     */
    private final int rightMargin;

    /**
     * Pixel size of w202, used as each thumbnail's width and height, so thumbnails are square.
     */
    private final int width;

    public TopicListAdapter(Context context) {
        super(context);
        rightMargin = context.getResources().getDimensionPixelSize(R.dimen.w18);
        width = context.getResources().getDimensionPixelSize(R.dimen.w202);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Post item = mList.get(position);
        if (null == convertView) {
            convertView = inflatView(R.layout.item_post_list);
        }
        RelativeLayout avatarLay = (RelativeLayout) ViewHolder.get(convertView, R.id.avatar_lay);
        RemoteImageView avatarRiv = (RemoteImageView) ViewHolder.get(convertView, R.id.user_avatar_iv);
        TextView nicknameTv = (TextView) ViewHolder.get(convertView, R.id.user_nickname_tv);
        TextView postTimeTv = (TextView) ViewHolder.get(convertView, R.id.post_time_tv);
        TextView groupFollowerTv = (TextView) ViewHolder.get(convertView, R.id.group_follower_tv);
        TextView groupChatTv = (TextView) ViewHolder.get(convertView, R.id.group_chat_tv);
        ImageView videoIv = (ImageView) ViewHolder.get(convertView, R.id.video_auth_iv);
        ImageView vipIv = (ImageView) ViewHolder.get(convertView, R.id.vip_mark_iv);
        TextView titleTv = (TextView) ViewHolder.get(convertView, R.id.post_title_tv);
        TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.post_content_tv);
        FrameLayout imgLay = (FrameLayout) ViewHolder.get(convertView, R.id.img_lay);
        GridLayout postImgGrid = (GridLayout) ViewHolder.get(convertView, R.id.post_img_grid);
        TextView imgCounteTv = (TextView) ViewHolder.get(convertView, R.id.img_count_tv);
        final LinearRippleView view = (LinearRippleView) convertView;
        view.setInterceptTouchEnable(false);
        // Set again on each bind so the callback carries this row's current position and parent.
        view.setOnRippleCompleteListener(new OnRippleCompleteListener() {
            @Override
            public void onComplete(View v) {
                if(listener != null)
                    listener.onItemClick((AdapterView)parent,view,position,position);
            }
        });
        // A null item leaves every child as the recycled view last showed it.
        if (item != null) {
            avatarLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, item.getUser_id(), item.getNick_name(), item.getGender() == User.FEMALE);
                }
            });
            avatarRiv.setBitmapTransformation((new RoundImageProcessor(mContext)));
            // User.FEMALE picks the female placeholder; any other gender picks the male one.
            avatarRiv.setImageUri((item.getGender() == User.FEMALE) ? R.drawable.icon_avatar_chat_female_s : R.drawable.icon_avatar_chat_male_s, item.getUser_img());
            nicknameTv.setText(item.getNick_name());
            postTimeTv.setText(DateUtil.getDiffDiscPost(item.getPost_time(), mContext));
            // Converted to a String, because an int passed to setText is read as a resource id.
            groupFollowerTv.setText(String.valueOf(item.getRose_number()));
            groupChatTv.setText(item.getReply_counts());
            // Only the value 1 shows each badge; any other value hides it.
            videoIv.setVisibility(item.getVideo_auth() == 1 ? View.VISIBLE : View.GONE);
            vipIv.setVisibility(item.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
            titleTv.setText(item.getPost_title());
            if (TextUtils.isEmpty(item.getPost_content())) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(item.getPost_content());
            }
            if (!TextUtils.isEmpty(item.getPost_img_s())) {
                imgLay.setVisibility(View.VISIBLE);
                // Both image fields hold URLs joined by "@X@", so "a@X@b@X@c" splits into three.
                String[] photoS = item.getPost_img_s().split("@X@");
                String[] photoB = item.getPost_img_b().split("@X@");
                final ArrayList<String> photoUrlList = new ArrayList<>();
                // Old thumbnails are removed first, because the grid belongs to a possibly
                // recycled row.
                postImgGrid.removeAllViews();
                int k = 0;
                int photoCount = photoS.length;
                // One thumbnail is built for each small URL, so the small list alone sets the
                // count.
                while (k < photoCount) {
                    final RemoteImageView photoIv = new RemoteImageView(mContext);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = width;
                    params.height = width;
                    params.setMargins(0, rightMargin, rightMargin, 0);
                    photoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoIv.setLayoutParams(params);
                    photoIv.setImageUri(R.drawable.img_empty_list_auto, photoS[k]);
                    // The condition is the same for the whole loop. If there are fewer large URLs
                    // than small ones, the pager gets only small URLs: 3 small and 2 large give
                    // the 3 small URLs.
                    if (photoB.length < photoCount) {
                        photoUrlList.add(photoS[k]);
                    } else {
                        photoUrlList.add(photoB[k]);
                    }
                    // A final copy of k, so the click handler keeps this thumbnail's own index.
                    final int finalK = k;
                    photoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All thumbnails of one bind share photoUrlList, which is complete
                            // before any click can run. The VIP state is read at click time, not
                            // at bind time.
                            PhotoPagerActivity.launchNeedVip(mContext, photoUrlList,!User.get().isVip(), finalK);
                        }
                    });
                    postImgGrid.addView(photoIv);
                    ++k;
                }
                // The count label shows only for three or more photos; 4 photos show the fixed
                // text around "4".
                if (photoS.length >= 3) {
                    imgCounteTv.setVisibility(View.VISIBLE);
                    imgCounteTv.setText("共" + photoS.length + "张");
                } else {
                    imgCounteTv.setVisibility(View.GONE);
                }

            } else {
                imgLay.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
