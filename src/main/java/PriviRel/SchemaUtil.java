package PriviRel;

/**
 * Questions about the tables a source holds.
 */
public class SchemaUtil {
	/**
	 * Whether the source lists a table of that name in the table's catalog and schema (any when
	 * they are not given).
	 */
	public static boolean tableExists(SessionBase source, Table table) throws Exception {
		return source.getTables(table.getCatalog(), table.getSchema(), table.getName(), null).length > 0;
	}
}
