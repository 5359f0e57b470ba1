package PriviRel;

/**
 * A parameter of a stored procedure: its name, place counted from 1, direction and JDBC type.
 */
public class FunctionInfo {
	public final String procedure;
	public final String name;
	public final int ordinal;
	public final String direction;
	public final int dataType;

	public FunctionInfo(String procedure, String name, int ordinal, String direction, int dataType) {
		this.procedure = procedure;
		this.name = name;
		this.ordinal = ordinal;
		this.direction = direction;
		this.dataType = dataType;
	}
}
