/*
 * libGDX AndroidApplication version of SuperiorActivity, with the same tracker, Flurry session,
 * banner, view-unbinding and lazy database logic. onCreate also lifts libGDX's power-of-two
 * texture rule. onResume skips Facebook activation. setBackground(Bitmap) has an empty body, so a
 * downloaded background changes nothing unless a subclass overrides it, and there is no
 * default-drawable fallback. The libGDX hooks return a null listener, drop log messages and report
 * log level 0.
 */
package pl.quanenex.kapsel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Texture;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import pl.foxcode.ads_library.AdsMain;
import pl.renvivo.android.model.DatabaseManager;
import pl.renvivo.android.model.DatabaseTable;
import pl.quanenex.kapsel.model.Background;
import pl.quanenex.kapsel.model.BackgroundTable;

public class SuperiorAnimationActivity extends AndroidApplication {
	
	Tracker mTracker;
	protected AdsMain ads = null;

	/**
	 * Depth-first: each view's background callback is cleared before its children are visited and
	 * removed, and exceptions from removeAllViews are ignored.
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
        
        // Lets textures whose width or height is not a power of two be loaded.
        Texture.setEnforcePotImages(false);
        
	}
	
	protected String getPageId() {
		return null;
	}
	
	protected void trackScreenName(String name) {
		if(mTracker != null ) {
			mTracker.setScreenName(name);
			
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		FlurryAgent.logEvent(name);
	}
	
	/**
	 * Creates the 1×1 AdsMain in the given container on the first call that has a page id, and
	 * reloads it after that. It does nothing while getPageId returns null or the container is
	 * missing.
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
	 * Calls init only when getDatabase throws, and registers BackgroundTable alone.
	 */
	protected void initDatabase() {
		try {
			DatabaseManager.getDatabase();
		}
		catch(Exception e) {
			DatabaseManager.init(getApplicationContext(), new DatabaseTable[] { BackgroundTable.getInstance() }, "database.db", 1, null);
		}
	}

	protected Typeface getFont()
	{
		return Typeface.createFromAsset(getAssets(), "MyriadPro-BoldCond.otf");
	}

	/**
	 * The body is empty, so the download success callback in setBackgroundFromGallery has no
	 * effect here unless a subclass overrides this method.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void setBackground(Bitmap bitmap)
	{
	}

	protected void setBackgroundFromGallery() {
		try {
			DatabaseManager.getDatabase();
		}
		catch(Exception e) {
			DatabaseManager.init(getApplicationContext(), new DatabaseTable[] { BackgroundTable.getInstance() }, "database.db", 1, null);
		}
		
		// With no row marked as set, nothing is applied and the current background stays.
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
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return null;
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
	}

	/**
	 * 0 is libGDX's LOG_NONE level, and log below discards every message anyway.
	 */
	@Override
	public int getLogLevel() {
		return 0;
	}
}
