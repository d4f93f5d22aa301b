/*
 * Binds each GoodsItem into an item_goods row: seller avatar, nickname, post time with view count,
 * price, a sold-out or taken-down label, voice and video marks, and pictures. A finished ripple on
 * the row, a tap on the gallery background, or a tap on a gallery slot that is not visible goes to
 * the inherited listener as an item click. A visible picture tap opens PhotoPagerActivity instead,
 * with the big and small URLs. The userId passed to the constructor stops the avatar from opening
 * that user's own home page.
 */
package com.lanravio.rose.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.ImageListLayout;

import java.util.ArrayList;

public class GoodsListAdapter extends ListAdapter<GoodsItem> {

    public GoodsListAdapter(Context context) {
        super(context);
    }

    /**
     * Empty by default, so with the one-argument constructor the avatar check still has a receiver
     * and opens every seller's page.
     */
    private String userId = "";

    public GoodsListAdapter(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final GoodsItem item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_goods);
        }
        // The root view of item_goods must be a LinearRippleView, or this cast throws.
        final LinearRippleView rippleView = (LinearRippleView) convertView;
        rippleView.setInterceptTouchEnable(false);
        rippleView.setOnRippleCompleteListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(View v) {
                if (listener != null) {
                    // Forwards to the inherited listener, passing the position as both position
                    // and id and casting parent to AdapterView.
                    listener.onItemClick((AdapterView) parent, rippleView, position, position);
                }

            }
        });
        RemoteImageView userAvatarIv = ViewHolder.get(convertView, R.id.user_avatar_iv);
        RelativeLayout userAvatarLay = ViewHolder.get(convertView, R.id.avatar_lay);
        // 点击头像 用户跳转
        userAvatarLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the seller's home page unless the seller is the user given at
                // construction. The last argument is always true here.
                if (!userId.equals(item.getUser_id())) {
                    UserHomeActivity.launch(mContext, item.getUser_id(), item.getNick_name(), true);
                }
            }
        });

        final RemoteImageView goodsImgIv = ViewHolder.get(convertView, R.id.goods_img_iv);
        FrameLayout voiceLay = ViewHolder.get(convertView, R.id.voice_lay);

        TextView userNicknameTv = ViewHolder.get(convertView, R.id.user_nickname_tv);
        TextView postTimeTv = ViewHolder.get(convertView, R.id.post_time_tv);
        TextView goodsPriceTv = ViewHolder.get(convertView, R.id.goods_price_tv);
        ImageView videoAuthIv = ViewHolder.get(convertView, R.id.video_auth_iv);
        TextView voiceDescribeTv = ViewHolder.get(convertView, R.id.voice_describe_tv);
        final HorizontalScrollView horizonScrollLay = ViewHolder.get(convertView, R.id.horizon_scroll_lay);
        ImageListLayout goodsImgLay = ViewHolder.get(convertView, R.id.goods_img_lay);

        userAvatarIv.setBitmapTransformation(new RoundImageProcessor(mContext));
        // The placeholder avatar is the female icon when gender is 0 and the male icon for any
        // other value.
        userAvatarIv.setImageUri(item.getGender() == 0 ? R.drawable.icon_avatar_chat_female_s
                : R.drawable.icon_avatar_chat_male_s, item.getUser_img());

        final TextView soldOutTv = ViewHolder.get(convertView, R.id.sold_out_tv);

        // Hidden first so a recycled row loses an old label. When an item is both sold out and
        // taken down, the sold-out label wins.
        soldOutTv.setVisibility(View.GONE);
        if (item.isSoldOut()) {
            soldOutTv.setVisibility(View.VISIBLE);
            soldOutTv.setTextColor(Color.parseColor("#BFBBC7"));
            soldOutTv.setText("售完");
        } else if (item.isTookDown()) {
            soldOutTv.setVisibility(View.VISIBLE);
            soldOutTv.setTextColor(Color.WHITE);
            soldOutTv.setText("已下架");
        }
        //判断是否显示声音列
        if (item.getVoice_length() > 0) {
            voiceLay.setVisibility(View.VISIBLE);
        } else {
            voiceLay.setVisibility(View.GONE);
        }

        // Small URLs feed the gallery thumbnails and large URLs feed the enlarged view. A null
        // small list hides both image views, as the row may be recycled from an item with images.
        final String[] imgListS = Utils.splitPictureUrls(item.getP_s_url());
        final String[] imgListB = Utils.splitPictureUrls(item.getP_b_url());
        if (imgListS != null) {
            // 如果只有一张图,以大图的形式显示
            if (imgListS.length == 1) {
                // The gallery is hidden and the single image shown, since a recycled row may have
                // held a gallery.
                horizonScrollLay.setVisibility(View.GONE);
                goodsImgIv.setVisibility(View.VISIBLE);
                // A single image is shown with its large URL (the small one when there is none),
                // and that same URL is passed to the pager as both image and thumbnail.
                final String bigUrl = imgListB != null ? imgListB[0] : imgListS[0];
                goodsImgIv.setImageUri(R.drawable.img_empty_list, bigUrl);
                goodsImgIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fast double-click check stops one burst of taps from starting the
                        // pager more than once.
                        if (!ViewUtils.isFastDoubleClick()) {
                                PhotoPagerActivity.launch(mContext, bigUrl, bigUrl);
                                ((Activity) mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    }
                });
                // 如果超过一张,就以图集的方式显示
            } else if (imgListS.length > 1) {
                // The single image is hidden and the gallery filled with the small URLs. A
                // non-null list of length 0 matches neither branch and keeps the old visibilities.
                goodsImgIv.setVisibility(View.GONE);
                horizonScrollLay.setVisibility(View.VISIBLE);
                goodsImgLay.setImageUrls(imgListS);
            }
            //设置点击图片跳转图片放大
            if (imgListB != null) {
                //点击一整个图集跳转到详情页面
                goodsImgLay.setOnClickListener(new OnClickListener() {

                    // A tap on the gallery outside any picture opens the item, the same as a row
                    // click.
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick((AdapterView) parent, rippleView, position, position);
                        }
                    }
                });
                // 选择点击单张图还是跳转详情页面
                goodsImgLay.setOnImageClickListener(new ImageListLayout.OnImageClickListener() {
                    @Override
                    public void onImageClicked(int index, View v) {
                        if(!ViewUtils.isFastDoubleClick()){
                            // A slot that is not visible counts as a row click instead of opening
                            // the pager.
                            if(v.getVisibility() != View.VISIBLE){
                                if (listener != null) {
                                    listener.onItemClick((AdapterView) parent, rippleView, position, position);
                                }
                            } else {
                                // Copies the big URLs as pager images and the small URLs as
                                // thumbnails, and opens the pager at the tapped index.
                                ArrayList<String> urls = new ArrayList<String>();
                                for(int i = 0 , len = imgListB.length; i < len; i++){
                                    urls.add(imgListB[i]);
                                }
                                ArrayList<String> thumbs = new ArrayList<String>();
                                for(int i = 0 , len = imgListS.length; i < len; i++){
                                    thumbs.add(imgListS[i]);
                                }
                                PhotoPagerActivity.launch(mContext, urls, thumbs, index);
                            }
                        }
                    }
                });
            }
        } else {
            // No small URLs hides both image views.
            goodsImgIv.setVisibility(View.GONE);
            horizonScrollLay.setVisibility(View.GONE);
        }
        // Only video_auth 1 shows the mark.
        videoAuthIv.setVisibility(item.getVideo_auth() == 1 ? View.VISIBLE : View.GONE);
        userNicknameTv.setText(item.getNick_name());
        // The formatted post time, then two spaces, then the view count.
        postTimeTv.setText(DateUtil.getTimeEndWithDayFormat(item.getAdd_time()) + "  浏览量:"
                + item.getLook_count());
        // The price is formatted through Utils.ifShowDecimalPointRMB.
        goodsPriceTv.setText(Utils.ifShowDecimalPointRMB(item.getItems_price()));
        voiceDescribeTv.setText(item.getRemark());
        return convertView;
    }
}
