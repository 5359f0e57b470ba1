/*
 * ExecModel routes each query either to the wrapped session, to the top data access of the
 * connection, or through local decomposition and evaluation. executeWithCache is the main entry
 * point. When passthrough is set it hands everything to the session. For other SELECTs it asks the
 * system connection for an outcome, then lets a Decomposer and a ResultBuilder evaluate what the
 * session cannot. An UPDATE with a WHERE clause or a scalar subquery in SET becomes a SELECT of
 * new values and keys, followed by one UPDATE per row. Metadata and transaction calls pass to the
 * session through overridable protected methods. Static flags and a shared context stack print
 * nested tracing to standard output.
 */
package PriviRel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

public class ExecModel implements DataAccess
{
    /**
     * Wrapped data source that most calls are forwarded to; the constructor checks through
     * Assertions.check that it is neither null nor this same instance.
     */
    private SessionBase session;
    /**
     * The ConnectionSettings given to the constructor, cast to SettingsHolder; supplies the page
     * size properties, the logger, the passthrough flag and the top data access.
     */
    private SettingsHolder connection;
    /**
     * Set once in the constructor; when true, usesNativeExecution sends every query that is not a
     * SimpleQuery to the session's own executeNode.
     */
    private boolean chained;
    /**
     * Shared with every node built by createNode; executeWithCache resets it before each
     * decomposed SELECT, and discardQuery clears it unless discarding is delegated.
     */
    private DataCache dataCache = new DataCache();
    private PageSettings pageSettings;

    private static int instanceCounter = 0;

    /**
     * Taken from the static counter by post-increment, so the first instance gets 0 and the next
     * gets 1; it appears only in the text built by contextPrefix.
     */
    private int instanceId = instanceCounter++;

    // tracing
    public static boolean fullTracing = false;
    /**
     * Every tracing method in this class returns at once unless this flag is true.
     */
    public static boolean verboseTracing = false;
    /**
     * exitContext dumps schema and rows only for the context whose number equals this value;
     * context numbers start at 1, so with the default 0 no rows are dumped.
     */
    public static int currentContext = 0;

    /**
     * Each entry is a two-element array holding the message and its Integer context number; the
     * list also serves as the lock for all trace output.
     */
    public static List<Object[]> contextStack = new ArrayList<Object[]>();

    public static boolean traceQueries = false;
    public static boolean traceResults = false;

    /**
     * Uses a new PageSettings(false), which configurePageSize then fills with the computed page
     * size.
     */
    public ExecModel(ConnectionSettings sourceConnection, SessionBase session)
    {
        this(sourceConnection, session, new PageSettings(false));
    }

    /**
     * The order matters: pageSettings must be assigned before configurePageSize, because that
     * method writes the size into it.
     */
    public ExecModel(ConnectionSettings sourceConnection, SessionBase session, PageSettings pageSettings)
    {
        connection = (SettingsHolder)sourceConnection;
        this.session = session;
        Assertions.check(this.session != null, "You should pass data source instance to ExecModel c-tor");
        Assertions.check(this.session != this, "When class is inherited, you cannot use 'this' instance as argument value in c-tor. You should override ExecModel methods instead.");
        // Fixes the routing choice for the lifetime of the instance, since session is never
        // reassigned.
        chained = this.session instanceof DataAccess;

        registerSchemaHandlers();
        this.pageSettings = pageSettings;
        configurePageSize();
    }

    @Override
    public SettingsHolder getConnection()
    {
        return connection;
    }

    @Override
    public QueryOutcome execute(QueryRequest rq) throws Exception
    {
        // A session that is itself a SystemConnection evaluates the request; otherwise the
        // connection supplies one.
        SystemConnection systemConnection = (session instanceof SystemConnection) ?
                (SystemConnection)session :
                getConnection().getSystemConnection();

        // The timing is taken around executeQuery only, and printed only under verboseTracing.
        long timeStart = System.currentTimeMillis();
        QueryOutcome outcome = systemConnection.executeQuery(rq);
        if(verboseTracing)
        {
            OutcomeKind kind = outcome.getKind();
            String s = String.format(" (evaluated in %d msec)", System.currentTimeMillis() - timeStart);
            System.out.println("Evaluation result -> " + kind + s);
        }
        return outcome;
    }

    @Override
    public PageSettings getPageSettings()
    {
        return pageSettings;
    }

    /**
     * Returns the top of the data access chain held by the connection, not the wrapped session;
     * pushed UPDATEs, subquery values and non-fringe queries are all run there.
     */
    @Override
    public SessionBase getDataAccess()
    {
        return getConnection().getTopDataAccess();
    }

    @Override
    public QueryHandle newQuery(PreparedQuery originalQuery, SqlStatement sqlStatement, BoundValueList parameters, ResultListener resultListener)
    {
        // The original query, the parameters and the listener go straight into the new
        // LimitedDataContext; only the statement is wrapped into a fresh QueryRequest.
        return new LimitedDataContext(originalQuery, new QueryRequest(sqlStatement, 1), parameters, resultListener);
    }

    @Override
    public ExecNode executeNode(Query lowLevelQuery, NodeContext nodeContext, Table contextTable, NodeMode mode) throws Exception
    {
        // A chained session executes any non-SimpleQuery itself; everything else becomes a local
        // node from createNode.
        return
                usesNativeExecution(lowLevelQuery) ?
                        ((DataAccess)session).executeNode(lowLevelQuery, nodeContext, contextTable, mode) :
                        createNode(lowLevelQuery, nodeContext, contextTable, mode);
    }

