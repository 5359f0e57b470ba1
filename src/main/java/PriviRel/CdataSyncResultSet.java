/*
 * Wraps another RowSource and shows its rows with extra sync columns added at the end. Row
 * movement, row count, the listener and close go straight to the delegate. On its first call,
 * getColumns builds both the widened column list and indexMap, which maps each shown ordinal to a
 * delegate ordinal, or to -1 for a column with no source. getTypedValue reads through that map, so
 * getColumns must run before any value is read. The flags choose the layout: syncColumns adds a
 * version column, endMarker adds an end column and a version column, and neither flag adds only an
 * end column.
 */
package PriviRel;

class CdataSyncResultSet implements RowSource
{
	private ColumnInfoImpl[] columns;
	private RowSource delegate;
	/**
	 * These hold the ordinals of the added or recognised columns and stay -1 until getColumns sets
	 * them for the chosen layout.
	 */
	private int endMarkerIndex;
	private int operationIndex;
	private int versionIndex;
	/**
	 * Indexed by shown ordinal, each entry holds the delegate ordinal to read, or -1 when
	 * getTypedValue should return null; it is built together with columns in getColumns.
	 */
	private int[] indexMap;
	private boolean endMarker;
	private boolean syncColumns;

	public CdataSyncResultSet(RowSource delegate, boolean endMarker, boolean syncColumns)
	{
		this.delegate = delegate;
		endMarkerIndex = -1;
		operationIndex = -1;
		versionIndex = -1;
		this.endMarker = endMarker;
		this.syncColumns = syncColumns;
	}

	@Override
	public boolean next() throws Exception
	{
		return delegate.next();
	}

	@Override
	public boolean previous() throws Exception
	{
		return delegate.previous();
	}

	@Override
	public boolean moveTo(int row) throws Exception
	{
		return delegate.moveTo(row);
	}

	@Override
	public void close() throws Exception
	{
		delegate.close();
	}

	@Override
	public ColumnInfo[] getColumns() throws Exception
	{
		if (columns == null)
		{
			ColumnInfo[] sourceColumns = delegate.getColumns();
			// The added columns take their catalog, schema and table names from the first source
			// column, so the delegate must report at least one column.
			String catalogName = sourceColumns[0].getCatalogName();
			String schemaName = sourceColumns[0].getSchemaName();
			String tableName = sourceColumns[0].getTableName();
			String originalTableName = sourceColumns[0].getOriginalTableName();

			int columnsCount;
			int indicesCount;

			if (syncColumns)
			{
				columnsCount = sourceColumns.length + 1;
				indicesCount = sourceColumns.length + 1;
			}
			else if (endMarker)
			{
				columnsCount = sourceColumns.length + 2;
				indicesCount = sourceColumns.length + 2;
			}
			else
			{
				columnsCount = sourceColumns.length + 1;
				indicesCount = sourceColumns.length + 1;
			}

			ColumnInfoImpl[] targetColumns = new ColumnInfoImpl[columnsCount];
			indexMap = new int[indicesCount];

			if (syncColumns)
			{
				// Sync layout example: source columns id, _cdatasync_operation and position give
				// four columns, versionIndex 3, operationIndex 1 and indexMap [0, 1, 2, 2], so the
				// version column reads the position value.
				versionIndex = columnsCount - 1;
				indexMap[versionIndex] = -1;

				for (int i = 0; i < sourceColumns.length; i++)
				{
					// Each source column is copied with its own ordinal, and its table name and
					// column name each fill both the current and the original name.
					targetColumns[i] = new ColumnInfoImpl(
						i,
						sourceColumns[i].getCatalogName(),
						sourceColumns[i].getSchemaName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getDataType(),
						sourceColumns[i].getSubType(),
						sourceColumns[i].getColumnSize(),
						sourceColumns[i].getPrecision(),
						sourceColumns[i].getScale(),
						false,
						false,
						false,
						true,
						false,
						false,
						false,
						sourceColumns[i].getDefaultValue(),
						sourceColumns[i].getDescription(),
						RowSetAdapter.getExtendedProperties(sourceColumns[i]));

					indexMap[i] = i;
					// A column named _cdatasync_operation, in any case, is remembered so its
					// metadata can be replaced below; it still reads its own source ordinal.
					if (StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "_cdatasync_operation"))
					{
						operationIndex = i;
						indexMap[operationIndex] = operationIndex;
					}
					else if (StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "position") || StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "version"))
					{
						// If both a position and a version column exist, the later one in source
						// order supplies the version value.
						indexMap[versionIndex] = i;
					}
				}

