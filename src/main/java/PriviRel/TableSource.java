package PriviRel;

import java.util.Vector;

/**
 * A table registered on a connection by name, whose rows it makes from the connection: the sys_
 * tables. Columns are given as "Name:type" with a java.sql.Types name.
 */
public abstract class TableSource implements TableInfoProvider {
	private final String name;
	private final ColumnInfo[] columns;
	protected SettingsHolder connection;

	protected TableSource(String name, String... columns) {
		this.name = name;
		this.columns = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String[] parts = columns[i].split(":");
			int type = parts.length > 1 ? java.sql.JDBCType.valueOf(parts[1]).getVendorTypeNumber() : java.sql.Types.VARCHAR;
			this.columns[i] = new ColumnInfoImpl(i, null, null, name, name, parts[0], parts[0], type, 0, type == java.sql.Types.VARCHAR ? 2000 : 10,
					0, 0, false, false, true, true, false, false, false, null, null, null);
		}
	}

	public String getName() {
		return name;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	/**
	 * The connection the table reads; set when it is registered.
	 */
	public void setConnection(SettingsHolder connection) {
		this.connection = connection;
	}

	/**
	 * Adds the table's rows, each a Vector of values in column order.
	 */
	protected abstract void fill(SessionBase source, Vector<Vector> rows) throws Exception;

	@Override
	public RowSource execute() throws Exception {
		Vector<Vector> rows = new Vector<Vector>();
		fill(connection.getTopDataAccess(), rows);
		return new ResultBuilder(this, null).load(columns, rows);
	}

	/** A row of the given values. */
	protected static Vector<Object> row(Object... values) {
		Vector<Object> row = new Vector<Object>();
		for (Object v : values) {
			row.add(v);
		}
		return row;
	}
}
