/*
 * Runs the home screen. On creation it opens KapselAdapter to run update and reads today's entry.
 * It upper-cases that text, adds line breaks and draws it onto a frame image, which is later
 * handed as a libGDX Pixmap to a KapselView shown in a translucent GLSurfaceView. It also stores a
 * start time in preferences, schedules a daily alarm for the LastUsing service when notifications
 * are on, refreshes backgrounds on a worker thread and links the menu buttons to the other
 * screens. While resumed it reads the accelerometer, and a quick shake calls turnAround on the
 * view.
 */
package pl.quanenex.kapsel;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.crashlytics.android.Crashlytics;
import com.inmobi.adtracker.androidsdk.IMAdTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import pl.quanenex.kapsel.model.Background;
import pl.quanenex.kapsel.model.BackgroundTable;
import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;
import pl.quanenex.kapsel.utils.KapselTextUtils;

@SuppressLint("NewApi")
public class Main extends SuperiorAnimationActivity implements
		SensorEventListener {

	private SharedPreferences preferences;
	private SensorManager sensorManager;
	private KapselAdapter adapter;
	private String todayTextWithLineBreaks;

	// Shaking detection fields.
	private static final int MIN_FORCE = 10;
	/**
	 * Milliseconds allowed from the first to the last qualifying reading of one shake.
	 */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	/**
	 * Longest gap, in milliseconds, allowed between two qualifying readings before the count
	 * starts over.
	 */
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
	/**
	 * Number of qualifying readings needed; a reading qualifies when the change in the x+y+z sum
	 * exceeds MIN_FORCE.
	 */
	private static final int MIN_DIRECTION_CHANGE = 3;

	/**
	 * Zero means no shake is in progress; the first reading above MIN_FORCE sets it to the current
	 * time.
	 */
	private long mFirstDirectionChangeTime = 0;
	private int mDirectionChangeCount = 0;
	private long mLastDirectionChangeTime;
	/**
	 * Previous accelerometer reading, compared with each new one to measure the change.
	 */
	private float lastX, lastY, lastZ;

	private KapselView mKapselView;
	/**
	 * Asset subfolder for the frame image; it is read only when the cached text bitmap is first
	 * built.
	 */
	private String kapselBitmapDirectory = "big";
	/**
	 * Assigned on the worker thread started once the view's application has been created.
	 */
	protected Pixmap pix;
	/**
	 * Today's entry, used for the texture text and passed on by the share button.
	 */
	private KapselModel todayText;

	@Override
	protected String getPageId() {
		return "bBRueCRn";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.start(this);
		setContentView(R.layout.main);

		// Created on the main thread, so runnables posted to it run on the UI thread, which the
		// view creation callback relies on.
		handler = new Handler();

		adapter = new KapselAdapter(this);
		// A first open-update-close pass runs before anything reads the data; the adapter is
		// opened again below to fetch today's text.
		adapter.open();
		adapter.update();
		adapter.close();

		preferences = getSharedPreferences("CAP_PREFERENCE", 0);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// A stored note of 0 is reset to -1, the value used when none is stored; any other value
		// is kept.
		int note = preferences.getInt("note", -1);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong("timeStart", System.currentTimeMillis());
		if (note == 0) {
			edit.putInt("note", -1);
		}
		edit.commit();

		adapter = adapter.open();
		todayText = adapter.getTodayText();

		// Runs the background table update off the main thread; nothing here waits for it to
		// finish.
		new BgUpdater().execute();

		todayTextWithLineBreaks = KapselTextUtils.addLineBreaks(
				todayText.getText().toUpperCase(), 14);
		try {
			// This first call builds and caches the frame bitmap with the line-broken text; later
			// calls return that same bitmap whatever text they are given.
			createBitmapWithText(todayTextWithLineBreaks);
		} catch (IOException e) {
			e.printStackTrace();
		}
		adapter.close();
		// Notifications are on unless the preference has been stored as false.
		if (preferences.getBoolean("notification", true)) {
			startService();
		}

		setFonts();
		addKapselAnimation();
		setClickListeners();
		setTrackers();
	}

	private void setTrackers() {
		trackScreenName("/homeScreen");
		IMAdTracker.getInstance().init(getApplicationContext(),
				"YOUR_INMOBI_APP_ID");
		// In-mobi tracker
		IMAdTracker.getInstance().reportAppDownloadGoal();
	}

	private void setFonts() {
		((TextView) findViewById(R.id.header_text)).setTypeface(getFont());
		((TextView) findViewById(R.id.menu_archive_text))
				.setTypeface(getFont());
		((TextView) findViewById(R.id.menu_gallery_text))
				.setTypeface(getFont());
		((TextView) findViewById(R.id.menu_share_text)).setTypeface(getFont());
	}

	@Override
	protected void setBackground(Bitmap bitmap) {
		// The bitmap argument is ignored. The file path comes from BackgroundTable, and nothing
		// happens when it has no background to set or the view does not exist yet.
		Background bg = BackgroundTable.getInstance().getBackgroundToSet();
		if (bg != null && mKapselView != null) {
			mKapselView.setBackgroundFile(bg.getLocalFilePath());
		}
	}

	protected void addKapselAnimation() {
		RelativeLayout animationContainer = (RelativeLayout) findViewById(R.id.animation_container);
		if (animationContainer != null) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;

			if (screenWidth < 480) {
				kapselBitmapDirectory = "big";
			} else if (screenWidth > 540) {
				kapselBitmapDirectory = "big";
			}

			mKapselView = new KapselView(screenWidth, screenHeight, null);
			mKapselView.setApplicationListener(new KapselView.OnApplicationListener() {
				@Override
				public void onApplicationCreated() {

					// Posted to the handler so the view changes below run on the main thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							int currentapiVersion = Build.VERSION.SDK_INT;
							if (findViewById(R.id.splash) != null) {
								// View.setBackground exists only from API 16; older versions use
								// setBackgroundDrawable.
								if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
									findViewById(R.id.splash).setBackground(
											null);
								} else {
									findViewById(R.id.splash)
											.setBackgroundDrawable(null);
								}
							}
							if (findViewById(R.id.info_click) != null) {
								findViewById(R.id.info_click).setVisibility(
										View.VISIBLE);
							}
							// PNG encoding runs on a new thread so the UI thread is not held up.
							Runnable r = new Runnable() {
								@Override
								public void run() {
									try {
										// Both calls return the bitmap cached in onCreate, so the
										// texture shows the line-broken upper-case text, not the
										// raw todayText.
										pix = bitmapToPixmap(createBitmapWithText(todayTextWithLineBreaks));
										mKapselView.setTextureWithText(bitmapToPixmap(createBitmapWithText(todayText
												.getText())));
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							};
							Thread t = new Thread(r);
							t.start();
						}
					});
				}
			});
			// mKapselView exists at this point, so the background file can be handed to it before
			// the GL view is built.
			setBackground(null);

			GLSurfaceView gameView = (GLSurfaceView) initializeForView(
					mKapselView, prepareConfiguration());
			gameView.setZOrderOnTop(false);
			// A translucent surface lets the layout behind the GL view show through wherever the
			// rendered scene is not fully opaque.
			gameView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			animationContainer.addView(gameView);
		}
	}

	private AndroidApplicationConfiguration prepareConfiguration() {
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useGL20 = true;
		config.useAccelerometer = true;
		config.useCompass = false;

		// An 8-bit alpha channel is requested with RGB so the translucent surface has alpha to
		// blend; depth is 16 bits and there is no stencil buffer.
		config.a = 8;
		config.b = 8;
		config.g = 8;
		config.r = 8;
		config.depth = 16;
		config.stencil = 0;

		return config;
	}

	private Pixmap bitmapToPixmap(Bitmap bitmap) {
		// Only an initial capacity of two bytes per pixel; the stream still grows if the PNG is
		// larger.
		int size = bitmap.getWidth() * bitmap.getHeight() * 2;
		while (true) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(size);
			// PNG is lossless, so the quality argument 0 has no effect. If compress returns false,
			// the loop retries with a hint 1.5 times larger: a 100x100 bitmap starts at 20000
			// bytes, then 30000.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)) {
				byte[] img = outStream.toByteArray();
				return new Pixmap(img, 0, img.length);
			}
			size = size * 3 / 2;
		}
	}

	/**
	 * Built once and reused; it holds the frame image with the text drawn on it.
	 */
	private Bitmap kapselTextBitmap;

	private Bitmap createBitmapWithText(String text) throws IOException {
		if (kapselTextBitmap == null) {
			InputStream frame = getResources().getAssets().open(
					"kapsel/" + kapselBitmapDirectory + "/kapsel2_00010.png");
			// A decoded bitmap may be immutable, so a mutable ARGB_8888 copy is made for the
			// Canvas to draw on.
			kapselTextBitmap = BitmapFactory.decodeStream(frame).copy(
					Bitmap.Config.ARGB_8888, true);
			frame.close();
			Canvas canvas = new Canvas(kapselTextBitmap);
			drawText(canvas, text);
		}

		return kapselTextBitmap;
	}

	/**
	 * Draws each line centered horizontally and centers the block of baselines on half the canvas
	 * width, which matches the vertical middle only for a square image. With three lines and
	 * spacing L, the baselines fall at w/2-L, w/2 and w/2+L.
	 */
	private void drawText(Canvas canvas, String text) {
		Paint textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setSubpixelText(true);
		textPaint.setColor(getResources().getColor(R.color.font_color));
		textPaint.setAntiAlias(true);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"MyriadPro-BoldCond.otf");
		textPaint.setTypeface(tf);
		float textSize = 40;
		textPaint.setTextSize(textSize);
		// Font spacing is the recommended distance between baselines at this text size.
		float lineHeight = textPaint.getFontSpacing();

		String[] lines = text.split("\n");

		float heightText = (lines.length - 1) * lineHeight;
		int capWidth = canvas.getWidth();
		float startY = (capWidth / 2.0f) - (heightText / 2.0f);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], capWidth / 2, startY, textPaint);
			startY += lineHeight;
		}
	}

	private void startService() {
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent i = new Intent(this, LastUsing.class);
		// The same context, request code, intent and flags give an equal PendingIntent, so cancel
		// removes an alarm set on an earlier launch before it is set again.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mgr.cancel(pi);
		long period = DateUtils.DAY_IN_MILLIS;
		Calendar date = Calendar.getInstance();
		// The first run is always tomorrow at 10:00:00 local time, then every 24 hours. Started at
		// 08:00, it first fires the next day, not two hours later.
		date.add(Calendar.DAY_OF_YEAR, 1);
		date.set(Calendar.HOUR_OF_DAY, 10);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);

		long nextDay = date.getTimeInMillis();
		// RTC_WAKEUP uses wall-clock time and wakes the device to start LastUsing.
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, nextDay, period, pi);
	}

	private void setClickListeners() {
		LinearLayout archive = (LinearLayout) findViewById(R.id.menu_archive);
		archive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Archive.class);
				startActivity(intent);
			}
		});

		LinearLayout share = (LinearLayout) findViewById(R.id.menu_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Share.class);
				// Share gets the raw text and id; it upper-cases the text and adjusts the id
				// itself.
				intent.putExtra("shareCap", todayText.getText());
				intent.putExtra("shareId", todayText.getId());
				startActivity(intent);
			}
		});

		ImageView image = (ImageView) findViewById(R.id.info_click);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, Info.class);
				startActivity(intent);
			}
		});
		// Keeps the info button drawn above its sibling views.
		image.bringToFront();

		LinearLayout gallery = (LinearLayout) findViewById(R.id.menu_gallery);
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, GalleryActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Any exception from unregistering is swallowed so pausing always completes.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onPause, so no shake readings arrive while the
		// activity is paused.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Setting the first time back to 0 makes the next strong reading start a new shake.
	 */
	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// This is the change of the summed axes, not a vector length. From (0, 0, 9.8) to (12,
			// 3, 9.8) the sums are 9.8 and 24.8, giving 15, which is above MIN_FORCE. Movements
			// that cancel across axes give a small value.
			float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

			if (totalMovement > MIN_FORCE) {
				// get the change of the x,y,z values of the accelerometer
				// Set the time of first direction change to current time

				long now = System.currentTimeMillis();

				// The first strong reading sets both times to now, so its gap below is 0 and it
				// counts as change 1.
				if (mFirstDirectionChangeTime == 0) {
					mFirstDirectionChangeTime = now;
					mLastDirectionChangeTime = now;
				}

				// Check if the last change was made over the maximum allowed
				// time for the same shake
				long lastChangeWasAgo = now - mLastDirectionChangeTime;
				// Example: strong readings at 0, 150 and 300 ms are each within 200 ms of the
				// previous one and span 300 ms, so the third calls turnAround. A gap of 200 ms or
				// more resets everything.
				if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

					// store the time of the last direction change
					mLastDirectionChangeTime = now;
					mDirectionChangeCount++;
					lastX = x;
					lastY = y;
					lastZ = z;
					// if there are more then predefined minimum direction
					// changes
					// and total change took less then the maximum shake duration
					// it counts as a successful shake.

					if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE) {
						long totalDuration = now - mFirstDirectionChangeTime;
						// When three or more changes have taken 400 ms or longer, nothing is reset
						// here. The count keeps growing from the old start time until a gap of at
						// least 200 ms resets it.
						if (totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
							// shake was detected
							mKapselView.turnAround();
							resetShakeParameters();
						}
					}
				} else {
					resetShakeParameters();
				}
			}

			// Stored after every accelerometer event, strong or not, so the next comparison is
			// against the latest reading, even after a reset.
			lastX = event.values[0];
			lastY = event.values[1];
			lastZ = event.values[2];
		}
	}

	/**
	 * Calls BackgroundTable.updateData with the application context on a worker thread; nothing is
	 * done when it finishes.
	 */
	private class BgUpdater extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			BackgroundTable.getInstance().updateData(getApplicationContext());
			return null;
		}
	}

}
