/*
 * Evaluates parsed expressions against rows that lay the columns of a query's tables side by side,
 * and against groups of such rows for aggregates. Layout records where each table's columns start,
 * and a column reference is resolved through it to a place in the row array. evaluate dispatches
 * on the node's type and recurses into its parts, so conditions, arithmetic, function calls, CASE
 * and scalar subqueries share one path. Parameters are looked up by name in the bound values given
 * at construction, and subqueries run through a ResultBuilder on the same model. For the
 * EvalContext form, prepare must be called first, since that form evaluates only the prepared
 * expression.
 */
package PriviRel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates expressions on the engine's rows. A row joins the columns of every table of a query
 * one after another, as its Layout says; an aggregate reads the rows of its group. Comparisons
 * with NULL are unknown (null), and a condition that is not true drops the row.
 */
public class ExpressionEvaluator {
	/**
	 * Where each table's columns stand in a joined row; tables are found by alias or name and
	 * columns by name, ignoring case.
	 */
	public static class Layout {
		/**
		 * The three lists run in parallel: index t in each describes the same table, and labels
		 * holds its alias then its name.
		 */
		final List<String[]> labels = new ArrayList<String[]>();
		final List<ColumnInfo[]> tables = new ArrayList<ColumnInfo[]>();
		final List<Integer> offsets = new ArrayList<Integer>();
		/**
		 * The sum of the column counts added so far, which is the offset the next table gets.
		 */
		int width;

		/**
		 * Adding a table of 3 columns and then one of 2 gives offsets 0 and 3 and a width of 5.
		 */
		public void add(String alias, String name, ColumnInfo[] columns) {
			labels.add(new String[] { alias, name });
			tables.add(columns);
			offsets.add(width);
			width += columns.length;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * The place of a column in the row; the table is null when the column is not qualified.
		 */
		public int resolve(Table qualifier, String column) throws SqlException {
			String table = qualifier == null ? null : qualifier.getName();
			int found = -1;
			for (int t = 0; t < tables.size(); t++) {
				String[] label = labels.get(t);
				// A qualifier must equal the table's alias or name; an unqualified column is
				// looked for in every table.
				if (table != null && !table.equalsIgnoreCase(label[0]) && !table.equalsIgnoreCase(label[1])) {
					continue;
				}
				ColumnInfo[] columns = tables.get(t);
				for (int c = 0; c < columns.length; c++) {
					if (column.equalsIgnoreCase(columns[c].getColumnName())) {
						// The search goes on after a match, so a name found in two tables, or
						// twice in one, is refused rather than taking the first.
						if (found >= 0) {
							throw new SqlException("ExecModel", "The column [" + column + "] is ambiguous.");
						}
						found = offsets.get(t) + c;
					}
				}
			}
			if (found < 0) {
				throw new SqlException("ExecModel", "The column [" + (table == null ? "" : table + ".") + column + "] does not exist.");
			}
			return found;
		}

		public ColumnInfo getColumn(int place) {
			// Walks back from the last table, and the first one whose offset is not past the place
			// owns it: with offsets 0 and 3, place 4 is column 1 of the second table.
			for (int t = tables.size() - 1; t >= 0; t--) {
				if (place >= offsets.get(t)) {
					return tables.get(t)[place - offsets.get(t)];
				}
			}
			throw new IndexOutOfBoundsException("Column " + place);
		}

		/**
		 * The columns of a table by alias or name, with their places; null for an unknown table.
		 */
		public int[] placesOf(Table table) {
			// The first table whose alias or name matches wins; later tables with the same label
			// are not reached.
			for (int t = 0; t < tables.size(); t++) {
				String[] label = labels.get(t);
				if (table.getName().equalsIgnoreCase(label[0]) || table.getName().equalsIgnoreCase(label[1])) {
					int[] places = new int[tables.get(t).length];
					for (int c = 0; c < places.length; c++) {
						places[c] = offsets.get(t) + c;
					}
					return places;
				}
			}
			return null;
		}
	}

