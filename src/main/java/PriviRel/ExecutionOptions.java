package PriviRel;

/**
 * How a statement runs: the most rows it returns (0 for no limit) and the values bound to its
 * parameters.
 */
public class ExecutionOptions {
	public final int maxRows;
	public final BoundValueList parameters;

	public ExecutionOptions(int maxRows, BoundValueList parameters) {
		this.maxRows = maxRows;
		this.parameters = parameters;
	}
}
