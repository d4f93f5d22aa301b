/*
 * Shows one channel as a header of details and a follow toggle, above a paged, pull-to-refresh
 * list of its posts. The channel comes either as a Channel extra or, when only an id is given, is
 * built from the first page response and then shown in the header. A DropDownLoadListViewFiller
 * drives paging and calls back into fetch for each page's items. Follow and unfollow requests
 * share one method code, and the response handler flips local state and notifies other observers
 * of the change. The activity also watches application-wide "refresh" notices and reloads the
 * list, deferring the reload to onResume when it arrives while finishing.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.TopicListAdapter;
import com.lanravio.rose.api.entity.Channel;
import com.lanravio.rose.api.request.AttentionChannelRequest;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PostListRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.PostList;
import com.lanravio.rose.widget.SimpleStyleDialog;
import com.lanravio.rose.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

/**
 * 话题列表详情页
 */
public class TopicListActivity extends NetworkActivity implements LazyLoadListViewFiller.OnFilledListenr, CollectionFetcher, Observer {

    private SwipeRefreshListView topicList;
    private DropDownLoadListViewFiller filler;
    private TopicListAdapter mAdapter;
    private RemoteImageView topicListImgIv;
    private TextView topicListNameTv;
    private TextView topicListSummaryTv;
    private RippleButton ifAttentionBtn;
    private TextView groupPostTv;
    private TextView groupReplyTv;
    /**
     * Null when launched with only an id until fetch builds it from the first response; most
     * actions here check it first.
     */
    protected Channel channel;
    /**
     * Decides what the follow button sends: true sends type 1 directly, false asks for
     * confirmation and sends type 2. It starts false and is flipped only by a successful response.
     */
    private boolean isAllreadyCancle;
    /**
     * Set by update when a notice arrives while finishing, and consumed once by onResume.
     */
    private boolean needRefresh;
    private String channelId;

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unRegisterChange call in onDestroy.
        RoseApplication.getInstance().registerChange("refresh", this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Intent data = getIntent();
        if (data != null) {
            channel = (Channel) data.getSerializableExtra("channel");
            // Both extras are read; the channel object wins wherever both exist, and the id is the
            // fallback.
            channelId = data.getStringExtra("channelId"); 
        }
        setTitle(channel != null ? channel.getChannel_title() : "详情" );
        setRightActionText(R.string.post);
        initView();
        initData();
    }