    @Override
    public void logExecution(PreparedQuery preparedQuery)
    {
        // Does nothing without a logger; otherwise it logs the statement text at trace level 3,
        // tagged with the "_userconnection" property.
        SettingsHolder sourceConnection = getConnection();
        Connection logger = sourceConnection.getLogger();
        if(logger != null)
        {
            String query = preparedQuery.getRequest().getStatement().getText();
            // Statement text can be null when the statement was built from a query object, so the
            // query's string form is used instead.
            if(query == null)
                query = preparedQuery.getRequest().getStatement().getQuery().toString();
            String threadName = sourceConnection.getProperty("_userconnection");
            String message = Resources.format("Executing query: [{0}]", new Object[]{query});
            logger.trace(3, TraceTypes.QUERY.forSource(threadName), message);
        }
    }

    // 'Fixed' and 'ConnectionString' page sizes are scaled by 5 and must be positive
    private void configurePageSize() throws RuntimeException
    {
        // The -1 sentinel survives when no usable value is found; in the forced modes the scaling
        // turns it into -5, which the check at the end rejects.
        int pageSize = -1;

        // Only the "Other" branch clears this, so only there may a missing or bad value pass
        // through without an exception.
        boolean force = true;

        // A missing source setting counts as "Other". Example: source "Fixed" with FixedPageSize
        // 20 gives 5 * 20 = 100.
        String source = connection.getString(SettingKey.PageSizeValueSource, "Other");
        if (TextUtil.matches(source, "Fixed"))
            pageSize = 5 * connection.getInt(SettingKey.FixedPageSize, -1);
        else if (TextUtil.matches(source, "ConnectionString"))
        {
            // Example: property "PageSize" = "40" gives 200. The value "abc" is logged and leaves
            // -1, so the size becomes -5 and the method throws.
            int value = -1;
            String s = connection.getProperty("PageSize");
            if (s != null)
            {
                try
                {
                    value = new Integer(s).intValue();
                }
                catch (Exception e)
                {
                    Connection logger = connection.getLogger();
                    if(logger != null)
                        Diagnostics.log(2, "Wrong connection property 'PageSize' value: " + s + "[" + e.getMessage() + "]", logger);
                }
            }
            else
            {
                Connection logger = connection.getLogger();
                if(logger != null)
                    Diagnostics.log(2, "Connection property 'PageSize' is not initialized", logger);
            }
            pageSize = 5 * value;
        }
        else
        {
            // Here SQLEngineCacheSize is used as it stands, without scaling; a missing or
            // unparsable value leaves -1, which is still stored without an exception.
            pageSize = -1;
            force = false;
            String s = connection.getProperty("SQLEngineCacheSize");
            if (s != null)
            {
                try
                {
                    pageSize = new Integer(s).intValue();
                }
                catch (Exception e)
                {
                    Connection logger = connection.getLogger();
                    if(logger != null)
                        Diagnostics.log(2, "Wrong connection property 'SQLEngineCacheSize' (default value will be used): " + s + "[" + e.getMessage() + "]", logger);
                }
            }
        }

        // A non-positive size is fatal only in the forced modes; in the "Other" mode it is stored
        // as it is.
        if (pageSize <= 0)
        {
            if (force)
                throw new RuntimeException("Page size is either wrong or not assigned.");
        }
        // The size is written into the PageSettings object held by this instance, which for the
        // two-argument constructor is its own.
        pageSettings.setPageSize(pageSize);
    }

    private ExecNode createNode(Query lowLevelQuery, NodeContext context, Table contextTable, NodeMode mode) throws Exception
    {
        // The progress flag is the query's distinct setting, but only in NodeMode.NONE and only
        // for a QueryBase; in every other case it is false.
        boolean progress = (mode == NodeMode.NONE && lowLevelQuery instanceof QueryBase) ? ((QueryBase)lowLevelQuery).isDistinct() : false;
        // Both node kinds get the session, this instance and the shared cache. A SimpleQuery gets
        // a joined node over its own tables; any other query gets a table node over contextTable.
        return (lowLevelQuery instanceof SimpleQuery) ?
                new JoinedExecNode(session, this, (SimpleQuery)lowLevelQuery, mode, dataCache, progress, context) :
                new TableExecNode(session, this, contextTable, mode, dataCache, progress, context);
    }

    private ResultSet2 runTracedQuery(QueryHandle queryHandle, int maxRowsToReturn, Decomposer decomposer, String context) throws Exception
    {
        // The builder loads all rows through the handle and the decomposer and is returned as the
        // result set; this wraps that load in a trace context.
        ResultBuilder builder = new ResultBuilder(this);

        Exception ex = null;
        try
        {
            // The null checks down the request, statement and root chain let a handle without a
            // root just use the plain label; a distinct root gets a marker in front.
            enterContext(
                    (
                            queryHandle.getRequest() != null &&
                                    queryHandle.getRequest().getStatement() != null &&
                                    queryHandle.getRequest().getStatement().getRoot() != null &&
                                    queryHandle.getRequest().getStatement().getRoot().isDistinct())
                            ?
                            (" ++ distinct projection ++ " + context)
                            :
                            context
            );
            builder.load(queryHandle, maxRowsToReturn, decomposer);
        }
        catch (Exception e)
        {
            // The exception is kept so that exitContext, run in the finally block, prints the
            // failure form and skips reading the partly built builder; the exception is then
            // rethrown.
            ex = e;
            throw e;
        }
        finally
        {
            exitContext(ex, builder);
        }
        return builder;
    }