	private final Layout layout;
	private final BoundValueList parameters;
	private final ExecModel model;

	public ExpressionEvaluator(Layout layout, BoundValueList parameters, ExecModel model) {
		this.layout = layout;
		this.parameters = parameters;
		this.model = model;
	}

	/**
	 * Set by prepare and read only by evaluate(EvalContext, Object[]).
	 */
	private Expression prepared;

	/**
	 * An evaluator for an expression of no row, such as a function of literals.
	 */
	public ExpressionEvaluator() {
		this(null, null, null);
	}

	/**
	 * Takes the expression evaluate(EvalContext, Object[]) evaluates.
	 */
	public ExpressionEvaluator prepare(Expression e) {
		prepared = e;
		return this;
	}

	public Object evaluate(EvalContext context, Object[] row) throws Exception {
		// The context is not read, and with no group an aggregate sees just this row.
		return evaluate(prepared, row, null);
	}

	/**
	 * Whether a condition holds for a row: true only, not false or unknown. A null condition holds.
	 */
	public boolean test(Expression condition, Object[] row, List<Object[]> group) throws Exception {
		return condition == null || Boolean.TRUE.equals(evaluate(condition, row, group));
	}

	public Object evaluate(Expression e, Object[] row, List<Object[]> group) throws Exception {
		if (e instanceof Parameter) {
			Parameter p = (Parameter) e;
			// A literal carries its own value; only a real parameter is looked up by name.
			if (!p.isParameter()) {
				return p.getValue();
			}
			BoundValue bound = parameters == null ? null : parameters.find(p.getName());
			if (bound == null) {
				throw new SqlException("ExecModel", "No value is given for the parameter " + p.getName() + ".");
			}
			return bound.getValue();
		}
		if (e instanceof WrappedExpression) {
			return evaluate(((WrappedExpression) e).getInner(), row, group);
		}
		if (e instanceof FunctionCall) {
			return call((FunctionCall) e, row, group);
		}
		if (e instanceof ColumnExpression) {
			ColumnExpression c = (ColumnExpression) e;
			// A column that carries a value, as an argument does, evaluates that value instead of
			// reading the row.
			if (c.getValue() != null) {
				return evaluate(c.getValue(), row, group);
			}
			// With no row, a grouped query reads its non-aggregated columns from the group's first
			// row; an empty group gives null.
			Object[] source = row != null ? row : (group == null || group.isEmpty() ? null : group.get(0));
			int place = layout.resolve(c.getTableReference(), c.getName());
			return source == null ? null : source[place];
		}
		if (e instanceof AndCondition) {
			AndCondition a = (AndCondition) e;
			Boolean left = (Boolean) evaluate(a.getFirst(), row, group);
			// One branch serves AND and OR: the value that decides early is true for OR and false
			// for AND, so AND(false, x) is false without evaluating x, OR(null, true) is true, and
			// AND(null, true) is null.
			boolean or = a.getLogicalOperator() == LogicalOperator.Or;
			if (left != null && left == or) {
				return or;
			}
			Boolean right = (Boolean) evaluate(a.getSecond(), row, group);
			if (right != null && right == or) {
				return or;
			}
			return left == null || right == null ? null : !or;
		}
		if (e instanceof NotExpression) {
			Boolean b = (Boolean) evaluate(((NotExpression) e).getOperand(), row, group);
			// NOT of unknown stays unknown.
			return b == null ? null : !b;
		}
		if (e instanceof Comparison) {
			return compare((Comparison) e, row, group);
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			return arithmetic(b.getOperator(), evaluate(b.getLeft(), row, group), evaluate(b.getRight(), row, group));
		}
		if (e instanceof ValueExpression) {
			List<Object> values = subquery((ValueExpression) e, row, group);
			// A scalar subquery gives null for no rows and its single value for one row.
			if (values.size() > 1) {
				throw new SqlException("ExecModel", "A subquery used as a value returned more than one row.");
			}
			return values.isEmpty() ? null : values.get(0);
		}
		throw new SqlException("ExecModel", "The expression [" + e + "] cannot be evaluated.");
	}

