/*
 * Binds reply rows under a post: author info, the relative reply time, the floor number, the reply
 * text, an optional quoted earlier reply, and any attached pictures stacked vertically. Reply type
 * "2" marks a quoted reply. Its content packs the reply together with the quoted nickname, floor
 * and text in one string, which is split on "&&" and "<>" and then unescaped. Row and avatar taps
 * go to the OnReplyItemClickListner set by the host, with only the position. A tapped picture
 * opens a photo pager over all of that reply's pictures, starting at the tapped one.
 */
package com.lanravio.rose.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.api.entity.PostReplyItem;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.utils.txt.FansText;

import java.util.ArrayList;

public class TopicPostReplyAdapter extends ListAdapter<PostReplyItem> {

    /**
     * Stored so the picture click handlers can launch the pager.
     */
    private Context context;
    public TopicPostReplyAdapter(Context context) {
        super(context);
        this.context = context;
    }
    
    
    
    @SuppressLint("NewApi")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflatView(R.layout.item_post_reply);
        }
        PostReplyItem item = getItem(position);
        RelativeLayout avatarLay = (RelativeLayout) ViewHolder.get(convertView, R.id.avatar_lay);
        RemoteImageView avatarRiv = (RemoteImageView) ViewHolder.get(convertView, R.id.user_avatar_iv);
        TextView nicknameTv = (TextView) ViewHolder.get(convertView, R.id.user_nickname_tv);
        TextView replyTimeTv = (TextView) ViewHolder.get(convertView, R.id.post_time_tv);
        ImageView videoIv = (ImageView) ViewHolder.get(convertView, R.id.video_auth_iv);
        ImageView vipIv = (ImageView) ViewHolder.get(convertView, R.id.vip_mark_iv);
        LinearRippleView postReply = (LinearRippleView) ViewHolder.get(convertView, R.id.reply_lay);
        TextView postReplayFloor = (TextView) ViewHolder.get(convertView, R.id.post_replay_floor);
        TextView replyContentTv = (TextView) ViewHolder.get(convertView, R.id.reply_content);
        LinearLayout replyPicLay = (LinearLayout) ViewHolder.get(convertView, R.id.reply_pic_lay);
        LinearLayout secReplayLay = (LinearLayout) ViewHolder.get(convertView, R.id.sec_reply_lay);
        TextView secReplyNickName = (TextView) ViewHolder.get(convertView, R.id.sec_reply_nickname);
        TextView secReplyContent = (TextView) ViewHolder.get(convertView, R.id.sec_reply_content);
        TextView secPostReplayFloor = (TextView) ViewHolder.get(convertView, R.id.sec_post_replay_floor);
        // Both listeners are set again on each bind so taps report the current position; with no
        // listener set, taps do nothing.
        postReply.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			@Override
			public void onComplete(View v) {
				if (onReplyItemClickListner != null) {
					onReplyItemClickListner.onReplyClick(position);
				}
			}
		});
        avatarLay.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
            	if (onReplyItemClickListner != null) {
    				onReplyItemClickListner.onAvatarClick(position);
    			}
            }
        });
        if (item != null) {
            item.getUser_id().equals(RoseApplication.getInstance().getCurrentUser().getId());
            avatarRiv.setBitmapTransformation((new RoundImageProcessor(mContext)));
            avatarRiv.setImageUri((item.getGender() == User.FEMALE) ? R.drawable.icon_avatar_chat_female_s : R.drawable.icon_avatar_chat_male_s, item.getUser_img());
            nicknameTv.setText(item.getNick_name());
            replyTimeTv.setText(DateUtil.getDiffDiscPost(item.getReply_time(), mContext));
            // The floor number followed by a fixed suffix.
            postReplayFloor.setText(item.getReply_floor() + "楼");
            videoIv.setVisibility(item.getVideo_auth() == 1 ? View.VISIBLE : View.GONE);
            vipIv.setVisibility(item.getIs_vip() == 1 ? View.VISIBLE : View.GONE);

            String replyContent = item.getReply_content();
            // Compared as a string: only "2" takes the quoted path, and null or any other value
            // takes the plain path.
            if (item.getReply_type()!=null&&item.getReply_type().equals("2")) {
			 	secReplayLay.setVisibility(View.VISIBLE);

            	// reply content is "first&&nickname<>floor<>content" for a quoted reply
            	String[] replyContents = null;
            	if (!TextUtils.isEmpty(replyContent)) {
					// "hi&&Ann<>3<>hello" splits into "hi" and "Ann<>3<>hello".
					replyContents = replyContent.split("&&");
				}
            	String fistReply = null;
            	String secReplys = null;
            	if (replyContents != null) {
					fistReply = replyContents[0];
				}
            	// Only exactly two parts give a quoted section. Content with no "&&", or with more
            	// than one, leaves it null, and the quote block is hidden.
            	if (replyContents != null && replyContents.length == 2) {
					secReplys = replyContents[1];
				}
            	String[] secReply = null;
            	if (secReplys != null) {
            		secReply = secReplys.split("<>");
				}
            	if (secReply != null) {
            		String secNickname = secReply[0];
            		String secPostFloor = "";
            		String secContent = "";
            		
            		// A missing floor or text stays empty, so "Ann<>3" shows floor "3" and no
            		// quoted text.
            		if (secReply.length >=2) {
            			secPostFloor = secReply[1];
					}
            		if (secReply.length >=3) {
            			secContent = secReply[2];
					}
            		
            		secReplyNickName.setText(escapeCharacterReplace(secNickname));
            		secReplyContent.setText(new FansText(escapeCharacterReplace(secContent),3,22));
            		// The suffix is appended before unescaping; escapeCharacterReplace leaves it
            		// untouched.
            		secPostReplayFloor.setText(escapeCharacterReplace(secPostFloor+"楼"));
				}else {
					secReplayLay.setVisibility(View.GONE);
				}
            	
            	// When the content was empty, fistReply is null and escapeCharacterReplace turns
            	// it into "".
            	replyContentTv.setText(new FansText(escapeCharacterReplace(fistReply),3,22));
			}
            else {
            	// Plain replies show null as empty and are not unescaped.
            	if (replyContent == null) {
            		replyContent = "";
				}
            	replyContentTv.setText(new FansText(replyContent,3,22));
            	secReplayLay.setVisibility(View.GONE);
            	
            	
            }
            
            
            final String pic = item.getReply_img();
            String picUrlS[] = null ;

            // Picture URLs are joined by "@X@"; null or empty means no pictures.
            if(!TextUtils.isEmpty(pic)){
            	picUrlS = pic.split("@X@");
            }
            if(picUrlS != null){
            	// Cleared on each bind, because the layout belongs to a possibly recycled row.
            	replyPicLay.removeAllViews();
            	replyPicLay.setVisibility(View.VISIBLE);
            	int len = picUrlS.length;
            	for (int i = 0; i < len; i++) {
            		String imgUrl = picUrlS[i];
            		// Each picture's size comes from ViewUtils for its URL, and its top margin
            		// from the h15 dimension.
            		LinearLayout.LayoutParams layoutParams = ViewUtils.calculatePicScale(imgUrl);
            		int marginTop = mContext.getResources().getDimensionPixelSize(R.dimen.h15);
            		layoutParams.topMargin = marginTop;
            		RemoteImageView replyImg=new RemoteImageView(mContext);
            		replyImg.setScaleType(ImageView.ScaleType.FIT_XY);
            		replyImg.setLayoutParams(layoutParams);
            		replyImg.setImageUri(R.drawable.img_empty_list_auto, picUrlS[i]);
            		replyPicLay.addView(replyImg);
            		// The same array is passed as both the small and the large list.
            		albumsInitPostion(i, picUrlS, picUrlS, replyImg);
				}
            }else {
            	replyPicLay.removeAllViews();
            	replyPicLay.setVisibility(View.GONE);
			}
            
        }
        
       
        return convertView;
    }
    
    /**
     * Only registers the handler; the URLs are copied into lists at tap time. When both arrays are
     * the same object, as they are from getView, one list serves as both large and small.
     * Otherwise two lists are built. The pager is launched with the context stored by the
     * constructor.
     */
    private void albumsInitPostion(final int postion, final String[] smallImageUrls, final String[] bigImageUrls, final RemoteImageView imageView){
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ArrayList<String> largeUrls = new ArrayList<>();
                int len = bigImageUrls.length;
                for (int i = 0; i < len;i++)
                {
                    largeUrls.add(bigImageUrls[i]);
                }
                // An identity check, not a content comparison.
                ArrayList<String> smallUrls = (bigImageUrls == smallImageUrls) ? largeUrls :new ArrayList<String>();
                if(bigImageUrls != smallImageUrls)
                {
                    len = smallImageUrls.length;
                    for (int i =0; i < len;i++)
                    {
                        smallUrls.add(smallImageUrls[i]);
                    }
                }
                PhotoPagerActivity.launch(context, largeUrls, smallUrls, postion);
			}
		});
	}
    
    /**
     * Null or empty input gives "". Undoes the escaping of the sender: "&amp;" becomes "&" and
     * "&lt;&gt;" becomes "<>".
     */
    private String escapeCharacterReplace(String str){
    	if (TextUtils.isEmpty(str)) {
			return "";
		}
    	String result = str.replace("&amp;", "&");
    	// Only the pair "&lt;&gt;" is converted, and a lone "&lt;" stays. Because "&amp;" is
    	// replaced first, "&amp;lt;&amp;gt;" becomes "&lt;&gt;" and then "<>".
    	result = result.replace("&lt;&gt;", "<>");
    	return result;
    }
    
    /**
     * Null until the host calls the setter.
     */
    private OnReplyItemClickListner onReplyItemClickListner;


	public void setOnReplyItemClickListner(
			OnReplyItemClickListner onReplyItemClickListner) {
		this.onReplyItemClickListner = onReplyItemClickListner;
	}



	/**
	 * Both callbacks get only the row position; the host looks up the item itself.
	 */
	public interface OnReplyItemClickListner {
		public void onAvatarClick(int postion);
		public void onReplyClick(int postion);
	}
}
