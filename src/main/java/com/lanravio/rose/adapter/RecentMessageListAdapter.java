/*
 * Binds recent-conversation rows, each showing an avatar, an unread badge, a name, the last send
 * time and a preview of the last message body. The constructor loads the contact list once into a
 * map keyed by user jid. render looks up each row's participant id in that map to pick the name
 * color and a fallback name. getView and updateItem both draw through render, so one changed entry
 * can be redrawn in its visible row without rebinding the whole list. Contacts added after
 * construction are not in the map, since only the constructor fills it.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.db.provider.MessageFilter;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.txt.FansTextBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecentMessageListAdapter extends ListAdapter<RecentMessage> {

    /**
     * Keyed by user jid; a later contact with the same jid replaces an earlier one.
     */
    private HashMap<String, Contact> contacts = new HashMap<>();

    public RecentMessageListAdapter(Context context) {
        super(context);
        // The contact query runs on the thread that constructs the adapter.
        List<Contact> contactList = ContactDbHelper.DEFAULT_HELPER.query();
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            contacts.put(contact.getUserJid(), contact);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentMessage recentMessage = mList.get(position);
        if (convertView == null) {
            convertView = inflatView(R.layout.item_recent_message);
        }
        render(convertView, recentMessage);
        return convertView;
    }

    /**
     * Every child is set on each call, because a recycled view still holds the previous row's
     * values; this is why each branch below sets both the shown and the hidden state.
     */
    private void render(View convertView, RecentMessage recentMessage) {
        RemoteImageView avatarIv = (RemoteImageView) ViewHolder.get(convertView, R.id.contact_avatar);
        TextView unReadCountTv = (TextView) ViewHolder.get(convertView, R.id.unread_message_count);
        TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.contact_name);
        ImageView vipIv = (ImageView) ViewHolder.get(convertView, R.id.vip_mark);
        TextView contentTv = (TextView) ViewHolder.get(convertView, R.id.content);
        TextView timeTv = (TextView) ViewHolder.get(convertView, R.id.contact_time);
        avatarIv.setBitmapTransformation((new RoundImageProcessor(mContext)));
        // Only this one participant id gets a fixed drawable with no remote image. Any other id
        // loads its avatar URL with a placeholder chosen by gender: 0 picks the female placeholder
        // and any other value the male one.
        if (!"100000@redrose".equals(recentMessage.getParticipantId())) {
            avatarIv.setImageUri((recentMessage.getGender() == 0) ? R.drawable.icon_avatar_chat_female_b : R.drawable.icon_avatar_chat_male_b, recentMessage.getAvatar());
        } else {
            avatarIv.setImageUri(null);
            avatarIv.setImageResource(R.drawable.icon_avatar_official);
        }

        // Null when the participant is not in the contact map; each use below checks for that.
        Contact contact = contacts.get(recentMessage.getParticipantId());
        // The VIP mark is hidden for every entry, whatever its data.
        vipIv.setVisibility(View.GONE);

        // A count of zero or below hides the badge; otherwise the badge shows the count.
        if (recentMessage.getUnReadCount() <= 0) {
            unReadCountTv.setVisibility(View.GONE);
        } else {
            unReadCountTv.setVisibility(View.VISIBLE);
            unReadCountTv.setText(String.valueOf(recentMessage.getUnReadCount()));
        }

        // The name color depends only on the contact's official flag; an unknown contact gets the
        // common color.
        if (null != contact && contact.isOfficalAccount()) {
            nameTv.setTextColor(mContext.getResources().getColor(R.color.red_f72a93));
        } else {
            nameTv.setTextColor(mContext.getResources().getColor(R.color.text_common));
        }
        String nickName = recentMessage.getNickname();
        // Fallback name: a fixed prefix plus the contact id, so id 42 shows the prefix followed by
        // "42". With no contact, the prefix alone is shown.
        if (TextUtils.isEmpty(nickName)) {
            if (contact != null) {
                nickName = "缘友" + contact.getId();
            } else {
                nickName = "缘友";
            }

        }
        nameTv.setText(nickName);
        try {
            // A send time of zero shows no time. A formatting exception leaves it unchanged.
            if (recentMessage.getSendTime() != 0) {
                timeTv.setText(DateUtil.parseTimeForRecentList(new Date(recentMessage.getSendTime())));
            } else {
                timeTv.setText("");
            }
        } catch (Exception e) {

        }
        if (null != recentMessage.getBody()) {
            // The body goes through the session filter, keyed by type and direction, and is then
            // reduced to plain text.
            String filterContent = MessageFilter.SESSION_FILTER.filter(recentMessage.getTypeWithDirection(), recentMessage.getBody());
            String plaintext = getPalinText(filterContent);
            // Any slash switches to bracket display: all slashes are removed and the rest is
            // wrapped, so "/image/" shows as "[image]".
            if (plaintext.contains("/")) {
                contentTv.setText("[" + plaintext.replace("/", "") + "]");
            } else {
                contentTv.setText(plaintext);
            }
        } else {
            contentTv.setText("");
        }

    }


    private String getPalinText(String text) {
        // The second argument, 3, is passed to FansTextBuilder as it stands.
        return new FansTextBuilder(text, 3).toPlainText();
    }

    /**
     * Maps the entry's list index to a child of the list view by subtracting the first visible
     * position, so index 12 with first visible 10 gives child 2. An entry not in the list (index
     * -1) or scrolled out of view gives no child, and nothing is redrawn. indexOf matches by
     * RecentMessage's equals. Any exception is printed and swallowed.
     */
    public void updateItem(RecentMessage recentMessage) {
        try {
            int index = mList.indexOf(recentMessage);
            int startIndex = mListView.getFirstVisiblePosition();
            View view = mListView.getChildAt(index - startIndex);
            if (view != null) {
                render(view, recentMessage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
