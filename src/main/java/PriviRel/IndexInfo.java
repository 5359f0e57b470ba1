package PriviRel;

/**
 * One column of a foreign key: the referencing table and column and the key they reference.
 */
public class IndexInfo {
	public final String catalog;
	public final String schema;
	public final String table;
	public final String column;
	public final String referencedTable;
	public final String referencedColumn;
	public final int sequence;
	public final String name;

	public IndexInfo(String catalog, String schema, String table, String column, String referencedTable, String referencedColumn,
			int sequence, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.referencedTable = referencedTable;
		this.referencedColumn = referencedColumn;
		this.sequence = sequence;
		this.name = name;
	}
}
