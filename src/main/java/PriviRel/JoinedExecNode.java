package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a SELECT joined: the FROM list crossed, then each JOIN (INNER, LEFT, RIGHT, FULL or
 * CROSS) with its ON condition. Each table's rows come from a node of its own.
 */
public class JoinedExecNode implements ExecNode {
	private final ExecModel model;
	private final SimpleQuery query;
	private final NodeMode mode;
	private final NodeContext context;
	private ExpressionEvaluator.Layout layout = new ExpressionEvaluator.Layout();
	private List<Object[]> rows = new ArrayList<Object[]>();

	public JoinedExecNode(SessionBase session, ExecModel model, SimpleQuery query, NodeMode mode, DataCache cache, boolean progress,
			NodeContext context) {
		this.model = model;
		this.query = query;
		this.mode = mode;
		this.context = context;
	}

	@Override
	public void execute() throws Exception {
		// A SELECT without FROM has one row with no columns.
		rows.add(new Object[0]);
		for (Table table : query.getTables()) {
			join("CROSS", table, null);
		}
		if (query instanceof ParseContext) {
			for (JoinInfo join : ((ParseContext) query).getJoins()) {
				join(join.getJoinType(), join.getTable(), join.getCondition());
			}
		}
	}

	private void join(String type, Table table, Expression on) throws Exception {
		// A table's rows are read by a node of its own; no query of its own is passed for it.
		ExecNode node = model.executeNode(null, context, table, mode);
		node.execute();
		ExpressionEvaluator.Layout joined = new ExpressionEvaluator.Layout();
		joined.labels.addAll(layout.labels);
		joined.tables.addAll(layout.tables);
		joined.offsets.addAll(layout.offsets);
		joined.width = layout.width;
		ExpressionEvaluator.Layout right = node.getLayout();
		joined.add(right.labels.get(0)[0], right.labels.get(0)[1], right.tables.get(0));
		ExpressionEvaluator evaluator = new ExpressionEvaluator(joined, context.parameters, model);

		List<Object[]> result = new ArrayList<Object[]>();
		boolean[] rightMatched = new boolean[node.getRows().size()];
		for (Object[] l : rows) {
			boolean matched = false;
			for (int r = 0; r < node.getRows().size(); r++) {
				Object[] row = concat(l, node.getRows().get(r), joined.width);
				if (evaluator.test(on, row, null)) {
					result.add(row);
					matched = true;
					rightMatched[r] = true;
				}
			}
			if (!matched && (type.equals("LEFT") || type.equals("FULL"))) {
				result.add(concat(l, null, joined.width));
			}
		}
		if (type.equals("RIGHT") || type.equals("FULL")) {
			for (int r = 0; r < rightMatched.length; r++) {
				if (!rightMatched[r]) {
					Object[] row = new Object[joined.width];
					System.arraycopy(node.getRows().get(r), 0, row, layout.width, right.width);
					result.add(row);
				}
			}
		}
		layout = joined;
		rows = result;
	}

	private static Object[] concat(Object[] left, Object[] right, int width) {
		Object[] row = new Object[width];
		System.arraycopy(left, 0, row, 0, left.length);
		if (right != null) {
			System.arraycopy(right, 0, row, left.length, right.length);
		}
		return row;
	}

	@Override
	public ExpressionEvaluator.Layout getLayout() {
		return layout;
	}

	@Override
	public List<Object[]> getRows() {
		return rows;
	}
}
