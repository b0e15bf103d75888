/*
 * Robolectric tests of Main with a fake accelerometer registered before each test. Opening Main
 * draws today's text, records the start time and schedules a daily reminder alarm at ten tomorrow;
 * with reminders switched off it schedules none. A strong, quick shake flips the capsule while
 * weak or slow movement does not, and each menu view starts its own screen.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.text.format.DateUtils;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;
import pl.quanenex.kapsel.utils.KapselTextUtils;

/** Today's cap, the capsule and the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds timeStart, notification and note, which the tests seed and read.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("CAP_PREFERENCE", 0);
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Added to the sensor manager before each test, so Main finds an accelerometer to listen to.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void addAccelerometer() {
		shadowOf(sensors).addSensor(accelerometer);
	}

	@Test
	public void todaysCapIsDrawnAndReminderSet() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		List<KapselModel> archive = new KapselAdapter(context).open().getArchive();
		assertEquals(1, archive.size());
		assertEquals(Fixtures.daysAgo(0), archive.get(0).getDate());
		main.findViewById(R.id.menu_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(archive.get(0).getText(), share.getStringExtra("shareCap"));
		assertEquals(archive.get(0).getId(), share.getIntExtra("shareId", 0));
		// timeStart must have been written within the last minute, during setup.
		assertTrue(System.currentTimeMillis() - prefs.getLong("timeStart", 0) < 60000);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		// Dividing and multiplying by 1000 drops milliseconds, e.g. 1234567 becomes 1234000, so
		// the alarm is compared to the second.
		assertEquals(tomorrow.getTimeInMillis(), alarm.triggerAtTime / 1000 * 1000);
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);
		assertEquals(LastUsing.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void switchedOffRemindersSetNoAlarmAndLaterNoteIsReset() {
		// With notification false no alarm is scheduled, and a stored note of 0 is turned back
		// into -1 when Main opens.
		prefs.edit().putBoolean("notification", false).putInt("note", 0).commit();
		Robolectric.buildActivity(Main.class).setup();

		assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertEquals(-1, prefs.getInt("note", 0));
	}

	@Test
	public void capTextIsWrappedAtFourteenCharacters() {
		// SMILE, AT and A make 8 letters; STRANGER would bring 16, past 14, so it starts a new
		// line, and each word keeps its trailing space.
		assertEquals("SMILE AT A \nSTRANGER TODAY ", KapselTextUtils.addLineBreaks("SMILE AT A STRANGER TODAY", 14));
	}

	@Test
	public void shakeFlipsCapsuleInGlView() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		KapselView capsule = capsule(main);

		assertTrue(((RelativeLayout) main.findViewById(R.id.animation_container)).getChildAt(0) instanceof GLSurfaceView);
		// Three quick readings of plus or minus 15 on x count as a shake strong enough to flip.
		shake(15, -15, 15);
		assertTrue(capsule.turnAround);
	}

	@Test
	public void weakOrSlowMovementDoesNotFlip() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// Readings of 5 are too weak, and readings of 15 spaced 250 ms apart are too slow, so
		// neither flips.
		shake(5, -5, 5);
		for (int i = 0; i < 4; i++) {
			Thread.sleep(250);
			shake(i % 2 == 0 ? -15 : 15);
		}
		assertFalse(capsule(main).turnAround);
	}

	@Test
	public void menuOpensScreens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Paired by index: each clicked view must start the screen at the same position.
		int[] views = { R.id.menu_archive, R.id.menu_share, R.id.menu_gallery, R.id.info_click };
		Class<?>[] screens = { Archive.class, Share.class, GalleryActivity.class, Info.class };
		for (int i = 0; i < views.length; i++) {
			main.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The capsule view is Main's libGDX listener, read from AndroidApplication's private listener
	 * field.
	 */
	static KapselView capsule(Main main) throws Exception {
		return (KapselView) Fixtures.field(AndroidApplication.class, "listener", main);
	}

	/**
	 * Each value becomes one accelerometer event with that x and zero y and z, sent straight to
	 * the registered listeners.
	 */
	private void shake(float... xs) {
		for (float x : xs) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 0 }).build());
		}
	}
}
