/*
 * Stores chat messages and a friend list in a local SQLite database with two tables, which
 * onCreate creates together and onUpgrade drops and rebuilds. Write methods open a writable
 * database, run one insert or delete, and close it. Query methods turn rows back into ChatMessages
 * or FriendModal objects by column index, so they depend on the column order set in onCreate.
 * Messages are filtered by a userid and senderid pair, and the friend list is read sorted by name
 * with duplicates removed.
 */
package com.cymeto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymeto.chat.ChatMessages;
import com.cymeto.friendlist.FriendModal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CymetoDatabase extends SQLiteOpenHelper {

	/**
	 * Holds the handle opened by the latest method call; each method reassigns it before use.
	 */
	SQLiteDatabase db;

	/**
	 * Raising this number makes onUpgrade run, which discards both tables and their data.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "MentorzDB.db";

	// Database History Table
	private static final String TABLE_CHAT = "ChatTable";
	private static final String KEY_CHAT_ID = "id";
	private static final String USER_ID = "userid";
	private static final String SENDER_ID = "senderid";
	private static final String STATUS = "status";
	private static final String MESSAGE = "message";
	private static final String DATE = "date";
	private static final String USER_TYPE = "usertype";
	private static final String SECTION_DATE = "section_date";
	private static final String MESSAGE_TYPE = "message_type";
	
	
	
	private static final String TABLE_FRIEND_LIST = "FriendTable";
	private static final String FRIEND_KEY_ID = "key_id";
	private static final String FRIEND_ID = "friend_id";
	private static final String FRIEND_NAME = "friend_name";
	private static final String FRIEND_EMAIL = "friend_email";
	private static final String FRIEND_AVTAR = "friend_avtar";

	public CymetoDatabase(Context context) {
		super(context, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Runs when the database file is first created. Chat columns are id, userid, senderid,
	 * usertype, message, date, status, section_date and message_type, read as cursor indexes 0 to
	 * 8. Friend columns are key_id, friend_id, friend_name, friend_email and friend_avtar, read as
	 * indexes 0 to 4.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create Chat History Table
		String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_CHAT + "("
				+ KEY_CHAT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + USER_ID
				+ " TEXT," + SENDER_ID + " TEXT," + USER_TYPE + " TEXT,"
				+ MESSAGE + " TEXT," + DATE + " TEXT," + STATUS + " TEXT,"+ SECTION_DATE +" TEXT," + MESSAGE_TYPE +" TEXT " + ")";
		
		
		// Create Friend List Table
		String CREATE_FRIEND_TABLE = "CREATE TABLE " + TABLE_FRIEND_LIST + "("
				+ FRIEND_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + FRIEND_ID
				+ " TEXT," + FRIEND_NAME + " TEXT," + FRIEND_EMAIL + " TEXT,"
				+ FRIEND_AVTAR + " TEXT "+ ")";

		//Create Table
		db.execSQL(CREATE_HISTORY_TABLE);
		db.execSQL(CREATE_FRIEND_TABLE);
		}

	/**
	 * Any version change drops all stored messages and friends and starts again with empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIEND_LIST);

		// Create tables again
		onCreate(db);
	}
	
	public  void deleteSingleMessage(String id)
	{
		db= this.getWritableDatabase();
		// The id is bound as a parameter; an id that matches no row deletes nothing.
		db.delete(TABLE_CHAT,KEY_CHAT_ID+ "=?", new String[] { id });
		db.close();
		
	}
	
	public void deleteFriendListTable()
	{
		db= this.getWritableDatabase();
		
		String DELETE= "delete from "+TABLE_FRIEND_LIST;
		// Empties the friend table but keeps it, so AUTOINCREMENT keys continue from their
		// previous highest value.
		db.execSQL(DELETE);
		db.close();
	}
	
	public void deleteConversation(String recieverId,String senderID)
	{
		db= this.getWritableDatabase();
		
		// Deletes only rows whose userid is recieverId and whose senderid is senderID; rows stored
		// with the two ids swapped stay.
		db.delete(TABLE_CHAT,USER_ID + "=? AND " + SENDER_ID +"=?", new String[] { recieverId,senderID });
		db.close();
		
	}
	

	/* Function to Insert Chat */
	public ChatMessages insertChat(ChatMessages history) {
		// SQLite assigns the id; the message's own ID is not written, but set to it and returned.
		db = this.getWritableDatabase();
		ContentValues cvH = new ContentValues();

		cvH.put(USER_ID, history.getUserID());
		cvH.put(SENDER_ID, history.getSenderID());
		cvH.put(USER_TYPE, history.getUserType());
		cvH.put(MESSAGE, history.getMessage());
		cvH.put(DATE, history.getDate());
		cvH.put(STATUS, history.getStatus());
		cvH.put(SECTION_DATE, history.getSection());
		cvH.put(MESSAGE_TYPE, history.getMessage_type());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that long is
		// narrowed to int.
		history.setID((int) db.insert(TABLE_CHAT, null, cvH));
		db.close();
		return history;
	}

	/* Function to Chat Count */
	public int getNumberofRecords() 
	{
		// Counts by loading every chat row into a cursor and taking its size.
		String countQuery = "SELECT  * FROM " + TABLE_CHAT;
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
	public void insertFriendList(FriendModal friendModal)
	{
		db = this.getWritableDatabase();
		ContentValues cvH = new ContentValues();

		cvH.put(FRIEND_ID, friendModal.getUserId());
		cvH.put(FRIEND_NAME, friendModal.getName());
		cvH.put(FRIEND_EMAIL, friendModal.getEmail());
		cvH.put(FRIEND_AVTAR, friendModal.getAvtar());
		// No uniqueness check is made on insert; getFrindList filters repeats when reading.
		db.insert(TABLE_FRIEND_LIST, null, cvH);
		db.close();
		
	}

	public int getNumberofFriendRecords() {
		String countQuery = "SELECT * FROM " + TABLE_FRIEND_LIST;
		db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	
	
	public Cursor fetch() {
		db = this.getReadableDatabase();
		String[] columns = new String[] { USER_ID, MESSAGE, DATE };
		Cursor cursor = db.query(TABLE_CHAT, columns, null, null, null, null,
				null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		// The loop only walks the cursor to its end, leaving it past the last row, so a caller
		// must move it, for example with moveToFirst, before reading.
		if (cursor.moveToFirst()) {
			do {
		
			} while (cursor.moveToNext());
		}
		return cursor;
	}

	// Fetch All Message History

	public List<ChatMessages> getMessageHistory(String userId,String senderID) 
	{
		List<ChatMessages> historyList = new ArrayList<ChatMessages>();
		db = this.getReadableDatabase();
		
		// Null columns select every column, so the indexes below follow the creation order; with
		// no ORDER BY, rows come in SQLite's default order.
		Cursor cursor = db.query(TABLE_CHAT, null, USER_ID + "=? AND " + SENDER_ID +"=?", 
				new String[] { userId,senderID }, null, null, null);
		
		if (cursor.moveToFirst())
		{
			do
			{
				ChatMessages history = new ChatMessages();
				history.setID(cursor.getInt(0));
				history.setUserID(cursor.getString(1));
				history.setSenderID(cursor.getString(2));
				history.setUserType(cursor.getString(3));
				history.setMessage(cursor.getString(4));
				history.setDate(cursor.getString(5));
				history.setStatus(cursor.getString(6));
				history.setSection(cursor.getString(7));
				history.setMessage_type(cursor.getString(8));
	
	
	
				// Adding message to list
				historyList.add(history);
	
			} while (cursor.moveToNext());
		}
		cursor.close();
		return historyList;
	}

	/**
	 * Returns the date column of the last row this query yields for the pair, or null when the
	 * pair has no rows.
	 */
	public String getDateLast(String userId,String senderID)
	{
		ChatMessages history = null;
		
		db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_CHAT, null, USER_ID + "=? AND " + SENDER_ID +"=?", 
				new String[] { userId,senderID }, null, null, null);

		if (cursor.moveToLast())
		{

			history = new ChatMessages();
			history.setDate(cursor.getString(5));
			
		}

		cursor.close();
		db.close();
		
		
		
		return history == null ? null : history.getDate();
	}
	
	public List<FriendModal> getFrindList() {
		List<FriendModal> friendList = new ArrayList<FriendModal>();
		db = this.getReadableDatabase();

		String selectQuery = "SELECT * from " + TABLE_FRIEND_LIST
					   + " order by " + FRIEND_NAME + " ASC";
			
		
		
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {
				FriendModal friend = new FriendModal();
				// Every friend's ID is set to 0 rather than to the table's key_id.
				friend.setID(0);
				friend.setUserId(cursor.getString(1));
				friend.setName(cursor.getString(2));
				friend.setEmail(cursor.getString(3));
				friend.setAvtar(cursor.getString(4));
				
				friendList.add(friend);
				
				System.out.println("-----friendid---"+friendList.size());
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		List<FriendModal> unique = removeDuplicates(friendList);
		
		return unique;
	}
	
	
	
	/**
	 * Keeps the first item of each group of equal items in input order, so the name sort is
	 * preserved; equality comes from FriendModal's equals and hashCode.
	 */
	private List<FriendModal> removeDuplicates(List<FriendModal> friendList)
	{
		List<FriendModal> result = new ArrayList<FriendModal>();
		HashSet<FriendModal> set = new HashSet<FriendModal>();

		for (FriendModal item : friendList) 
		{

			if (!set.contains(item)) 
			{

				result.add(item);
				set.add(item);
			}
		}
		return result;
	}
	
	
}
