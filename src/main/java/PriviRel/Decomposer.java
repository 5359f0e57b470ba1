package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a query between its source and the engine from the source's outcome: at level ALL the
 * source runs all of it, below that the engine runs it on the rows of its tables.
 */
public class Decomposer {
	private final PageSettings pageSettings;
	private ExecutionLevel level = ExecutionLevel.TABLE;
	private final List<Object> unsupported = new ArrayList<Object>();

	/**
	 * The query and connection are those the outcome will speak of; the plan keeps only the page size.
	 */
	public Decomposer(Query query, SettingsHolder connection, PageSettings pageSettings) {
		this.pageSettings = pageSettings;
	}

	/**
	 * Takes what the source makes of the query. With replace the outcome's unsupported elements
	 * replace those recorded; otherwise they are added to them.
	 */
	public void apply(QueryOutcome outcome, boolean replace) {
		if (replace) {
			unsupported.clear();
		}
		if (outcome.getUnsupported() != null) {
			unsupported.addAll(outcome.getUnsupported());
		}
		level = outcome.getKind() == OutcomeKind.Complete && unsupported.isEmpty() ? ExecutionLevel.ALL : ExecutionLevel.TABLE;
	}

	public ExecutionLevel getLevel() {
		return level;
	}

	public List<Object> getUnsupported() {
		return unsupported;
	}

	/**
	 * Runs the query on its source when the source runs all of it; null leaves it to the engine.
	 */
	public ResultSet2 tryExecute(QueryHandle handle, int maxRows, ExecModel model, SettingsHolder connection) throws Exception {
		if (level != ExecutionLevel.ALL) {
			return null;
		}
		return model.getSourceAccess().executeWithCache(handle, handle.getParameters(), maxRows > 0 ? maxRows : pageSettings.getPageSize());
	}
}
