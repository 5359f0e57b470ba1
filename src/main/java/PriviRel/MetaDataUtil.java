package PriviRel;

import java.util.Hashtable;

/**
 * Reads connection strings and the provider's table metadata.
 */
public class MetaDataUtil {
	/**
	 * Splits "Key=Value;Key2=Value2" into its pairs. A value may be quoted with ' or " to hold a
	 * semicolon; a doubled quote inside stands for one. Keys and values are trimmed, and a later
	 * key replaces an earlier one.
	 */
	public static Hashtable<String, String> parse(String text) {
		Hashtable<String, String> pairs = new Hashtable<String, String>();
		int i = 0;
		int n = text == null ? 0 : text.length();
		while (i < n) {
			int eq = text.indexOf('=', i);
			int semi = text.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// A part without "=" carries no pair.
				i = semi < 0 ? n : semi + 1;
				continue;
			}
			String key = text.substring(i, eq).trim();
			int j = eq + 1;
			while (j < n && Character.isWhitespace(text.charAt(j))) {
				j++;
			}
			StringBuilder value = new StringBuilder();
			if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
				char quote = text.charAt(j++);
				while (j < n) {
					char c = text.charAt(j++);
					if (c == quote) {
						if (j < n && text.charAt(j) == quote) {
							j++;
						} else {
							break;
						}
					}
					value.append(c);
				}
				int end = text.indexOf(';', j);
				i = end < 0 ? n : end + 1;
			} else {
				int end = text.indexOf(';', j);
				value.append(text, j, end < 0 ? n : end);
				i = end < 0 ? n : end + 1;
			}
			if (!key.isEmpty()) {
				pairs.put(key, value.toString().trim());
			}
		}
		return pairs;
	}
}