	private Boolean compare(Comparison c, Object[] row, List<Object[]> group) throws Exception {
		ComparisonOperator op = c.getOperator();
		Object left = evaluate(c.getLeft(), row, group);
		if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
			// IS and IS NOT only test the left value for null; the right side is never evaluated.
			return (left == null) == (op == ComparisonOperator.IS);
		}
		if (op == ComparisonOperator.IN) {
			List<Object> items = new ArrayList<Object>();
			if (c.getRight() instanceof ValueExpression) {
				items = subquery((ValueExpression) c.getRight(), row, group);
			} else {
				for (Expression item : ((InListExpression) c.getRight()).getItems()) {
					items.add(evaluate(item, row, group));
				}
			}
			// The items are evaluated before a null left value makes the result unknown.
			if (left == null) {
				return null;
			}
			// A null item makes a failed search unknown: 3 IN (1, NULL) is null, 3 IN (3, NULL) is
			// true.
			boolean unknown = false;
			for (Object item : items) {
				if (item == null) {
					unknown = true;
				} else if (compareValues(left, item) == 0) {
					return true;
				}
			}
			return unknown ? null : false;
		}
		Object right = evaluate(c.getRight(), row, group);
		// Every other operator is unknown when either side is null.
		if (left == null || right == null) {
			return null;
		}
		if (op == ComparisonOperator.LIKE) {
			return like(left.toString(), right.toString());
		}
		// A list column (a multi filter's, its values joined by commas) equals each value it holds.
		if (op == ComparisonOperator.EQUAL && c.getLeft() instanceof ColumnExpression && ((ColumnExpression) c.getLeft()).getValue() == null) {
			ColumnExpression column = (ColumnExpression) c.getLeft();
			// A column whose FilterType property is multi matches when any comma-separated part
			// equals the right value ignoring case and surrounding spaces: 'a, b' = 'B' is true.
			if ("multi".equalsIgnoreCase(layout.getColumn(layout.resolve(column.getTableReference(), column.getName())).getProperty("other:FilterType"))) {
				return List.of(left.toString().split(",")).stream().anyMatch(v -> v.trim().equalsIgnoreCase(right.toString()));
			}
		}
		int result = compareValues(left, right);
		switch (op) {
		case EQUAL:
			return result == 0;
		case NOT_EQUAL:
			return result != 0;
		case BIGGER:
			return result > 0;
		case BIGGER_EQUAL:
			return result >= 0;
		case SMALLER:
			return result < 0;
		case SMALLER_EQUAL:
			return result <= 0;
		default:
			throw new SqlException("ExecModel", "The operator " + op + " is not supported.");
		}
	}

