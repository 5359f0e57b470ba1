package PriviRel;

/**
 * The values bound to the parameters of a statement a system connection runs.
 */
public class ParameterBinder {
	private final BoundValueList values;

	public ParameterBinder(BoundValueList values) {
		this.values = values;
	}

	public BoundValueList getValues() {
		return values == null ? new BoundValueList() : values;
	}
}
