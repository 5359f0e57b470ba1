package PriviRel;

/**
 * One column of a table's primary key, with its place in the key counted from 1.
 */
public class PrimaryKeyInfo {
	public final String catalog;
	public final String schema;
	public final String table;
	public final String column;
	public final int sequence;
	public final String name;

	public PrimaryKeyInfo(String catalog, String schema, String table, String column, int sequence, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.sequence = sequence;
		this.name = name;
	}
}
