/*
 * Shows one forum post with its header (title, author, text, images, flower count, banner ad)
 * above a paged list of replies. It also handles reporting, replying, sending flowers and jumping
 * between reply pages. The post arrives either as a parcelable extra or is fetched by id with the
 * "jzy069" request, after which refreshHeadUI fills the header. Replies load 20 per page through a
 * DropDownLoadListViewFiller; onFilled, the scroll listener and the page picker share
 * mCurrentPage, tPageCount and loadedPages to keep the "page/total" label and the scroll position
 * in step. Network results come back through doStuffWithResult and onRequestFailed, keyed by
 * request method.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.RippleView;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.TopicPostReplyAdapter;
import com.lanravio.rose.api.entity.PostReplyItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.PageableRequest;
import com.lanravio.rose.api.request.PostDetailRequest;
import com.lanravio.rose.api.request.PostReplyListRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.SendRoseRequest;
import com.lanravio.rose.api.request.TipOffRequest;
import com.lanravio.rose.api.response.PageableResponse;
import com.lanravio.rose.api.response.Post;
import com.lanravio.rose.api.response.PostReplyList;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.BottomStyleDialog;
import com.lanravio.rose.widget.ImageListLayout;
import com.lanravio.rose.widget.LazyloadListView;
import com.lanravio.rose.widget.PagePickerDialog;
import com.lanravio.rose.widget.PostReplyOrDeleteDialog;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.widget.SwipeRefreshListView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.CollectionFetcher;
import org.fans.http.frame.toolbox.DropDownLoadListViewFiller;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.fans.http.frame.toolbox.LazyLoadListViewFiller;

/**
 * 帖子详情
 */
public class TopicDetailActivity extends NetworkActivity implements OnRippleCompleteListener {

    /**
     * Message code that mHandler answers by scrolling to the page in arg1 and then dismissing the
     * loading dialog.
     */
    private static final int SCROLLTO = 11000;
    private SwipeRefreshListView topicDetailList;
    private TopicPostReplyAdapter mAdapter;
    private View headerView;
    private Post post;
    private String postId;
    private TextView postTitleTv;
    private RelativeLayout avatarLay;
    private RemoteImageView userAvatarIv;
    private TextView userNicknameTv;
    private ImageView videoAuthIv;
    private ImageView vipMarkIv;
    private TextView postTimeTv;
    private TextView postContentTv;
    private ImageListLayout postImgLay;
    private HorizontalScrollView horizonScrollLay;
    private RemoteImageView postImgIv;

    private RippleView sendFlowersLay;
    private TextView sendFlCountTv;
    private GridLayout sendFlUserGrid;

    private LinearLayout adLayout;
    private ViewGroup bannerContainer;
    private BannerView bv;

