/*
 * Lists every stored background and lets the user download one or make a downloaded one the active
 * background. onCreate loads all rows from the background table into bgs. The same array feeds the
 * adapter and is indexed by click position, so a list position always names the same background in
 * both places. The click handler and the adapter share current_bg_tv, the label now drawn as
 * active, so that the old label can be reset when another background is set or its view is reused
 * for a different row.
 */
package pl.quanenex.kapsel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import pl.renvivo.android.model.DatabaseRow;
import pl.quanenex.kapsel.model.Background;
import pl.quanenex.kapsel.model.BackgroundTable;

public class GalleryActivity extends SuperiorActivity implements
		AdapterView.OnItemClickListener {
	
	@Override
	protected String getPageId() {
		return "8odUES8b";
	}
	
	/**
	 * Indexed by list position in both getView and onItemClick, with each element cast to
	 * Background.
	 */
	private DatabaseRow[] bgs;
	/**
	 * The label showing the active background, or null when none is on screen.
	 */
	public TextView current_bg_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackScreenName("/galleryScreen");
		
		setContentView(R.layout.gallery);
		showBanner(getApplicationContext(), BannerConfig.GALLERY_BANNER);
		
		initDatabase();
		// The array holds every row; the adapter and the click handler depend on its order staying
		// fixed after this call.
		bgs = BackgroundTable.getInstance().findAll("filename");
		BackgroundAdapter adapter = new BackgroundAdapter(
				getApplicationContext(), R.layout.gallery_list_item, bgs);
		ListView lv = ((ListView) findViewById(R.id.gallery_list));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		setHeader();
	}
	
	private void setHeader() {
		TextView tv = ((TextView) findViewById(R.id.header_text));
		tv.setText(R.string.header_gallery);
		tv.setTypeface(getFont());
		((TextView) findViewById(R.id.header_text_small)).setTypeface(getFont());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Valid because the adapter was built from this same array.
		final Background bg = (Background) bgs[position];
		// Three cases: a row not yet downloaded is downloaded, a downloaded row that is not set is
		// applied, and a row already set does nothing.
		if (!bg.isDownloaded()) {
			final ProgressBar pg = (ProgressBar) view.findViewById(R.id.gallery_item_progress);
			pg.setVisibility(View.VISIBLE);
			// On success this only stores the row as downloaded and relabels it; the background is
			// applied on a later tap.
			bg.downloadBackground(getApplicationContext(), new Background.OnDownloadListener() {
				@Override
				public void onDownloadSuccess(Bitmap bitmap) {
					// Saving is_downloaded as 1 makes the next tap on this row take the apply
					// branch.
					bg.setValue(Background.is_downloaded, 1);
					bg.save();
					setAsDownloaded((TextView)view.findViewById(R.id.gallery_item_text));
					pg.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onDownloadFailure() {
					pg.setVisibility(View.INVISIBLE);
					Toast.makeText(getApplicationContext(), R.string.background_download_error, Toast.LENGTH_LONG).show();
				}
			});
		} else if (!bg.isSet()) {
			// Here the download call fetches the bitmap of a background that is already
			// downloaded, so it can be applied.
			bg.downloadBackground(getApplicationContext(), new Background.OnDownloadListener() {
				@Override
				public void onDownloadSuccess(Bitmap bitmap) {
					setBackground(bitmap);
					bg.setThisBackground(bgs);
					final TextView tv = (TextView) view.findViewById(R.id.gallery_item_text);
					setAsActive(tv);
					// The previous active label goes back to the downloaded look before tv becomes
					// the active one.
					if (current_bg_tv != null) {
						setAsDownloaded(current_bg_tv);
					}
					current_bg_tv = tv;
				}
				@Override
				public void onDownloadFailure() { }
			});
		}
	}
	
	/**
	 * Null-checked because the caller may pass the possibly null current_bg_tv or a findViewById
	 * result.
	 */
	private void setAsActive(final TextView tv) {
		if (tv != null) {
			tv.setText(getString(R.string.background_your));
			tv.setTextColor(getResources().getColor(R.color.font_white));
			tv.setBackgroundResource(R.drawable.download_ok2);
		}
	}
	
	private void setAsDownloaded(final TextView tv) {
		if (tv != null) {
			tv.setText(getString(R.string.background_set));
			tv.setTextColor(getResources().getColor(R.color.font_white));
			tv.setBackgroundResource(R.drawable.download_ok);
		}
	}
	
	/**
	 * Builds one row per element of bgs from layout_id, reusing convertView when the list offers
	 * one.
	 */
	private class BackgroundAdapter extends ArrayAdapter<DatabaseRow> {
		
		private LayoutInflater inflater;
		private int layout_id;
		/**
		 * Belongs to one adapter instance and is shared by all its thumbnail callbacks.
		 */
		private boolean error_shown = false;
		
		public BackgroundAdapter(final Context context, final int textViewResourceId, final DatabaseRow[] bgs) {
			super(context, textViewResourceId, bgs);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout_id = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is relabelled for its new row, and stops being the active label
			// unless the new row is the set one.
			if (convertView == null) {
				convertView = inflater.inflate(layout_id, parent, false);
			}
			
			final Background bg = (Background) bgs[position];
			TextView tv = (TextView) convertView.findViewById(R.id.gallery_item_text);
			tv.setTypeface(getFont());
			if (tv == current_bg_tv) {
				current_bg_tv = null;
			}
			if (bg.isSet()) {
				setAsActive(tv);
				current_bg_tv = tv;
			} else if (bg.isDownloaded()) {
				setAsDownloaded(tv);
			} else {
				tv.setText(R.string.background_download);
				// Resource 0 removes a background left behind when a reused view last showed a
				// downloaded or set row.
				tv.setBackgroundResource(0);
			}
			
			final ImageView iv = (ImageView) convertView.findViewById(R.id.gallery_item_image);
			// A thumbnail fetch starts on every getView call, including for recycled views; the tag
			// keeps a late result out of a view that now shows another row.
			iv.setTag(bg);
			bg.downloadThumbnail(getApplicationContext(), new Background.OnDownloadListener() {
				@Override
				public void onDownloadSuccess(Bitmap bitmap) {
					if (iv.getTag() == bg) {
						iv.setImageBitmap(bitmap);
					}
				}
				@Override
				public void onDownloadFailure() {
					// Show the download error only once per adapter
					if (!error_shown) {
						Toast.makeText(getApplicationContext(), R.string.background_download_error, Toast.LENGTH_LONG).show();
						error_shown = true;
					}
				}
			});
			
			return convertView;
		}
	}
	
}
