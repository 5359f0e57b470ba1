package PriviRel;

import java.util.Locale;

/**
 * A statement's text together with its parse. Parsing never throws: text that does not parse is
 * kept with type UNPARSED and the error in parseError.
 */
public class SqlStatement implements ParsedStatement
{
	private final String text;
	private Statement2 statement;
	private StatementType type;
	public Exception parseError;

	/**
	 * Text with a known type, not parsed; statement may give its parse.
	 */
	public SqlStatement(String text, Statement2 statement, StatementType type)
	{
		this.text = text;
		this.statement = statement;
		this.type = type;
	}

	/**
	 * A statement built in code; it has no text.
	 */
	public SqlStatement(Statement2 statement)
	{
		this(null, statement, statement.getStatementType());
	}

	/**
	 * Parses in the driver's base dialect.
	 */
	public static SqlStatement parse(String sql)
	{
		return parse(sql, SqlDialect.getInstance());
	}

	public static SqlStatement of(String sql)
	{
		return parse(sql);
	}

	public static SqlStatement parse(String sql, SqlDialect dialect)
	{
		SqlStatement result = new SqlStatement(sql, null, StatementType.UNPARSED);
		if (result.isEmpty())
			return result;
		try
		{
			result.statement = dialect.parse(sql);
			result.type = result.statement.getStatementType();
		}
		catch (Exception e)
		{
			result.parseError = e;
		}
		return result;
	}

	/**
	 * True when there is neither a parse nor any text.
	 */
	public boolean isEmpty()
	{
		return statement == null && (text == null || text.trim().isEmpty());
	}

	public String getText()
	{
		return text;
	}

	public String getSqlText()
	{
		return text;
	}

	public String getSourceText()
	{
		return text;
	}

	@Override
	public StatementType getType()
	{
		return type;
	}

	public StatementType getStatementType()
	{
		return type;
	}

	public Statement2 getParsedStatement()
	{
		return statement;
	}

	@Override
	public Statement2 getStatement()
	{
		return statement;
	}

	/**
	 * The statement when it reads or writes rows (SELECT, INSERT, UPSERT, UPDATE, DELETE), else
	 * null.
	 */
	public Query getQuery()
	{
		return statement instanceof Query ? (Query)statement : null;
	}

	/**
	 * The statement when it returns rows, else null.
	 */
	public QueryBase getRoot()
	{
		return statement instanceof QueryBase ? (QueryBase)statement : null;
	}

	/**
	 * The SELECT when it has a FROM, else null; its getTableReference and getTableName give the
	 * first table.
	 */
	public ParseContext getFromClause()
	{
		if (!(statement instanceof ParseContext) || statement.getTable() == null)
			return null;
		return (ParseContext)statement;
	}

	/**
	 * The system table a SELECT reads (a name starting with "sys_", or "asys_" for the meta tables
	 * of the local store), else null.
	 */
	public String getMetaTarget()
	{
		ParseContext from = getFromClause();
		String name = from == null ? null : from.getTableName();
		return name != null && (name.toLowerCase(Locale.ROOT).startsWith("sys_") || name.toLowerCase(Locale.ROOT).startsWith("asys_")) ? name : null;
	}

	@Override
	public SelectClause getSelect()
	{
		return statement instanceof SelectClause ? (SelectClause)statement : null;
	}

	@Override
	public InsertClause getInsert()
	{
		return statement instanceof InsertClause ? (InsertClause)statement : null;
	}

	@Override
	public CompoundUpdate getUpdate()
	{
		return statement instanceof CompoundUpdate ? (CompoundUpdate)statement : null;
	}
	private RowFactory rowFactory;
	private java.util.Hashtable<String, String> options;

	/**
	 * Readies a statement built in code to run on a connection: one that failed to parse is
	 * refused; the factory makes its rows and the options are the connection's statement options.
	 */
	public static void bind(SqlStatement statement, SettingsHolder connection, RowFactory rowFactory, java.util.Hashtable<String, String> options)
			throws Exception
	{
		if (statement.parseError != null)
			throw statement.parseError;
		statement.rowFactory = rowFactory;
		statement.options = options;
	}

	public RowFactory getRowFactory()
	{
		return rowFactory;
	}
}
