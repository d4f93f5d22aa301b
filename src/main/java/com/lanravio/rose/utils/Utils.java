/*
 * Static helpers shared across the app. Server calls go through HttpTaskExecutor and report back
 * through the listener interfaces at the end of the class. Chat permission is cached in SP for
 * each pair of users, and rose and VIP packages are cached in static lists that fall back to
 * built-in defaults. Recent-conversation rows and drafts are greenDAO rows keyed by owner plus
 * participant or key; writes to recent rows are serialized on RECENT_LOCK and followed by change
 * notifications. The remaining helpers cover jids, md5, input checks, money handled as two-decimal
 * BigDecimal, age and due-date text, cache size and apk install.
 */
package com.lanravio.rose.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.SP;
import com.lanravio.framework.Session;
import com.lanravio.framework.download.DownloadInfo;
import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.framework.download.Helper;
import com.lanravio.rose.Constants;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.BriefInfo;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.ReceiveFlowerItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.entity.VipItem;
import com.lanravio.rose.api.request.ChatStatusRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.RoseListResponse;
import com.lanravio.rose.api.response.ChatStatusResponse;
import com.lanravio.rose.api.response.RegisterResultResponse;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UserHomeInfoResponse;
import com.lanravio.rose.api.response.VipList;
import com.lanravio.rose.db.DaoFactory;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDDraft;
import com.lanravio.rose.db.greendao.GDDraftDao;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessageDao;
import com.lanravio.rose.db.greendao.GDUserAddress;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactColumns;
import com.lanravio.rose.xmpp.packet.MessageSenderExtension;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;
import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * 应用的通用工具: 帐号、聊天、鲜花与VIP、本地数据(最近会话、草稿、收货地址)、金额与文字格式、系统
 */
public class Utils {
	/** 官方帐号的jid */
	private static final String OFFICAL_JID = "100000@redrose";
	/** jid的resource, 与XmppClient登录时用的相同 */
	private static final String JID_RESOURCE = "rose";
	/**
	 * Passed to String.split as a regular expression; it contains no regex metacharacters, so it
	 * matches literally.
	 */
	private static final String PICTURE_URL_SEPARATOR = "@X@";
	private static final String MIME_TYPE_AMR = "audio/amr";

	/** 最近会话表的写操作互斥, 保证同一用户与同一对方只有一行 */
	private static final Object RECENT_LOCK = new Object();

	/** 从服务端取到的鲜花、VIP套餐, 进程内缓存 */
	private static List<RoseItem> roseItems;
	/**
	 * Like roseItems, this stays null until the server returns a non-empty list, and an empty list
	 * never replaces it.
	 */
	private static List<VipItem> vipItems;

	/* ======================== 帐号 ======================== */

