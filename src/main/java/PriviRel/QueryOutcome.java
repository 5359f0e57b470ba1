package PriviRel;

import java.util.Hashtable;
import java.util.List;

/**
 * What a source makes of a query: its kind and the elements it does not run, in one list or by
 * the level they belong to.
 */
public class QueryOutcome {
	private final OutcomeKind kind;
	private final List<Object> unsupported;
	private final Hashtable<ExecutionLevel, List<Object>> unsupportedByLevel;

	public QueryOutcome(OutcomeKind kind, List<Object> unsupported, Hashtable<ExecutionLevel, List<Object>> unsupportedByLevel) {
		this.kind = kind;
		this.unsupported = unsupported;
		this.unsupportedByLevel = unsupportedByLevel;
	}

	public OutcomeKind getKind() {
		return kind;
	}

	public List<Object> getUnsupported() {
		return unsupported;
	}

	public Hashtable<ExecutionLevel, List<Object>> getUnsupportedByLevel() {
		return unsupportedByLevel;
	}
}