				// If no position or version column exists, indexMap[versionIndex] stays -1, so the
				// version column reads null.
				targetColumns[versionIndex] = new ColumnInfoImpl(indexMap[versionIndex], catalogName, schemaName, tableName, originalTableName, "_cdatasync_version", "_cdatasync_version", java.sql.Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
				// The operation column keeps its place but gets a fixed VARCHAR(100) definition,
				// so the delegate must supply a _cdatasync_operation column for operationIndex to
				// point at.
				targetColumns[operationIndex] = new ColumnInfoImpl(indexMap[operationIndex], catalogName, schemaName, tableName, originalTableName, "_cdatasync_operation", "_cdatasync_operation", java.sql.Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);

				columns = targetColumns;
			}
			else if (endMarker)
			{
				// End marker layout example: with four source columns where version is ordinal 2,
				// endMarkerIndex is 4, versionIndex is 5 and indexMap is [0, 1, 2, 3, -1, 2].
				endMarkerIndex = sourceColumns.length;
				versionIndex = sourceColumns.length + 1;
				indexMap[versionIndex] = -1;

				for (int i = 0; i < sourceColumns.length; i++)
				{
					targetColumns[i] = new ColumnInfoImpl(
						i,
						sourceColumns[i].getCatalogName(),
						sourceColumns[i].getSchemaName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getDataType(),
						sourceColumns[i].getSubType(),
						sourceColumns[i].getColumnSize(),
						sourceColumns[i].getPrecision(),
						sourceColumns[i].getScale(),
						false,
						false,
						false,
						true,
						false,
						false,
						false,
						sourceColumns[i].getDefaultValue(),
						sourceColumns[i].getDescription(),
						RowSetAdapter.getExtendedProperties(sourceColumns[i]));

					indexMap[i] = i;
					if (StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "_cdatasync_operation"))
					{
						operationIndex = i;
						indexMap[operationIndex] = operationIndex;
					}
					else if (StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "position") || StringUtil.equalsIgnoreCase(targetColumns[i].getColumnName(), "version"))
					{
						indexMap[versionIndex] = i;
					}
				}

				// The end column is typed TIMESTAMP and has no source, so it always reads null.
				indexMap[endMarkerIndex] = -1;
				targetColumns[endMarkerIndex] = new ColumnInfoImpl(endMarkerIndex, catalogName, schemaName, tableName, originalTableName, "_cdatasync_end", "_cdatasync_end", java.sql.Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
				targetColumns[versionIndex] = new ColumnInfoImpl(indexMap[versionIndex], catalogName, schemaName, tableName, originalTableName, "_cdatasync_version", "_cdatasync_version", java.sql.Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
				targetColumns[operationIndex] = new ColumnInfoImpl(indexMap[operationIndex], catalogName, schemaName, tableName, originalTableName, "_cdatasync_operation", "_cdatasync_operation", java.sql.Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);

				columns = targetColumns;
			}
			else
			{
				for (int i = 0; i < sourceColumns.length; i++)
				{
					targetColumns[i] = new ColumnInfoImpl(
						i,
						sourceColumns[i].getCatalogName(),
						sourceColumns[i].getSchemaName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getTableName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getColumnName(),
						sourceColumns[i].getDataType(),
						sourceColumns[i].getSubType(),
						sourceColumns[i].getColumnSize(),
						sourceColumns[i].getPrecision(),
						sourceColumns[i].getScale(),
						false,
						false,
						false,
						true,
						false,
						false,
						false,
						sourceColumns[i].getDefaultValue(),
						sourceColumns[i].getDescription(),
						RowSetAdapter.getExtendedProperties(sourceColumns[i]));
						
					indexMap[i] = i;
				}

				// Default layout: only the end column is added after the source columns, so three
				// source columns give indexMap [0, 1, 2, -1].
				endMarkerIndex = sourceColumns.length;
				indexMap[endMarkerIndex] = -1;
				targetColumns[endMarkerIndex] = new ColumnInfoImpl(endMarkerIndex, catalogName, schemaName, tableName, originalTableName, "_cdatasync_end", "_cdatasync_end", java.sql.Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);

				columns = targetColumns;
			}
		}

		return columns;
	}

	@Override
	public Object getValue(int ordinal) throws Exception
	{
		// Passes the fixed type code -99 to getTypedValue in place of an expected type from the
		// caller.
		return getTypedValue(ordinal, -99);	    
	}

	@Override
	public Object getTypedValue(int ordinal, int expectedDataType) throws Exception
	{
		// The end marker column, and the version column without a position or version column, have
		// no source column.
		if (indexMap[ordinal] < 0)
		{
			return null;
		}

		// Otherwise the shown ordinal is translated, so the version column reads whichever source
		// column was matched; this relies on indexMap, which only getColumns builds.
		return delegate.getTypedValue(indexMap[ordinal], expectedDataType);
	}

	@Override
	public int getColumnCount()
	{
		// Reports 0 until getColumns has built the column list, even when the delegate has
		// columns.
		return (columns != null ? columns.length : 0);
	}

	@Override
	public int getRowCount() throws Exception
	{
		return delegate.getRowCount();
	}

	@Override
	public void setListener(ResultSetListener listener)
	{
		delegate.setListener(listener);
	}
}
