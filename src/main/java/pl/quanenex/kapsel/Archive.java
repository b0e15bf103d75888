/*
 * Shows the archived items as pages of a ViewFlipper, one page per item, with the current item's
 * date in a separate text view. onCreate loads the list through KapselAdapter, sorts it, inflates
 * one page per item in sorted order, and then calls setListeners. Flings forwarded from the
 * flipper or the gesture overlay, and clicks on the two arrow images, move the shared index
 * actualView up or down under a lock. Each move plays a slide animation, updates the date and
 * arrow visibility, and calls checkCap. checkCap posts a rating dialog when the index is 2 and no
 * choice has been stored yet.
 */
package pl.quanenex.kapsel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;
import pl.quanenex.kapsel.utils.KapselTextUtils;

public class Archive extends SuperiorActivity implements View.OnTouchListener {

	/**
	 * Index into capList of the item on screen. Pages are added in list order, so it also names
	 * the flipper page. It starts at 0, and each change is guarded so it stays between 0 and size
	 * - 1.
	 */
	private int actualView;
	private GestureDetector mGestureDetector;
	private TextView dateText;
	private Handler handler;
	private boolean showDialog = true;

	/**
	 * Monitor held by both fling branches and both arrow click handlers while they read and change
	 * actualView and flip pages.
	 */
	private Object lock = new Object();

	/**
	 * Gets the touch events that onTouch hands to mGestureDetector. Only a horizontal fling
	 * changes the display; the other callbacks just consume or ignore events.
	 */
	class LearnGestureListener extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep tracking the gesture, so the later
			// fling is reported.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
			// A rightward fling faster than 100 px/s moves to the next, higher index, like the
			// left arrow. A leftward fling below -100 moves back, like the right arrow. Anything
			// between is ignored.
			if(velocityX > 100) {

				synchronized (lock) {

					if(actualView < capList.size() - 1) {
						actualView = actualView + 1;
						try {
							flipper.setInAnimation(inFromLeftAnimation());
							flipper.setOutAnimation(outToRightAnimation());
							// The flipper and both arrows stay disabled until the outgoing page's
							// animation ends; the listener below turns them back on.
							flipper.setEnabled(false);
							findViewById(R.id.nav_right).setEnabled(false);
							findViewById(R.id.nav_left).setEnabled(false);
							// The listener is attached to the out animation created just above, a
							// fresh instance for this flip only.
							flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									findViewById(R.id.viewFlipper1).setEnabled(true);
									findViewById(R.id.nav_right).setEnabled(true);
									findViewById(R.id.nav_left).setEnabled(true);
								}
							});
							flipper.showNext();

							KapselModel kapsel = capList.get(actualView);
							dateText.setText(kapsel.getDate());
						} catch(Exception e) {
							System.out.print(String.valueOf(actualView));
						}
						// actualView has already been advanced, so the posted check sees the new
						// index.
						checkCap();

