package PriviRel;

/**
 * A column as the provider's table schemas and row sets describe it.
 */
public class Column extends ColumnInfo {
	public Column(String name, int dataType, int columnSize) {
		super(name, dataType, columnSize);
	}
}
