/*
 * Builds the CREATE TABLE statement from a fresh row's column list and reads rows back from the
 * shared database, creating each one through doMakeRow and filling it from the cursor. findOne and
 * findAll both go through find, which closes the cursor even when loading throws.
 */
package pl.renvivo.android.model;

import android.database.Cursor;

/**
 * A table whose rows are made by doMakeRow; the row's column list defines the table.
 */
public abstract class DatabaseTable {

	public abstract DatabaseRow doMakeRow();

	/**
	 * Returns the table's name.
	 */
	protected abstract String setDatabaseName();

	public String getDefinitionQuery() {
		// Example: table t with columns id (primary key) and name gives CREATE TABLE t (id TEXT
		// PRIMARY KEY, name TEXT).
		StringBuilder query = new StringBuilder("CREATE TABLE " + setDatabaseName() + " (");
		RowData[] columns = doMakeRow().getColumnList();
		for(int i = 0; i < columns.length; i++) {
			if(i > 0)
				query.append(", ");
			query.append(columns[i].getName());
			query.append(columns[i].getType() == DatabaseColumn.COLUMN_TYPE_INTEGER ? " INTEGER" : " TEXT");
			if(columns[i].isPrimaryKey())
				query.append(" PRIMARY KEY");
		}
		return query.append(")").toString();
	}

	/**
	 * Returns the first matching row, or null when none matches.
	 */
	public DatabaseRow findOne(String where, String[] args, String orderBy) {
		DatabaseRow[] rows = find(where, args, orderBy, "1");
		return (rows.length > 0)?rows[0]:null;
	}

	public DatabaseRow[] findAll(String orderBy) {
		return find(null, null, orderBy, null);
	}

	private DatabaseRow[] find(String where, String[] args, String orderBy, String limit) {
		Cursor cursor = DatabaseManager.getDatabase().query(setDatabaseName(), null, where, args, null, null, orderBy, limit);
		try {
			// The array is sized from the row count and each row goes in at the cursor's position,
			// keeping the query's order.
			DatabaseRow[] rows = new DatabaseRow[cursor.getCount()];
			while(cursor.moveToNext()) {
				rows[cursor.getPosition()] = doMakeRow();
				rows[cursor.getPosition()].load(cursor);
			}
			return rows;
		}
		finally {
			cursor.close();
		}
	}
}
