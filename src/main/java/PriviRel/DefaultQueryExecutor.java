package PriviRel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Evaluates a query for a source that reads its tables' rows and filters them on some of its
 * columns: what is left for the engine (a WHERE it may filter only in part, joins, grouping,
 * ordering, the select list's expressions) is listed by level. A write runs at its source.
 */
public class DefaultQueryExecutor {
	public QueryOutcome executeQuery(QueryRequest request) throws Exception {
		Query query = request.getStatement().getQuery();
		if (!(query instanceof ParseContext)) {
			return executeUpdate(request);
		}
		ParseContext select = (ParseContext) query;
		Hashtable<ExecutionLevel, List<Object>> byLevel = new Hashtable<ExecutionLevel, List<Object>>();
		List<Object> all = new ArrayList<Object>();
		if (select.getWhere() != null) {
			// The plan of the WHERE: the source filters none of it, a part, or all of it.
			DecisionContext context = new DecisionContext(new DecisionTarget(null));
			AlternativeSet plan = plan(select.getWhere(), context).collapse(context);
			plan.combine();
			if (!plan.hasFirstDecision()) {
				add(byLevel, all, ExecutionLevel.WHERE, select.getWhere());
			} else if (plan.hasSecondDecision()) {
				add(byLevel, all, ExecutionLevel.WHERE, Markers.WHERE_PARTIAL);
			}
		}
		for (JoinInfo join : select.getJoins()) {
			add(byLevel, all, ExecutionLevel.WHERE, join);
		}
		if (!select.getGroupBy().isEmpty() || select.getHaving() != null) {
			add(byLevel, all, ExecutionLevel.GROUP_BY, Markers.GROUP_BY_PARTIAL);
		}
		for (FunctionExpression column : select.getColumns()) {
			if (!(column instanceof ColumnExpression) || column.getValue() != null) {
				add(byLevel, all, ExecutionLevel.GROUP_BY, column);
			}
		}
		for (OrderItem item : select.getOrderBy()) {
			add(byLevel, all, ExecutionLevel.ORDER_BY, item.getExpression());
		}
		return new QueryOutcome(all.isEmpty() ? OutcomeKind.None : OutcomeKind.Partial, all, byLevel);
	}

	public QueryOutcome executeUpdate(QueryRequest request) throws Exception {
		return new QueryOutcome(OutcomeKind.Complete, new ArrayList<Object>(), null);
	}

	/**
	 * Each comparison of the WHERE's AND chain of a column with values by =, <, <=, >, >= or IN is
	 * one the source may filter on; anything else (OR, NOT, functions, other operators) is left to
	 * the engine.
	 */
	private static AlternativeSet plan(Expression e, DecisionContext context) throws Exception {
		if (e instanceof AndCondition && ((AndCondition) e).getLogicalOperator() == LogicalOperator.And) {
			return plan(((AndCondition) e).getFirst(), context).crossProduct(plan(((AndCondition) e).getSecond(), context), context);
		}
		if (e instanceof Comparison && ((Comparison) e).getLeft() instanceof ColumnExpression) {
			Comparison c = (Comparison) e;
			ColumnExpression column = (ColumnExpression) c.getLeft();
			boolean values = c.getRight() instanceof Parameter;
			if (c.getRight() instanceof InListExpression) {
				values = c.getOperator() == ComparisonOperator.IN;
				for (Expression item : ((InListExpression) c.getRight()).getItems()) {
					values &= item instanceof Parameter;
				}
			}
			switch (c.getOperator()) {
			case EQUAL: case BIGGER: case BIGGER_EQUAL: case SMALLER: case SMALLER_EQUAL: case IN:
				if (values && column.getValue() == null && !(column instanceof AllColumns)) {
					Table table = column.getTableReference();
					return new AlternativeSet(true, column.getName(), Boolean.FALSE, new DecisionTarget(table == null ? null : table.getName()));
				}
				break;
			default:
				break;
			}
		}
		return new AlternativeSet(false, null, Boolean.TRUE, context.getTarget());
	}

	private static void add(Hashtable<ExecutionLevel, List<Object>> byLevel, List<Object> all, ExecutionLevel level, Object element) {
		byLevel.computeIfAbsent(level, k -> new ArrayList<Object>()).add(element);
		all.add(element);
	}
}
