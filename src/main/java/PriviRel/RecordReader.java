package PriviRel;

import java.util.Vector;

/**
 * A record a response writer reads: its field names and the values of each field.
 */
public interface RecordReader {
	/**
	 * The field names that begin with the prefix (null for all); inherited adds the names of the
	 * record it falls back on.
	 */
	Vector<String> getFieldNames(String prefix, boolean inherited);

	/**
	 * The values of a field, none when it is missing; inherited looks a field the record does not
	 * hold up in the record it falls back on.
	 */
	Vector<String> getValues(String name, boolean inherited);
}
