package com.norlaza;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * It is used to work with the database - for reminders feature.
 */
public class sqlRemindBase extends SQLiteOpenHelper {
	static final String TABLE_NAME = ConceptioDeMente.FILE_REMIND;

	/**
	 * The column order in CREATE_TABLE fixes the cursor indices 0 to 2 read in listEntries and
	 * findRemind.
	 */
	static final String COLUMN_ID = "_id";
	static final String COLUMN_DATE = "date";
	static final String COLUMN_REMIND = "remind";


	// This SQL query is used to create a table.
	private static final String CREATE_TABLE = "create table "
			+ TABLE_NAME
			+ "(" 
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_DATE + " TEXT NOT NULL, "
			+ COLUMN_REMIND + " TEXT NOT NULL"
			+ ");";

	// It's a generalized handle of the context of the application.
	private Context context = null;

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper(android.content.Context, java.lang.String, android.database.sqlite.SQLiteDatabase.CursorFactory, int)
	 */
	public sqlRemindBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// Unlike sqlDatabase, the given cursor factory is passed on.
		super(context, name, factory, version);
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
		// Any version change drops the table, so all reminders are lost before it is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	// Get all data
	public List<Remind> listEntries() {
		String sql = "select * from " + TABLE_NAME + " order by " + COLUMN_ID + " desc LIMIT 0, 1000";
		SQLiteDatabase db = this.getReadableDatabase();
		List<Remind> storeRemind = new ArrayList<Remind>();

		Cursor cursor = db.rawQuery(sql, null);
		
		// A null cursor returns null; no rows returns an empty list.
		if (null == cursor) {
			storeRemind = null;
		} else if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(0);
				String date = cursor.getString(1);
				String remind = cursor.getString(2);
				
				Remind aRemind = new Remind(id, date, remind);

				// Reminders equal by Remind.equals to one already collected are skipped.
				if (null != aRemind && !storeRemind.contains(aRemind))
						storeRemind.add(aRemind);
			} while (cursor.moveToNext());
		} //if

		if (null != cursor)
			cursor.close();
		return storeRemind;
	}

	// Add new Entry
	public void addRemind(Remind aRemind) {
		ContentValues values = new ContentValues();

		// A reminder without a date is not stored.
		if (null != aRemind.getDate()) {
			values.put(COLUMN_DATE, aRemind.getDate());
			
			// The remind column is NOT NULL, so null text becomes an empty string, which also
			// changes the caller's object.
			if (null == aRemind.getRemind())
				aRemind.setRemind("");
			values.put(COLUMN_REMIND, aRemind.getRemind());

			// Insert row.
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(TABLE_NAME, null, values);
		}
	}

	// Update Entry
	public void updateRemind(Remind aRemind) {
		// Updates are keyed by date: an existing row with the same date is overwritten; otherwise
		// an id of -1 inserts a new row.
		if (null != aRemind.getDate()) {
			Remind oldRemind = findRemind(COLUMN_DATE, aRemind.getDate());
			if ( null != oldRemind ) {
				aRemind.setId(oldRemind.getId());
			} //if

			if (-1 == aRemind.getId()) {
				addRemind(aRemind);
			} else {
				ContentValues values = new ContentValues();

				values.put(COLUMN_ID, aRemind.getId());
				values.put(COLUMN_DATE, aRemind.getDate());

				if (null == aRemind.getRemind())
					aRemind.setRemind("");
				values.put(COLUMN_REMIND, aRemind.getRemind());

				SQLiteDatabase db = this.getWritableDatabase();
				db.update(TABLE_NAME, values, COLUMN_ID + " = ? ", new String[] { String.valueOf(aRemind.getId()) });
			} //if
		} //if
	}

	// Get Entry
	public Remind findRemind(String strColumnName, String strData) {
		String selectQuery = "select * from " + TABLE_NAME + " where " + strColumnName + " = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		Remind aRemind = null;

		// There is no null check here, and String.valueOf(null) is the text "null", so a null date
		// searches for that literal text.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(strData) });

		if (null == cursor) {
			aRemind = null;
		} else {
			if (cursor.moveToFirst()) {

				int id = cursor.getInt(0);
				String date = cursor.getString(1);
				String remind = cursor.getString(2);

				// The text after the reminder id marker is cut off.
				if (-1 != remind.indexOf(calendarFragment.beforeIdReminder))
					remind = remind.substring(0, remind.indexOf(calendarFragment.beforeIdReminder));
				
				// We take the first reminder found.
				aRemind = new Remind(id, date, remind);
			} //if

			cursor.close();
		} //if
		
		return aRemind;
	} //findRemind

	// Delete ID specific Reminder.
	public void deleteRemind(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_ID + " = ? ", new String[] { String.valueOf(id) });
	}

	// Delete date specific Reminder.
	public void deleteRemind(String strDate) {
		// Only the first reminder with that date is deleted.
		Remind aRemind = findRemind(COLUMN_DATE, strDate);
		if (null != aRemind)
			deleteRemind(aRemind.getId());
	}

	// Delete Remind specific Entry.
	public void deleteRemind(Remind aRemind) {
		if (null != aRemind)
			deleteRemind(aRemind.getId());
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
					int columnIndex = cursor.getColumnIndex(strColumnName);
					
					if ( -1 == columnIndex ) continue;
					
					// Only _id is read as Integer; every other column is read as String.
					if (COLUMN_ID.equals(strColumnName)) {
						oValueEntry = Integer.valueOf(cursor.getInt(columnIndex));
					} else {
						oValueEntry = cursor.getString(columnIndex);
					} //if

					// Duplicate values are dropped and first-seen order is kept.
					if (!storeEntries.contains(oValueEntry))
						storeEntries.add(oValueEntry);
				} while (cursor.moveToNext());

			}

			cursor.close();
		}

		return storeEntries;
	} //getValuesFromColumn
} //sqlRemindBase