						// After moving forward there is always an earlier item, so nav_right,
						// which goes back, is shown again.
						ImageView bt = (ImageView) findViewById(R.id.nav_right);
						if(bt.getVisibility() == View.INVISIBLE) {
							bt.setVisibility(View.VISIBLE);
						}
					}
					// Checked even when no move happened, so a fling at the last item still keeps
					// nav_left hidden.
					if(actualView == capList.size() - 1) {
						findViewById(R.id.nav_left).setVisibility(View.INVISIBLE);
					}
				}
			} else if(velocityX < -100) {
				synchronized (lock) {

					if(actualView > 0) {
						actualView = actualView - 1;
						try {

							flipper.setInAnimation(inFromRightAnimation());
							flipper.setOutAnimation(outToLeftAnimation());
							flipper.setEnabled(false);
							findViewById(R.id.nav_right).setEnabled(false);
							findViewById(R.id.nav_left).setEnabled(false);
							flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

								public void onAnimationStart(Animation animation) {
								}

								public void onAnimationRepeat(Animation animation) {
								}

								public void onAnimationEnd(Animation animation) {
									findViewById(R.id.viewFlipper1).setEnabled(true);
									findViewById(R.id.nav_right).setEnabled(true);
									findViewById(R.id.nav_left).setEnabled(true);
								}
							});
							flipper.showPrevious();

							KapselModel kapsel = capList.get(actualView);
							dateText.setText(kapsel.getDate());
						} catch(Exception e) {
							System.out.print(String.valueOf(actualView));
						}
						checkCap();

						ImageView bt = (ImageView) findViewById(R.id.nav_left);
						if(bt.getVisibility() == View.INVISIBLE) {
							bt.setVisibility(View.VISIBLE);
						}
					}
					// At index 0 there is nothing earlier, so nav_right is hidden.
					if(actualView == 0) {
						findViewById(R.id.nav_right).setVisibility(View.INVISIBLE);
					}
				}
			}
			// The fling is reported as not consumed whether or not it moved a page.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

	/**
	 * Replaced in onCreate by the adapter's archive list, then sorted. Page order and actualView
	 * both follow this list.
	 */
	private ArrayList<KapselModel> capList = new ArrayList<KapselModel>();

	/**
	 * Offsets are fractions of the parent's width: +1.0 starts the view one full width to the
	 * right, and 0.0 ends it in place. All four slides last 250 ms and speed up as they go. Each
	 * call returns a new instance, so listeners are never shared between flips.
	 */
	public static Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	public static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		outtoRight.setDuration(250);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	protected String getPageId() {
		return "qz7IXUA8";
	}

	@Override
	public void onCreate(Bundle savedInstance) {

		super.onCreate(savedInstance);
		trackScreenName("/archiveScreen");
		handler = new Handler();
		setContentView(R.layout.archiveitem);
		showBanner(getApplicationContext(), BannerConfig.ARCHIVE_BANNER);

		setFonts();

		// The adapter is opened, read once and closed before the list is sorted or used.
		KapselAdapter adapter = new KapselAdapter(getApplicationContext());
		adapter = adapter.open();
		capList = adapter.getArchive();
		adapter.close();
		// Sorts by KapselModel's natural ordering, which sets the page order.
		Collections.sort(capList);

		Iterator<KapselModel> iter = capList.iterator();
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		while(iter.hasNext()) {

			LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			try {
				View v = li.inflate(R.layout.archive_cap, null, false);
				KapselModel kapsel = iter.next();

				String text = kapsel.getText().toUpperCase();

				// A '#' marks explicit line breaks in the upper-cased text. Without '#',
				// the upper-cased text is wrapped at 14 characters per line.
				if(text.contains("#")) {
					text = text.replace("#", "\n");
				} else {
					text = KapselTextUtils.addLineBreaks(text, 14);
				}

				((TextView) v.findViewById(R.id.cap_text)).setText(text);
				((TextView) v.findViewById(R.id.cap_text)).setTypeface(getFont());

				// Pages are added in iteration order, so page i shows capList item i.
				flipper.addView(v);

			} catch(Exception e) {
				e.getMessage();
			}
		}

		// The flipper shows its first child by default, which matches index 0.
		actualView = 0;
		System.out.println(String.valueOf(actualView));

		dateText = (TextView) findViewById(R.id.date_cap);
		KapselModel kapsel = capList.get(actualView);
		dateText.setText(kapsel.getDate());

		// Must run after capList and dateText are set, because the listeners read both.
		setListeners();
	}

	private void setFonts() {
		((TextView) findViewById(R.id.header_text)).setText(R.string.menu_archive);
		((TextView) findViewById(R.id.header_text)).setTypeface(getFont());
		((TextView) findViewById(R.id.header_text_small)).setTypeface(getFont());
		((TextView) findViewById(R.id.date_cap)).setTypeface(getFont());
	}

	private void setListeners() {

		// The first item is shown at start, so the back arrow has nowhere to go.
		findViewById(R.id.nav_right).setVisibility(View.INVISIBLE);
		mGestureDetector = new GestureDetector(this, new LearnGestureListener());

		final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		// Both the flipper and the overlay pass their touches to onTouch, which feeds the gesture
		// detector.
		flipper.setOnTouchListener(this);

		flipper.setFlipInterval(300);

		GestureOverlayView view = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
		view.setGestureColor(Color.argb(255, 255, 255, 255));
		// The gesture trail is white but never drawn; the overlay only supplies touch events.
		view.setGestureVisible(false);
		view.setOnTouchListener(this);

		ImageView leftButton = (ImageView) findViewById(R.id.nav_left);
		// Brought to the front so the arrow stays above the flipper and overlay and gets its
		// clicks.
		leftButton.bringToFront();
		// With a single item, index 0 is also the last index, so both arrows end up hidden.
		if(actualView == capList.size() - 1) {
			ImageView bt = (ImageView) findViewById(R.id.nav_left);
			bt.setVisibility(View.INVISIBLE);
		}

		// Left arrow: the same steps as a rightward fling, moving to the next index with the same
		// animations, disabling and arrow updates.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				synchronized (lock) {
					if(actualView < capList.size() - 1) {
						actualView = actualView + 1;
						ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
						flipper.clearAnimation();
						flipper.setInAnimation(inFromLeftAnimation());
						flipper.setOutAnimation(outToRightAnimation());
						flipper.setEnabled(false);
						findViewById(R.id.nav_right).setEnabled(false);
						findViewById(R.id.nav_left).setEnabled(false);
						flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								findViewById(R.id.viewFlipper1).setEnabled(true);
								findViewById(R.id.nav_right).setEnabled(true);
								findViewById(R.id.nav_left).setEnabled(true);
							}
						});
						flipper.showNext();

						KapselModel kapsel = capList.get(actualView);
						dateText.setText(kapsel.getDate());

						checkCap();
						ImageView bt = (ImageView) findViewById(R.id.nav_right);
						if(bt.getVisibility() == View.INVISIBLE) {
							bt.setVisibility(View.VISIBLE);
						}
					}
					if(actualView == capList.size() - 1) {
						ImageView bt = (ImageView) findViewById(R.id.nav_left);
						bt.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		ImageView rightButton = (ImageView) findViewById(R.id.nav_right);
		rightButton.bringToFront();

		// Right arrow: the same steps as a leftward fling, moving back one index.
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				synchronized (lock) {
					if(actualView > 0) {
						actualView = actualView - 1;
						ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
						flipper.clearAnimation();
						flipper.setInAnimation(inFromRightAnimation());
						flipper.setOutAnimation(outToLeftAnimation());
						flipper.setEnabled(false);
						findViewById(R.id.nav_right).setEnabled(false);
						findViewById(R.id.nav_left).setEnabled(false);
						flipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
							}

							public void onAnimationRepeat(Animation animation) {
							}

							public void onAnimationEnd(Animation animation) {
								findViewById(R.id.viewFlipper1).setEnabled(true);
								findViewById(R.id.nav_right).setEnabled(true);
								findViewById(R.id.nav_left).setEnabled(true);
							}
						});
						flipper.showPrevious();

						KapselModel kapsel = capList.get(actualView);
						dateText.setText(kapsel.getDate());
						checkCap();
						ImageView bt = (ImageView) findViewById(R.id.nav_left);
						if(bt.getVisibility() == View.INVISIBLE) {
							bt.setVisibility(View.VISIBLE);
						}
					}
					if(actualView == 0) {
						ImageView bt = (ImageView) findViewById(R.id.nav_right);
						bt.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Posts the check to the main-thread handler, so it runs after the current event and reads
	 * actualView at that time. The dialog appears only at index 2 while "note" is still -1,
	 * meaning no choice is stored. Rate and "thanks" store 1, "later" stores 0. Any of these stops
	 * future prompts, since only -1 triggers one. Cancelling the dialog stores nothing, so
	 * reaching index 2 again prompts again.
	 */
	public void checkCap() {
		handler.post(new Runnable() {

			@Override
			public void run() {

				final SharedPreferences prefs = getSharedPreferences("CAP_PREFERENCE", Context.MODE_PRIVATE);
				int note = prefs.getInt("note", -1);

				if(actualView == 2 && note == -1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(Archive.this);
					builder.setCancelable(true);

					builder.setTitle(R.string.rate_kapsel);
					builder.setInverseBackgroundForced(true);
					builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The store link is built from this app's package name. "note" is
							// written only if startActivity returns; if no activity handles the
							// URI, it stays -1.
							String url = "market://details?id=" + getPackageName();
							Intent rateIntent;
							try {
								rateIntent = Intent.parseUri(url, 0);
								startActivity(rateIntent);
								final SharedPreferences prefs = getSharedPreferences("CAP_PREFERENCE", Context.MODE_PRIVATE);

								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("note", 1);
								editor.commit();
							} catch(URISyntaxException e) {
								e.printStackTrace();
							} catch(ActivityNotFoundException e) {
								e.printStackTrace();
							}

						}
					});
					builder.setNegativeButton(R.string.thanks, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final SharedPreferences prefs = getSharedPreferences("CAP_PREFERENCE", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("note", 1);
							editor.commit();
							dialog.dismiss();

						}
					});
					builder.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final SharedPreferences prefs = getSharedPreferences("CAP_PREFERENCE", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("note", 0);
							editor.commit();
							dialog.dismiss();
						}
					});
					builder.setMessage(R.string.rate_kapsel_message);
					AlertDialog alert = builder.create();
					try {
						alert.show();
					} catch(Exception e) {

					}

				}

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returns what the detector returns, true for a down event, so the view keeps receiving the
	 * rest of the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

}
