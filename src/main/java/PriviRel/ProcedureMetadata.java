/*
 * Answers questions about a procedure's parameters by index from a FunctionInfo array fixed at
 * construction. Each index i reads parameters[i], so i runs from 0 to getCount() minus 1. Catalog
 * and schema are the same for every index.
 */
package PriviRel;

import java.sql.DatabaseMetaData;

/**
 * The parameters of a stored procedure, by place: names, JDBC types and directions as
 * DatabaseMetaData numbers them (1 in, 2 in-out, 4 out, 5 return value).
 */
public class ProcedureMetadata {
	private final String catalog;
	private final String schema;
	private final String procedure;
	private final FunctionInfo[] parameters;

	public ProcedureMetadata(String catalog, String schema, String procedure, FunctionInfo[] parameters) {
		this.catalog = catalog;
		this.schema = schema;
		this.procedure = procedure;
		this.parameters = parameters;
	}

	public int getCount() {
		return parameters.length;
	}

	public String getCatalog(int i) {
		return catalog;
	}

	public String getSchema(int i) {
		return schema;
	}

	public String getProcedureName(int i) {
		// A name stored on the parameter itself wins over the procedure name given to the
		// constructor.
		return parameters[i].procedure == null ? procedure : parameters[i].procedure;
	}

	public String getParameterName(int i) {
		return parameters[i].name;
	}

	/**
	 * The parameter's qualified name, [catalog][schema][procedure][parameter], empty parts left out.
	 */
	public String getParameterId(int i) {
		StringBuilder id = new StringBuilder();
		for (String part : new String[] { getCatalog(i), getSchema(i), getProcedureName(i), getParameterName(i) }) {
			// Null or empty parts are skipped. For example, catalog null, schema "dbo", procedure
			// "p" and parameter "x" give "[dbo][p][x]".
			if (!StringUtil.isNullOrEmpty(part)) {
				id.append('[').append(part).append(']');
			}
		}
		return id.toString();
	}

	public int getOrdinal(int i) {
		return parameters[i].ordinal;
	}

	public int getDataType(int i) {
		return parameters[i].dataType;
	}

	public int getDirection(int i) {
		// Matching ignores case. Any text other than INOUT, OUT or RETURN, such as "IN_OUT",
		// yields procedureColumnIn.
		String direction = StringUtil.valueOrDefault(parameters[i].direction, "IN").toUpperCase();
		switch (direction) {
		case "INOUT":
			return DatabaseMetaData.procedureColumnInOut;
		case "OUT":
			return DatabaseMetaData.procedureColumnOut;
		case "RETURN":
			return DatabaseMetaData.procedureColumnReturn;
		default:
			return DatabaseMetaData.procedureColumnIn;
		}
	}
}
