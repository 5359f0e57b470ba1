package PriviRel;

import java.util.Hashtable;

/**
 * The scalar functions the engine runs on rows, by upper-case name.
 */
public class Functions {
	/**
	 * A function of evaluated argument values.
	 */
	public interface Implementation {
		Object call(Object[] args) throws Exception;
	}

	private static final Hashtable<String, Implementation> registry = new Hashtable<String, Implementation>();

	static {
		BuiltinFunctions.registerAll();
	}

	public static void register(String name, Implementation implementation) {
		registry.put(name.toUpperCase(), implementation);
	}

	/** The names of the functions, in order. */
	public static java.util.SortedSet<String> names() {
		return new java.util.TreeSet<String>(registry.keySet());
	}

	public static Object call(String name, Object[] args) throws Exception {
		Implementation f = registry.get(name.toUpperCase());
		if (f == null) {
			throw new SqlException("ExecModel", "The function [" + name + "] is not supported.");
		}
		return f.call(args);
	}
}
