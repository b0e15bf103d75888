/*
 * Robolectric tests of the background catalogue, with a catalogue stub started before each test.
 * They cover the gallery's download-then-set taps, the chosen background's image on Info and Main,
 * a later refresh that applies only changes after the stored revision, the toast on a failed
 * download, and a reused list row that must show only its new item's label and placeholder.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pl.quanenex.kapsel.model.Background;
import pl.quanenex.kapsel.model.BackgroundTable;
import pl.renvivo.android.model.DatabaseRow;
import stubs.catalogue.CatalogueServer;

/** The gallery, the chosen background on screens, and the catalogue refresh at launch. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A shared instance, so rows saved here are the ones the screens under test read.
	 */
	private final BackgroundTable table = BackgroundTable.getInstance();

	@Before
	public void startCatalogue() throws Exception {
		CatalogueServer.start();
	}

	@Test
	public void firstTapDownloadsSecondTapSets() throws Exception {
		// Thumbnails load off the main thread, so the wait polls until all three rows show a
		// 45-pixel-wide bitmap; the placeholder counts as width 0.
		table.updateData(context);
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		final ListView list = (ListView) gallery.findViewById(R.id.gallery_list);
		Fixtures.await(() -> list.getChildCount() == 3 && thumbnail(list, 0) && thumbnail(list, 1) && thumbnail(list, 2));
		assertEquals("dusk.png", ((Background) list.getItemAtPosition(0)).getValue(Background.filename));

		final TextView label = (TextView) list.getChildAt(1).findViewById(R.id.gallery_item_text);
		// The first tap on a row not yet downloaded downloads it and relabels it, but chooses
		// nothing; the second tap makes it the chosen background.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Fixtures.await(() -> label.getText().toString().equals(gallery.getString(R.string.background_set)));
		assertNull(table.getBackgroundToSet());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Fixtures.await(() -> label.getText().toString().equals(gallery.getString(R.string.background_your)));
		assertEquals("forest.png", table.getBackgroundToSet().getValue(Background.filename));
	}

	@Test
	public void chosenBackgroundShowsOnScreens() throws Exception {
		table.updateData(context);
		final Info before = Robolectric.buildActivity(Info.class).setup().get();
		// Without a choice Info shows a 90-pixel-wide image; after choosing forest it shows the
		// 360-pixel one, which loads asynchronously.
		assertEquals(90, width(before.findViewById(R.id.main_bck_id).getBackground()));

		Background forest = (Background) table.findOne("filename = ?", new String[] { "forest.png" }, null);
		forest.setThisBackground(table.findAll(null));
		final Info after = Robolectric.buildActivity(Info.class).setup().get();
		Fixtures.await(() -> width(after.findViewById(R.id.main_bck_id).getBackground()) == 360);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main hands the chosen file's local path to the capsule view, read from its private
		// field.
		assertEquals(forest.getLocalFilePath(), Fixtures.field(KapselView.class, "backgroundTextureFileName", MainTest.capsule(main)));
	}

	@Test
	public void laterRefreshSendsStoredRevisionAndAppliesRemovals() {
		SharedPreferences prefs = context.getSharedPreferences("kapsel", Context.MODE_PRIVATE);
		// The first refresh stores the catalogue's three backgrounds, ids 1, 3 and 4, and its
		// revision 4 under bg_rev.
		table.updateData(context);
		assertEquals("[1, 3, 4]", ids());
		assertEquals("4", prefs.getString("bg_rev", null));

		// Row 1 is deleted, a local row 2 added and bg_rev rolled back to 3; ending at [3, 4]
		// means row 1 was not fetched again and row 2 was removed, and bg_rev returns to 4.
		table.findOne("id = ?", new String[] { "1" }, null).delete();
		Background sand = new Background();
		sand.setValue(Background.id, "2");
		sand.save();
		prefs.edit().putString("bg_rev", "3").commit();
		table.updateData(context);
		assertEquals("[3, 4]", ids());
		assertEquals("4", prefs.getString("bg_rev", null));
	}

	@Test
	public void failedDownloadShowsToast() throws Exception {
		// With no updateData call, the missing row is the gallery's only item, and one toast is
		// already counted before any tap.
		saveMissingBackground();
		final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		final ListView list = (ListView) gallery.findViewById(R.id.gallery_list);
		Fixtures.await(() -> ShadowToast.shownToastCount() == 1);

		// Tapping it starts the download; its failure adds the download-error toast and hides the
		// row's progress view.
		list.performItemClick(list.getChildAt(0), 0, 9);
		Fixtures.await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(gallery.getString(R.string.background_download_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.gallery_item_progress).getVisibility());
	}

	@Test
	public void recycledRowShowsOnlyItsOwnLabelAndThumbnail() {
		table.updateData(context);
		Background dusk = (Background) table.findOne("filename = ?", new String[] { "dusk.png" }, null);
		dusk.setThisBackground(table.findAll(null));
		saveMissingBackground();
		// Background work now runs at once on the calling thread, while results still wait in the
		// main looper until it is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = (ListView) gallery.findViewById(R.id.gallery_list);
		// Dusk is set and the missing row sorts third, so position 2 is neither downloaded nor has
		// a thumbnail.
		assertEquals("missing.png", ((Background) list.getItemAtPosition(2)).getValue(Background.filename));

		// the set row's view is recycled for a row that is neither downloaded nor has a thumbnail,
		// before the set row's thumbnail has come
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(2, row, list);
		// Idling delivers position 0's pending thumbnail; the reused view must ignore it and keep
		// position 2's download label and placeholder icon.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(gallery.getString(R.string.background_download), ((TextView) row.findViewById(R.id.gallery_item_text)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.gallery_item_image);
		assertEquals(android.R.drawable.ic_menu_gallery, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Saves a row with id 9 that is neither downloaded nor set, the case where the gallery offers
	 * a download.
	 */
	private static void saveMissingBackground() {
		Background missing = new Background();
		missing.setValue(Background.id, "9");
		missing.setValue(Background.thumb_url, "missing_thumb.png");
		missing.setValue(Background.filename, "missing.png");
		missing.setValue(Background.is_downloaded, 0);
		missing.setValue(Background.is_set, 0);
		missing.save();
	}

	private static boolean thumbnail(ListView list, int position) {
		return width(((ImageView) list.getChildAt(position).findViewById(R.id.gallery_item_image)).getDrawable()) == 45;
	}

	/**
	 * Any non-bitmap drawable, such as the placeholder icon, gives 0, so a width check also tells
	 * whether a bitmap has loaded.
	 */
	private static int width(Drawable drawable) {
		return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	/**
	 * Row ids in id order, such as [1, 3, 4], as text for a single comparison.
	 */
	private String ids() {
		List<Object> ids = new ArrayList<Object>();
		for (DatabaseRow row : table.findAll("id"))
			ids.add(row.getValue(Background.id));
		return ids.toString();
	}
}
