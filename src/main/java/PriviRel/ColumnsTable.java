/*
 * Fills the COLUMNS table from the SchemaCatalog. For each table that getTables returns under the
 * inherited schema and table filters, it fetches that table's columns and adds one row per column,
 * in catalog order.
 */
package PriviRel;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * INFORMATION_SCHEMA.COLUMNS: the columns of the connection's tables and views, numbered from 1.
 */
public class ColumnsTable extends InfoTable {
	private final SchemaCatalog catalog;

	public ColumnsTable(SchemaCatalog catalog, ColumnDefinition[] columns) {
		super(columns);
		this.catalog = catalog;
	}

	@Override
	protected void fill(List<Map<String, Object>> rows) throws Exception {
		for (TableInfo t : catalog.getTables(schemaFilter, tableFilter, null)) {
			ColumnInfo[] columns = catalog.getColumns(t);
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo c = columns[i];
				// The type is the JDBCType name in lower case, so Types.VARCHAR gives "varchar".
				// An unknown code makes valueOf throw IllegalArgumentException.
				String type = JDBCType.valueOf(c.getDataType()).getName().toLowerCase();
				// Only these text types get a length, character set and collation, and only
				// DECIMAL and NUMERIC get a precision and scale. Every other type gets nulls
				// there.
				boolean text = c.getDataType() == Types.VARCHAR || c.getDataType() == Types.CHAR || c.getDataType() == Types.LONGVARCHAR;
				boolean numeric = c.getDataType() == Types.DECIMAL || c.getDataType() == Types.NUMERIC;
				// Positions count from 1, as i + 1. A varchar of size 200 gets COLUMN_TYPE
				// "varchar(200)", and a read-only column gets only the select privilege.
				rows.add(row("TABLE_CATALOG", t.getCatalog(), "TABLE_SCHEMA", t.getSchema(), "TABLE_NAME", t.getName(), "COLUMN_NAME", c.getColumnName(),
						"ORDINAL_POSITION", i + 1, "COLUMN_DEFAULT", c.getDefaultValue(), "IS_NULLABLE", c.isNullable() ? "YES" : "NO", "DATA_TYPE", type,
						"CHARACTER_MAXIMUM_LENGTH", text ? c.getColumnSize() : null, "NUMERIC_PRECISION", numeric ? c.getPrecision() : null,
						"NUMERIC_SCALE", numeric ? c.getScale() : null, "CHARACTER_SET_NAME", text ? CharacterSetsTable.NAME : null,
						"COLLATION_NAME", text ? CollationsTable.NAME : null, "COLUMN_TYPE", text ? type + "(" + c.getColumnSize() + ")" : type,
						"COLUMN_KEY", c.isKey() ? "PRI" : "", "EXTRA", "", "PRIVILEGES", c.isReadOnly() ? "select" : "select,insert,update",
						"COLUMN_COMMENT", c.getDescription()));
			}
		}
	}
}
