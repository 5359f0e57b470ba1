package PriviRel;

import java.io.File;

/**
 * Where a connection keeps its local databases: the folder "cache" under CacheLocation, in which
 * the embedded Derby database lives. %APPDATA% in the location is this user's application data
 * folder (the home folder where there is none).
 */
public class LocalStorage {
	private final String path;

	public LocalStorage(String location) {
		String appData = System.getenv("APPDATA") != null ? System.getenv("APPDATA") : System.getProperty("user.home");
		this.path = new File(location.replace("%APPDATA%", appData).replace('\\', File.separatorChar), "cache").getPath();
	}

	public String getPath() {
		return path;
	}
}
