package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the INSERT and UPSERT commands a provider runs: it checks the statement, then writes
 * the row through the provider. An UPSERT that names its row by the table's key values is written as
 * an INSERT carrying those keys in its WHERE, which the provider applies to the row they name; one
 * without them, or whose first key names no record, inserts a new row.
 */
abstract class BaseStatement
{
    protected PosSession provider;
    protected ValuesClause statement;
    protected QueryContext context;
    protected boolean isUpsert;
    /**
     * The command's result: an UpdateCount once it has run.
     */
    protected ResultSet2 result;
    /**
     * The target table's key columns, set by initialize.
     */
    protected List<String> keyColumns = new ArrayList<String>();

    /**
     * Runs the statement on the provider and returns its update count.
     */
    public ResultSet2 execute(PosSession provider, ValuesClause statement, QueryContext context) throws Exception
    {
        this.provider = provider;
        this.statement = statement;
        this.context = context;
        this.isUpsert = statement.isUpsert();
        validateUpsert();
        prepareUpsert();
        return result;
    }

    protected void prepareUpsert() throws Exception
    {
        initialize();
        result = computeResult();
    }

    /**
     * Every column the statement names must be a column of the target table.
     */
    protected void validateUpsert() throws Exception
    {
        ColumnMetadata meta = MetaDataUtil.getTableMetadata(context.getConnection(), statement.getTableName());
        for (FunctionExpression column : statement.getColumns())
        {
            if (column.getName() == null || !meta.hasColumn(column.getName()))
            {
                throw MessageUtil.createException("ColumnDoesNotExistException", "The column [{0}] does not exist", new Object[]{column.getName()});
            }
        }
    }

    /**
     * Finds the target's key columns; a bulk upsert hands the statement to the provider as it is,
     * which gives the result at once.
     */
    protected void initialize() throws Exception
    {
        keyColumns.clear();
        for (PrimaryKeyInfo key : provider.getPrimaryKeys(null, null, statement.getTableName()))
        {
            keyColumns.add(key.column);
        }
        if (isBulkUpsert())
        {
            result = run(statement);
        }
    }

    /**
     * Whether the result is still to be computed.
     */
    protected boolean needsResult()
    {
        return result == null;
    }

    /**
     * Writes the statement's row, or each row of its source, and counts the rows written.
     */
    protected ResultSet2 computeResult() throws Exception
    {
        int count = 0;
        if (hasUpsertSource())
        {
            SqlStatement source = statement.getUpsertSource();
            ResultSet2 rows = new StatementExecutor().prepare(context.getConnection(), source).execute(new ExecutionOptions(0, context.getParameters()));
            ColumnInfo[] columns = rows.getColumns();
            while (rows.next())
            {
                ExpressionList<FunctionExpression> values = new ExpressionList<FunctionExpression>();
                for (int i = 0; i < columns.length; i++)
                {
                    String name = i < statement.getColumns().size() ? statement.getColumns().get(i).getName() : columns[i].getColumnName();
                    values.add(new ColumnExpression(name, PosSession.toLiteral(rows.getValue(i))));
                }
                count += writeRow(values);
            }
        }
        else
        {
            count = writeRow(statement.getColumns());
        }
        return new UpdateCount(count);
    }

    private int writeRow(ExpressionList<FunctionExpression> columns) throws Exception
    {
        Table table = statement.getTable();
        ValuesClause insert = new ValuesClause(statement.getOwner());
        insert.setTable(table);
        insert.setValues(columns);
        if (isUpsert)
        {
            // A first key that names no record adds one; a record it names takes the row.
            Expression record = keyCondition(columns, 1);
            insert.setWhere(record == null || exists(table, record) ? keyCondition(columns, keyColumns.size()) : null);
        }
        ResultSet2 written = run(insert);
        return written.getUpdateCount() >= 0 ? written.getUpdateCount() : countRows(context, insert);
    }

    /**
     * Those of the first keys key columns given a value, each compared with it, joined by AND; null when
     * none is.
     */
    private Expression keyCondition(ExpressionList<FunctionExpression> columns, int keys)
    {
        Expression condition = null;
        for (FunctionExpression column : columns)
        {
            Expression value = column.getValue();
            boolean isKey = keyColumns.stream().limit(keys).anyMatch(k -> k.equalsIgnoreCase(column.getName()));
            if (isKey && value != null && value.getLiteral() != null && value.getLiteral().getType() != ValueType.NULL)
            {
                Comparison c = new Comparison(new ColumnExpression(column.getName()), ComparisonOperator.EQUAL, value);
                condition = condition == null ? c : new AndCondition(condition, LogicalOperator.And, c);
            }
        }
        return condition;
    }

    /**
     * Whether the table holds a row the condition holds for.
     */
    private boolean exists(Table table, Expression where) throws Exception
    {
        Statement2 select = SqlStatement.parse("SELECT * FROM " + SqlDialects.current().toSql(table)).getStatement();
        select.setWhere(where);
        return new StatementExecutor().prepare(context.getConnection(), new SqlStatement(select)).execute(new ExecutionOptions(0, context.getParameters())).next();
    }

    private ResultSet2 run(Statement2 write) throws Exception
    {
        QueryRequest request = new QueryRequest(new SqlStatement(write), 1);
        return provider.executeWithCache(new PreparedQueryImpl(context.getConnection(), request), context.getParameters(), 0);
    }

    protected abstract boolean isBulkUpsert();

    /**
     * The rows a write changed, when the provider's result does not tell.
     */
    protected abstract int countRows(QueryContext context, Statement2 query) throws Exception;

    protected abstract boolean hasUpsertSource();

    /**
     * The table the rows come from.
     */
    protected abstract Table getTableInfo();

    /**
     * The SQL text forms of the key, the values and the whole upsert that a subclass may give; the
     * row is written from its columns, so none of them is asked for.
     */
    protected abstract String buildKeyClause(ExpressionList<FunctionExpression> list) throws Exception;

    protected abstract String buildValuesClause(ExpressionList<FunctionExpression> list, ColumnInfo[] columns) throws Exception;

    protected abstract String buildUpsertClause(ExpressionList<FunctionExpression> list) throws Exception;
}