    /**
     * The counter is bumped before it is used, so the first context is #1; the message and number
     * are pushed as one stack entry.
     */
    public static void enterContext(String message) throws Exception
    {
        if(!verboseTracing)
            return;
        synchronized (contextStack)
        {
            ++ExecModel.contextCounter;
            System.out.println(String.format("\n<< Enter (IN) context #%d [%s] >>", ExecModel.contextCounter, message));
            contextStack.add(new Object[]{message, ExecModel.contextCounter});
        }
    }

    /**
     * Names the instance and the number of the innermost open context, or "[First entry]" when
     * none is open; the text ends with an arrow, a newline and a tab, so the query printed next
     * starts on its own line.
     */
    private String contextPrefix()
    {
        if(!ExecModel.verboseTracing)
            return "";
        String prefix = "Execmodel(" + instanceId + " instance) ";
        synchronized (contextStack)
        {
            if (contextStack.size() == 0)
            {
                prefix += "[First entry]";
            }
            else
            {
                prefix += " loop in [Context #" + ((Integer)contextStack.get(contextStack.size() - 1)[1]).toString() + "]";
            }
            prefix += " -> \n\t";
        }
        return prefix;
    }

    public static void traceMessage(String message)
    {
        if(!verboseTracing)
            return;
        synchronized (contextStack)
        {
            // Tags the message with the innermost open context, if any.
            String prefix = (contextStack.size() == 0) ? "" : ("[Current context #" + ((Integer)contextStack.get(contextStack.size() - 1)[1]).toString() + "] ");
            System.out.println(prefix + message);
        }
    }

    /**
     * Skips empty parameter lists. Example: comment "Pushed parameters: " with p1 = 5 prints
     * "Pushed parameters:  p1 = 5 ,"; null entries are left out.
     */
    public static void traceParameters(BoundValueList parameters, String comment)
    {
        if(!verboseTracing || parameters == null || parameters.size() == 0)
            return;
        synchronized (contextStack)
        {
            String s = comment;
            for(BoundValue v: parameters)
            {
                if(v != null)
                    s = String.format("%s %s = %s ,", s, v.getName(), v.getValue());
            }
            System.out.println(s + "\n");
        }
    }

    /**
     * Number of the context exited last; a second exit while the same entry is on top returns
     * without popping it.
     */
    private static int lastExitedContext = 0;

    private static int contextCounter = 0;

    /**
     * Pops the top entry, whichever call pushed it. A failure prints the exception form and stops
     * there; otherwise data is dumped only for the context selected by currentContext. The dump
     * runs outside the lock.
     */
    public static void exitContext(Exception ex, ResultSet2 resultSet) throws Exception
    {
        if(!verboseTracing)
            return;
        synchronized (contextStack)
        {
            if (contextStack.size() == 0)
                return;
            Object[] context = contextStack.get(contextStack.size() - 1);
            if(lastExitedContext == (Integer)context[1])
                return;
            lastExitedContext = (Integer)context[1];

            contextStack.remove(contextStack.size() - 1);

            if (ex != null)
            {
                // The result set is not touched on this path, so a null or partial result from a
                // failed call is never read.
                System.out.println(String.format("<< Exception while Exit (OUT) and getting result of context #%d [%s] (%s) >> \n\t", context[1], context[0], ex));
                return;
            }
            System.out.println(String.format("<< Exit (OUT) and getting result of context #%d [%s] >> \n\t", context[1], context[0]));
            if(context == null || (Integer)context[1] != currentContext)
                return;
        }
        traceSchema(resultSet.getColumns());
        traceData(resultSet);
        // Back before the first row, so the caller reads the rows the trace printed.
        resultSet.absolute(0);
    }

    /**
     * Prints one row labelled #00000, with "| table(alias).column(alias) " for each column, in the
     * same column order that traceData uses.
     */
    public static void traceSchema(ColumnInfo[] schema)
    {
        System.out.println("@@@@@@ Intermediate schema");
        String row = String.format("#%05d ", 0);
        for (int j = 0; j < schema.length; ++j)
            row = String.format("%s| %s.%s ", row, schema[j].getTableName() + "(" + schema[j].getTableAlias() + ")", schema[j].getColumnName() + "(" + schema[j].getColumnAlias() + ")");
        System.out.println(row);
        System.out.println("\n\t");
    }

    /**
     * Reads the result set through next(), numbering rows from #00001 and joining values with "|";
     * null values show as <NULL>.
     */
    public static void traceData(ResultSet2 resultSet) throws Exception
    {
        ColumnInfo[] schema = resultSet.getColumns();
        System.out.println("@@@@@@ Intermediate data");
        try
        {
            int i = 0;
            while (resultSet.next())
            {
                String row = String.format("#%05d ", ++i);
                for (int j = 0; j < schema.length; ++j)
                {
                    Object column = resultSet.getValue(j);
                    row = String.format("%s|%s", row, (column == null) ? "<NULL>" : column);
                }
                System.out.println(row);
            }
        }
        catch (Exception e)
        {
            // Any read failure is rethrown as a new Exception carrying only the original message;
            // the closing marker line is still printed in finally.
            throw new Exception("[Tracing info] Getting result set while tracing has been interrupted by exception: " + e.getMessage());
        }
        finally
        {
            System.out.println("@@@@@@ \n\t");
        }
    }

