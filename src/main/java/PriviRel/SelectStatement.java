package PriviRel;

/**
 * CHECKCACHE: compares a table of the source with its table in the cache database and, with
 * repair, brings the cache table level with the source.
 * CHECKCACHE { table | (SELECT ...) } [AGAINST cache_table] [WITH REPAIR [MISSING | EXTRA]]
 * [START value] [END value]. The cache table has the source table's name unless AGAINST names
 * it. A SELECT in parentheses gives the source rows (a join or a filter) and its first table is
 * the table checked. WITH REPAIR repairs rows missing from or out of date in the cache and rows
 * the source no longer has; MISSING or EXTRA repairs only the first or the second kind. START and
 * END bound the modification times of the rows compared: a date-time literal or a function.
 */
public class SelectStatement extends Statement2
{
	private boolean checkCache;
	private Table targetTable;
	private Join join;
	private boolean noRepairMissing = true;
	private boolean noRepairExtra = true;
	private Expression lowerBound;
	private Expression upperBound;

	/**
	 * The query the source rows are read with, when the statement gives one.
	 */
	public static class Join
	{
		private final Statement2 query;

		public Join(Statement2 query)
		{
			this.query = query;
		}

		public boolean isJoin()
		{
			return query != null;
		}

		public Statement2 getQuery()
		{
			return query;
		}
	}

	public SelectStatement(SqlDialect dialect)
	{
		super(dialect);
	}

	/**
	 * Reads the statement from the stream, which must be at CHECKCACHE.
	 */
	public SelectStatement(TokenStream t, SqlDialect dialect) throws Exception
	{
		super(dialect);
		t.expect("CHECKCACHE");
		checkCache = true;
		if (t.accept("("))
		{
			ParseContext query = new ParseContext(t, dialect);
			t.expect(")");
			join = new Join(query);
			setTable(query.getTable());
		}
		else
			setTable(ExpressionParser.parseTableName(t));
		targetTable = t.accept("AGAINST") ? ExpressionParser.parseTableName(t) : new Table(getTable().getCatalog(), getTable().getSchema(), getTable().getName());
		if (t.accept("WITH"))
		{
			t.expect("REPAIR");
			if (t.accept("MISSING"))
				noRepairMissing = false;
			else if (t.accept("EXTRA"))
				noRepairExtra = false;
			else
			{
				noRepairMissing = false;
				noRepairExtra = false;
			}
		}
		if (t.accept("START"))
			lowerBound = ExpressionParser.parse(t, dialect);
		if (t.accept("END"))
			upperBound = ExpressionParser.parse(t, dialect);
	}

	public boolean isCheckCache()
	{
		return checkCache;
	}

	/**
	 * The table of the cache database the source table is compared with.
	 */
	public Table getTargetTable()
	{
		return targetTable;
	}

	/**
	 * The source query given in parentheses, or null when the statement names a table.
	 */
	public Join getJoin()
	{
		return join;
	}

	/**
	 * True unless WITH REPAIR or WITH REPAIR MISSING: rows missing or out of date in the cache are
	 * then only counted.
	 */
	public boolean isNoRepairMissing()
	{
		return noRepairMissing;
	}

	/**
	 * True unless WITH REPAIR or WITH REPAIR EXTRA: cache rows the source does not have are then
	 * only counted.
	 */
	public boolean isNoRepairExtra()
	{
		return noRepairExtra;
	}

	/**
	 * The earliest modification time compared (START), or null.
	 */
	public Expression getLowerBound()
	{
		return lowerBound;
	}

	/**
	 * The latest modification time compared (END), or null.
	 */
	public Expression getUpperBound()
	{
		return upperBound;
	}

	@Override
	public Object clone()
	{
		SelectStatement result = new SelectStatement(getOwner());
		result.copyFrom(this);
		return result;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		SelectStatement s = (SelectStatement)source;
		checkCache = s.checkCache;
		targetTable = s.targetTable;
		join = s.join;
		noRepairMissing = s.noRepairMissing;
		noRepairExtra = s.noRepairExtra;
		lowerBound = s.lowerBound;
		upperBound = s.upperBound;
	}
}
