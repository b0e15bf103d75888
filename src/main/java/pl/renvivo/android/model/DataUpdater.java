package pl.renvivo.android.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called by DatabaseManager when the database file has an older version than the one asked for.
 */
public abstract class DataUpdater {

	/**
	 * Runs inside SQLiteOpenHelper's upgrade, before getDatabase returns; old_ver is the file's
	 * version.
	 */
	protected abstract void callOnUpdate(SQLiteDatabase db, int old_ver, int new_ver);

}
