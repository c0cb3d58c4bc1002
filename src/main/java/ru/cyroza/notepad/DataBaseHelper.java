/*
 * Stores notes, reminders, folders, folder entries, trashed notes and shopping-list items in one
 * SQLite database and maps rows to and from model objects. One instance comes from getHelper, and
 * its constructor opens a single writable handle that every method then uses. Writes use REPLACE
 * INTO, so a row whose primary-key name already exists is overwritten; Notes and Trash inserts
 * first add a time suffix to a clashing name. Reads copy cursor columns by position into model
 * setters, so each index must keep matching the column order in the CREATE TABLE statements.
 */
package ru.cyroza.notepad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

public class DataBaseHelper {

	/**
	 * Kept only so the OpenHelper can be built in the constructor.
	 */
	private final Context context;
	private static final String DATABASE_NAME = "notepaddapp.db";
	/**
	 * Raising this number makes the next open call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 10;
	private final SQLiteDatabase db;

	/**
	 * Shared instance built lazily; it keeps the context from the first getHelper call.
	 */
	private static DataBaseHelper instance;

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Name is the primary key, so writing the same name again replaces the row instead of
			// adding one.
			db.execSQL("CREATE TABLE IF NOT EXISTS Notes(" +
					"name varchar PRIMARY KEY, " +
					"date varchar, " +
					"body varchar, " +
					"color integer);");
			// whentime is column 0; the reminder readers get it with getLong(0) before reading the
			// name and the rest.
			db.execSQL("CREATE TABLE IF NOT EXISTS Remind(" +
					"whentime bigint, " +
					"name varchar PRIMARY KEY, " +
					"date varchar, " +
					"body varchar, " +
					"color integer);");
			// No primary key or unique column, so REPLACE INTO Buy always adds a new row and
			// repeated items can coexist.
			db.execSQL("CREATE TABLE IF NOT EXISTS Buy(" +
					"listId varchar, " +
					"name varchar, " +
					"price integer, " +
					"quantity integer, " +
					"pos integer, " +
					"isDone integer);");
			// Name alone is the key across every folder, so writing the same note name under
			// another folder replaces the earlier row.
			db.execSQL("CREATE TABLE IF NOT EXISTS FoldersData(" +
					"foldername varchar, " +
					"name varchar PRIMARY KEY, " +
					"date varchar, " +
					"body varchar, " +
					"color integer);");
			db.execSQL("CREATE TABLE IF NOT EXISTS Folders(" +
					"foldername varchar PRIMARY KEY, " +
					"date varchar);");
			db.execSQL("CREATE TABLE IF NOT EXISTS Trash(" +
					"name varchar PRIMARY KEY, " +
					"date varchar, " +
					"body varchar, " +
					"color integer);");
		}

		/**
		 * Because every CREATE uses IF NOT EXISTS, an upgrade adds any missing tables but leaves
		 * existing tables, their columns and their data unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// db version was changed
			onCreate(db);
		}

	}

	public DataBaseHelper(Context mcontext) {
		super();
		this. context = mcontext;

		OpenHelper openHelper = new OpenHelper(this.context);
		// Creates the file, or runs onCreate/onUpgrade, on first open, on the calling thread.
		this.db = openHelper.getWritableDatabase();
	}

	public void addObject(ObjectModel obj) {
		String sBody = obj.getBody();
		String sName = obj.getName();
		// A name already used under a different date gets the current time appended, e.g.
		// "Shopping" becomes "Shopping 14:05:09". The same name with the same date counts as the
		// same note and is overwritten below. obj is left with the name it is stored under.
		if (containsName(sName, obj.getDate())) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String currentDateAndTime = sdf.format(new Date(System.currentTimeMillis()));
			sName += " " + currentDateAndTime;
			obj.setName(sName);
		}
		// The name, possibly suffixed, is the key, so the same name and date replaces that note's
		// body and colour.
		String q = "REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES (?, ?, ?, ?);";
		db.execSQL(q, new Object[] {sName, obj.getDate(), sBody, obj.getColor()});
	}

	/**
	 * Applies the same clash rule as addObject against Trash, but only the stored row gets the
	 * suffix; obj keeps its old name.
	 */
	public void addTrash(ObjectModel obj) {
		String sBody = obj.getBody();
		String sName = obj.getName();
		if (containsNameTrash(sName, obj.getDate())) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String currentDateAndTime = sdf.format(new Date(System.currentTimeMillis()));
			sName += " " + currentDateAndTime;
		}
		String q = "REPLACE INTO Trash(`name`, `date`, `body`, `color`) VALUES (?, ?, ?, ?);";
		db.execSQL(q, new Object[] {sName, obj.getDate(), sBody, obj.getColor()});
	}

	/**
	 * Reads the whole Notes table on each call. It returns true only when a note has this name and
	 * a different date. For example, with ("A", "d1") stored, ("A", "d1") gives false and ("A",
	 * "d2") gives true.
	 */
	public boolean containsName(String name, String date) {
		ArrayList<ObjectModel> objs = getNotes();
		for (ObjectModel obj : objs) {
			if (obj.getName().equals(name)) {
				if (!obj.getDate().equals(date)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as containsName, run against the Trash table.
	 */
	public boolean containsNameTrash(String name, String date) {
		ArrayList<ObjectModel> objs = getTrash();
		for (ObjectModel obj : objs) {
			if (obj.getName().equals(name)) {
				if (!obj.getDate().equals(date)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does no name check, so a reminder with an existing name replaces the old one, including its
	 * time.
	 */
	public void addRemind(ObjectModel obj) {
		String sBody = obj.getBody();
		String sName = obj.getName();
		String q = "REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES (?, ?, ?, ?, ?);";
		db.execSQL(q, new Object[] {obj.getWhen(), sName, obj.getDate(), sBody, obj.getColor()});
	}

	/**
	 * The synchronized method makes concurrent first calls create only one instance; the context
	 * passed on later calls is ignored.
	 */
	public static synchronized DataBaseHelper getHelper(Context context) 
	{
		if (instance == null) instance = new DataBaseHelper(context);
		return instance;
	}

	/**
	 * On a name clash, newName gets a time suffix, and the note's media file is renamed to follow
	 * that suffixed name (the callers rename it to the name they asked for when there is no clash).
	 */
	public void updateObject(String oldName, String newName, ObjectModel obj) {
		if (containsName(newName, obj.getDate())) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String currentDateAndTime = sdf.format(new Date(System.currentTimeMillis()));
			newName += " " + currentDateAndTime;
			CalendarActivity.renameNoteFile(obj.getBody(), oldName, newName);
		}		
		// A note has at most one row per name, so renaming to its own name with the same date
		// finds no clash and returns here without writing.
		if (oldName.equals(newName)) {
			return;
		}
		// Changes only the key; the body, date and colour stay as stored.
		String q = "UPDATE Notes SET `name` = ? WHERE `name` = ?;";
		db.execSQL(q, new Object[] {newName, oldName});
	}

	public void removeRemind(String name) {
		String del = "DELETE FROM Remind WHERE `name` = ?;";
		db.execSQL(del, new Object[] {name});
	}

	/**
	 * Copies the note into Trash before deleting it. The name must exist, because getNoteByName
	 * returns null otherwise and addTrash reads from the object it returns.
	 */
	public void removeObject(String name) {
		ObjectModel obj = getNoteByName(name);
		addTrash(obj);
		String del = "DELETE FROM Notes WHERE `name` = ?;";
		db.execSQL(del, new Object[] {name});
	}

	public void removeTrash(String name) {
		String del = "DELETE FROM Trash WHERE `name` = ?;";
		db.execSQL(del, new Object[] {name});
	}

	/**
	 * The trash row is removed under the given name, and then addObject may store the note under a
	 * suffixed name if it clashes.
	 */
	public void restoreTrash(ObjectModel obj, String name) {
		String del = "DELETE FROM Trash WHERE `name` = ?;";
		db.execSQL(del, new Object[] {name});
		addObject(obj);
	}

	/**
	 * Runs the statement exactly as given, with no bound arguments.
	 */
	public void makeQuery(String query) {
		db.execSQL(query);
	}

	/**
	 * Counts notes whose body is exactly 'drawing', by fetching the matching rows and taking the
	 * cursor size.
	 */
	public int getDrawCount() {
		String q = "SELECT * FROM Notes WHERE `body` = 'drawing';";
		Cursor c = db.rawQuery(q, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public ArrayList<ObjectModel> getReminds() {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Remind;";
		Cursor c = db.rawQuery(q, null);
		// A false moveToFirst means the table is empty, so the empty list is returned. The
		// do-while below then reads each row, starting with the first.
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setWhen(c.getLong(0));
			obj.setName(c.getString(1));
			obj.setDate(c.getString(2));
			obj.setBody(c.getString(3));
			obj.setColor(c.getInt(4));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * The folder name goes into the model's name field, and only name and date are filled.
	 */
	public ArrayList<ObjectModel> getFolders() {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Folders;";
		Cursor c = db.rawQuery(q, null);
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setName(c.getString(0));
			obj.setDate(c.getString(1));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * Column 0 (foldername) is skipped, so fname stays unset on these models.
	 */
	public ArrayList<ObjectModel> getFolderData(String folderName) {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM FoldersData WHERE `foldername` = ?;";
		Cursor c = db.rawQuery(q, new String[] {folderName});
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setName(c.getString(1));
			obj.setDate(c.getString(2));
			obj.setBody(c.getString(3));
			obj.setColor(c.getInt(4));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * Unlike getFolderData, this also fills fname from column 0, so rows from different folders
	 * can be told apart.
	 */
	public ArrayList<ObjectModel> getFoldersData() {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM FoldersData;";
		Cursor c = db.rawQuery(q, null);
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setFname(c.getString(0));
			obj.setName(c.getString(1));
			obj.setDate(c.getString(2));
			obj.setBody(c.getString(3));
			obj.setColor(c.getInt(4));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * Indices 0 to 3 follow the Notes column order: name, date, body, color.
	 */
	public ArrayList<ObjectModel> getNotes() {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Notes;";
		Cursor c = db.rawQuery(q, null);
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setName(c.getString(0));
			obj.setDate(c.getString(1));
			obj.setBody(c.getString(2));
			obj.setColor(c.getInt(3));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	public ArrayList<ObjectModel> getTrash() {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Trash;";
		Cursor c = db.rawQuery(q, null);
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setName(c.getString(0));
			obj.setDate(c.getString(1));
			obj.setBody(c.getString(2));
			obj.setColor(c.getInt(3));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * Returns items from every list, each with its listId filled in.
	 */
	public ArrayList<BuyModel> getBuy() {
		ArrayList<BuyModel> objs = new ArrayList<BuyModel>();
		String q = "SELECT * FROM Buy;";
		Cursor c = db.rawQuery(q, null);
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			BuyModel obj = new BuyModel();
			obj.setListId(c.getString(0));
			obj.setName(c.getString(1));
			obj.setPrice(c.getInt(2));
			obj.setQuantity(c.getInt(3));
			obj.setPos(c.getInt(4));
			obj.setisDone(c.getInt(5));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	/**
	 * Since Buy has no key, each call adds a row even when the list already holds an item with
	 * this name.
	 */
	public void addBuy(BuyModel obj) {
		String sName = obj.getName();
		String q = "REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES (?, ?, ?, ?, ?, ?);";
		db.execSQL(q, new Object[] {obj.getListId(), sName, obj.getPrice(),
				obj.getQuantity(), obj.getPos(), obj.getisDone()});
	}

	/**
	 * Deletes every item that belongs to the given list.
	 */
	public void remove(String obj) {
		String del = "DELETE FROM Buy WHERE listId = ?;";
		db.execSQL(del, new Object[] {obj});
	}

	public void removeFolder(String obj) {
		String del = "DELETE FROM Folders WHERE foldername = ?;";
		db.execSQL(del, new Object[] {obj});
	}

	/**
	 * Deletes the entry with this name from every folder and leaves the Notes table alone, unlike
	 * the two-argument overload below.
	 */
	public void removeFolderData(String obj) {	
		String del = "DELETE FROM FoldersData WHERE name = ?;";
		db.execSQL(del, new Object[] {obj});
	}

	public void removeBuy(String listId, String obj) {
		String del = "DELETE FROM Buy WHERE listId = ? AND name = ?;";
		db.execSQL(del, new Object[] {listId, obj});
	}

	public void close() {
		db.close();
	}

	public int getCameraCount() {
		String q = "SELECT * FROM Notes WHERE `body` = 'Camera';";
		Cursor c = db.rawQuery(q, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * LIKE with % on both sides matches the text anywhere in the body, and SQLite matches ASCII
	 * letters without regard to case; for example "x photoText 2" is counted.
	 */
	public int getCameraTextCount() {
		String query = "SELECT * FROM Notes WHERE `body` LIKE '%PhotoText%';"; 
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getRecordsCount() {
		String query = "SELECT * FROM Notes WHERE `body` LIKE '%Record%';"; 
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getVideosCount() {
		String query = "SELECT * FROM Notes WHERE `body` LIKE '%Video%';";
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int getShopCount() {
		String query = "SELECT * FROM Notes WHERE `body` LIKE '%ShopList%';";
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Counts the entries stored under exactly this folder name.
	 */
	public int getFoldersCount(String folderName) {
		String query = "SELECT * FROM FoldersData WHERE `foldername` = ?;";
		Cursor c = db.rawQuery(query, new String[] {folderName});
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * The folder name is the key, so adding an existing folder only replaces its date.
	 */
	public void addFolder(String name, String date) {
		String q = "REPLACE INTO Folders(`foldername`,`date`) VALUES (?, ?);";
		db.execSQL(q, new Object[] {name, date});
	}

	public void addFolderData(ObjectModel obj, String folderName) {
		String sBody = obj.getBody();
		String sName = obj.getName();
		String q = "REPLACE INTO FoldersData(`foldername`, `name`, `date`, `body`, `color`) VALUES (?, ?, ?, ?, ?);";
		db.execSQL(q, new Object[] {folderName, sName, obj.getDate(), sBody, obj.getColor()});
	}

	/**
	 * Renames the folder in both tables, so its entries still point at it.
	 */
	public void updateFolder(String oldName, String newName) {	
		String q = "UPDATE FoldersData SET `foldername` = ? WHERE `foldername` = ?;";
		db.execSQL(q, new Object[] {newName, oldName});
		q = "UPDATE Folders SET `foldername` = ? WHERE `foldername` = ?;";
		db.execSQL(q, new Object[] {newName, oldName});
	}

	public void updateRemind(String oldName, String newName) {	
		String q = "UPDATE Remind SET `name` = ? WHERE `name` = ?;";
		db.execSQL(q, new Object[] {newName, oldName});		
	}

	/**
	 * Renames the folder entry and the note with the old name in Notes together, keeping the two
	 * rows paired by name.
	 */
	public void updateFolderData(String oldName, String newName, String folderName) {	
		String q = "UPDATE FoldersData SET `name` = ? WHERE `foldername` = ? AND `name` = ?;";
		db.execSQL(q, new Object[] {newName, folderName, oldName});
		q = "UPDATE Notes SET `name` = ? WHERE `name` = ?;";
		db.execSQL(q, new Object[] {newName, oldName});
	}

	/**
	 * Deletes the folder entry and the note of the same name outright, without copying anything to
	 * Trash.
	 */
	public void removeFolderData(String name, String folderName){
		String del = "DELETE FROM FoldersData WHERE `foldername` = ? AND `name` = ?;";
		db.execSQL(del, new Object[] {folderName, name});
		del = "DELETE FROM Notes WHERE `name` = ?;";
		db.execSQL(del, new Object[] {name});
	}

	/**
	 * Returns only the items whose listId equals the given name.
	 */
	public ArrayList<BuyModel> getShops(String name) {
		ArrayList<BuyModel> objs = new ArrayList<BuyModel>();
		String q = "SELECT * FROM Buy WHERE listId = ?;";
		Cursor c = db.rawQuery(q, new String[] {name});
		if (!c.moveToFirst()) {
			c.close();
			return objs;
		}
		do {
			BuyModel obj = new BuyModel();
			obj.setListId(c.getString(0));
			obj.setName(c.getString(1));
			obj.setPrice(c.getInt(2));
			obj.setQuantity(c.getInt(3));
			obj.setPos(c.getInt(4));
			obj.setisDone(c.getInt(5));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		return objs;
	}

	public int getGalleryTextCount() {
		String query = "SELECT * FROM Notes WHERE `body` LIKE '%GalleryText%';";
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Name is the Remind key, so the count is 0 or 1.
	 */
	public int checkName(String name) {
		String q = "SELECT * FROM Remind WHERE `name` = ?;";
		Cursor c = db.rawQuery(q, new String[] {name});
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Name is the key, so the loop collects at most one row; the method returns null when there is
	 * none.
	 */
	public ObjectModel getFirstRemind(String name) {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Remind WHERE `name` = ?;";
		Cursor c = db.rawQuery(q, new String[] {name});
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setWhen(c.getLong(0));
			obj.setName(c.getString(1));
			obj.setDate(c.getString(2));
			obj.setBody(c.getString(3));
			obj.setColor(c.getInt(4));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		if (objs.size() > 0) {
			return objs.get(0);
		}
		return null;
	}

	/**
	 * Returns null when no note has this name; a key lookup yields at most one row.
	 */
	public ObjectModel getNoteByName(String name) {
		ArrayList<ObjectModel> objs = new ArrayList<ObjectModel>();
		String q = "SELECT * FROM Notes WHERE `name` = ?;";
		Cursor c = db.rawQuery(q, new String[] {name});
		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		do {
			ObjectModel obj = new ObjectModel();
			obj.setName(c.getString(0));
			obj.setDate(c.getString(1));
			obj.setBody(c.getString(2));
			obj.setColor(c.getInt(3));
			objs.add(obj);	
		} while (c.moveToNext());
		c.close();
		if (objs.size() > 0) {
			return objs.get(0);
		}
		return null;
	}

	/**
	 * Reminders, pins and folder rows hand an editor copies of a note made when they were set;
	 * for a saved note the body, date and colour stored now under its name replace them.
	 */
	public Bundle withStoredNote(Bundle extras) {
		String name = extras.getString("name");
		// The lookup is skipped when "new" is true or the name is missing, and a name with no
		// stored note also leaves the extras untouched. The same bundle is changed and returned.
		ObjectModel obj = extras.getBoolean("new") || name == null ? null : getNoteByName(name);
		if (obj != null) {
			extras.putString("body", obj.getBody());
			extras.putString("date", obj.getDate());
			extras.putInt("color", obj.getColor());
		}
		return extras;
	}

	/**
	 * The first picture number from n on whose <prefix>N.png in the Notepad folder no note (nor
	 * one in the trash) still uses.
	 */
	public static int freeNumber(String prefix, int n) {
		while (new File(Environment.getExternalStorageDirectory() + "/Notepad/" + prefix + n + ".png").exists()) n++;
		// Only file existence on external storage is checked. For example, with p0.png and p1.png
		// present and n = 0, the loop stops and returns 2.
		return n;
	}
}
