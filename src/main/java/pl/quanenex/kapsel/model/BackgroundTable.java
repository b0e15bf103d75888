/*
 * Lazily created singleton table of Background rows, named "background". updateData asks the API
 * for changes since the last stored revision, upserts the listed items by id and deletes the
 * listed removals. It stores the new revision only after all of that, so an error partway keeps
 * the old revision and the next run asks for the same changes again. getBackgroundToSet returns a
 * row with is_set = 1, or null.
 */
package pl.quanenex.kapsel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.renvivo.android.model.DatabaseRow;
import pl.renvivo.android.model.DatabaseTable;
import pl.quanenex.kapsel.R;

public class BackgroundTable extends DatabaseTable {
	
	private static BackgroundTable instance;
	
	public static BackgroundTable getInstance() {
		// The check and the creation are not synchronized, and the first caller creates the
		// instance.
		if(instance == null)
			instance = new BackgroundTable();
		
		return instance;
	}

	@Override
	public Background doMakeRow() {
		return new Background();
	}

	@Override
	protected String setDatabaseName() {
		return "background";
	}
	
	public Background getBackgroundToSet()
	{
		DatabaseRow row = findOne("is_set = 1", null, null);
		// The cast holds because doMakeRow builds Background rows, and a null from findOne is
		// returned as null.
		return (row != null)?(Background)row:null;
	}
	
	public void updateData(Context context)
	{
    	
    	String url = context.getResources().getString(R.string.api_url);
		
		SharedPreferences prefs = context.getSharedPreferences("kapsel", Context.MODE_PRIVATE);
		// The revision stored by the last successful update, or "1" before the first one.
		String rev = prefs.getString("bg_rev", "1");
		
		// Example: on the first run the "[rev]" placeholder in api_url becomes "1".
		url = url.replace("[rev]", rev);
		
		try {
			InputStream is = new URL(url).openConnection().getInputStream();
			
			StringBuilder string_builder = new StringBuilder(8192);

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String tmp;
			
			try {
				// Lines are joined without newlines, which the JSON parser does not need.
				while((tmp = reader.readLine()) != null) {
					string_builder.append(tmp);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					is.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String json = string_builder.toString();
			
			Log.i("json", json);
			
			JSONObject obj = new JSONObject(json);
			
			rev = obj.getString("revision");
			
			JSONArray data = obj.getJSONArray("data");
			JSONArray deleted = obj.getJSONArray("deleted");
			
			for(int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				
				String id = item.getString("id");
				
				Background bg = (Background)findOne("id = ?", new String[] {id}, null);
				
				// New rows start not downloaded and not set, while existing rows keep those flags
				// and only get id, thumbnail name and file name overwritten. A failing save is
				// logged and skipped, so the other items still go through.
				if(bg == null) {
					bg = new Background();
					
					bg.setValue(Background.is_downloaded, 0);
					bg.setValue(Background.is_set, 0);
				}
				
				try {
					bg.setValue(Background.id, id);
					bg.setValue(Background.thumb_url, item.optString("thumb_media_name"));
					bg.setValue(Background.filename, item.optString("media_name"));
					
					bg.save();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
			for(int i = 0; i < deleted.length(); i++) {
				JSONObject item = deleted.getJSONObject(i);
				
				String id = item.getString("id");
				
				Background bg = (Background)findOne("id = ?", new String[] {id}, null);
				if(bg != null)
					bg.delete();
			}
			
			// This is reached only when the JSON parsed and both loops finished.
			prefs.edit().putString("bg_rev", rev).commit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
