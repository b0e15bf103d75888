/*
 * Keeps a pool of text entries in one SQLite table and hands out one per calendar day. A row whose
 * date column holds '0000-00-00' is unassigned. getTodayText first backfills dates for days missed
 * since the newest assigned row, then returns today's row or stamps a random unassigned one with
 * today's date. When the unassigned pool runs short, clearData resets every row to unassigned so
 * the cycle starts over. open must be called before any query, since it is what sets db.
 */
package pl.quanenex.kapsel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class KapselAdapter {

	private static final String SHARED_PREFS_NAME = "kapsel.shared.prefs";

	/**
	 * Column type fragments spliced into the CREATE TABLE statement below.
	 */
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String TEXT_OPTION = "TEXT NOT NULL";
	public static final String FLAG_OPTION = "INTEGER";
	public static final String DATE_OPTION = " TEXT NOT NULL";

	public static final String DB_KAPSEL = "kapsel_text";
	public static final String KEY_ID = "text_id";
	public static final String KEY_TEXT = "text_kapsel";
	public static final String KEY_DATE = "drawn_date";
	public static final String KEY_FLAG = "flag";

	public static final String DB_NAME = "database.db";
	public static final int DB_VERSION = 1;

	private static final String DROP_KAPSEL_TABLE = "DROP TABLE IF EXISTS "
			+ DB_KAPSEL;
	/**
	 * Columns in order id, text, date, flag; CsvImport inserts by position, so its fields must
	 * follow this order.
	 */
	private static final String DB_CREATE_DB_KAPSEL = "CREATE TABLE "
			+ DB_KAPSEL + "(" + KEY_ID + " " + ID_OPTIONS + ", " + KEY_TEXT
			+ " " + TEXT_OPTION + ", " + KEY_DATE + "  " + TEXT_OPTION + ", "
			+ KEY_FLAG + " " + FLAG_OPTION + ");";

	public static final String DATA_BASE_VERSION_KEY = "data_base_version_key";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private SharedPreferences mSharedPrefs;
	private SharedPreferences.Editor mSharedPrefsEditor;
	private Context context;

	public KapselAdapter(Context context) {
		this.context = context;
		mSharedPrefs = context.getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);
		mSharedPrefsEditor = mSharedPrefs.edit();
	}

	/**
	 * Builds the helper with the create and drop statements and opens the database writable,
	 * falling back to a readable handle if that throws; returning this lets construction and
	 * opening be chained.
	 */
	public KapselAdapter open() {
		dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION,
				DB_CREATE_DB_KAPSEL, DROP_KAPSEL_TABLE);

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			db = dbHelper.getReadableDatabase();
		}

		return this;
	}

	public void update() {
		mSharedPrefs.getInt(DATA_BASE_VERSION_KEY, 0);
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Backfills days missed since last use. Example: the newest archived date is 3 days ago and it
	 * is now midday, so 3.5 days have elapsed, the long division gives 3, and randomCap(2) dates
	 * two rows as yesterday and the day before; today is left for getTodayText.
	 */
	private void updatePastDate() {
		ArrayList<KapselModel> model = getArchive();
		if (model.size() > 0) {
			// compareTo orders newest first, so index 0 holds the latest assigned date.
			Collections.sort(model);
			KapselModel lastCap = model.get(0);
			String lastDate = lastCap.getDate();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			// A stored date that fails to parse skips the backfill silently.
			try {
				date = format.parse(lastDate);
				long timePast = date.getTime();
				long todayTime = System.currentTimeMillis();
				int day = (int) Math.ceil(((todayTime - timePast) / DateUtils.DAY_IN_MILLIS));
				if (day > 1) {
					randomCap(day - 1);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Picks one random already-dated row; the cursor is read without checking for a row, so at
	 * least one dated row must exist.
	 */
	public KapselModel getRandCap() {
		String select = "Select " + KEY_TEXT + ", " + KEY_DATE + ",  "
				+ KEY_ID + " FROM " + DB_KAPSEL + " WHERE " + KEY_DATE
				+ " <> '0000-00-00' ORDER BY RANDOM() LIMIT 1";
		Cursor cursor = db.rawQuery(select, null);
		KapselModel model;
		cursor.moveToNext();
		String text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
		String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
		int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
		model = new KapselModel(text, date);
		model.setID(id);
		return model;

	}

	/**
	 * Returns the entry dated today, assigning one if needed, or null when the table has no rows
	 * at all. The backfill runs first so past days take their rows before today's pick.
	 */
	public KapselModel getTodayText() {
		String textToday = null;
		KapselModel cap = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		updatePastDate();
		int id = 0;
		String date = format.format(new Date());
		String select = "Select " + KEY_TEXT + ", " + KEY_ID + " FROM "
				+ DB_KAPSEL + " WHERE " + KEY_DATE + " = '" + date + "';";
		Cursor cursor = db.rawQuery(select, null);
		// If several rows carry today's date, the last one read wins.
		while (cursor.moveToNext()) {
			textToday = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
			id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
		}
		cursor.close();
		if (textToday != null) {
			cap = new KapselModel(textToday, date);
			cap.setID(id);
		} else {
			select = "Select * FROM " + DB_KAPSEL + " WHERE " + KEY_DATE
					+ " = '0000-00-00'" + " ORDER BY RANDOM() LIMIT " + 1;
			cursor = db.rawQuery(select, null);
			// No unassigned rows are left, so the whole table is reset and queried again to start
			// a new cycle.
			if (cursor.getCount() == 0) {
				cursor.close();
				clearData();
				cursor = db.rawQuery(select, null);
			}
			while (cursor.moveToNext()) {
				textToday = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
				id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			}
			cursor.close();
			if (textToday != null) {
				String update = "UPDATE " + DB_KAPSEL + " SET " + KEY_DATE
						+ " = '" + date + "'" + " WHERE " + KEY_ID + " = "
						+ String.valueOf(id);
				db.execSQL(update);
				cap = new KapselModel(textToday, date);
				cap.setID(id);
			}
		}

		return cap;
	}

	/**
	 * Marks every row unassigned in one transaction; any exception is printed and swallowed, and
	 * callers requery either way.
	 */
	private void clearData() {
		try {
			db.beginTransaction();
			String update = "UPDATE " + DB_KAPSEL + " SET " + KEY_DATE
					+ " = '0000-00-00' ";
			db.execSQL(update);
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives limit past days each a random unassigned row. When fewer than limit rows are
	 * unassigned, the pool is reset first so every missed day can get a row. Example: limit 2
	 * dates the first cursor row yesterday and the second two days ago.
	 */
	private void randomCap(int limit) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String select = "Select " + KEY_ID + " FROM " + DB_KAPSEL + " WHERE "
				+ KEY_DATE + " = '0000-00-00'" + " ORDER BY RANDOM() LIMIT "
				+ limit;
		Cursor cursor = db.rawQuery(select, null);
		if (limit != cursor.getCount()) {
			cursor.close();
			clearData();
			cursor = db.rawQuery(select, null);
		}

		int id = 0;
		String datePaste = "";
		long todayTime = System.currentTimeMillis();
		long todayDateMills = System.currentTimeMillis();
		db.beginTransaction();
		while (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			datePaste = "";
			// Each row steps back one more day from the current time.
			todayDateMills -= DateUtils.DAY_IN_MILLIS;
			if (todayDateMills < todayTime) {
				Date paste = new Date();
				paste.setTime(todayDateMills);
				datePaste = format.format(paste);
				String update = "UPDATE " + DB_KAPSEL + " SET " + KEY_DATE
						+ " = '" + datePaste + "'" + " WHERE " + KEY_ID + " = "
						+ String.valueOf(id);
				db.execSQL(update);
			}
		}
		cursor.close();

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Returns every assigned row in query order, unsorted; unassigned rows are left out.
	 */
	public ArrayList<KapselModel> getArchive() {
		ArrayList<KapselModel> cap = new ArrayList<KapselModel>();
		String sql = "SELECT " + KEY_TEXT + ", " + KEY_DATE + ",  " + KEY_ID
				+ " FROM " + DB_KAPSEL + " WHERE " + KEY_DATE
				+ "<> '0000-00-00'";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
			String text = cursor.getString(cursor.getColumnIndex(KEY_TEXT));
			int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			KapselModel capModel = new KapselModel(text, date);
			capModel.setID(id);
			cap.add(capModel);
		}
		cursor.close();
		return cap;
	}

}
