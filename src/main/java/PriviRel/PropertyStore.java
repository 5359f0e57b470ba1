/*
 * String key-value storage contract with an int setter, removal and presence check; every method
 * may throw.
 */
package PriviRel;

public interface PropertyStore {
	String getString(String key) throws Exception;

	void setString(String key, String value) throws Exception;

	void setInt(String key, int value) throws Exception;

	void remove(String key) throws Exception;

	boolean contains(String key) throws Exception;
}
