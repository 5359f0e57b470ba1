/*
 * Holds rows and columns in memory and serves them through a cursor (next, previous, absolute) or
 * by index. Rows arrive ready-made through load(columns, rows) or by running a SELECT. In that
 * case the model executes the FROM into a node whose layout maps columns to places, and the
 * evaluator filters by WHERE. The rows are then grouped and checked against HAVING, projected
 * through the select list, sorted, deduplicated and trimmed by OFFSET and LIMIT. Column
 * descriptions are built last, because computed columns take their type from the kept rows.
 */
package PriviRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Rows held in memory with their columns, read like any result. load runs a SELECT on the rows
 * its tables give: joins, WHERE, GROUP BY with aggregates, HAVING, the select list, DISTINCT,
 * ORDER BY, OFFSET and LIMIT.
 */
public class ResultBuilder implements ResultSet2 {
	/**
	 * Executes the query's FROM; the two-argument constructor leaves it null.
	 */
	private final ExecModel model;
	protected Column[] columns = new Column[0];
	protected final List<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * Cursor index: -1 before the first row; next stops raising it at rows.size().
	 */
	private int position = -1;
	/**
	 * Below 0 means no cap; only next reads it, answering false once the cursor reaches it.
	 */
	private int rowLimit = -1;
	/**
	 * Reported by getUpdateCount; -1 unless withCount sets it.
	 */
	private int updateCount = -1;
	/**
	 * Allocates each output row; load swaps in the statement's own factory when it has one.
	 */
	private RowFactory rowFactory = new RowFactory(null);

	public ResultBuilder(ExecModel model) {
		this.model = model;
	}

	/**
	 * Rows given in full, for a source that is not the engine; the options are not used.
	 */
	public ResultBuilder(Object source, Object options) {
		this((ExecModel) null);
	}

	/**
	 * Takes the given columns and rows, each row a Vector of values in column order.
	 */
	public ResultBuilder load(ColumnInfo[] columns, Vector<Vector> rows) {
		// The columns are replaced, but the rows are appended to any already held.
		this.columns = toColumns(columns);
		for (Vector row : rows) {
			this.rows.add(row.toArray());
		}
		return this;
	}

	public ResultBuilder withCount(int count) {
		updateCount = count;
		return this;
	}

	public RowSource build() {
		return this;
	}

	public RowSource getRowSource() {
		return this;
	}

	static Column[] toColumns(ColumnInfo[] columns) {
		Column[] result = new Column[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Entries that already are a Column are kept as they are; the others are copied with
			// their position as ordinal.
			result[i] = columns[i] instanceof Column ? (Column) columns[i] : copy(columns[i], columns[i].getColumnAlias(), i);
		}
		return result;
	}

	static Column copy(ColumnInfo c, String alias, int ordinal) {
		// Keeps the source metadata but takes the given ordinal and uses the alias as the label,
		// falling back to the column name when the alias is null.
		return new ColumnInfoImpl(ordinal, c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getOriginalTableName(), c.getColumnName(),
				alias == null ? c.getColumnName() : alias, c.getDataType(), c.getSubType(), c.getColumnSize(), c.getPrecision(), c.getScale(),
				c.isKey(), c.isAutoIncrement(), c.isReadOnly(), c.isNullable(), false, false, false, c.getDefaultValue(), c.getDescription(),
				c.getProperties());
	}

	/**
	 * Runs the query of the handle, which must be a SELECT, with the handle's bound values.
	 */
	public void load(QueryHandle handle, int maxRows, Decomposer decomposer) throws Exception {
		// A root that is not a ParseContext cannot be run on rows and throws.
		QueryBase root = handle.getRequest().getStatement().getRoot();
		if (!(root instanceof ParseContext)) {
			throw new SqlException("ExecModel", "Only a SELECT can be run on the rows.");
		}
		if (handle.getRequest().getStatement().getRowFactory() != null) {
			rowFactory = handle.getRequest().getStatement().getRowFactory();
		}
		// The handle's getParameters builds the bound list from the handle's columns.
		run((ParseContext) root, handle.getParameters(), maxRows);
	}

