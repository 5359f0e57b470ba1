package PriviRel;

import java.util.Hashtable;

/**
 * Makes the rows of a statement's results, with the connection's row options.
 */
public class RowFactory {
	private final Hashtable<String, String> options;

	public RowFactory(Hashtable<String, String> options) {
		this.options = options;
	}

	public Object[] newRow(int width) {
		return new Object[width];
	}

	public Hashtable<String, String> getOptions() {
		return options;
	}
}
