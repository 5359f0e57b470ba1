package PriviRel;

/**
 * A named value a query context holds for the queries under it.
 */
public class Variable {
	private final Object value;

	public Variable(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
