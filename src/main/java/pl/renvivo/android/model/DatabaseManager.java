package pl.renvivo.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one database that every DatabaseTable reads and writes. The file is opened on the
 * first getDatabase call and created with the tables' definitions; a newer version is handed to
 * the DataUpdater.
 */
public class DatabaseManager {

	private static final String DEFAULT_DATABASE_NAME = "data.db";

	private static SQLiteOpenHelper helper;

	public static void init(Context context, DatabaseTable[] tables, int version, DataUpdater updater) {
		init(context, tables, DEFAULT_DATABASE_NAME, version, updater);
	}

	/**
	 * A new init replaces the database an earlier one opened.
	 */
	public static synchronized void init(Context context, final DatabaseTable[] tables, String name, int version, final DataUpdater updater) {
		// The old helper's connection is closed before the field points at a new one.
		if(helper != null)
			helper.close();

		helper = new SQLiteOpenHelper(context, name, null, version) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the file does not exist yet; tables added later must be created
				// by the DataUpdater.
				for(DatabaseTable table : tables)
					db.execSQL(table.getDefinitionQuery());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Without an updater the stored version still rises, but no table changes.
				if(updater != null)
					updater.callOnUpdate(db, oldVersion, newVersion);
			}
		};
	}

	/**
	 * Throws IllegalStateException until init has been called.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if(helper == null)
			throw new IllegalStateException("DatabaseManager.init was not called");

		// Opening, creating or upgrading happens here on the first call after init, under the
		// class lock.
		return helper.getWritableDatabase();
	}
}
