/*
 * Sets up analytics, Flurry and the local database when the application process starts. The
 * analytics instance is stored statically in onCreate, and the tracker built from it is created on
 * first request and then reused.
 */
package pl.quanenex.kapsel;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import pl.renvivo.android.model.DataUpdater;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import pl.quanenex.kapsel.model.BackgroundTable;

public class KapselApplication extends Application {

	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	/**
	 * The tables registered with the database manager; currently only the background table.
	 */
	private DatabaseTable[] tables = { BackgroundTable.getInstance() };

	@Override
	public void onCreate() {
		super.onCreate();
		sAnalytics = GoogleAnalytics.getInstance(this);
		new FlurryAgent.Builder().withLogEnabled(false).build(this, getString(R.string.FLURRY_API_KEY));
		initDatabase();
	}

	private void initDatabase() {
		// Registers the tables at schema version 1 with an updater that changes nothing on
		// upgrade.
		DatabaseManager.init(this, tables, 1, new DataUpdater() {
			@Override
			protected void callOnUpdate(SQLiteDatabase db, int old_ver, int new_ver) {
			}
		});
	}

	/**
	 * Synchronized so two first callers cannot each create a tracker; sAnalytics must already be
	 * set by onCreate.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (sTracker == null) {
			sTracker = sAnalytics.newTracker(R.xml.global_tracker);
		}
		return sTracker;
	}
}
