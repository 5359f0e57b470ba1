/*
 * Builds the procedure-parameter table by asking getProcedureParameters about each procedure
 * getProcedures returns; catalog and schema come from the procedure, while procedure name,
 * parameter name, ordinal, direction and type come from each parameter.
 */
package PriviRel;

import java.util.Vector;

/**
 * The sys_procedureparameters system table: the parameters of the stored procedures.
 */
final class nje extends TableSource {
	nje() {
		super("sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ParameterName", "Ordinal:INTEGER", "Direction", "DataType:INTEGER");
	}

	@Override
	protected void fill(SessionBase source, Vector<Vector> rows) throws Exception {
		for (ProcedureColumnInfo p : source.getProcedures(null, null, null)) {
			for (FunctionInfo f : source.getProcedureParameters(p.catalog, p.schema, p.name)) {
				rows.add(row(p.catalog, p.schema, f.procedure, f.name, f.ordinal, f.direction, f.dataType));
			}
		}
	}
}