	/**
	 * Runs a SELECT; maxRows above 0 caps the rows kept.
	 */
	public void run(ParseContext written, BoundValueList parameters, int maxRows) throws Exception {
		// Calls are rewritten before evaluation: COALESCE to CASE, TRUNCATE, UTC_DATE() and INDEXOF.
		ParseContext query = (ParseContext) new IndexOffsetRewriter(RewriteContext.forEngine(), 0, true, false).rewrite(written);
		NodeContext context = new NodeContext(query, parameters, maxRows);
		// Executing the node yields both the joined rows and the layout that maps column
		// references to places in each row.
		ExecNode from = model.executeNode(query, context, null, NodeMode.NONE);
		from.execute();
		ExpressionEvaluator.Layout layout = from.getLayout();
		ExpressionEvaluator evaluator = new ExpressionEvaluator(layout, parameters, model);

		List<Object[]> source = new ArrayList<Object[]>();
		for (Object[] row : from.getRows()) {
			if (evaluator.test(query.getWhere(), row, null)) {
				source.add(row);
			}
		}

		// Aggregates alone also group: SELECT COUNT(*) with no GROUP BY puts every row into one
		// group.
		boolean grouped = !query.getGroupBy().isEmpty() || query.getHaving() != null;
		for (FunctionExpression item : query.getColumns()) {
			grouped |= ExpressionEvaluator.hasAggregate(item);
		}
		List<List<Object[]>> groups = new ArrayList<List<Object[]>>();
		if (grouped) {
			LinkedHashMap<List<Object>, List<Object[]>> byKey = new LinkedHashMap<List<Object>, List<Object[]>>();
			for (Object[] row : source) {
				List<Object> key = new ArrayList<Object>();
				for (Expression e : query.getGroupBy()) {
					Object v = evaluator.evaluate(e, row, null);
					// Keys are normalized so 'ABC' and 'abc' share a group, and so do 2 and 2.00
					// (both become decimal 2).
					key.add(v instanceof String ? ((String) v).toLowerCase() : v instanceof Number ? Conversions.toDecimal(v).stripTrailingZeros() : v);
				}
				byKey.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
			}
			// With no input rows and no GROUP BY, one empty group is added, so an aggregate over
			// nothing still gives one output row.
			if (byKey.isEmpty() && query.getGroupBy().isEmpty()) {
				byKey.put(new ArrayList<Object>(), new ArrayList<Object[]>());
			}
			for (List<Object[]> group : byKey.values()) {
				if (evaluator.test(query.getHaving(), null, group)) {
					groups.add(group);
				}
			}
		}

		// The select list: each item gives one column, * every column and t.* the columns of t; a
		// bare table reference (not t.* as written) gives the key columns of its table.
		List<Expression> items = new ArrayList<Expression>();
		// places holds -1 for computed items; items holds null for items copied straight from a
		// place.
		List<Integer> places = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (FunctionExpression item : query.getColumns()) {
			if (item instanceof AllColumns) {
				// A plain * has no table places, so every place passes; t.* keeps only that
				// table's places.
				int[] tablePlaces = item instanceof TableReference ? layout.placesOf(((TableReference) item).getTable()) : null;
				if (item instanceof TableReference && tablePlaces == null) {
					throw new SqlException("ExecModel", "The table [" + ((TableReference) item).getTable().getName() + "] is not in the query.");
				}
				for (int p = 0; p < layout.getWidth(); p++) {
					// This is an exact class test: a subclass of TableReference passes every
					// column of its table, while TableReference itself passes only the key
					// columns.
					if ((tablePlaces == null || contains(tablePlaces, p)) && (item.getClass() != TableReference.class || layout.getColumn(p).isKey())) {
						items.add(null);
						places.add(p);
						names.add(layout.getColumn(p).getColumnName());
					}
				}
			} else {
				// A column reference without a value is read by place; anything else is evaluated
				// per row or group.
				boolean column = item instanceof ColumnExpression && item.getValue() == null;
				items.add(column ? null : item);
				places.add(column ? layout.resolve(((ColumnExpression) item).getTableReference(), item.getName()) : -1);
				names.add(item.hasAlias() ? item.getAlias() : item.getName());
			}
		}

		List<Object[]> units = new ArrayList<Object[]>();
		for (Object unit : grouped ? groups : source) {
			Object[] row = grouped ? null : (Object[]) unit;
			@SuppressWarnings("unchecked")
			List<Object[]> group = grouped ? (List<Object[]>) unit : null;
			Object[] out = rowFactory.newRow(items.size());
			for (int i = 0; i < out.length; i++) {
				// In a grouped query a plain column takes its value from the group's first row, or
				// null for an empty group.
				Object[] first = row != null ? row : group.isEmpty() ? null : group.get(0);
				out[i] = items.get(i) != null ? evaluator.evaluate(items.get(i), row, group) : first == null ? null : first[places.get(i)];
			}
			// Sort keys are computed now, while the row and group are still at hand, because ORDER
			// BY may use expressions outside the select list.
			Object[] keys = new Object[query.getOrderBy().size()];
			for (int k = 0; k < keys.length; k++) {
				keys[k] = orderValue(query.getOrderBy().get(k).getExpression(), names, out, evaluator, row, group);
			}
			units.add(new Object[] { out, keys });
		}
		if (!query.getOrderBy().isEmpty()) {
			units.sort(new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					Object[] ka = (Object[]) a[1];
					Object[] kb = (Object[]) b[1];
					for (int k = 0; k < ka.length; k++) {
						int c;
						try {
							// NULL sorts first in ascending order.
							c = ka[k] == null ? (kb[k] == null ? 0 : -1) : kb[k] == null ? 1 : ExpressionEvaluator.compareValues(ka[k], kb[k]);
						} catch (Exception e) {
							// The comparator cannot throw checked exceptions, so the failure
							// leaves sort as an IllegalArgumentException.
							throw new IllegalArgumentException(e.getMessage(), e);
						}
						if (c != 0) {
							// Negating the result for descending order also puts NULLs last.
							return query.getOrderBy().get(k).isDescending() ? -c : c;
						}
					}
					return 0;
				}
			});
		}

		int offset = query.getOffset() == null ? 0 : Conversions.toDecimal(evaluator.evaluate(query.getOffset(), null, null)).intValue();
		int limit = query.getLimit() == null ? -1 : Conversions.toDecimal(evaluator.evaluate(query.getLimit(), null, null)).intValue();
		// maxRows only tightens the limit: LIMIT 50 with maxRows 10 keeps 10, no LIMIT with
		// maxRows 10 keeps 10, and maxRows 0 changes nothing.
		if (maxRows > 0 && (limit < 0 || maxRows < limit)) {
			limit = maxRows;
		}
		// DISTINCT uses the same normalization as grouping and runs before OFFSET, so the offset
		// counts rows left after duplicates are removed.
		List<List<Object>> seen = new ArrayList<List<Object>>();
		for (Object[] unit : units) {
			Object[] out = (Object[]) unit[0];
			if (query.isDistinct()) {
				List<Object> key = distinctKey(out);
				if (seen.contains(key)) {
					continue;
				}
				seen.add(key);
			}
			// Example: OFFSET 2 LIMIT 3 over 10 distinct units keeps the third to fifth; later
			// units are passed over.
			if (offset > 0) {
				offset--;
			} else if (limit < 0 || rows.size() < limit) {
				rows.add(out);
			}
		}

		// Built after the rows are kept so that typeOf can look at their values.
		columns = new Column[items.size()];
		for (int i = 0; i < columns.length; i++) {
			if (places.get(i) >= 0) {
				columns[i] = copy(layout.getColumn(places.get(i)), names.get(i), i);
			} else {
				// A computed column uses its name as both column name and label, with size 2000.
				columns[i] = new ColumnInfoImpl(i, null, null, null, null, names.get(i), names.get(i), typeOf(i), 0, 2000, 0, 0,
						false, false, true, true, false, false, false, null, null, null);
			}
		}
	}

	/**
	 * An ORDER BY item: a select-list alias or position, or an expression on the row or group.
	 */
	private static Object orderValue(Expression e, List<String> names, Object[] out, ExpressionEvaluator evaluator, Object[] row,
			List<Object[]> group) throws Exception {
		// A numeric literal is a 1-based select-list position: ORDER BY 2 reads out[1].
		if (e instanceof Parameter && ((Parameter) e).getValue() instanceof Number) {
			return out[((Number) ((Parameter) e).getValue()).intValue() - 1];
		}
		// An unqualified name matching a select-list name or alias, ignoring case, takes the
		// output value; otherwise the expression is evaluated.
		if (e instanceof ColumnExpression && ((ColumnExpression) e).getTableReference() == null && ((ColumnExpression) e).getValue() == null) {
			int i = indexOfIgnoreCase(names, ((ColumnExpression) e).getName());
			if (i >= 0) {
				return out[i];
			}
		}
		return evaluator.evaluate(e, row, group);
	}

	private static int indexOfIgnoreCase(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase(names.get(i))) {
				return i;
			}
		}
		return -1;
	}

	private static List<Object> distinctKey(Object[] out) {
		List<Object> key = new ArrayList<Object>();
		for (Object v : out) {
			key.add(v instanceof String ? ((String) v).toLowerCase() : v instanceof Number ? Conversions.toDecimal(v).stripTrailingZeros() : v);
		}
		return key;
	}

	/**
	 * The JDBC type of a computed column, from its first non-null value.
	 */
	private int typeOf(int column) {
		for (Object[] row : rows) {
			Object v = row[column];
			if (v != null) {
				// java.sql.Date is tested before java.util.Date, its superclass; Double maps to
				// DOUBLE and other non-Integer, non-Long numbers to DECIMAL.
				return v instanceof Integer ? Types.INTEGER : v instanceof Long ? Types.BIGINT : v instanceof Number
						? (v instanceof Double ? Types.DOUBLE : Types.DECIMAL) : v instanceof Boolean ? Types.BOOLEAN
						: v instanceof java.sql.Date ? Types.DATE : v instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
			}
		}
		// With no kept rows, or only nulls, the type is VARCHAR.
		return Types.VARCHAR;
	}

	private static boolean contains(int[] places, int p) {
		for (int x : places) {
			if (x == p) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean next() throws Exception {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size() && (rowLimit < 0 || position < rowLimit);
	}

	@Override
	public boolean previous() throws Exception {
		if (position >= 0) {
			position--;
		}
		return position >= 0;
	}

	@Override
	public boolean absolute(int row) throws Exception {
		// The row number is 1-based: absolute(1) moves to the first row, and absolute(0) goes
		// before the first and returns false.
		position = row - 1;
		return position >= 0 && position < rows.size();
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public Column[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getObject(int ordinal) throws Exception {
		// Reading is only allowed while the cursor is on a row.
		if (position < 0 || position >= rows.size()) {
			throw new SqlException("ExecModel", "The cursor is not on a row.");
		}
		return rows.get(position)[ordinal];
	}

	@Override
	public Object getObjectAt(int row, int ordinal) throws Exception {
		// Uses a 0-based row index and ignores the cursor.
		return rows.get(row)[ordinal];
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return rows.size();
	}

	@Override
	public int getUpdateCount() throws Exception {
		return updateCount;
	}

	@Override
	public void setRowLimit(int limit) {
		rowLimit = limit;
	}

	@Override
	public void setListener(ResultSetListener listener) {
	}
}