	/**
	 * 向服务端申请游客帐号(jzy042). 回复头中带user_id和pwd
	 */
	public static void createVisitorAccount(final OnVisitorAccountCreatedListener listener) {
		Request request = new Request(new RequestHeader("jzy042"), null);
		HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {

			@Override
			public void onResponse(ApiResponse<?> response) {
				Response<?> resp = (Response<?>) response;
				// The id is read from the response header first and otherwise from a
				// RegisterResultResponse body; if neither has one, creation fails with the
				// server's message.
				String id = resp.getUserId();
				if (id == null && resp.getData() instanceof RegisterResultResponse) {
					id = ((RegisterResultResponse) resp.getData()).getUser_id();
				}
				if (id == null) {
					listener.onCreateFailed(resp.getMessage());
				} else {
					// A missing pwd falls back to Constants.DEFAULT_PASSWORD.
					listener.onVistorAccountCreated(id, resp.getPwd() != null ? resp.getPwd()
							: Constants.DEFAULT_PASSWORD);
				}
			}

			@Override
			public void onError(HttpError error) {
				listener.onCreateFailed(error.getCauseMessage());
			}
		});
	}

	/**
	 * 清除本机登录的帐号: 用户资料, 以及该帐号的通知; 数据库中按帐号保存的数据留着, 重新登录后还在
	 */
	public static void loginOut() {
		User.get().logout();
		RoseApplication application = RoseApplication.getInstance();
		((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Wakes observers of ContactColumns.CONTENT_URI after the account's profile and
		// notifications are gone.
		application.getContentResolver().notifyChange(ContactColumns.CONTENT_URI, null);
	}

	/**
	 * 小写16进制的md5
	 */
	public static String md5(String text) {
		try {
			// Hashes the UTF-8 bytes of text; a null text throws NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, so
				// the 16 digest bytes give 32 characters; for example, byte -1 becomes "ff".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a MessageDigest algorithm that every Java platform must provide, so this
			// branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 1开头的11位手机号
	 */
	public static boolean isPhoneNum(String text) {
		// matches requires the whole string to fit the pattern: "12345678901" passes, while a
		// 10-digit number or one with a leading "+" fails.
		return text != null && text.matches("1\\d{10}");
	}

	/**
	 * 密码长度6到16位
	 */
	public static boolean validatePassword(String password) {
		// Only the length is checked, 6 to 16 characters inclusive; the characters themselves are
		// not.
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	/**
	 * 是否有输入框为空(只有空白也算空)
	 */
	public static boolean hasEmpty(EditText... views) {
		for (EditText view : views) {
			// Stops at the first blank field; when no views are passed, the result is false.
			if (TextUtils.isEmpty(view.getText().toString().trim())) {
				return true;
			}
		}
		return false;
	}

	/* ======================== 聊天 ======================== */

	/**
	 * 用户id补全为jid: "id@redrose", withResource时再加"/resource"; 已是jid的去掉resource后使用
	 */
	public static String complateUserJid(String userId, boolean withResource) {
		// A string containing @ is treated as a jid and stripped to its bare form while keeping
		// its own host, so "42@host/res" becomes "42@host". Otherwise the configured server name
		// is appended.
		String jid = userId.contains("@") ? StringUtils.parseBareAddress(userId) : userId + "@"
				+ Constants.XMPP_SERVER_NAME;
		return withResource ? jid + "/" + JID_RESOURCE : jid;
	}

	public static Contact convertTo(MessageSenderExtension extension) {
		return contact(extension.getUserId(), extension.getNickname(), extension.getAvatar(), extension.getGender());
	}

	public static Contact convertTo(UserHomeInfoResponse info) {
		return contact(info.getUser_id(), info.getNick_name(), info.getUser_img(), info.getGender());
	}

	public static Contact convertTo(BriefInfo info) {
		return contact(info.getUser_id(), info.getNick_name(), info.getUser_img(), info.getGender());
	}

	public static Contact convertTo(GoodsItem item) {
		return contact(item.getUser_id(), item.getNick_name(), item.getUser_img(), item.getGender());
	}

	public static Contact convertTo(ReceiveFlowerItem item) {
		return contact(item.getUser_id(), item.getNick_name(), item.getUser_img(), item.getGender());
	}

	/**
	 * Every convertTo overload funnels into this method, so a Contact's jid is built by
	 * complateUserJid without a resource.
	 */
	private static Contact contact(String userId, String nickname, String avatar, int gender) {
		Contact contact = new Contact();
		contact.setUserJid(complateUserJid(userId, false));
		contact.setNickname(nickname);
		contact.setAvatar(avatar);
		contact.setGender(gender);
		return contact;
	}

	/**
	 * 记下当前用户能否与userId聊天(送花、购买后可以聊)
	 */
	public static void setChatEnalbe(String userId, boolean enable) {
		// Stored as 1 or 0 under a key made from the current user's id and userId, so each account
		// keeps its own answers.
		new SP(Constants.ApplicationExtra.CHAT_ENABLE).putInt(chatEnableKey(userId), enable ? 1 : 0);
	}

	private static String chatEnableKey(String userId) {
		// For example, current user 7 and userId "9" give the key "7_9".
		return User.get().getId() + "_" + userId;
	}

	/**
	 * 当前用户能否与userId聊天. 本地记过且不要求refresh时直接回答, 否则问服务端(jzy012)并记下结果;
	 * 请求失败时sendSuccess为false
	 */
	public static void asynGetIfCanChat(Context context, boolean refresh, final String userId,
			final OnIfCanChatListener listener) {
		// -1 means no answer has been stored for this pair.
		final int cached = new SP(Constants.ApplicationExtra.CHAT_ENABLE).getInt(chatEnableKey(userId), -1);
		// When refresh is false, a stored answer returns at once without a request, and
		// sendSuccess is true.
		if (!refresh && cached != -1) {
			listener.onResult(true, cached == 1);
			return;
		}
		ChatStatusRequest body = new ChatStatusRequest();
		body.setOther_id(userId);
		Request request = new Request(RequestHeader.create("jzy012"), body);
		HttpTaskExecutor.getInstance().execute(request, new ResponseListener<ApiResponse<?>>() {

			@Override
			public void onResponse(ApiResponse<?> response) {
				ChatStatusResponse status = (ChatStatusResponse) response.getData();
				// A missing body counts as not allowed. The answer is stored before the listener
				// hears it, so the next non-refresh call is served locally.
				boolean canChat = status != null && status.getStatus() == 1;
				setChatEnalbe(userId, canChat);
				listener.onResult(true, canChat);
			}

			@Override
			public void onError(HttpError error) {
				// On failure, canChat falls back to the stored answer, or to false when nothing
				// was stored.
				listener.onResult(false, cached == 1);
			}
		});
	}

	/**
	 * 图片消息显示的地址: 本地文件还在时用本地文件, 否则用服务端地址
	 */
	public static String getImageUri(ChatMessage message) {
		String localPath = message.getLocalPath();
		// An empty localPath skips the file check; the fallback is the message body, which holds
		// the remote address.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
			return "file://" + localPath;
		}
		return message.getBody();
	}

	/**
	 * 语音消息的本地文件. 已下载完时返回路径; 否则开始(或继续)下载并返回null,
	 * 下载任务标题为"&lt;id&gt;.amr", packageName为"record_&lt;id&gt;.amr"
	 */
	public static String downloadRecord(ChatMessage message) {
		String title = message.getId() + ".amr";
		DownloadManager downloadManager = Session.getInstance().getDownloadManager();
		// Download tasks are looked up by title, so each message id maps to one task.
		DownloadInfo info = downloadManager.getDownloadingAmr().get(title);
		if (info != null) {
			// Any task not yet in a success state returns null, and nothing new is enqueued.
			if (!DownloadProvider.DownloadTableMetaData.isStatusSuccess(info.mStatus)) {
				return null;
			}
			try {
				// The saved file's path is rebuilt from the title and MIME type. If the file is
				// gone, the finished task is removed and the download starts over below.
				String path = Helper.generateSaveFile(title, MIME_TYPE_AMR, 0, 0L, 0);
				if (new File(path).exists()) {
					return path;
				}
			} catch (Helper.GenerateSaveFileError e) {
				// If no save path can be generated, null is returned and no new download starts.
				return null;
			}
			downloadManager.remove(info.mId);
		}
		// The message body is used as the download URL. The method still returns null here, and a
		// later call finds the new task by its title.
		DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(message.getBody()));
		request.setPackageName("record_" + title);
		request.setTitle(title);
		request.setMimeType(MIME_TYPE_AMR);
		request.setShowRunningNotification(false);
		downloadManager.enqueue(request);
		return null;
	}

	/* ======================== 鲜花与VIP ======================== */

	/**
	 * 服务端套餐到达前使用的鲜花套餐
	 */
	public static List<RoseItem> getDefaultRoseItems() {
		List<RoseItem> items = new ArrayList<RoseItem>();
		// Counts and prices are paired by index, so DEFAULT_FLOWERS_PRICE_ARRAY must be at least
		// as long as the count array.
		for (int i = 0; i < Constants.DEFAULT_FLOWERS_COUNT_ARRAY.length; i++) {
			RoseItem item = new RoseItem();
			item.setRose_number(Constants.DEFAULT_FLOWERS_COUNT_ARRAY[i]);
			item.setPrice(Constants.DEFAULT_FLOWERS_PRICE_ARRAY[i]);
			items.add(item);
		}
		return items;
	}

	/**
	 * 鲜花套餐(jzy037). 已取到过且不要求refresh时直接回答; 请求失败时给已取到的或默认的套餐
	 *
	 * @param showDialog 请求期间显示等待框
	 */
	public static void asynGetRoseItems(Context context, boolean showDialog, boolean refresh,
			final OnRoseItemsLoadedListener listener) {
		// Unless refresh is set, the static cache answers at once on the calling thread.
		if (!refresh && roseItems != null) {
			listener.onRoseItemsLoaded(roseItems);
			return;
		}
		Request request = new Request(RequestHeader.create("jzy037"), null);
		HttpTaskExecutor.getInstance().execute(context, showDialog, request, null,
				new ResponseListener<ApiResponse<?>>() {

					@Override
					public void onResponse(ApiResponse<?> response) {
						RoseListResponse list = (RoseListResponse) response.getData();
						// Only a non-empty list replaces the cache; an empty or missing list keeps
						// the earlier one.
						if (list != null && list.getItems() != null && !list.getItems().isEmpty()) {
							roseItems = list.getItems();
						}
						// Fallback order is the cached list, then a freshly built default list,
						// which is not itself cached.
						listener.onRoseItemsLoaded(roseItems != null ? roseItems : getDefaultRoseItems());
					}

					@Override
					public void onError(HttpError error) {
						// A failed request is not reported as an error; the listener gets the same
						// fallback list as above.
						listener.onRoseItemsLoaded(roseItems != null ? roseItems : getDefaultRoseItems());
					}
				});
	}

	private static List<VipItem> getDefaultVipItems() {
		List<VipItem> items = new ArrayList<VipItem>();
		// As with roses, months and prices are paired by index, so DEFAULT_VIP_PRICE_ARRAY must be
		// at least as long as DEFAULT_VIP_MONTH_ARRAY.
		for (int i = 0; i < Constants.DEFAULT_VIP_MONTH_ARRAY.length; i++) {
			VipItem item = new VipItem();
			item.setVip_number(Constants.DEFAULT_VIP_MONTH_ARRAY[i]);
			item.setPrice(Constants.DEFAULT_VIP_PRICE_ARRAY[i]);
			items.add(item);
		}
		return items;
	}

	/**
	 * VIP套餐(jzy045), 同asynGetRoseItems
	 */
	public static void asynGetVipItems(Context context, boolean showDialog, boolean refresh,
			final OnVipItemsLoadedListener listener) {
		// Same flow as asynGetRoseItems, with vipItems as the cache and jzy045 as the request.
		if (!refresh && vipItems != null) {
			listener.onVipItemsLoaded(vipItems);
			return;
		}
		Request request = new Request(RequestHeader.create("jzy045"), null);
		HttpTaskExecutor.getInstance().execute(context, showDialog, request, null,
				new ResponseListener<ApiResponse<?>>() {

					@Override
					public void onResponse(ApiResponse<?> response) {
						VipList list = (VipList) response.getData();
						if (list != null && list.getItems() != null && !list.getItems().isEmpty()) {
							vipItems = list.getItems();
						}
						listener.onVipItemsLoaded(vipItems != null ? vipItems : getDefaultVipItems());
					}

					@Override
					public void onError(HttpError error) {
						listener.onVipItemsLoaded(vipItems != null ? vipItems : getDefaultVipItems());
					}
				});
	}

	/* ======================== 最近会话 ======================== */

	private static GDRecentMessageDao recentMessageDao() {
		return DaoFactory.getDaoSession().getGDRecentMessageDao();
	}

	private static WhereCondition ownerIs(String ownerId) {
		// A null owner is matched with IS NULL, because SQL equality with NULL never matches a
		// row.
		return ownerId == null ? GDRecentMessageDao.Properties.OwerId.isNull()
				: GDRecentMessageDao.Properties.OwerId.eq(ownerId);
	}

	/**
	 * 当前用户的最近会话行
	 */
	private static QueryBuilder<GDRecentMessage> recentMessages() {
		// Every query built on this is limited to the current user's rows.
		return recentMessageDao().queryBuilder().where(ownerIs(User.get().getId()));
	}

	private static GDRecentMessage findRecentMessage(String ownerId, String participantId) {
		// limit(1) keeps only the first row when more than one matches.
		List<GDRecentMessage> list = recentMessageDao().queryBuilder()
				.where(ownerIs(ownerId), GDRecentMessageDao.Properties.ParticipantId.eq(participantId)).limit(1)
				.list();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 当前用户与participantId(对方jid, 通知类为帖子id或消息id)的会话, 没有时为null
	 */
	public static GDRecentMessage queryRencentMessage(String participantId) {
		return findRecentMessage(User.get().getId(), participantId);
	}

	/**
	 * 保存会话行: 同一用户与同一对方已有行时更新它, 否则新增(所属用户为空时填当前用户)
	 */
	public static void insertOrUpdateRecentMessage(GDRecentMessage message) {
		int type;
		// The lookup and the write happen under one lock, so two threads saving the same owner and
		// participant cannot both insert a new row.
		synchronized (RECENT_LOCK) {
			if (message.getOwerId() == null) {
				message.setOwerId(User.get().getId());
			}
			if (message.getId() == null) {
				// An unsaved message takes the id of an existing row for the same owner and
				// participant, so the save overwrites that row instead of adding a second one.
				GDRecentMessage saved = findRecentMessage(message.getOwerId(), message.getParticipantId());
				if (saved != null) {
					message.setId(saved.getId());
				}
			}
			// The type is decided before insertOrReplace, since greenDAO may fill in the key
			// during the insert.
			type = message.getId() == null ? DaoFactory.TYPE_INSERT : DaoFactory.TYPE_UPDATE;
			recentMessageDao().insertOrReplace(message);
		}
		// Listeners are notified after the lock is released.
		notifyRecentMessageChanged(type, Collections.singletonList(message));
	}

	/**
	 * 通知最近会话的监听者, 以及观察ContactColumns.CONTENT_URI的未读数显示
	 */
	private static void notifyRecentMessageChanged(int type, List<? extends GDRecentMessage> messages) {
		// Sends the operation type and rows through DaoFactory first, then the content-URI change.
		DaoFactory.notifyDataChanged(GDRecentMessage.class, type, messages);
		RoseApplication.getInstance().getContentResolver().notifyChange(ContactColumns.CONTENT_URI, null);
	}

	/**
	 * 当前用户的聊天会话(不含通知), 新的在前
	 */
	public static List<GDRecentMessage> queryRecentChatMessages() {
		// msgType 2 marks notification rows (see queryNotifications), so every other type counts
		// as chat here.
		return recentMessages().where(GDRecentMessageDao.Properties.MsgType.notEq(2))
				.orderDesc(GDRecentMessageDao.Properties.SendTime).list();
	}

	public static List<RecentMessage> convertToRecentMessages(List<GDRecentMessage> messages) {
		// A null list gives null, and an empty list gives an empty list.
		if (messages == null) {
			return null;
		}
		List<RecentMessage> result = new ArrayList<RecentMessage>();
		for (GDRecentMessage message : messages) {
			result.add(new RecentMessage(message));
		}
		return result;
	}

	public static void delete(RecentMessage message) {
		synchronized (RECENT_LOCK) {
			// A message with an id is deleted by that id. Otherwise its row is looked up by owner
			// and participant, and nothing happens when no row is found.
			GDRecentMessage saved = message.getId() != null ? message : findRecentMessage(message.getOwerId(),
					message.getParticipantId());
			if (saved == null) {
				return;
			}
			recentMessageDao().deleteByKey(saved.getId());
		}
		// The notification carries the message as passed in, even when the deleted row was found
		// by lookup.
		notifyRecentMessageChanged(DaoFactory.TYPE_DELETE, Collections.singletonList(message));
	}

	public static void update(GDRecentMessage message) {
		// Uses the same lookup and lock as insertOrUpdateRecentMessage, so a message without an id
		// is inserted or merged into its existing row.
		insertOrUpdateRecentMessage(message);
	}

	/**
	 * 批量更新已保存的会话行
	 */
	public static void updateAll(List<GDRecentMessage> messages) {
		// An empty list returns before taking the lock and sends no notification.
		if (messages.isEmpty()) {
			return;
		}
		synchronized (RECENT_LOCK) {
			// updateInTx updates rows by key, so each message must already have an id.
			recentMessageDao().updateInTx(messages);
		}
		notifyRecentMessageChanged(DaoFactory.TYPE_UPDATE, messages);
	}

	/**
	 * 话题回复通知(msgType 2, contentType 5), 新的在前
	 */
	public static List<GDRecentMessage> queryPostReplys() {
		return queryNotifications(5);
	}

	/**
	 * 收花通知(msgType 2, contentType 6), 新的在前
	 */
	public static List<GDRecentMessage> queryPostRewards() {
		return queryNotifications(6);
	}

	/**
	 * Filters the current user's notification rows by contentType; the callers pass 5 for replies
	 * and 6 for flowers.
	 */
	private static List<GDRecentMessage> queryNotifications(int contentType) {
		return recentMessages().where(GDRecentMessageDao.Properties.MsgType.eq(2),
				GDRecentMessageDao.Properties.ContentType.eq(contentType))
				.orderDesc(GDRecentMessageDao.Properties.SendTime).list();
	}

	/**
	 * 有新回复的话题数
	 */
	public static long queryPostReplyCounts() {
		// Counts rows with unread > 0, that is topics, not the sum of their unread counts: three
		// unread replies on one topic count as 1.
		return recentMessages().where(GDRecentMessageDao.Properties.MsgType.eq(2),
				GDRecentMessageDao.Properties.ContentType.eq(5), GDRecentMessageDao.Properties.UnReadCount.gt(0))
				.count();
	}

	/**
	 * 未读的收花通知数
	 */
	public static int queryPostRewardCounts() {
		// Unlike queryPostReplyCounts, this sums unread counts, so rows with 2 and 3 unread give
		// 5.
		return sumUnread(queryPostRewards());
	}

	/**
	 * 当前用户全部未读数(聊天与通知)
	 */
	public static int queryUnreadMessageCount() {
		// Rows with zero unread are filtered out by the query, and the rest are summed in Java.
		return sumUnread(recentMessages().where(GDRecentMessageDao.Properties.UnReadCount.gt(0)).list());
	}

	private static int sumUnread(List<GDRecentMessage> messages) {
		int count = 0;
		for (GDRecentMessage message : messages) {
			count += message.getUnReadCount();
		}
		return count;
	}

	/* ======================== 草稿 ======================== */

	private static GDDraft findDraft(String ownerId, String key) {
		QueryBuilder<GDDraft> builder = DaoFactory.getDaoSession().getGDDraftDao().queryBuilder();
		// A null owner is matched with IS NULL, the same way ownerIs handles recent rows.
		builder.where(ownerId == null ? GDDraftDao.Properties.OwerId.isNull() : GDDraftDao.Properties.OwerId
				.eq(ownerId), GDDraftDao.Properties.Key.eq(key));
		List<GDDraft> list = builder.limit(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 当前用户的草稿, 没有时为null
	 */
	public static GDDraft queryDraft(String key) {
		return findDraft(User.get().getId(), key);
	}

	/**
	 * 保存当前用户的草稿; 内容为空时删除
	 */
	public static void updateDraft(GDDraft draft) {
		GDDraftDao dao = DaoFactory.getDaoSession().getGDDraftDao();
		if (draft.getOwerId() == null) {
			draft.setOwerId(User.get().getId());
		}
		// An unsaved draft adopts the id of the stored draft for the same owner and key, so saving
		// overwrites that draft.
		if (draft.getId() == null) {
			GDDraft saved = findDraft(draft.getOwerId(), draft.getKey());
			if (saved != null) {
				draft.setId(saved.getId());
			}
		}
		// Empty content deletes the stored row and clears the id, so the next non-empty save
		// inserts again; if no row is stored, nothing is written.
		if (TextUtils.isEmpty(draft.getContent())) {
			if (draft.getId() != null) {
				dao.deleteByKey(draft.getId());
				draft.setId(null);
			}
		} else {
			dao.insertOrReplace(draft);
		}
	}

	/* ======================== 收货地址 ======================== */

	/**
	 * @param key 用户id+地址id
	 */
	public static GDUserAddress queryUserAddress(String key) {
		// load looks the row up by primary key and returns null when it is absent.
		return DaoFactory.getDaoSession().getGDUserAddressDao().load(key);
	}

	public static void updateUserAddress(GDUserAddress address) {
		// insertOrReplace overwrites any row with the same key.
		DaoFactory.getDaoSession().getGDUserAddressDao().insertOrReplace(address);
	}

	/**
	 * @param key 用户id+地址id
	 */
	public static void deleteUserAddress(String key) {
		DaoFactory.getDaoSession().getGDUserAddressDao().deleteByKey(key);
	}

	/* ======================== 金额与文字格式 ======================== */

	private static BigDecimal money(float value) {
		// Going through Float.toString keeps the float's short decimal form: 0.1f becomes 0.1 and
		// then 0.10, while new BigDecimal(0.1f) would carry the float's binary error. HALF_UP
		// rounds 12.345 to 12.35.
		return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * 精确到分的a - b
	 */
	public static float floatSubFloat(float a, float b) {
		// Both operands are rounded to cents first: 0.3f - 0.1f becomes 0.30 - 0.10 = 0.20,
		// returned as 0.2f.
		return money(a).subtract(money(b)).floatValue();
	}

	/**
	 * 精确到分的a + b
	 */
	public static float floatAddFloat(float a, float b) {
		return money(a).add(money(b)).floatValue();
	}

	/**
	 * 两位小数, 如"12.50"
	 */
	public static String formatMoney(float value) {
		// toPlainString avoids exponent notation and keeps the two-place scale, so 12.5f prints as
		// "12.50".
		return money(value).toPlainString();
	}

	/**
	 * 如"¥12.50"
	 */
	public static String formartRmb(float value) {
		return "¥" + formatMoney(value);
	}

	/**
	 * 如"¥30"
	 */
	public static String formartRmb(int value) {
		// Integer amounts are printed as they are, without decimals.
		return "¥" + value;
	}

	/**
	 * 有小数时才显示小数
	 */
	private static String trimmedMoney(float value) {
		BigDecimal money = money(value);
		// Zero is handled separately so it prints as "0". stripTrailingZeros turns 10.00 into
		// 1E+1, which toPlainString prints as "10", and turns 12.50 into "12.5".
		return money.signum() == 0 ? "0" : money.stripTrailingZeros().toPlainString();
	}

	/**
	 * 如"12元"、"12.5元"
	 */
	public static String ifShowDecimalPointYuan(float value) {
		return trimmedMoney(value) + "元";
	}

	/**
	 * 如"¥12"、"¥12.5"
	 */
	public static String ifShowDecimalPointRMB(float value) {
		return "¥" + trimmedMoney(value);
	}

	/**
	 * VIP到期时间, 如"2016-01-01到期"
	 */
	public static String formatDueTime(String endTime) {
		if (TextUtils.isEmpty(endTime)) {
			return "";
		}
		// Parsing with "yyyy-MM-dd" reads only the leading date, so a value with a time part still
		// parses. Text that cannot be parsed is shown as it is before "到期".
		Date date = DateUtil.parse(endTime, "yyyy-MM-dd");
		return (date == null ? endTime : DateUtil.formart(calendar(date))) + "到期";
	}

	/**
	 * 由生日("yyyy-MM-dd")算出的年龄, 如"25岁"; 不是日期时原样返回
	 */
	public static String getAgeByBirthdayString(String birthday) {
		if (TextUtils.isEmpty(birthday)) {
			return "";
		}
		Date date = DateUtil.parse(birthday, "yyyy-MM-dd");
		if (date == null) {
			return birthday;
		}
		Calendar birth = calendar(date);
		Calendar now = Calendar.getInstance();
		// Takes the year difference and lowers it by one while this year's birthday is still
		// ahead: for someone born 1990-05-01, on 2015-04-30 the month is earlier, so 25 becomes
		// 24.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		// A birthday in the future gives a negative age, which is clamped to 0.
		return Math.max(age, 0) + "岁";
	}

	private static Calendar calendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 以"@X@"连接的图片地址, 为空时返回null
	 */
	public static String[] splitPictureUrls(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return null;
		}
		return urls.split(PICTURE_URL_SEPARATOR);
	}

	/* ======================== 系统 ======================== */

	/**
	 * 应用在manifest中的meta-data, 没有时为defaultValue
	 */
	public static String getMetaDataValue(String name, String defaultValue) {
		Context context = RoseApplication.getInstance();
		try {
			// GET_META_DATA is required, otherwise info.metaData is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(name) != null) {
				// String.valueOf also covers values the Bundle holds as numbers or booleans.
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the default value is returned.
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * 磁盘缓存目录, subDir为null时为缓存根目录
	 */
	public static File getDiskCachePath(String subDir) {
		return com.lanravio.framework.utils.Utils.getDiskCachePath(subDir);
	}

	/**
	 * 磁盘缓存的字节数
	 */
	public static long sizeOfDiskCache() {
		return sizeOf(getDiskCachePath(null));
	}

	private static long sizeOf(File file) {
		// Walks the tree recursively and sums file lengths. For a missing path or an unreadable
		// directory, listFiles returns null, which adds 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * 打开系统安装界面安装apk
	 */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type lets the system installer handle the intent.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity, such as the application, start the
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/* ======================== 回调 ======================== */

	public interface OnVisitorAccountCreatedListener {
		void onVistorAccountCreated(String id, String password);

		void onCreateFailed(String reason);
	}

	public interface OnIfCanChatListener {
		/**
		 * @param sendSuccess 是否得到回答
		 * @param canChat 能否聊天
		 */
		void onResult(boolean sendSuccess, boolean canChat);
	}

	public interface OnRoseItemsLoadedListener {
		void onRoseItemsLoaded(List<RoseItem> roseItems);
	}

	public interface OnVipItemsLoadedListener {
		void onVipItemsLoaded(List<VipItem> vipItems);
	}
}
