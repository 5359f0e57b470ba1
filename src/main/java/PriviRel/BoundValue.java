package PriviRel;

/**
 * A value bound to a statement parameter, by name, with its java.sql.Types code.
 */
public class BoundValue {
	private final String name;
	private final int type;
	private Object value;

	public BoundValue(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public BoundValue(String name, Object value) {
		this(name, java.sql.Types.VARCHAR, value);
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
