/*
 * Adapts BaseStatement to upsert commands. Preparation initializes the statement and computes a
 * result only when one is needed, and validation adds a provider feature check. The row-count hook
 * returns 0 and the clause-building hooks return null.
 */
package PriviRel;

class UpsertCommand extends BaseStatement
{
    @Override
    protected void prepareUpsert() throws Exception
    {
        initialize();
        if (needsResult())
        {
            result = computeResult();
        }
    }

    @Override
    protected void validateUpsert() throws Exception
    {
        super.validateUpsert();
        // An upsert with a source statement is rejected when the provider lacks feature 8.
        if ((isUpsert && (provider.supportsFeature(8) == false))
            && (statement.getUpsertSource() != null))
        {
            throw MessageUtil.createException("UpsertStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"UPSERT"});
        }
    }

    @Override
    protected boolean isBulkUpsert()
    {
        // Bulk mode needs the table operation to match BULK_UPSERT and a BatchOperationMode other
        // than "General", compared ignoring case.
        return (StringUtil.matches(provider.getTableOperation(statement.getTableName()), "BULK_UPSERT")
            && !StringUtil.equalsIgnoreCase("General", provider.getSetting(SettingKey.BatchOperationMode)));
    }

    @Override
    protected int countRows(QueryContext context, Statement2 query) throws Exception
    {
        return 0;
    }

    @Override
    protected boolean hasUpsertSource()
    {
        return ((statement != null) && (statement.getUpsertSource() != null) && (statement.getUpsertSource().getStatement() != null));
    }

    @Override
    protected Table getTableInfo()
    {
        // The table comes from the upsert source statement; null is returned when any link in that
        // chain is missing.
        if ((statement != null) && (statement.getUpsertSource() != null) && (statement.getUpsertSource().getStatement() != null))
        {
            return statement.getUpsertSource().getStatement().getTable();
        }
        return null;
    }

    @Override
    protected String buildKeyClause(ExpressionList<FunctionExpression> list) throws Exception
    {
        return null;
    }

    @Override
    protected String buildValuesClause(ExpressionList<FunctionExpression> list, ColumnInfo[] columns) throws Exception
    {
        return null;
    }

    @Override
    protected String buildUpsertClause(ExpressionList<FunctionExpression> list) throws Exception
    {
        return null;
    }
}
