package PriviRel;

/**
 * Writes CREATE USER statements back as MySQL: setStatement, then toSql.
 */
public class CreateUserSqlWriter extends SqlDialects
{
	public CreateUserSqlWriter()
	{
		super(SqlDialects.forName("MySQL"));
	}
}
