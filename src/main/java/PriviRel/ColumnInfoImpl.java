/*
 * Builds a column with every attribute given at once. The superclass constructor sets the name,
 * type and size, and then the remaining inherited fields are assigned directly.
 */
package PriviRel;

import java.util.Hashtable;

/**
 * A result column given in full: its place, source names, type and flags.
 */
public class ColumnInfoImpl extends Column {
	public ColumnInfoImpl(int ordinal, String catalogName, String schemaName, String tableName, String originalTableName,
			String columnName, String columnAlias, int dataType, int subType, int columnSize, int precision, int scale,
			boolean key, boolean autoIncrement, boolean readOnly, boolean nullable, boolean hidden, boolean unique,
			boolean caseSensitive, Object defaultValue, String description, Hashtable<String, String> properties) {
		// The superclass sets precision to columnSize and columnAlias to columnName, and both are
		// then replaced below by the values passed in.
		super(columnName, dataType, columnSize);
		this.ordinal = ordinal;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.originalTableName = originalTableName;
		this.columnAlias = columnAlias;
		this.subType = subType;
		this.precision = precision;
		this.scale = scale;
		this.key = key;
		this.autoIncrement = autoIncrement;
		this.readOnly = readOnly;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
		this.description = description;
		// The entries are copied into this column's own table, so later changes to the argument do
		// not reach it. Null leaves the table empty.
		if (properties != null) {
			this.properties.putAll(properties);
		}
	}
}
