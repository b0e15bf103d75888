/*
 * Starts the app from the package manager's launch intent and waits for Splash to start its next
 * activity. It checks that Splash lasted at least a second, finished, targeted Main, and created
 * database.db holding the catalogue stub's three backgrounds. Main's share intent text is printed,
 * not asserted.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanenex.kapsel.model.BackgroundTable;
import stubs.catalogue.CatalogueServer;

/** The README's start: the launcher starts Splash, which hands over to Main. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashFillsCatalogueThenHandsOverToMain() throws Exception {
		CatalogueServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.quanenex.kapsel");
		long start = System.currentTimeMillis();
		final Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled for; the wait stops once
		// Splash starts anything.
		Fixtures.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

		// Timed from before the activity was built, so this counts the whole splash stay.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(splash.isFinishing());
		assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("database.db").exists());
		assertEquals(3, BackgroundTable.getInstance().findAll(null).length);

		Main main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
		main.findViewById(R.id.menu_share).performClick();
		System.out.println("Main shows today's cap: " + shadowOf(main).getNextStartedActivity().getStringExtra("shareCap"));
	}
}