    /**
     * Logs the statement, opens a trace context, runs it on the top data access and closes the
     * context even on failure; the result stays null when execution throws.
     */
    private ResultSet2 executePushedUpdate(PreparedQuery preparedQuery, BoundValueList parameters, int maxRows) throws Exception
    {
        ResultSet2 result = null;
        Exception caught = null;
        try
        {
            logExecution(preparedQuery);
            enterContext("UPDATE pushed to the top data access ->\t" + preparedQuery.getRequest().getStatement().getSourceText() + "\n");
            result = getDataAccess().executeWithCache(preparedQuery, parameters, maxRows);
        }
        catch (Exception ex)
        {
            caught = ex;
            throw ex;
        }
        finally
        {
            exitContext(caught, result);
        }
        return result;
    }

    /**
     * Handles UPDATE statements that need local work. SET values from scalar subqueries are
     * computed first. Without WHERE a single rewritten UPDATE is pushed; with WHERE the new values
     * and the target keys are selected, and one UPDATE per row is pushed, returning the summed
     * count.
     */
    private ResultSet2 executeJoinedUpdate(PreparedQuery preparedQuery, UpdateStatement statement, BoundValueList parameters, int maxRows) throws Exception
    {
        Table target = statement.getTargetTable();
        Expression conditions = statement.getWhere();
        ExpressionList<FunctionExpression> assignments = statement.getColumns();

        ExpressionList<FunctionExpression> values = new ExpressionList<FunctionExpression>();
        ParseContext[] selects = new ParseContext[assignments.size()];
        // Each SET entry is classified. A function value is kept, a parameter is wrapped in an
        // Assignment, and a non-SubQuery ParseContext subquery is recorded in selects with a null
        // placeholder in values. Any other value throws. values and selects stay index-aligned for
        // assignSetValues.
        for (int i = 0; i < assignments.size(); ++i)
        {
            FunctionExpression e = assignments.get(i);
            Expression arg = e.getExpression();
            if (arg instanceof FunctionExpression)
            {
                // Entries that are not subqueries keep the array default null, so assignSetValues
                // leaves them alone.
                selects[i] = null;
                values.add((FunctionExpression)e.getExpression());
                continue;
            }
            if (arg instanceof Parameter)
            {
                values.add(new Assignment((Parameter)arg));
                continue;
            }
            if (arg instanceof ValueExpression)
            {
                QueryBase q = ((ValueExpression)arg).getSubquery();
                if (q instanceof ParseContext && !(q instanceof SubQuery))
                {
                    selects[i] = (ParseContext)q;
                    values.add((FunctionExpression)null);
                    continue;
                }
            }
            throw new Exception("Expression cannot be assigned in UPDATE statement");
        }

        SessionBase access = getDataAccess();
        // Each scalar SELECT runs once, before any row is touched, so every updated row gets the
        // same subquery value.
        ExpressionList<FunctionExpression> internalSetClause = assignSetValues(values, selects, parameters);

        // Reached when there is no WHERE clause; from executeWithCache that means at least one SET
        // entry is a subquery.
        if (conditions == null)
        {
            UpdateStatement newStatement = (UpdateStatement)statement.clone();
            ExpressionList<FunctionExpression> columns = newStatement.getColumns();
            for (int i = 0; i < assignments.size(); ++i)
            {
                FunctionExpression a = assignments.get(i);
                // The check is by identity. Each position whose value object differs from the
                // original SET entry becomes a ColumnExpression carrying the value, so the pushed
                // UPDATE holds literals in place of subqueries.
                if (assignments.get(i) != internalSetClause.get(i))
                    columns.set(i, new ColumnExpression(a.getQualifier(), a.getName(), a.getAlias(), (internalSetClause.get(i)).getValue()));
            }
            newStatement.setColumns(columns);

            QueryRequest rq = new QueryRequest(new SqlStatement(newStatement), 1);
            preparedQuery = createQueryObject(rq);

            return executePushedUpdate(preparedQuery, parameters, maxRows);
        }

        // select the new values together with the target row keys, then update row by row
        internalSetClause.add(new TableReference(target));

        // The SELECT reuses the statement's owner, tables, WHERE clause and options, so it picks
        // out exactly the rows the UPDATE would change.
        ParseContext selectContext = new ParseContext(statement.getOwner());
        selectContext.setColumns(internalSetClause);
        selectContext.setTables(statement.getTables());
        selectContext.setWhere(conditions);
        selectContext.setOptions(statement.getOptions());

        SqlStatement query = new SqlStatement(selectContext);
        SqlStatement.bind(query, connection, new RowFactory(connection.getRowOptions()), connection.getStatementOptions());
        QueryHandle queryHandle = newQuery(preparedQuery, query, parameters, null);
        ResultSet2 rows = getDataAccess().executeWithCache(queryHandle, parameters, 0);

        // num accumulates the update counts of the per-row statements.
        int num = 0;
        StringBuilder base = new StringBuilder("UPDATE ");
        base.append(SqlDialects.current().toSql(target)).append(" SET ");
        BoundValueList updateParameters = new BoundValueList();

        ColumnInfo[] cols = rows.getColumns();

        for (int i = 0; i < cols.length; ++i)
        {
            // Parameters are named "1", "2" and so on, one per result column, and typed from that
            // column.
            String name = ((Integer)(i + 1)).toString();
            updateParameters.add(new BoundValue(name, cols[i].getDataType(), null));

            // Only the first assignment-count columns become SET targets. Example: with two
            // assignments the head is "UPDATE t SET [a]=@1, [b]=@2", and the remaining columns
            // become the key filter.
            if (i < assignments.size())
            {
                if (i > 0)
                    base.append(", ");
                base.append("[").append(assignments.get(i).getName()).append("]");
                base.append("=@").append(name);
            }
        }

        // The clause is rebuilt for each row because a null key needs IS NULL and not a parameter.
        // Example: keys id=7 and region=null give "WHERE [id]=@3 AND [region] IS NULL".
        while (rows.next())
        {
            StringBuilder clause = new StringBuilder();
            clause.append(base).append(" WHERE ");
            for (int i = 0; i < cols.length; ++i)
            {
                // The same parameter objects are reused and get new values for every row,
                // including the SET values.
                BoundValue p = updateParameters.get(i);
                Object obj = rows.getValue(i);
                p.setValue(obj);
                if (i < assignments.size())
                    continue;
                // " AND " goes only before the second and later key columns, since the first key
                // column has index equal to the assignment count.
                if (i > assignments.size()) clause.append(" AND ");
                clause.append("[").append(cols[i].getColumnName()).append("]");
                if (obj == null)
                {
                    clause.append(" IS NULL");
                    continue;
                }
                clause.append("=@").append(p.getName());
            }

            queryHandle = newQuery(preparedQuery, SqlStatement.parse(clause.toString()), parameters, null);
            num += executePushedUpdate(queryHandle, updateParameters, maxRows).getUpdateCount();
        }
        return new UpdateCount(num);
    }

