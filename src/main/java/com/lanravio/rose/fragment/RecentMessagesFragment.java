/*
 * Shows the signed-in user's recent conversations in a swipe-to-delete list, under a header with
 * reply and reward counters that open the notification screens. queryRecentMessages builds the
 * list: it sorts the stored conversations and adds an official-account entry if none is stored.
 * Two paths keep the list current. A DaoFactory listener on GDRecentMessage patches the adapter's
 * list in place. The User observer reloads the whole list, or sets needRefresh so onResume reloads
 * it. onDestroy removes both registrations, which are made in onCreate and initData.
 */
package com.lanravio.rose.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanravio.framework.utils.VersionUtils;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.NotificationActivity;
import com.lanravio.rose.adapter.RecentMessageListAdapter;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/*
 * RecentMessagesFragment.java
 *
 * @Description: 最近消息的fragment
 */

public class RecentMessagesFragment extends NetworkFragment implements AdapterView.OnItemClickListener, Observer, OnRippleCompleteListener {
    private SwipeMenuListView mListView;
    private RecentMessageListAdapter recentMessageListAdapter;

    private ContactDbHelper contactDbHelper;

    /**
     * Set by update when the fragment is not added; onResume then reloads the list once and clears
     * the flag.
     */
    private boolean needRefresh = false;

