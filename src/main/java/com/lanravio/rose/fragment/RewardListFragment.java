/*
 * Lists reward notifications from Utils.queryPostRewards and keeps them current through a
 * DaoFactory listener that accepts rows of message type 2 and content type 6. The listener is
 * registered in onPrepareData and removed in onDestroy. Shown rewards are marked read when the
 * list opens and again when the fragment is destroyed. Tapping a reward does nothing.
 */
package com.lanravio.rose.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.RewardListAdapter;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.LazyloadListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class RewardListFragment extends NetworkFragment implements AdapterView.OnItemClickListener {

    private LazyloadListView msgList;
    private RewardListAdapter mAdapter;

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
        // Registered before mAdapter exists, which is why the listener checks mAdapter for null.
        DaoFactory.addListener(GDRecentMessage.class, messageSqlListener);
        mAdapter = new RewardListAdapter(getActivity());
        // The queried rows are kept so they can be marked read after the adapter has been filled
        // from them.
        List<GDRecentMessage> messages = Utils.queryPostRewards();
        mAdapter.setList(Utils.convertToRecentMessages(messages));
        msgList.setAdapter(mAdapter);
        msgList.setOnItemClickListener(this);
        if (mAdapter.isEmpty()) {
            msgList.enableEmptyView();
            msgList.showNoData();
        }
        // mark every shown reward as read
        for (GDRecentMessage message : messages) {
            message.setUnReadCount(0);
        }
        // All zeroed rows are saved in a single updateAll call.
        Utils.updateAll(messages);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the save below, so the update events from that save do
        // not reach this fragment.
        DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
        // Every listed entry is zeroed and saved, including ones the listener added after the
        // screen opened. RecentMessage is a GDRecentMessage subtype, so the entries go into the
        // list directly.
        List<RecentMessage> messages = mAdapter.getList();
        List<GDRecentMessage> gdRecentMessages = new ArrayList<>();
        for (GDRecentMessage msg : messages) {
            msg.setUnReadCount(0);
            gdRecentMessages.add(msg);
        }
        Utils.updateAll(gdRecentMessages);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_reply_list;
    }

    public static RewardListFragment newInstance() {
        return new RewardListFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
                    // Added or updated rows with no unread count never enter gdata, so updates
                    // that clear the count do not touch the list. A removed row always does.
                    if (msg instanceof GDRecentMessage
                            && ((GDRecentMessage) msg).getMsgType() == 2
                            && ((GDRecentMessage) msg).getContentType() == 6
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
                            // ones, then restores sort order. Example: [A] with gdata [A', C]
                            // becomes [A', C] before sorting.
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
