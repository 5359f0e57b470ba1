package PriviRel;

/**
 * A filter of a replicated query: a column compared with a literal, such as [_id] = 'x'.
 */
public class FilterItem {
	/**
	 * The comparison a filter makes.
	 */
	public static class Match {
		private final ComparisonOperator operator;
		private final Literal operand;

		public Match(ComparisonOperator operator, Literal operand) {
			this.operator = operator;
			this.operand = operand;
		}

		public ComparisonOperator getOperator() {
			return operator;
		}

		public Literal getOperand() {
			return operand;
		}
	}

	private final String name;
	private final Match condition;

	public FilterItem(String name, ComparisonOperator operator, Literal operand) {
		this.name = name;
		this.condition = new Match(operator, operand);
	}

	public String getName() {
		return name;
	}

	public Match getCondition() {
		return condition;
	}
}
