/*
 * Lists the contacts on the user's XMPP privacy list, each with a round avatar, a nickname and a
 * cancel button. Tapping the avatar opens that contact's home screen. The cancel button shows a
 * loading dialog and asks the XMPP client to delete the contact from the privacy list. On success
 * the contact is dropped from the adapter's list and the list refreshes; on failure a toast is
 * shown.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.xmpp.XmppClient;

public class PrivacyListAdapter extends ListAdapter<Contact> {
	
	public PrivacyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflatView(R.layout.item_privacy_list);
		}

		final Contact contact = mList.get(position);
		RemoteImageView avatar = ViewHolder.get(convertView, R.id.avatar);
		TextView nickname = ViewHolder.get(convertView, R.id.nickname);
		RippleButton cancle = ViewHolder.get(convertView, R.id.cancle);

		avatar.setBitmapTransformation(new RoundImageProcessor(mContext));
		// The placeholder is chosen from isFemale and set before the avatar URI is applied.
		avatar.setDefaultImageResource(contact.isFemale() ? R.drawable.icon_avatar_chat_female_b: R.drawable.icon_avatar_chat_male_b);
		avatar.setImageUri(contact.getAvatar());
		nickname.setText(contact.getNickname());
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserHomeActivity.launch(mContext, contact.getId(), contact.getNickname(), contact.getGender() == 0);
			}
		});

		cancle.setOnRippleCompleteListener(new OnRippleCompleteListener() {

			@Override
			public void onComplete(View v) {
				// Each press creates a new dialog, which is closed by whichever callback answers.
				final LoadingDialog dialog = new LoadingDialog(mContext);
				dialog.show();
				RoseApplication.getInstance().getXmppClient().deleteFromPrivacyList(contact.getId(), new XmppClient.XmppTaskHandler<Void>() {
					
					@Override
					public void onTaskSuccessed(Void result) {
						// The contact is removed by object rather than by position, so the right
						// entry goes even if the list shifted while the request was pending.
						mList.remove(contact);
						notifyDataSetChanged();
						dialog.dismiss();
					}
					
					@Override
					public void onTaskFailed(Exception e) {
						// Both outcomes dismiss the dialog, and on this path the list is left
						// unchanged.
						ToastMaster.popToast(mContext, "操作失败");
						dialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

}
