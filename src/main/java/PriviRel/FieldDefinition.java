package PriviRel;

/**
 * A column or parameter of a statement handle as it is described to a client: where it comes from
 * (schema, table and the table it was read from, its name and its original name), the handle's
 * mode, its length, type code, flags and decimals.
 */
public class FieldDefinition {
	public final String schema;
	public final String table;
	public final String originalTable;
	public final String name;
	public final String originalName;
	public final int mode;
	public final int length;
	public final int type;
	public final int flags;
	public final int decimals;

	public FieldDefinition(String schema, String table, String originalTable, String name, String originalName,
			int mode, int length, int type, int flags, int decimals) {
		this.schema = schema;
		this.table = table;
		this.originalTable = originalTable;
		this.name = name;
		this.originalName = originalName;
		this.mode = mode;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}
}
