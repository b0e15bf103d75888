/*
 * Checks the once-a-day draw through KapselAdapter on the test's database. Repeated calls on one
 * day give the same text and a single archive entry, days missed since the last draw are filled
 * in, and when all fourteen texts have been drawn the archive starts again with today alone.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;

/** The daily draw that today's cap, the archive and the widget rest on. */
@RunWith(RobolectricTestRunner.class)
public class KapselAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sameTextComesBackAllDay() {
		KapselAdapter adapter = new KapselAdapter(context).open();
		KapselModel first = adapter.getTodayText();

		assertEquals(first.getId(), adapter.getTodayText().getId());
		assertEquals(1, adapter.getArchive().size());
	}

	@Test
	public void missedDaysAreBackfilled() {
		// Id 1 drawn four days ago leaves three missed days, and today's draw fills days one to
		// three as well.
		Fixtures.drawn(context, 1, 4);
		KapselAdapter adapter = new KapselAdapter(context).open();
		adapter.getTodayText();

		assertEquals(dates(0, 1, 2, 3, 4), dates(adapter.getArchive()));
	}

	@Test
	public void usedUpPoolStartsAgain() {
		// All 14 texts are marked drawn, one to fourteen days back, so none is left to draw today.
		for (int id = 1; id <= 14; id++)
			Fixtures.drawn(context, id, id);
		KapselAdapter adapter = new KapselAdapter(context).open();
		adapter.getTodayText();

		assertEquals(dates(0), dates(adapter.getArchive()));
	}

	private static List<String> dates(int... daysAgo) {
		List<String> dates = new ArrayList<String>();
		for (int days : daysAgo)
			dates.add(Fixtures.daysAgo(days));
		return dates;
	}

	private static List<String> dates(List<KapselModel> archive) {
		// Sorts the given list in place; the expected lists, such as dates(0, 1, 2, 3, 4), need
		// newer dates first.
		Collections.sort(archive);
		List<String> dates = new ArrayList<String>();
		for (KapselModel cap : archive)
			dates.add(cap.getDate());
		return dates;
	}
}