    /**
     * Replaces each null placeholder in assignments with a parameter holding the subquery's single
     * value, changing and returning the same list that was passed in.
     */
    private ExpressionList<FunctionExpression> assignSetValues(ExpressionList<FunctionExpression> assignments, ParseContext[] selects, BoundValueList parameters) throws Exception
    {
        for (int i = 0; i < selects.length; ++i)
        {
            ParseContext original = selects[i];
            if (original != null)
            {
                // Every subquery must select exactly one column and return exactly one row; no row
                // and a second row each throw their own error.
                if (original.getColumns().size() != 1)
                    throw new Exception("Multiple values cannot be assigned in the SET clause");
                QueryRequest rq = new QueryRequest(new SqlStatement(original), 1);
                PreparedQuery prepared = createQueryObject(rq);
                ResultSet2 resultSet = getDataAccess().executeWithCache(prepared, parameters, 0);
                // The row limit is lifted so that the second next() call can detect a result with
                // more than one row.
                resultSet.setRowLimit(-1);
                if (!resultSet.next())
                    throw new Exception("Result of the SELECT query in the SET clause is empty.");

                ColumnInfo newColumn = resultSet.getColumns()[0];
                Assignment a = new Assignment(new Parameter(new Literal(newColumn.getDataType(), resultSet.getValue(0), null)));
                if (resultSet.next())
                    throw new Exception("Result of the SELECT query is not scalar value in the SET clause.");
                assignments.set(i, a);
            }
        }
        return assignments;
    }

    @Override
    public ResultSet2 executeQuery(QueryHandle queryHandle, int maxRowsToReturn, boolean fringe) throws Exception
    {
        // A fringe call evaluates the request again and builds the result locally; the non-fringe
        // path pushes a SELECT up the chain.
        if (fringe)
        {
            QueryRequest rq = queryHandle.getRequest();
            Decomposer decomposer = new Decomposer(rq.getStatement().getQuery(), getConnection(), pageSettings);
            boolean doProcess = true;
            // A root that is a RowSourceHolder can opt out of re-evaluation; the decomposer then
            // keeps its initial state with no outcome applied.
            if(rq.getStatement().getRoot() instanceof RowSourceHolder)
                doProcess = ((RowSourceHolder)rq.getStatement().getRoot()).isEvaluationRequired();
            if (doProcess)
            {
                QueryOutcome outcome = execute(rq);
                // The true flag matches the default, non-Partial branch of executeWithCache.
                decomposer.apply(outcome, true);
                ExecModel.traceLevel(outcome, decomposer.getLevel());
            }
            return runTracedQuery(queryHandle, maxRowsToReturn, decomposer,
                    ExecModel.verboseTracing ?
                            contextPrefix() + "Direct recursion" + (doProcess ? "" : " (re-evaluation bypassed)")
                            :
                            null
            );
        }
        else
        {
            // Only SELECT statements may be pushed to the top data access; anything else is
            // rejected with its SQL text.
            if (!SelectChecker.isSelectQuery(queryHandle.getRequest()))
            {
                throw new Exception("Provider doesn't support query: " + SqlDialects.current().toSql(queryHandle.getRequest().getStatement().getQuery()));
            }
            else
            {
                if (verboseTracing)
                    traceMessage("*** Executing via IDataAccess chain top entry *** -> \n\t" + queryHandle.getRequest().getStatement().getQuery().toString());
                logExecution(queryHandle);
                SessionBase upperAccess = getDataAccess();
                traceParameters(queryHandle.getParameters(), "Pushed parameters: ");
                // The handle's own parameters are used; no separate parameter list is taken on
                // this path.
                return upperAccess.executeWithCache(queryHandle, queryHandle.getParameters(), maxRowsToReturn);
            }
        }
    }

