/*
 * Renders a chat conversation as list rows, picking the outgoing or incoming layout by message
 * owner. Each row then shows an image with its upload percentage, a voice clip, a flower count or
 * text, depending on content type. Voice clips play through one SoundPlayer at a time:
 * currentPlayed tracks the playing message, its IS_PLAYING extension drives the row animation, and
 * updateItem redraws just that row. A clip with no local file is downloaded and remembered in
 * prepared. The observer registered in the constructor plays it once the download table reports
 * success, and releasePlayer stops playback and unregisters that observer.
 */
package com.lanravio.rose.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.framework.Session;
import com.lanravio.framework.adapter.ListAdapter;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.framework.image.RoundImageProcessor;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.rose.R;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.media.SoundPlayer;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.txt.FansText;
import com.lanravio.rose.widget.MessageDialog;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ChattingAdapter extends ListAdapter<ChatMessage> {
	/**
	 * Outgoing (owner's) messages use type 0 and incoming ones type 1; getItemViewType returns
	 * nothing else.
	 */
	private static final int MESSAGE_TO = 0;
	private static final int MESSAGE_FROM = 1;
	private OnItemClickListener onItemClickListener;
	/**
	 * Message whose clip is playing now, or null when nothing plays. play replaces it and the end
	 * listener clears it.
	 */
	private ChatMessage currentPlayed;
	private SoundPlayer soundPlayer;
	/**
	 * Latest message whose clip had to be downloaded before playing; the observer plays it and
	 * resets this to null. Tapping another undownloaded clip overwrites it, so only one clip waits
	 * at a time.
	 */
	private ChatMessage prepared;
    /**
     * Extension key whose presence on a message makes renderChat run the voice animation; its
     * value is never read.
     */
    protected static final String IS_PLAYING = "isPlaying";
    private DownloadManagerContentObserver mObserver = new DownloadManagerContentObserver();
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Watches the download table and its descendants so a voice clip still downloading can start
	 * once it completes; releasePlayer, when the chat closes, stops watching.
	 */
	public ChattingAdapter(Context context) {
		super(context);
		mContext.getContentResolver().registerContentObserver(
				DownloadProvider.DownloadTableMetaData.CONTENT_URI, true, mObserver);
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage message = mList.get(position);
		if (message.isFromOnwer()) {
			return MESSAGE_TO;
		} else {
			return MESSAGE_FROM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMessage message = mList.get(position);
		int viewType = getItemViewType(position);
		// ListView only hands back a convertView from the same type's pool, so a recycled row
		// already has the matching layout and only needs re-rendering.
		if (convertView == null) {
			switch (viewType) {
			case MESSAGE_TO:
				convertView = inflatView(R.layout.item_chatting_to);
				break;
			case MESSAGE_FROM:
				convertView = inflatView(R.layout.item_chatting_from);
				break;
			default:
				break;
			}
		}
		render(convertView, message, viewType);
		return convertView;
	}

	private void render(View convertView, ChatMessage message, int viewType) {
		switch (viewType) {
		case MESSAGE_FROM:
		case MESSAGE_TO:
			renderChat(convertView, message, viewType);
			break;

		default:
			break;
		}
	}

	/**
	 * The outgoing layout has no unread marker, and the incoming one has no progress bar or status
	 * icon, so those references stay null for the other side. Further down they are touched only
	 * in branches for the matching side.
	 */
	private void renderChat(View convertView, final ChatMessage message,
			int viewType) {
		RemoteImageView avatar = null;
		ImageView flowersMark = null;
		TextView content = null;
		RemoteImageView contentImage = null;
		TextView sendTime = null;
		ProgressBar progress = null;
		ImageView statuImageView = null;
		TextView recordingDuration = null;
		ImageView playRecording = null; // 播放动画
		LinearLayout recordingLayout = null;
		FrameLayout commonLayout = null; // 放图片和文字的layout

		final View shown;
		View unreadMessageMark = null; // 语音未播放标记

		switch (viewType) {
		case MESSAGE_TO:
			avatar = ViewHolder.get(convertView, R.id.chat_avatar);
			content = ViewHolder.get(convertView, R.id.chatting_content_itv);
			contentImage = ViewHolder.get(convertView, R.id.chatting_content_iv);
			flowersMark = ViewHolder.get(convertView, R.id.flower_iv);
			sendTime = ViewHolder.get(convertView, R.id.show_time_tv);
			progress = ViewHolder.get(convertView, R.id.sending_bar);
			statuImageView = ViewHolder.get(convertView, R.id.reply_send);
			recordingDuration = ViewHolder.get(convertView, R.id.recording_duration);
			playRecording = ViewHolder.get(convertView, R.id.play_recording);
			recordingLayout = ViewHolder.get(convertView, R.id.recording_layout);
			commonLayout = ViewHolder.get(convertView, R.id.common_layout);
			break;

		case MESSAGE_FROM:
			avatar = ViewHolder.get(convertView, R.id.chat_avatar);
			content = ViewHolder.get(convertView, R.id.chatting_content_itv);
			contentImage = ViewHolder.get(convertView, R.id.chatting_content_iv);
			flowersMark = ViewHolder.get(convertView, R.id.flower_iv);
			sendTime = ViewHolder.get(convertView, R.id.show_time_tv);
			recordingDuration = ViewHolder.get(convertView, R.id.recording_duration);
			playRecording = ViewHolder.get(convertView, R.id.play_recording);
			recordingLayout = ViewHolder.get(convertView, R.id.recording_layout);
			commonLayout = ViewHolder.get(convertView, R.id.common_layout);
			unreadMessageMark = ViewHolder.get(convertView, R.id.unread_message_mark);
			break;
		default:
			break;
		}
		// Reset first because rows are recycled; only the flower branch shows the mark again.
		flowersMark.setVisibility(View.GONE);


		avatar.setBitmapTransformation(new RoundImageProcessor(mContext));
		if(message.getContentType() == 1){
			commonLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.GONE);
			contentImage.setVisibility(View.VISIBLE);
			recordingLayout.setVisibility(View.GONE);
			// Upload percentage stored as a string extension. Any value other than null or "100",
			// such as "45", is overlaid on the image as "45%".
			String percent=(String) message.getExtension("progress");
			if(percent!=null&&!"100".equals(percent)){
				content.setText(percent+"%");
				content.setVisibility(View.VISIBLE);
			}else{
				content.setText("");
			}
			final String uri=Utils.getImageUri(message);
			contentImage.setImageUri(R.drawable.img_empty_list_mini,uri);
			contentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onItemClickListener != null){
						onItemClickListener.onImageClick(uri);
					}
				}
			});
		}else if(message.getContentType() == 2){
			commonLayout.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.VISIBLE);
			recordingDuration.setText(message.getLength() + "\"");
			
			int	len;
			// Padding grows with clip length, capped at 20 seconds. An 8-second clip gets w20 +
			// 8×w6, while a 35-second clip gets the same as a 20-second one, w20 + 20×w6.
			if(message.getLength() > 20){
				len = 20;
			}else{
				len = message.getLength();
			}
			int padding = ViewUtils.getDimenPx(R.dimen.w20) + 
					ViewUtils.getDimenPx(R.dimen.w6) * len;
			//设置播放动画留白
			if(message.isFromOnwer()){
				// The owner's bubble puts the length-based space on the left and others' bubbles
				// put it on the right, with the fixed w20 on the opposite side.
				playRecording.setPadding(padding, 0, ViewUtils.getDimenPx(R.dimen.w20), 0);
			}else{
				playRecording.setPadding(ViewUtils.getDimenPx(R.dimen.w20), 0, padding, 0);
			}
			AnimationDrawable drawable = (AnimationDrawable)playRecording.getDrawable();
			// When no clip is playing, the animation is stopped and held on frame index 2.
			if(message.getExtension(IS_PLAYING) != null){
				drawable.start();
			}else{
				drawable.stop();
				drawable.selectDrawable(2);
			}
			
			recordingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the clip that is already playing acts as stop: the player is
					// released, the flag is cleared and that row is redrawn.
					if(message == currentPlayed){
						if(soundPlayer != null){
							soundPlayer.release();
						}
						if(currentPlayed != null){
							currentPlayed.removeExtension(IS_PLAYING);
							updateItem(currentPlayed);
							currentPlayed = null;
						}
					}else{
						// Status 5 marks the clip as heard, which hides the unread mark on
						// incoming voice rows. It is saved before playback starts.
						if(message.getStatus() != 5){
							message.setStatus(5);
							MessageDbHelper.DEFAULT_HELPER.update(message);
						}
						String path = message.getLocalPath();
						// With no local path or a missing file, the clip is downloaded first. A
						// non-null path from downloadRecord plays at once and is saved; otherwise
						// prepared lets the observer play it when the download finishes.
						if(!TextUtils.isEmpty(path)){
							File file = new File(path);
							if(!file.exists()){
								prepared = message;
								path = Utils.downloadRecord(message);
								if(path != null){
									message.setLocalPath(path);
									play(message);
									MessageDbHelper.DEFAULT_HELPER.update(message);
								}
							}else{
								play(message);
							}
						}else{
							prepared = message;
							path = Utils.downloadRecord(message);
							if(path != null){
								message.setLocalPath(path);
								play(message);
								MessageDbHelper.DEFAULT_HELPER.update(message);
							}
						}
					}
				}
			});
		}else{
			commonLayout.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.GONE);
			recordingLayout.setVisibility(View.GONE);
			// Content type 4 shows the flower icon and the body as a count, so body 9 gives "x9朵".
			// Any type not handled above falls through to text.
			if (message.getContentType() == 4) {
				flowersMark.setVisibility(View.VISIBLE);
				content.setText("x" + message.getBody()+ "朵");
			} else {
				if (message.getBody() != null) {
					content.setText(new FansText(message.getDisplyContent(),
							3));
				} else {
					content.setText("");
				}

			}
		}

		// The time is shown only when the message is flagged for it, has a positive send time and
		// the formatter returns non-empty text.
		if (message.isShowSendTime() && message.getSendTime() > 0) {
			String dateStr = DateUtil.parseTimeForCurrentChat(new Date(message
					.getSendTime()));
			if (!TextUtils.isEmpty(dateStr)) {
				sendTime.setVisibility(View.VISIBLE);
				sendTime.setText(dateStr);
			} else {
				sendTime.setVisibility(View.GONE);
			}
		} else {
			sendTime.setVisibility(View.GONE);
		}

		// Incoming messages from this participant id get a fixed local avatar instead of a remote
		// one.
		if(!message.isFromOnwer() && message.getParticipantId() != null && message.getParticipantId().equals("100000@redrose")){
			avatar.setImageResource(R.drawable.icon_avatar_official);
		}else {
			Integer gender = (Integer)message.getExtension("gender");
			// The female placeholder is used only when gender is exactly 0; null or any other
			// value falls back to the male placeholder while the avatar uri loads.
			avatar.setImageUri(gender == null || gender != 0 ? R.drawable.icon_avatar_chat_male_s : R.drawable.icon_avatar_chat_female_s,  (String)message.getExtension("avatar"));
		}
		

		if (message.isFromOnwer()) {
			// Status 4 shows the reply_send icon, 0 shows the progress bar, and 1 or 3 show
			// neither. Any other status leaves both as the recycled row last had them.
			if (message.getStatus() == 4) {
				statuImageView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			} else if (message.getStatus() == 0) {
				statuImageView.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else if (message.getStatus() == 1||message.getStatus() == 3) {
				statuImageView.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
			}
			// Cleared so that an avatar listener from a recycled incoming row does not stay on an
			// outgoing row.
			avatar.setOnClickListener(null);
		} else {
			if(message.isVoice() && message.getStatus() != 5){
				unreadMessageMark.setVisibility(View.VISIBLE);
			}else{
				unreadMessageMark.setVisibility(View.GONE);
			}
			
			avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onAvatarClick();
					}
				}
			});
		}
		if(message.isText()){
			shown = commonLayout;
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// isMoveUp is true when the message view's top is at or below the list's top
					// on screen; it is passed to MessageDialog.
					final int[] loc = new int[2];
					mListView.getLocationOnScreen(loc);
					int listTop = loc[1];
					shown.getLocationOnScreen(loc);
					int msgViewTop = loc[1];
					boolean isMoveUp = msgViewTop >= listTop? true:false;
					MessageDialog d = new MessageDialog(mContext, isMoveUp);
					d.setOnPopViewClickedListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Copies the raw body, not the display text from getDisplyContent.
							ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(message.getBody());
						}
					});
					d.show(shown);
					return true;
				}
			});
		}else{
			// Removed so that a recycled row no longer offers copying for non-text content.
			convertView.setOnLongClickListener(null);
		}
	}
	
	/**
	 * Does nothing without a local path. Stops any current clip and redraws its row, then flags
	 * and starts the new clip and redraws its row so the animation runs. The end listener clears
	 * the flag the same way.
	 */
	private void play(ChatMessage message){
		String path = message.getLocalPath();
		if(!TextUtils.isEmpty(path)){
			if(soundPlayer != null){
				soundPlayer.release();
			}
			if(currentPlayed != null){
				currentPlayed.removeExtension(IS_PLAYING);
				updateItem(currentPlayed);
			}
			currentPlayed = message;
			currentPlayed.addExtension(IS_PLAYING, "true");
			soundPlayer = new SoundPlayer(path);
			soundPlayer.play();
			soundPlayer.setOnPlayEndListener(new SoundPlayer.OnPlayEndListener() {
				@Override
				public void onPlayEnd() {
					currentPlayed.removeExtension(IS_PLAYING);
					updateItem(currentPlayed);
					currentPlayed  = null;
				}
			});
			updateItem(message);
		}
	}
	
	/**
	 * Finds the row at list index plus one minus the first visible position, so index 5 with row 2
	 * first visible gives child 4. Any exception while finding or drawing the row is caught and
	 * printed.
	 */
	public void updateItem(ChatMessage message){
		try {
			int index = mList.indexOf(message);
			int firstPos = mListView.getFirstVisiblePosition();
			View view = mListView.getChildAt(index+1-firstPos);
			render(view, message, getItemViewType(index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void releasePlayer(){
		if(soundPlayer != null){
			soundPlayer.release();
		}
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	public interface OnItemClickListener {
		public void onAvatarClick();
		public void onImageClick(String url);
	}
	
	/**
	 * The Handler is created on the thread that constructs the adapter, so onChange runs on that
	 * thread's looper.
	 */
	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Does nothing unless a clip is waiting. Otherwise it scans the downloading AMR
			// entries for a successful one named "record_<id>.amr" for prepared, such as
			// "record_42.amr" for id 42.
			if(prepared != null){
				HashMap<String , DownloadInfo> downloads = Session.getInstance().getDownloadManager().getDownloadingAmr();
				for(DownloadInfo download:downloads.values()){
					boolean isComplete = DownloadProvider.DownloadTableMetaData.isStatusSuccess(download.mStatus);
					if(isComplete){
						if(("record_" + prepared.getId() + ".amr").equals(download.mPackageName)){
							try {
								// The save path is rebuilt from the id rather than read from the
								// download entry. On success the clip plays, is saved and the wait
								// ends; on failure the error is printed and prepared stays set for
								// a later change.
								String filePath = Helper.generateSaveFile(prepared.getId() + ".amr", "audio/amr", 0, 0, 0);
								prepared.setLocalPath(filePath);
								play(prepared);
								MessageDbHelper.DEFAULT_HELPER.update(prepared);
								prepared = null;
								return;
							} catch (Helper.GenerateSaveFileError e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
}
