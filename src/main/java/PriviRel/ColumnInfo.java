package PriviRel;

import java.util.Hashtable;

/**
 * A column of a table or of a result: where it comes from, its JDBC type and size, and the
 * properties its schema gives it (such as other:xPath or IsArray), read by name ignoring case.
 */
public class ColumnInfo {
	protected int ordinal;
	protected String catalogName;
	protected String schemaName;
	protected String tableName;
	protected String originalTableName;
	protected String tableAlias;
	protected String columnName;
	protected String columnAlias;
	protected int dataType;
	protected int subType;
	protected int columnSize;
	protected int precision;
	protected int scale;
	protected boolean key;
	protected boolean autoIncrement;
	protected boolean readOnly;
	protected boolean nullable = true;
	protected Object defaultValue;
	protected String description;
	protected Hashtable<String, String> properties = new Hashtable<String, String>();

	public ColumnInfo(String name, int dataType, int columnSize) {
		this.columnName = name;
		this.columnAlias = name;
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.precision = columnSize;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getOriginalTableName() {
		return originalTableName == null ? tableName : originalTableName;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getName() {
		return getColumnName();
	}

	public String getColumnAlias() {
		return columnAlias;
	}

	/**
	 * The table and column name joined with a dot, or the column name alone.
	 */
	public String getQualifiedName() {
		return StringUtil.isNullOrEmpty(tableName) ? columnName : tableName + "." + columnName;
	}

	/** The java.sql.Types code. */
	public int getDataType() {
		return dataType;
	}

	public int getType() {
		return getDataType();
	}

	public int getSubType() {
		return subType;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isNullable() {
		return nullable;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getProperty(String name) {
		return properties.get(name.toLowerCase());
	}

	public void setProperty(String name, String value) {
		properties.put(name.toLowerCase(), value);
	}

	public Hashtable<String, String> getProperties() {
		return properties;
	}
}
