package PriviRel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A set of named fields, each holding a list of values: the input of a service request, a row an
 * operation reads, or an output row. Names ignore case and are kept in lower case; a trailing "#"
 * ("xmlResponsePath#") names the same list as the bare name. A row read for a request falls back on
 * that request's input for a name it does not hold itself (getNames lists only its own).
 */
public class ResponseElement implements RecordReader {
	private final LinkedHashMap<String, ArrayList<String>> fields = new LinkedHashMap<String, ArrayList<String>>();
	private final ResponseElement defaults;

	public ResponseElement() {
		this(null);
	}

	public ResponseElement(ResponseElement defaults) {
		this.defaults = defaults;
	}

	private static String key(String name) {
		String key = name.toLowerCase();
		return key.endsWith("#") ? key.substring(0, key.length() - 1) : key;
	}

	/** The values of the name here, or in the defaults when this element holds no such field. */
	private ArrayList<String> values(String name) {
		ArrayList<String> values = fields.get(key(name));
		if (values == null && defaults != null) {
			return defaults.values(name);
		}
		return values;
	}

	/**
	 * Appends a value to the list of the name.
	 */
	public void addValue(String name, String value) {
		fields.computeIfAbsent(key(name), k -> new ArrayList<String>()).add(value);
	}

	/**
	 * Replaces every value of the name with this one.
	 */
	public void setValue(String name, String value) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(value);
		fields.put(key(name), values);
	}

	/**
	 * The first value of the name, or null.
	 */
	public String getValue(String name) {
		return getValueAt(name, 0);
	}

	public String getField(String name) {
		return getValue(name);
	}

	/**
	 * The value at a zero-based index, or null past the end.
	 */
	public String getValueAt(String name, int index) {
		ArrayList<String> values = values(name);
		return values == null || index < 0 || index >= values.size() ? null : values.get(index);
	}

	/**
	 * Sets the value at a zero-based index, filling the places before it with "".
	 */
	public void setValueAt(String name, String value, int index) {
		ArrayList<String> values = fields.computeIfAbsent(key(name), k -> new ArrayList<String>());
		while (values.size() <= index) {
			values.add("");
		}
		values.set(index, value);
	}

	public int getValueCount(String name) {
		ArrayList<String> values = values(name);
		return values == null ? 0 : values.size();
	}

	/**
	 * The names this element holds, in lower case, in the order they were first given.
	 */
	public String[] getNames() {
		return fields.keySet().toArray(new String[0]);
	}

	public void removeValue(String name) {
		fields.remove(key(name));
	}

	/**
	 * Copies every field of another element, replacing the values of names both hold.
	 */
	public void putAll(ResponseElement other) {
		for (Map.Entry<String, ArrayList<String>> field : other.fields.entrySet()) {
			fields.put(field.getKey(), new ArrayList<String>(field.getValue()));
		}
	}

	/**
	 * The names that begin with the prefix (null for all); inherited adds those of the defaults.
	 */
	@Override
	public Vector<String> getFieldNames(String prefix, boolean inherited) {
		Vector<String> names = new Vector<String>();
		for (String name : fields.keySet()) {
			if (prefix == null || name.startsWith(prefix.toLowerCase())) {
				names.add(name);
			}
		}
		if (inherited && defaults != null) {
			for (String name : defaults.getFieldNames(prefix, true)) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	@Override
	public Vector<String> getValues(String name, boolean inherited) {
		ArrayList<String> values = inherited ? values(name) : fields.get(key(name));
		return values == null ? new Vector<String>() : new Vector<String>(values);
	}
}
