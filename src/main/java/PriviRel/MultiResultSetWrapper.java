/*
 * Chains several result sets into one forward/backward cursor, in the order they were added.
 * next() asks the set at setIndex for a row and, once it runs out, moves setIndex on to later sets
 * until one yields a row; previous() does the same in reverse. Column and value reads are always
 * passed to the set at setIndex, and rowIndex blocks reads before the first row.
 */
package PriviRel;

import java.util.Vector;

/**
 * ResultSet object to Wraps multiple ResultSet objects
 * 
 * 
 */
public class MultiResultSetWrapper implements ResultSet2 {
	/**
	 * Order of addition is iteration order; setIndex indexes into this vector.
	 */
	private Vector<ResultSet2> resultSets = new Vector<>();
	/**
	 * Stays -1 until next() or absolute() lands on a row; getObject and getObjectAt refuse to read
	 * while it is -1.
	 */
	private int rowIndex = -1;
	private int setIndex = 0;

	public MultiResultSetWrapper() {

	}

	public void addResultSet(ResultSet2 rs) throws SqlException {
		if (rs == null)
			throw new SqlException("MultipleResultSet", "The result set can be null");

		resultSets.add(rs);
	}

	/**
	 * Moves setIndex one step forward and returns that set, or returns null at the last set with
	 * setIndex unchanged. Example: with 3 sets and setIndex 1 it returns set 2 and setIndex
	 * becomes 2; a second call returns null.
	 */
	private ResultSet2 nextSet() {
		if ((this.setIndex + 1) < resultSets.size()) {
			return resultSets.get(this.setIndex++ + 1);
		}

		return null;
	}

	/**
	 * Backward mirror of nextSet: from setIndex 2 it returns set 1 and setIndex becomes 1; at 0 it
	 * returns null.
	 */
	private ResultSet2 previousSet() {
		if ((this.setIndex - 1) >= 0) {
			return resultSets.get(this.setIndex-- - 1);
		}

		return null;
	}

	@Override
	public boolean previous() throws SqlException {
		try {
			boolean hasRow = resultSets.get(this.setIndex).previous();

			if (!hasRow) {
				ResultSet2 rs;

				while ((rs = previousSet()) != null) {
					hasRow = rs.previous();

					if (hasRow)
						break;
				}
			}

			// On a row rowIndex stays 0 or more; before the first row it is -1 again.
			rowIndex = hasRow ? Math.max(rowIndex - 1, 0) : -1;

			return hasRow;

		} catch (Exception e) {
			throw new SqlException("MultipleResultSet", ExceptionUtil.getMessage(e));
		}
	}

	/* Moves forward through the result set */
	@Override
	public boolean next() throws SqlException {
		try {
			// The size check makes an empty wrapper return false instead of indexing an empty
			// vector.
			boolean hasRow = (resultSets.size() > 0) && resultSets.get(this.setIndex).next();

			if (!hasRow) {
				ResultSet2 rs;

				// Later sets are tried in order, so an empty set is passed over; setIndex ends on
				// the set that produced the row, or on the last set.
				while ((rs = nextSet()) != null) {
					hasRow = rs.next();

					if (hasRow)
						break;
				}
			}

			// Counts rows across all sets, not the position within the current set.
			if (hasRow)
				rowIndex++;

			return hasRow;

		} catch (Exception e) {
			throw new SqlException("MultipleResultSet", ExceptionUtil.getMessage(e));
		}
	}

	/* Moves the cursor to the position given by 'rowNum' */
	@Override
	public boolean absolute(int rowNum) throws SqlException {
		try {
			// Only the current set is moved, with rowNum passed unchanged; rowIndex takes rowNum
			// on success.
			boolean bOk = resultSets.get(this.setIndex).absolute(rowNum);
			if (bOk)
				this.rowIndex = rowNum;
			return bOk;
		} catch (Exception e) {
			throw new SqlException("WrapperResultSet", ExceptionUtil.getMessage(e));
		}
	}

	@Override
	public void close() throws SqlException {
		try {
			// The first failing close stops the loop, so later sets are not closed by this call.
			for (ResultSet2 rs : resultSets) {
				rs.close();
			}
		} catch (Exception e) {
			throw new SqlException("WrapperResultSet", ExceptionUtil.getMessage(e));
		}
	}

	@Override
	public Column[] getColumns() throws SqlException {
		try {
			// With no sets an empty array is returned instead of indexing the vector.
			if (resultSets.size() <= 0)
				return new ColumnInfoImpl[0];

			return resultSets.get(this.setIndex).getColumns();
		} catch (Exception e) {
			throw new SqlException("WrapperResultSet", ExceptionUtil.getMessage(e));
		}
	}

	@Override
	public Object getObject(int columnIndex) throws SqlException {
		if (rowIndex == -1)
			throw new SqlException("WrapperResultSet", ExceptionFactory
					.localize("You must iterate through the result set and check for the next row before reading from it."));

		try {
			return resultSets.get(this.setIndex).getObject(columnIndex);
		} catch (Exception e) {
			throw new SqlException("WrapperResultSet", ExceptionUtil.getMessage(e));
		}
	}

	/*
	 * Returns an object from a cell specified
	 */
	@Override
	public Object getObjectAt(int row, int column) throws Exception {
		if (rowIndex == -1)
			throw new SqlException("WrapperResultSet", ExceptionFactory
					.localize("You must iterate through the result set and check for the next row before reading from it."));

		try {
			return resultSets.get(this.setIndex).getObjectAt(row, column);
		} catch (Exception e) {
			throw new SqlException("WrapperResultSet", ExceptionUtil.getMessage(e));
		}
	}

	/**
	 * Reports the current set only, not a total across sets.
	 */
	@Override
	public int getColumnCount() {
		return resultSets.get(this.setIndex).getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception {
		return resultSets.get(this.setIndex).getRowCount();
	}

	@Override
	public void setListener(ResultSetListener listener) {

	}

}
