package PriviRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A table of INFORMATION_SCHEMA or a privilege table: made with its columns, it adds its rows by
 * column name (ignoring case; a column a row leaves out is null) and gives them in column order,
 * each value of its column's type. The schema and table filters, when set, narrow the objects it
 * reads.
 */
public abstract class InfoTable implements TableInfoProvider {
	private final ColumnDefinition[] columns;
	protected String schemaFilter;
	protected String tableFilter;

	protected InfoTable(ColumnDefinition[] columns) {
		this.columns = columns;
	}

	@Override
	public void setSchemaFilter(String schema) {
		schemaFilter = schema;
	}

	@Override
	public void setTableFilter(String table) {
		tableFilter = table;
	}

	protected abstract void fill(List<Map<String, Object>> rows) throws Exception;

	@Override
	public RowSource execute() throws Exception {
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		fill(added);
		ColumnInfo[] info = RowSetAdapter.toColumnInfo(getClass().getSimpleName(), columns);
		Vector<Vector> rows = new Vector<Vector>();
		for (Map<String, Object> values : added) {
			Vector<Object> row = new Vector<Object>();
			for (ColumnInfo c : info) {
				row.add(Conversions.convert(values.get(c.getColumnName()), c.getDataType()));
			}
			rows.add(row);
		}
		return new ResultBuilder(this, null).load(info, rows);
	}

	/**
	 * A row of names and values taken in pairs: row("TABLE_NAME", "Customers", ...).
	 */
	protected static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/**
	 * A table's type as INFORMATION_SCHEMA names it.
	 */
	protected static String tableType(String type) {
		return "TABLE".equalsIgnoreCase(type) ? "BASE TABLE" : type;
	}
}
