package PriviRel;

import java.util.List;

/**
 * A step of a SELECT that gives rows: the rows of one table, or of the tables of a query joined.
 */
public interface ExecNode {
	void execute() throws Exception;

	ExpressionEvaluator.Layout getLayout();

	List<Object[]> getRows();
}