    /**
     * Order matters here. The animator must be found before requestPostDetail reads its displayed
     * child, and initView must create headerView before initData adds it to the list. With a
     * "post" extra, postId is taken from that post. With only "post_id", the loading child is
     * shown and the header stays empty until the detail arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        loadingDialog = new LoadingDialog(this);
        setTitle(getString(R.string.topic_detail));
        animator = (ViewAnimator) findViewById(R.id.topic_animator);
        retry = (RippleButton) findViewById(R.id.retry);
        retry.setOnRippleCompleteListener(this);
        post = getIntent().getParcelableExtra("post");
        postId = getIntent().getStringExtra("post_id");
        if (post == null && !TextUtils.isEmpty(postId)) {
            animator.setDisplayedChild(LOADDING);
            requestPostDetail();
        } else if (post != null) {
            postId = post.getPost_id();
        }
        initView();
        initData();
    }

    private void requestPostDetail() {
        PostDetailRequest req = new PostDetailRequest();
        req.setPost_id(postId);
        Request request = new Request(RequestHeader.create("jzy069"), req);
        // The boolean passed is false when the loading child is already displayed, as after
        // onCreate or a retry tap, and true otherwise.
        asynRequest(animator.getDisplayedChild() != LOADDING, request);
    }

    private ViewAnimator animator;

    /**
     * Receives the message onFilled posts with a 50 ms delay after a page picked in the dialog has
     * loaded.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case SCROLLTO:
                scrollToIndex(msg.arg1);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;

            default:
                break;
            }
            return false;
        }
    });
    private LinearLayout bottomLay;
    private RippleButton replyPageBtn;
    private RippleButton reply;
    /**
     * Total reply pages, recomputed as the ceiling of totalCount / 20 on each fill and raised by
     * the scroll listener if a visible reply lies on a later page.
     */
    private int tPageCount;
    /**
     * Reply count from the latest page response, written by the collection fetcher before onFilled
     * reads it.
     */
    private int totalCount;
    /**
     * Holds the adapter index of the top visible reply, not a page, and is used only to skip
     * recomputing the label while the top row stays the same.
     */
    private int currentVisiblePage;
    /**
     * Page of the latest fill or of the top visible reply, whichever happened last; it seeds the
     * page picker.
     */
    private int mCurrentPage;
    private RippleButton retry;
    /**
     * Last page chosen in the page picker.
     */
    private int mSelectPage = 1;
    private PagePickerDialog dialog;
    /**
     * Pages loaded into the list, in the order they arrived. A page's index here times 20, plus
     * one for the header row, is the list position of its first reply.
     */
    private List<Integer> loadedPages = new ArrayList<Integer>();

