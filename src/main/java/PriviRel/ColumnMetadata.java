package PriviRel;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The columns of a table, found by name ignoring case or by place (from 0), with the table's inputs
 * from its schema (RepeatElement, ObjectName, ChildTables and the like).
 */
public class ColumnMetadata {
	private final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();
	private final ResponseElement inputs = new ResponseElement();
	private final Set<ColumnInfo> pseudoColumns = new HashSet<ColumnInfo>();

	public ColumnMetadata() {
	}

	public ColumnMetadata(ColumnInfo[] columns) {
		for (ColumnInfo column : columns) {
			addColumn(column);
		}
	}

	public void addColumn(ColumnInfo column) {
		columns.add(column);
	}

	public Vector<ColumnInfo> getColumns() {
		return columns;
	}

	public int getCount() {
		return columns.size();
	}

	public int getColumnCount() {
		return getCount();
	}

	/**
	 * The table's inputs, to be copied into a request's input.
	 */
	public ResponseElement getInputs() {
		return inputs;
	}

	public String getInput(String name) {
		return inputs.getValue(name);
	}

	public void setInput(String name, String value) {
		inputs.setValue(name, value);
	}

	/**
	 * The place of the column with that name, in that table when one is given, or -1.
	 */
	public int findColumn(String name, String tableName) {
		for (int i = 0; i < columns.size(); i++) {
			ColumnInfo column = columns.get(i);
			if (column.getName().equalsIgnoreCase(name)
					&& (tableName == null || tableName.equalsIgnoreCase(column.getTableName()))) {
				return i;
			}
		}
		return -1;
	}

	public int getColumnIndex(String name) {
		return findColumn(name, null);
	}

	public boolean hasColumn(String name) {
		return getColumnIndex(name) >= 0;
	}

	public ColumnInfo getColumn(String name) throws SqlException {
		int index = getColumnIndex(name);
		if (index < 0) {
			throw new SqlException("ColumnMetadata", "The column [" + name + "] does not exist");
		}
		return columns.get(index);
	}

	public ColumnInfo getColumnInfo(String name) throws SqlException {
		return getColumn(name);
	}

	public String getColumnName(int index) {
		return columns.get(index).getName();
	}

	public int getColumnType(int index) {
		return columns.get(index).getDataType();
	}

	public int getDataType(int index) {
		return getColumnType(index);
	}

	public String getColumnProperty(int index, String property) {
		return columns.get(index).getProperty(property);
	}

	/**
	 * A property of the named column, or null when there is no such column.
	 */
	public String getColumnProperty(String name, String property) {
		int index = getColumnIndex(name);
		return index < 0 ? null : getColumnProperty(index, property);
	}

	public boolean isReadOnly(int index) {
		return columns.get(index).isReadOnly();
	}

	/**
	 * Whether the named column is read-only; false when there is no such column.
	 */
	public boolean isReadOnly(String name) {
		int index = getColumnIndex(name);
		return index >= 0 && isReadOnly(index);
	}

	public boolean isReadOnlyColumn(String name) {
		return isReadOnly(name);
	}

	public boolean isPrimaryKey(int index) {
		return columns.get(index).isKey();
	}

	public boolean isAutoIncrement(int index) {
		return columns.get(index).isAutoIncrement();
	}

	public boolean isNullable(int index) {
		return columns.get(index).isNullable();
	}

	/**
	 * False for a pseudo column added by withPseudoColumns, true for the table's own.
	 */
	public boolean isOwnedByDb(int index) {
		return !pseudoColumns.contains(columns.get(index));
	}

	public String getCatalog(int index) {
		return columns.get(index).getCatalogName();
	}

	public String getSchema(int index) {
		return columns.get(index).getSchemaName();
	}

	public String getTableName(int index) {
		return columns.get(index).getTableName();
	}

	public int getOrdinal(int index) {
		return columns.get(index).getOrdinal();
	}

	/**
	 * These columns with the table's pseudo columns added, as the PseudoColumns property lists them:
	 * "Table=Column" entries separated by "," or ";", the table "*" standing for any. Each one the
	 * table lacks is added as a varchar, read-only when asked.
	 */
	public ColumnMetadata withPseudoColumns(String tableName, boolean readOnly, String pseudoColumnList) {
		ColumnMetadata result = new ColumnMetadata();
		result.columns.addAll(columns);
		result.pseudoColumns.addAll(pseudoColumns);
		result.inputs.putAll(inputs);
		for (String entry : StringUtil.valueOrDefault(pseudoColumnList, "").split("[,;]")) {
			int eq = entry.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String table = entry.substring(0, eq).trim();
			String name = entry.substring(eq + 1).trim();
			if ((table.equals("*") || table.equalsIgnoreCase(tableName)) && !name.isEmpty() && !result.hasColumn(name)) {
				Column column = new Column(name, java.sql.Types.VARCHAR, 2000, tableName, result.getCount(), false, readOnly);
				result.addColumn(column);
				result.pseudoColumns.add(column);
			}
		}
		return result;
	}
}
