package pl.quanenex.kapsel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, LastUsing.class);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        
        long interval = DateUtils.DAY_IN_MILLIS;        

        SharedPreferences prefs = context.getSharedPreferences("CAP_PREFERENCE", Context.MODE_PRIVATE);	        	
        long time = prefs.getLong("timeStart", 0);
        Calendar lastUsing = Calendar.getInstance();
        lastUsing.setTimeInMillis(time);
        // Day of year and year are compared. A missing "timeStart" (0) is treated as the epoch.
        int lDay = lastUsing.get(Calendar.DAY_OF_YEAR);
        Calendar now = Calendar.getInstance();
        int nDay = now.get(Calendar.DAY_OF_YEAR);
        // If the app was used today, the alarm goes off at 10:00 tomorrow.
        if(lDay == nDay && lastUsing.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {	        

        lastUsing.add(Calendar.DAY_OF_YEAR, 1);
        lastUsing.set(Calendar.HOUR_OF_DAY, 10);
        lastUsing.set(Calendar.MINUTE, 0);
        lastUsing.set(Calendar.SECOND, 0);
        } else {
        	// Otherwise it goes off at 10:00 today if that time hasn't passed yet, and at 10:00
        	// tomorrow if it has. Both branches set the year and day-of-year of that day.
        	if(now.get(Calendar.HOUR_OF_DAY) < 10) {
        		lastUsing.set(Calendar.YEAR, now.get(Calendar.YEAR));
        		lastUsing.set(Calendar.DAY_OF_YEAR, nDay);
                lastUsing.set(Calendar.HOUR_OF_DAY, 10);
                lastUsing.set(Calendar.MINUTE, 0);
                lastUsing.set(Calendar.SECOND, 0);
                
        	} else {
        		// Adding to now handles the year rollover: 31 Dec plus 1 gives day 1 of the next
        		// year. That year and day are then copied into lastUsing.
        		now.add(Calendar.DAY_OF_YEAR, 1);
        		nDay = now.get(Calendar.DAY_OF_YEAR);
        		lastUsing.set(Calendar.YEAR, now.get(Calendar.YEAR));
        		lastUsing.set(Calendar.DAY_OF_YEAR, nDay);
                lastUsing.set(Calendar.HOUR_OF_DAY, 10);
                lastUsing.set(Calendar.MINUTE, 0);
                lastUsing.set(Calendar.SECOND, 0);
        	}
        }
        
        long whenRun = lastUsing.getTimeInMillis();

        
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, whenRun, interval, pi);
        Log.d("BOOT_RECEIVER", "Kapsel uruchomiony");
    }
}
