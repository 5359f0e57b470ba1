package PriviRel;

import java.util.ArrayList;

/**
 * Receives what an operation reads: onRow with the operation's request holding the row (the
 * operation decides whether to advance it), onResult with a row passed on, or onResults with a batch.
 */
public interface ResultListener extends QueryListener {
	default void onRow(ServiceRequest request) throws FunctionException {
	}

	default void onResult(ResponseElement result) throws SqlException {
	}

	default void onResults(ArrayList<ResponseElement> rows) throws FunctionException {
	}
}
