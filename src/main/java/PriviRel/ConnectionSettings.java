package PriviRel;

/**
 * A connection's settings as the engine and the provider read them: its properties by name,
 * ignoring case.
 */
public interface ConnectionSettings {
	String getProperty(String name);
}
