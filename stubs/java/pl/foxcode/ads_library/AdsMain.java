package pl.foxcode.ads_library;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner view of the ads library, which no registry serves: an empty view that
 * loads no ads.
 */
public class AdsMain extends View {

	public AdsMain(Context context, String pageId, boolean autoLoad) {
		super(context);
	}

	public void reloadView() {
	}
}
