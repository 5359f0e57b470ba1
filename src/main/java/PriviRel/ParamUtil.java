package PriviRel;

/**
 * Helpers for a request's options and for the field names of its records.
 */
public class ParamUtil extends StringUtil {
	/**
	 * A field name split at its first colon into namespace and name ("rss:title"), or a name without
	 * a namespace; null when the name or either part is empty.
	 */
	public static ColumnRef parseColumnRef(String name) {
		if (isNullOrEmpty(name))
			return null;
		int colon = name.indexOf(':');
		if (colon < 0)
			return new ColumnRef(null, name);
		if (colon == 0 || colon == name.length() - 1)
			return null;
		return new ColumnRef(name.substring(0, colon), name.substring(colon + 1));
	}

	/**
	 * Whether the request's query holds the option, alone or as name=value, among its tab-separated
	 * options.
	 */
	public static boolean hasOption(String name, RequestContext.Request request) {
		if (request.query == null)
			return false;
		for (String option : split(request.query, "\t")) {
			if (option.equals(name) || option.startsWith(name + "="))
				return true;
		}
		return false;
	}
}
