/*
 * Binds each ReceiveFlowerItem into an item_glamorous_list row with avatar, nickname, monthly rose
 * count, a video mark and a rank badge for the first five positions. The send button sends
 * visitors to login and stops users sending to themselves. Otherwise it opens SendFlowerDialog,
 * and picking an amount posts a SendRoseRequest through HttpTaskExecutor. On success the returned
 * rose number is stored on User, the item's count grows and the list redraws. The receiver is also
 * saved as a contact and sent a chat message over XMPP. rankMarkPics is filled by the constructor
 * and read by position in getView.
 */
package com.lanravio.rose.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyFlowersActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.entity.ReceiveFlowerItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.SendRoseRequest;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.xmpp.ChatSession;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class GlamorousListAdapter extends ListAdapter<ReceiveFlowerItem> {

    /**
     * Maps a list position to its rank badge drawable. Only positions 0 to 4 have entries, so any
     * later position reads null and the badge is hidden.
     */
    private SparseArray<Integer> rankMarkPics = new SparseArray<Integer>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so every listener below keeps the item bound in this call, even after the view is
        // recycled for another row.
        final ReceiveFlowerItem item = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_glamorous_list);
        }
        RemoteImageView avatar = ViewHolder.get(convertView, R.id.avatar);
        ImageView rankMark = ViewHolder.get(convertView, R.id.rank_mark);
        TextView nickname = ViewHolder.get(convertView, R.id.nickname);

        ImageView videoMark = ViewHolder.get(convertView, R.id.video_mark);
        final TextView receiveRoseCount = ViewHolder.get(convertView, R.id.receive_rose_count);
        RippleButton sendFlower = ViewHolder.get(convertView, R.id.send);
        avatar.setBitmapTransformation(new RoundImageProcessor(mContext));
        avatar.setDefaultImageResource(R.drawable.icon_avatar_chat_female_b);
        avatar.setImageUri(item.getUser_img());
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true as the last argument only when the item's gender is 0.
                UserHomeActivity
                        .launch(mContext, item.getUser_id(), item.getNick_name(), item.getGender() == 0);
            }
        });

        // Example: position 2 finds icon_rank_03 and shows it, while position 5 finds null and
        // hides the view. Both branches set visibility because a recycled row may still show a
        // badge.
        Integer rankMarkRes = rankMarkPics.get(position);
        if (rankMarkRes != null) {
            rankMark.setVisibility(View.VISIBLE);
            rankMark.setImageResource(rankMarkRes);
        } else {
            rankMark.setVisibility(View.GONE);
        }
        nickname.setText(item.getNick_name());
        receiveRoseCount.setText("收到" + (item.getMonth_r_rose()) + "朵");
        // Only a video_auth of exactly 1 shows the mark. Any other value hides it.
        if (item.getVideo_auth() == 1) {
            videoMark.setVisibility(View.VISIBLE);
        } else {
            videoMark.setVisibility(View.GONE);
        }

        sendFlower.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The visitor check comes first, so the id comparison only runs for a logged-in
                // user, whose getId() is the equals receiver.
                if (User.get().isVisitor()) {
                    LoginActivity.launch(mContext, false);
                } else if (User.get().getId().equals(item.getUser_id())) {
                    ToastMaster.shortToast("不能给自己送花哦");
                } else {
                    // Final so the response and error callbacks can dismiss this same dialog.
                    final SendFlowerDialog dialog = new SendFlowerDialog(mContext, false);
                    dialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {

                        @Override
                        public void onFLowerItemClick(final RoseItem rItem) {
                            SendRoseRequest body = new SendRoseRequest();
                            body.setNick_name(User.get().getNickname());
                            body.setOther_id(item.getUser_id());
                            body.setOther_nick_name(item.getNick_name());
                            body.setRose_number(rItem.getRose_number());
                            Request request = new Request(RequestHeader.create("jzy014"),
                                    body);
                            (HttpTaskExecutor.getInstance()).execute(mContext, true, request, null,
                                    new ResponseListener<ApiResponse<?>>() {

                                        @Override
                                        public void onResponse(ApiResponse<?> response) {
                                            // The response data is cast to RoseCountResponse, so
                                            // the request must yield that type. Its rose_number
                                            // replaces the stored number on the current User.
                                            RoseCountResponse result = (RoseCountResponse) response.getData();
                                            int roseNumber = result.getRose_number();
                                            User.get().storeRoseNumber(roseNumber);
                                            dialog.dismiss();
                                            ToastMaster.popToast(mContext, "赠送成功");
                                            // The row is redrawn from the item, since its view
                                            // may show another user by now.
                                            item.setMonth_r_rose(rItem.getRose_number() + item.getMonth_r_rose());
                                            notifyDataSetChanged();
                                            // The receiver is written to the contact table with
                                            // updateWithoutRecentOrAdd, which updates an existing
                                            // row or adds a new one.
                                            Contact contact = Utils.convertTo(item);
                                            ContactDbHelper.DEFAULT_HELPER.updateWithoutRecentOrAdd(contact, true);
                                            // Each successful send opens a chat session to the
                                            // receiver, sends the rose count as text with message
                                            // type 4, and closes the session again.
                                            ChatSession session = RoseApplication.getInstance().getXmppClient()
                                                    .openChat(item.getUser_id());
                                            session.sendMessage(String.valueOf(rItem.getRose_number()),
                                                    4);
                                            session.close();
                                        }

                                        @Override
                                        public void onError(HttpError error) {
                                            // An error code of -2 closes the dialog and starts
                                            // BuyFlowersActivity with request code 100 and the
                                            // chosen item. Any other error only shows its cause
                                            // message.
                                            if (error.getErrorCode() == -2) {
                                                dialog.dismiss();
                                                // The cast needs the adapter to be built with an
                                                // Activity context, or the error path throws
                                                // ClassCastException.
                                                BuyFlowersActivity.launchForResult((Activity) mContext, 100, rItem);
                                            } else {
                                                ToastMaster.popToast(mContext, error.getCauseMessage());
                                            }
                                        }
                                    });
                        }
                    });
                    dialog.show();
                }
            }
        });
        return convertView;
    }

    /**
     * Fills the rank badge map, so the badges are ready before the first getView call.
     */
    @SuppressLint("UseSparseArrays")
    public GlamorousListAdapter(Context context) {
        super(context);
        // Position 0 is the top rank, and each later position takes the next numbered icon up to
        // position 4.
        rankMarkPics.put(0, R.drawable.icon_rank_01);
        rankMarkPics.put(1, R.drawable.icon_rank_02);
        rankMarkPics.put(2, R.drawable.icon_rank_03);
        rankMarkPics.put(3, R.drawable.icon_rank_04);
        rankMarkPics.put(4, R.drawable.icon_rank_05);
    }
}
