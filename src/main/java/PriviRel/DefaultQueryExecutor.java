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
			add(byLevel, all, ExecutionLevel.WHERE, Markers.WHERE_PARTIAL);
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

	private static void add(Hashtable<ExecutionLevel, List<Object>> byLevel, List<Object> all, ExecutionLevel level, Object element) {
		byLevel.computeIfAbsent(level, k -> new ArrayList<Object>()).add(element);
		all.add(element);
	}
}