    /**
     * Header counters; each is hidden while its count is zero and shows the number otherwise.
     */
    private TextView replyCountView;
    private TextView rewardCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, every User change calls update, which reloads the list; onDestroy removes
        // this observer.
        User.get().addObserver(this);
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // initView must run first, because initData uses mListView and the header views that
        // initView looks up.
        initView(contentView);
        initData();
    }

    private void initData() {
        getSupportedActionBar().getLeftView().setVisibility(View.GONE);
        setTitle("信息");
        NotificationManager m = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown, once the messages screen is set up.
        m.cancelAll();
        //注册数据库监听
        DaoFactory.addListener(GDRecentMessage.class, messageSqlListener);
        // Used by onItemClick to turn a conversation's participant id into a Contact for the chat
        // screen.
        contactDbHelper = new ContactDbHelper(getActivity().getContentResolver());
        recentMessageListAdapter = new RecentMessageListAdapter(getActivity());
        recentMessageListAdapter.setList(queryRecentMessages());
        // In a ListView, position 0 is the header added in initView, so swiping is turned off for
        // that row.
        mListView.setDisableSwipePositions(0);
        mListView.setAdapter(recentMessageListAdapter);
        recentMessageListAdapter.setListView(mListView);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Returns the sorted stored conversations, or an empty list when the query gives null. If no
     * official-account row is stored, one is created, saved and put at index 0 after the sort.
     * Once saved, later calls find it and do not create it again. Example: with no conversations
     * and no official row, the result is a one-element list holding only the new official entry.
     */
    private List<RecentMessage> queryRecentMessages() {

        List<RecentMessage> data = Utils.convertToRecentMessages(Utils.queryRecentChatMessages());
        if (data == null) {
            data = new ArrayList<>();
        } else {
            Collections.sort(data);
        }
        // make sure the official account conversation is always present
        GDRecentMessage serverMessage = Utils.queryRencentMessage("100000@redrose");
        if (serverMessage == null) {
            GDRecentMessage officialMessage = new RecentMessage();
            officialMessage.setParticipantId("100000@redrose");
            officialMessage.setNickname("官方小秘书");
            officialMessage.setBody(getString(R.string.rose_account_hint));
            // The new row is owned by the current user, like the other rows in this list.
            officialMessage.setOwerId(User.get().getId());
            Utils.insertOrUpdateRecentMessage(officialMessage);
            data.add(0, new RecentMessage(officialMessage));
        }
        return data;
    }

    private void initView(View contentView) {
        mListView = (SwipeMenuListView) contentView.findViewById(R.id.message_list);
        // The header is inflated without a parent, so the list view adds it as its first row
        // instead.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_recent_message, null);
        mListView.addHeaderView(header);
        LinearRippleView replyLayout = (LinearRippleView) header.findViewById(R.id.reply_me_layout);
        LinearRippleView rewardLayout = (LinearRippleView) header.findViewById(R.id.reward_me_layout);

        replyCountView = (TextView) header.findViewById(R.id.reply_count);
        rewardCountView = (TextView) header.findViewById(R.id.reward_count);

        // Both layouts report to onComplete when their ripple ends, and onComplete uses the view
        // id to tell them apart.
        replyLayout.setOnRippleCompleteListener(this);
        rewardLayout.setOnRippleCompleteListener(this);

        // Fills the counters as soon as the views are found; the method itself checks that the
        // fragment is added.
        updateNotificationCounts();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(int position, SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red_f72a93)));
                // set item width
                deleteItem.setWidth(ViewUtils.dip2px(90.0F));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The item is read from the adapter's own list by the position the menu reports.
                RecentMessage item = recentMessageListAdapter.getList().get(position);
                switch (index) {
                    case 0:

                        delete(item);
                        break;
                    default:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }

            // Deletes the row from the store first, then drops it from the list the adapter holds
            // and redraws.
            private void delete(RecentMessage item) {
                Utils.delete(item);

                recentMessageListAdapter.getList().remove(item);
                recentMessageListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Also called from the database listener and from onResume; the isAdded guard skips the view
     * updates when the fragment is not attached. Example: a reply count of 3 shows "3", and a
     * count of 0 hides the view.
     */
    private void updateNotificationCounts() {
        if (isAdded()) {

            long replyCount = Utils.queryPostReplyCounts();

            if (replyCount > 0) {
                replyCountView.setVisibility(View.VISIBLE);
                replyCountView.setText(String.valueOf(replyCount));
            } else {
                replyCountView.setVisibility(View.GONE);
            }

            int rewardCount = Utils.queryPostRewardCounts();

            if (rewardCount > 0) {
                rewardCountView.setVisibility(View.VISIBLE);
                rewardCountView.setText(String.valueOf(rewardCount));
            } else {
                rewardCountView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Visitors are sent to the login screen and never reach a chat.
        if (User.get().isVisitor()) {
            LoginActivity.launch(getActivity(), false);
        } else {
            if (VersionUtils.isHoneycomb()) {
                mListView.clearChoices();
            }
            // For the header row the wrapped adapter gives a null item, which fails the instanceof
            // check, so tapping the header does nothing here.
            Object data = parent.getAdapter().getItem(position);
            if (data != null && data instanceof RecentMessage) {
                RecentMessage message = (RecentMessage) data;
                Contact contact = contactDbHelper.query(message.getParticipantId());
                // If no contact is stored and RecentMessage.contactedWithServer accepts the
                // message, an official-account contact is created and saved, so later taps find
                // it. Any other conversation without a contact opens nothing.
                if (contact == null && RecentMessage.contactedWithServer(message)) {
                    contact = new Contact();
                    contact.setNickname("官方小秘书");
                    contact.setUserJid("100000@redrose");
                    contactDbHelper.insertOrUpdate(contact);
                }

                if (contact != null) {
                    ChatActivity.launch(getActivity(), contact);
                }
            }
        }
    }

    /**
     * DaoFactory calls this with a change type and the affected rows. Rows of message type 2 are
     * dropped, because those are the ones the reply and reward lists handle. Visitors' changes are
     * ignored, and that includes the counter refresh.
     */
    DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener() {

        @Override
        public void onDataChanged(int type, List<?> data) {
            if (!User.get().isVisitor()) {
                updateNotificationCounts();
                List<RecentMessage> gdata = new ArrayList<RecentMessage>();
                for (Object msg : data) {
                    if (msg instanceof GDRecentMessage && ((GDRecentMessage) msg).getMsgType() != 2) {
                        gdata.add(new RecentMessage((GDRecentMessage) msg));
                    }
                }
                switch (type) {
                    // added or updated
                    case DaoFactory.TYPE_INSERT:
                    case DaoFactory.TYPE_UPDATE:

                        if (recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
                            // Matching uses RecentMessage equality. An empty gdata passes
                            // containsAll, so the list is only re-sorted and redrawn.
                            if (recentMessageListAdapter.getList().containsAll(gdata)) {
                                // Each stale copy is swapped for the new object at the same index
                                // before sorting.
                                for (RecentMessage msg : gdata) {
                                    int pos = recentMessageListAdapter.getList().indexOf(msg);
                                    recentMessageListAdapter.getList().remove(pos);
                                    recentMessageListAdapter.getList().add(pos, msg);
                                }
                                Collections.sort(recentMessageListAdapter.getList());
                                updateMessageListInUIThread();
                            } else {
                                // Handles a mix of new and existing rows. Example: list [A, B]
                                // with gdata [B', C] becomes [A] after removeAll, then [A, B', C]
                                // after addAll, then sorted.
                                recentMessageListAdapter.getList().removeAll(gdata);
                                recentMessageListAdapter.getList().addAll(gdata);
                                Collections.sort(recentMessageListAdapter.getList());
                                updateMessageListInUIThread();
                            }
                        }
                        break;
                    // removed
                    case DaoFactory.TYPE_DELETE:
                        for (RecentMessage msg : gdata) {
                            // The official-account conversation stays in the list even when a
                            // delete event names it.
                            if (!msg.getParticipantId().equals("100000@redrose")) {
                                if (recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
                                    recentMessageListAdapter.getList().remove(msg);
                                }
                            }
                        }
                        updateMessageListInUIThread();
                        break;
                    // all removed
                    case DaoFactory.TYPE_DELETE_ALL:
                        if (recentMessageListAdapter != null && recentMessageListAdapter.getList() != null) {
                            // Clears the whole list, including the official-account entry, which
                            // comes back only on the next full reload.
                            recentMessageListAdapter.getList().clear();
                            updateMessageListInUIThread();
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Performs the reload that update deferred while the fragment was not added.
        if (needRefresh) {
            recentMessageListAdapter.setList(queryRecentMessages());
            needRefresh = false;
        }
        updateNotificationCounts();
    }

    /**
     * Redraws the list after the adapter's list has been changed in place.
     */
    private void updateMessageListInUIThread() {
        recentMessageListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销监听
        DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
        User.get().deleteObserver(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_recent_message;
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            if (isAdded()) {
                recentMessageListAdapter.setList(queryRecentMessages());
            } else {
                needRefresh = true;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onComplete(View v) {
        // Runs after the ripple animation finishes, so the screen opens only after the touch
        // feedback has played.
        if (v.getId() == R.id.reward_me_layout) {
            NotificationActivity.lanchReward(getActivity());
        } else if (v.getId() == R.id.reply_me_layout) {
            NotificationActivity.lanchReply(getActivity());
        }
    }
}
