/*
 * Base activity for the app's screens. On create it takes the analytics tracker from the
 * application object. It starts and ends a Flurry session on start and stop, and on each resume it
 * logs Facebook app activation and applies the chosen background again. On destroy it detaches
 * drawable callbacks and clears the view tree. Subclasses turn on the banner by overriding
 * getPageId, and the database is set up lazily: getDatabase is tried first, and init is called
 * only when it throws.
 */
package pl.quanenex.kapsel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.foxcode.ads_library.AdsMain;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import pl.quanenex.kapsel.model.Background;
import pl.quanenex.kapsel.model.BackgroundTable;

public class SuperiorActivity extends Activity { 
	
	Tracker mTracker;
	protected AdsMain ads = null;

	/**
	 * Works depth first: it clears each view's background callback, recurses into the children,
	 * and then removes them. Exceptions from removeAllViews are swallowed, because adapter-backed
	 * groups reject that call.
	 */
	protected static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}
			try
				{
					((ViewGroup)view).removeAllViews();
				}
				catch(Exception e) {}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		KapselApplication application = (KapselApplication) getApplication();
        mTracker = application.getDefaultTracker();
        
	}
	
	/**
	 * Null here makes showBanner a no-op, and subclasses return a page id to get a banner.
	 */
	protected String getPageId() {
		return null;
	}
	
	/**
	 * A screen view is sent to Google Analytics only when a tracker was obtained, but the Flurry
	 * event is logged in every case.
	 */
	protected void trackScreenName(String name) {
		if(mTracker != null ) {
			mTracker.setScreenName(name);
			
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		FlurryAgent.logEvent(name);
	}
	
	/**
	 * The first call with a page id adds one AdsMain view, laid out at 1×1, to the container with
	 * the given id, and later calls only reload it. If that container is not in the layout, ads
	 * stays null and the next call tries again.
	 */
	protected void showBanner(Context context, int id) { 
	 	String page_id = getPageId();
	 	if(page_id == null)	
	     	return; 
	 	 
	 	if(ads != null) 
	     	ads.reloadView(); 
	 	else { 
	    	 ViewGroup group = (ViewGroup)findViewById(id); 
	    	 if(group != null) {    		 
	     		 ads = new AdsMain(this, page_id, true);
	     		 ads.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
	     		 group.addView(ads); 
	    	 } 
	 	} 	 
	} 

	@Override
	protected void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(this, getString(R.string.fb_id));
		
		setBackgroundFromGallery();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		
		unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
		
		super.onDestroy();
	}

	/**
	 * An exception from getDatabase is taken to mean the database is not set up, and init then
	 * registers only BackgroundTable in "database.db", version 1.
	 */
	protected void initDatabase() {
		try {
			DatabaseManager.getDatabase();
		}
		catch(Exception e) {
			DatabaseManager.init(getApplicationContext(), new DatabaseTable[] { BackgroundTable.getInstance() }, "database.db", 1, null);
		}
	}

	/**
	 * Each call loads the font from assets again and returns a new Typeface.
	 */
	protected Typeface getFont()
	{
		return Typeface.createFromAsset(getAssets(), "MyriadPro-BoldCond.otf");
	}

	protected void setBackground(int id)
	{
		try
		{
			// Any exception, such as a layout without main_bck_id, is ignored.
			findViewById(R.id.main_bck_id).setBackgroundResource(id);
		}
		catch(Exception e) {}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void setBackground(Bitmap bitmap)
	{
		// Uses setBackground on API 16 and up and the deprecated setBackgroundDrawable below that,
		// both with a BitmapDrawable. It does nothing when the layout has no main_bck_id.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		if(findViewById(R.id.main_bck_id) != null) {
			if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN){
				findViewById(R.id.main_bck_id).setBackground(new BitmapDrawable(getResources(), bitmap));
			}
			else
			{
				findViewById(R.id.main_bck_id).setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
		}
	}

	protected void setBackgroundFromGallery() {
		try {
			DatabaseManager.getDatabase();
		}
		catch(Exception e) {
			DatabaseManager.init(getApplicationContext(), new DatabaseTable[] { BackgroundTable.getInstance() }, "database.db", 1, null);
		}
		
		// With a row marked as set, the image is loaded from cache or downloaded asynchronously
		// and applied on success, and a failure leaves the current background. With none set, the
		// default drawable is applied at once.
		Background bck_to_set = BackgroundTable.getInstance().getBackgroundToSet();
		
		if(bck_to_set != null)
		{
			bck_to_set.downloadBackground(getApplicationContext(), new Background.OnDownloadListener() {

				@Override
				public void onDownloadSuccess(Bitmap bitmap) {
					try
					{
						setBackground(bitmap);
					}
					catch(Exception e) {}
				}

				@Override
				public void onDownloadFailure() {
				}
				
			});
		}
		else
		{
			setBackground(R.drawable.deflaut_bck);
		}
	}
}
