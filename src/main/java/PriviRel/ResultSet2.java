package PriviRel;

/**
 * A row source the engine produces: read in order or by position, with its columns as Column.
 */
public interface ResultSet2 extends RowSource {
	boolean absolute(int row) throws Exception;

	Object getObject(int ordinal) throws Exception;

	Object getObjectAt(int row, int ordinal) throws Exception;

	@Override
	Column[] getColumns() throws Exception;

	@Override
	default boolean moveTo(int row) throws Exception {
		return absolute(row);
	}

	@Override
	default Object getValue(int ordinal) throws Exception {
		return getObject(ordinal);
	}

	@Override
	default Object getTypedValue(int ordinal, int expectedDataType) throws Exception {
		return Conversions.convert(getValue(ordinal), expectedDataType);
	}

	/**
	 * The most rows next may reach; -1 for no limit.
	 */
	default void setRowLimit(int limit) {
	}
}
