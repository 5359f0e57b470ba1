package PriviRel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers shared by the driver and the engine.
 */
public class StringUtil {
	/**
	 * A JVM system property, or the default when it is not set.
	 */
	public static String getSetting(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	public static String asText(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * A value as the log shows it: secret settings are masked.
	 */
	public static String formatValue(String key, String value, Locale locale) {
		return PropertyRegistry.isSecret(key.toLowerCase(locale)) ? "********" : value;
	}

	/**
	 * Null-safe: two nulls are equal, a null and a string are not.
	 */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean matches(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static String valueOrDefault(String value, String defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	/**
	 * The default when the value is null or empty.
	 */
	public static String defaultIfEmpty(String value, String defaultValue) {
		return isNullOrEmpty(value) ? defaultValue : value;
	}

	public static String toStr(int value) {
		return String.valueOf(value);
	}

	/**
	 * Escapes &amp;, &lt;, &gt;, " and ' for XML text and attributes.
	 */
	public static String escapeXml(String value) {
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&apos;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public static int toInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * "true", "yes", "on" and "1" are true and "false", "no", "off" and "0" false, ignoring case;
	 * anything else gives the default.
	 */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		switch (value.trim().toLowerCase()) {
		case "true": case "yes": case "on": case "1":
			return true;
		case "false": case "no": case "off": case "0":
			return false;
		default:
			return defaultValue;
		}
	}

	/**
	 * Splits on a separator taken literally; an empty text gives no parts.
	 */
	public static String[] split(String value, String separator) {
		List<String> parts = new ArrayList<String>();
		if (!isNullOrEmpty(value)) {
			int start = 0;
			for (int i = value.indexOf(separator); i >= 0; i = value.indexOf(separator, start)) {
				parts.add(value.substring(start, i));
				start = i + separator.length();
			}
			parts.add(value.substring(start));
		}
		return parts.toArray(new String[0]);
	}

	/**
	 * The simple class name of an error, for log lines.
	 */
	public static String getErrorName(Exception e) {
		return e.getClass().getSimpleName();
	}

	/**
	 * A table name as registered tables are kept: lower case.
	 */
	public static String normalizeName(String name) {
		return name == null ? null : name.toLowerCase(Locale.ROOT);
	}

	/**
	 * Splits on a separator character, trimming each part when asked; an empty text gives no parts.
	 */
	public static String[] split(String value, boolean trim, char separator) {
		String[] parts = split(value, String.valueOf(separator));
		if (trim) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
		}
		return parts;
	}

	public static String intToString(int value) {
		return String.valueOf(value);
	}

	public static String booleanToString(boolean value) {
		return value ? "true" : "false";
	}

	/**
	 * Every occurrence of a text replaced by another, both taken literally.
	 */
	public static String replaceAll(String value, String find, String replacement) {
		return value.replace(find, replacement);
	}

	public static String replace(String value, String find, String replacement) {
		return replaceAll(value, find, replacement);
	}

	/**
	 * Turns the entities escapeXml writes, and numeric character references, back into characters.
	 */
	public static String unescapeXml(String value) {
		StringBuilder text = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			int end = c == '&' ? value.indexOf(';', i) : -1;
			if (end < 0) {
				text.append(c);
				i++;
				continue;
			}
			String entity = value.substring(i + 1, end);
			switch (entity) {
			case "amp": text.append('&'); break;
			case "lt": text.append('<'); break;
			case "gt": text.append('>'); break;
			case "quot": text.append('"'); break;
			case "apos": text.append('\''); break;
			default:
				if (entity.startsWith("#x") || entity.startsWith("#X")) {
					text.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
				} else if (entity.startsWith("#")) {
					text.appendCodePoint(Integer.parseInt(entity.substring(1)));
				} else {
					text.append('&');
					i++;
					continue;
				}
			}
			i = end + 1;
		}
		return text.toString();
	}

	/**
	 * An exception's message, or its class name when it has none.
	 */
	public static String getErrorMessage(Exception e) {
		return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
	}

	/**
	 * The name of an object's class, without its package: the name the functions give their errors.
	 */
	public static String getName(Object o) {
		return o.getClass().getSimpleName();
	}

	public static String getClassName(Object o) {
		return getName(o);
	}

	public static String getTypeName(Object o) {
		return getName(o);
	}

	/**
	 * The text as a number, or the default when it is null or not a number.
	 */
	public static java.math.BigDecimal toBigDecimal(String value, java.math.BigDecimal defaultValue) {
		try {
			return new java.math.BigDecimal(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/**
	 * A number as plain text without trailing zeros: 2.50 gives 2.5, 1E+3 gives 1000.
	 */
	public static String formatDecimal(java.math.BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	/**
	 * Splits on a separator taken literally, trimming each part when asked.
	 */
	public static String[] split(String value, boolean trim, String separator) {
		String[] parts = split(value, separator);
		if (trim) {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
		}
		return parts;
	}

	/**
	 * Null-safe and case-sensitive: two nulls are equal.
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The same as getErrorMessage.
	 */
	public static String errorText(Exception e) {
		return getErrorMessage(e);
	}

	/**
	 * Fills {0}, {1} ... with the arguments, as ExceptionBuilder.format does.
	 */
	public static String format(String template, String[] args) {
		return ExceptionBuilder.format(template, args);
	}

	/**
	 * A sorted copy, ignoring case.
	 */
	public static String[] sortKeys(String[] keys) {
		String[] sorted = keys.clone();
		java.util.Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		return sorted;
	}

	/**
	 * The place of a value in a list, ignoring case; -1 when it is not there.
	 */
	public static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Lower-case hexadecimal, two digits a byte. */
	public static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** The text's UTF-8 bytes. */
	public static byte[] toBytes(String value) {
		return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