    @Override
    public void openConnection() throws Exception
    {
        session.openConnection();
    }

    @Override
    public void closeConnection() throws Exception
    {
        session.closeConnection();
    }

    @Override
    public SessionBase getSourceAccess() throws Exception
    {
        return session;
    }

    /**
     * Main dispatcher; the order of tests decides the route, and passthrough overrides every other
     * check.
     */
    @Override
    public ResultSet2 executeWithCache(PreparedQuery preparedQuery, BoundValueList parameters, int maxRows) throws Exception
    {
        QueryRequest rq = preparedQuery.getRequest();

        boolean queryAsIs;
        // ProviderSettings carries a typed flag; other settings read the "QueryPassthrough"
        // property, which defaults to false.
        if(connection instanceof ProviderSettings)
        {
            queryAsIs = ((ProviderSettings)connection).isQueryPassthrough();
        }
        else
            queryAsIs = Conversions.toBoolean(connection.getProperty("QueryPassthrough"), false);

        ResultSet2 result = null;
        if (queryAsIs)
        {
            result = session.executeWithCache(preparedQuery, parameters, maxRows);
            return result;
        }
        else
        {

            // Local decomposition applies only to SELECTs that a chained session would not execute
            // natively.
            if (SelectChecker.isSelectQuery(rq) && !usesNativeExecution(rq.getStatement().getQuery()))
            {
                Exception caught = null;
                QueryOutcome outcome = null;
                if (verboseTracing)
                {
                    System.out.println(contextPrefix() + rq.getStatement().getQuery().toString());
                }
                QueryBase rootNode = rq.getStatement().getRoot();
                if (rootNode == null)
                {
                    // A missing root means the parse failed; the stored parse error is rethrown
                    // when there is one.
                    if (rq.getStatement().parseError != null)
                        throw rq.getStatement().parseError;
                    throw new Exception("Wrong query object");
                }

                // Clears state in the cache shared with the execution nodes before this query
                // builds new nodes.
                getCache().reset();

                Decomposer decomposer = new Decomposer(rootNode, getConnection(), pageSettings);
                QueryHandle queryHandleResult;
                // In probe mode, or with no session, nothing is evaluated; the decomposer runs
                // with no outcome applied.
                boolean probeMode = preparedQuery instanceof QueryHandle && ((QueryHandle)preparedQuery).isProbeMode();

                if (probeMode || session == null)
                {
                    queryHandleResult = (preparedQuery instanceof QueryHandle) ? (QueryHandle)preparedQuery : newQuery(preparedQuery, preparedQuery.getRequest().getStatement(), parameters, null);
                }
                else
                {
                    outcome = execute(rq);
                    OutcomeKind outcomeKind = outcome.getKind();

                    // Complete hands the whole query to the session inside a trace context.
                    // Partial applies the outcome with false, and every other kind applies it with
                    // true.
                    switch (outcomeKind)
                    {
                        case Complete:
                            try
                            {
                                enterContext("Execmodel bypassed ->\n\t" + rootNode);
                                result = session.executeWithCache(preparedQuery, parameters, maxRows);
                            }
                            catch (Exception ex)
                            {
                                caught = ex;
                                throw ex;
                            }
                            finally
                            {
                                exitContext(caught, result);
                            }
                            return result;
                        case Partial:
                            decomposer.apply(outcome, false);
                            break;
                        default:
                            decomposer.apply(outcome, true);
                            break;
                    }
                    ExecModel.traceLevel(outcome, decomposer.getLevel());
                    queryHandleResult = (preparedQuery instanceof QueryHandle) ? (QueryHandle)preparedQuery : newQuery(preparedQuery, preparedQuery.getRequest().getStatement(), parameters, null);
                    // The decomposer may produce the result directly; a null return falls through
                    // to the builder path below.
                    result = decomposer.tryExecute(queryHandleResult, maxRows, this, connection);
                    if (result != null)
                        return result;
                }
                return runTracedQuery(queryHandleResult, maxRows, decomposer,
                        ExecModel.verboseTracing ?
                                "Decompose and execute evaluated query ->\n\t" + rootNode
                                :
                                null
                );
            }
            else
            {
                // Non-SELECTs and natively executed queries go to the session; without one they
                // cannot run at all.
                if (session == null)
                    throw new Exception("Provider doesn't support query: " + rq.getStatement().getText());

                Query q = rq.getStatement().getQuery();
                if (q instanceof UpdateStatement)
                {
                    UpdateStatement uq = (UpdateStatement)q;
                    Expression filter = uq.getWhere();

                    // Only an UPDATE with a WHERE clause or a scalar subquery in SET is rewritten;
                    // any other UPDATE goes to the session as it is.
                    if (filter != null || hasSubqueryAssignment(uq))
                    {
                        Exception exception = null;
                        try
                        {
                            enterContext("Joined UPDATE or UPDATE with SELECT queries in the SET is being executed ->\n\t" + uq + "\n");
                            result = executeJoinedUpdate(preparedQuery, uq, parameters, maxRows);
                        }
                        catch (Exception ex)
                        {
                            exception = ex;
                            throw ex;
                        }
                        finally
                        {
                            exitContext(exception, result);
                        }

                        return result;
                    }
                }
                return session.executeWithCache(preparedQuery, parameters, maxRows);
            }
        }
    }

