package PriviRel;

/**
 * Rows with their columns, read one at a time. Ordinals count from 0; moveTo takes a row number
 * counted from 1.
 */
public interface RowSource {
	boolean next() throws Exception;

	boolean previous() throws Exception;

	boolean moveTo(int row) throws Exception;

	void close() throws Exception;

	ColumnInfo[] getColumns() throws Exception;

	Object getValue(int ordinal) throws Exception;

	/**
	 * The value converted to a java.sql.Types code; -99 asks for the value as it is.
	 */
	Object getTypedValue(int ordinal, int expectedDataType) throws Exception;

	int getColumnCount();

	int getRowCount() throws Exception;

	void setListener(ResultSetListener listener);

	default Object getValue(int ordinal, int expectedDataType) throws Exception {
		return getTypedValue(ordinal, expectedDataType);
	}

	/**
	 * The rows a statement changed, or -1 for rows read.
	 */
	default int getUpdateCount() throws Exception {
		return -1;
	}

	default ColumnInfo[] getColumnInfo() throws Exception {
		return getColumns();
	}
}
