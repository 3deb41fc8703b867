/*
 * Hosts one chat conversation with a single buddy: it loads stored history from CymetoDatabase
 * into a ListView, sends typed text and uploaded picture links over the shared XMPPService
 * connection, and appends incoming messages delivered by a local broadcast. Outgoing text goes
 * from the send button through sendMessage, which sends the packet, then stores the row and shows
 * it on the main thread. Pictures go from the gallery picker through onActivityResult, which
 * decodes, scales and compresses them into the shared bos field. UploadImageNetworkRequest then
 * posts those bytes, and handle_uploadimage sends the returned path as an "image" message. An
 * emoji popup and a multi-select delete mode round out the screen.
 */
package com.cymeto.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymeto.background.XMPPService;
import com.cymeto.database.CymetoDatabase;
import com.cymeto.helper.ImageLoader;
import com.cymeto.helper.CymetoGlobal;
import com.cymeto.helper.StoredValue;
import com.cymeto.main.R;
import com.cymeto.main.emotilib.EmojiconEditText;
import com.cymeto.main.emotilib.EmojiconGridView;
import com.cymeto.main.emotilib.EmojiconsPopup;
import com.cymeto.main.emotimodel.Emojicon;
import com.cymeto.utils.ChatModuleUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatScreenActivity extends Activity implements View.OnClickListener, AbsListView.MultiChoiceModeListener {

	Context context;

	String tag = "chatlog";

	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread; list and adapter updates below rely on this.
	 */
	private Handler mHandler = new Handler();

	EmojiconEditText edt_enterMessage;

	ImageView img_send, img_back, Img_pic, img_emoti;
	ImageView img_attach;

	TextView txt_senderName;

	ListView listView;

	CustomChatMessagesAdapter msgAdapter;

	/**
	 * Starts empty and is replaced by the stored history once setListAdapter runs. Sent and
	 * received messages are appended to whichever list this field holds at that time.
	 */
	List<ChatMessages> list_msgs = new ArrayList<ChatMessages>();

	CymetoDatabase db;

	RelativeLayout relative_root;

	EmojiconsPopup popup;

	String myID, sender_ID;

	/**
	 * formattedDate is written by getCurrentDate and read later by the posted Runnable in
	 * sendMessage, so it must be refreshed before every send.
	 */
	String str_edtMSG, formattedDate, user_type;

	XMPPConnection connection;

	/**
	 * Action string that both registration of MessageReceiver and any sender of chat broadcasts
	 * must use for the message to reach this screen.
	 */
	public static final String RECEIVER_ACTION = "com.chat";
	String TAG = "chatlog";
	MessageReceiver messageRec = null;
	Boolean calledfromupload = false;
	/**
	 * Points at the file last opened in onActivityResult; it is only used there to test that the
	 * file can be opened.
	 */
	Uri outputFileUri = null;
	/**
	 * Holds the compressed PNG bytes between onActivityResult and the background upload task,
	 * which reads them when it runs.
	 */
	ByteArrayOutputStream bos = null;
	/**
	 * Request code passed to the gallery picker; onActivityResult handles any code other than 100
	 * in its gallery branch.
	 */
	int GALLERY_PICTURE = 1;
	/**
	 * Last bitmap decoded and rotated in the requestCode 100 branch of onActivityResult.
	 */
	Bitmap bit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat_screen);

		// All view lookup, intent parsing, receiver registration and popup wiring happen in
		// initComponent, after the layout is set so the findViewById calls resolve.
		initComponent();
	}

	private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
		iconToBeChanged.setImageResource(drawableResourceId);
	}

	/**
	 * Only acts when some view holds focus, because the window token used to hide the keyboard
	 * comes from that focused view.
	 */
	private void hideSoftKeyboard() {
		if (ChatScreenActivity.this.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) ChatScreenActivity.this.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(ChatScreenActivity.this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	private void initComponent() {
		context = this;
		relative_root = (RelativeLayout) findViewById(R.id.main_view);
		txt_senderName = (TextView) findViewById(R.id.textView_SenderName);
		listView = (ListView) findViewById(R.id.listView_chat);
		edt_enterMessage = (EmojiconEditText) findViewById(R.id.editText_message);
		img_send = (ImageView) findViewById(R.id.imageView_sendNow);
		img_back = (ImageView) findViewById(R.id.imageView_Back);
		Img_pic = (ImageView) findViewById(R.id.imageView_profile);
		img_emoti = (ImageView) findViewById(R.id.imageView_smilie);
		img_attach = (ImageView) findViewById(R.id.imageView_attachNow);

		// The buddy id from the launching intent is used both as the history key and to build the
		// XMPP recipient in sendMessage.
		sender_ID = getIntent().getStringExtra("buddy_id");
		txt_senderName.setText(getIntent().getStringExtra("buddy_name"));
		connection = XMPPService.connection;
		messageRec = new MessageReceiver();
		// Registered with the local broadcast manager, so only broadcasts sent inside this app
		// with the action "com.chat" reach MessageReceiver; it is removed again in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageRec, new IntentFilter(RECEIVER_ACTION));

		// The shared flag is true while this screen is open and in front; onResume sets it again
		// and onPause and onBackPressed clear it.
		ChatModuleUtil.notifyMode = true;

		// The image loader is a shared global created on first use with the application context,
		// so it does not hold on to this activity.
		if (CymetoGlobal.imageLoader == null)
			CymetoGlobal.imageLoader = new ImageLoader(getApplicationContext());

		// The buddy picture is loaded only when the intent carries a "buddy_pic" extra; otherwise
		// the layout's default image stays.
		if (getIntent().getStringExtra("buddy_pic") != null) {
			CymetoGlobal.imageLoader.DisplayImage((getIntent().getStringExtra("buddy_pic")), Img_pic);
		}

		myID = ChatModuleUtil.userID;
		db = new CymetoDatabase(getApplicationContext());

		// Posted instead of called directly, so the history query runs after onCreate has
		// finished; it then replaces the empty adapter set up below.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setListAdapter(myID, sender_ID);
			}
		});

		/** ********* Click Listener ****** */
		img_send.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_emoti.setOnClickListener(this);
		img_attach.setOnClickListener(this);

		/** ********* listview set ************** */
		msgAdapter = new CustomChatMessagesAdapter(this, R.layout.chat_screen_items, list_msgs);
		// Until the posted setListAdapter runs, the list shows this adapter over the still empty
		// list_msgs.
		listView.setAdapter(msgAdapter);
		// Modal multi-choice makes a long press start the contextual action mode whose callbacks
		// are the ActionMode methods of this class.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(this);

		hideSoftKeyboard();

		// The popup is anchored to the root layout and later sized to match the soft keyboard, so
		// it can sit exactly where the keyboard is.
		popup = new EmojiconsPopup(relative_root, this);

		popup.setSizeForSoftKeyboard();
		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				edt_enterMessage.append(emojicon.getEmoji());
			}
		});
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				// A synthetic key-down DEL event is sent to the text field so the emoji backspace
				// key deletes the same way the keyboard's delete key does.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				edt_enterMessage.dispatchKeyEvent(event);
			}
		});

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Any dismissal of the popup, whether by the toggle button or by the keyboard
				// closing, sets the button back to the face icon.
				changeEmojiKeyboardIcon(img_emoti, R.drawable.ic_face_grey);
			}
		});

		popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

			@Override
			public void onKeyboardOpen(int keyBoardHeight) {

			}

			@Override
			public void onKeyboardClose() {
				// When the soft keyboard closes, the popup sized to it is dismissed too, which
				// also resets the icon through the dismiss listener.
				if (popup.isShowing())
					popup.dismiss();
			}
		});

		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				edt_enterMessage.append(emojicon.getEmoji());
			}
		});

		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

			@Override
			public void onEmojiconBackspaceClicked(View v) {
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
				edt_enterMessage.dispatchKeyEvent(event);
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.imageView_Back:
			onBackPressed();
			break;

		case R.id.imageView_smilie:
			changeKeyboard();
			break;

		case R.id.imageView_sendNow:

			// Refreshes formattedDate before sending, because the Runnable in sendMessage reads
			// the field to stamp and group the new message.
			getCurrentDate();

			str_edtMSG = edt_enterMessage.getText().toString();

			try {
				// Whitespace-only input is not sent; for example "   " trims to length 0 and
				// nothing happens.
				if (str_edtMSG != null && str_edtMSG.trim().length() != 0) {
					sendMessage(str_edtMSG, "text");
				}

			} catch (XMPPException e) {
				e.printStackTrace();
			}

			break;
		case R.id.imageView_attachNow:
			sendAttachment();
			break;

		default:
			break;
		}
	}

	/**
	 * Formats the current time with the pattern "yyyy-MMM-dd hh:mm aa", stores it in formattedDate
	 * and returns it; callers here use the stored field.
	 */
	private String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd hh:mm aa");
		formattedDate = df.format(c.getTime());
		return formattedDate;
	}

	/** Toggle between text keyboard and emoji keyboard Popup ***/
	private void changeKeyboard() {

		// If the popup is hidden and the keyboard is already up, the emoji grid is shown over it
		// right away. Otherwise the text field is focused, the popup is queued with
		// showAtBottomPending and the keyboard is requested. A second tap dismisses the popup.
		if (!popup.isShowing()) {

			// If keyboard is visible, simply show the emoji popup
			if (popup.isKeyBoardOpen()) {
				popup.showAtBottom();
				changeEmojiKeyboardIcon(img_emoti, R.drawable.ic_action_keyboard);
			}

			// else, open the popup first and simultaneously show the emoji
			// popup
			else {
				edt_enterMessage.setFocusableInTouchMode(true);
				edt_enterMessage.requestFocus();
				popup.showAtBottomPending();
				InputMethodManager inputMethodManager = (InputMethodManager) ChatScreenActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(edt_enterMessage, InputMethodManager.SHOW_IMPLICIT);
				changeEmojiKeyboardIcon(img_emoti, R.drawable.ic_action_keyboard);
			}
		}

		else {
			popup.dismiss();
		}
	}

	/**
	 * The XMPP send happens first. Only after it succeeds is the text field cleared, and the
	 * database write and list update are posted to the main thread. A null connection returns
	 * before anything changes. Any exception is caught here and the method returns without adding
	 * a row.
	 */
	private void sendMessage(final String str_edtMSG, final String msg_type) throws XMPPException {
		Message msg;
		try {
			// The recipient JID is sender_ID joined to a fixed server host with the Smack
			// resource, and the message is sent as a chat type.
			msg = new Message(sender_ID + "@203.0.113.10/Smack", Message.Type.chat);
			// The type is prefixed to the body, so a text "hi" is sent as "mentype2-text:hi" and
			// an uploaded picture as "mentype2-image:" followed by its path.
			msg.setBody("mentype2-" + msg_type + ":" + str_edtMSG);
			if (XMPPService.connection == null) {
				return;
			}
			XMPPService.connection.sendPacket(msg);
			
			
			
			// Only reached after sendPacket returns, so a failed send leaves the typed text in the
			// field.
			edt_enterMessage.setText("");
			user_type = "user";

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The section value passed to ChatMessages marks the first message of a day:
					// "1" when there is no history or the last stored date is on another day, "0"
					// when it is on the same day.
					if (db.getMessageHistory(myID, sender_ID).isEmpty()) {
						list_msgs.add(db.insertChat(new ChatMessages(myID, sender_ID, user_type, str_edtMSG, formattedDate, "test", "1", msg_type)));
						msgAdapter.notifyDataSetChanged();
						listView.setSelection(msgAdapter.getCount() - 1);

					} else {

						String lastdate = (db.getDateLast(myID, sender_ID));
						// substring(0, 11) keeps the date part of the "yyyy-MMM-dd hh:mm aa"
						// pattern, so two times on the same day compare equal whatever the clock
						// time.
						if (lastdate.substring(0, 11).equals(formattedDate.substring(0, 11))) {
							
							list_msgs.add(db.insertChat(new ChatMessages(myID, sender_ID, user_type, str_edtMSG, formattedDate, "test", "0", msg_type)));
							msgAdapter.notifyDataSetChanged();
							listView.setSelection(msgAdapter.getCount() - 1);
						} else {
							list_msgs.add(db.insertChat(new ChatMessages(myID, sender_ID, user_type, str_edtMSG, formattedDate, "test", "1", msg_type)));
							msgAdapter.notifyDataSetChanged();
							listView.setSelection(msgAdapter.getCount() - 1);
						}
					}
				}
			});
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Clears the shared flag while the screen is not in front.
	 */
	protected void onPause() {
		super.onPause();
		ChatModuleUtil.notifyMode = false;
	}

	protected void onResume() {
		super.onResume();
		ChatModuleUtil.notifyMode = true;

		// Cancels notifications with ids 0 up to one less than the number of friends stored in the
		// database; with 3 friends, ids 0, 1 and 2 are cancelled.
		for (int i = 0; i < db.getFrindList().size(); i++) {
			cancelNotification(this, i);
		}
	}

	/**
	 * Cancels one notification by id through the system NotificationManager; declared static so it
	 * needs only a Context.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {

		String serviceName = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(serviceName);
		notificationManager.cancel(notifyId);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ChatModuleUtil.notifyMode = false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Unregisters the receiver that initComponent registered, so broadcasts stop reaching this
	 * finished activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageRec);
	}

	/**
	 * Runs on the main thread for each local "com.chat" broadcast and copies its extras into a new
	 * list row; it does not write to the database.
	 */
	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String str_from = intent.getStringExtra("sender");
			final String str_user = intent.getStringExtra("user");
			final String str_type = intent.getStringExtra("type");
			final String str_message = intent.getStringExtra("message");
			final String str_date = intent.getStringExtra("date");
			final String str_status = intent.getStringExtra("status");
			final String str_section = intent.getStringExtra("section");
			final String str_msg_type = intent.getStringExtra("messagetype");
			// A broadcast without an "id" extra gives the row id 0.
			final int id = intent.getIntExtra("id", 0);

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// The "user" extra is passed first and the "sender" extra second, the same
					// order sendMessage uses for myID and sender_ID.
					ChatMessages received = new ChatMessages(str_user, str_from, str_type, str_message, str_date, str_status, str_section, str_msg_type);
					received.setID(id);
					list_msgs.add(received);
					msgAdapter.notifyDataSetChanged();
					listView.setSelection(msgAdapter.getCount() - 1);

				}
			});
		}
	}

	/**
	 * Loads history only when both ids are present; if either is null the current list_msgs is
	 * kept. A new adapter is built either way and the list scrolls to the last row.
	 */
	private void setListAdapter(final String userID, final String senderID) {
		if (userID != null && senderID != null)
			list_msgs = db.getMessageHistory(userID, senderID);
		msgAdapter = new CustomChatMessagesAdapter(ChatScreenActivity.this, R.layout.chat_screen_items, list_msgs);
		listView.setAdapter(msgAdapter);
		listView.setSelection(msgAdapter.getCount() - 1);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// Hides the header bar while the selection menu is shown; onDestroyActionMode shows it
		// again.
		findViewById(R.id.linear_header).setVisibility(View.GONE);

		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.chat_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		// Returning false tells the framework the menu was not changed after creation.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.delete:
			SparseBooleanArray selected = msgAdapter.getSelectedIds();
			// Walks the selection from the highest key down so that removing an item does not
			// shift the positions of items still to be removed; with positions 2 and 5 selected, 5
			// is removed first, then 2.
			for (int i = (selected.size() - 1); i >= 0; i--) {
				if (selected.valueAt(i)) {
					ChatMessages selecteditem = msgAdapter.getItem(selected.keyAt(i));
					msgAdapter.remove(selecteditem);
				}
			}
			// Ending the mode triggers onDestroyActionMode, which restores the header and clears
			// the adapter's selection.
			mode.finish();
			handled = true;
			break;

		default:
			break;
		}
		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		findViewById(R.id.linear_header).setVisibility(View.VISIBLE);

		// Clears the adapter's own selection record, which is kept separately from the ListView's
		// checked state.
		msgAdapter.removeSelection();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

		// The title uses the ListView's checked count, while toggleSelection keeps the adapter's
		// record used by the delete action in step.
		int checkedCount = listView.getCheckedItemCount();
		mode.setTitle(checkedCount + " Selected");
		msgAdapter.toggleSelection(position);
	}

	// ATTACHMENTS

	public void sendAttachment() {
		// Opens the system picker over external images; the result comes back to onActivityResult
		// with request code GALLERY_PICTURE.
		Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pictureActionIntent.setType("image/*");
		pictureActionIntent.putExtra("return-data", true);
		startActivityForResult(pictureActionIntent, GALLERY_PICTURE);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 reads a fixed PNG named after the stored user id in external storage;
		// every other request code is handled as a gallery pick in the branch below.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {

				File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID) + ".png");
				outputFileUri = Uri.fromFile(file);
				ContentResolver cr = context.getContentResolver();
				InputStream in = null;
				try {
					in = cr.openInputStream(outputFileUri);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				if (in != null) {

					BitmapFactory.Options o = new BitmapFactory.Options();

					// With no Uri in the result, the rotation comes from the file's EXIF tag and
					// is turned into degrees before decoding at 350 by 250 dp.
					if (data == null || data.getData() == null) {

						String file_path = Environment.getExternalStorageDirectory() + "/" + StoredValue.getMyStringPref(context, StoredValue.USERID) + ".png";
						ExifInterface exifInterface = null;
						int orientation = 0;
						try {
							exifInterface = new ExifInterface(file_path);
							orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							orientation = (int) exifOrientationToDegrees(orientation);
						} catch (Exception e) {
							e.printStackTrace();
						}
						bit = decodeSampledBitmapFromFile(file, getDimension(350), getDimension(250));
						bit = getRoatatedData(orientation, bit);
					} else {
						// A returned Uri whose text contains "video" is rejected with a "Not
						// supported" message before any decoding.
						if (data.getData().toString().contains("video")) {
							CymetoGlobal.displayMessage("Not supported", context);
							return;
						} else {

							bit = decodeSampledBitmapFromFile(file, getDimension(100), getDimension(150));
							// For a returned Uri, the rotation comes from the MediaStore
							// orientation column instead of EXIF.
							int orientation = rotationForImage(context, data.getData());
							bit = getRoatatedData(orientation, bit);
						}
					}

					// The bytes are stored in the shared bos field because the upload task reads
					// them from there when it runs.
					bos = new ByteArrayOutputStream();
					bit.compress(Bitmap.CompressFormat.PNG, 50, bos);
					uploadImage();
				}

			}
		} else {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImageUri = data.getData();
					String filemanagerstring = selectedImageUri.getPath();
					// Prefers the file path from the MediaStore DATA column and falls back to the
					// Uri's own path when no path is found.
					String selectedImagePath = getImagePath(selectedImageUri);
					String chosenPath = null;
					if (selectedImagePath != null) {
						chosenPath = selectedImagePath;
					} else {
						chosenPath = filemanagerstring;
					}
					File file = new File(chosenPath);
					outputFileUri = Uri.fromFile(file);
					ContentResolver cr = context.getContentResolver();
					InputStream in = null;
					try {
						in = cr.openInputStream(outputFileUri);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (in != null) {
						Bitmap bit_temp;
						BitmapFactory.Options o = new BitmapFactory.Options();

						if (data == null || data.getData() == null) {

							String file_path = Environment.getExternalStorageDirectory() + "/" + StoredValue.getMyStringPref(context, StoredValue.USERID) + ".png";
							ExifInterface exifInterface = null;
							try {
								exifInterface = new ExifInterface(file_path);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Both sub-branches decode at 350 by 250 dp; no rotation is applied in
							// this gallery path.
							bit_temp = decodeSampledBitmapFromFile(file, getDimension(350), getDimension(250));

						} else {
							if (data.getData().toString().contains("video")) {
								CymetoGlobal.displayMessage("Not supported", context);
								return;
							} else {
								bit_temp = decodeSampledBitmapFromFile(file, getDimension(350), getDimension(250));
							}
						}
						// A null bitmap means the file could not be decoded as an image, so the
						// user sees "Not supported" and nothing is uploaded.
						if (bit_temp == null) {
							CymetoGlobal.displayMessage("Not supported", context);
							return;
						}

						bos = new ByteArrayOutputStream();
						bit_temp.compress(Bitmap.CompressFormat.PNG, 50, bos);
						uploadImage();
					}
				}
			}

		}

	}

	/**
	 * Converts density-independent pixels to screen pixels; for example 350 dp on a screen with
	 * density 2.0 gives 700 px.
	 */
	public float getDimension(int value) {
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Decodes in two passes: the first reads only the image size, the second decodes with the
	 * sample size from calculateInSampleSize. A missing file gives null.
	 */
	public Bitmap decodeSampledBitmapFromFile(File file, final float reqWidth, final float reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bitmap = null;	
		try {
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills outWidth and outHeight in options
			// without allocating pixels.
			BitmapFactory.decodeStream(new FileInputStream(file), null, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);			
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;			
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it starts from the rounded ratio of the
	 * smaller side and raises the factor until the pixel count is at most twice the requested
	 * area. Example with 350 by 250 px requested and a 1000 by 2000 image: the width ratio gives
	 * round(2.857) = 3. Since 2,000,000 / 9 = 222,222 exceeds 175,000, the factor becomes 4, where
	 * 125,000 fits.
	 */
	private static int calculateInSampleSize(final BitmapFactory.Options options, float reqWidth, float reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Ratio of the smaller side to its requested size
			if (width <= height) {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			} else {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			}

			// The product is computed in int and then widened, so the pixel count must fit in an
			// int.
			final float totalPixels = width * height;
			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Only content Uris are queried; any other scheme yields 0. The value is read from the first
	 * row's orientation column.
	 */
	private int rotationForImage(Context context, Uri uri) {
		int rotation = 0;
		if (uri.getScheme().equals("content")) {

			String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.TITLE };
			Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
			if (c.moveToNext()) {
				rotation = c.getInt(0);
			}
		}
		return rotation;
	}

	/**
	 * Returns a new bitmap built with the rotation matrix and filtering; for 180 and 270 it
	 * rotates by that many degrees. A value outside the listed cases returns null.
	 */
	public Bitmap getRoatatedData(int rotation, Bitmap bitmap) {

		Matrix matrix = new Matrix();
		Bitmap resizedBitmap = null;

		switch (rotation) {
		case 0:
		case 90:
			matrix.postRotate(90);
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			break;
		case 180:
			matrix.postRotate(180);
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			break;
		case 270:
			matrix.postRotate(270);
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			break;
		default:
			break;
		}

		return resizedBitmap;

	}

	/**
	 * Maps the EXIF rotate-90, rotate-180 and rotate-270 constants to degrees; every other tag
	 * value, including normal, gives 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Looks up the file path in the MediaStore DATA column through a managed query, reading the
	 * first row. If no cursor or no value comes back, the Uri's own path is returned.
	 */
	public String getImagePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String selectedImagePath = null;
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}
		if (selectedImagePath == null) {
			selectedImagePath = uri.getPath();
		}
		return selectedImagePath;
	}

	/**
	 * Starts the background upload of the bytes already in bos; the operation type set here is
	 * what onPostExecute checks before handling the response.
	 */
	public void uploadImage() {
		try {

			String url = CymetoGlobal.URL + "imageUpload.jsp";
			UploadImageNetworkRequest nr = new UploadImageNetworkRequest();
			nr.SetOptype("imageUpload");
			nr.execute(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the image on a worker thread and returns the raw response text to onPostExecute on the
	 * main thread; optype decides how that result is handled.
	 */
	public class UploadImageNetworkRequest extends AsyncTask<String, Integer, String> {

		String optype = "";

		public void SetOptype(String optype) {
			this.optype = optype;
			System.out.println(optype);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String responseText = "";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				HttpResponse response;

				// The bytes are first written to a file named after the user id with "01"
				// appended, because FileEntity sends a file rather than a byte array.
				File file = new File(Environment.getExternalStorageDirectory(), StoredValue.getMyStringPref(context, StoredValue.USERID) + "01" + ".png");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(bos.toByteArray());
				// Chunked transfer is used, and the server learns the file name, user and chat
				// flag from request headers rather than from the body.
				FileEntity fe = new FileEntity(file, "binary/octet-stream");
				fe.setChunked(true);
				httpPost.addHeader("FILENAME_STR", StoredValue.getMyStringPref(context, StoredValue.USERID) + ".png");				
				httpPost.addHeader("userId", StoredValue.getMyStringPref(context, StoredValue.USERID));
				httpPost.addHeader("flag", "1");
				httpPost.addHeader("chat", "Y");
				// The authToken header is derived from the operation name by
				// CymetoGlobal.encryptService.
				httpPost.addHeader("authToken", CymetoGlobal.encryptService("imageUpload"));

				httpPost.setEntity(fe);
				response = httpClient.execute(httpPost);
				ByteArrayOutputStream httpRspData = new ByteArrayOutputStream();
				// The whole response body is buffered and turned into a String with the platform's
				// default charset.
				response.getEntity().writeTo(httpRspData);
				byte[] rspData = httpRspData.toByteArray();
				responseText = new String(rspData); 

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure in writing, sending or reading returns the empty string, which
			// handle_uploadimage then fails to parse.
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the shared progress dialog if one exists, before the result is handled.
			if (CymetoGlobal.pd != null)
				CymetoGlobal.pd.dismiss();
			super.onPostExecute(result);

			if (optype.equals("imageUpload")) {
				handle_uploadimage(result);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * On status "0", the image URL is shortened by removing the IMAGE_URL prefix and sent as an
	 * "image" message with a fresh timestamp. Other statuses and parse errors send nothing.
	 */
	public void handle_uploadimage(String result) {
		try {
			// Each occurrence of the marker string is replaced with a double quote before the text
			// is parsed as JSON.
			String res = result.replace("aaaaaaaaaa", "\"");
			JSONObject jres = new JSONObject(res);
			String status = jres.getString("status");
			if (status.equals("0")) {
				String imageurl = jres.getString("imgUrl");
				System.out.println("---attachment URL---" + imageurl);
				String str_url = imageurl.replace(CymetoGlobal.IMAGE_URL, "");
				getCurrentDate();				
				
				// getCurrentDate runs just before this call because sendMessage stamps the stored
				// row with formattedDate.
				sendMessage(str_url, "image");

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ATTACHMENT END*****
}
