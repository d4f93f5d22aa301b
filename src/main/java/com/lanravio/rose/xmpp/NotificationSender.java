/*
 * Builds and posts Android notifications for chat messages, server messages and generic app
 * events, each opening an activity through an immutable PendingIntent. Each send method lazily
 * fetches the system NotificationManager and builds through newNotification, which on API 26+
 * creates the channel first. Notification ids decide which notifications replace each other. Chat
 * text, image and voice use ids 2, 3 and 4; other chat types and the server, default and article
 * notifications all use id 0. The alert throttle uses a static timestamp, so it is shared by every
 * instance.
 */
package com.lanravio.rose.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChooseGenderActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.MessageFilter;
import com.lanravio.rose.utils.txt.FansTextBuilder;

public class NotificationSender {
	private android.app.NotificationManager mNotificationManager;
	/**
	 * The application instance serves as context for intents, strings and the media player.
	 */
	private Context context = RoseApplication.getInstance();
	private final static boolean VERBER_SURRPORTED = false;
	private static final String CHANNEL_ID = "message";

	/**
	 * Static because a new sender is created per incoming message; an instance field would reset
	 * the 10-second throttle every time.
	 */
	private static long lastNotifyTime = 0;
	MediaPlayer mMediaPlayer;

	public NotificationSender() {
		// MediaPlayer.create returns null when the sound cannot be loaded, which playVoice checks.
		mMediaPlayer = MediaPlayer.create(context, R.raw.messsage);
	}

	public void sendMessageReceived(final Contact from,
			final ChatMessage message) {
		playAlert();
		if (mNotificationManager == null) {
			mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Intent msgDetailIntent;
		// Users with a completed profile, and visitors, go to the main screen; others are sent to
		// gender selection first. Either way the extra selects the message tab.
		if (User.get().isComplatedProfile()||User.get().isVisitor()) {
			msgDetailIntent = new Intent(context, MainActivity.class);
		} else {
			msgDetailIntent = new Intent(context,
					ChooseGenderActivity.class);
		}
		msgDetailIntent.putExtra("check_position", MainActivity.TAB_MESSAGE);
		msgDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means intents to the same activity share one
		// PendingIntent, whose extras are replaced by the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				msgDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int notifyId = 0;
		CharSequence notifyText = "";
		// Content types 0, 1 and 2 map to ids 2, 3 and 4. Any other type keeps id 0, with its text
		// produced by the session filter from the type combined with direction.
		switch (message.getContentType()) {
		case 0: {
			notifyId = 0x02;
			notifyText = getPalinText(message.getBody());
			break;
		}
		case 1: {
			notifyId = 0x03;
			notifyText = "发过来一张图片";
			break;
		}
		case 2: {
			notifyId = 0x04;
			notifyText = "发过来一段语音";
			break;
		}
		default: {
			int type = RecentMessage.makeType(message.getContentType(),
					message.getDirection());
			notifyText = MessageFilter.SESSION_FILTER.filter(type,
					message.getBody());
			break;
		}
		}

		Notification notification = newNotification(notifyText, from.getDisplayNickname(),
				notifyText, contentIntent);
		// Assigning rather than OR-ing replaces any flags the builder set; auto-cancel dismisses
		// the notification on tap.
		notification.flags = notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notifyId, notification);
	}
	
	/**
	 * setLatestEventInfo已在API 23去掉: 用Notification.Builder建通知, API 26起放在通知渠道中
	 */
	private Notification newNotification(CharSequence ticker, CharSequence title, CharSequence text,
			PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.rose_logo)
				.setTicker(ticker).setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(text).setContentIntent(contentIntent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists with this id does not add a second one, so
			// calling this for every notification is harmless.
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context
					.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		return builder.getNotification();
	}
	
	private String getPalinText(String message){
		return new FansTextBuilder(message, 3).toPlainText();
	}

	public void sendServerMessage(final ChatMessage message) {
		playAlert();
		if (mNotificationManager == null) {
			mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Intent msgDetailIntent;
		if (User.get().isComplatedProfile()||User.get().isVisitor()) {
			msgDetailIntent = new Intent(context, MainActivity.class);
		} else {
			msgDetailIntent = new Intent(context,
					ChooseGenderActivity.class);
		}
		msgDetailIntent.putExtra("check_position", MainActivity.TAB_MESSAGE);
		msgDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				msgDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int notifyId = 0x00;
		// The body is shown as-is under the fixed title "系统".
		CharSequence notifyText = message.getBody();

		Notification notification = newNotification(notifyText, "系统", notifyText,
				contentIntent);
		notification.flags = notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notifyId, notification);
	}

	public void sendDefaultFormatted(String title, String content,
			Class<?> toClass, Bundle params, boolean vibration) {

		if (vibration) {
			playAlert();

		}
		if (mNotificationManager == null) {
			mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent(context, toClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (params != null) {
			intent.putExtras(params);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// An empty title falls back to the app name, which also serves as the ticker.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}

		Notification notification = newNotification(title, title, content, contentIntent);
		notification.flags = notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(0, notification);
	}

	public void sendArticleFormatted(String content,
			Class<?> toClass, Bundle params, boolean vibration) {

		if (vibration) {
			playAlert();
		}
		if (mNotificationManager == null) {
			mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent(context, toClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (params != null) {
			intent.putExtras(params);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = context.getString(R.string.app_name);

		Notification notification = newNotification(title, title, content, contentIntent);
		notification.flags = notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(0, notification);
	}
	// plays the alert sound at most once every 10 seconds
	private void playAlert() {
		// Example: calls at 0 s and 5 s play once; a call at 10.001 s plays again. The timestamp
		// moves even when voice is off, so the quiet window starts regardless.
		if (System.currentTimeMillis() - lastNotifyTime > 10000) {
			lastNotifyTime = System.currentTimeMillis();
			if (User.get().isVoiceOn()) {
				playVoice();
			}
			if (User.get().isViberOn()) {

			}

		}
	}

	public void playVoice() {
		if (mMediaPlayer != null) {
			// A sound already playing is not restarted.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		}
	}
}
