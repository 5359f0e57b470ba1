package PriviRel;

/**
 * Writes CREATE DATABASE statements back as MySQL: setStatement, then toSql.
 */
public class CreateDatabaseSqlWriter extends SqlDialects
{
	public CreateDatabaseSqlWriter()
	{
		super(SqlDialects.forName("MySQL"));
	}
}
