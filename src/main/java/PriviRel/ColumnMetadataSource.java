/*
 * Declares the operations for binding a Table of parameters, setting and reading column metadata,
 * producing SQL text and loading values from a JDBC ResultSet.
 */
package PriviRel;

import java.sql.ResultSet;

public interface ColumnMetadataSource
{
	public void bindParameters(Table params) throws Exception;

	public void setColumns(ColumnInfo[] columns);

	public ColumnInfo[] getColumns();

	public String getSql() throws Exception;
	
	public void readFrom(ResultSet rowSet) throws Exception;
}
