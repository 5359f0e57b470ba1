package PriviRel;

/**
 * Builds a "name=value;name=value" text from pairs, in the order given.
 */
public class KeyValueBuilder {
	private final StringBuilder text = new StringBuilder();

	public void append(String name, String value) {
		if (text.length() > 0) {
			text.append(';');
		}
		text.append(name).append('=').append(value);
	}

	public String build() {
		return text.toString();
	}
}
