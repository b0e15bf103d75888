package pl.quanenex.kapsel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import pl.quanenex.kapsel.model.KapselAdapter;

/** Waiting for the app's background work, and setting rows the clock alone would take days to make. */
final class Fixtures {

	static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		// Counts calendar days in the default time zone.
		day.add(Calendar.DAY_OF_YEAR, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Marks the text with that id as drawn the given number of days ago (the CSV's ids run 1..14). */
	static void drawn(Context context, int id, int days) {
		// Opening the adapter creates the database and its table before the raw update.
		new KapselAdapter(context).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(KapselAdapter.DB_NAME).getPath(), null, 0);
		// drawn_date is stored as yyyy-MM-dd, the pattern daysAgo formats.
		db.execSQL("UPDATE kapsel_text SET drawn_date = ? WHERE text_id = ?", new Object[] { daysAgo(days), id });
		db.close();
	}

	/** A private field of the app, where nothing else shows what it holds. */
	static Object field(Class<?> type, String name, Object of) throws Exception {
		Field field = type.getDeclaredField(name);
		// Lets the test read a private field.
		field.setAccessible(true);
		return field.get(of);
	}

	/** Runs the main looper until the condition holds, as AsyncTasks finish on real threads. */
	static void await(Callable<Boolean> done) throws Exception {
		long start = System.currentTimeMillis();
		while (!done.call()) {
			// Gives up after 20 seconds. Each round sleeps 20 ms, then runs work posted to the
			// main thread.
			if (System.currentTimeMillis() - start > 20000)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