	/**
	 * LIKE with % for any run and _ for one character, ignoring case.
	 */
	static boolean like(String value, String pattern) {
		// The flags make matching ignore case and let a wildcard span line breaks.
		StringBuilder regex = new StringBuilder("(?is)");
		for (char ch : pattern.toCharArray()) {
			// Every other character is quoted, so regex signs in the pattern match literally;
			// matches needs the whole value to fit, so 'a_c%' becomes a, one character, c, then
			// any run.
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		return value.matches(regex.toString());
	}

	/**
	 * Orders two non-null values: numbers by value, date-times by time when either side is one,
	 * booleans, and any other text ignoring case.
	 */
	public static int compareValues(Object a, Object b) throws Exception {
		if (a instanceof Number && b instanceof Number) {
			// Comparing as decimals makes 1 and 1.0 equal.
			return Conversions.toDecimal(a).compareTo(Conversions.toDecimal(b));
		}
		if (a instanceof Number || b instanceof Number) {
			// When one side is a number, the other is parsed as one; if that parse fails, the
			// later branches decide.
			try {
				return Conversions.toDecimal(a).compareTo(Conversions.toDecimal(b));
			} catch (NumberFormatException e) {
				// Text that is not a number is compared as text.
			}
		}
		if (a instanceof java.util.Date || b instanceof java.util.Date || a instanceof DateTimeValue || b instanceof DateTimeValue) {
			return Conversions.toTimestamp(a).compareTo(Conversions.toTimestamp(b));
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return Boolean.compare((Boolean) Conversions.convert(a, java.sql.Types.BOOLEAN), (Boolean) Conversions.convert(b, java.sql.Types.BOOLEAN));
		}
		// The fallback compares text ignoring case, so 'abc' equals 'ABC'.
		return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
	}

	private static Object arithmetic(ArithmeticOperator op, Object left, Object right) throws Exception {
		// Arithmetic on null gives null.
		if (left == null || right == null) {
			return null;
		}
		// CONCAT always joins text; PLUS joins text only when one side is a String and the two are
		// not both numeric, so '1' + 2 is 3 but 'a' + 2 is 'a2'.
		if (op == ArithmeticOperator.CONCAT || (op == ArithmeticOperator.PLUS && (left instanceof String || right instanceof String)
				&& !(isNumber(left) && isNumber(right)))) {
			return Conversions.convert(left, java.sql.Types.VARCHAR) + "" + Conversions.convert(right, java.sql.Types.VARCHAR);
		}
		BigDecimal a = Conversions.toDecimal(left);
		BigDecimal b = Conversions.toDecimal(right);
		switch (op) {
		case PLUS:
			return a.add(b);
		case MINUS:
			return a.subtract(b);
		case MULTIPLY:
			return a.multiply(b);
		case DIVIDE:
			if (b.signum() == 0) {
				throw new SqlException("ExecModel", "Division by zero.");
			}
			// The quotient keeps at least 10 decimals, rounded half up, and then loses trailing
			// zeros: 1/3 gives 0.3333333333 and 6/2 gives 3.
			return a.divide(b, Math.max(10, a.scale()), RoundingMode.HALF_UP).stripTrailingZeros();
		case MODULO:
			// BigDecimal's remainder takes the dividend's sign: -7 % 3 is -1.
			return a.remainder(b);
		default:
			throw new SqlException("ExecModel", "The operator " + op + " is not supported.");
		}
	}

	private static boolean isNumber(Object value) {
		try {
			Conversions.toDecimal(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The first column of each row a subquery gives.
	 */
	private List<Object> subquery(ValueExpression e, Object[] row, List<Object[]> group) throws Exception {
		ResultBuilder result = new ResultBuilder(model);
		result.run((ParseContext) e.getSubquery(), parameters, -1);
		List<Object> values = new ArrayList<Object>();
		while (result.next()) {
			values.add(result.getObject(0));
		}
		return values;
	}

	public static boolean isAggregate(String name) {
		// The match ignores case, since the name is upper-cased first.
		switch (name.toUpperCase()) {
		case "COUNT": case "SUM": case "AVG": case "MIN": case "MAX":
			return true;
		default:
			return false;
		}
	}

	/**
	 * Whether an expression holds an aggregate call anywhere in it.
	 */
	public static boolean hasAggregate(Expression e) {
		// Recurses through function arguments, wrapped expressions, arithmetic, comparisons,
		// AND/OR and NOT; any other node counts as holding no aggregate.
		if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			if (isAggregate(f.getName())) {
				return true;
			}
			if (f.getArguments() != null) {
				for (Object arg : f.getArguments()) {
					if (arg instanceof Expression && hasAggregate((Expression) arg)) {
						return true;
					}
				}
			}
			return false;
		}
		if (e instanceof WrappedExpression) {
			return hasAggregate(((WrappedExpression) e).getInner());
		}
		if (e instanceof BinaryExpression) {
			return hasAggregate(((BinaryExpression) e).getLeft()) || hasAggregate(((BinaryExpression) e).getRight());
		}
		if (e instanceof Comparison) {
			return hasAggregate(((Comparison) e).getLeft()) || hasAggregate(((Comparison) e).getRight());
		}
		if (e instanceof AndCondition) {
			return hasAggregate(((AndCondition) e).getFirst()) || hasAggregate(((AndCondition) e).getSecond());
		}
		if (e instanceof NotExpression) {
			return hasAggregate(((NotExpression) e).getOperand());
		}
		return false;
	}

	private Object call(FunctionCall f, Object[] row, List<Object[]> group) throws Exception {
		String name = f.getName().toUpperCase();
		ExpressionList<Expression> args = f.getArguments() == null ? new ExpressionList<Expression>() : f.getArguments();
		if (isAggregate(name)) {
			// Outside a group the aggregate runs over a one-row group made of the current row.
			return aggregate(name, args, group == null ? java.util.Collections.singletonList(row) : group);
		}
		// CASE arguments are the operand (null for a searched CASE), then WHEN/THEN pairs, then an
		// optional ELSE: CASE x WHEN 1 THEN 'a' ELSE 'b' is [x, 1, 'a', 'b'], the loop stops at i
		// = 3 and 'b' is the ELSE.
		if (name.equals("CASE")) {
			Object operand = args.get(0) == null ? null : evaluate(args.get(0), row, group);
			int i = 1;
			for (; i + 1 < args.size(); i += 2) {
				Object when = evaluate(args.get(i), row, group);
				// With an operand, a null operand or WHEN value never matches; without one, the
				// WHEN must be exactly true.
				boolean match = args.get(0) == null ? Boolean.TRUE.equals(when) : operand != null && when != null && compareValues(operand, when) == 0;
				if (match) {
					return evaluate(args.get(i + 1), row, group);
				}
			}
			return i < args.size() ? evaluate(args.get(i), row, group) : null;
		}
		// Every other function gets all its arguments evaluated first and is run by name through
		// Functions.
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			// DATEPART's part is written as a bare name: DATEPART(month, d).
			boolean part = i == 0 && name.equals("DATEPART") && args.get(0) instanceof ColumnExpression && !(args.get(0) instanceof AllColumns)
					&& ((ColumnExpression) args.get(0)).getTableReference() == null && ((ColumnExpression) args.get(0)).getValue() == null;
			values[i] = part ? ((ColumnExpression) args.get(0)).getName() : evaluate(args.get(i), row, group);
		}
		return Functions.call(name, values);
	}

	private Object aggregate(String name, ExpressionList<Expression> args, List<Object[]> rows) throws Exception {
		boolean star = args.isEmpty() || args.get(0) instanceof AllColumns;
		List<Object> values = new ArrayList<Object>();
		for (Object[] r : rows) {
			// A null row, as from a single-row group with no row, is skipped, so COUNT of it is 0.
			if (r == null) {
				continue;
			}
			Object v = star ? Boolean.TRUE : evaluate(args.get(0), r, null);
			// Nulls are left out of every aggregate, so COUNT(col) counts only non-null values.
			if (v != null) {
				values.add(v);
			}
		}
		switch (name) {
		case "COUNT":
			return values.size();
		case "MIN":
		case "MAX":
			Object best = null;
			for (Object v : values) {
				// A value replaces the best when it is smaller for MIN or not smaller for MAX: MIN
				// over 3, 1, 2 keeps 1.
				if (best == null || (compareValues(v, best) < 0) == name.equals("MIN")) {
					best = v;
				}
			}
			return best;
		default:
			// SUM and AVG of no non-null values are null, unlike COUNT's 0.
			if (values.isEmpty()) {
				return null;
			}
			// AVG reads its values itself: text that is no number counts as 0.
			if (name.equals("AVG")) {
				return Functions.call("AVG", values.toArray());
			}
			// The sum is exact in BigDecimal, each value converted to a decimal first.
			BigDecimal sum = BigDecimal.ZERO;
			for (Object v : values) {
				sum = sum.add(Conversions.toDecimal(v));
			}
			return name.equals("SUM") ? sum : Functions.call("AVG", values.toArray());
		}
	}
}