    /**
     * Uses the same test as the subquery case in executeJoinedUpdate: a ValueExpression whose
     * subquery is a ParseContext but not a SubQuery.
     */
    private boolean hasSubqueryAssignment(UpdateStatement uq)
    {
        ExpressionList<FunctionExpression> updateList = uq.getColumns();
        for(FunctionExpression f: updateList)
        {
            if(f.getExpression() instanceof ValueExpression && ((ValueExpression)f.getExpression()).getSubquery() instanceof ParseContext && !(((ValueExpression)f.getExpression()).getSubquery() instanceof SubQuery))
                return true;
        }
        return false;
    }

    /**
     * Prints the level, then the unsupported elements. It uses the per-level table when the
     * outcome has one, and the flat list otherwise.
     */
    public static void traceLevel(QueryOutcome outcome, ExecutionLevel level) throws Exception
    {
        if(!verboseTracing)
            return;

        System.out.println("Pushing level -> " + level);

        Hashtable<ExecutionLevel, List<Object>> unsupported = outcome.getUnsupportedByLevel();
        if (unsupported == null)
        {
            // No newline is printed here, so "elements:" continues this line; with an empty list
            // only the word appears.
            System.out.print("Unsupported");
            traceElements(outcome.getUnsupported());
        }
        else
            traceUnsupported(unsupported);
    }

    private static void traceElements(List<Object> elements) throws Exception
    {
        final String prefix = "\t";

        if (elements != null && elements.size() != 0)
        {
            SqlDialects dialect = SqlDialects.current();
            StringBuilder buffer = new StringBuilder(prefix + "elements:\n");
            // Elements that are equal to one already printed are skipped, so each distinct element
            // is listed once.
            HashSet<Object> seen = new HashSet<Object>();
            for (Object o : elements)
            {
                if (seen.contains(o))
                    continue;
                seen.add(o);

                if (o instanceof Comparison)
                    buffer.append(prefix + prefix + "SqlCriteria: ").append(dialect.render((Expression)o));
                else if (o instanceof AndCondition)
                    buffer.append(prefix + prefix + "SqlCondition: ").append(dialect.render((Expression)o));
                else if (o instanceof FunctionExpression)
                    buffer.append(prefix + prefix + "SqlColumn: ").append(dialect.render((FunctionExpression)o));
                else if (o instanceof Table)
                    buffer.append(prefix + prefix + "SqlTable: ").append(dialect.toSql((Table)o));
                else if (o == Markers.WHERE_PARTIAL)
                    buffer.append(prefix + prefix + "WHERE (partial only)");
                else if (o == Markers.GROUP_BY_PARTIAL)
                    buffer.append(prefix + prefix + "GROUP BY (partial)");
                else if (o instanceof JoinInfo)
                    buffer.append(prefix + prefix + "SqlJoin: ").append(dialect.render(((JoinInfo)o).getCondition()));
                else
                    buffer.append(prefix + prefix + " ").append(o);
                buffer.append("\n");
            }
            System.out.print(buffer.toString());
        }
    }

    private static void traceUnsupported(Hashtable<ExecutionLevel, List<Object>> unsupported) throws Exception
    {
        if (unsupported == null || unsupported.size() == 0)
            return;

        // Hashtable iteration order is not defined, so levels may print in any order.
        for (ExecutionLevel level : unsupported.keySet())
        {
            System.out.println("Unsupported '" + level + "'");
            traceElements(unsupported.get(level));
        }
    }

    private boolean usesNativeExecution(Query query)
    {
        // Needs both a chained session and a query other than a SimpleQuery.
        return chained && !(query instanceof SimpleQuery);
    }

    private void registerSchemaHandlers()
    {
        SettingsHolder sourceConnection = connection;
        // With no connection there is nothing to register the handlers with.
        if (sourceConnection == null)
            return;

        sourceConnection.registerHandler(new dje());
        sourceConnection.registerHandler(new eje());
        sourceConnection.registerHandler(new cje());
        sourceConnection.registerHandler(new hje());
        sourceConnection.registerHandler(new nje());
        sourceConnection.registerHandler(new oje());
        sourceConnection.registerHandler(new rje());
        sourceConnection.registerHandler(new sje());
        sourceConnection.registerHandler(new qje());
        sourceConnection.registerHandler(new ije());
        sourceConnection.registerHandler(new gje());
        sourceConnection.registerHandler(new pje());
        sourceConnection.registerHandler(new lje());
        sourceConnection.registerHandler(new fje());
        sourceConnection.registerHandler(new mje());
        sourceConnection.registerHandler(new jje());
        sourceConnection.registerHandler(new kje());
    }

    @Override
    public PreparedQuery createQueryObject(QueryRequest rq) throws Exception
    {
        // The session's own query object is preferred; a PreparedQueryImpl over this connection is
        // the fallback when there is no session or it returns null.
        PreparedQuery query = (session == null) ? null : session.createQueryObject(rq);
        if (query != null)
            return query;
        return new PreparedQueryImpl(this.getConnection(), rq);
    }

    @Override
    public RecordInfo getRecordInfo(PreparedQuery preparedQuery) throws Exception
    {
        // Always returns null.
        return null;
    }

