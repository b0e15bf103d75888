/*
 * Shows the info screen with a checkbox that turns notifications on or off. The setting is a
 * boolean "notification" in the private preferences "CAP_PREFERENCE", read as true when it is
 * missing. The field check mirrors the stored value, so each click flips the stored value and the
 * checkbox image together. When the screen pauses with notifications on, it starts the LastUsing
 * service unless that service is already running.
 */
package pl.quanenex.kapsel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Info extends SuperiorActivity{
	private ImageView checkView;
	private SharedPreferences preferences;
	private boolean check;

	@Override
	protected String getPageId() {
		return "8obfEu8b";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackScreenName("/infoScreen");
		
		setContentView(R.layout.info_layout);
		showBanner(getApplicationContext(), BannerConfig.INFO_BANNER);
		
		setFonts();
		
		preferences = getSharedPreferences("CAP_PREFERENCE",
				Context.MODE_PRIVATE);
		
		// Defaults to true, so a fresh install starts with notifications on.
		check=preferences.getBoolean("notification", true);
		checkView = (ImageView) findViewById(R.id.checkview);
		
		if(check)
			checkView.setImageDrawable(getResources().getDrawable(R.drawable.icon_chbox_on));
		else
			checkView.setImageDrawable(getResources().getDrawable(R.drawable.icon_chbox_off));
		
		checkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips check and writes the new value in the same edit, keeping the
				// field and the preference in step.
				SharedPreferences.Editor edit=preferences.edit();
				if(check)
				{
					edit.putBoolean("notification", false);
					check=false;
					checkView.setImageDrawable(getResources().getDrawable(R.drawable.icon_chbox_off));				
				}
				else
				{
					edit.putBoolean("notification", true);
					check=true;
					checkView.setImageDrawable(getResources().getDrawable(R.drawable.icon_chbox_on));
				}
				// commit writes to storage synchronously before it returns.
				edit.commit();
				
			}

		});
		
	}
	
	private void setFonts() {
		((TextView) findViewById(R.id.header_text)).setText(R.string.header_info);
		((TextView) findViewById(R.id.header_text)).setTypeface(getFont());
		((TextView) findViewById(R.id.header_text_small)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_header)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_touch)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_share)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_archive)).setTypeface(getFont());
		((TextView) findViewById(R.id.info_text_noti)).setTypeface(getFont());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The service is started on pause while notifications are enabled and it is not already
		// running; turning them off here does not stop a running service.
		if(preferences.getBoolean("notification",true))
			startService();
	}
	
	private void startService()
	{
		// Integer.MAX_VALUE places no limit on how many running services are returned for the
		// scan.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// A running LastUsing service prevents a second start.
			if (LastUsing.class.getName().equals(service.service.getClassName())) {
				return;
			}
		}
		// Reached only when the scan found no running LastUsing service.
		Intent intent = new Intent(Info.this, LastUsing.class);
		startService(intent);
	}
}
