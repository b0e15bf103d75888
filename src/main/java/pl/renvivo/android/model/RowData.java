package pl.renvivo.android.model;

/**
 * One column of a table: its name, type and whether it is the primary key.
 */
public class RowData {

	private String name;
	private int type;
	/**
	 * False unless the name-and-key constructor is used.
	 */
	private boolean primaryKey;

	public RowData(String name) {
		this(name, DatabaseColumn.COLUMN_TYPE_TEXT);
	}

	public RowData(String name, int type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * A key column made here is always TEXT. No constructor takes both a type and a key flag.
	 */
	public RowData(String name, boolean primaryKey) {
		this(name);
		this.primaryKey = primaryKey;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}
}
