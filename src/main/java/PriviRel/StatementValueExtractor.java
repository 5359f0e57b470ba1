/*
 * Collects column values from a parsed INSERT, UPSERT, UPDATE, DELETE or GETDELETED statement into
 * a Hashtable keyed by column name. collectValues classifies the statement, and
 * collectFromStatement then reads the column list and the criteria. Both routes end in
 * addColumnValue, which takes a value from a bound parameter, an IN list or a literal and converts
 * it by the column's JDBC type. putValue then applies key naming and merging. The statement, the
 * mapped-name counter and the result table live in fields that each call resets, so calls on one
 * instance rely on running one at a time; table metadata is loaded on first use and cached on the
 * instance.
 */
package PriviRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StatementValueExtractor
{
    private ConnectionHolder connection;
    private SqlStatement statementInfo;
    /**
     * Counter for the mappedname keys generated in putValue. Each collectValues call resets it to
     * 1, so keys read mappedname1, mappedname2 and so on.
     */
    private int mappedIndex;
    /**
     * Result of the latest collectValues call; a fresh table replaces it at the start of each
     * call.
     */
    private Hashtable results = new Hashtable();
    /**
     * Column metadata per table key, loaded by getTableMetadata on first use and kept for the life
     * of this object.
     */
    private Hashtable<String, ColumnMetadata> tableMetadata;
    /**
     * When true, addColumnValue skips any column whose metadata has an empty info:value property.
     */
    private boolean ignoreBlank = false;

    public StatementValueExtractor(ConnectionHolder connection)
    {
        this.connection = connection;
    }

    public void setIgnoreBlank(boolean ignoreBlank)
    {
        this.ignoreBlank = ignoreBlank;
    }

    /**
     * Returns an empty table for command type 4 or an empty statement. A statement that was not
     * parsed is rejected when the connection does not support the command or when the ParseSql
     * setting is on, which is its default.
     */
    public Hashtable collectValues(QueryRequest request, BoundValueList params) throws Exception
    {
        statementInfo = request.getSqlStatement();
        mappedIndex = 1;
        results = new Hashtable();
        int kind = 0;
        if (request.getCommandType() == 4 || statementInfo.isEmpty())
        {
            return results;
        }
        if ((statementInfo.getType() == StatementType.UNPARSED)
            && ((MetaDataUtil.supportsCommand(connection, request) == false)
                || (Settings.current.getBoolean(SettingKey.ParseSql, true))))
        {
            throw MessageUtil.createException("ConnectionException", "Invalid statement for the command type specified.", new Object[0]);
        }
        // kind passes the statement type to collectFromStatement: 1 for insert or upsert, 2 for
        // update, 3 for delete and 4 for getdeleted. Any other type stays 0, so the column list is
        // ignored while the criteria are still read.
        if (statementInfo.getType() == StatementType.UPDATE)
        {
            kind = 2;
        }
        else if ((statementInfo.getType() == StatementType.INSERT) || (statementInfo.getType() == StatementType.UPSERT))
        {
            kind = 1;
        }
        else if (statementInfo.getType() == StatementType.DELETE)
        {
            kind = 3;
        }
        else if (statementInfo.getType() == StatementType.GETDELETED)
        {
            kind = 4;
        }
        // Without a parsed statement, the result is the empty table created above.
        if (statementInfo.getParsedStatement() != null)
        {
            collectFromStatement(results, statementInfo.getParsedStatement(), params, kind);
        }
        return results;
    }

    private void collectFromStatement(Hashtable values, Statement2 statement, BoundValueList params, int kind) throws Exception
    {
        // A statement that takes its rows from a values source, an update FROM source or a delete
        // join source contributes no values at all, neither from its columns nor from its
        // criteria.
        boolean hasValuesSource = (statement instanceof ValuesClause) && (((ValuesClause)statement).getValuesSource() != null);
        boolean hasFromSource = (statement instanceof UpdateStatement) && (((UpdateStatement)statement).getFromSource() != null);
        boolean hasJoinSource = (statement instanceof DeleteStatement) && (((DeleteStatement)statement).getJoinSource() != null);
        if (hasValuesSource || hasFromSource || hasJoinSource)
        {
            return;
        }
        if ((statement.getColumns() != null) && (kind != 0))
        {
            ColumnMetadata metadata = null;
            for (FunctionExpression func : statement.getColumns())
            {
                // For updates, unless FlexibleSchema is on, the table's column metadata is fetched
                // once on the first column and every target column is checked. An unknown or
                // read-only column aborts the whole collection with an exception.
                if ((kind == 2) && (Settings.current.getBoolean(SettingKey.FlexibleSchema, false) == false))
                {
                    if (metadata == null)
                    {
                        Table table = statement.getTable();
                        metadata = connection.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName(), false, true);
                    }
                    validateUpdateColumn(connection, func, metadata);
                }
                // Column-list entries are merged, so a column named twice keeps both values as a
                // List instead of the second overwriting the first.
                if (func instanceof ColumnExpression)
                {
                    addColumnValue(values, (ColumnExpression)func, null, params, true);
                }
            }
        }
        if (statement.getCriteria() != null)
        {
            // The EnableLooseCriteriaEvaluation connection property chooses between taking every
            // column comparison and taking only chains of equalities joined by And.
            if (connection.getBooleanProperty("EnableLooseCriteriaEvaluation", false))
            {
                collectFromCriteria(values, statement.getCriteria(), params);
            }
            else
            {
                collectEqualityOnly(values, statement.getCriteria(), params);
            }
        }
    }

    /**
     * Records a value for each comparison whose left side is a column, whatever its operator, so a
     * > 5 yields 5 for a. The operand of a NOT is read as if it were not negated, and both sides
     * of every AndCondition are visited. Other expression kinds are ignored.
     */
    private void collectFromCriteria(Hashtable values, Expression criteria, BoundValueList params) throws Exception
    {

        if (criteria instanceof NotExpression)
        {
            collectFromCriteria(values, ((NotExpression) criteria).getOperand(), params);
        }
        else if (criteria instanceof Comparison)
        {
            if (((Comparison) criteria).getLeft() instanceof ColumnExpression)
            {
                addColumnValue(values, (ColumnExpression) ((Comparison) criteria).getLeft(), ((Comparison) criteria).getRight(), params, false);

            }
        }
        else if (criteria instanceof AndCondition)
        {
            collectFromCriteria(values, ((AndCondition) criteria).getLeft(), params);
            collectFromCriteria(values, ((AndCondition) criteria).getRight(), params);
        }
    }

    /**
     * Collects only column = value comparisons joined by And. At the first AndCondition with
     * another operator, it clears the whole table, including values taken from the column list,
     * and returns false, which stops the walk over the remaining branches. For a = 1 AND (b = 2 OR
     * c = 3), a is recorded first and then removed when the OR branch is reached, so nothing is
     * returned.
     */
    private boolean collectEqualityOnly(Hashtable values, Expression criteria, BoundValueList params) throws Exception
    {
        if (criteria instanceof Comparison)
        {
            Comparison comparison = (Comparison) criteria;
            if ((comparison.getOperator() == ComparisonOperator.EQUAL)
                && (comparison.getLeft() instanceof ColumnExpression))
            {
                addColumnValue(values, (ColumnExpression) ((Comparison) criteria).getLeft(), ((Comparison) criteria).getRight(), params, false);
            }
        }
        else if (criteria instanceof AndCondition)
        {
            AndCondition andCond = (AndCondition) criteria;
            if (andCond.getOperator() != LogicalOperator.And)
            {
                values.clear();
                return false;
            }
            else
            {
                if (collectEqualityOnly(values, andCond.getLeft(), params) == false)
                {
                    return false;
                }
                if (collectEqualityOnly(values, andCond.getRight(), params) == false)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resolves one column's value and stores it through putValue. With no criteria, the method
     * uses the value expression attached to the column itself, which is how column-list entries
     * arrive.
     */
    private void addColumnValue(Hashtable values, ColumnExpression column, Expression criteria, BoundValueList params, boolean merge) throws Exception
    {
        String tableName = statementInfo.getParsedStatement().getTableName().toLowerCase();
        String columnName = column.getName();
        if (criteria == null)
        {
            criteria = column.getValue();
        }
        String targetName = columnName;
        // With UseInternalName, the key becomes the column's internalcolumnname property, looked
        // up by the name without any '#' suffix. A missing or empty property keeps the SQL column
        // name.
        if (Settings.current.isEnabled(SettingKey.UseInternalName))
        {
            ColumnMetadata internalMeta = connection.getColumnMetadata(null, null, tableName, false, true);
            String baseName = stripHashSuffix(columnName);
            if (internalMeta.hasColumn(baseName))
            {
                targetName = internalMeta.getColumnProperty(baseName, "internalcolumnname");
            }
            if ((targetName == null) || (targetName.length() <= 0))
            {
                targetName = columnName;
            }
        }
        ValueFormatter formatter = connection.getValueFormatter();
        ValueFormatter converter = connection.getValueConverter();
        ColumnMetadata meta;
        // A column qualified with a table reference uses that table's metadata; an unqualified one
        // uses the statement's main table.
        if (column.getTableReference() != null)
        {
            meta = getTableMetadata().get(column.getTableReference().getTableKey());
        }
        else
        {
            meta = getTableMetadata().get(tableName);
        }
        // A column without metadata gets type VARCHAR with size 2000. That type skips the typed
        // conversions below for string values.
        ColumnInfo columnInfo = new ColumnInfo(column.getName(), Types.VARCHAR, 2000);
        if (meta != null)
        {
            if (meta.hasColumn(column.getName()))
            {
                columnInfo = meta.getColumnInfo(column.getName());
            }
        }
        if (ignoreBlank && StringUtil.isEmpty(columnInfo.getProperty("info:value")))
        {
            return;
        }
        // A bound parameter is used only when it has a non-null value and the column name is not
        // already a key in the table, so the first value found is kept.
        if (ExpressionParser.isParameter(criteria))
        {
            BoundValue bound = findParameter(params, ((Parameter) criteria).getName());
            if ((bound != null) && (bound.getValue() != null) && (values.containsKey(columnName) == false))
            {
                Object raw = bound.getValue();
                String value;
                if (raw instanceof String)
                {
                    // Strings bound to decimal, double, float, timestamp or date columns go
                    // through the connection's converter with the column scale and then through
                    // its formatter. Strings for other types are kept as given, and non-string
                    // values are only formatted.
                    if ((Types.DECIMAL == columnInfo.getDataType()) || (Types.DOUBLE == columnInfo.getDataType()) ||
                        (Types.FLOAT == columnInfo.getDataType()) || (Types.TIMESTAMP == columnInfo.getDataType()) ||
                        (Types.DATE == columnInfo.getDataType()))
                    {
                        value = formatter.format(converter.convert((String)raw, columnInfo.getDataType(), columnInfo.getScale()));
                    }
                    else
                    {
                        value = (String)raw;
                    }
                }
                else
                {
                    value = formatter.format(bound.getValue());
                }
                if (value != null)
                {
                    putValue(values, targetName, value, merge);
                }
            }
        }
        else if (criteria instanceof InListExpression)
        {
            // Builds the list text: IN ('x', 'y') gives ('x','y'). Items typed STRING or DATETIME
            // are quoted, and others are appended bare.
            StringBuilder builder = new StringBuilder();
            for (Expression item : ((InListExpression) criteria).getItems())
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }
                ValueType valueType = ValueType.UNKNOWN;
                String value = "";
                if (ExpressionParser.isParameter(item))
                {

                    BoundValue bound = findParameter(params, ((Parameter) item).getName());
                    if ((bound != null) && (bound.getValue() != null) && (values.containsKey(columnName) == false))
                    {
                        // For a parameter item, quoting follows the column's data type, not the
                        // Java type of the bound value.
                        valueType = MetaDataUtil.toValueType(columnInfo.getDataType());
                        Object raw = bound.getValue();
                        if (raw instanceof String)
                        {
                            if ((Types.DECIMAL == columnInfo.getDataType()) || (Types.DOUBLE == columnInfo.getDataType()) ||
                                (Types.FLOAT == columnInfo.getDataType()) || (Types.TIMESTAMP == columnInfo.getDataType()) ||
                                (Types.DATE == columnInfo.getDataType()))
                            {
                                value = formatter.format(converter.convert((String)raw, columnInfo.getDataType(), columnInfo.getScale()));
                            }
                            else
                            {
                                value = (String)raw;
                            }
                        }
                        else
                        {
                            value = formatter.format(raw);
                        }
                    }
                }
                else
                {
                    Literal literal = item.getLiteral();
                    valueType = literal.getType();
                    String text = literal.getValue("");
                    // Numeric literals are converted to the column's type and scale before
                    // formatting; other literals keep their text.
                    if (ValueType.NUMBER == valueType)
                    {
                        value = formatter.format(ValueFormatter.NUMBER_CONVERTER.convert(text, columnInfo.getDataType(), columnInfo.getScale()));
                    }
                    else
                    {
                        value = text;
                    }
                }
                if ((valueType == ValueType.STRING) || (valueType == ValueType.DATETIME))
                {
                    builder.append("'").append(value).append("'");
                }
                else
                {
                    builder.append(value);
                }
            }
            // The whole list is stored as a single string under the column key.
            putValue(values, targetName, "(" + builder.toString() + ")", merge);
        }
        else if (criteria instanceof Parameter)
        {
            Literal literal = (criteria == null) ? null : criteria.getLiteral();
            // A NULL literal produces no entry.
            if ((literal != null) && (literal.getType() != ValueType.NULL))
            {
                String value;
                // For decimal, double and float columns, a NUMBER literal uses the shared
                // NUMBER_CONVERTER, and any other literal uses the connection's converter.
                if ((Types.DECIMAL == columnInfo.getDataType()) || (Types.DOUBLE == columnInfo.getDataType()) ||
                    (Types.FLOAT == columnInfo.getDataType()))
                {
                    if (literal.getType() == ValueType.NUMBER)
                    {
                        value = formatter.format(ValueFormatter.NUMBER_CONVERTER.convert(literal.getValue(null), columnInfo.getDataType(), columnInfo.getScale()));
                    }
                    else
                    {
                        value = formatter.format(converter.convert(literal.getValue(null), columnInfo.getDataType(), columnInfo.getScale()));
                    }
                }
                else if ((Types.TIMESTAMP == columnInfo.getDataType()) || (Types.DATE == columnInfo.getDataType()))
                {
                    String text = literal.getValue(null);
                    Object raw;
                    // If a date or timestamp literal cannot be converted, the raw text is kept
                    // when the connection's SupportsDateLiterals setting is true; otherwise the
                    // FunctionException propagates.
                    try
                    {
                        raw = converter.convert(text, columnInfo.getDataType(), columnInfo.getScale());
                    }
                    catch (FunctionException ex)
                    {
                        if (connection.getBooleanSetting(SettingKey.SupportsDateLiterals, false))
                        {
                            raw = text;
                        }
                        else
                        {
                            throw ex;
                        }
                    }
                    value = formatter.format(raw);
                }
                else
                {
                    value = literal.getValue(null);
                }
                if (value != null)
                {
                    putValue(values, targetName, value, merge);
                }
            }
        }
    }

    /**
     * Loads metadata for the tables of the parsed statement on the first call. If loading throws,
     * the empty table stays cached, so later lookups return null and columns fall back to VARCHAR
     * 2000.
     */
    private Hashtable<String, ColumnMetadata> getTableMetadata()
    {
        if (tableMetadata == null)
        {
            tableMetadata = new Hashtable<String, ColumnMetadata>();
            if (statementInfo.getParsedStatement() != null)
            {
                try
                {
                    tableMetadata = connection.loadTableMetadata(statementInfo.getParsedStatement());
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }
        return tableMetadata;
    }

    /**
     * Throws ColumnDoesNotExistException for a column missing from the metadata. It throws
     * ReadOnlyException for a read-only column unless the connection property
     * allowreadonlycolumnsinupdate is true.
     */
    private static void validateUpdateColumn(ConnectionHolder connection, FunctionExpression func, ColumnMetadata meta) throws Exception
    {
        if (meta.hasColumn(func.getName()) == false)
        {
            throw MessageUtil.createException("ColumnDoesNotExistException", "The column [{0}] does not exist", new Object[]{func.getName()});
        }
        if (connection.getBooleanProperty("allowreadonlycolumnsinupdate", false) == false)
        {
            if (meta.isReadOnly(func.getName()))
            {
                throw MessageUtil.createException("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[]{func.getName()});
            }
        }
    }

    private static BoundValue findParameter(BoundValueList params, String name)
    {
        return MetaDataUtil.findBoundValue(params, name);
    }

    /**
     * Cuts the name at the first '#', so "Price#2" gives "Price". If nothing precedes the '#',
     * every '#' is replaced by '_' instead, so "#x" gives "_x". A name without '#' is returned
     * unchanged.
     */
    private static String stripHashSuffix(String name)
    {
        if (name.contains("#"))
        {
            String base = name.substring(0, name.indexOf('#'));
            if (StringUtil.isEmpty(base))
            {
                base = StringUtil.replace(name, "#", "_");
            }
            return base;
        }
        return name;
    }

    private void putValue(Hashtable values, String key, String value, boolean merge)
    {
        // The '#' suffix is removed from the key unless FlexibleSchema is on.
        String mappedKey = Settings.current.isEnabled(SettingKey.FlexibleSchema) ? key : stripHashSuffix(key);
        // With UseMappedInput, each call stores the real key under map:mappednameN, uses
        // mappednameN as the key and advances the counter. For a first call on Price, that gives
        // map:mappedname1 -> Price and mappedname1 -> value. Keys are therefore distinct per call,
        // so no merging happens in this mode.
        if (Settings.current.isEnabled(SettingKey.UseMappedInput))
        {
            values.put("map:" + "mappedname" + mappedIndex, mappedKey);
            mappedKey = "mappedname" + mappedIndex++;
        }
        // Merging turns an existing String into a List of the old and new values and appends to an
        // existing List, so '1' then '2' gives [1, 2]. Without merge, the new value replaces the
        // old one.
        if (values.containsKey(mappedKey) && merge)
        {
            Object existing = values.get(mappedKey);
            if (existing instanceof List)
            {
                ((List) existing).add(value);
            }
            else
            {
                String previous = (String) existing;
                values.remove(mappedKey);
                List list = new ArrayList();
                list.add(previous);
                list.add(value);
                values.put(mappedKey, list);
            }
        }
        else
        {
            values.put(mappedKey, value);
        }
    }
}
