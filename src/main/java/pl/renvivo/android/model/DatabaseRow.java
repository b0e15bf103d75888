/*
 * Keeps a row's values in a map keyed by column name and moves them between that map and the
 * shared database. load, called by DatabaseTable while reading a cursor, fills the map; save
 * writes every column that getColumnList lists; delete removes rows by primary key. Values set
 * under names missing from getColumnList stay in memory only.
 */
package pl.renvivo.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a DatabaseTable. Values of INTEGER columns are Integers, all others Strings; save
 * writes the row over any row with the same primary key.
 */
public abstract class DatabaseRow {

	private Map<String, Object> values = new HashMap<String, Object>();

	public abstract RowData[] getColumnList();

	public abstract DatabaseTable getTable();

	public Object getValue(RowData column) {
		return values.get(column.getName());
	}

	public void setValue(RowData column, Object value) {
		values.put(column.getName(), value);
	}

	public void save() {
		ContentValues row = new ContentValues();
		for(RowData column : getColumnList()) {
			Object value = getValue(column);
			// A null becomes SQL NULL; for an INTEGER column the value is cast to Integer, so a
			// String stored there throws ClassCastException here.
			if(value == null)
				row.putNull(column.getName());
			else if(column.getType() == DatabaseColumn.COLUMN_TYPE_INTEGER)
				row.put(column.getName(), (Integer)value);
			else
				row.put(column.getName(), value.toString());
		}
		DatabaseManager.getDatabase().insertWithOnConflict(getTable().setDatabaseName(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete() {
		for(RowData column : getColumnList()) {
			// One delete runs per primary-key column, matching the value as text; with no key
			// column nothing is deleted.
			if(column.isPrimaryKey())
				DatabaseManager.getDatabase().delete(getTable().setDatabaseName(), column.getName() + " = ?", new String[] { String.valueOf(getValue(column)) });
		}
	}

	void load(Cursor cursor) {
		for(RowData column : getColumnList()) {
			int index = cursor.getColumnIndex(column.getName());
			if(cursor.isNull(index))
				setValue(column, null);
			else if(column.getType() == DatabaseColumn.COLUMN_TYPE_INTEGER)
				setValue(column, cursor.getInt(index));
			else
				setValue(column, cursor.getString(index));
		}
	}
}
