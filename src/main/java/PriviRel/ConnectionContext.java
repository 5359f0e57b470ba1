package PriviRel;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The settings of one connection, merged by the driver under lower-case names, with its log.
 * Connections built on the same context share it.
 */
public class ConnectionContext {
	private final Hashtable<Object, Object> settings;
	private final String connectionGuid = UUID.randomUUID().toString();
	private PrintWriter log;

	public ConnectionContext(Hashtable<Object, Object> settings) throws Exception {
		this.settings = settings;
		String logfile = getProperty("logfile");
		if (!StringUtil.isNullOrEmpty(logfile)) {
			log = new PrintWriter(new FileWriter(logfile, true), true);
		}
	}

	/**
	 * A setting by name, ignoring case; null when it is not set. A stream value gives null.
	 */
	public String getProperty(String name) {
		Object value = settings.get(name.toLowerCase());
		return value instanceof String ? (String) value : null;
	}

	public String getConnectionGuid() {
		return connectionGuid;
	}

	/**
	 * The log file's writer, or null when Logfile is not set.
	 */
	public PrintWriter getLog() {
		return log;
	}

	/**
	 * Writes one line when the level is within Verbosity: the time, the category and the message
	 * with its {n} arguments filled in.
	 */
	public void log(int level, LogCategory category, String format, Object... args) {
		if (log == null || level > StringUtil.toInt(getProperty("verbosity"), 1)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		log.println(time + "\t" + category + "\t" + MessageFormat.format(format, args));
	}

	/**
	 * Whether a property is kept out of the log: those listed in HideProperties, comma-separated,
	 * ignoring case.
	 */
	public boolean isHidden(String key) {
		for (String name : StringUtil.split(StringUtil.valueOrDefault(getProperty("hideproperties"), ""), ",")) {
			if (name.trim().equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Masks the values of secret settings inside a "Key=Value;..." text such as Other.
	 */
	public String sanitize(String value) {
		StringBuilder result = new StringBuilder();
		for (String pair : value.split("[;\\r\\n]+")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && PropertyRegistry.isSecret(pair.substring(0, eq).trim())) {
				pair = pair.substring(0, eq + 1) + "********";
			}
			result.append(result.length() > 0 ? ";" : "").append(pair);
		}
		return result.toString();
	}
}
