package PriviRel;

import java.net.InetAddress;
import java.util.Locale;

/**
 * What the driver reports about itself and the machine it runs on. Every key gives a value; one
 * the driver has nothing for gives an empty string.
 */
public class EnvironmentInfo {
	public static String get(String key) {
		switch (key) {
		case "Product":
			return "QuickBooksPOS JDBC Driver";
		case "Version":
			return "23.0";
		case "Datasource":
		case "RealDB":
			return "QuickBooksPOS";
		case "NodeId":
			return nodeId();
		case "Location":
			return location();
		case "Environment":
			return "Java " + System.getProperty("java.version");
		case "License":
			return LicenseChecker.resolve(14, EnvironmentInfo.class, new int[1]) == null ? "No license found." : "Licensed";
		default:
			return "";
		}
	}

	/**
	 * The locale values are formatted in for display.
	 */
	public static Locale context() {
		return LocaleSetup.getLocale();
	}

	private static String nodeId() {
		try {
			return Integer.toHexString(InetAddress.getLocalHost().getHostName().hashCode()).toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	private static String location() {
		try {
			return EnvironmentInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		} catch (Exception e) {
			return "";
		}
	}
}
