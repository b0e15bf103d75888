/*
 * SQLite open helper. Its create step runs the given creation SQL, imports CSV data into the same
 * database and then runs BackgroundTable's definition query. onUpgrade calls onCreate again on the
 * existing database, so the same creation SQL and CSV import run once more.
 */
package pl.quanenex.kapsel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pl.quanenex.kapsel.model.import_data.CsvImport;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private String dbCreator, dbDrop;
	private Context context;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String dbCreator, String dbDrop)
	{
		super(context, name, factory, version);
		
		this.dbCreator = dbCreator;
		this.dbDrop = dbDrop;
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createMainDataBase(db);			
		db.execSQL(BackgroundTable.getInstance().getDefinitionQuery());
	}
	
	/**
	 * dbCreator runs before the CSV import on the same connection, so the import sees the schema
	 * it creates.
	 */
	public void createMainDataBase(SQLiteDatabase db){
		db.execSQL(dbCreator);
        CsvImport.insertDataToDataBaseFromCSV(context, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}

}
