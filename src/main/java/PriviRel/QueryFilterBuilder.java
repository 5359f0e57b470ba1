/*
 * Turns a parsed SELECT query into an XML request fragment, using column metadata from source.
 * buildQuery resets the shared filterValues and rangeFilters, then walks the WHERE tree with
 * appendCondition, which writes equality and multi-value elements at once and collects range
 * items. appendRanges then turns the collected items into RangeFilter or single Filter elements,
 * and IncludeRetElement or OwnerID tags are added last for the selected columns. Each column's
 * properties decide its element path and filter type, and the lenient flag decides whether
 * unsupported conditions are dropped or raise SqlException. extractValues separately maps column
 * names to normalized literal values.
 */
package PriviRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class QueryFilterBuilder
{
    /**
     * Column metadata that supplies element paths, filter types and SQL types; setSource replaces
     * it.
     */
    private ColumnMetadata source = new ColumnMetadata();
    /**
     * When true, unsupported operators, OR conditions and unknown filter types are skipped instead
     * of throwing SqlException.
     */
    private boolean lenient = true;
    /**
     * Range items collected by appendCondition in condition order and emptied by appendRanges.
     */
    private ArrayList<FilterItem> rangeFilters = new ArrayList<FilterItem>();

    public void setSource(ColumnMetadata value) { 	source = value; 	}
    public void setLenient(boolean value) { 	lenient = value; 	}

    public String buildQuery(SelectQuery query) throws SqlException
    {
        StringBuilder sb = new StringBuilder();

        // appendCondition adds to both collections, so state from an earlier build must not carry
        // over into this one.
        filterValues = new HashMap<String, String>(); // clear the hashtable on a new query build
        rangeFilters.clear();

        if (query.getWhere() != null)
        {
            // Array columns are not filtered here, because doArrayFilters is false.
            appendCondition(query.getWhere(), sb, false);
        }

        StringBuilder xml = new StringBuilder();
        xml.append(sb.toString());

        // Range and single filters are placed after the equality and multi-value elements already
        // in the buffer.
        appendRanges(xml);

        //------------------------------------------------
        // include any returnable fields
        //------------------------------------------------
        //  IncludeRetElement is a multi-use tag
        //
        //  e.g.
        //      <IncludeRetElement>Notes</IncludeRetElement>
        //      <IncludeRetElement>IsProductCode</IncludeRetElement>
        //------------------------------------------------

        if (query.getColumns() != null)
        {
            ExpressionList selectedCols = query.getColumns();
            Hashtable hash = new Hashtable();

            for (int i = 0; i < selectedCols.size(); i++)
            {
                FunctionExpression col = (FunctionExpression)selectedCols.get(i);
                // Only the keys are used; names are lower-cased here and again when matched
                // against source, so matching ignores case and a repeated column counts once.
                hash.put(col.getName().toLowerCase(), i);
            }

            // Only a lone * counts as selecting everything; * listed together with other columns
            // goes to the per-column branch.
            if (hash.size() == 1 && hash.containsKey("*"))
            {
                // all columns were selected; request OwnerID 0

                if (xml.indexOf("<OwnerID>") < 0 &&
                    !query.getTableName().toLowerCase().equals("pricediscounts") &&
                    !query.getTableName().toLowerCase().equals("pricediscountitems"))
                {
                    // do not request ownerID on the price discounts

                    xml.append("<OwnerID>0</OwnerID>");
                }
            }
            else
            {
                // Only columns known to source can produce elements, so selected names missing
                // from it add nothing.
                for (ColumnInfo col : source.getColumns())
                {
                    if (hash.containsKey(col.getName().toLowerCase()))
                    {
                        // the column was requested in the query text

                        String element = col.getProperty("other:includeElement"); // see if the column uses a special tag

                        // A property with a comma after its first character is split into several
                        // elements, e.g. Notes,IsProductCode gives one IncludeRetElement tag for
                        // each part; otherwise the property is used whole. A tag is added only
                        // when its exact text is not already in xml.
                        if (!TextUtil.isNullOrEmpty(element))
                        {
                            // a comma separated value lists several elements

                            if (element.indexOf(',') > 0)
                            {
                                String[] parts = TextUtil.split(element, ",");

                                for (String part : parts)
                                {
                                    if (xml.indexOf("<IncludeRetElement>" + part + "</IncludeRetElement>") < 0)
                                    {
                                        xml.append("<IncludeRetElement>").append(part).append("</IncludeRetElement>");
                                    }
                                }
                            }
                            else
                            {
                                if (xml.indexOf("<IncludeRetElement>" + element + "</IncludeRetElement>") < 0)
                                {
                                    xml.append("<IncludeRetElement>").append(col.getProperty("other:includeElement")).append("</IncludeRetElement>");
                                }
                            }
                        }
                        else
                        {
                            if (xml.indexOf("<IncludeRetElement>" + col.getName() + "</IncludeRetElement>") < 0)
                            {
                                // not a special field; just request the field as an IncludeRetElement

                                xml.append("<IncludeRetElement>").append(col.getName()).append("</IncludeRetElement>");
                            }
                        }
                    }
                }

                // OwnerID is added once, when some element already mentions DataExtRet and no
                // OwnerID tag is present yet.
                if (xml.indexOf("DataExtRet") > 0 &&
                    xml.indexOf("<OwnerID>") < 0)
                {
                    xml.append("<OwnerID>0</OwnerID>");
                }
            }

            if (xml.length() > 0)
            {
                return xml.toString();
            }
            else
            {
                return "";
            }
        }
        else
        {
            // Without a column list the result is empty, including any filters built above.
            return "";
        }
    }

    /**
     * Raw filter values keyed by element path and refilled on each buildQuery; appendCondition
     * needs this map to be non-null.
     */
    public HashMap<String, String> filterValues;

    /**
     * Reads the literal on the right of each criterion and skips empty values and NULL or unknown
     * literals. Dates are reformatted but not shifted, because a new FilterItem's operator is
     * NONE.
     */
    public Hashtable extractValues(Statement2 filter) throws SqlException
    {
        Hashtable result = new Hashtable();

        ExpressionList criteria = filter.getColumns();
        ArrayList ranges = new ArrayList();

        for (FunctionExpression ex : (ExpressionList<FunctionExpression>)criteria)
        {
            FilterItem item = new FilterItem();

            resolveValue((DateFormatSpec)ex.getRight(), item);

            if (!TextUtil.isNullOrEmpty(item.value))
            {
                item.field = source.getColumn(ex.getName());
                item.xPath = item.field.getName();

                normalizeDate(item);

                // Keys are lower-cased column names, e.g. column Price gives the key price.
                result.put(item.xPath.toLowerCase(), item.value);
            }
        }

        return result;
    }

    /**
     * TIMESTAMP is written as date-time text and DATE as date text. Strict > shifts by +1 and strict <
     * by -1, without changing the operator. Other types are left as they are.
     */
    private void normalizeDate(FilterItem item) throws SqlException
    {
        // Rewrites item.value in place, so an item with a strict operator must pass through here
        // only once, or it is shifted twice; columns of other types keep their value untouched.
        int colType = item.field.getType();

        if (colType == Types.TIMESTAMP)
        {
            DateTimeValue dtv = DateTimeValue.parseDateTime(item.value, false, true);

            if (item.operator == ComparisonOperator.BIGGER)
            {
                dtv.shiftTime(1);
            }
            else if (item.operator == ComparisonOperator.SMALLER)
            {
                dtv.shiftTime(-1);
            }

            item.value = dtv.format("yyyy-MM-dd'T'HH:mm:sszzz");
        }
        else if (colType == Types.DATE)
        {
            DateTimeValue dtv = DateTimeValue.parseDate(item.value);

            if (item.operator == ComparisonOperator.BIGGER)
            {
                dtv.shiftDate(1);
            }
            else if (item.operator == ComparisonOperator.SMALLER)
            {
                dtv.shiftDate(-1);
            }

            item.value = dtv.format("yyyy-MM-dd");
        }
    }

    /**
     * Walks an AND tree depth first, first operand before second, so the output order follows the
     * WHERE text; each leaf must be a Comparison.
     */
    public void appendCondition(Expression exp, StringBuilder buffer, boolean doArrayFilters) throws SqlException
    {
        if (exp instanceof AndCondition)
        {
            AndCondition ac = (AndCondition)exp;

            // In lenient mode an OR drops its whole subtree, including any AND conditions beneath
            // it.
            if (ac.getLogicalOperator() == LogicalOperator.Or)
            {
                if (lenient)
                {
                    return;
                }
                else
                {
                    throw new SqlException("QBPOSQueryItemImpl", "Invalid logical operator.  Only the AND operator is supported.");
                }
            }

            appendCondition(ac.getFirst(), buffer, doArrayFilters);
            appendCondition(ac.getSecond(), buffer, doArrayFilters);
        }
        else
        {
            FilterItem item = toFilter((Comparison)exp);

            // Leaves whose column could not be resolved have a null field and are skipped, as are
            // array columns unless doArrayFilters is set.
            if (item.field != null && (!TextUtil.toBoolean(item.field.getProperty("IsArray"), false) || doArrayFilters))
            {
                typeName(item.field.getType()); // result is not used
                String filterType = TextUtil.valueOrDefault(item.field.getProperty("other:FilterType"), "");
                String path = item.xPath;
                String value = item.value;
                // The raw value is recorded before any date normalization.
                filterValues.put(path, value);

                StringBuilder xml = new StringBuilder();
                String symbol = operatorSymbol(item.operator);

                // The column's other:FilterType property picks the form: single allows only =,
                // range is deferred to appendRanges, multi emits one element per part, and
                // anything else is dropped or rejected depending on lenient.
                if (filterType.toLowerCase().equals("single"))
                {
                    if ("=".equals(symbol))
                    {
                        // The operator is = here, so the date is only reformatted and never
                        // shifted.
                        normalizeDate(item);
                        xml.append("<").append(path).append(">");
                        xml.append(StringUtil.escapeXml(item.value));
                        xml.append("</").append(path).append(">");
                    }
                    else if (!lenient)
                    {
                        throw new SqlException("QBPOSQueryItemImpl", "Invalid operator (" + symbol + ") for: " + path);
                    }
                }
                else if (filterType.toLowerCase().equals("range"))
                {
                    rangeFilters.add(item);
                }
                else if (filterType.toLowerCase().equals("multi"))
                {
                    // Splits on commas and emits one element per part.
                    String[] parts = TextUtil.split(value, ",");

                    // The operator is not checked in this branch; e.g. the value A,B on path Name
                    // gives <Name>A</Name><Name>B</Name>.
                    for (String part : parts)
                    {
                        xml.append("<").append(path).append(">");
                        xml.append(StringUtil.escapeXml(part));
                        xml.append("</").append(path).append(">");
                    }
                }
                else if (!lenient)
                {
                    throw new SqlException("QBPOSQueryItemImpl", "The QB POS API does not support filtering on " + path + ".");
                }

                // xml stays empty for range items and for leniently skipped operators.
                buffer.append(xml.toString());
            }
        }
    }

    /**
     * Consumes rangeFilters from the front: two adjacent items on the same path, compared without
     * case, are treated as a pair, and anything else becomes a single filter. Pairs form only from
     * items next to each other in condition order, so two bounds on one column with another
     * column's range condition between them become two single filters.
     */
    private void appendRanges(StringBuilder xml) throws SqlException
    {
        FilterItem leftFilt;
        FilterItem rightFilt;

        while (rangeFilters.size() > 0)
        {
            leftFilt = rangeFilters.get(0);

            if (rangeFilters.size() > 1 && rangeFilters.get(0).xPath.toLowerCase().equals(rangeFilters.get(1).xPath.toLowerCase()))
            {
                // a range filter exists for this column

                rightFilt = rangeFilters.get(1);

                FilterItem lowerBound = null;
                FilterItem upperBound = null;

                // Each side is classed as a lower bound (> or >=) or an upper bound (< or <=);
                // when both sides are the same kind, the second one fills the slot and the other
                // slot stays null.
                if (leftFilt.operator == ComparisonOperator.BIGGER_EQUAL ||
                    leftFilt.operator == ComparisonOperator.BIGGER)
                {
                    lowerBound = leftFilt;
                }
                else if (leftFilt.operator == ComparisonOperator.SMALLER ||
                         leftFilt.operator == ComparisonOperator.SMALLER_EQUAL)
                {
                    upperBound = leftFilt;
                }

                if (rightFilt.operator == ComparisonOperator.BIGGER_EQUAL ||
                    rightFilt.operator == ComparisonOperator.BIGGER)
                {
                    lowerBound = rightFilt;
                }
                else if (rightFilt.operator == ComparisonOperator.SMALLER ||
                         rightFilt.operator == ComparisonOperator.SMALLER_EQUAL)
                {
                    upperBound = rightFilt;
                }

                // E.g. Price >= 5 and Price < 10 give
                // <PriceRangeFilter><FromPrice>5</FromPrice><ToPrice>10</ToPrice></PriceRangeFilter>;
                // the operators are not written and only decide any date shift.
                if (lowerBound != null && upperBound != null)
                {
                    // both bounds are present

                    normalizeDate(lowerBound);
                    normalizeDate(upperBound);

                    xml.append("<").append(lowerBound.xPath).append("RangeFilter>");
                    xml.append("<From").append(lowerBound.xPath).append(">");
                    xml.append(StringUtil.escapeXml(lowerBound.value));
                    xml.append("</From").append(lowerBound.xPath).append(">");
                    xml.append("<To").append(upperBound.xPath).append(">");
                    xml.append(StringUtil.escapeXml(upperBound.value));
                    xml.append("</To").append(upperBound.xPath).append(">");
                    xml.append("</").append(lowerBound.xPath).append("RangeFilter>");
                }
                else
                {
                    // With a bound missing, non-lenient mode throws. Lenient mode emits leftFilt
                    // as a single filter when one bound was found, and nothing when neither
                    // operator is a bound.
                    if (!lenient)
                    {
                        String leftOperator = operatorSymbol(lowerBound == null ? leftFilt.operator : rightFilt.operator);
                        throw new SqlException("QBPOSQueryItemImpl", "Invalid condition (" + leftOperator + ") for: " + leftFilt.xPath + ". When specifying a range filter, you must set the lower bound with >= and the upper bound with <.");
                    }
                    else
                    {
                        // fall back to a regular filter for the first value

                        if (lowerBound != null)
                        {
                            xml.append(appendSingleFilter(leftFilt));
                        }
                        else if (upperBound != null)
                        {
                            xml.append(appendSingleFilter(leftFilt));
                        }
                    }
                }

                // Both items leave the list whatever was emitted, so each pass shrinks it and the
                // loop ends.
                rangeFilters.remove(leftFilt);
                rangeFilters.remove(rightFilt);
            }
            else
            {
                // there is no range filter.  Just append a regular filter

                xml.append(appendSingleFilter(leftFilt));
                rangeFilters.remove(leftFilt);
            }
        }
    }

    /**
     * Builds <PathFilter>criterion</PathFilter>; e.g. Price > 10 on a numeric column gives
     * <PriceFilter><MatchNumericCriterion>GreaterThan</MatchNumericCriterion><Price>10</Price></PriceFilter>.
     */
    private String appendSingleFilter(FilterItem filterItem) throws SqlException
    {
        StringBuilder buffer = new StringBuilder();
        int colType = filterItem.field.getType();
        String path = filterItem.xPath;
        // The symbol must be read before the operator is reset below.
        String symbol = operatorSymbol(filterItem.operator);
        // A lone bound keeps its strict operator, so its date is reformatted but not shifted.
        filterItem.operator = ComparisonOperator.NONE;
        normalizeDate(filterItem);

        try
        {
            String criterion;
            String value = StringUtil.escapeXml(filterItem.value);

            // VARCHAR is handled as text, DATE and TIMESTAMP as dates, and every other type as a number,
            // matching typeName.
            if (colType == Types.VARCHAR)
            {
                criterion = stringCriterion(value, filterItem.xPath, symbol);
            }
            else if (colType == Types.DATE || colType == Types.TIMESTAMP)
            {
                criterion = numericRangeCriterion(value, filterItem.xPath, symbol);
            }
            else
            {
                criterion = numericCriterion(value, filterItem.xPath, symbol);
            }

            buffer.append("<").append(path).append("Filter>").append(criterion).append("</").append(path).append("Filter>");

            return buffer.toString();
        }
        catch (SqlException ex)
        {
            if (lenient)
            {
                // the operator is not supported for this field; skip the filter

                return "";
            }
            else
            {
                // not lenient.  Let the exception be thrown.

                throw ex;
            }
        }
    }

    /**
     * Maps a java.sql.Types code to a type name; any code not listed, such as INTEGER or BIGINT,
     * maps to integer.
     */
    private String typeName(int type)
    {
        if (type == Types.DATE || type == Types.TIMESTAMP)
        {
            return "datetime";
        }
        else if (type == Types.VARCHAR)
        {
            return "string";
        }
        else if (type == Types.BOOLEAN)
        {
            return "boolean";
        }
        else if (type == Types.DOUBLE)
        {
            return "double";
        }
        else if (type == Types.DECIMAL)
        {
            return "decimal";
        }
        else
        {
            return "integer";
        }
    }

    /**
     * Returns null for operators not listed, such as NONE.
     */
    private String operatorSymbol(ComparisonOperator op)
    {
        if (ComparisonOperator.EQUAL == op)
        {
            return "=";
        }
        else if (ComparisonOperator.BIGGER_EQUAL == op)
        {
            return ">=";
        }
        else if (ComparisonOperator.BIGGER == op)
        {
            return ">";
        }
        else if (ComparisonOperator.SMALLER_EQUAL == op)
        {
            return "<=";
        }
        else if (ComparisonOperator.SMALLER == op)
        {
            return "<";
        }
        else if (ComparisonOperator.NOT_EQUAL == op)
        {
            return "!=";
        }
        else if (ComparisonOperator.LIKE == op)
        {
            return "LIKE";
        }
        else
        {
            return null;
        }
    }

    /**
     * A column on either side supplies field and path, and a literal supplies value. When the
     * column is on the right the operator is mirrored, so 5 < Qty becomes Qty > 5.
     */
    private FilterItem toFilter(Comparison exp) throws SqlException
    {
        FilterItem item = new FilterItem();
        item.operator = exp.getOperator();

        try
        {
            if (exp.getLeft() instanceof ColumnExpression)
            {
                resolvePath((ColumnExpression)exp.getLeft(), item);
            }
            else if (exp.getLeft() instanceof DateFormatSpec)
            {
                resolveValue((DateFormatSpec)exp.getLeft(), item);
            }

            if (exp.getRight() instanceof ColumnExpression)
            {
                resolvePath((ColumnExpression)exp.getRight(), item);
                item.operator = invert(item.operator);
            }
            else if (exp.getRight() instanceof DateFormatSpec)
            {
                resolveValue((DateFormatSpec)exp.getRight(), item);
            }

            return item;
        }
        catch (SqlException ex)
        {
            throw ex;
        }
    }

    /**
     * Mirrors only the ordering operators; =, != and LIKE read the same both ways and pass through
     * unchanged.
     */
    private ComparisonOperator invert(ComparisonOperator op)
    {
        if (op == ComparisonOperator.BIGGER)
        {
            op = ComparisonOperator.SMALLER;
        }
        else if (op == ComparisonOperator.SMALLER)
        {
            op = ComparisonOperator.BIGGER;
        }
        else if (op == ComparisonOperator.BIGGER_EQUAL)
        {
            op = ComparisonOperator.SMALLER_EQUAL;
        }
        else if (op == ComparisonOperator.SMALLER_EQUAL)
        {
            op = ComparisonOperator.BIGGER_EQUAL;
        }

        return op;
    }

    /**
     * The path is the column's other:xPath property cut to its last segment when its first slash
     * is past index 0, e.g. ItemRet/Price gives Price while /Price stays whole; without the
     * property the column name is used. If getColumn throws, field stays null and appendCondition
     * skips the item.
     */
    private void resolvePath(ColumnExpression colex, FilterItem item) throws SqlException
    {
        try
        {
            item.field = source.getColumn(colex.getName());
            String path = item.field.getProperty("other:xPath");

            if (!TextUtil.isNullOrEmpty(path))
            {
                item.xPath = path.substring(path.indexOf('/') > 0 ? path.lastIndexOf('/') + 1 : 0);
            }
            else
            {
                item.xPath = item.field.getName();
            }
        }
        catch (SqlException ex)
        {
            // field not found
        }
    }

    /**
     * NULL and UNKNOWN literals leave value as the empty string, which extractValues skips.
     */
    private void resolveValue(DateFormatSpec exp, FilterItem item)
    {
        Literal lit = exp.getLiteral();

        if (lit.getType() != LiteralType.NULL && lit.getType() != LiteralType.UNKNOWN)
        {
            item.value = lit.asString(null);
        }
    }

    /**
     * Maps =, >, <, >= and <= to Equal, GreaterThan, LessThan, GreaterThanEqual and LessThanEqual;
     * any other symbol, such as != or LIKE, throws.
     */
    private static String numericCriterion(String value, String path, String operator) throws SqlException
    {
        StringBuilder buffer = new StringBuilder();

        if (operator.equalsIgnoreCase("="))
        {
            buffer.append("<MatchNumericCriterion>").append("Equal");
        }
        else if (operator.equalsIgnoreCase(">"))
        {
            buffer.append("<MatchNumericCriterion>").append("GreaterThan");
        }
        else if (operator.equalsIgnoreCase("<"))
        {
            buffer.append("<MatchNumericCriterion>").append("LessThan");
        }
        else if (operator.equalsIgnoreCase(">="))
        {
            buffer.append("<MatchNumericCriterion>").append("GreaterThanEqual");
        }
        else if (operator.equalsIgnoreCase("<="))
        {
            buffer.append("<MatchNumericCriterion>").append("LessThanEqual");
        }
        else
        {
            throw new SqlException("QBPOSQueryItemImpl", "Invalid operator (" + operator + ") for type Numeric: " + path);
        }

        buffer.append("</MatchNumericCriterion>");
        buffer.append("<").append(path).append(">").append(value).append("</").append(path).append(">");

        return buffer.toString();
    }

    /**
     * LIKE is mapped by where % sits: %abc% gives Contains, %abc gives EndsWith, abc% gives
     * StartsWith, and no % gives Equal.
     */
    private static String stringCriterion(String value, String path, String operator) throws SqlException
    {
        String result = "";

        if (operator.equalsIgnoreCase("LIKE"))
        {
            boolean safeLeftBound = value.startsWith("%");
            boolean safeRightBound = value.endsWith("%");

            // Every % is removed, inner ones too, so a%b searches for ab.
            value = value.replaceAll("%", "");

            StringBuilder buffer = new StringBuilder();

            if (safeLeftBound && safeRightBound)
            {
                buffer.append("<MatchStringCriterion>").append("Contains");
            }
            else if (safeLeftBound)
            {
                buffer.append("<MatchStringCriterion>").append("EndsWith");
            }
            else if (safeRightBound)
            {
                buffer.append("<MatchStringCriterion>").append("StartsWith");
            }
            else
            {
                buffer.append("<MatchStringCriterion>").append("Equal");
            }

            buffer.append("</MatchStringCriterion>");
            buffer.append("<").append(path).append(">").append(value).append("</").append(path).append(">");
            result = buffer.toString();
        }
        else if (operator.equalsIgnoreCase("="))
        {
            StringBuilder buffer = new StringBuilder();
            buffer.append("<MatchStringCriterion>").append("Equal").append("</MatchStringCriterion>");
            buffer.append("<").append(path).append(">").append(value).append("</").append(path).append(">");
            result = buffer.toString();
        }
        else if (operator.equalsIgnoreCase(">=") || operator.equalsIgnoreCase("<"))
        {
            // >= and < are rejected with a hint about alphabetic ranges, while >, <=, != and other
            // operators get the generic error below.
            throw new SqlException("QBPOSQueryItemImpl", "Invalid condition (" + operator + ") for: " + path + ". When specifying an alphabetic range, you must set the lower bound with >= and the upper bound with <.");
        }
        else
        {
            throw new SqlException("QBPOSQueryItemImpl", "Invalid operator (" + operator + ") for type String: " + path);
        }

        return result;
    }

    /**
     * Produces the same markup as numericCriterion; appendSingleFilter uses it for DATE and
     * TIMESTAMP columns.
     */
    private static String numericRangeCriterion(String value, String path, String operator) throws SqlException
    {
        StringBuilder buffer = new StringBuilder();

        if (operator.equalsIgnoreCase("="))
        {
            buffer.append("<MatchNumericCriterion>").append("Equal");
        }
        else if (operator.equalsIgnoreCase(">"))
        {
            buffer.append("<MatchNumericCriterion>").append("GreaterThan");
        }
        else if (operator.equalsIgnoreCase("<"))
        {
            buffer.append("<MatchNumericCriterion>").append("LessThan");
        }
        else if (operator.equalsIgnoreCase(">="))
        {
            buffer.append("<MatchNumericCriterion>").append("GreaterThanEqual");
        }
        else if (operator.equalsIgnoreCase("<="))
        {
            buffer.append("<MatchNumericCriterion>").append("LessThanEqual");
        }
        else
        {
            throw new SqlException("QBPOSQueryItemImpl", "Invalid operator (" + operator + ") for type Numeric: " + path);
        }

        buffer.append("</MatchNumericCriterion>");
        buffer.append("<").append(path).append(">").append(value).append("</").append(path).append(">");

        return buffer.toString();
    }

    /**
     * One comparison reduced to a column, its element path, a literal value as text and an
     * operator; the empty strings and NONE mark parts not yet resolved.
     */
    class FilterItem
    {
        public String xPath = "";
        public String value = "";
        public ColumnInfo field = null;
        public ComparisonOperator operator = ComparisonOperator.NONE;
    }
}
