/*
 * Android service that signs the current user in to an XMPP chat server on a background thread. It
 * turns each incoming chat message into a stored row, a local broadcast and, at times, a
 * notification. onStartCommand starts connect() only when no connection exists and none is being
 * made. connect() builds the connection, registers the close and message listeners, logs in and
 * sends presence, and only then publishes the result in the static connection field.
 * receiveMessage stores each message in CymetoDatabase and broadcasts it, then calls notifyMessage
 * while ChatModuleUtil.notifyMode is false. onDestroy and the close listener both reset
 * connection, so the next start command can connect again.
 */
package com.cymeto.background;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.cymeto.chat.ChatMessages;
import com.cymeto.chat.ChatScreenActivity;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.friendlist.FriendModal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.utils.ChatModuleUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Keeps the chat login. connection is null until logged in, and null again once the service stops
 * or the connection is lost. Incoming chat messages are stored, broadcast to an open chat screen,
 * and notified when no chat screen is open.
 */
public class XMPPService extends Service {

	/**
	 * Static so that other classes can reach it. It is assigned only after login and presence
	 * succeed.
	 */
	public static XMPPConnection connection;

	CymetoDatabase db;
	/**
	 * True while a connect thread is running, so a second start command does not open a parallel
	 * connection.
	 */
	boolean connecting = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created once for each service instance and reused for every message received.
		if (db == null) {
			db = new CymetoDatabase(getApplicationContext());
		}
		// Connects only while a user is signed in, the check SplashActivity makes before starting it.
		if (connection == null && !connecting
				&& "N".equals(StoredValue.getMyStringPref(this, StoredValue.IS_LOG_OUT))) {
			connecting = true;
			new Thread() {
				@Override
				public void run() {
					connect();
					// Cleared whether connect succeeded or returned early, so a later start
					// command can try again.
					connecting = false;
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service after it is killed. The new start
		// command then reconnects if the user is still signed in.
		return START_STICKY;
	}

	private void connect() {
		XMPPConnection con = null;
		try {
			if (ChatModuleUtil.userID == null || ChatModuleUtil.password == null) {
				String email = StoredValue.getMyStringPref(this, StoredValue.EMAIL);
				if (email == null) {
					return;
				}
				ChatModuleUtil.userID = email.replace("@", "_");
				ChatModuleUtil.password = email + "cymeto";
			}
			// The host comes from the cymeto.chat.host system property and falls back to loopback.
			// Port 5222 is the standard XMPP client port, and the third argument is the service
			// name.
			ConnectionConfiguration config = new ConnectionConfiguration(
					System.getProperty("cymeto.chat.host", "127.0.0.1"), 5222, "203.0.113.10");
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// With reconnection off, a dropped link stays dropped until a new start command runs
			// connect() again. Presence is also sent by hand after login instead of automatically.
			config.setReconnectionAllowed(false);
			config.setSendPresence(false);
			con = new XMPPConnection(config);
			con.connect();

			// The listeners compare against this instance, so a late close event from an old
			// connection cannot clear a newer one.
			final XMPPConnection current = con;
			con.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosed() {
					if (connection == current) {
						connection = null;
					}
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					if (connection == current) {
						connection = null;
					}
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void reconnectionSuccessful() {
				}

				@Override
				public void reconnectionFailed(Exception e) {
				}
			});
			// Added before login so messages kept offline, sent on the first presence, are not missed.
			con.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Message message = (Message) packet;
					if (message.getBody() != null && message.getFrom() != null) {
						// The sender id is the part of the address before '@'. For example,
						// "a_b.com@host/Smack" gives "a_b.com", which matches ids built from
						// emails with '@' replaced by '_'.
						receiveMessage(message.getFrom().split("@")[0], message.getBody());
					}
				}
			}, new MessageTypeFilter(Message.Type.chat));

