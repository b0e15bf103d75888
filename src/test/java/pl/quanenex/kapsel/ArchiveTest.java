/*
 * Robolectric tests that seed four drawn texts, then drive the Archive activity by swipe and by
 * its two arrow views. They check which day the flipper and date label show, when each arrow
 * hides, when the rating dialog appears, and what value its buttons leave under note in the
 * CAP_PREFERENCE preferences.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The archive of drawn texts, its navigation and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Read for the note value that the rating buttons store.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("CAP_PREFERENCE", 0);

	@Before
	public void drawFourDays() {
		// Id 1 is marked drawn today, id 2 one day ago, up to id 4 three days ago, so the archive
		// holds four days.
		for (int id = 1; id <= 4; id++)
			Fixtures.drawn(context, id, id - 1);
	}

	@Test
	public void browsesNewestFirstAndAsksForRatingAtThirdEntry() {
		Archive archive = Robolectric.buildActivity(Archive.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) archive.findViewById(R.id.viewFlipper1);
		View older = archive.findViewById(R.id.nav_left);
		View newer = archive.findViewById(R.id.nav_right);

		// Newest first: child 0 is today, and the newer arrow is hidden there.
		assertEquals(4, flipper.getChildCount());
		assertShows(archive, 0);
		assertEquals(View.INVISIBLE, newer.getVisibility());

		long now = SystemClock.uptimeMillis();
		// A 200-pixel left-to-right drag moves one entry older, like a click on the older arrow.
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 300, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 250, 300, 0));
		assertShows(archive, 1);
		// Child 1 holds id 2, the text drawn a day ago, split onto two lines.
		assertEquals("SMILE AT A STRANGER\nIT IS CONTAGIOUS", ((TextView) flipper.getChildAt(1).findViewById(R.id.cap_text)).getText().toString());
		assertEquals(View.VISIBLE, newer.getVisibility());

		older.performClick();
		assertShows(archive, 2);
		// The rating dialog comes on reaching the entry from two days ago; idling lets it be shown
		// before its button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button stores note 1 and starts the store page for the app's package.
		assertEquals(1, prefs.getInt("note", -1));
		assertEquals("market://details?id=pl.quanenex.kapsel", shadowOf(archive).getNextStartedActivity().getDataString());

		older.performClick();
		assertShows(archive, 3);
		// At the oldest entry the older arrow hides; three clicks on newer return to today.
		assertEquals(View.INVISIBLE, older.getVisibility());
		for (int i = 0; i < 3; i++)
			newer.performClick();
		assertShows(archive, 0);
		assertEquals(View.INVISIBLE, newer.getVisibility());
	}

	@Test
	public void promptComesOnlyAtThirdEntryOnceAndButtonsStoreNote() {
		// Paired by index: positive and negative store 1, neutral stores 0.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
		int[] notes = { 1, 1, 0 };
		for (int i = 0; i < buttons.length; i++) {
			// Each pass resets note to -1 and counts dialogs from the number already shown, since
			// shown dialogs pile up across passes.
			prefs.edit().putInt("note", -1).commit();
			Archive archive = Robolectric.buildActivity(Archive.class).setup().get();
			View older = archive.findViewById(R.id.nav_left);
			int shown = ShadowDialog.getShownDialogs().size();

			older.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// One step older shows no dialog; the second step, to two days ago, shows exactly one.
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
			older.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(notes[i], prefs.getInt("note", -1));

			// Stepping back and returning to that entry after answering shows no second dialog.
			archive.findViewById(R.id.nav_right).performClick();
			older.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void rateWithoutStoreAppKeepsArchiveOpen() {
		// Starting an activity that nothing resolves now throws, as on a device without a store
		// app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Archive archive = Robolectric.buildActivity(Archive.class).setup().get();
		View older = archive.findViewById(R.id.nav_left);
		older.performClick();
		older.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The failed start leaves note at -1 and the archive stays open.
		assertEquals(-1, prefs.getInt("note", -1));
		assertFalse(archive.isFinishing());
	}

	/**
	 * Checks both the flipper position and the date label for the entry daysAgo days back.
	 */
	private static void assertShows(Archive archive, int daysAgo) {
		assertEquals(daysAgo, ((ViewFlipper) archive.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		assertEquals(Fixtures.daysAgo(daysAgo), ((TextView) archive.findViewById(R.id.date_cap)).getText().toString());
	}
}
