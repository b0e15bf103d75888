/*
 * Database row for one server-provided background image. Its static column descriptors are
 * returned by getColumnList for the row library. Images are fetched by an AsyncTask that joins a
 * URL prefix from a string resource with the stored name, caches the file on external storage, and
 * reports to an OnDownloadListener on the UI thread. Thumbnails and full images use the same local
 * file name in different folders. The is_set flag marks the chosen background, and
 * setThisBackground clears it on the given rows first.
 */
package pl.quanenex.kapsel.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import pl.renvivo.android.model.DatabaseColumn;
import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.RowData;
import pl.quanenex.kapsel.R;

public class Background extends DatabaseRow {
	
	/**
	 * Root of the image cache on external storage, and thumbnails go in its thumbs subfolder.
	 */
	private static final String DIRECTORY = Environment.getExternalStorageDirectory() + "/Android/data/Kapsel/";
	private static final String THUMB_DIRECTORY = DIRECTORY + "thumbs/";
	
	public static RowData id = new RowData("id", true);
	public static RowData thumb_url = new RowData("thumb_url");
	public static RowData mtime = new RowData("mtime", DatabaseColumn.COLUMN_TYPE_INTEGER);
	public static RowData filename = new RowData("filename");
	public static RowData url = new RowData("url");
	public static RowData is_downloaded = new RowData("is_downloaded", DatabaseColumn.COLUMN_TYPE_INTEGER);
	public static RowData is_set = new RowData("is_set", DatabaseColumn.COLUMN_TYPE_INTEGER);
	
	@Override
	public RowData[] getColumnList() {
		return new RowData[] { id, thumb_url, mtime, filename, url, is_downloaded, is_set };
	}

	@Override
	public BackgroundTable getTable() {
		return BackgroundTable.getInstance();
	}
	
	public boolean isDownloaded() {
		// Unboxes the stored value, so a null value throws NullPointerException and a non-Integer
		// throws ClassCastException.
		return (Integer)getValue(is_downloaded) == 1;
	}
	
	public boolean isSet() {
		return (Integer)getValue(is_set) == 1;
	}
	
	/**
	 * Each given row is cleared and saved before this one is set and saved. If this row is also in
	 * the array it is saved twice but ends with is_set = 1.
	 */
	public void setThisBackground(DatabaseRow[] bgs) {
		for(DatabaseRow bg : bgs) {
			bg.setValue(is_set, 0);
			bg.save();
		}
		
		setValue(is_set, 1);
		save();
	}
	
	public void downloadThumbnail(Context context, OnDownloadListener listener) {
		new ImageDownloader(true, context, listener).execute();
	}
	
	public void downloadBackground(Context context, OnDownloadListener listener) {
		new ImageDownloader(false, context, listener).execute();
	}
	
	/**
	 * This is the same path ImageDownloader writes full-size images to.
	 */
	public String getLocalFilePath() {
		return DIRECTORY + getValue(filename).toString();
	}
	
	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		
		private String image_url;
		private String file_name;
		private OnDownloadListener listener;
		private boolean success = false;
		
		/**
		 * The remote name comes from thumb_url for thumbnails and from filename otherwise, but the
		 * local file always uses filename. If that path resolves outside its folder, for example a
		 * name with "../", file_name becomes null and the task reports failure without any network
		 * access.
		 */
		public ImageDownloader(boolean is_thumb, Context context, OnDownloadListener listener) {
			
			this.listener = listener;
			
			String dir;
			
			if(is_thumb) {
				image_url = context.getString(R.string.bg_small_url) + getValue(thumb_url).toString();
				dir = THUMB_DIRECTORY;
				
				Log.i("small_url", image_url);
			}
			else {
				image_url = context.getString(R.string.bg_big_url) + getValue(filename).toString();
				dir = DIRECTORY;
				
				Log.i("big_url", image_url);
			}
			
			file_name = dir + getValue(filename).toString();
			if(!isInsideDirectory(dir, file_name))
				file_name = null;
			mkDirIfNotExists(dir);
		}

		/**
		 * Compares canonical paths. The trailing separator stops a sibling such as ".../Kapsel2/x"
		 * from passing as inside ".../Kapsel". An IOException counts as outside.
		 */
		private boolean isInsideDirectory(String dir, String path) {
			try {
				String base = new File(dir).getCanonicalPath() + File.separator;
				return new File(path).getCanonicalPath().startsWith(base);
			}
			catch (IOException e) {
				return false;
			}
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;

			if(file_name == null)
				return null;

			try {
				File output_file = new File(file_name);
				if(output_file.exists()) {
					success = true;
					
					bitmap = BitmapFactory.decodeFile(file_name);
				}
				else {
		        	URL img_URL = new URL(image_url);
		        	URLConnection connection = img_URL.openConnection();
		        	connection.setUseCaches(true);

		        	InputStream image_stream = connection.getInputStream();

		        	bitmap = BitmapFactory.decodeStream(image_stream);
		        	image_stream.close();

		        	FileOutputStream out = new FileOutputStream(output_file);
	        	
		        	boolean to_delete = false;
		        	
		        	try {
		        		bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
		        	}
		        	catch(Exception e) {
		        		e.printStackTrace();
		        		to_delete = true;
		        	}
	        	
		        	out.flush();
		        	out.close();
	        	
		        	if(to_delete)
		        		output_file.delete();
	        	
		        	success = true;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			
			// Both checks are needed, because success can be true with a null bitmap when decoding
			// fails.
			if(success && result != null)
				listener.onDownloadSuccess(result);
			else
				listener.onDownloadFailure();
		}

		/**
		 * Returns true when the folder already exists or mkdirs creates it, and false when mkdirs
		 * fails or throws.
		 */
		private boolean mkDirIfNotExists(String dir) {
			boolean success = true; 
			File directory = new File(dir);
			if (!directory.exists()) {
				try {				
					success = directory.mkdirs();
				}
				catch (Exception ex) {
					ex.printStackTrace();
					success = false;
				}
			}
			return success;
		}
	} 
	
	public interface OnDownloadListener {
		public void onDownloadSuccess(Bitmap bitmap);
		public void onDownloadFailure();
	}
}
