/*
 * Stores diary records one per row in a single SQLite table and maps rows to Entry objects and
 * back. Reads go through listEntries, findEntry and getValuesFromColumn, which read columns by
 * position or by name in the order CREATE_TABLE defines. Writes go through addEntry and
 * updateEntry, and updateEntry uses the date to find an existing row. Each deleteEntry overload
 * ends in the id-based delete. The static exportDB and importDB copy the raw database file to and
 * from a public external directory, and test empties the table before refilling it with sample
 * rows.
 */
package com.norlaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * It is used to work with the database.
 */
public class sqlDatabase extends SQLiteOpenHelper {

	/**
	 * The table name comes from ConceptioDeMente.FILE_TODAY, and all SQL in this class is built
	 * from it.
	 */
	static final String TABLE_NAME = ConceptioDeMente.FILE_TODAY;

	/**
	 * Column order here matches CREATE_TABLE, and listEntries and findEntry read columns by
	 * position 0 to 5 in that order, so adding or reordering a column means changing those reads
	 * as well.
	 */
	static final String COLUMN_ID = "_id";
	static final String COLUMN_DATE = "date";
	static final String COLUMN_WEIGHT = "weight";
	static final String COLUMN_TEMPERATURE = "temperature";
	static final String COLUMN_HEALTH = "health";
	static final String COLUMN_FEELING = "feeling";

