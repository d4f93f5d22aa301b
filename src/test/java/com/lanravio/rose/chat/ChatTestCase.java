package com.lanravio.rose.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.RoseTestCase;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.service.XmppService;
import com.lanravio.rose.xmpp.XmppClient;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rosestub.server.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the chat tests: accounts on the stand-in, the app started as one of them (the test is
 * the host that runs XmppService), and a second user "elsewhere" on a plain Smack connection.
 */
public abstract class ChatTestCase extends RoseTestCase {
	private final List<XMPPConnection> elsewhere = new ArrayList<XMPPConnection>();
	private ServiceController<XmppService> service;

	@After
	public void disconnect() {
		for (XMPPConnection c : elsewhere) {
			c.disconnect();
		}
		XmppClient client = RoseApplication.getInstance().getXmppClient();
		if (client != null) {
			client.loginOut();
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A phone account on the stand-in with a complete profile. */
	protected static Store.UserRecord account(String nickName, int gender) {
		Store store = server.getStore();
		synchronized (store) {
			Store.UserRecord u = store.newUser(0);
			u.nickName = nickName;
			u.gender = gender;
			u.isUpdate = 1;
			return u;
		}
	}

	/** The app as this device left it after logging in as u (the visitor account of the start comes first). */
	protected static void signIn(Store.UserRecord u) {
		waitFor("visitor account", () -> User.get().getId() != null);
		User user = User.get();
		user.storeId(u.id);
		user.storeXmppPassword(u.xmppLogin());
		user.storeLoginType(u.loginType);
		user.storeNickname(u.nickName);
		user.storeGender(u.gender);
		user.storeComplatedProfile(true);
	}

	protected static Store.UserRecord withRoses(Store.UserRecord u, int roses) {
		synchronized (server.getStore()) {
			u.roseNumber = roses;
		}
		return u;
	}

	protected static void signInWithRoses(Store.UserRecord me) {
		signIn(me);
		User.get().storeRoseNumber(me.roseNumber);
	}

	/** Starts MainActivity (on the given tab, -1 = as launched) and logs in to XMPP as the app's user. */
	protected MainActivity startMain(int tab) {
		Intent intent = new Intent(app(), MainActivity.class);
		if (tab >= 0) {
			intent.putExtra("check_position", tab);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitOnline(User.get().getId());
		return main;
	}

	/** Plays the host: runs the XmppService starts that the app asked for. */
	protected void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(XmppService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	protected void waitOnline(final String id) {
		waitFor(id + " online", () -> {
			runServices();
			return server.getXmpp().isOnline(id);
		});
	}

	protected static ActivityController<ChatActivity> openChat(MainActivity main, Store.UserRecord other) {
		ChatActivity.launch(main, contact(other));
		return Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup();
	}

	/** The chat with other as stored on this device, newest first. */
	protected static List<ChatMessage> history(Store.UserRecord me, Store.UserRecord other) {
		return MessageDbHelper.DEFAULT_HELPER.query(me.id, other.id + "@redrose", Long.MAX_VALUE, 100);
	}

	/** Logs in elsewhere as the user with the given resource. */
	protected XMPPConnection elsewhere(String id, String resource) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getXmpp().getPort(),
				"redrose");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		elsewhere.add(c);
		c.login(id, server.user(id).xmppLogin(), resource);
		return c;
	}

	protected static PacketCollector chats(XMPPConnection c) {
		return c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
	}

	/** The next message the collector gets, while the app's main looper runs. */
	protected static Message next(PacketCollector collector) {
		Message[] got = new Message[1];
		waitFor("message", () -> (got[0] = (Message) collector.pollResult()) != null);
		return got[0];
	}

	/** Sends a text chat message with the app's JSON body. */
	protected static void say(XMPPConnection from, String toId, String text) {
		say(from, toId, 0, text, 0);
	}

	/** Sends a chat message of the given content type (1 picture, 2 voice of length seconds, 4 flowers). */
	protected static void say(XMPPConnection from, String toId, int contentType, String content, int length) {
		Message m = new Message(toId + "@redrose", Message.Type.chat);
		m.setBody(new ChatMessage.JsonBody(contentType, content, length).toJson());
		from.sendPacket(m);
	}

	protected static Contact contact(Store.UserRecord u) {
		Contact contact = new Contact();
		contact.setUserJid(u.id + "@redrose");
		contact.setNickname(u.nickName);
		contact.setGender(u.gender);
		return contact;
	}

	/** The intent of the last screen started, which must be of the given class. */
	protected static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The intent of the next screen started, waiting for it while the main looper runs. */
	protected static Intent next(Class<? extends Activity> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
		return started(type);
	}

	/** The list's laid-out row showing text in the TextView with the given id, or null. */
	protected static View row(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			View tv = child.findViewById(textId);
			if (tv instanceof TextView && text.equals(((TextView) tv).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	/** Taps the view showing exactly this text in the latest dialog. */
	protected static void tapInDialog(String text) {
		View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (found == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		found.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The TextView under v that shows the text, or null. */
	protected static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