    private void initView() {
        topicList = (SwipeRefreshListView) findViewById(R.id.topic_list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_topic_list, null);
        initHeader(headerView);
        topicList.addHeaderView(headerView);
        mAdapter = new TopicListAdapter(this);
        mAdapter.setList(new ArrayList());
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked post is taken from the adapter's own list by the position the
                // listener gets.
                TopicDetailActivity.launch(TopicListActivity.this, mAdapter.getList().get(position));
            }
        });
        topicList.setAdapter(mAdapter);
    }

    private void initHeader(View headerView) {
        topicListImgIv = (RemoteImageView) headerView.findViewById(R.id.topic_list_img_iv);
        topicListNameTv = (TextView) headerView.findViewById(R.id.topic_list_name_tv);
        topicListSummaryTv = (TextView) headerView.findViewById(R.id.topic_list_summary_tv);
        ifAttentionBtn = (RippleButton) headerView.findViewById(R.id.if_attention_btn);
        groupPostTv = (TextView) headerView.findViewById(R.id.group_post_tv);
        groupReplyTv = (TextView) headerView.findViewById(R.id.group_reply_tv);
    }
    
    private void initData() {
        // With no channel extra this does nothing yet; fetch calls it again once it has built a
        // channel.
        refreshHeadUI();
        PostListRequest requestBody = new PostListRequest();
        // Falls back to the raw id extra so the first page can load before any Channel exists.
        requestBody.setChannel_id(channel != null ? channel.getChannel_id() : channelId);
        PageableRequest request = new PageableRequest(RequestHeader.create("jzy057"), requestBody);
        // The filler owns the paging request and the list view; reFillList later reloads through
        // this same object, so update and onResume need initData to have run.
        filler = new DropDownLoadListViewFiller(this, request, topicList);
        filler.setCollectionFetcher(this);
        filler.setOnFilledListenr(this);
        filler.startFillList();
    }

    private void refreshHeadUI() {
        if (channel != null) {
            topicListImgIv.setImageUri(R.drawable.img_empty_list_mini, channel.getChannel_icon());
            topicListNameTv.setText(channel.getChannel_title());
            topicListSummaryTv.setText(channel.getChannel_summary());
            groupPostTv.setText(channel.getPost_counts());
            groupReplyTv.setText(channel.getReply_counts());
            // The handler reads isAllreadyCancle at click time, so it follows whatever state the
            // last response left.
            ifAttentionBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
                @Override
                public void onComplete(View v) {
                    // Ignores a click that comes too soon after the previous one, so one tap sends
                    // at most one request.
                    if (!ViewUtils.isFastDoubleClick()) {
                        if (isAllreadyCancle) {
                            AttentionChannelRequest requestBody = new AttentionChannelRequest();
                            if (channel != null) {
                                requestBody.setChannel_id(channel.getChannel_id());
                                requestBody.setType(1);
                                Request request = new Request(RequestHeader.create("jzy062"), requestBody);
                                asynRequest(request);
                            }
                            
                        } else {
                            // Unfollowing needs the user to confirm in a dialog; following goes
                            // straight out.
                            SimpleStyleDialog dialog = new SimpleStyleDialog(TopicListActivity.this, "确定要取消关注该兴趣吧吗？");
                            dialog.setOnPositiveButtonClickListener(new SimpleStyleDialog.OnPositiveButtonClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    AttentionChannelRequest requestBody = new AttentionChannelRequest();
                                    if (channel != null) {
                                        requestBody.setChannel_id(channel.getChannel_id());
                                        requestBody.setType(2);
                                        Request request = new Request(RequestHeader.create("jzy062"), requestBody);
                                        asynRequest(request);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        if ("jzy062".equals(request.getMethod())) {
            if (isAllreadyCancle) {
                ToastMaster.shortToast("关注成功！");
                ifAttentionBtn.setText("取消关注");
                isAllreadyCancle = false;
            } else {
                ToastMaster.shortToast("已取消关注！");
                ifAttentionBtn.setText("关注");
                isAllreadyCancle = true;
            }
            //通知关注、兴趣发生改变
            RoseApplication.getInstance().notifyChange("interest_channel_refresh", "interest_channel_refresh");
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if ("jzy062".equals(request.getMethod())) {  
            // Server-side errors show the server's own message, while network or other failures
            // show a generic one.
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            } else {
                ToastMaster.shortToast("操作失败！");
            }
        }
    }

    @Override
    public Collection<?> fetch(ApiResponse<?> response) {
        // Unchecked cast; it holds only because the request was built as a PageableRequest for the
        // post list.
        PageableResponse<PostList> resp = (PageableResponse<PostList>) response;
        PostList result = resp.getData();
        if (channel == null && result != null) {
            channel = new Channel();
            // Uses the id extra, since the id is not read from the response.
            channel.setChannel_id(channelId);
            channel.setChannel_icon(result.getChannel_icon());
            channel.setChannel_title(result.getChannel_title());
            channel.setChannel_summary(result.getChannel_summary());
            channel.setPost_counts(result.getPost_counts());
            channel.setReply_counts(result.getReply_counts());
            refreshHeadUI();
        }
        
        return result != null ? result.getItems() : null;
    }

    @Override
    public void onFilled(int currentPage, boolean hasNextPage,
            org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {
        
    }

    @Override
    protected void onActionBarItemClick(View view, int position) {
        super.onActionBarItemClick(view, position);
        // Visitors are sent to log in instead of posting. If the channel is still null because the
        // first page has not arrived, the click does nothing.
        if (position == 1) {
            if (User.get().isVisitor()) {
                LoginActivity.launch(this, false);
            } else if (channel != null) {
                PostTopicActivity.launch(this, channel.getChannel_id());
            }
        }
    }
    
    /**
     * Either argument may be null, but one of them must identify the channel for the list request
     * to have an id.
     */
    public static void launch(Activity context, Channel channel, String channelId) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // While finishing, any notice just sets needRefresh, whatever its data. Otherwise only the
        // "refresh" payload reloads the list.
        if (isFinishing()) {
            needRefresh = true;
        } else if ("refresh".equals(data)) {
            filler.reFillList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads at most once per deferred notice, then clears the flag.
        if (needRefresh) {
            filler.reFillList();
            needRefresh = false;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoseApplication.getInstance().unRegisterChange("refresh", this);
    }
}