    /**
     * These interface methods forward to the public and protected methods further down, which a
     * subclass can override instead.
     */
    @Override
    public CatalogInfo[] getAllSchemas() throws Exception
    {
        return fetchAllSchemas();
    }

    @Override
    public SchemaInfo[] getSchema(String catalog) throws Exception
    {
        return fetchSchema(catalog);
    }

    @Override
    public void releaseResources() throws Exception
    {
        doRelease();
    }

    @Override
    public boolean isAutoCommit() throws Exception
    {
        return readAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean value) throws Exception
    {
        writeAutoCommit(value);
    }

    @Override
    public void commitTransaction() throws Exception
    {
        doCommit();
    }

    @Override
    public void rollbackTransaction() throws Exception
    {
        doRollback();
    }

    @Override
    public void setIsolationLevel(int value) throws Exception
    {
        doSetIsolationLevel(value);
    }

    @Override
    public void close() throws Exception
    {
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception
    {
        return doGetTables(catalog, schema, table, tableTypes);
    }

    /**
     * System schemas get the fixed column set from SystemTables and never reach the session.
     */
    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception
    {
        if (SystemTables.isSystemSchema(schema))
        {
            return SystemTables.getSchemaTable().getColumns();
        }
        else
        {
            return doGetColumns(catalog, schema, table, column);
        }
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        return doGetPrimaryKeys(catalog, schema, table);
    }

    @Override
    public IndexInfo[] getForeignKeys(String catalog, String schema, String table, int type) throws Exception
    {
        return doGetForeignKeys(catalog, schema, table, type);
    }

    @Override
    public ProcedureInfo[] getIndexes(String catalog, String schema, String table) throws Exception
    {
        return doGetIndexes(catalog, schema, table);
    }

    @Override
    public ProcedureColumnInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception
    {
        return doGetProcedures(catalog, schema, procedure);
    }

    @Override
    public FunctionInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception
    {
        return doGetProcedureParameters(catalog, schema, procedure);
    }

    @Override
    public void discardQuery(PreparedQuery preparedQuery) throws Exception
    {
        // The session discards the query only when both a session exists and the page settings
        // delegate discarding; otherwise only the local cache is cleared.
        if(session != null && pageSettings.delegatesDiscard())
        {
            session.discardQuery(preparedQuery);
        }
        else
            getCache().clear();
    }

    protected DataCache getCache()
    {
        return dataCache;
    }

    /**
     * Each default below checks through Assertions.check that a session exists, then forwards the
     * call to the same operation on it; a subclass without a session overrides these methods.
     */
    protected boolean readAutoCommit() throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetAutoCommit");
        return session.isAutoCommit();
    }

    protected void writeAutoCommit(boolean value) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onSetAutoCommit");
        session.setAutoCommit(value);
    }

    protected void doCommit() throws Exception
    {
        Assertions.check(session != null, "You should override the method: onCommitTransaction");
        session.commitTransaction();
    }

    protected void doRollback() throws Exception
    {
        Assertions.check(session != null, "You should override the method: onRollbackTransaction");
        session.rollbackTransaction();
    }

    protected void doSetIsolationLevel(int value) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onSetIsolationLevel");
        session.setIsolationLevel(value);
    }

    /**
     * The tables are answered by the session; no system-schema case applies here as it does in
     * getColumns.
     */
    protected TableInfo[] doGetTables(String catalog, String schema, String table, String[] tableTypes) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetTables");
        return session.getTables(catalog, schema, table, tableTypes);
    }

    protected ColumnInfo[] doGetColumns(String catalog, String schema, String table, String column) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetColumns");
        return session.getColumns(catalog, schema, table, column);
    }

    protected PrimaryKeyInfo[] doGetPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        Assertions.check(session != null, "You should override the method: getPrimaryKeys");
        return session.getPrimaryKeys(catalog, schema, table);
    }

    protected IndexInfo[] doGetForeignKeys(String catalog, String schema, String table, int type) throws Exception
    {
        Assertions.check(session != null, "You should override the method: getForeignKeys");
        return session.getForeignKeys(catalog, schema, table, type);
    }

    protected ProcedureInfo[] doGetIndexes(String catalog, String schema, String table) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetIndexes");
        return session.getIndexes(catalog, schema, table);
    }

    protected ProcedureColumnInfo[] doGetProcedures(String catalog, String schema, String procedure) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetProcedures");
        return session.getProcedures(catalog, schema, procedure);
    }

    protected FunctionInfo[] doGetProcedureParameters(String catalog, String schema, String procedure) throws Exception
    {
        Assertions.check(session != null, "You should override the method: onGetProcedureParameters");
        return session.getProcedureParameters(catalog, schema, procedure);
    }

    /**
     * Unlike the protected defaults, these public methods call the session with no check first.
     */
    public CatalogInfo[] fetchAllSchemas() throws Exception
    {
        return session.getAllSchemas();
    }

    public SchemaInfo[] fetchSchema(String catalog) throws Exception
    {
        return session.getSchema(catalog);
    }

    public void doRelease() throws Exception
    {
        session.releaseResources();
    }

    // Tells whether the request holds a SELECT statement
    static class SelectChecker
    {
        public static boolean isSelectQuery(QueryRequest rq) throws Exception
        {
            // compareTo returns 0 only for the same enum constant, so this is true only when the
            // statement type is SELECT.
            return rq.getStatement().getStatementType().compareTo(StatementType.SELECT) == 0;
        }
    }
}
