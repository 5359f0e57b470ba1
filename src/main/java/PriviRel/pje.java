/*
 * Builds a one-row, eight-column table whose every value is read from EnvironmentInfo under a key
 * spelled like its column name; fill never uses the session.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_information system table: what the driver reports about itself.
 */
final class pje extends TableSource {
	pje() {
		super("sys_information", "Product", "Version", "Datasource", "NodeId", "HelpURL", "License", "Location", "Environment");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		rows.add(row(EnvironmentInfo.get("Product"), EnvironmentInfo.get("Version"), EnvironmentInfo.get("Datasource"), EnvironmentInfo.get("NodeId"),
				EnvironmentInfo.get("HelpURL"), EnvironmentInfo.get("License"), EnvironmentInfo.get("Location"), EnvironmentInfo.get("Environment")));
	}
}
