/*
 * An immutable record naming one stored procedure by catalog, schema and name.
 */
package PriviRel;

/**
 * A stored procedure a source offers.
 */
public class ProcedureColumnInfo {
	public final String catalog;
	public final String schema;
	public final String name;

	public ProcedureColumnInfo(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}
}
