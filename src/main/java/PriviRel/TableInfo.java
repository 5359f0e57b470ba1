package PriviRel;

/**
 * A table or view of a source: its catalog, schema, name, type ("TABLE", "VIEW" or "SYSTEM TABLE")
 * and description.
 */
public class TableInfo {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String type;
	private final String description;

	public TableInfo(String catalog, String schema, String name, String type, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}
}
