/*
 * Service that, when started, counts the days since the time stored under timeStart and posts a
 * reminder notification on day 1, 2, 3 or 7, then stops itself. The start time comes from the
 * CAP_PREFERENCE preferences, and the notification preference stored there can switch reminders
 * off. onCreate creates a Timer that onDestroy cancels.
 */
package pl.quanenex.kapsel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Timer;

public class LastUsing extends Service{
private Timer timer;
    private SharedPreferences userPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        timer = new Timer();
	    }
	 
	 @Override
	    public void onStart(Intent intent, int startId) {
		    super.onStart(intent, startId);
            // timeStart defaults to 0, so with no stored value the start day is 1 January 1970
            // and the gap is counted from there.
            userPreferences = getSharedPreferences("CAP_PREFERENCE", 0);
            long lastRun = userPreferences.getLong("timeStart", 0);
            Calendar dateStart = Calendar.getInstance();
            dateStart.setTimeInMillis(lastRun);
            Calendar today = Calendar.getInstance();
            // The gap is measured in days of year, adding the length of each year passed since the
            // start, e.g. day 360 of 2025 to day 3 of 2026 gives 8.
            int last = dateStart.get(Calendar.DAY_OF_YEAR);
            int thisDay = today.get(Calendar.DAY_OF_YEAR);
            int diff = thisDay - last;
            while (dateStart.get(Calendar.YEAR) < today.get(Calendar.YEAR)) {
                // Each year crossed adds that year's length, so a leap year adds 366.
                diff += dateStart.getActualMaximum(Calendar.DAY_OF_YEAR);
                dateStart.add(Calendar.YEAR, 1);
            }
            // Only gaps of exactly 1, 2, 3 or 7 days pick a message; any other gap, including 0 or
            // a negative one, posts nothing.
            Integer stringRes = null;
            if(diff == 1)
                stringRes = R.string.notification_first_day;
            if(diff == 2)
                stringRes = R.string.notification_secound_day;
            if(diff == 3)
                stringRes = R.string.notification_third_day;
            if(diff == 7)
                stringRes = R.string.notification_seventh_day;
            if(stringRes != null){
                String message = getString(stringRes);
                // An empty string resource, or the notification preference set to false,
                // suppresses the reminder; the preference defaults to on.
                if(!"".equals(message) && userPreferences.getBoolean("notification", true))    {
                        NotificationManager ntm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification not = new Notification(R.drawable.app_icon, message,  System.currentTimeMillis());
                        Intent intentService = new Intent(this, Main.class);
                        // Tapping the notification opens Main, and FLAG_AUTO_CANCEL removes it on
                        // tap.
                        not.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentService, 0);
                        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notificatrion);
                        contentView.setTextViewText(R.id.title, message);
                        not.contentView = contentView;
                        not.flags = Notification.FLAG_AUTO_CANCEL;
                        // The fixed id 99 makes each new reminder replace the previous one.
                        ntm.notify(99, not);
                    }
            }
            // Stops only if startId belongs to the latest start request, so a newer pending start
            // keeps the service running.
            stopSelf(startId);
	 }

	 @Override
	    public void onDestroy() {
	        timer.cancel();
	        super.onDestroy();
	    }
}