    /**
     * When a page fails to load, the listener only dismisses the loading dialog that the page
     * picker may have shown.
     */
    private void initView() {
        setRightActionText(R.string.tips_off);
        topicDetailList = (SwipeRefreshListView) findViewById(R.id.topic_detail);
        topicDetailList.setLoadingFaildListener(new LazyloadListView.LoadingFaildListener() {

            @Override
            public void onLoadingFailed(int faildPage) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

        replyPageBtn = (RippleButton) findViewById(R.id.reply_pages);
        bottomLay = (LinearLayout) findViewById(R.id.bottom_lay);
        reply = (RippleButton) findViewById(R.id.reply);
        replyPageBtn.setOnRippleCompleteListener(this);
        reply.setOnRippleCompleteListener(this);
        // The header is inflated without a parent so that initData can add it to the list;
        // initHead then looks up its views.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_topic_detail, null);
        initHead();
    }

    /**
     * Position 1 opens the report dialog. It is ignored until the post is known or on a fast
     * double tap, and visitors are sent to login instead.
     */
    @Override
    public void onActionBarItemClick(View item, int position) {
        super.onActionBarItemClick(item, position);
        if (position == 1) {
            if (post == null || ViewUtils.isFastDoubleClick()) {
                return;
            }
            if (User.get().isVisitor()) {
                LoginActivity.launch(this, false);
                return;
            }
            final String[] tipOffItems = new String[] { "广告等垃圾信息", "违反法律法规的内容", "色情内容", "反动内容" };
            BottomStyleDialog dialog = new BottomStyleDialog(this, tipOffItems);
            dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // The chosen reason text is sent as the remark of a "jzy063" request through
                    // HttpTaskExecutor, with toasts for success and for the error's cause message.
                    TipOffRequest request = new TipOffRequest();
                    request.setPost_id(post.getPost_id());
                    request.setRemark(tipOffItems[position]);
                    HttpTaskExecutor.getInstance().execute(new Request(RequestHeader.create("jzy063"),request),
                            new ResponseListener<ApiResponse<?>>() {

                                @Override
                                public void onResponse(ApiResponse<?> response) {
                                    ToastMaster.popToast(TopicDetailActivity.this, "举报成功");
                                }

                                @Override
                                public void onError(HttpError error) {
                                    ToastMaster.popToast(TopicDetailActivity.this, error.getCauseMessage());
                                }
                            });
                }
            });
            dialog.show();
        }
    }

    /**
     * Creates the reply adapter with an empty list and adds the header before setting the adapter.
     * It then hooks reply and avatar taps and the scroll listener, and starts loading the first
     * reply page.
     */
    private void initData() {
        mAdapter = new TopicPostReplyAdapter(this);
        mAdapter.setList(new ArrayList<PostReplyItem>());
        topicDetailList.addHeaderView(headerView);
        topicDetailList.setAdapter(mAdapter);
        mAdapter.setOnReplyItemClickListner(new TopicPostReplyAdapter.OnReplyItemClickListner() {

            // Visitors go to login. Tapping someone else's reply opens the reply screen in mode
            // "2" with the tapped item, the post author's id and the floor of the last loaded
            // reply. Tapping one's own reply offers reply or delete, and a successful delete
            // removes the row locally at the same position.
            @Override
            public void onReplyClick(final int position) {
                if (!RoseApplication.getInstance().getCurrentUser().isVisitor()) {
                    final PostReplyItem item = mAdapter.getList().get(position);
                    if (!getCurrentUser().getId().equals(item.getUser_id())) {
                        TopicPostReplyActivity.luanchForResult(TopicDetailActivity.this, postId, "2", item,
                                TopicDetailActivity.this.post.getUser_id(), mAdapter.getList().get(mAdapter.getCount() - 1).getReply_floor());
                    } else {
                        PostReplyOrDeleteDialog dialog = new PostReplyOrDeleteDialog(TopicDetailActivity.this, item.getReply_id());
                        dialog.setOnReplyOrDeleteListener(new PostReplyOrDeleteDialog.OnReplyOrDeleteListener() {

                            @Override
                            public void onReply() {
                                TopicPostReplyActivity.luanchForResult(TopicDetailActivity.this, postId, "2", item,
                                        TopicDetailActivity.this.post.getUser_id(), mAdapter.getList().get(mAdapter.getCount() - 1).getReply_floor());
                            }

                            @Override
                            public void onDelete(boolean isSuccess) {
                                if (isSuccess) {
                                    mAdapter.getList().remove(position);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    LoginActivity.launch(TopicDetailActivity.this, false);
                }
            }

            // Opens the reply author's home page, except for the user's own replies.
            @Override
            public void onAvatarClick(int position) {
                PostReplyItem item = mAdapter.getList().get(position);
                if (!item.getUser_id().equals(getCurrentUser().getId())) {
                    UserHomeActivity.launch(TopicDetailActivity.this, item.getUser_id(), item.getNick_name(), item.getGender() == User.FEMALE);
                }
            }

        });
        topicDetailList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // firstVisibleItem counts the header at position 0, so firstVisibleItem - 1 is the
            // adapter index of the top reply. For example, if the row at index 25 shows floor 26,
            // currentPage gives (26 - 1) / 20 + 1 = 2, and the label becomes "2/3" when tPageCount
            // is 3. A total of 0 is shown as 1.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 0 && currentVisiblePage != firstVisibleItem - 1) {
                    mCurrentPage = currentPage(firstVisibleItem - 1);
                    if (mCurrentPage > tPageCount)
                        tPageCount = mCurrentPage;
                    replyPageBtn.setText(mCurrentPage + "/" + ((tPageCount == 0) ? 1 : tPageCount));

                    currentVisiblePage = firstVisibleItem - 1;
                }
            }
        });
        fillList();
    }

    /**
     * Set when a page is picked from the dialog and cleared by the next onFilled, which then
     * scrolls to that page.
     */
    private boolean isSelected;

    /**
     * Converts the reply at an adapter index into a 1-based page number of 20 floors. Floors
     * start at 1: floor 1 to 20 gives page 1, floor 21 gives page 2, and floor 45 gives 44 / 20 +
     * 1 = 3. A negative index is clamped to 0, and an empty list yields page 1.
     */
    private int currentPage(int itemIndex) {
        if (itemIndex < 0) {
            itemIndex = 0;
        }
        int page = 0;
        if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            page = mAdapter.getList().get(itemIndex).getReply_floor();
        }
        int cPage = 1;
        if (page > 20) {
            cPage = (page - 1) / 20 + 1;
        }
        return cPage;
    }

    /**
     * Kept so the page picker can reset it, change its request's page and restart loading.
     */
    private LazyLoadListViewFiller filler;

    /**
     * Requests replies 20 per page with method "jzy058". The same 20 is assumed by currentPage,
     * scrollToIndex and the tPageCount formula, so all of them must change together.
     */
    private void fillList() {
        PostReplyListRequest postDetail = new PostReplyListRequest();
        postDetail.setPost_id(postId);
        postDetail.setPageSize(20);
        PageableRequest request = new PageableRequest(RequestHeader.create("jzy058"), postDetail);
        filler = new DropDownLoadListViewFiller(this, request, topicDetailList);
        filler.setCollectionFetcher(new CollectionFetcher() {

            // Records the total reply count as a side effect and returns the page's items, or null
            // when the response has no data.
            @SuppressWarnings("unchecked")
            @Override
            public Collection<?> fetch(ApiResponse<?> response) {
                PageableResponse<PostReplyList> result = (PageableResponse<PostReplyList>) response;
                PostReplyList detail = result.getData();
                if (detail != null) {
                    totalCount = detail.getCounts();
                }
                return detail != null ? detail.getItems() : null;
            }
        });
        filler.setOnFilledListenr(new LazyLoadListViewFiller.OnFilledListenr() {

            // Runs after each page fills. The page total is a ceiling division: 45 replies give 45
            // / 20 + 1 = 3 pages, and 40 replies give 2. The label is only updated while the
            // loaded page does not exceed that total.
            @Override
            public void onFilled(int currentPage, boolean hasNextPage,
                    org.fans.http.frame.packet.PageableRequest currentRequest, ApiResponse<?> response) {
                mCurrentPage = currentPage;
                tPageCount = totalCount % 20 == 0 ? totalCount / 20 : totalCount / 20 + 1;
                if (currentPage <= tPageCount) {
                    replyPageBtn.setText(currentPage + "/" + ((tPageCount == 0) ? 1 : tPageCount));
                }
                // A page reached through the picker is scrolled to 50 ms later via mHandler, which
                // also dismisses the loading dialog; a normal drop-down load dismisses it right
                // here. Either way the page is recorded once in loadedPages.
                if (isSelected) {
                    Message msg = new Message();
                    msg.what = SCROLLTO;
                    msg.arg1 = currentPage;
                    mHandler.sendMessageDelayed(msg, 50);
                    if (!loadedPages.contains(mCurrentPage)) {
                        loadedPages.add(mCurrentPage);
                    }
                    isSelected = false;
                } else {
                    loadingDialog.dismiss();
                    if (!loadedPages.contains(mCurrentPage)) {
                        loadedPages.add(currentPage);
                    }
                }

            }
        });
        filler.startFillList();
    }

    /**
     * Assumes every page before this one in loadedPages contributed exactly 20 rows. For example,
     * with loadedPages [3, 4], page 4 has index 1, so the list selects position 21: the header
     * plus the 20 replies of page 3.
     */
    private void scrollToIndex(int currentPage) {
        int index = loadedPages.indexOf(currentPage);
        topicDetailList.setSelection(index * 20 + 1);
    }

    /**
     * Only finds the header views. refreshHeadUI fills them, and it runs again after the detail
     * request succeeds when the post was not passed in.
     */
    private void initHead() {
        postTitleTv = (TextView) headerView.findViewById(R.id.post_title_tv);
        avatarLay = (RelativeLayout) headerView.findViewById(R.id.avatar_lay);
        userAvatarIv = (RemoteImageView) headerView.findViewById(R.id.user_avatar_iv);
        userNicknameTv = (TextView) headerView.findViewById(R.id.user_nickname_tv);
        postTimeTv = (TextView) headerView.findViewById(R.id.post_time_tv);
        videoAuthIv = (ImageView) headerView.findViewById(R.id.video_auth_iv);
        vipMarkIv = (ImageView) headerView.findViewById(R.id.vip_mark_iv);

        postContentTv = (TextView) headerView.findViewById(R.id.post_content_tv);
        horizonScrollLay = (HorizontalScrollView) headerView.findViewById(R.id.horizon_scroll_lay);
        postImgIv = (RemoteImageView) headerView.findViewById(R.id.post_img_iv);
        postImgLay = (ImageListLayout) headerView.findViewById(R.id.post_img_lay);

        sendFlowersLay = (RippleView) headerView.findViewById(R.id.send_flowers_lay);
        sendFlCountTv = (TextView) headerView.findViewById(R.id.send_fl_count_tv);
        sendFlUserGrid = (GridLayout) headerView.findViewById(R.id.send_fl_user_grid);

        adLayout = (LinearLayout) headerView.findViewById(R.id.ad_layout);
        bannerContainer = (ViewGroup) headerView.findViewById(R.id.bannerContainer);

        // setTextIsSelectable exists only from API level 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            postContentTv.setTextIsSelectable(true);
        }
        refreshHeadUI();
    }

    /**
     * Returns early while the post is still being fetched or the activity is finishing. This lets
     * it be called both from initHead before the post exists and from the "jzy069" result.
     */
    private void refreshHeadUI() {
        if (post == null || isFinishing()) {
            return;
        }
        doRefreshBanner();
        avatarLay.setOnClickListener(this);
        userAvatarIv.setBitmapTransformation(new RoundImageProcessor(this));
        postTitleTv.setText(post.getPost_title());
        userNicknameTv.setText(post.getNick_name());
        postContentTv.setText(post.getPost_content());
        postTimeTv.setText(DateUtil.getDiffDiscPost(post.getPost_time(), this));

        // The gender-specific drawable is passed together with the avatar URL to setImageUri.
        userAvatarIv.setImageUri(post.getGender() == User.FEMALE ? R.drawable.icon_avatar_chat_female_s : R.drawable.icon_avatar_chat_male_s,
                post.getUser_img());
        videoAuthIv.setVisibility(post.getVideo_auth() == 1 ? View.VISIBLE : View.GONE);
        vipMarkIv.setVisibility(post.getIs_vip() == 1 ? View.VISIBLE : View.GONE);
        sendFlCountTv.setText(post.getSender_counts() + "人送花赞赏");

        // Small and big image URL lists are matched by index. Small images fill the multi-image
        // strip, while big ones are used for the single image and the photo pager.
        final String[] imgListS = Utils.splitPictureUrls(post.getPost_img_s());
        final String[] imgListB = Utils.splitPictureUrls(post.getPost_img_b());
        // No small URLs hides both image views. One URL shows a single view loaded with the first
        // big image, and two or more show the horizontal strip instead.
        if (imgListS != null) {
            if (imgListS.length == 1) {
                horizonScrollLay.setVisibility(View.GONE);
                postImgIv.setVisibility(View.VISIBLE);
                postImgIv.setImageUri(R.drawable.img_empty_list, imgListB[0]);
                postImgIv.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        if (!ViewUtils.isFastDoubleClick()) {
                            TopicDetailActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            ArrayList<String> urls = new ArrayList<String>();
                            int len = imgListB.length;
                            for (int i = 0; i < len; i++) {
                                urls.add(imgListB[i]);
                            }
                            // Opens the pager on the first image; the VIP flag passed is the
                            // negation of the user's VIP status.
                            PhotoPagerActivity.launchNeedVip(TopicDetailActivity.this, urls, !User.get().isVip(), 0);
                        }
                    }
                });
            } else if (imgListS.length > 1) {
                postImgIv.setVisibility(View.GONE);
                horizonScrollLay.setVisibility(View.VISIBLE);
                // Each strip image is sized to the w306 dimension in both directions.
                postImgLay.setSize(ViewUtils.getDimenPx(R.dimen.w306), ViewUtils.getDimenPx(R.dimen.w306), 9);
                postImgLay.setImageUrls(imgListS);
            }
            if (imgListB != null) {
                // Tapping an image in the strip opens the pager at that image's position with all
                // big URLs.
                postImgLay.setOnImageClickListener(new ImageListLayout.OnImageClickListener() {
                    
                    @Override
                    public void onImageClicked(int position, View v) {
                        if (!ViewUtils.isFastDoubleClick()) {
                            ArrayList<String> urls = new ArrayList<String>();
                            int len = imgListB.length;
                            for (int i = 0; i < len; i++) {
                                urls.add(imgListB[i]);
                            }
                            PhotoPagerActivity.launchNeedVip(TopicDetailActivity.this, urls, !User.get().isVip(), position);
                        }
                    }
                });
            }
        } else {
            postImgIv.setVisibility(View.GONE);
            horizonScrollLay.setVisibility(View.GONE);
        }
        // Visitors go to login, and the author is refused with a toast. Anyone else gets the
        // flower dialog.
        sendFlowersLay.setOnRippleCompleteListener(new OnRippleCompleteListener() {

            @Override
            public void onComplete(View v) {
                if (User.get().isVisitor()) {
                    LoginActivity.launch(TopicDetailActivity.this, false);
                } else {
                    if (post.getUser_id().equals(User.get().getId())) {
                        ToastMaster.shortToast("不能给自己送花哦");
                    } else {
                        showSendFlower(false);
                    }
                }
            }
        });
    }

    /**
     * The banner view is created, given its listener and added to the container only once; each
     * later header refresh just calls loadAD again. The ad row is shown when an ad arrives and
     * hidden when none is available.
     */
    private void doRefreshBanner() {

        if (bv == null) {
            bv = new BannerView(this, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID");
            bv.setRefresh(10);
            bv.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                    adLayout.setVisibility(View.GONE);
                    Logger.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);
                }

                @Override
                public void onADReceiv() {
                    adLayout.setVisibility(View.VISIBLE);
                    Logger.i("AD_DEMO", "ONBannerReceive");
                }
            });
            bannerContainer.addView(bv);
        }

        bv.loadAD();
    }

    /**
     * Reused across taps once created.
     */
    private SendFlowerDialog sendFlDialog;

    /**
     * The dialog is built on first use, so showOpenVip only counts on that call. It opens after
     * the rose items load asynchronously, and not at all if they come back null.
     */
    private void showSendFlower(boolean showOpenVip) {
        if (sendFlDialog == null) {
            sendFlDialog = new SendFlowerDialog(this, showOpenVip);
        }
        Utils.asynGetRoseItems(this, true, false, new Utils.OnRoseItemsLoadedListener() {

            @Override
            public void onRoseItemsLoaded(List<RoseItem> roseItems) {
                if (roseItems != null) {
                    sendFlDialog.setData(roseItems, User.get().getRoseNumber());
                    sendFlDialog.show();
                }
            }
        });
        sendFlDialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {

            // When the user's rose balance is below the item's cost, the buy screen starts with
            // BUY_ROSE. Otherwise a "jzy014" request sends the roses, and doStuffWithResult
            // updates the balance and the sender count.
            @Override
            public void onFLowerItemClick(RoseItem item) {
                if (User.get().getRoseNumber() < item.getRose_number()) {
                    BuyFlowersActivity.launchForResult(TopicDetailActivity.this, BUY_ROSE, item);
                } else {
                    SendRoseRequest body = new SendRoseRequest();
                    body.setNick_name(User.get().getNickname());
                    body.setOther_id(post.getUser_id());
                    body.setOther_nick_name(post.getNick_name());
                    body.setRose_number(item.getRose_number());
                    body.setPost_id(post == null ? postId : post.getPost_id());
                    Request request = new Request(RequestHeader.create("jzy014"), body);
                    asynRequest(request);
                }
            }

        });
    }

    /**
     * Request code that onActivityResult checks for on a successful return.
     */
    private static final int BUY_ROSE = 11;

    /**
     * A returned reply item is appended to the list directly. Without one, a non-empty returned
     * floor triggers a "jzy070" request whose items doStuffWithResult appends. In both cases the
     * app-wide refresh notification is sent afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && !topicDetailList.getListView().isHasMore()) {//本页最后一页才刷新
            if (requestCode == BUY_ROSE) {

                PostReplyItem item = data.getParcelableExtra("extra_replypost_item");
                String floor = data.getStringExtra("extra_replypost_floor");
                if (item != null) {
                    mAdapter.getList().add(item);
                    mAdapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(floor)) {
                    PostReplyListRequest req = new PostReplyListRequest();
                    req.setPost_id(postId);
                    req.setReply_floor(floor);
                    Request request = new Request(new RequestHeader("jzy070", getCurrentUser().getId()), req);
                    asynRequest(request);
                }
                RoseApplication.getInstance().notifyChange("refresh", "refresh");
            }
        }
    }

    /**
     * Child indices of the ViewAnimator for content, loading and retry.
     */
    private static final int CONTENT = 0;
    private static final int LOADDING = 1;
    private static final int RETYR = 2;

    /**
     * Dispatches on the request method name. "jzy070" appends the fetched replies unless the
     * activity is finishing. "jzy014" stores the new rose balance, adds one to the post's sender
     * count and closes the flower dialog. "jzy069" shows the content child and fills the header
     * from the fetched post.
     */
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        super.doStuffWithResult(request, result);
        if ("jzy070".equals(request.getMethod())) {
            if (isFinishing()) return;
            PostReplyList resp = (PostReplyList) result.getData();
            List<PostReplyItem> items = resp.getItems();
            mAdapter.addAll(items);
        } else if ("jzy014".equals(request.getMethod())) {
            ToastMaster.shortToast("赠送成功");
            RoseCountResponse resp = (RoseCountResponse) result.getData();
            User.get().storeRoseNumber(resp.getRose_number());
            // The count is raised locally rather than fetched again, so the label reflects this
            // send at once.
            post.setSender_counts(post.getSender_counts() + 1);
            sendFlCountTv.setText(post.getSender_counts() + "人送花赞赏");
            if (sendFlDialog != null && sendFlDialog.isShowing()) {
                sendFlDialog.dismiss();
            }
            RoseApplication.getInstance().notifyChange("refresh", "refresh");
        } else if ("jzy069".equals(request.getMethod())) {
            animator.setDisplayedChild(CONTENT);
            post = (Post) result.getData();
            refreshHeadUI();
        }
    }

    /**
     * A failed detail request switches to the retry child and toasts only for error code -1. A
     * failed flower send toasts only when the server itself answered with an error.
     */
    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if ("jzy069".equals(request.getMethod())) {
            animator.setDisplayedChild(RETYR);
            if (error.getErrorCode() == -1) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        } else if ("jzy014".equals(request.getMethod())) {
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        }
    }

    /**
     * refreshHeadUI sets this activity as the click listener of avatar_lay. Tapping it opens the
     * author's home page unless it is the user's own post.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.avatar_lay:
            if (post != null) {
                if (!post.getUser_id().equals(getCurrentUser().getId())) {
                    UserHomeActivity.launch(this, post.getUser_id(), post.getNick_name(), post.getGender() == User.FEMALE);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * The x offset comes from the page button. The y value is the bottom bar's distance from the
     * screen bottom (getScreenHeight() minus the bar's top) plus the h29 dimension. A new dialog
     * is built on each call, seeded with tPageCount and mCurrentPage.
     */
    private void showPageSelectDialog() {
        if (dialog == null || !dialog.isShowing()) {
            int[] leftTop = new int[2];
            int[] bottomLayLeftTop = new int[2];
            replyPageBtn.getLocationOnScreen(leftTop);
            bottomLay.getLocationOnScreen(bottomLayLeftTop);
            int x = leftTop[0];
            int y = bottomLayLeftTop[1];
            dialog = new PagePickerDialog(this, tPageCount, mCurrentPage);
            dialog.setOnPagePickedListener(new PagePickerDialog.OnPagePickedListener() {

                // A page that is already loaded is scrolled to at once, page 1 by selecting the
                // first row after the header. Otherwise the very next page continues the existing
                // fill. Any other page clears loadedPages, resets the filler and restarts it at
                // that page, so it becomes index 0 for scrollToIndex. For example, on page 2 of 5,
                // picking 3 continues and picking 5 resets. isSelected makes onFilled scroll and
                // close the loading dialog.
                @Override
                public void onPagePicked(int page) {
                    System.out.println("page selected:" + page);
                    mSelectPage = page;
                    if (loadedPages.contains(mSelectPage)) {
                        if (mSelectPage == 1) {
                            topicDetailList.setSelection(1);
                        } else {
                            scrollToIndex(mSelectPage);
                        }
                    } else {
                        if (mSelectPage != mCurrentPage + 1) {
                            loadedPages.clear();
                            filler.reset();
                            PageableRequest req = (PageableRequest) filler.getRequest();
                            req.setCurrentPage(page);
                            req.setPageSize(20);
                            filler.startFillList();
                        } else {
                            PageableRequest req = (PageableRequest) filler.getRequest();
                            req.setPageSize(20);
                            filler.startFillList();
                        }
                        loadingDialog.show();
                        isSelected = true;
                    }
                    if (page <= tPageCount) {
                        replyPageBtn.setText(page +"/"+tPageCount);
                    }
                }
            });
            dialog.show(x + 1, getScreenHeight() - y + getResources().getDimensionPixelSize(R.dimen.h29));
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * Opens the detail with a post already in hand, so no detail request is made.
     */
    public static void launch(Activity context, Post post) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("post", post);
        context.startActivity(intent);
    }

    /**
     * Opens the detail by id only; onCreate then fetches the post with "jzy069".
     */
    public static void launch(Activity context, String postId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    /**
     * Dismisses the page picker, tears down the reply list and adapter, and removes and destroys
     * the banner before the base class runs. Any exception from the list teardown is swallowed.
     */
    @Override
    protected void onDestroy() {
        // 页面销毁执行
        if (dialog != null) {
            dialog.dismiss();
        }
        if (topicDetailList != null) {
            try {
                topicDetailList.destroyDrawingCache();
                topicDetailList.removeAllViews();
            } catch (Exception e) {
            }
            topicDetailList = null;
        }
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter = null;
        }
        if (bv != null) {
            bannerContainer.removeAllViews();
            bv.destroy();
            bv = null;
        }
        super.onDestroy();
    }

    /**
     * The page button does nothing below two pages. The reply button, once the post is known,
     * opens the reply screen in mode "1" with the last loaded reply's floor, or 0 when no replies
     * are loaded; visitors go to login. Retry shows the loading child again and repeats the detail
     * request.
     */
    @Override
    public void onComplete(View v) {
        switch (v.getId()) {
        case R.id.reply_pages:
            if (tPageCount >= 2) {
                if (!ViewUtils.isFastDoubleClick()) {
                    showPageSelectDialog();
                }
            }
            break;
        case R.id.reply:
            if (!TextUtils.isEmpty(postId) && post != null) {
                int floor = 0;
                if (mAdapter.getCount() > 0) {
                    floor = mAdapter.getList().get(mAdapter.getCount() - 1).getReply_floor();
                }
                if (!RoseApplication.getInstance().getCurrentUser().isVisitor()) {
                    TopicPostReplyActivity.luanchForResult(this, postId, "1", null, post.getUser_id(), floor);
                } else {
                    LoginActivity.launch(this, false);
                }
            }
            break;
        case R.id.retry:
            animator.setDisplayedChild(LOADDING);
            requestPostDetail();
            break;
        default:
            break;
        }
    }
}