			// Logs in with the resource name "Smack", then announces presence. The field is
			// assigned last, so it only ever holds a connection that has logged in.
			con.login(ChatModuleUtil.userID, ChatModuleUtil.password, "Smack");
			con.sendPacket(new Presence(Presence.Type.available));
			connection = con;
		} catch (Exception e) {
			e.printStackTrace();
			// A failure at any step closes the half-built connection. The field stays null, so a
			// later start command can retry.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// Stored like ChatScreenActivity stores sent messages, with usertype "sender".
	private void receiveMessage(String senderId, String body) {
		String messageType = "text";
		String text = body;
		// A body of the form "mentype2-<type>:<text>" carries its own type, so
		// "mentype2-image:abc.jpg" gives type "image" and text "abc.jpg". Any other body,
		// including the prefix without a colon, is stored whole as "text".
		int colon = body.indexOf(':');
		if (body.startsWith("mentype2-") && colon > 0) {
			messageType = body.substring("mentype2-".length(), colon);
			text = body.substring(colon + 1);
		}
		String myId = ChatModuleUtil.userID;
		// The first 11 characters of this pattern, yyyy-MMM-dd, form the day part that the next
		// line compares.
		String date = new SimpleDateFormat("yyyy-MMM-dd hh:mm aa").format(Calendar.getInstance().getTime());
		String lastDate = db.getDateLast(myId, senderId);
		// Section "1" starts a new day group in the conversation. It is used when there is no
		// earlier message or when the last message's day differs from today's; otherwise the
		// section is "0".
		String section = lastDate != null && lastDate.substring(0, 11).equals(date.substring(0, 11)) ? "0" : "1";
		// The returned object carries the row's database id, which the broadcast passes on as
		// "id".
		ChatMessages stored = db.insertChat(new ChatMessages(myId, senderId, "sender", text, date, "test", section, messageType));

		// The extras repeat the stored row's fields one by one, under the keys that
		// ChatScreenActivity.RECEIVER_ACTION listeners read.
		Intent intent = new Intent(ChatScreenActivity.RECEIVER_ACTION);
		intent.putExtra("id", stored.getID());
		intent.putExtra("user", myId);
		intent.putExtra("sender", senderId);
		intent.putExtra("type", "sender");
		intent.putExtra("message", text);
		intent.putExtra("date", date);
		intent.putExtra("status", "test");
		intent.putExtra("section", section);
		intent.putExtra("messagetype", messageType);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		// Image messages show the word "Image" instead of their text.
		if (!ChatModuleUtil.notifyMode) {
			notifyMessage(senderId, messageType.equals("image") ? "Image" : text);
		}
	}

	// The id is the sender's place in the friend list, the ids ChatScreenActivity cancels on resume.
	private void notifyMessage(String senderId, String text) {
		List<FriendModal> friends = db.getFrindList();
		// A sender not in the friend list gets the list size as its id, a number no friend index
		// uses. Its title is then the raw sender id, and it has no picture. Each friend's email is
		// turned into a chat id the same way connect() does it.
		int notifyId = friends.size();
		String name = senderId;
		String pic = null;
		for (int i = 0; i < friends.size(); i++) {
			if (friends.get(i).getEmail() != null
					&& friends.get(i).getEmail().replace("@", "_").equals(senderId)) {
				notifyId = i;
				name = friends.get(i).getName();
				pic = friends.get(i).getAvtar();
				break;
			}
		}
		Intent chatIntent = new Intent(this, ChatScreenActivity.class);
		chatIntent.putExtra("buddy_id", senderId);
		chatIntent.putExtra("buddy_name", name);
		chatIntent.putExtra("buddy_pic", pic);
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is notifyId, so each friend index gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces its extras with the latest ones. All unknown senders share
		// a single one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, chatIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(name)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification, so one notification
		// shows per friend, holding the newest message.
		manager.notify(notifyId, builder.build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is cleared before disconnecting. The close listener then sees that connection
		// no longer equals its instance and leaves it alone, and other classes stop seeing the
		// connection at once.
		if (connection != null) {
			XMPPConnection con = connection;
			connection = null;
			con.disconnect();
		}
	}
}