	// This SQL query is used to create a table.
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(" 
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_DATE + " TEXT NOT NULL, "
			+ COLUMN_WEIGHT + " TEXT NOT NULL, " 
			+ COLUMN_TEMPERATURE + " TEXT NOT NULL, " 
			+ COLUMN_HEALTH + " TEXT NOT NULL, " 
			+ COLUMN_FEELING + " TEXT NOT NULL"
			+ ");";
	
	// It's a generalized handle of the context of the application.
	private Context context = null;

	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(android.content.Context, java.lang.String, android.database.sqlite.SQLiteDatabase.CursorFactory, int)
	 */
	public sqlDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);
		this.context = context;
	}
	
	// The onCreate() callback method is called once SQLite database is created. You can create your tables under this method.
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	// The onUpgrade() method is called when the database needs to be upgraded.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and recreates it empty, so every stored row is lost when the
		// version number rises.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	// Get all data
	public List<Entry> listEntries() {
		// Newest rows come first because ids autoincrement, and at most 1000 rows are returned.
		String sql = "select * from " + TABLE_NAME + " order by " + COLUMN_ID + " desc LIMIT 0, 1000";
		SQLiteDatabase db = this.getReadableDatabase();
		List<Entry> storeEntries = new ArrayList<Entry>();

		Cursor cursor = db.rawQuery(sql, null);
		
		// A null cursor makes the method return null instead of a list; a cursor with no rows
		// leaves the empty list.
		if (null == cursor) {
			storeEntries = null;
		} else if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(0);
				String date = cursor.getString(1);
				// Weight and temperature sit in TEXT columns and are turned back into numbers by
				// getFloat, and the feeling code by getInt.
				float weight = cursor.getFloat(2);
				float temperature = cursor.getFloat(3);
				String codeHealth = cursor.getString(4);
				int codeFeeling = cursor.getInt(5);
				
				Entry anEntry = new Entry(id, date, weight, temperature, codeHealth, codeFeeling);

				// Duplicates are judged by Entry's equals, so rows it treats as equal appear once;
				// anEntry cannot be null here since it was just constructed.
				if (null != anEntry && !storeEntries.contains(anEntry))
						storeEntries.add(anEntry);
			} while (cursor.moveToNext());
		} //if

		if (null != cursor)
			cursor.close();
		return storeEntries;
	}

	// Add new Entry
	public void addEntry(Entry anEntry) {
		ContentValues values = new ContentValues();
		
		// A null date skips the insert entirely, since every column is NOT NULL; the id is never
		// put, so SQLite assigns a fresh one whatever id anEntry carries.
		if (null != anEntry.getDate()) {
			values.put(COLUMN_DATE, anEntry.getDate());
			values.put(COLUMN_WEIGHT, anEntry.getWeight());
			values.put(COLUMN_TEMPERATURE, anEntry.getTemperature());
			// A null health code is replaced with an empty string on the passed object itself, to
			// satisfy NOT NULL.
			if (null == anEntry.getCodeHealth())
				anEntry.setCodeHealth("");
			values.put(COLUMN_HEALTH, anEntry.getCodeHealth());
			values.put(COLUMN_FEELING, anEntry.getCodeFeeling());

			// Insert row.
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
		}
	}

	// Update Entry
	public void updateEntry(Entry anEntry) {
		if (null != anEntry.getDate()) {
			// The date acts as the lookup key: if a row with this date exists, its id replaces the
			// caller's id, so saving an entry for a day already stored rewrites that row.
			Entry oldEntry = findEntry(COLUMN_DATE, anEntry.getDate());
			if ( null != oldEntry ) {
				anEntry.setId(oldEntry.getId());
			}

			// An id of -1 marks an entry with no row yet, so it is inserted instead of updated.
			if (-1 == anEntry.getId()) {
				addEntry(anEntry);
			} else {

				ContentValues values = new ContentValues();
				values.put(COLUMN_ID, anEntry.getId());
				values.put(COLUMN_DATE, anEntry.getDate());
				values.put(COLUMN_WEIGHT, anEntry.getWeight());
				values.put(COLUMN_TEMPERATURE, anEntry.getTemperature());
				if (null == anEntry.getCodeHealth())
					anEntry.setCodeHealth("");
				values.put(COLUMN_HEALTH, anEntry.getCodeHealth());
				values.put(COLUMN_FEELING, anEntry.getCodeFeeling());
				
				SQLiteDatabase db = this.getWritableDatabase();
				// The update matches by id; if no date matched and the caller's id names no row,
				// nothing changes.
				db.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[] { String.valueOf(anEntry.getId()) });
			} //if
		} //if
	}

	// Get Entry
	public Entry findEntry(String strColumnName, String strData) {
		Entry anEntry = null;

		// Null or empty search values return null without querying.
		if ( null == strData || 0 >= strData.length() ) return anEntry;
		
		// The column name goes straight into the SQL text and only the value is bound, so the name
		// must be one of the COLUMN_ constants.
		String selectQuery = "select * from " + TABLE_NAME + " where " + strColumnName + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { strData });

		if (null == cursor) {
			anEntry = null;
		} else {
			// Only the row the cursor gives first is used; other rows with the same value are
			// never returned.
			if (cursor.moveToFirst()) {

				int id = cursor.getInt(0);
				String date = cursor.getString(1);
				float weight = cursor.getFloat(2);
				float temperature = cursor.getFloat(3);
				String codeHealth = cursor.getString(4);
				int codeFeeling = cursor.getInt(5);
				
				// We take the first entry found.
				anEntry = new Entry(id, date, weight, temperature, codeHealth, codeFeeling);
			}

			cursor.close();
		} //if
		
		return anEntry;
	} //findEntry

	// Delete ID specific Entry.
	public void deleteEntry(int id) { 
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + " = ? ", new String[] { String.valueOf(id) });
	}

	// Delete date specific Entry.
	public void deleteEntry(String strDate) {
		// Removes only the row findEntry returns for this date, not every row sharing it.
		Entry anEntry = findEntry(COLUMN_DATE, strDate);
		if (null != anEntry)
			deleteEntry(anEntry.getId());
	}

	// Delete the given Entry.
	public void deleteEntry(Entry anEntry) {
		if (null != anEntry)
			deleteEntry(anEntry.getId());
	}


	// Get Values Entry
	public List<Object> getValuesFromColumn(String strColumnName) { 
		String selectQuery = "select * from " + TABLE_NAME + " where " + strColumnName + " IS NOT NULL ";

		SQLiteDatabase db = this.getReadableDatabase();

		List<Object> storeEntries = new ArrayList<Object>();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (null == cursor) {
			storeEntries = null;
		} else {
			if (cursor.moveToFirst()) {

				do {
					Object oValueEntry = null;
					// The index is looked up on every row; on -1, continue jumps to the moveToNext
					// condition and the row is skipped.
					int columnIndex = cursor.getColumnIndex(strColumnName);
					
					if ( -1 == columnIndex ) continue;
					
					// The value type follows the column: id and feeling become Integer, date and
					// health String, weight and temperature Float; distinct values are kept in
					// first-seen order by equals, so a weight repeated on two days appears once.
					if (COLUMN_ID.equals(strColumnName) || COLUMN_FEELING.equals(strColumnName)) {
						oValueEntry = Integer.valueOf(cursor.getInt(columnIndex));
					} else if (COLUMN_DATE.equals(strColumnName) || COLUMN_HEALTH.equals(strColumnName)) {
						oValueEntry = cursor.getString(columnIndex);
					} else {
						oValueEntry = Float.valueOf(cursor.getFloat(columnIndex));
					} //if

					if (!storeEntries.contains(oValueEntry))
						storeEntries.add(oValueEntry);
				} while (cursor.moveToNext());

			}

			cursor.close();
		}

		return storeEntries;
	} //getValuesFromColumn

	
	/**
	 * The method creates an archive copy of the database.
	 */
	public static boolean exportDB(Context context, String strFileName) {
		File sd;
		
	    sd = Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH);

	    // The database file is the context's database path. The copy goes to the public
	    // directory dialogs.FILE_ARCHIVING_PATH, where zip() takes it, with ".arh" appended. For
	    // example, file name "x" becomes "x.arh".
	    String backupDBPath = strFileName + ".arh";
	    
	    File currentDB = context.getDatabasePath(strFileName);
	    File backupDB = new File(sd, backupDBPath);

	    // Both channels are closed by try-with-resources; transferFrom copies src.size() bytes
	    // from position 0, and any IOException is printed and turns into false.
	    try (FileChannel src = new FileInputStream(currentDB).getChannel();
	         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
	        dst.transferFrom(src, 0, src.size());
	        
	        return true;
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	        return false;
	} //exportDB
	
	
	/**
	 * The method restores the database from the archive copy.
	 */
	public static boolean importDB(Context context, String strFileName) {
		File sd;
		
	    sd = Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH);

	    String backupDBPath = strFileName + ".arh";
	    
	    File currentDB = context.getDatabasePath(strFileName);
	    File backupDB = new File(sd, backupDBPath);

	    // The direction is reversed: the archive copy, found by the same path rule as exportDB,
	    // overwrites the live database file named strFileName.
	    try (FileChannel src = new FileInputStream(backupDB).getChannel();
	         FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
	        dst.transferFrom(src, 0, src.size());
	        
	        return true;
	    } catch(IOException e) {
	    	e.printStackTrace();
	    }
	        return false;
	} //importDB

	
	/**
	 * This method is used for testing database.
	 */
	public void test() {
		/**
		 * Removes all entries in the diary.
		 */
		List<Entry> entries = listEntries();
		
		// Deletes the first listed entry and lists again each time, so the loop ends only when the
		// table is empty, even with more rows than the 1000-row limit of listEntries.
		while ( 0 < entries.size() ) {
			deleteEntry(entries.get(0));
			entries = listEntries();
		} //while
			
		// Creates faked entries in diary.
		addEntry(new Entry(-1, "20/7/2019", 55.8f, 36.4f, "000000000000000000000000000", 28));
		// Each sample entry carries id -1, which addEntry never stores, so SQLite assigns the ids.
		addEntry(new Entry(-1, "21/7/2019", 55.9f, 36.6f, "000000000000000000000000000", 12));
		addEntry(new Entry(-1, "22/7/2019", 56.0f, 36.2f, "000000000000000000000000000", 48));
		addEntry(new Entry(-1, "23/7/2019", 56.1f, 36.7f, "000000000000000000000000000", 12));
		addEntry(new Entry(-1, "24/7/2019", 56.3f, 36.4f, "000000000000000000000000000", 22));
		addEntry(new Entry(-1, "25/7/2019", 56.3f, 36.5f, "000000000000000000000000000", 10));
		addEntry(new Entry(-1, "26/7/2019", 56.4f, 36.4f, "000000000000000000000000000", 24));
		addEntry(new Entry(-1, "27/7/2019", 56.5f, 36.6f, "000000000000000000000000000", 22));
		addEntry(new Entry(-1, "28/7/2019", 56.6f, 36.2f, "000000000000000000000000000", 12));
		addEntry(new Entry(-1, "29/7/2019", 56.6f, 36.4f, "000000000000000000000000000", 11));
		addEntry(new Entry(-1, "30/7/2019", 56.9f, 36.6f, "000000000000000000000000000", 36));
		addEntry(new Entry(-1, "31/7/2019", 57.0f, 36.4f, "000000000000000000000000000", 32));
		addEntry(new Entry(-1, "01/8/2019", 57.1f, 36.7f, "000000000000000000000000000", 12));
		addEntry(new Entry(-1, "16/8/2019", 58.0f, 36.4f, "000000000000000000000000000", 46));
		addEntry(new Entry(-1, "17/8/2019", 58.1f, 36.2f, "000000000000000000000000000", 42));
		addEntry(new Entry(-1, "22/8/2019", 58.4f, 36.6f, "000000000000000000000000000", 40));
	} // test
} // sqlDatabase
