package PriviRel;

/**
 * A parsed statement as the request handler reads it; SqlStatement implements it.
 */
public interface ParsedStatement
{
	static SqlStatement parse(String sql)
	{
		return SqlStatement.parse(sql);
	}

	Statement2 getStatement();

	StatementType getType();

	SelectClause getSelect();

	InsertClause getInsert();

	CompoundUpdate getUpdate();
}
