package PriviRel;

/**
 * A column as the provider's table schemas and row sets describe it.
 */
public class Column extends ColumnInfo {
	public Column(String name, int dataType, int columnSize) {
		super(name, dataType, columnSize);
	}

	/**
	 * A column of a table schema: its table, its place (from 0) and whether it is a key or read-only.
	 */
	public Column(String name, int dataType, int columnSize, String tableName, int ordinal, boolean key, boolean readOnly) {
		super(name, dataType, columnSize);
		this.tableName = tableName;
		this.ordinal = ordinal;
		this.key = key;
		this.readOnly = readOnly;
	}
}
