/*
 * Chat screen for one contact. It reads the contact, an optional goods item, a flower count and a
 * chat-enable flag from the launching intent, then loads the contact's recent-message record and
 * draft. Views and data are built once the XMPP client exists and a user is present, or after
 * authentication for a visitor. A persistent chat session then fills the list adapter with history
 * and receives new messages. Text is sent straight through the session, while images and voice are
 * first uploaded over HTTP, shown locally with sending status, and sent with the server path
 * afterwards. When chatting is not enabled, each send, pick or record first asks
 * Utils.asynGetIfCanChat and otherwise offers the flower-sending dialog.
 */
package com.lanravio.rose.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.ChatConstants;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.SessionInfo;
import com.lanravio.rose.User;
import com.lanravio.rose.adapter.ChattingAdapter;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.SendRoseRequest;
import com.lanravio.rose.api.request.TipOffRequest;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.RoseCountResponse;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.Draft;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDDraft;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.emoticview.EmoticonInfo;
import com.lanravio.rose.emoticview.EmoticonMainPanel;
import com.lanravio.rose.media.RecordEngine;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.txt.FansTextBuilder;
import com.lanravio.rose.widget.BottomStyleDialog;
import com.lanravio.rose.widget.ChatButton;
import com.lanravio.rose.widget.ChattingListView;
import com.lanravio.rose.widget.RecordButton;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.widget.XPanelContainer;
import com.lanravio.rose.xmpp.ChatSession;
import com.lanravio.rose.xmpp.MessageListener;
import com.lanravio.rose.xmpp.PersistenceChatSession;
import com.lanravio.rose.xmpp.XmppClient;
import com.melnykov.fab.RippleFloatingActionLayout;

import java.util.ArrayList;
import java.util.List;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The activity is itself the listener for clicks, ripple completion, text changes, panel changes,
 * emoticon input, incoming messages, send results, pull-to-refresh, authentication and IME
 * actions. Listeners registered in onCreate and initData are removed again in onDestroy.
 */
