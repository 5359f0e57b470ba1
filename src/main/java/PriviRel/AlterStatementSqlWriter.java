package PriviRel;

/**
 * Writes ALTER DATABASE and ALTER USER statements back as MySQL: setStatement, then toSql.
 */
public class AlterStatementSqlWriter extends SqlDialects
{
	public AlterStatementSqlWriter()
	{
		super(SqlDialects.forName("MySQL"));
	}
}
