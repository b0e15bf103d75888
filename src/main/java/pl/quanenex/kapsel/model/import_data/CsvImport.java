/*
 * Fills the entry table from a bundled asset file, one row per line with fields separated by '@'.
 * All lines go through one compiled four-placeholder INSERT inside a single transaction, which the
 * finally block commits whenever the reader was opened, even if reading stopped partway.
 */
package pl.quanenex.kapsel.model.import_data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import pl.quanenex.kapsel.model.KapselAdapter;

public class CsvImport {

	static String cvsSplitBy = "@";
	static String fileName = "kapsel_data.csv";

	public static void insertDataToDataBaseFromCSV(Context context,
			SQLiteDatabase db) {

		BufferedReader br = null;
		String line = "";
		SQLiteStatement stmt = null;
		try {
			InputStream stream = context.getAssets().open(fileName);
			br = new BufferedReader(new InputStreamReader(stream));
			String sql = "INSERT INTO " + KapselAdapter.DB_KAPSEL
					+ " VALUES (?,?,?,?);";
			stmt = db.compileStatement(sql);
			db.beginTransaction();

			while ((line = br.readLine()) != null) {
				insertRowData(line, stmt);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null && db != null) {
				try {
					br.close();
					db.setTransactionSuccessful();
					db.endTransaction();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				stmt.close();
			}
		}

	}

	/**
	 * Binds the first four fields as strings to the id, text, date and flag columns in table
	 * order. Each line needs at least four fields; extra fields are ignored, and because split
	 * drops trailing empty strings, an empty last field leaves too few.
	 */
	private static void insertRowData(String line, SQLiteStatement stmt) {
		String[] items = line.split(cvsSplitBy);
		stmt.clearBindings();
		for (int i = 0; i < 4; i++) {
			stmt.bindString(i + 1, items[i]);
		}
		stmt.execute();
	}

}
