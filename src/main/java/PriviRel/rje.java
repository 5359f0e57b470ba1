package PriviRel;

import java.util.Vector;

/**
 * The sys_functions system table: the scalar functions the engine runs.
 */
final class rje extends TableSource {
	rje() {
		super("sys_functions", "Name");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (String name : Functions.names()) {
			rows.add(row(name));
		}
	}
}
