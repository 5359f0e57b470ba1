package PriviRel;

/**
 * A query root whose rows are already held, which may not need the source to evaluate it.
 */
public interface RowSourceHolder {
	boolean isEvaluationRequired();
}
