package PriviRel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;

/**
 * Reads the connection configuration a URL names and builds the driver's connect errors.
 */
public class ConfigHelper {
	/**
	 * The text after the URL prefix is either the connection string itself or the path of a file
	 * that holds one; a file's content is returned, any other text as it is.
	 */
	public static String read(String source) throws Exception {
		if (source == null || source.isEmpty() || source.indexOf('=') >= 0) {
			return source == null ? "" : source;
		}
		Path path = Paths.get(source);
		if (Files.isRegularFile(path)) {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		}
		return source;
	}

	public static SQLException createError(String message) {
		return new SQLException(message);
	}
}
