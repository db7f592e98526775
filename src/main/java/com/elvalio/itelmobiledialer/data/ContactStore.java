package com.elvalio.itelmobiledialer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.elvalio.itelmobiledialer.util.ContactLookup;

/**
 * The app's one database: messages (IM), friends (numbers the switch knows as users, with their
 * presence), sms and calls. Every cursor it returns is told when the store changes, so loaders
 * holding one reload.
 */
public final class ContactStore {
	/**
	 * Used only as a change key. Returned cursors watch it and every write notifies it.
	 */
	private static final Uri CHANGE_URI = Uri.parse("content://com.elvalio.itelmobiledialer.data/contactstore");
	private static ContactStore instance;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Schema version 1. Raising it runs onUpgrade, which leaves the existing tables
			// unchanged.
			super(context, "mobiledialer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT,"
					+ " messagetype INTEGER, date INTEGER, deliverystatus INTEGER, read INTEGER, messageid TEXT)");
			// contactid is the Android contact of the number (-1 none); getFriends hands it out as _id.
			db.execSQL("CREATE TABLE friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT,"
					+ " presencestate INTEGER DEFAULT 4, presencenote TEXT DEFAULT '', contactid INTEGER DEFAULT -1)");
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, content TEXT,"
					+ " type INTEGER, date INTEGER)");
			// duration holds milliseconds, as passed to insertCall. date is as given by the
			// caller.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration INTEGER,"
					+ " type INTEGER, date INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private ContactStore(Context context) {
		this.context = context;
		helper = new Helper(context);
	}

	public static synchronized ContactStore getInstance(Context context) {
		// Keeps the application context rather than the caller's, so an activity passed in is not
		// held by the singleton.
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new ContactStore(appContext);
		}
		return instance;
	}

	private Cursor watched(Cursor cursor) {
		cursor.setNotificationUri(context.getContentResolver(), CHANGE_URI);
		return cursor;
	}

	private void changed() {
		context.getContentResolver().notifyChange(CHANGE_URI, null);
	}

	public long insertMessage(MessageEntry e) {
		ContentValues values = new ContentValues();
		values.put("number", e.number);
		values.put("messagecontent", e.content);
		values.put("messagetype", e.direction);
		values.put("date", e.timestamp);
		values.put("deliverystatus", e.status);
		values.put("read", e.read);
		values.put("messageid", e.messageId);
		// insert returns -1 on failure, and the change is still notified.
		long id = helper.getWritableDatabase().insert("messages", null, values);
		changed();
		return id;
	}

	/**
	 * The table keeps no error text; only the status is stored.
	 */
	public void updateMessageStatus(String messageId, int status, String error) {
		ContentValues values = new ContentValues();
		values.put("deliverystatus", status);
		// Every row with this messageid gets the status.
		helper.getWritableDatabase().update("messages", values, "messageid = ?", new String[] { messageId });
		changed();
	}

	public int getUnreadMessageCount(String number) {
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "messages",
				"number = ? AND read = 0", new String[] { number });
	}

	public void markRead(String number) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		helper.getWritableDatabase().update("messages", values, "number = ? AND read = 0", new String[] { number });
		changed();
	}

	/**
	 * The newest limit rows of the chat with number, oldest first.
	 */
	public Cursor getMessages(String number, int limit) {
		// The inner query takes the newest rows and the outer query puts them oldest first. With
		// limit 20 and 100 messages, this gives messages 81 to 100 in time order. _id breaks ties
		// between equal dates.
		return watched(helper.getReadableDatabase().rawQuery(
				"SELECT * FROM (SELECT * FROM messages WHERE number = ? ORDER BY date DESC, _id DESC LIMIT ?)"
						+ " ORDER BY date, _id", new String[] { number, String.valueOf(limit) }));
	}

	/**
	 * One row a conversation, its newest message (SQLite takes the bare columns from the MAX row),
	 * newest conversation first. A non-null filter keeps the messages whose number or text holds it.
	 */
	public Cursor getHistory(String filter, int limit) {
		String where = "";
		String[] args = new String[] { String.valueOf(limit) };
		// WHERE runs before GROUP BY, so each conversation shows its newest matching message, not
		// its newest message.
		if (filter != null) {
			where = " WHERE number LIKE ? OR messagecontent LIKE ?";
			// LIMIT is the last placeholder, so the limit always goes last in args. A % or _ in
			// the filter acts as a LIKE wildcard.
			args = new String[] { "%" + filter + "%", "%" + filter + "%", String.valueOf(limit) };
		}
		return watched(helper.getReadableDatabase().rawQuery(
				"SELECT _id, number, messagecontent, messagetype, deliverystatus, MAX(date) AS date FROM messages"
						+ where + " GROUP BY number ORDER BY date DESC LIMIT ?", args));
	}

	/**
	 * Keeps number as a friend; its name and contact id come from the phone book, its presence is
	 * kept when it is already stored.
	 */
	public void storeNumber(String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", ContactLookup.getContactName(context, number));
		values.put("contactid", ContactLookup.getContactId(context, number));
		SQLiteDatabase db = helper.getWritableDatabase();
		// The presence columns are not in values. An update keeps them, and an insert takes the
		// defaults: 4 (offline) and an empty note.
		if (db.update("friends", values, "number = ?", new String[] { number }) == 0) {
			db.insert("friends", null, values);
		}
		changed();
	}

	/**
	 * The friends by name; _id is the Android contact id of the number (-1 none).
	 */
	public Cursor getFriends() {
		// contactid is renamed to _id, the column CursorAdapter needs. _id can repeat, for example
		// -1 for every number without a contact.
		return watched(helper.getReadableDatabase().rawQuery(
				"SELECT contactid AS _id, number, name, presencestate, presencenote FROM friends ORDER BY name, number",
				null));
	}

	public void updatePresence(String number, int state, String note) {
		ContentValues values = new ContentValues();
		values.put("presencestate", state);
		values.put("presencenote", note);
		// Only a stored friend is updated. An unknown number changes nothing, though listeners are
		// still notified.
		helper.getWritableDatabase().update("friends", values, "number = ?", new String[] { number });
		changed();
	}

	/**
	 * 1 when the friend is present in any state but offline (4), else 0.
	 */
	public int getOnlineState(String number) {
		int state = getPresenceState(number);
		return (state == 4) ? 0 : 1;
	}

	/**
	 * The stored presence (1 online, 2 busy, 3 away, 4 offline); 4 when the number is no friend.
	 */
	public int getPresenceState(String number) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT presencestate FROM friends WHERE number = ?", new String[] { number });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 4;
		} finally {
			// The cursor is closed in finally, even when getInt throws.
			cursor.close();
		}
	}

	/**
	 * Digits only, so a leading + and any separators are dropped; null gives "".
	 */
	public String normalizeNumber(String number) {
		// For example, "+1 (555) 010-2000" gives "15550102000".
		return (number == null) ? "" : number.replaceAll("\\D", "");
	}

	/**
	 * type 0 sent, 1 failed; dated now.
	 */
	public void insertSms(String number, String content, int type) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("content", content);
		values.put("type", type);
		values.put("date", System.currentTimeMillis());
		helper.getWritableDatabase().insert("sms", null, values);
		changed();
	}

	public Cursor getSms(int limit) {
		return watched(helper.getReadableDatabase().rawQuery(
				"SELECT * FROM sms ORDER BY date DESC, _id DESC LIMIT ?", new String[] { String.valueOf(limit) }));
	}

	/**
	 * type 0 out, 1 in, 2 missed, 3 call-through.
	 */
	public void insertCall(String number, long durationMs, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("duration", durationMs);
		values.put("type", type);
		values.put("date", date);
		helper.getWritableDatabase().insert("calls", null, values);
		changed();
	}

	/**
	 * The newest limit calls of the given types (null: all).
	 */
	public Cursor getCalls(int[] types, int limit) {
		String where = "";
		String[] args = new String[] { String.valueOf(limit) };
		if (types != null) {
			// One ? per type, then the limit. Types {0, 1, 2} with limit 100 give IN (?, ?, ?)
			// with args 0, 1, 2, 100.
			args = new String[types.length + 1];
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				marks.append(i == 0 ? "?" : ", ?");
				args[i] = String.valueOf(types[i]);
			}
			args[types.length] = String.valueOf(limit);
			where = " WHERE type IN (" + marks + ")";
		}
		// Newest first, with _id ordering calls of equal date.
		return watched(helper.getReadableDatabase().rawQuery(
				"SELECT * FROM calls" + where + " ORDER BY date DESC, _id DESC LIMIT ?", args));
	}
}
