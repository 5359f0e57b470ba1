package PriviRel;

/**
 * The result of a write: no rows, the number of rows it changed.
 */
public class UpdateCount extends ResultBuilder {
	public UpdateCount(int count) {
		super((ExecModel) null);
		withCount(count);
	}
}
