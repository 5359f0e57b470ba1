package PriviRel;

/**
 * An index of a table, named like a procedure entry: its table, index name, column and whether it
 * is unique.
 */
public class ProcedureInfo extends ProcedureColumnInfo {
	public final String table;
	public final String column;
	public final boolean unique;

	public ProcedureInfo(String catalog, String schema, String table, String name, String column, boolean unique) {
		super(catalog, schema, name);
		this.table = table;
		this.column = column;
		this.unique = unique;
	}
}
