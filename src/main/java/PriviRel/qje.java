package PriviRel;

import java.util.Vector;

/**
 * The sys_sqlinfo system table: what SQL the engine runs on the rows.
 */
final class qje extends TableSource {
	qje() {
		super("sys_sqlinfo", "Name", "Value");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		rows.add(row("OPERATORS", "=,<>,!=,<,<=,>,>=,LIKE,IN,IS NULL,IS NOT NULL,AND,OR,NOT,+,-,*,/,%,||"));
		rows.add(row("AGGREGATE_FUNCTIONS", "COUNT,SUM,AVG,MIN,MAX"));
		rows.add(row("JOINS", "INNER,LEFT,RIGHT,FULL,CROSS"));
		rows.add(row("CLAUSES", "WHERE,GROUP BY,HAVING,ORDER BY,DISTINCT,LIMIT,OFFSET"));
	}
}
