/*
 * Tests the Info check view, the LastUsing service and the boot broadcast by setting timeStart to
 * a chosen distance in the past. Clicking the check view flips the notification flag, and pausing
 * Info starts LastUsing only while the flag is on. The service posts notification 99 only 1, 2, 3
 * or 7 days after last use, and boot schedules the next reminder at ten.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.ImageView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The info switch, the reminder service and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("CAP_PREFERENCE", 0);
	/**
	 * LastUsing posts under id 99, which the tests look up through this manager's shadow.
	 */
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void infoSwitchTogglesAndLeavingStartsReminders() {
		ActivityController<Info> controller = Robolectric.buildActivity(Info.class).setup();
		ImageView check = (ImageView) controller.get().findViewById(R.id.checkview);
		// Reminders start on, so the check view first shows the on icon.
		assertEquals(R.drawable.icon_chbox_on, shadowOf(check.getDrawable()).getCreatedFromResId());

		check.performClick();
		assertEquals(R.drawable.icon_chbox_off, shadowOf(check.getDrawable()).getCreatedFromResId());
		assertFalse(prefs.getBoolean("notification", true));
		check.performClick();
		assertTrue(prefs.getBoolean("notification", false));

		controller.pause();
		// Pausing Info with the flag on starts the LastUsing service.
		assertEquals(LastUsing.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void leavingInfoWithRemindersOffStartsNothing() {
		ActivityController<Info> controller = Robolectric.buildActivity(Info.class).setup();
		controller.get().findViewById(R.id.checkview).performClick();
		controller.pause();

		// The switch was turned off before pausing, so no service start is recorded.
		assertNull(shadowOf(context).getNextStartedService());
	}

	@Test
	public void remindsOnFirstSecondThirdAndSeventhDay() {
		int[] days = { 1, 2, 3, 7 };
		// Paired by index with days: each day count must give this text as the ticker.
		int[] texts = { R.string.notification_first_day, R.string.notification_secound_day,
				R.string.notification_third_day, R.string.notification_seventh_day };
		for (int i = 0; i < days.length; i++) {
			usedDaysAgo(days[i]);
			startReminder();
			Notification notification = shadowOf(notifications).getNotification(99);
			assertEquals(context.getString(texts[i]), notification.tickerText);
			assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
			// Cleared so the next round's lookup of id 99 sees only its own notification.
			notifications.cancelAll();
		}
	}

	@Test
	public void noReminderOnOtherDaysOrWhenSwitchedOff() {
		// Day 4 gets no notification, and day 1 gets none once the flag is false.
		usedDaysAgo(4);
		startReminder();
		assertNull(shadowOf(notifications).getNotification(99));

		usedDaysAgo(1);
		prefs.edit().putBoolean("notification", false).commit();
		startReminder();
		assertNull(shadowOf(notifications).getNotification(99));
	}

	@Test
	public void bootUsedTodaySetsDailyAlarmAtTenTomorrow() {
		usedDaysAgo(0);
		// Used today, the first alarm is at ten tomorrow and repeats daily.
		ShadowAlarmManager.ScheduledAlarm alarm = boot();

		assertEquals(atTen(1), alarm.triggerAtTime / 1000 * 1000);
		assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);
		assertEquals(LastUsing.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootNotUsedTodaySetsAlarmAtNextTen() {
		// Not used today, the alarm goes to the next ten o'clock: today before ten, otherwise
		// tomorrow.
		boolean beforeTen = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10;
		usedDaysAgo(1);
		assertEquals(atTen(beforeTen ? 0 : 1), boot().triggerAtTime / 1000 * 1000);

		// A year-old timeStart gets the same next-ten alarm as yesterday's.
		used(Calendar.YEAR, -1);
		assertEquals(atTen(beforeTen ? 0 : 1), boot().triggerAtTime / 1000 * 1000);
	}

	private void usedDaysAgo(int days) {
		used(Calendar.DAY_OF_YEAR, -days);
	}

	/**
	 * Stores now shifted by amount of the given Calendar field as timeStart, e.g. DAY_OF_YEAR and
	 * -7 for a week ago.
	 */
	private void used(int field, int amount) {
		Calendar used = Calendar.getInstance();
		used.add(field, amount);
		prefs.edit().putLong("timeStart", used.getTimeInMillis()).commit();
	}

	private void startReminder() {
		// create then startCommand with flags 0 and start id 1 runs the service's start handling
		// once, before this returns.
		Robolectric.buildService(LastUsing.class, new Intent(context, LastUsing.class)).create().startCommand(0, 1);
	}

	private ShadowAlarmManager.ScheduledAlarm boot() {
		// The broadcast is delivered through the main looper, so it is idled before the alarm is
		// read.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/**
	 * Epoch milliseconds of 10:00:00.000 on the day daysAhead from today, 0 meaning today.
	 */
	private static long atTen(int daysAhead) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, daysAhead);
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}
}
