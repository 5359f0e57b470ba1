package PriviRel;

/**
 * How a meta statement asks a connection for a table's columns.
 */
public class ColumnQueryOptions {
	public boolean includeKeys;
	public boolean includeHidden;
	public boolean includeDataTypes;
	public boolean showApiCallColumn;
}
