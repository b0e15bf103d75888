/*
 * Shares one text by email, through an installed Twitter app or as a post to the Facebook feed.
 * The text comes from the shareCap and shareId extras, or from today's KapselAdapter entry when no
 * text is passed. Email and Twitter both send a link that getShareLink builds from the id and a
 * SHA-1 hash. Facebook posting goes through the SDK's UiLifecycleHelper, which must have every
 * lifecycle call and activity result forwarded to it. publishOnWall keeps its parameters in
 * bundle, so if it must open a session first, the OPENED state callback can post them.
 */
package pl.quanenex.kapsel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.analytics.HitBuilders;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;

public class Share extends SuperiorActivity implements View.OnClickListener {

	private String shareText;
	private int id;
	private UiLifecycleHelper uiHelper;
	/**
	 * Graph API path for posting to the signed-in user's own feed.
	 */
	private static final String SHARE_METOD = "me/feed";
	/**
	 * Read from resources in onCreate; getShareLink must not run before that.
	 */
	private String shareLinkBegining;

	@Override
	protected String getPageId() {
		return "LXdHMH7p";
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		trackScreenName("/shareScreen");

		setContentView(R.layout.share_layout);
		setFacebook(savedInstance);
		setFonts();
		// Main sets both extras; when no text is passed it stays null and today's entry is loaded
		// below.
		shareText = getIntent().getStringExtra("shareCap");
		if (shareText != null) {
			shareText = shareText.toUpperCase();
		}
		id = getIntent().getIntExtra("shareId", 0);
		// Adjusts only the id taken from the extra; an id loaded from the adapter below is used
		// unchanged.
		setIDToMachApi();

		if (shareText == null) {
			KapselAdapter adapter = new KapselAdapter(getApplicationContext());
			adapter.open();
			KapselModel cap = adapter.getTodayText();
			id = cap.getId();
			shareText = cap.getText();
			adapter.close();
		}
		// True only when started with the widget extra; it changes what the logo click does.
		widgetStart = getIntent().getBooleanExtra("widget", false);
		shareLinkBegining = getString(R.string.share_link);
		findViewById(R.id.email).setOnClickListener(this);
		findViewById(R.id.face).setOnClickListener(this);
		findViewById(R.id.twitt).setOnClickListener(this);

		// Posted to the layout so that it runs on the UI thread once the view sizes are known.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_bck_id);
				LinearLayout share_box = (LinearLayout) findViewById(R.id.share_box);
				int boxHeight = share_box.getHeight();
				int mainHeight = mainLayout.getHeight();
				// Example: a 1000-pixel layout and a 300-pixel box give 500 - 150 = 350, so the
				// box slides from -250 to 350 over 500 ms.
				int endHeight = mainHeight / 2 - boxHeight / 2;
				TranslateAnimation animateGroups = new TranslateAnimation(0, 0,
						-250, endHeight);
				animateGroups.setDuration(500);
				share_box.setAnimation(animateGroups);

			}
		};
		findViewById(R.id.main_bck_id).post(r);
	}

	/**
	 * A single callback serves both the helper and session opening, so every state change goes
	 * through onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	/**
	 * Parameters of the last requested post, kept so they can be sent once a session opens.
	 */
	private Bundle bundle;
	private boolean widgetStart;

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// If the user cancels or refuses login, an error dialog is shown and the stored post is
		// not sent.
		if (exception instanceof FacebookOperationCanceledException
				|| exception instanceof FacebookAuthorizationException) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.server_error)
					.setMessage(R.string.com_facebook_requesterror_permissions)
					.setPositiveButton(R.string.com_facebook_dialogloginactivity_ok_button, null)
					.show();
		} else if (state == SessionState.OPENED) {
			// Posts the stored parameters once the session is open; bundle stays null until a
			// share has been requested.
			if (bundle != null) {
				publishOnWall(bundle, SHARE_METOD);
			}
		}

	}

	private void setIDToMachApi() {
		// Ids above 1000 are lowered by 1000 only once: 1005 becomes 5, 2500 becomes 1500, and
		// 1000 stays 1000.
		if (id > 1000) {
			id -= 1000;
		}
	}

	private void setFacebook(Bundle savedInstance) {
		// Created in onCreate so it receives the saved state and every later lifecycle call.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstance);

	}

	private void setFonts() {
		((TextView) findViewById(R.id.header_text)).setText(R.string.header_share);
		((TextView) findViewById(R.id.header_text)).setTypeface(getFont());
		((TextView) findViewById(R.id.header_text_small)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_header)).setTypeface(getFont());
	}

	private void shareEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to apps that handle mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Share")
				.setAction("/shareScreen/btnEmail").build());
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getShareLink());
		try {
			startActivity(Intent.createChooser(intent,
					getString(R.string.mail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private String getShareLink() {
		String allLink = null;
		byte byteData[] = null;
		try {
			String hash = "";
			// A fixed prefix joined with the decimal id is the SHA-1 input.
			String input = "TakSieNieDa" + String.valueOf(id);
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			mDigest.reset();
			mDigest.update(input.getBytes());
			byteData = mDigest.digest();
			int i = 0;
			for (byte aByteData : byteData) {
				// Masking gives 0 to 255. Values below 16 get a leading zero so each byte adds
				// exactly two hex digits (10 becomes 0a), which makes a 40-character hash.
				i = aByteData & 0xff;
				if (i < 16) {
					hash = hash + "0";
				}
				hash = hash + Integer.toString(i, 16);
			}
			String preffix = hash.substring(0, 3);
			String sufix = hash.substring(3, 6);
			// The link is the base link, the first three hex digits, the id, then the next three:
			// for a hash starting abcdef and id 5 it ends in abc5def.
			allLink = shareLinkBegining + preffix + String.valueOf(id) + sufix;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null when SHA-1 is not available.
		return allLink;
	}

	private void shareTwitter() {
		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.putExtra(Intent.EXTRA_TEXT, getShareLink());
		tweetIntent.setType("text/plain");

		PackageManager packManager = getPackageManager();
		// Lists only activities that accept this plain-text send. The first one whose package
		// starts with com.twitter.android becomes the explicit target.
		List<ResolveInfo> resolvedInfoList = packManager
				.queryIntentActivities(tweetIntent,
						PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				tweetIntent.setClassName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}
		if (resolved) {
			startActivity(tweetIntent);
		} else {
			Toast.makeText(this, R.string.no_twitter_app, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding results lets the helper finish login and report dialog outcomes through the
		// callbacks below.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {

					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Toast.makeText(Share.this, R.string.server_error,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
						Toast.makeText(Share.this, R.string.share_success,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle method is forwarded to the helper after the superclass call.
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Stores params first, so a post requested without an open session is sent by
	 * onSessionStateChange after login. With an open session it posts at once and shows either
	 * success or the server's error message.
	 */
	public void publishOnWall(Bundle params, String metod) {
		bundle = params;
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			// Passing true allows the login UI to be shown.
			Session.openActiveSession(this, true, callback);
		} else {
			Request request = new Request(Session.getActiveSession(), metod,
					params, HttpMethod.POST, new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								Toast.makeText(Share.this,
										R.string.share_success,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Share.this,
										response.getError().getErrorMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

					});
			request.executeAsync();
		}
	}

	public void shareFb() {
		// A new bundle is built on each click: the name is a localized phrase plus the shared
		// text, and the link is the same hashed link that email and Twitter use.
		bundle = new Bundle();
		bundle.putString("name", getString(R.string.this_want_to_say) + " "
				+ shareText);
		bundle.putString("link", getShareLink());
		publishOnWall(bundle, SHARE_METOD);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_layout:
			// When started from a widget, the logo opens Main instead of just closing this screen.
			if (!widgetStart) {
				finish();
			} else {
				Intent intenMain = new Intent(Share.this, Main.class);
				startActivity(intenMain);
			}
			break;
		case R.id.email:
			shareEmail();
			break;
		case R.id.twitt:
			shareTwitter();
			break;
		case R.id.face:
			shareFb();
			break;
		default:
			break;
		}
	}
}
