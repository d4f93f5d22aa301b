/*
 * Bottom-sheet screen for replying to a post: the user types text with emoticons, attaches photos
 * from the camera or a picker, and sends. With photos attached, send first uploads them all in one
 * request, and only that request's success handler fires the reply request, carrying the returned
 * file path. A reply of type "2" quotes another reply, folding its nick name, floor and escaped
 * content into the sent text with "&&" and "<>" separators. On success the caller gets either a
 * locally built reply item or the old max floor. Unsent text is kept as a draft per user and post,
 * saved on every stop.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.ChatConstants;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.SessionInfo;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.entity.PostReplyItem;
import com.lanravio.rose.api.request.PostReplyRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.ReplyPostResponse;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.db.Draft;
import com.lanravio.rose.db.greendao.GDDraft;
import com.lanravio.rose.emoticview.EmoticonInfo;
import com.lanravio.rose.emoticview.EmoticonMainPanel;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.txt.FansTextBuilder;
import com.lanravio.rose.vo.Photo;
import com.lanravio.rose.widget.ChatButton;
import com.lanravio.rose.widget.XPanelContainer;

import java.util.ArrayList;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class TopicPostReplyActivity extends PhotoPickingActivity implements TextWatcher, XPanelContainer.PanelCallback, ChatConstants, EmoticonMainPanel.CallBack {

    /**
     * Intent extra keys, read in onCreate and written by luanchForResult, so both sides must use
     * these same constants.
     */
    public static final String POST_ID = "post_id";
    public static final String POST_USER_ID = "post_user_id";
    public static final String REPLY_TYPE = "post_type";
    public static final String SEC_REPLY_CONTENT = "sec_reply_content";
    public static final String OLD_MAX_FLOOR = "old_max_floor";

    /**
     * Request code checked in onActivityResult to recognise the photo grid's result.
     */
    private static final int REQUEST_FOR_CHOOSE_PHOTOS = 2001;
    /**
     * Delay in milliseconds before the handler re-shows the text input and panel 1 when no photos
     * remain.
     */
    private static final long SHOW_SOFT_DELAY_TIME = 100;
    private static final int SHOW_SOFT_PANEL = 2016;

    /**
     * picStringB holds the file path returned by the upload and is sent with the reply. msgStr
     * holds the raw text at send time, then the composed text after replyOnPost.
     */
    private String postId, picStringB, msgStr, postUserId, replyType, secContent;
    /**
     * mInputStat is toggled between 0 and 1 by the send button; afterTextChanged only updates the
     * button while it is 0. oldMaxFloor is the highest floor the caller knew, 0 when absent.
     */
    private int mInputStat = 0, oldMaxFloor;
    private EditText input;
    private ChatButton mFunBtn;
    private View choosePhotoView;
    // 表情
    private EmoticonMainPanel mEmoPanel;
    private XPanelContainer root;
    private LinearLayout postImageLay;
    private HorizontalScrollView postToolLay;
    /**
     * Draft keyed by "userId_postId", e.g. "42_1001" for user 42 on post 1001.
     */
    private GDDraft draft;
    /**
     * Set once the reply succeeds, so saveDraft stores empty content instead of the cleared input.
     */
    private boolean postSuccess;
    /**
     * Attached photos, shared by the preview row, the picker launch and the upload; cleared after
     * a successful upload.
     */
    ArrayList<Photo> currentPhotos = new ArrayList<Photo>();
    private PostReplyItem secReplyContent;
    /**
     * Only its curType is used, to initialise the emoticon panel.
     */
    SessionInfo sessionInfo = new SessionInfo();

    /**
     * Handles the delayed SHOW_SOFT_PANEL message. Returning false lets the Handler's own
     * handleMessage run as well, which here does nothing extra.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
            case SHOW_SOFT_PANEL:
                showEditTextForInput();
                root.showExternalPanel(1);


                break;

            default:
                break;
            }

            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with the bottom
        // dialog style; the window then spans full width at content height.
        setTheme(R.style.ActiviyDialogStyleBottom);
        setContentView(R.layout.activity_topic_post_reply);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getSupportedActionBar().setVisibility(View.GONE);
        Intent data = getIntent();
        // Extras are read before initView and initData because initData needs postId and
        // secReplyContent.
        this.postId = data.getStringExtra(POST_ID);
        this.replyType = data.getStringExtra(REPLY_TYPE);
        this.secReplyContent = data.getParcelableExtra(SEC_REPLY_CONTENT);
        this.postUserId = data.getStringExtra(POST_USER_ID);
        this.oldMaxFloor = data.getIntExtra(OLD_MAX_FLOOR, 0);
        initView();
        initData();
    }

    private void initView() {
        input = (EditText) findViewById(R.id.input);
        mFunBtn = (ChatButton) findViewById(R.id.send_btn);
        // The activity is the click listener for every button and dispatches by view id in
        // onClick.
        mFunBtn.setOnClickListener(this);
        mFunBtn.setSelected(false);
        // Starts in state 1, the "voice" state per the comments below, until text or photos
        // appear.
        mFunBtn.setDisplayState(1);
        findViewById(R.id.emoji_btn).setOnClickListener(this);
        findViewById(R.id.photograph_btn).setOnClickListener(this);
        findViewById(R.id.pic_btn).setOnClickListener(this);
        findViewById(R.id.cancle_btn).setOnClickListener(this);
        root = (XPanelContainer) findViewById(R.id.reply_root);
        root.setOnPanelChangeListener(this);
        root.bindInputer(input);
        // Lets the input's Editable carry emoticon spans built by FansTextBuilder.
        input.setEditableFactory(FansTextBuilder.EMOCTATION_FACORY);
        input.addTextChangedListener(this);
    }

    private void initData() {
        if (secReplyContent != null) {
            // Replying to a reply shows a hint such as "回复5楼" for floor 5.
            input.setHint("回复" + secReplyContent.getReply_floor() + "楼");
        }
        draft = Utils.queryDraft(getCurrentUser().getId() + "_" + postId);
        if (draft == null) {
            // No stored draft yet: create one under the same key so saveDraft has something to
            // update.
            draft = new Draft(getCurrentUser().getId() + "_" + postId);
        }
        if (!TextUtils.isEmpty(draft.getContent())) {
            input.setText(draft.getContent());
            // Puts the cursor after the restored text.
            input.setSelection(draft.getContent().length());
        }
    }

    /**
     * Picks the send state when there is text or at least one photo, otherwise state 1, and makes
     * the input visible.
     */
    private void showEditTextForInput() {
        if (input.length() > 0 || currentPhotos.size() > 0) {
            // 显示发送
            mFunBtn.setDisplayState(3);
        } else {
            // 显示语音
            mFunBtn.setDisplayState(1);
        }
        input.setVisibility(View.VISIBLE);

    }

    /**
     * 点击表情后将其插入输入框
     * 
     * @param view
     */
    @Override
    public void send(EmoticonInfo view) {
        // The emoticon inserts itself into the input.
        view.send(this, input);
    }

    @Override
    public void delete() {
        // The panel's delete key acts as a backspace on the input.
        com.lanravio.rose.utils.txt.TextUtils.backspace(input);
    }

    /** 长按表情 */
    @Override
    public boolean onLongClick(EmoticonInfo view) {
        // Not consuming the long press.
        return false;
    }

    /** 每次点击显示表情，回调 */
    @Override
    public void onShowPopup(EmoticonInfo anchor, EmoticonInfo item, Drawable popupBackground) {

    }

    @Override
    public void onHidePopup(EmoticonInfo view) {

    }

    @Override
    public void onPanelChanged(int lastPanel, int panel) {

    }

    /**
     * Called by the panel container to build a panel view: 2 is the emoticon panel, 3 the photo
     * preview, anything else gets null. postImageLay and postToolLay exist only after panel 3 is
     * built, which is why the pic button checks postToolLay for null.
     */
    @Override
    public View onCreatePanel(int panel) {
        View panelView = null;
        if (panel == 2) {
            mEmoPanel = (EmoticonMainPanel) this.getLayoutInflater().inflate(R.layout.emoticon_aio_panel, null);
            mEmoPanel.setCallBack(this);
            mEmoPanel.init(sessionInfo.curType, this);
            panelView = mEmoPanel;
        }
        else if (panel == 3) {
            choosePhotoView = this.getLayoutInflater().inflate(R.layout.chat_ext_panel_plus, null);
            postImageLay = (LinearLayout) choosePhotoView.findViewById(R.id.post_imagelay);
            postToolLay = (HorizontalScrollView) choosePhotoView.findViewById(R.id.bottom_sv);
            panelView = choosePhotoView;
        }
        return panelView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * While mInputStat is 0, each edit marks the button selected with the send label and picks its
     * state; e.g. deleting the last character with no photos gives state 1.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mInputStat == 0) {
            mFunBtn.setSelected(true);
            mFunBtn.setText(R.string.chat_send);
            if (s.length() > 0 || currentPhotos.size() > 0) {
                // 显示发送
                mFunBtn.setDisplayState(3);
            } else {
                // 显示语音
                mFunBtn.setDisplayState(1);
            }
        }

    }

    // 图片上传与回复结果
    @Override
    public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
        // The superclass sees every result first.
        super.doStuffWithResult(request, result);

        // Upload result: keep the returned path, drop the local photos, then send the reply with
        // the text captured at send time.
        if (request.getMethod().equals("jzy034_8")) {
            Response<UploadFiles> upload = (Response<UploadFiles>) result;
            UploadFiles uploadResult = upload.getData();
            picStringB = uploadResult.getFile_path();
            currentPhotos.clear();
            replyOnPost(msgStr);
        }
        else if (request.getMethod().equals("jzy060")) {
            ToastMaster.popToast(this, result.getMessage());
            RoseApplication.getInstance().quickCache("re_post_success", true);
            postSuccess = true;
            input.getEditableText().clear();
            mFunBtn.setDisplayState(1);
            ReplyPostResponse reply = (ReplyPostResponse) result.getData();
            Intent intent = new Intent();
            if (reply != null) {
                // If the new floor directly follows the caller's highest, e.g. old 7 and new 8,
                // the caller gets a locally built item; otherwise it gets only the old floor, e.g.
                // "7".
                if (reply.getReply_floor() == oldMaxFloor + 1) {
                    PostReplyItem replyItem = new PostReplyItem();
                    replyItem.setReply_id(reply.getReply_id());
                    replyItem.setNick_name(RoseApplication.getInstance().getCurrentUser().getNickname());
                    // msgStr here is the composed text from replyOnPost, including any quote part.
                    replyItem.setReply_content(msgStr);
                    replyItem.setReply_img(picStringB);
                    replyItem.setReply_time(DateUtil.formartCurrentDate("yyyy-MM-dd HH:mm:ss"));
                    replyItem.setReply_type(replyType);
                    replyItem.setUser_img(RoseApplication.getInstance().getCurrentUser().getAvatar());
                    replyItem.setUser_id(RoseApplication.getInstance().getCurrentUser().getId());
                    replyItem.setReply_floor(reply.getReply_floor());
                    intent.putExtra("extra_replypost_item", replyItem);
                    
                }else{
                    intent.putExtra("extra_replypost_floor", String.valueOf(oldMaxFloor));
                }
                // A result is set and the screen closed only when the response carried reply data.
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request, HttpError error) {
        super.onRequestFailed(request, error);
        if (request.getMethod().equals("jzy060")) {
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        }
        else if (request.getMethod().equals("jzy034_8")) {
            if (error.isServerRespondedError()) {
                ToastMaster.shortToast(error.getCauseMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancle_btn:
            finish();
            break;
        case R.id.emoji_btn:
            // The emoji button resets the input state to 0 and toggles between panel 2 and panel
            // 1.
            setInputStat(0);
            if (root.getCurrentPanel() == 2) {
                root.showExternalPanel(1);
            }
            else {
                root.showExternalPanel(2);
            }
            int stat = mFunBtn.getDisplayState();
            if (stat != 2) {
                showEditTextForInput();
            }
            break;
            case R.id.photograph_btn:
            takePhoto();
            break;
            case R.id.pic_btn:
                // With photos already attached and panel 3 built, reopen the existing preview;
                // otherwise go straight to the picker.
                if(postToolLay != null && currentPhotos.size() > 0){
                    root.showExternalPanel(3);
                    postToolLay.setVisibility(View.VISIBLE);
                }else{
                    startChoosePhotoActivity();
                }
            break;
            case R.id.send_btn:
            int state = mFunBtn.getDisplayState();
            // In state 1 the button opens the input and panel 1 instead of sending.
            if (state == 1) {
                showEditTextForInput();
                root.showExternalPanel(1);
            }
            else {
                // Sends when in input state 0 with text, or whenever photos are attached.
                if ((mInputStat == 0 && input.getText().length() > 0) || currentPhotos.size() > 0) {
                    msgStr = input.getText().toString();
                    // Text longer than 3478 characters shows a toast and sends nothing.
                    if (msgStr != null && msgStr.length() > 3478) {
                        ToastMaster.popToast(this, R.string.out_of_max_length);
                        break;
                    }
                    if (currentPhotos.size() > 0) {
                        // The reply request waits for the upload's success handler.
                        sendImage(); // 图片上传完后，会自动调用回复接口
                    }
                    else {
                        replyOnPost(msgStr);
                        // The input is kept until the server has taken the reply, so a failed
                        // reply stays there and in the draft.
                        mFunBtn.setDisplayState(1);
                    }
                }
                else if (mInputStat == 1) {
                    root.hideAllPanel();
                    setInputStat(0);
                }
                else {
                    setInputStat(1);
                }
            }
            break;
        // The "add" tile at the end of the preview row opens the picker.
        case R.id.add_image:
            startChoosePhotoActivity();
            break;
        default:
            break;
        }
    }

    /**
     * A camera photo is given a millisecond-time id and uses its own path as the compressed path,
     * so it is uploaded unchanged.
     */
    @Override
    protected void onPhotoTaked(String picturePath) {
        Photo photo = new Photo();
        photo.id = String.valueOf(System.currentTimeMillis());
        photo.imgPath=picturePath;
        photo.compressedPath = picturePath;
        currentPhotos.add(photo);
        if (currentPhotos.size() > 0) {
            showPhotosPreviewVisible();
        }
        else {
            mHandler.sendEmptyMessageDelayed(SHOW_SOFT_PANEL, SHOW_SOFT_DELAY_TIME);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker received the current selection, so its result replaces the list wholesale
        // rather than adding to it.
        if (requestCode == REQUEST_FOR_CHOOSE_PHOTOS && resultCode == RESULT_OK && data != null) {
            currentPhotos.clear();
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("res_photo_list");
            currentPhotos.addAll(photos);
            if (currentPhotos.size() > 0) {
                showPhotosPreviewVisible();
            }
            else {
                mHandler.sendEmptyMessageDelayed(SHOW_SOFT_PANEL, SHOW_SOFT_DELAY_TIME);
            }
        }
        else if (currentPhotos.size() == 0) {
            mHandler.sendEmptyMessageDelayed(SHOW_SOFT_PANEL, SHOW_SOFT_DELAY_TIME);
        }
    }

    /**
     * Rebuilds the preview row: clears it, adds one thumbnail with a delete button per photo, then
     * appends the add tile while the count is below PhotoGridActivity.MAX_SIZE.
     */
    private void showPhotosPreviewVisible() {
        final View addView = View.inflate(this, R.layout.post_add_def, null);
        if (currentPhotos.size() > 0) {
            root.showExternalPanel(3);
            mFunBtn.setDisplayState(3);
            postToolLay.setVisibility(View.VISIBLE);
            postImageLay.removeAllViews();
            // Same list object as currentPhotos, so a delete here also changes what sendImage
            // uploads.
            final ArrayList<Photo> selectedList = currentPhotos;
            for (final Photo post : selectedList) {
                final View view = View.inflate(this, R.layout.post_images_add, null);
                ImageView delect = (ImageView) view.findViewById(R.id.post_add_dele);
                delect.setTag(post);
                RemoteImageView image = (RemoteImageView) view.findViewById(R.id.post_add_images);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setDefaultImageResource(R.drawable.img_empty_list_auto);
                image.setImageUri(post.getThumbUrl());
                postImageLay.addView(view);
                delect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        postImageLay.removeView(view);
                        selectedList.remove(post);
                        // The add tile is left out when the row is full, so it comes back as the
                        // count drops from MAX_SIZE to MAX_SIZE - 1.
                        if (selectedList.size() == PhotoGridActivity.MAX_SIZE - 1) {
                            RippleButton image = (RippleButton) addView.findViewById(R.id.add_image);
                            image.setOnClickListener(TopicPostReplyActivity.this);
                            postImageLay.addView(addView);
                        }
                        // Removing the last photo with an empty input falls back to state 1.
                        if (selectedList.size() == 0 && input.length() == 0) {
                            mFunBtn.setDisplayState(1);
                        }
                    }
                });
            }
            // After the loop the row holds one child per photo, so with e.g. 3 photos below the
            // maximum, the add tile becomes the fourth child.
            if (selectedList.size() < PhotoGridActivity.MAX_SIZE && postImageLay.getChildCount() <= selectedList.size()) {
                RippleButton image = (RippleButton) addView.findViewById(R.id.add_image);
                image.setOnClickListener(TopicPostReplyActivity.this);
                postImageLay.addView(addView);
            }
            else {
                postImageLay.removeView(addView);
            }
        }
        else {
            postImageLay.removeAllViews();
            RippleButton image = (RippleButton) addView.findViewById(R.id.add_image);
            image.setOnClickListener(TopicPostReplyActivity.this);
            postImageLay.addView(addView);
        }

    }

    /**
     * Every attached photo becomes a "jpg" file item from its compressed path, all in one upload
     * request under the current user's id; the response arrives in doStuffWithResult.
     */
    private void sendImage() {
        UploadFileList req = new UploadFileList();
        ArrayList<Photo> selectedList = currentPhotos;
        FileItem item = null;
        if (selectedList != null) {
            int size = selectedList.size();
            for (int i = 0; i < size; ++i) {
                Photo info = selectedList.get(i);
                item = new FileItem();
                item.setFix("jpg");
                item.setPath(info.compressedPath);
                req.addFile(item);
            }
        }
        RequestHeader header = new RequestHeader("jzy034_8", getCurrentUser().getId());
        RequestForUpload requestForUpload = new RequestForUpload(header, req);
        asynRequest(requestForUpload);
    }

    private void replyOnPost(String message) {
        String APIcode = "jzy060";
        StringBuilder postBuilder = new StringBuilder();
        // Type "2" builds "message&&nick<>floor<>quote"; e.g. text "ok", nick "abc", floor 5 and
        // quote "hi" give "ok&&abc<>5<>hi".
        if (replyType.equals("2")) {
            String mssage = escapeCharacterReplace(message);
            secContent = escapeCharacterReplace(getSecContent(secReplyContent));
            if (secReplyContent != null && !TextUtils.isEmpty(secReplyContent.getReply_img()) && TextUtils.isEmpty(secContent)) {
                // A quoted reply that has an image but no text is quoted as "[图片]".
                secContent = "[图片]";
            }
            postBuilder.append(mssage).append("&&").append(secReplyContent.getNick_name()).append("<>")
                    .append(secReplyContent.getReply_floor()).append("<>").append(secContent);
            // A quoted reply is addressed to that reply's author instead of the post author.
            postUserId = secReplyContent.getUser_id();
        }
        else {
            postBuilder.append(message);
        }
        msgStr = postBuilder.toString();
        PostReplyRequest postReply = new PostReplyRequest();
        postReply.setPost_id(postId);
        postReply.setReply_content(msgStr);
        // Null unless an upload succeeded on this screen.
        postReply.setReply_img_url(picStringB);
        postReply.setReply_type(replyType);
        postReply.setPost_user_id(postUserId);
        Request apiRequest = new Request(RequestHeader.create(APIcode), postReply);
        asynRequest(apiRequest);
    }

    private String getSecContent(PostReplyItem item) {
        // A quoted reply that is itself of type "2" has its stored content passed through
        // getSecReplyContent; other types are quoted as stored.
        if (item.getReply_type() != null && item.getReply_type().equals("2")) {
            return com.lanravio.rose.utils.txt.TextUtils.getSecReplyContent(item.getReply_content());
        }
        return item.getReply_content();
    }

    /**
     * Null or empty input gives "". "&" must be escaped first, or the "&" in "&lt;&gt;" would be
     * escaped again. Example: "a&<>b" becomes "a&amp;&lt;&gt;b", so user text cannot form the "&&"
     * or "<>" separators.
     */
    private String escapeCharacterReplace(String str) {
        return TextUtils.isEmpty(str) ? "" : str.replace("&", "&amp;").replace("<>", "&lt;&gt;");
    }

    protected void setInputStat(int stat) {
        // Acts only on a real change; the button is selected exactly when the input holds text.
        if (stat != mInputStat) {
            input.setVisibility(View.VISIBLE);
            mFunBtn.setSelected(input.getText().length() > 0 ? true : false);

            mInputStat = stat;
        }
    }

    private void startChoosePhotoActivity() {
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("choose_recent_list", true);
        // The current photos go along as the preselection; the result comes back under
        // REQUEST_FOR_CHOOSE_PHOTOS.
        intent.putExtra("selected_photo_list", currentPhotos);
        startActivityForResult(intent, REQUEST_FOR_CHOOSE_PHOTOS);
    }

    private void saveDraft() {
        // Only text is stored, never photos; after a successful reply the draft is emptied so the
        // next visit starts blank.
        if (draft != null) {
            if (postSuccess) {
                draft.setContent("");
            }
            else {
                draft.setContent(input.getText().toString());
            }
            Utils.updateDraft(draft);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after finish, so the draft follows each leave of the
        // screen.
        saveDraft();
    }

    public static void luanchForResult(Activity context, String postId, String replyType, PostReplyItem content,
            String postUserId, int oldMaxFloor) {
        Intent intent = new Intent(context, TopicPostReplyActivity.class);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(REPLY_TYPE, replyType);
        intent.putExtra(SEC_REPLY_CONTENT, content);
        intent.putExtra(POST_USER_ID, postUserId);
        intent.putExtra(OLD_MAX_FLOOR, oldMaxFloor);
        // Request code 11; on success the caller receives RESULT_OK with "extra_replypost_item" or
        // "extra_replypost_floor".
        context.startActivityForResult(intent, 11);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }
}
