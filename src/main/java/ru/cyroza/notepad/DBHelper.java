/*
 * Wraps one writable SQLite database with three tables: Notes and Remind, both keyed by name, and
 * Buy, which holds shopping items grouped by listId. getHelper hands out a shared instance that
 * opens the database once. Callers then add, rename, delete and list rows, or count notes by the
 * kind written in their body text. Notes and Remind statements are built as SQL text with single
 * quotes doubled, while Buy statements pass bound arguments. Readers map cursor columns by index,
 * so they depend on the column order in OpenHelper.onCreate.
 */
package ru.cyroza.notepad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper {
	private final static int DATABASE_VERSION = 8;
	private static final String DATABASE_NAME = "notepaddapp.db";

	private final Context context;
	/**
	 * Opened in the constructor through OpenHelper, which creates any missing tables first.
	 */
	private final SQLiteDatabase db;

	/**
	 * The shared instance handed out by getHelper; it is created on the first call and kept in
	 * this static field.
	 */
	private static DBHelper instance;

	public DBHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
	}

	public void addObject(ObjectModel m) {
		// Doubling quotes keeps a name such as O'Neil inside the SQL literal as 'O''Neil'.
		final String body = m.getBody().replaceAll("'", "''");
		final String name = m.getName().replaceAll("'", "''");
		
		// Notes.name is the primary key, so REPLACE overwrites an existing note of the same name
		// instead of failing.
		db.execSQL("REPLACE INTO Notes(`name`, `date`, `body`, `color`)" + " VALUES ('"
				+ name + "','" + m.getDate() + "','" + body + "','"
				+ m.getColor() + "');");
	}

	public void addRemind(ObjectModel m) {
		final String body = m.getBody().replaceAll("'", "''");
		final String name = m.getName().replaceAll("'", "''");
		
		db.execSQL("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`)"
				+ " VALUES ('" + m.getWhen() + "','" + name + "','" + m.getDate()
				+ "','" + body + "','" + m.getColor() + "');");
	}

	/**
	 * Synchronized so two threads cannot both see null and open two databases. Only the context of
	 * the first call is kept.
	 */
	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null)
			instance = new DBHelper(context);
		return instance;
	}

	/**
	 * Renames every Notes row whose name equals oldname; Remind rows keep the old name.
	 */
	public void updateObject(String oldname, String newname) {
		final String s = oldname.replaceAll("'", "''");
		final String s1 = newname.replaceAll("'", "''");
		
		db.execSQL("UPDATE Notes SET `name` = '" + s1
				+ "' WHERE `name` = '" + s + "';");
	}

	public void removeRemind(String name) {
		name = name.replaceAll("'", "''");
		db.execSQL("DELETE FROM Remind WHERE `name` = '" + name + "';");
	}

	public void removeObject(String name) {
		name = name.replaceAll("'", "''");
		db.execSQL("DELETE FROM Notes WHERE `name` = '" + name + "';");
	}

	/**
	 * Runs caller-supplied SQL as is, after logging only its length.
	 */
	public void makeQuery(String q) {
		Log.d("Test", "l:" + q.length());
		db.execSQL(q);
	}

	/**
	 * Exact match on the body, unlike the other counters, which use LIKE substring matches.
	 */
	public int getDrawCount() {
		Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` = 'drawing';",
				null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public ArrayList<ObjectModel> getReminds() {
		ArrayList<ObjectModel> result = new ArrayList<ObjectModel>();
		Cursor c = db.rawQuery("SELECT * FROM Remind;", null);
		// moveToFirst is false on an empty table, so the result stays empty and the cursor is
		// still closed.
		if (c.moveToFirst()) {
			do {
				ObjectModel m = new ObjectModel();
				// Indexes follow the Remind columns: whentime, name, date, body, color.
				m.setWhen(c.getLong(0));
				m.setName(c.getString(1));
				m.setDate(c.getString(2));
				m.setBody(c.getString(3));
				m.setColor(c.getInt(4));
				result.add(m);
			} while (c.moveToNext());
			c.close();
		} else
			c.close();

		return result;
	}

	public ArrayList<ObjectModel> getNotes() {
		ArrayList<ObjectModel> result = new ArrayList<ObjectModel>();
		Cursor c = db.rawQuery("SELECT * FROM Notes;", null);
		if (c.moveToFirst()) {
			do {
				ObjectModel m = new ObjectModel();
				// Indexes follow the Notes columns: name, date, body, color.
				m.setName(c.getString(0));
				m.setDate(c.getString(1));
				m.setBody(c.getString(2));
				m.setColor(c.getInt(3));
				result.add(m);
			} while (c.moveToNext());
			c.close();
		} else
			c.close();

		return result;
	}

	public ArrayList<BuyModel> getBuy() {
		ArrayList<BuyModel> result = new ArrayList<BuyModel>();
		// There is no ORDER BY, so pos is loaded but does not order the results.
		Cursor c = db.rawQuery("SELECT * FROM Buy;", null);
		if (c.moveToFirst()) {
			do {
				BuyModel m = new BuyModel();
				m.setListId(c.getString(0));
				m.setName(c.getString(1));
				m.setPrice(c.getInt(2));
				m.setQuantity(c.getInt(3));
				m.setPos(c.getInt(4));
				m.setisDone(c.getInt(5));
				result.add(m);
			} while (c.moveToNext());
			c.close();
		} else
			c.close();

		return result;
	}

	/**
	 * Buy has no unique key, so REPLACE acts as a plain insert and duplicates are kept.
	 * String.valueOf turns a null listId or name into the text "null".
	 */
	public void addBuy(BuyModel m) {
		db.execSQL("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`)"
				+ " VALUES (?,?,?,?,?,?);",
				new Object[] {
				String.valueOf(m.getListId()),
				String.valueOf(m.getName()),
				m.getPrice(),
				m.getQuantity(),
				m.getPos(), m.getisDone() });
	}

	/**
	 * Deletes every item of the given list.
	 */
	public void remove(String id) {
		db.execSQL("DELETE FROM Buy WHERE listId = ?;",
				new Object[] { String.valueOf(id) });
	}

	/**
	 * Removes all rows with both this listId and this name, duplicates included.
	 */
	public void removeBuy(String id, String name) {
		db.execSQL("DELETE FROM Buy WHERE listId = ? AND name = ?;",
				new Object[] { String.valueOf(id), String.valueOf(name) });
	}

	public void close() {
		db.close();
	}

	public int getCameraCount() {
		Cursor c = db.rawQuery("SELECT * FROM Notes WHERE `body` = 'Camera';",
				null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * LIKE with %...% matches the word anywhere in the body, case-insensitively for ASCII. One
	 * note can therefore be counted by more than one of these counters.
	 */
	public int getCameraTextCount() {
		Cursor c = db.rawQuery(
				"SELECT * FROM Notes WHERE `body` LIKE '%PhotoText%';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getRecordsCount() {
		Cursor c = db.rawQuery(
				"SELECT * FROM Notes WHERE `body` LIKE '%Record%';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getVideosCount() {
		Cursor c = db.rawQuery(
				"SELECT * FROM Notes WHERE `body` LIKE '%Video%';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getShopCount() {
		Cursor c = db.rawQuery(
				"SELECT * FROM Notes WHERE `body` LIKE '%ShopList%';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public ArrayList<BuyModel> getShops(String id) {
		ArrayList<BuyModel> result = new ArrayList<BuyModel>();
		Cursor c = db.rawQuery("SELECT * FROM Buy WHERE listId = ?;",
				new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			do {
				BuyModel m = new BuyModel();
				m.setListId(c.getString(0));
				m.setName(c.getString(1));
				m.setPrice(c.getInt(2));
				m.setQuantity(c.getInt(3));
				m.setPos(c.getInt(4));
				m.setisDone(c.getInt(5));
				result.add(m);
			} while (c.moveToNext());
			c.close();
		} else
			c.close();

		return result;
	}

	public int getGalleryTextCount() {

		Cursor c = db.rawQuery(
				"SELECT * FROM Notes WHERE `body` LIKE '%GalleryText%';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Returns how many reminders use this name. Remind.name is the primary key, so the result is 0
	 * or 1.
	 */
	public int checkName(String name) {
		final String s = name.replaceAll("'", "''");
		Cursor c = db.rawQuery("SELECT * FROM Remind WHERE `name` = '" + s
				+ "';", null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS Notes(name varchar PRIMARY KEY, date varchar, body varchar, color integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS Remind(whentime bigint, name varchar PRIMARY KEY, date varchar, body varchar, color integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS Buy(listId varchar, name varchar, price integer, quantity integer, pos integer, isDone integer);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF NOT EXISTS means an upgrade keeps existing tables and their data and only adds
			// missing tables.
			onCreate(db);
		}
	}
}
