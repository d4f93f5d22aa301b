/*
 * Lists reply notifications from Utils.queryPostReplys and keeps them current through a DaoFactory
 * listener that accepts rows of message type 2 and content type 5. The listener is registered in
 * onPrepareData and removed in onDestroy. Tapping a reply to a topic clears its unread count,
 * keeps the old count in extra, and opens the topic. Whenever the list becomes empty, a no-data
 * view replaces it.
 */
package com.lanravio.rose.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.TopicDetailActivity;
import com.lanravio.rose.adapter.NotificationMsgListAdapter;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ReplyListFragment extends NetworkFragment implements AdapterView.OnItemClickListener {

    private LazyloadListView msgList;
    private NotificationMsgListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Switched off before the base class builds the view, so the fragment is shown without its
        // own action bar.
        setActionBarSurrported(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        msgList = (LazyloadListView) contentView.findViewById(R.id.reply_list);
        // Paging is turned off; onPrepareData sets the full list in one call.
        msgList.setLoadingMoreEnable(false);
    }

    @Override
    public void onPrepareData() {
        super.onPrepareData();
        // Registered before mAdapter exists, which is why the listener checks mAdapter for null
        // before touching it.
        DaoFactory.addListener(GDRecentMessage.class, messageSqlListener);
        mAdapter = new NotificationMsgListAdapter(getActivity());
        mAdapter.setList(Utils.convertToRecentMessages(Utils.queryPostReplys()));
        msgList.setAdapter(mAdapter);
        msgList.setOnItemClickListener(this);
        // An empty result shows the no-data view at once; later changes toggle it in
        // updateMessageListInUIThread.
        if (mAdapter.isEmpty()) {
            msgList.enableEmptyView();
            msgList.showNoData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_reply_list;
    }

    public static ReplyListFragment newInstance() {
        return new ReplyListFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecentMessage msg = (RecentMessage) parent.getAdapter().getItem(position);
        // content type 5: reply to a topic
        if (msg.getContentType() == 5) {
            // Example: an unread count of 3 is saved as extra "3" and the count is set to 0 before
            // the topic opens.
            if (msg.getUnReadCount() != 0) {
                msg.setExtra(String.valueOf(msg.getUnReadCount()));
                msg.setUnReadCount(0);
                Utils.update(msg);
            }
            TopicDetailActivity.launch(getActivity(), msg.getParticipantId());
        } else if (msg.getUnReadCount() != 0) {
            msg.setUnReadCount(0);
            Utils.update(msg);
        }
    }

    /**
     * Redraws the list, then shows the no-data view when it is empty and the content otherwise.
     */
    private void updateMessageListInUIThread() {
        mAdapter.notifyDataSetChanged();
        if (mAdapter.isEmpty()) {
            msgList.enableEmptyView();
            msgList.showNoData();
        } else {
            msgList.showContent();
        }
    }

    DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener() {

        @Override
        public void onDataChanged(int type, List<?> data) {

            // Visitors' changes are ignored.
            if (!User.get().isVisitor()) {

                List<RecentMessage> gdata = new ArrayList<RecentMessage>();
                for (Object msg : data) {
                    // Added or updated rows with no unread count are dropped here. An update that
                    // marks a row read therefore leaves the listed entry in place rather than
                    // removing it; a removed row is taken whatever its count.
                    if (msg instanceof GDRecentMessage
                            && ((GDRecentMessage) msg).getMsgType() == 2
                            && ((GDRecentMessage) msg).getContentType() == 5
                            && (type == DaoFactory.TYPE_DELETE || ((GDRecentMessage) msg).getUnReadCount() > 0)) {
                        gdata.add(new RecentMessage((GDRecentMessage) msg));
                    }
                }
                switch (type) {
                    // added or updated
                    case DaoFactory.TYPE_INSERT:
                    case DaoFactory.TYPE_UPDATE:

                        if (mAdapter != null && mAdapter.getList() != null) {
                            // Replaces stored copies equal to incoming rows and appends the new
                            // ones, then restores sort order. Example: [A, B] with gdata [B']
                            // becomes [A, B'] before sorting.
                            mAdapter.getList().removeAll(gdata);
                            mAdapter.getList().addAll(gdata);
                            Collections.sort(mAdapter.getList());
                            updateMessageListInUIThread();
                        }
                        break;
                    // removed
                    case DaoFactory.TYPE_DELETE:
                        for (RecentMessage msg : gdata) {
                            // parseName takes the part of the participant id before '@', so
                            // entries from the "100000" account stay listed on delete events.
                            if (!StringUtils.parseName(msg.getParticipantId()).equals("100000")) {
                                if (mAdapter != null && mAdapter.getList() != null) {
                                    mAdapter.getList().remove(msg);
                                }
                            }
                        }
                        updateMessageListInUIThread();
                        break;
                    // all removed
                    case DaoFactory.TYPE_DELETE_ALL:
                        if (mAdapter != null && mAdapter.getList() != null) {
                            // Empties the list, and updateMessageListInUIThread then shows the
                            // no-data view.
                            mAdapter.getList().clear();
                            updateMessageListInUIThread();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
