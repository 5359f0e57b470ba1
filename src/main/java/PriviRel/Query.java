package PriviRel;

/**
 * Base of the statements that read or write a table's rows: SELECT, INSERT, UPSERT, UPDATE and
 * DELETE. Options are name = value settings carried with the statement.
 */
public abstract class Query extends Statement2
{
	private ExpressionList<OptionPair> options = new ExpressionList<OptionPair>();

	protected Query(SqlDialect dialect)
	{
		super(dialect);
	}

	public ExpressionList<OptionPair> getOptions()
	{
		return options;
	}

	public void setOptions(ExpressionList<OptionPair> options)
	{
		this.options = options;
	}

	@Override
	protected void copyFrom(Statement2 source)
	{
		super.copyFrom(source);
		options = new ExpressionList<OptionPair>();
		options.addAll(((Query)source).options);
	}
}
