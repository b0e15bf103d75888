/*
 * Shows the splash layout while a background task opens the adapter, refreshes the background list
 * from the server and pads the wait to at least one second, then opens Main and closes this
 * screen. onPreExecute runs on the UI thread and records the start time and builds the adapter
 * before doInBackground uses both.
 */
package pl.quanenex.kapsel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import pl.quanenex.kapsel.model.BackgroundTable;
import pl.quanenex.kapsel.model.KapselAdapter;

public class Splash extends SuperiorActivity {
	
	/**
	 * Minimum time the splash stays up, in milliseconds.
	 */
	private int time = 1000;
	private long start_time =0;
	private KapselAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_layout);
		
		new BgUpdater().execute();
	}
	
	private void startHomeActivity()
	{
		Intent i = new Intent(this, Main.class);
		// finish() only marks this activity to close, so startActivity still works after it, and
		// the splash is not left in the back stack.
		finish();
		startActivity(i);
	}
	
	private class BgUpdater extends AsyncTask<Void, Void, Void>
    {
        
		@Override
		protected void onPostExecute(Void result) {
			startHomeActivity();
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			start_time = System.currentTimeMillis();
			
			super.onPreExecute();
			
			adapter = new KapselAdapter(getApplicationContext());
		}

		@Override
		protected Void doInBackground(Void... params) {
			adapter.open();
			
			BackgroundTable.getInstance().updateData(getApplicationContext());
			
			// keep the splash screen visible for at least "time" milliseconds
			if((System.currentTimeMillis() - start_time) < time)
				try {
					// The remaining time is measured again rather than reused from the check, and
					// Math.max keeps the sleep from going negative. Example: an update that took
					// 300 ms gives a sleep of about 700 ms, and one that took 1200 ms skips the
					// sleep.
					Thread.sleep(Math.max(0, time - (System.currentTimeMillis() - start_time)));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
			adapter.close();
			
			return null;
		}
    }

}
