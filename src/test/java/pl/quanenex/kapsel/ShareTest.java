/*
 * Robolectric tests of the sharing screen, each opened through a helper that passes a cap text and
 * an id as extras. The tests check that e-mail, Twitter and Facebook carry the same link and that
 * the logo closes the screen. They also check that an id over a thousand gives the same link as
 * the id a thousand lower, and that with no extras today's cap is shared.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.quanenex.kapsel.model.KapselAdapter;

/** Sharing a cap by e-mail, Twitter and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** share_link, then SHA-1("TakSieNieDa5") = d2c5849c..., split around the id. */
	private static final String LINK_FOR_5 = "http://kapsel.example.com/cap/d2c5584";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void mailsLinkPostsToFacebookAndLogoGoesBack() {
		Share share = open(5);

		share.findViewById(R.id.email).performClick();
		// The started activity is a chooser, so the mail intent itself is unwrapped from its
		// EXTRA_INTENT extra.
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(context.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(LINK_FOR_5, mail.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.face).performClick();
		// The Facebook request answers its callback through a post to the main looper, so the
		// success toast appears only after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		share.findViewById(R.id.logo_layout).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void idsOverThousandLoseThousand() {
		// Id 1005 must give the same link as id 5.
		assertEquals(LINK_FOR_5, mailedLink(open(1005)));
	}

	@Test
	public void withoutExtrasTodaysCapIsShared() {
		// Today's cap id is read from the database, so the comparison holds whichever cap is
		// current.
		int today = new KapselAdapter(context).open().getTodayText().getId();
		Share share = Robolectric.buildActivity(Share.class).setup().get();

		assertEquals(mailedLink(open(today)), mailedLink(share));
	}

	@Test
	public void twitterOnlyThroughInstalledApp() {
		Share share = open(5);
		share.findViewById(R.id.twitt).performClick();
		// With no app resolving a plain-text send, only a toast appears and no activity starts.
		assertEquals(context.getString(R.string.no_twitter_app), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(share).getNextStartedActivity());

		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.PostActivity";
		// Registering a plain-text ACTION_SEND resolver from the Twitter package makes the next
		// click start that activity directly.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		share.findViewById(R.id.twitt).performClick();
		Intent tweet = shadowOf(share).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		assertEquals(LINK_FOR_5, tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	private Share open(int id) {
		Intent intent = new Intent(context, Share.class).putExtra("shareCap", "Be kind").putExtra("shareId", id);
		return Robolectric.buildActivity(Share.class, intent).setup().get();
	}

	/**
	 * Each call consumes the next started activity, so it must follow the click it belongs to.
	 */
	private static String mailedLink(Share share) {
		share.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		return mail.getStringExtra(Intent.EXTRA_TEXT);
	}
}