public class ChatActivity extends PhotoPickingActivity implements View.OnClickListener, OnRippleCompleteListener,
        TextWatcher, ChatConstants, XPanelContainer.PanelCallback, EmoticonMainPanel.CallBack, MessageListener,
        XmppClient.MessageSendListener, ChattingListView.OnRefreshListener, XmppClient.AuthenticatedListener,
        TextView.OnEditorActionListener {
    /**
     * Only curType is read, and it is passed to the emoticon panel when panel 2 is created.
     */
    protected SessionInfo sessionInfo = new SessionInfo();
    /**
     * Its ripple completion reaches onComplete, which forwards to onClick and lands in the
     * send_flowers case.
     */
    private RippleFloatingActionLayout sendFlowersBtn;
    private EditText input;
    // plus窗口按钮
    private RippleButton mEmoBtn, mExtPlusBtn;
    /**
     * Display state 1 is used while the voice panel is shown, 2 when the input is empty and 3 when
     * it has text. A click in state 3 sends instead of toggling the voice panel.
     */
    private ChatButton mFunBtn;
    // 表情面板
    private EmoticonMainPanel mEmoPanel;
    // 根视图，里面包含聊天消息列表和输入框
    private XPanelContainer root;
    // 发送图片
    protected static final int SEND_IMAGE = 0x0;
    protected static final int CHANG_BG = 0x1;
    // 语音录制相关视图
    private TextView recordTimeTv;
    private RecordButton recordStartBtn;
    private ImageView recordDeleteLine;

    /**
     * Pull-to-refresh on this list loads older history through onRefresh.
     */
    private ChattingListView listView;
    /**
     * The adapter holds msgList, and every addition goes through adapter.getList() followed by
     * notifyDataSetChanged or updateItem.
     */
    private ChattingAdapter adapter;
    private Contact contact;
    private PersistenceChatSession chatSession;
    private List<ChatMessage> msgList;
    /**
     * Image URIs in the order the pager should show them: history appended in initData, older
     * pages prepended in onRefresh, new images appended. An image click looks its URI up here to
     * pick the start position.
     */
    private ArrayList<String> previewImages;
    /**
     * Stays null until the asynchronous load finishes; a flower dialog opened before then gets no
     * items.
     */
    private List<RoseItem> roseItems;

    /**
     * Replaced by messageSqlListener whenever a matching recent-message row is updated in the
     * database.
     */
    private RecentMessage recentMessage;
    /**
     * Never null after initFromDB; the input text is written back to it and stored in onStop.
     */
    private GDDraft draft;
    private boolean isOfficialAccount;

    /**
     * Set to SEND_IMAGE just before the album or camera opens; onPhotoTaked sends only when it
     * still holds that value.
     */
    private int pickedType;

    /**
     * While false, onClick ignores every button, so the screen is inert until a user exists or
     * onAuthenticated runs.
     */
    private boolean authed;

    private GoodsItem goodsItem;

    // 赠送玫瑰花相关
    private int flowerCount;
    /**
     * Running total of roses sent from this screen; after each successful gift it is cached under
     * "rose_number".
     */
    protected int sendRoseCount;

    private int harlfScreentWidth; // 屏幕一半的宽

    /**
     * Overwritten in handleIntent from the "chat_enable" extra with default true. Only
     * lauchForPurchase passes false, which turns on the can-chat check before text, images and
     * voice.
     */
    private boolean chatEnalbe = false;

    /**
     * Passed to every asynGetIfCanChat call. It is true only for the first check and cleared after
     * any answer, whatever the result.
     */
    private boolean refreshCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // handleIntent must run first because initFromDB and everything after it read the contact.
        handleIntent();

        initFromDB();

        // Keeps recentMessage current while the screen is open; removed in onDestroy.
        DaoFactory.addListener(GDRecentMessage.class, messageSqlListener);

        // May only start the XMPP service when no client exists yet; the client itself is
        // delivered through asynGetXmppClient below.
        loginXmpp();

        Utils.asynGetRoseItems(this, false, false, new Utils.OnRoseItemsLoadedListener() {

            @Override
            public void onRoseItemsLoaded(List<RoseItem> items) {
                // Dialogs opened before this callback show no rose items.
                roseItems = items;
            }
        });

        // Views and data are set up only when a user already exists. For a new visitor account,
        // authed stays false and clicks are ignored until onAuthenticated sets it and sets them up.
        // The visitor account is already being asked for by User (asking again made a second one).
        RoseApplication.getInstance().asynGetXmppClient(new RoseApplication.XmppClientCreatedListener() {
            @Override
            public void onXmppClientCreated(XmppClient client) {
                if (User.get().isNull()) {
                    authed = false;
                    client.addAuthenticatedListener(ChatActivity.this);
                } else {
                    authed = true;
                    initView();
                    initData();
                }
            }
        });
    }

    private void initFromDB() {
        // Falls back to a fresh RecentMessage built from the contact when no row exists for this
        // JID.
        GDRecentMessage gdRecentMessage = Utils.queryRencentMessage(contact.getUserJid());
        if (gdRecentMessage != null) {
            recentMessage = new RecentMessage(gdRecentMessage);
        } else {
            recentMessage = new RecentMessage(contact);
        }

        draft = Utils.queryDraft(contact.getUserJid());
        // A missing draft is replaced by a new Draft keyed by the contact JID, so later code can
        // call draft.getContent() without a null check.
        if (draft == null) {
            draft = new Draft(contact.getUserJid());
        }
    }

    private void handleIntent() {
        Intent data = getIntent();
        // Every launch helper sets this extra; without it the next line would throw a
        // NullPointerException.
        contact = (Contact) data.getSerializableExtra("chat_contact");
        // A match hides the more icon in initData and makes onActionBarItemClick return without
        // showing the menu.
        isOfficialAccount = "100000@redrose".equals(contact.getUserJid());
        goodsItem = data.getParcelableExtra("goods_item");
        flowerCount = data.getIntExtra("flower_count", 0);
        // Absent in launch and launchForSendFlowers, so those paths get true; lauchForPurchase
        // passes false.
        chatEnalbe = data.getBooleanExtra("chat_enable", true);
    }

    /**
     * Chooses the label of the second row in the more dialog. It is refreshed by
     * updateIsInPrivacyList and flipped when a block or unblock succeeds.
     */
    private boolean inPrivacyList = false;

    private void initView() {
        input = (EditText) findViewById(R.id.input);
        // Set before the draft is restored by setText below, so the restored text is built by this
        // factory.
        input.setEditableFactory(FansTextBuilder.EMOCTATION_FACORY);
        input.requestFocus();
        // afterTextChanged switches the fun button between its send state and its voice state.
        input.addTextChangedListener(this);
        input.setOnEditorActionListener(this);

        mExtPlusBtn = (RippleButton) findViewById(R.id.ext_plus_btn);
        mExtPlusBtn.setOnClickListener(this);

        mFunBtn = (ChatButton) findViewById(R.id.fun_btn);
        mFunBtn.setOnClickListener(this);

        mEmoBtn = (RippleButton) findViewById(R.id.emo_btn);
        mEmoBtn.setOnClickListener(this);

        // The caret goes to the end of the restored draft, for example after index 5 for a
        // five-character draft.
        if (!TextUtils.isEmpty(draft.getContent())) {
            input.setText(draft.getContent());
            input.setSelection(draft.getContent().length());
        }

        root = (XPanelContainer) findViewById(R.id.root);
        root.setOnPanelChangeListener(this);
        root.bindInputer(input);

        listView = (ChattingListView) findViewById(R.id.chat_listView);
        sendFlowersBtn = (RippleFloatingActionLayout) findViewById(R.id.send_flowers);
        sendFlowersBtn.setVisibility(View.VISIBLE);
        sendFlowersBtn.attachToListView(listView);
        sendFlowersBtn.setOnRippleCompleteListener(this);

        // The goods banner with its thumbnail, price, title and buy button appears only when a
        // goods item came in the intent.
        if (goodsItem != null) {
            findViewById(R.id.purchase_view).setVisibility(View.VISIBLE);
            RemoteImageView goodsThumb = (RemoteImageView) findViewById(R.id.goods_thumb);
            goodsThumb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoodsDetailActivity.launch(ChatActivity.this, goodsItem, false, true);
                }
            });
            TextView priceView = (TextView) findViewById(R.id.price);
            TextView goodsTitle = (TextView) findViewById(R.id.goods_title);
            RippleButton buyImmediately = (RippleButton) findViewById(R.id.buy_immediately);

            goodsThumb.setImageUri(R.drawable.img_empty_list_mini, goodsItem.getItems_icon());
            priceView.setText(Utils.formartRmb(goodsItem.getItems_price()));
            goodsTitle.setText(goodsItem.getRemark());

            buyImmediately.setOnRippleCompleteListener(new OnRippleCompleteListener() {

                @Override
                public void onComplete(View v) {
                    ConfirmPayActivity.launch(ChatActivity.this, goodsItem);
                }
            });
        } else {
            findViewById(R.id.purchase_view).setVisibility(View.GONE);
        }

        msgList = new ArrayList<ChatMessage>();
        adapter = new ChattingAdapter(this);
        adapter.setListView(listView);
        adapter.setList(msgList);
        adapter.setOnItemClickListener(new ChattingAdapter.OnItemClickListener() {

            @Override
            public void onImageClick(String uri) {
                // A URI not yet in the list is inserted at index 0 and opened there. For example,
                // a URI missing from [a, b] gives [uri, a, b] at position 0.
                int position = previewImages.indexOf(uri);
                if (position == -1) {
                    previewImages.add(0, uri);
                    position = 0;
                }
                PhotoPagerActivity.launch(ChatActivity.this, previewImages, previewImages, position);
            }

            @Override
            public void onAvatarClick() {
                String userId = StringUtils.parseName(contact.getUserJid());
                // The avatar opens a user page only for a non-official contact whose JID name
                // differs from the current user's id.
                if (!contact.isOfficalAccount() && !userId.equals(getCurrentUser().getId())) {
                    UserHomeActivity.launch(ChatActivity.this, userId, contact.getNickname(), contact.isFemale(), true);
                }
            }
        });

        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A finger scroll of the list hides any open panel, but only when getPanelState()
                // is above 0.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && root.getPanelState() > 0) {
                    root.hideAllPanel();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setAdapter(adapter);
    }

    private void initData() {
        // Read by the recording gesture to decide when a horizontal move cancels the recording.
        harlfScreentWidth = getScreenWidth() / 2;
        if (!isOfficialAccount) {
            setRightActionItem(R.drawable.icon_nav_more);
        }

        // The privacy-list query needs an authenticated client; otherwise onAuthenticated performs
        // it later.
        if (!RoseApplication.getInstance().getXmppClient().isAuthenticated()) {
            RoseApplication.getInstance().getXmppClient().addAuthenticatedListener(this);
        } else {
            updateIsInPrivacyList();
        }

        setTitle(contact.getDisplayNickname());
        previewImages = new ArrayList<String>();
        // Incoming messages for this contact arrive through processMessage.
        chatSession = RoseApplication.getInstance().getXmppClient().openChat(contact.getUserJid());
        chatSession.addMessageListener(this);

        // 4: gift (flowers) message
        if (flowerCount > 0) {
            // The gift message is sent before history is read, once for each run of initData with
            // a positive count.
            chatSession.sendMessage(String.valueOf(flowerCount), 4);
        }

        List<ChatMessage> historyMessages = chatSession.getHistoryMessages();
        List<ChatMessage> results = new ArrayList<ChatMessage>();
        for (int i = 0; i < historyMessages.size(); i++) {
            ChatMessage msg = historyMessages.get(i);

            // Content type 1 marks images, so previewImages keeps the images in the same order as
            // the list.
            if (msg.getContentType() == 1) {
                previewImages.add(Utils.getImageUri(msg));
            }

            results.add(msg);
        }
        // Own messages get the current user's avatar and gender extensions; the others get the
        // contact's.
        addAvatarExtension(results);

        adapter.getList().addAll(results);
        adapter.notifyDataSetChanged();
        try {
            // Jumps to the newest message; any exception from setSelection is ignored.
            listView.setSelection(adapter.getCount() - 1);
        } catch (Exception e) {
        }

        // onMessageSendSuccessful and onMessageSendFailed update rows through this registration;
        // it is removed in onDestroy.
        RoseApplication.getInstance().getXmppClient().addMessagewSendListener(this);
    }

    public void updateIsInPrivacyList() {
        // The query is keyed by contact id. On failure inPrivacyList keeps its previous value,
        // false by default.
        RoseApplication.getInstance().getXmppClient().isInPrivacyList(contact.getId(), new XmppClient.XmppTaskHandler<Boolean>() {

            @Override
            public void onTaskSuccessed(Boolean result) {
                inPrivacyList = result;
            }

            @Override
            public void onTaskFailed(Exception e) {

            }
        });
    }

    @Override
    protected void onActionBarItemClick(View view, int itemType) {
        super.onActionBarItemClick(view, itemType);

        // Only item type 1 opens the dialog, and official accounts never get it.
        if (itemType != 1) {
            return;
        }

        if (isOfficialAccount) {
            return;
        }

        // Row 0 opens the report reasons. Row 1 blocks or unblocks, depending on the current
        // inPrivacyList value.
        BottomStyleDialog dialog = new BottomStyleDialog(this, "举报", inPrivacyList ? "取消拉黑" : "拉黑");
        dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // The chosen reason text itself is sent as the report remark, picked by the
                    // clicked row index.
                    final String[] tipOffItems = new String[] { "虚假照片非本人", "商品虚假描述", "骗子没有发货", "色情骚扰", "人身攻击" };
                    BottomStyleDialog dialog = new BottomStyleDialog(ChatActivity.this, tipOffItems);
                    dialog.setOnItemClickListener(new BottomStyleDialog.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            TipOffRequest tipOff = new TipOffRequest();
                            tipOff.setOther_id(contact.getId());
                            tipOff.setRemark(tipOffItems[position]);

                            // A success toast appears on any response; errors show their cause
                            // message.
                            Request request = new Request(RequestHeader.create("jzy039"), tipOff);
                            HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {

                                @Override
                                public void onResponse(ApiResponse<?> response) {
                                    ToastMaster.popToast(ChatActivity.this, "举报成功");
                                }

                                @Override
                                public void onError(HttpError e) {
                                    ToastMaster.popToast(ChatActivity.this, e.getCauseMessage());
                                }

                            });
                        }
                    });

                    dialog.show();
                } else if (position == 1) {
                    // inPrivacyList changes only in the success callbacks, so a failed call leaves
                    // the label unchanged.
                    if (inPrivacyList) {
                        RoseApplication.getInstance()
                                .getXmppClient()
                                .deleteFromPrivacyList(contact.getId(), new XmppClient.XmppTaskHandler<Void>() {

                                    @Override
                                    public void onTaskSuccessed(Void result) {
                                        inPrivacyList = false;
                                        ToastMaster.popToast(ChatActivity.this, "已取消拉黑");
                                    }

                                    @Override
                                    public void onTaskFailed(Exception e) {
                                        ToastMaster.popToast(ChatActivity.this, "取消拉黑失败");
                                    }
                                });
                    } else {
                        RoseApplication.getInstance()
                                .getXmppClient()
                                .addToPrivacyList(contact.getId(), new XmppClient.XmppTaskHandler<Void>() {

                                    @Override
                                    public void onTaskSuccessed(Void result) {
                                        ToastMaster.popToast(ChatActivity.this, "已拉黑");
                                        inPrivacyList = true;
                                    }

                                    @Override
                                    public void onTaskFailed(Exception e) {
                                        ToastMaster.popToast(ChatActivity.this, "拉黑失败");
                                    }
                                });
                    }

                }
            }
        });
        dialog.show();
    }

    private void loginXmpp() {
        // With no client, only the service is started. With a client, an automatic login is
        // started when it is not yet authenticated.
        XmppClient client = RoseApplication.getInstance().getXmppClient();
        if (client == null) {
            RoseApplication.getInstance().startXmppService();
        }
        if (client != null && !client.isAuthenticated()) {
            client.loginAutomatically();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored before authentication. This also covers ripple completions forwarded
        // by onComplete.
        if (!authed) {
            return;
        }

        // panels: 1 hide, 2 emoticons, 3 plus, 4 voice record
        switch (v.getId()) {
        case R.id.send_flowers:
            showSendFlowersDialog(false);
            break;

        case R.id.emo_btn:
            // Tapping the emoticon button while its panel is shown switches to panel 1 instead of
            // reopening it; the plus button does the same with panel 3.
            if (root.getCurrentPanel() == 2) {
                root.showExternalPanel(1);
            } else {
                root.showExternalPanel(2);
            }
            break;

        case R.id.ext_plus_btn:
            if (root.getCurrentPanel() == 3) {
                root.showExternalPanel(1);
            } else {
                root.showExternalPanel(3);
            }
            break;

        case R.id.fun_btn: {
            // In send state the click only sends; otherwise it toggles the voice panel and shows
            // state 1.
            if (mFunBtn.getDisplayState() == 3) {
                onSendClicked();
                return;
            }

            if (root.getCurrentPanel() == 4) {
                root.showExternalPanel(1);
            } else {
                root.showExternalPanel(4);
                mFunBtn.setDisplayState(1);
            }
            break;
        }
        }
    }

    private void onSendClicked() {
        // With chatting enabled the text goes out at once. Otherwise the server is asked first,
        // and a refusal shows a hint and the flower dialog with needVip true.
        if (chatEnalbe) {
            sendText();
        } else {
            Utils.asynGetIfCanChat(this, refreshCheck, contact.getId(), new Utils.OnIfCanChatListener() {

                @Override
                public void onResult(boolean operationSuccess, boolean canChat) {
                    refreshCheck = false;
                    if (canChat) {
                        sendText();
                    } else {
                        ToastMaster.shortToast(R.string.chat_condition);
                        showSendFlowersDialog(true);
                    }
                }
            });
        }
    }

    private void showRecordState() {
        // Switches the record button to its recording look; hideRecordState resets both it and the
        // timer text.
        recordStartBtn.displayState(RecordButton.RECORD);
    }

    private void hideRecordState() {
        recordTimeTv.setText("00:00");
        recordStartBtn.displayState(RecordButton.NORMAL);
    }

    @Override
    public void onRefresh() {

        // Without more history the refresh indicator is closed at once. Otherwise it closes in
        // whichever callback runs.
        if (chatSession.hasMoveHistoryMessages()) {
            chatSession.asynFetchMoreHistoryMessages(new XmppClient.XmppTaskHandler<List<ChatMessage>>() {

                @Override
                public void onTaskSuccessed(List<ChatMessage> result) {
                    if (result.size() > 0) {
                        addAvatarExtension(result);

                        // Each fetched message is inserted at index 0 in turn, so the last element
                        // of result ends up first. For example, [a, b] becomes [b, a, old...], and
                        // image URIs are prepended the same way.
                        for (int i = 0; i < result.size(); i++) {
                            ChatMessage msg = result.get(i);
                            if (msg.getContentType() == 1) {
                                previewImages.add(0, Utils.getImageUri(msg));
                            }

                            adapter.getList().add(0, msg);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    listView.onRefreshComplete();
                    // After n messages are prepended, position n is the row that was first before
                    // the refresh. For example, with 5 fetched, row 5 is the former row 0.
                    listView.setSelection(result.size());
                }

                @Override
                public void onTaskFailed(Exception e) {
                    listView.onRefreshComplete();
                }
            });
        } else {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onMessageSendSuccessful(ChatMessage msg) {
        if (msg != null) {
            // The row is found by indexOf, so matching depends on ChatMessage equality. A message
            // not in the list is ignored. Status 1 is set on success and 4 on failure.
            int pos = adapter.getList().indexOf(msg);
            if (pos > -1) {
                ChatMessage tMsg = adapter.getList().get(pos);
                tMsg.setStatus(1);
                adapter.updateItem(tMsg);
            }
        }
    }

    @Override
    public void onMessageSendFailed(ChatMessage msg) {
        if (msg != null) {
            int pos = adapter.getList().indexOf(msg);
            if (pos > -1) {
                ChatMessage tMsg = adapter.getList().get(pos);
                tMsg.setStatus(4);
                adapter.updateItem(tMsg);
            }
        }
    }

    @Override
    public void processMessage(ChatSession chat, ChatMessage message) {

        // Incoming messages carry the contact's avatar and gender before they are shown.
        addContactExt(message);

        if (message.getContentType() == 1) {
            previewImages.add(Utils.getImageUri(message));
        }

        adapter.getList().add(message);
        adapter.notifyDataSetChanged();
        try {
            // Scrolls to the new message; a failure is only printed.
            listView.setSelection(adapter.getCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for outgoing messages; addContactExt sets the same two keys from the contact.
     */
    private void addUserExt(ChatMessage message) {
        message.addExtension("avatar", getCurrentUser().getAvatar());
        message.addExtension("gender", getCurrentUser().getGender());
    }

    private void addContactExt(ChatMessage message) {
        message.addExtension("avatar", contact.getAvatar());
        message.addExtension("gender", contact.getGender());
    }

    @Override
    public void send(EmoticonInfo info) {
        // The emoticon writes itself into the input; the text watcher then updates the fun button.
        info.send(this, input);
    }

    @Override
    public void delete() {
        // The emoticon panel's delete key removes the character before the caret in the input.
        com.lanravio.rose.utils.txt.TextUtils.backspace(input);
    }

    @Override
    public boolean onLongClick(EmoticonInfo info) {

        return false;
    }

    @Override
    public void onShowPopup(EmoticonInfo lastInfo, EmoticonInfo curInfo, final Drawable popupBitmap) {

    }

    @Override
    public void onHidePopup(EmoticonInfo curInfo) {

    }

    @Override
    public void onPanelChanged(int lastPanel, int curPanel) {
        // Leaving the voice panel sets the button to send or voice state from the input text;
        // entering it sets state 1.
        if (curPanel != 4) {
            changFunBtnStateByInput();
        } else {
            mFunBtn.setDisplayState(1);
        }
    }

    private void changFunBtnStateByInput() {
        // input is null before initView runs, which gives state 2.
        if (input != null && input.length() > 0) {
            mFunBtn.setDisplayState(3);
        } else {
            mFunBtn.setDisplayState(2);
        }
    }

    @Override
    public View onCreatePanel(int panelId) {
        View pannel = null;
        if (panelId == 2) {
            mEmoPanel = (EmoticonMainPanel) getLayoutInflater().inflate(R.layout.emoticon_aio_panel, null);
            mEmoPanel.setCallBack(this);
            mEmoPanel.init(sessionInfo.curType, this);
            pannel = mEmoPanel;
        } else if (panelId == 3) {
            pannel = getLayoutInflater().inflate(R.layout.chat_panel_plus, null);
            LinearRippleView selectdFromAlbum = (LinearRippleView) pannel.findViewById(R.id.chat_take_picture);
            selectdFromAlbum.setOnRippleCompleteListener(new OnRippleCompleteListener() {

                @Override
                public void onComplete(View v) {
                    // Album picking follows the same rule as text: immediate when chatting is
                    // enabled, otherwise only after a positive server answer.
                    if (chatEnalbe) {
                        pickedType = SEND_IMAGE;
                        selectFromAlbum();
                    } else {
                        Utils.asynGetIfCanChat(ChatActivity.this, refreshCheck, contact.getId(), new Utils.OnIfCanChatListener() {

                            @Override
                            public void onResult(boolean operationSuccess, boolean canChat) {
                                refreshCheck = false;
                                if (canChat) {
                                    pickedType = SEND_IMAGE;
                                    selectFromAlbum();
                                } else {
                                    ToastMaster.shortToast(R.string.chat_condition);
                                    showSendFlowersDialog(true);
                                }
                            }
                        });
                    }
                }
            });

            LinearRippleView takePhoto = (LinearRippleView) pannel.findViewById(R.id.chat_take_shot);
            takePhoto.setOnRippleCompleteListener(new OnRippleCompleteListener() {

                @Override
                public void onComplete(View v) {
                    // Same rule as the album row, but it opens the camera.
                    if (chatEnalbe) {
                        pickedType = SEND_IMAGE;
                        takePhoto();
                    } else {
                        Utils.asynGetIfCanChat(ChatActivity.this, refreshCheck, contact.getId(), new Utils.OnIfCanChatListener() {

                            @Override
                            public void onResult(boolean operationSuccess, boolean canChat) {
                                refreshCheck = false;
                                if (canChat) {
                                    pickedType = SEND_IMAGE;
                                    takePhoto();
                                } else {
                                    ToastMaster.shortToast(R.string.chat_condition);
                                    showSendFlowersDialog(true);
                                }
                            }
                        });
                    }
                }
            });

        } else if (panelId == 4) {
            pannel = getLayoutInflater().inflate(R.layout.chat_voice_panel_plus, null);
            recordTimeTv = (TextView) pannel.findViewById(R.id.record_time);
            recordStartBtn = (RecordButton) pannel.findViewById(R.id.record_start_btn);
            recordDeleteLine = (ImageView) pannel.findViewById(R.id.record_delete_line);
            // Must follow the three lookups above, since the recording listeners use those views.
            initRecord();
        }

        return pannel;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecord() {

        recordStartBtn.setOnRecordEndListener(new RecordEngine.OnRecordEndListener() {

            @Override
            public void onRecordEnd(String filePath, long duration) {
                // Recordings of 500 ms or less are dropped. Longer ones are sent with whole
                // seconds, rounded down with a floor of 1: 600 ms gives 1, 1,800 ms gives 1 and
                // 2,500 ms gives 2.
                if (duration > 500) {
                    sendVoice(filePath, Math.max(1, (int) (duration / 1000)));
                } else {
                    ToastMaster.popCenterTips(ChatActivity.this, 0, "录音时间太短");
                }
            }
        });
        recordStartBtn.setOnRecordProgress(new RecordButton.OnRecordProgress() {

            @Override
            public void onRecordProgress(long durationMs) {

                // Updates the timer text in mm:ss form through generateText.
                recordTimeTv.setText(generateText(durationMs));
            }
        });

        recordStartBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                if (chatEnalbe) {
                    onRecordTouched(event);
                } else {
                    // The framework recycles the event once dispatched, so the answer reads a copy.
                    final MotionEvent copy = MotionEvent.obtain(event);
                    Utils.asynGetIfCanChat(ChatActivity.this, refreshCheck, contact.getId(), new Utils.OnIfCanChatListener() {

                        @Override
                        public void onResult(boolean operationSuccess, boolean canChat) {
                            refreshCheck = false;
                            if (canChat) {
                                onRecordTouched(copy);
                            } else {
                                ToastMaster.shortToast(R.string.chat_condition);
                                showSendFlowersDialog(true);
                            }
                            copy.recycle();
                        }
                    });
                }

                // Returning false lets the button's own onTouchEvent handle the event as well.
                return false;
            }

            private void onRecordTouched(MotionEvent event) {
                // Down starts recording and resets the timer. A move past the threshold cancels.
                // Cancel or outside cancels and resets. Up stops and resets.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordStartBtn.startRecord();
                    recordTimeTv.setText("00:00");
                    showRecordState();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.i("chat_touch", "move");
                    int lineWidth = recordDeleteLine.getWidth();
                    // The threshold is a quarter of the screen width plus the delete line's width.
                    // For example, on a 1080-pixel-wide screen with a 60-pixel line, x above 330
                    // cancels.
                    if (event.getX() > harlfScreentWidth / 2 + lineWidth) {
                        recordStartBtn.cancleRecord();
                    }

                    Logger.i("chat_touch", "action_move:" + event.getY());
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    Logger.i("chat_touch", "action_cancle");
                    recordStartBtn.cancleRecord();
                    hideRecordState();
                    break;
                case MotionEvent.ACTION_UP:
                    recordStartBtn.stopRecord();
                    // isCancle is checked after stopRecord, so a cancel made while moving is
                    // reported here as a toast.
                    if (recordStartBtn.isCancle())
                        ToastMaster.popCenterTips(ChatActivity.this, "取消录音");
                    hideRecordState();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    Logger.i("chat_touch", "pointer_down");
                    break;
                }
            }
        });
    }

    private void showSendFlowersDialog(boolean needVip) {
        // needVip is true only when the dialog opens after a refused can-chat check.
        final SendFlowerDialog dialog = new SendFlowerDialog(this, needVip);
        if (roseItems != null) {
            // Without loaded rose items the dialog gets no data or balance.
            dialog.setData(roseItems, User.get().getRoseNumber());
        }
        dialog.setOnFlowerItemClickListener(new SendFlowerDialog.OnFlowerItemClickListener() {

            @Override
            public void onFLowerItemClick(final RoseItem item) {
                SendRoseRequest body = new SendRoseRequest();
                body.setNick_name(User.get().getNickname());
                body.setOther_id(contact.getId());
                body.setOther_nick_name(contact.getNickname());
                body.setRose_number(item.getRose_number());

                Request request = new Request(RequestHeader.create("jzy014"), body);
                HttpTaskExecutor.getInstance().execute(ChatActivity.this, true, request, null,
                        new ResponseListener<ApiResponse<?>>() {

                    @Override
                    public void onResponse(ApiResponse<?> response) {
                        // The response data is read as a RoseCountResponse, and its count becomes
                        // the stored rose balance.
                        RoseCountResponse result = (RoseCountResponse) response.getData();
                        User.get().storeRoseNumber(result.getRose_number());

                        // The gift goes out as content type 4 with the rose count as its body,
                        // then gets the user's extensions and is appended to the list.
                        ChatMessage message = chatSession.sendMessage(String.valueOf(item.getRose_number()), 4);

                        addUserExt(message);
                        adapter.getList().add(message);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(adapter.getCount() - 1);

                        sendRoseCount = sendRoseCount + item.getRose_number();
                        RoseApplication.getInstance().quickCache("rose_number", sendRoseCount);

                        // dialog is final and never null here; the dialog is dismissed only while
                        // it is still showing.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Marks this contact as chat-enabled through Utils; the chatEnalbe field
                        // of this screen is not changed.
                        Utils.setChatEnalbe(contact.getId(), true);
                    }

                    @Override
                    public void onError(HttpError e) {
                        if (e.getErrorCode() == -2) { // 余额不足
                            dialog.dismiss();
                            // The dialog closes and the purchase screen opens for the chosen item
                            // with REQUEST_FOR_BUY_FLOWERS.
                            BuyFlowersActivity.launchForResult(ChatActivity.this, REQUEST_FOR_BUY_FLOWERS, item);
                        } else {
                            ToastMaster.popToast(ChatActivity.this, e.getCauseMessage());
                        }
                    }

                });
            }
        });
        dialog.show();
    }

    private static final int REQUEST_FOR_BUY_FLOWERS = 257;

    private void sendText() {

        // Empty input sends nothing. Text longer than 3478 characters is not sent; only a toast is
        // shown.
        if (input.getText().length() > 0) {
            String msgStr = input.getText().toString();
            if (msgStr != null && msgStr.length() > 3478) {
                ToastMaster.shortToast(R.string.address_city);
            } else {

                ChatMessage message = chatSession.sendMessage(input.getText().toString());
                addUserExt(message);

                // If the session returns the message as content type 1, its URI joins the preview
                // list.
                if (message.getContentType() == 1) {
                    previewImages.add(Utils.getImageUri(message));
                }

                adapter.getList().add(message);
                adapter.notifyDataSetChanged();
                try {
                    listView.setSelection(adapter.getCount() - 1);
                } catch (Exception e) {
                }
                // Clearing the text also fires afterTextChanged; the display state is still set to
                // 2 directly.
                input.getEditableText().clear();
                mFunBtn.setDisplayState(2);
            }
        }
    }

    /**
     * The voice message shows at once with status 0 and the local file as its body. After the
     * upload, the body is replaced by the server path and the message is sent. If the upload
     * fails, or its response cannot be read, the message is marked 4.
     */
    private void sendVoice(final String vocePath, int durationsSec) {
        UploadFileList fileList = new UploadFileList();
        FileItem fileItem = new FileItem();
        // The voice file is uploaded with the "amr" suffix as a single-file form upload.
        fileItem.setFix("amr");
        fileItem.setPath(vocePath);
        fileList.addFile(fileItem);

        // The upload header carries the current user's id.
        RequestForUpload request = new RequestForUpload(new RequestHeader("jzy034_4", getCurrentUser().getId()), fileList);

        // direction 0: outgoing, content type 2: voice, status 0: sending
        final ChatMessage message = new ChatMessage();
        message.setDirection(0);
        message.setBody(vocePath);
        message.setLocalPath(vocePath);
        message.setLength(durationsSec);
        message.setContentType(2);
        message.setStatus(0);
        addUserExt(message);
        message.setSendTime(System.currentTimeMillis());

        // Whether the send time is shown depends on the last message in the list; the first
        // message of an empty list always shows it.
        if (adapter.getList().size() > 0) {
            message.setShowSendTimeByPrevious(adapter.getList().get(adapter.getList().size() - 1));
        } else {
            message.setShowSendTime(true);
        }

        adapter.getList().add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);

        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {

            @Override
            public void onResponse(ApiResponse<?> result) {
                try {
                    // A response that is not a Response<UploadFiles>, or that has null data,
                    // throws into the catch below and marks the message 4.
                    Response<UploadFiles> r = (Response<UploadFiles>) result;
                    message.setBody(r.getData().getFile_path());
                    message.setLocalPath(vocePath);

                    // The uploaded message is passed back to the session; its final status arrives
                    // through the send listener callbacks.
                    chatSession.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.setStatus(4);
                    adapter.updateItem(message);
                }
            }

            @Override
            public void onError(HttpError httpError) {
                message.setStatus(4);
                // On an HTTP error the failed status is also written through MessageDbHelper; the
                // catch branch above only updates the row on screen.
                MessageDbHelper.DEFAULT_HELPER.update(message);
                adapter.updateItem(message);
            }
        });

    }

    private void sendImage(final String path) {

        UploadFileList fileList = new UploadFileList();
        FileItem imageItem = new FileItem();
        // The image is uploaded with the "jpg" suffix, and its local path is shown until the
        // upload finishes.
        imageItem.setFix("jpg");
        imageItem.setPath(path);
        fileList.addFile(imageItem);

        RequestForUpload request = new RequestForUpload(new RequestHeader("jzy034_4", getCurrentUser().getId()), fileList);

        // direction 0: outgoing, content type 1: image, status 0: sending
        final ChatMessage message = new ChatMessage();
        message.setDirection(0);
        message.setBody(path);
        message.setLocalPath(path);
        message.setContentType(1);
        message.setStatus(0);
        message.setSendTime(System.currentTimeMillis());
        // The "progress" extension starts at "0" and holds the upload percentage as text for the
        // adapter row.
        message.addExtension("progress", String.valueOf(0));
        addUserExt(message);
        // The local image is added to the pager list at once, so it can be previewed while it is
        // uploading.
        previewImages.add(Utils.getImageUri(message));

        if (adapter.getList().size() > 0) {
            message.setShowSendTimeByPrevious(adapter.getList().get(adapter.getList().size() - 1));
        } else {
            message.setShowSendTime(true);
        }

        adapter.getList().add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);

        HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {

            @Override
            public void onError(HttpError httpError) {
                message.setStatus(4);
                MessageDbHelper.DEFAULT_HELPER.update(message);
                adapter.updateItem(message);
            }

            @Override
            public void onResponse(ApiResponse<?> result) {
                try {
                    Response<UploadFiles> r = (Response<UploadFiles>) result;
                    message.setBody(r.getData().getFile_path());
                    message.setLocalPath(path);

                    // On success the server path replaces the body and the session sends the
                    // message. A bad response is marked 4 like a failed voice upload.
                    chatSession.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.setStatus(4);
                    adapter.updateItem(message);
                }
            }
        }).setFormFileUploadingListener(new org.fans.http.frame.PojoRequest.FormFileUploadingListener() {
            @Override
            public void onUploading(final long count, final long current) {
                // Upload callbacks are moved to the UI thread before the message and the adapter
                // are touched.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The percentage is current times 100 divided by count, for example 500 of
                        // 2000 bytes gives 25. The row is redrawn only when that text changes.
                        int value = (int) (current * 100 / count);
                        if (!String.valueOf(value).equals(message.getExtension("progress"))) {
                            message.addExtension("progress", String.valueOf(value));
                            adapter.updateItem(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Listens for recent-message database changes and ignores them for visitors. On an update, the
     * first row with the same owner and participant ids replaces recentMessage.
     */
    DaoFactory.DBListener messageSqlListener = new DaoFactory.DBListener() {

        @Override
        public void onDataChanged(int type, List<?> data) {

            if (User.get().isVisitor()) {
                return;
            }

            switch (type) {
            case DaoFactory.TYPE_UPDATE:
                for (Object obj : data) {
                    GDRecentMessage recent = (GDRecentMessage) obj;
                    if (recentMessage.getOwerId().equals(recent.getOwerId())
                            && recentMessage.getParticipantId().equals(recent.getParticipantId())) {
                        recentMessage = new RecentMessage(recent);
                        break;
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // input is null when the views were never built, for example while a visitor waits for
        // authentication; then no draft is saved.
        if (input != null) {
            draft.setContent(input.getText().toString());
            Utils.updateDraft(draft);
        }
    }

    /**
     * Formats a duration for the record timer after rounding it to the nearest second. For
     * example, 65,400 ms gives 65,000 and "01:05", and 1,500 ms gives 2,000 and "00:02". A "0" is
     * always put before the minutes.
     */
    private String generateText(long times) {
        int minutes = thousandsRound(times) / 1000 / 60;
        int seconds = thousandsRound(times) / 1000 % 60;
        return new StringBuilder().append("0").append(minutes).append(":").append(seconds < 10 ? "0" + seconds : seconds).toString();
    }

    private int thousandsRound(long millis) {
        // Math.round on the seconds value gives a long, which is multiplied back to milliseconds
        // and narrowed to int.
        return (int) (Math.round(millis / 1000.0) * 1000);
    }

    @Override
    protected void onPhotoTaked(String picturePath) {
        super.onPhotoTaked(picturePath);
        // Only a non-null path picked after SEND_IMAGE was set leads to an upload.
        if (picturePath != null && pickedType == SEND_IMAGE) {
            sendImage(picturePath);
        }
    }

    /**
     * No "chat_enable" extra is set, so handleIntent gives true.
     */
    public static void launch(Context context, Contact contact) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_contact", contact);
        context.startActivity(intent);
    }

    /**
     * chat_enable false makes every send, pick and record wait for the can-chat check, and the
     * goods item shows the purchase banner.
     */
    public static void lauchForPurchase(Context context, Contact contact, GoodsItem goodsItem) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_contact", contact);
        intent.putExtra("goods_item", goodsItem);
        intent.putExtra("chat_enable", false);

        context.startActivity(intent);
    }

    /**
     * A positive flowerCount makes initData send a gift message of that count.
     */
    public static void launchForSendFlowers(Context context, Contact contact, int flowerCount) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_contact", contact);
        intent.putExtra("flower_count", flowerCount);

        context.startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit sets the fun button to its send or voice state from the current text length.
        changFunBtnStateByInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything here is guarded because views, session and adapter exist only if initView and
        // initData ran.
        if (mEmoPanel != null) {
            mEmoPanel.destory();
            mEmoPanel = null;
        }

        if (chatSession != null) {
            chatSession.removeMessageListener(this);
            chatSession.close();
        }

        if (adapter != null) {
            adapter.releasePlayer();
        }
        // Removes the send listener added in initData and the database listener added in onCreate.
        RoseApplication.getInstance().getXmppClient().removeMessageSendListner(this);
        DaoFactory.removeListener(GDRecentMessage.class, messageSqlListener);
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open panel, when the current panel is not 0, before leaving the
        // screen.
        if (root != null && root.getCurrentPanel() != 0) {
            root.hideAllPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addAvatarExtension(List<ChatMessage> messages) {
        if (messages.size() > 0) {
            for (ChatMessage message : messages) {
                // isFromOnwer decides which side's avatar and gender the message gets; an empty
                // list is left alone.
                if (message.isFromOnwer()) {
                    addUserExt(message);
                } else {
                    addContactExt(message);
                }
            }
        }
    }

    @Override
    public void onComplete(View view) {
        // Ripple completion is treated as a click, so it also passes the authed check in onClick.
        onClick(view);
    }

    /**
     * The listener removes itself, so it runs once per registration. It then refreshes the block
     * status and enables clicks; on the visitor path the views and data are set up here.
     */
    @Override
    public void onAuthenticated(XMPPConnection connection) {
        RoseApplication.getInstance().getXmppClient().removeAuthenticatedListener(this);
        // input is assigned only in initView, so null here means the views and data are still
        // missing.
        if (input == null) {
            initView();
            initData();
        }
        updateIsInPrivacyList();
        authed = true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
        // IME send goes through the same can-chat path as the send button; true is returned for
        // every action.
        case EditorInfo.IME_ACTION_SEND:
            onSendClicked();
            break;
        }

        return true;
    }
}
