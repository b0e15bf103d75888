package pl.renvivo.android.model;

/**
 * Column types a RowData can take; every other column is stored as TEXT.
 */
public class DatabaseColumn {

	/**
	 * Only COLUMN_TYPE_INTEGER is ever checked; 0 or any other value gives TEXT.
	 */
	public static final int COLUMN_TYPE_TEXT = 0;

	public static final int COLUMN_TYPE_INTEGER = 1;

}
