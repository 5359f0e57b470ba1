/*
 * Keeps per-query sync status rows in a table named CDATA_SYNC_STATUS, reached through a status
 * session chosen in create. create decides between reusing the parent session, an embedded Derby
 * database, or a separate driver and connection string, and derives source and destination keys
 * from connection settings. loadStatus copies matching rows into an in-memory list that advance
 * and the getters walk. upsertStatus updates the row whose id matches or inserts a new one. Both
 * hold one class-wide lock, open a session per call, check for the table, and close any session
 * that is not the shared one.
 */
package PriviRel;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SyncStatusStore {

	/**
	 * Static, so loads and upserts from every instance run one at a time.
	 */
	private final static Object lock = new Object();
	/**
	 * Set when the parent session is reused; openConnection then returns it and closeConnection
	 * leaves it open.
	 */
	private SessionBase connection;
	/**
	 * With connectionString, used only when connection is null to open a fresh session on each
	 * call.
	 */
	private String driverName;
	private String connectionString;
	private ConnectionHolder context;
	private List<SyncStatusRow> rows;
	/**
	 * -1 until advance succeeds; every getter reads rows at this index.
	 */
	private int rowIndex;
	private Table statusTableRef;
	/**
	 * Cached columns of the status table; null or empty means the table has not yet been confirmed
	 * to exist.
	 */
	private ColumnMetadata statusTable = null;
	private String sourceKey;
	private String destinationKey;
	/**
	 * Names the column that identifies a row, "_id" or "ReplicateId"; create replaces this default
	 * with config.idColumn.
	 */
	private String idColumn = "_id";

	private SyncStatusStore() {
		this.rowIndex = -1;
	}

	/**
	 * With no status provider and no status connection string, the parent session is reused if it
	 * allows INSERT, UPDATE, DELETE and CREATE; otherwise an embedded Derby database is used. If
	 * both status settings equal the main provider and connection string, the session is reused
	 * unless the server asks for a separate status connection. In any other case, each missing
	 * status setting falls back to its main counterpart.
	 */
	public static SyncStatusStore create(ConnectionHolder parentConnection, SyncOptions config)
			throws Exception {
		SyncStatusStore result = new SyncStatusStore();
		result.context = parentConnection;
		ParserSessionContext session = parentConnection.getSession(false);
		if (StringUtil.isNullOrEmpty(config.statusProviderName)
				&& StringUtil
						.isNullOrEmpty(config.statusConnectionString)) {
			// Fall back to an embedded Derby database when the session cannot hold the status table.
			if (supportsStatusTable(session)) {
				result.connection = session;
			} else {
				result.driverName = "org.apache.derby.jdbc.EmbeddedDriver";
				result.connectionString = SyncStatusStore
						.buildDerbyUrl(parentConnection);
			}
		} else if (StringUtil.isEqual(config.statusProviderName, config.providerName)
				&& StringUtil.isEqual(config.statusConnectionString, config.connectionString)) {
			if (session.getServerContext().separateStatusConnection) {
				result.driverName = config.statusProviderName;
				result.connectionString = config.statusConnectionString;
			} else {
				result.connection = session;
			}
		} else {
			if (StringUtil.isNullOrEmpty(config.statusProviderName)) {
				result.driverName = config.providerName;
			} else {
				result.driverName = config.statusProviderName;
			}
			if (StringUtil.isNullOrEmpty(config.statusConnectionString)) {
				result.connectionString = config.connectionString;
			} else {
				result.connectionString = config.statusConnectionString;
			}
		}
		String catalog = parentConnection.getCatalog();
		String schema = parentConnection.getSchema();
		// The source key comes from the configured key properties of the parent connection, and
		// the destination key from the server's key columns.
		result.sourceKey = keyPropertiesString(parentConnection);
		// instanceof is false for a null session, which leaves destinationKey null.
		if (session instanceof ParserSessionContext) {
			result.destinationKey = getKeyColumns(parentConnection);
		}
		// The table is placed in the parent connection's catalog and schema even when status goes
		// through another session.
		result.statusTableRef = new Table(catalog, schema, "CDATA_SYNC_STATUS");
		result.idColumn = config.idColumn;
		return result;
	}

	/**
	 * The row list and cursor are reset before any database work, so a failed load leaves an empty
	 * or partly filled list, never the previous rows. Errors are logged at level 2 and not thrown.
	 * A missing table is not created here, and the list stays empty.
	 */
	public void loadStatus(QueryStatement query) throws Exception {
		this.rows = new ArrayList<SyncStatusStore.SyncStatusRow>();
		this.rowIndex = -1;
		RowSource rs = null;
		synchronized (SyncStatusStore.lock) {
			SessionBase con = null;
			try {
				con = openConnection();
				// Passing false never creates the table, so a store with no table yet loads
				// nothing.
				if (!this.ensureStatusTable(con, false)) {
					return;
				}
				// With a query, rows are looked up by replicate id or computed id, whichever
				// idColumn names. Without one, rows matching this store's source and destination
				// keys are read.
				if (query != null) {
					String replicateId = SyncStatusStore
							.computeReplicateId(query);
					String id = SyncStatusStore.computeId(query, replicateId,
							sourceKey, destinationKey);
					if (StringUtil.isEqual(this.idColumn,
							"ReplicateId")) {
						rs = this.queryById(con, replicateId);
					} else {
						rs = this.queryById(con, id);
					}
				} else {
					rs = this.queryBySourceDestination(con, sourceKey,
							destinationKey);
				}
				
				// Columns are found by name, so a table missing some of them still loads; a
				// missing column gives -1 and its field keeps its default.
				ColumnMetadata md = new ColumnMetadata(rs.getColumnInfo());
				int replicateIndex = md.findColumn("ReplicateId", null);
				int sourceIndex = md.findColumn("Source", null);
				int destinationIndex = md.findColumn("Destination", null);
				int queryIndex = md.findColumn("Query", null);
				int lastModIndex = md.findColumn("LastModTime", null);
				int lastRunIndex = md.findColumn("LastRunTime", null);
				int infoIndex = md.findColumn("Info", null);
				int statusIndex = md.findColumn("Status", null);
				int affectedRowsIndex = md.findColumn("AffectedRows", null);
				int otherIndex = md.findColumn("Other", null);
				DateTimeValue d;
				while(rs.next()) {
					SyncStatusRow row = new SyncStatusRow();
					// The timestamp may come back as java.sql.Timestamp or already as
					// DateTimeValue; any other type leaves the field null.
					if (lastModIndex > -1) {
						Object value = rs.getValue(lastModIndex,
								Types.TIMESTAMP);
						if (value != null) {
							if (value instanceof Timestamp) {
								d = new DateTimeValue(
										(Timestamp) value);
								row.lastModTime = d;
							} else if (value instanceof DateTimeValue) {
								row.lastModTime = (DateTimeValue) value;
							}
						}
					}
					if (lastRunIndex > -1) {
						Object value = rs.getValue(lastRunIndex,
								Types.TIMESTAMP);
						if (value != null) {
							if (value instanceof Timestamp) {
								d = new DateTimeValue(
										(Timestamp) value);
								row.lastRunTime = d;
							} else if (value instanceof DateTimeValue) {
								row.lastRunTime = (DateTimeValue) value;
							}
						}
					}
					if (affectedRowsIndex > -1) {
						Object value = rs.getValue(affectedRowsIndex,
								Types.INTEGER);
						if (value != null) {
							// A null value leaves affectedRows at 0.
							row.affectedRows = (Integer) value;
						}
					}
					if (infoIndex > -1) {
						row.info = (String) rs.getValue(infoIndex,
								Types.VARCHAR);
					}
					if (statusIndex > -1) {
						row.status = (String) rs.getValue(statusIndex,
								Types.VARCHAR);
					}
					if (replicateIndex > -1) {
						row.replicateId = (String) rs.getValue(replicateIndex,
								Types.VARCHAR);
					}
					if (queryIndex > -1) {
						row.query = (String) rs.getValue(queryIndex,
								Types.VARCHAR);
					}
					if (sourceIndex > -1) {
						row.source = (String) rs.getValue(sourceIndex,
								Types.VARCHAR);
					}
					if (destinationIndex > -1) {
						row.destination = (String) rs.getValue(destinationIndex,
								Types.VARCHAR);
					}
					if (otherIndex > -1) {
						row.other = (String) rs.getValue(otherIndex,
								Types.VARCHAR);
					}
					this.rows.add(row);
				}
			} catch (Exception e) {
				// Only logged, so the caller gets whatever rows were added before the failure and
				// no exception.
				if (this.context != null && this.context.getLogger() != null) {
					this.context
							.getLogger()
							.log(
									2,
									LogSource.GENERAL
											.forConnection(this.context.getConnectionId()),
									"Loading Sync status DataContext for '{0}' query has failed. Error:{1}",
									SyncStatusStore.getQueryText(query), StringUtil
											.errorText(e));
				}
			} finally {
				// An error while closing the row source is swallowed so the session below is still
				// released.
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
					}
				}
				// closeConnection skips the shared session and closes only a session opened for
				// this call.
				this.closeConnection(con);
			}
		}
	}

	/**
	 * Returns false before any load or once the last row is reached, and the cursor then stays on
	 * the last row. Example: with 2 rows, three calls return true, true, false, and rowIndex ends
	 * at 1.
	 */
	public boolean advance() {
		if (this.rows == null) {
			return false;
		} else {
			if (this.rowIndex + 1 < this.rows.size()) {
				this.rowIndex++;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Like every getter below, reads the row at rowIndex, so advance must have returned true
	 * first.
	 */
	public DateTimeValue getLastModTime() throws Exception {
		return this.rows.get(this.rowIndex).lastModTime;
	}

	public DateTimeValue getLastRunTime() throws Exception {
		return this.rows.get(this.rowIndex).lastRunTime;
	}

	public String getStatus() throws Exception {
		return this.rows.get(this.rowIndex).status;
	}

	public String getInfo() throws Exception {
		return this.rows.get(this.rowIndex).info;
	}

	/**
	 * Unboxes the stored int; a row whose AffectedRows was null or missing reads as 0.
	 */
	public int getAffectedRows() throws Exception {
		return this.rows.get(this.rowIndex).affectedRows;
	}
	
	public String getQuery() throws Exception {
		return this.rows.get(this.rowIndex).query;
	}

	public String getSource() throws Exception {
		return this.rows.get(this.rowIndex).source;
	}

	public String getDestination() throws Exception {
		return this.rows.get(this.rowIndex).destination;
	}

	public String getOther() throws Exception {
		return this.rows.get(this.rowIndex).other;
	}

	public String getReplicateId() throws Exception {
		return this.rows.get(this.rowIndex).replicateId;
	}

	/**
	 * Updates the row matching idVal when one exists, otherwise inserts a row with every column.
	 * Unlike loadStatus, this creates the table when it is missing and rethrows failures after
	 * logging them. Info is cut to 4000 characters, and the stored query text has its filters
	 * removed and goes through hashIfLong.
	 */
	public void upsertStatus(QueryStatement query,
			DateTimeValue lastModTime, DateTimeValue lastRuntime, String status, 
			String info, int affectedRows, String other)
			throws Exception {
		synchronized (SyncStatusStore.lock) {
			SessionBase c = null;
			try {
				c = this.openConnection();
				// Passing true creates the table when it is missing; a creation failure throws out
				// of this method.
				this.ensureStatusTable(c, true);
				ExpressionList q = new ExpressionList();
				ParameterList paramIn = new ParameterList();
				Condition selection = null;
				// Filters are cleared on the copy, so the stored Query text is the same whatever
				// filter values the query carries.
				QueryStatement queryCopy = (QueryStatement) query
						.clone();
				queryCopy.setFilters(new ExpressionList<FilterItem>());
				String replicateId = null;
				String id = null;
				if (query != null) {
					replicateId = computeReplicateId(query);
					id = SyncStatusStore.computeId(query, replicateId, sourceKey, destinationKey);
				}
				// The id that names the row follows idColumn; the other id is still written as an
				// ordinary column.
				String idVal = StringUtil.isEqual(idColumn, "ReplicateId") ? replicateId : id;
				Statement2 stmt;
				// rowExists turns any lookup failure into false, which sends this call down the
				// insert path.
				if (this.rowExists(c, idVal)) {
					stmt = new UpdateStatement(null);
					stmt.setTable(this.statusTableRef);
					// A null lastModTime is left out, so an update keeps the stored value and an
					// insert leaves the column unset.
					if (lastModTime != null) {
						SyncStatusStore.addFilterParam(q, paramIn,
								"LastModTime", java.sql.Types.TIMESTAMP,
								lastModTime);
					}
					SyncStatusStore.addFilterParam(q, paramIn, "LastRunTime",
							java.sql.Types.TIMESTAMP, lastRuntime);
					SyncStatusStore.addFilterParam(q, paramIn, "Status",
							java.sql.Types.VARCHAR, status);
					// Cut to fit the 4000-wide Info column.
					if (info.length() > 4000) {
						info = info.substring(0, 4000);
					}
					SyncStatusStore.addFilterParam(q, paramIn, "Info",
							java.sql.Types.VARCHAR, info);
					SyncStatusStore.addFilterParam(q, paramIn,
							"AffectedRows", java.sql.Types.INTEGER, affectedRows);
					SyncStatusStore.addFilterParam(q, paramIn, "Other",
							java.sql.Types.VARCHAR, other);
					// Set Query.
					SyncStatusStore.addFilterParam(q, paramIn, "Query",
							java.sql.Types.VARCHAR,
							SyncStatusStore.hashIfLong(SyncStatusStore
									.getQueryText(queryCopy)));
					// Set Source.
					SyncStatusStore.addFilterParam(q, paramIn, "Source",
							java.sql.Types.VARCHAR, sourceKey);
					// Set Destination.
					SyncStatusStore.addFilterParam(q, paramIn, "Destination",
							java.sql.Types.VARCHAR, destinationKey);
					// The matching id goes into the WHERE clause and the other id into the SET
					// list.
					if (StringUtil.isEqual(this.idColumn,
							"ReplicateId")) {
						SyncStatusStore.addFilterParam(q, paramIn, "_id",
								java.sql.Types.VARCHAR, id);
						selection = SyncStatusStore.andFilterParam(selection,
								paramIn, "ReplicateId", java.sql.Types.VARCHAR,
								idVal);
					} else {
						SyncStatusStore.addFilterParam(q, paramIn,
								"ReplicateId", java.sql.Types.VARCHAR,
								replicateId);
						selection = SyncStatusStore.andFilterParam(selection,
								paramIn, "_id", java.sql.Types.VARCHAR, idVal);
					}
				} else {
					// Inserts carry both ids and no WHERE clause, so selection stays null.
					stmt = new ValuesClause(
							null);
					stmt.setTable(this.statusTableRef);
					SyncStatusStore.addFilterParam(q, paramIn, "_id",
							java.sql.Types.VARCHAR, id);
					SyncStatusStore.addFilterParam(q, paramIn, "ReplicateId",
							java.sql.Types.VARCHAR, replicateId);
					if (lastModTime != null) {
						SyncStatusStore.addFilterParam(q, paramIn,
								"LastModTime", java.sql.Types.TIMESTAMP,
								lastModTime);
					}
					SyncStatusStore.addFilterParam(q, paramIn, "LastRunTime",
							java.sql.Types.TIMESTAMP, lastRuntime);
					SyncStatusStore.addFilterParam(q, paramIn, "Status",
							java.sql.Types.VARCHAR, status);
					if (info.length() > 4000) {
						info = info.substring(0, 4000);
					}
					SyncStatusStore.addFilterParam(q, paramIn, "Info",
							java.sql.Types.VARCHAR, info);
					SyncStatusStore.addFilterParam(q, paramIn, "Source",
							java.sql.Types.VARCHAR, sourceKey);
					// Set Destination.
					SyncStatusStore.addFilterParam(q, paramIn, "Destination",
							java.sql.Types.VARCHAR, destinationKey);
					// Set Query.
					SyncStatusStore.addFilterParam(q, paramIn, "Query",
							java.sql.Types.VARCHAR,
							SyncStatusStore.hashIfLong(SyncStatusStore
									.getQueryText(queryCopy)));
					SyncStatusStore.addFilterParam(q, paramIn,
							"AffectedRows", java.sql.Types.INTEGER, affectedRows);
					SyncStatusStore.addFilterParam(q, paramIn, "Other",
							java.sql.Types.VARCHAR, other);
				}
				// Example for an update with lastModTime set and idColumn "_id": the SET list gets
				// @p_0 to @p_9, ending with ReplicateId, and the WHERE gets @cp_10. Both name
				// series draw on the one paramIn count, so numbers never repeat.
				stmt.setColumns(q);
				stmt.setWhere(selection);
				SqlDialects gen = SqlDialects.create();
				gen.build(stmt);
				PreparedQuery pstmt = null;
				RowSource rs = null;
				try {
					pstmt = c.prepare(new QueryRequest(
							SqlStatement.of(gen.getSql()), 1));
					rs = c.execute(pstmt, paramIn, 0);
					// Commits only outside auto-commit mode, so the write is not left in an open
					// transaction.
					if (!c.isAutoCommit()) {
						c.commit();
					}
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (pstmt != null) {
						pstmt.close();
					}
				}
			} catch (Exception e) {
				if (this.context != null && this.context.getLogger() != null) {
					this.context
							.getLogger()
							.log(
									2,
									LogSource.GENERAL
											.forConnection(this.context.getConnectionId()),
									"Upserting Sync status DataContext for '{0}' query has failed. Error:{1}",
									SyncStatusStore.getQueryText(query), StringUtil
											.errorText(e));
				}
				// Rethrown so callers learn the status was not written.
				throw e;
			} finally {
				this.closeConnection(c);
			}
		}
	}

	/**
	 * Returns the shared session when one was chosen. Otherwise each call opens a new session from
	 * driverName and connectionString, tagged with the parent connection id. The caller must hand
	 * the result to closeConnection.
	 */
	public SessionBase openConnection() throws Exception {
		if (this.connection == null) {
			Hashtable<String, String> p = new Hashtable<String, String>();
			p.put("providername", this.driverName);
			p.put("connectionstring", this.connectionString);
			p.put("userconnectionid", this.context.getConnectionId());
			SessionBase result = new SessionFactory(this.context).createSession(this.driverName, p);
			result.open();
			return result;
		}
		return this.connection;
	}

	public void closeConnection(SessionBase c) {
		// Only sessions other than the shared one are closed; a close error is logged and
		// swallowed.
		if (this.connection != c && c != null) {
			try {
				c.close();
			} catch (Exception e) {
				if (this.context != null && this.context.getLogger() != null) {
					this.context
							.getLogger()
							.log(
									2,
									LogSource.GENERAL
											.forConnection(this.context.getConnectionId()),
									"Closing Sync status DataContext has failed. Error: {0}",
									StringUtil.errorText(e));
				}
			}
		}
	}

	public String getSourceKey() {
		return this.sourceKey;
	}

	public String getDestinationKey() {
		return this.destinationKey;
	}

	/**
	 * Returns true at once when columns are cached. Otherwise it reads the table's columns, and an
	 * empty or failed read counts as a missing table. With create true it then builds the table
	 * with a fixed 11-column layout and fills the cache from that layout without reading it back.
	 * Creation errors are logged and rethrown.
	 */
	private boolean ensureStatusTable(SessionBase c, boolean create) throws Exception {
		boolean result = false;
		// The empty branch falls through to the lookup; a cached, non-empty column list means the
		// table is known to exist.
		if (this.statusTable == null || this.statusTable.getCount() == 0) {

		} else {
			result = true;
			return result;
		}
		try {
			ColumnInfo[] cols = c.getColumns(this.statusTableRef.getCatalog(),
					this.statusTableRef.getSchema(), this.statusTableRef.getName(),
					null);
			this.statusTable = new ColumnMetadata(cols);
			// A table that reports no columns counts as missing.
			result = this.statusTable.getCount() > 0;
		} catch (Exception ex) {
			result = false;
			if (this.context != null && this.context.getLogger() != null) {
				this.context
						.getLogger()
						.log(
								2,
								LogSource.GENERAL
										.forConnection(this.context.getConnectionId()),
								"Reading from CDATA_STATUS_TABLE failed. Error:{0}",
								StringUtil.errorText(ex));
			}
		}
		// Only the upsert path asks for creation, and only when the lookup found nothing.
		if (create && !result) {
			// This dialect is used only to format the table name; the column names are written in
			// brackets by hand.
			SqlDialects gen = SqlDialects.forName("Sqlite");
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ");
			sb.append(gen.formatTable(this.statusTableRef));
			sb.append(" ([");
			sb.append("_id");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(255), [");
			sb.append("ReplicateId");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(255), [");
			sb.append("Source");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(4000), [");
			sb.append("Destination");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(4000), [");
			sb.append("Query");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(4000), [");
			sb.append("LastModTime");
			sb.append("] ");
			sb.append("TIMESTAMP");
			sb.append(",[");
			sb.append("LastRunTime");
			sb.append("] ");
			sb.append("TIMESTAMP");
			sb.append(", [");
			sb.append("Status");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(1), [");
			sb.append("Info");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(4000), [");
			sb.append("AffectedRows");
			sb.append("] ");
			sb.append("INTEGER");
			sb.append(",[");
			sb.append("Other");
			sb.append("] ");
			sb.append("VARCHAR");
			sb.append("(4000))");
			String sql = sb.toString();

			PreparedQuery pstmt = null;
			RowSource t = null;
			try {
				pstmt = c.prepare(new QueryRequest(SqlStatement.of(sql),
						1));
				t = c.execute(pstmt, null, 0);
				// Filled from the CREATE layout so later calls skip the column read; names and
				// sizes must match the statement above.
				this.statusTable = new ColumnMetadata();
				this.statusTable.addColumn(new ColumnInfo("_id",
						Types.VARCHAR, 255));
				this.statusTable.addColumn(new ColumnInfo("ReplicateId",
						Types.VARCHAR, 255));
				this.statusTable.addColumn(new ColumnInfo("Source",
						Types.VARCHAR, 4000));
				this.statusTable.addColumn(new ColumnInfo("Destination",
						Types.VARCHAR, 4000));
				this.statusTable.addColumn(new ColumnInfo("Query",
						Types.VARCHAR, 4000));
				this.statusTable.addColumn(new ColumnInfo("LastModTime",
						Types.TIMESTAMP, 19));
				this.statusTable.addColumn(new ColumnInfo("LastRunTime",
						Types.TIMESTAMP, 19));
				this.statusTable.addColumn(new ColumnInfo("Status",
						Types.VARCHAR, 1));
				this.statusTable.addColumn(new ColumnInfo("Info",
						Types.VARCHAR, 4000));
				this.statusTable.addColumn(new ColumnInfo("AffectedRows",
						Types.INTEGER, 10));
				this.statusTable.addColumn(new ColumnInfo("Other",
						Types.VARCHAR, 4000));
				result = true;
			} catch (Exception e) {
				if (this.context != null
						&& this.context.getLogger() != null) {
					this.context
							.getLogger()
							.log(
									2,
									LogSource.GENERAL
											.forConnection(this.context.getConnectionId()),
									"Creating CDATA_STATUS_TABLE failed. Error:{0}",
									StringUtil.errorText(e));
				}
				throw e;
			} finally {
				if (t != null) {
					t.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		return result;
	}

	/**
	 * True when the id lookup yields at least one row; any exception gives false. A null or empty
	 * id applies no filter in queryById, so it is true whenever the table has any row.
	 */
	private boolean rowExists(SessionBase c, String rowId) throws Exception {
		boolean result = false;
		RowSource rs = null;
		try {
			rs = this.queryById(c, rowId);
			result = rs.next();
		} catch (Exception ex) {
			result = false;
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
		return result;
	}

	/**
	 * Selects every column. A null or empty id, or an idColumn other than "_id" or "ReplicateId",
	 * returns all rows. The rows are read when the query runs, so its statement is closed here;
	 * the caller closes the returned RowSource.
	 */
	private RowSource queryById(SessionBase c, String id) throws Exception {
		ParameterList paramIn = new ParameterList();
		RowSource result = null;
		ExpressionList projection = new ExpressionList();
		projection.add(new AllColumns());
		ParseContext q = new ParseContext(null);
		q
				.setTable(this.statusTableRef);
		q.setColumns(projection);
		if (!StringUtil.isNullOrEmpty(id)) {
			Condition w = null;
			if (StringUtil.isEqual(this.idColumn, "_id")) {
				w = SyncStatusStore.andFilterParam(w, paramIn, "_id",
						Types.VARCHAR, id);
			} else if (StringUtil.isEqual(this.idColumn,
					"ReplicateId")) {
				w = SyncStatusStore.andFilterParam(w, paramIn, "ReplicateId",
						Types.VARCHAR, id);
			}
			q.setWhere(w);
		}
		SqlDialects gen = SqlDialects.create();
		gen.build(q);
		PreparedQuery pstmt = c.prepare(new QueryRequest(SqlStatement
				.of(gen.getSql()), 1));
		try {
			result = c.execute(pstmt, paramIn, 0);
		} finally {
			pstmt.close();
		}
		return result;
	}

	/**
	 * Each non-empty key adds its own equality condition through addCondition, with parameters
	 * cp_0 and cp_1 when both are present. A null or empty key adds nothing, so with both empty
	 * every row is returned. The statement is closed after execute, and the caller closes the
	 * RowSource.
	 */
	private RowSource queryBySourceDestination(SessionBase c, String source,
			String destination) throws Exception {

		ParameterList paramIn = new ParameterList();
		RowSource result = null;
		ExpressionList projection = new ExpressionList();
		projection.add(new AllColumns());
		ParseContext q = new ParseContext(null);
		q
				.setTable(this.statusTableRef);
		q.setColumns(projection);
		Condition w = null;
		if (!StringUtil.isNullOrEmpty(source)) {
			w = SyncStatusStore.andFilterParam(null, paramIn, "Source",
					Types.VARCHAR, source);
			q.addCondition(w);
		}
		if (!StringUtil.isNullOrEmpty(destination)) {
			w = SyncStatusStore.andFilterParam(null, paramIn, "Destination",
					Types.VARCHAR, destination);
			q.addCondition(w);
		}
		SqlDialects gen = SqlDialects.create();
		gen.build(q);
		PreparedQuery pstmt = c.prepare(new QueryRequest(SqlStatement
				.of(gen.getSql()), 1));
		try {
			result = c.execute(pstmt, paramIn, 0);
		} finally {
			pstmt.close();
		}
		return result;
	}

	/**
	 * Formats the query as SQL with the default dialect option; a null query gives null.
	 */
	public static String getQueryText(QueryStatement query) throws Exception {
		String queryText = null;
		if (query != null) {
			SqlDialects gen = SqlDialects
					.create();
			gen
					.setOption(DialectOption.DEFAULT);
			queryText = gen.formatQuery(query);
		}
		return queryText;
	}

	/**
	 * Returns the operand of the first filter named "_id" as a string, or null when there is no
	 * such filter or filters is null.
	 */
	public static String getIdFromFilter(ExpressionList<FilterItem> filters) throws Exception {
		// Get id from the filter conditions.
		if (filters != null) {
			for (FilterItem filter : filters) {
				if (StringUtil.isEqual(filter.getName(), "_id")) {
					return filter.getCondition().getOperand().asString(null);
				}
			}
		}
		return null;
	}

	/**
	 * An explicit _id filter wins. Otherwise the id is the hex hash of replicateId, source and
	 * destination, with a null replicateId computed here. query must be non-null because its
	 * filters are read first.
	 */
	public static String computeId(QueryStatement query, String replicateId, String source, String destination)
			throws Exception {
		String id = getIdFromFilter(query.getFilters());
		if (id == null) {
			if (replicateId == null) {
				replicateId = computeReplicateId(query);
			}
			id = hashIdParts(replicateId, source, destination);
		}
		return id;
	}

	/**
	 * Joins the parts with no separator, with null source or destination as empty. Example: "r1",
	 * "s" and null hash the text "r1s". A null replicateId adds the text "null".
	 */
	public static String hashIdParts(String replicateId, String source, String destination) throws Exception {
		return StringUtil.toHex(MetaDataUtil.hash(StringUtil.toBytes(replicateId
				+ (source == null ? "" : source) + (destination == null ? "" : destination))));
	}

	/**
	 * Same scan as getIdFromFilter, but for a filter named "ReplicateId".
	 */
	public static String getReplicateIdFromFilter(ExpressionList<FilterItem> filters) {
		// Get id from the filter conditions.
		if (filters != null) {
			for (FilterItem filter : filters) {
				if (StringUtil.isEqual(filter.getName(), "ReplicateId")) {
					return filter.getCondition().getOperand().asString(null);
				}
			}
		}
		return null;
	}

	/**
	 * An explicit ReplicateId filter wins. Otherwise it hashes the query's SQL with all filters
	 * cleared, so queries that differ only in filters share one replicate id. A null query gives
	 * null.
	 */
	public static String computeReplicateId(QueryStatement query) throws Exception {
		String id = null;
		if (query != null) {
			id = getReplicateIdFromFilter(query.getFilters());
			if (id == null) {
				// Hash the query text without its filters.
				QueryStatement queryCopy = (QueryStatement) query
						.clone();
				queryCopy.setFilters(new ExpressionList<FilterItem>());
				SqlDialects gen = SqlDialects
						.create();
				gen
						.setOption(DialectOption.DEFAULT);
				String queryText = gen.formatQuery(queryCopy);
				id = StringUtil.toHex(MetaDataUtil.hash(StringUtil
						.toBytes(queryText)));
			}
		}
		return id;
	}

	/**
	 * Strings over 4000 characters become "MD5:" plus the hex hash, to fit the 4000-wide Query
	 * column. Null, empty and shorter strings come back unchanged.
	 */
	public static String hashIfLong(String s) throws Exception {
		if (!StringUtil.isNullOrEmpty(s) && s.length() > 4000) {
			s = "MD5:"
					+ StringUtil.toHex(MetaDataUtil.hash(StringUtil
							.toBytes(s)));
		}
		return s;
	}

	/**
	 * Looks up each configured key property on ctx, with "" for a missing one, and stores it under
	 * its lower-case name because joinKeyValues looks keys up in lower case. With no configured
	 * names the result is null.
	 */
	public static String keyPropertiesString(SessionSource ctx) throws Exception {
		String[] names = Settings.current
				.getStringArray(SettingKey.KeyProperties);
		Hashtable<String, String> values = new Hashtable<String, String>();
		if (names != null) {
			for (String name : names) {
				values.put(name.toLowerCase(), StringUtil.valueOrDefault(ctx.getProperty(name), ""));
			}
		}
		return joinKeyValues(names, values);
	}

	/**
	 * Null when the server lists no key columns; otherwise the keys are joined with values from
	 * the session's property table.
	 */
	public static String getKeyColumns(SessionSource ctx) throws Exception {
		ParserSessionContext session = ctx.getSession(false);
		String[] keys = session.getServerContext().keyColumns;
		if (keys == null) {
			return null;
		}
		Hashtable values = session.getPropertyTable();
		return joinKeyValues(keys, values);
	}

	/**
	 * Sorts the keys and appends each lower-cased key with its value when values holds it,
	 * skipping absent keys. Null or empty keys give null. A result over 4000 characters is
	 * replaced by its decimal String.hashCode so it fits the 4000-wide Source and Destination
	 * columns.
	 */
	private static String joinKeyValues(String[] keys, Hashtable values) {
		if (keys != null && keys.length != 0) {
			String[] sortedKeys = StringUtil.sortKeys(keys);
			KeyValueBuilder sb = new KeyValueBuilder();
			for (String k : sortedKeys) {
				k = k.toLowerCase();
				if (values.containsKey(k)) {
					sb.append(k, (String) values.get(k));
				}
			}
			String result = sb.build();
			if (result.length() > 4000) {
				result = Integer.toString(result.hashCode());
			}
			return result;
		} else {
			return null;
		}
	}

	// Statics.

	private static String buildDerbyUrl(ConnectionHolder parentConnection)
			throws SqlException {
		// create=true lets Derby make the database at the parent's storage path when it does not
		// exist yet.
		String location = parentConnection.getStorage().getPath();
		return ("jdbc:derby:" + location) + ";create=true";
	}

	/**
	 * A null supportedStatements list counts as supporting everything; otherwise INSERT, UPDATE,
	 * DELETE and CREATE must each appear.
	 */
	private static boolean supportsStatusTable(ParserSessionContext session) {
		ServerContext server = session.getServerContext();

		boolean hasDelete = true;
		boolean hasInsert = true;
		boolean hasUpdate = true;
		boolean hasCreate = true;

		if (server.supportedStatements != null) {
			hasInsert = StringUtil.indexOf(server.supportedStatements, "INSERT") > -1;
			hasUpdate = StringUtil.indexOf(server.supportedStatements, "UPDATE") > -1;
			hasDelete = StringUtil.indexOf(server.supportedStatements, "DELETE") > -1;
			hasCreate = StringUtil.indexOf(server.supportedStatements, "CREATE") > -1;
		}

		return (hasDelete && hasInsert && hasUpdate && hasCreate);
	}

	private static void addFilterParam(ExpressionList<ColumnItem> filters, ParameterList paramIn,
			String column, int sqlType, Object value) {
		String name = "p_" + Integer.toString(paramIn.size());
		filters.add(new ColumnExpression(column,
				new Parameter("@" + name)));
		paramIn.add(new BoundValue(name, sqlType, value));
	}

	private static Condition andFilterParam(Condition withFilters, ParameterList paramIn,
			String column, int sqlType, Object value) {
		String name = "cp_" + Integer.toString(paramIn.size());
		paramIn.add(new BoundValue(name, sqlType, value));
		if (withFilters == null) {
			return new Comparison(new ColumnExpression(
					column), ComparisonOperator.EQUAL,
					new Parameter("@" + name));
		} else {
			return new AndCondition(
					withFilters,
					LogicalOperator.And,
					new Comparison(
							new ColumnExpression(
									column),
							ComparisonOperator.EQUAL, new Parameter(
									"@" + name)));
		}
	}

	/**
	 * One loaded status row; the trailing numbers give each column's width in the CREATE
	 * statement.
	 */
	class SyncStatusRow {
		public String source;// 4000
		public String destination;// 4000
		public String query;// 4000
		public String other;// 4000
		public String replicateId;// 255
		public DateTimeValue lastModTime;
		public DateTimeValue lastRunTime;
		public String status; // 1
		public String info; // 4000
		/**
		 * Stays 0 when the column is missing or its value is null.
		 */
		public int affectedRows;
	}
}
