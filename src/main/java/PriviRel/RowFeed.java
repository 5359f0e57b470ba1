/*
 * Contract pairing readRow, which takes a connection, bytes, a value and null flags, with hasMore.
 */
package PriviRel;

public interface RowFeed {
	void readRow(Connection connection, byte[] data,
			Object value, boolean[] nulls);

	boolean hasMore();
}
