/*
 * Finds differences between a table in a data source and its cached copy in a target table. The
 * source and cache rows are each loaded into maps keyed by encoded key text, along with an
 * optional modification-time column that can be limited to a time range. The maps are then
 * compared, and each record is filed as missing, out of date or extra in the cache. checkCache
 * drives the steps in order: column metadata, key choice, query building, two loads, comparison,
 * then optional per-record statements against the target table. The three record lists are
 * instance state that compareRecords fills and the later steps read.
 */
package PriviRel;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheChecker {
	/**
	 * Holds one loaded row. values keeps the key columns' text in query order, and timestamp keeps
	 * the value built from 0L unless the row's last column reads as a Timestamp or DateTimeValue.
	 */
	class CacheRecord {
		public String[] values = null;
		public DateTimeValue timestamp = new DateTimeValue(0L);
		public CacheRecord() {
		}
	}
	
	/**
	 * missingInCache and outOfDate collect source-side records, and extraInCache collects
	 * cache-side records. Only compareRecords adds to them, and nothing in this class empties
	 * them.
	 */
	private ArrayList<CacheRecord> missingInCache = new ArrayList<CacheRecord>();
	private ArrayList<CacheRecord> extraInCache = new ArrayList<CacheRecord>();
	private ArrayList<CacheRecord> outOfDate = new ArrayList<CacheRecord>();
	private ConnectionHolder database = null;
	private Logger log = null;
	/**
	 * Read from the settings at the start of each checkCache call. When true, time bounds are
	 * bound as text rather than as DateTimeValue objects.
	 */
	private boolean useStringDates = false;
	
	public CacheChecker(ConnectionHolder database) {
		this.database = database;
		// The holder itself serves as the logger, so ConnectionHolder must be usable as a Logger.
		this.log = database;
	}
	
	public RowSource checkCache(SessionBase session, SelectStatement selectStatement) throws Exception {
		useStringDates = SettingReader.read(database.getSettings(), null, null).useStringDates;
		Table table = selectStatement.getTable();
		ColumnInfo[] columns = MetaDataUtil.getColumns(database, table.getCatalog(), table.getSchema(), table.getName());
		ExpressionList<FunctionExpression> primaryKeys = getPrimaryKeyColumns(columns);
		// getPrimaryKeyColumns returns an empty list rather than null when no column is a key, so
		// the size test is what normally raises this error.
		if (primaryKeys == null || primaryKeys.size() == 0)
			throw MessageUtil.create("", "The \"{0}\" table does not support CHECKCACHE statement, because \"{1}\" does not have a primary key.", new Object[]{ table.getName(), table.getName() });
		// indexed column whose values are compared as record modification times
		String indexName = findIndexName(columns, table);
		// find identity column
		ColumnInfo identityColumn = findIdentityColumn(columns);
		ExpressionList<FunctionExpression> keyColumnsCache;
		ExpressionList<FunctionExpression> keyColumnsSource;
		// With the setting on and an identity column present, the cache side is keyed by that
		// column's name. The source side is keyed by element 1 of its qualified name split on ".".
		if (database.isSet(SettingDef.CheckCacheUseParentId) && identityColumn != null) {
			keyColumnsCache = new ExpressionList<FunctionExpression>();
			keyColumnsCache.add(new ColumnExpression(identityColumn.getName()));
			String field = StringUtil.split(identityColumn.getQualifiedName(), true, ".")[1];
			keyColumnsSource = new ExpressionList<FunctionExpression>();
			keyColumnsSource.add(new ColumnExpression(field));
		}
		else {
			// Both sides share the same primary-key list. The query builders clone it, so the list
			// is not changed here.
			keyColumnsCache = primaryKeys;
			keyColumnsSource = primaryKeys;
		}
		// Each query selects the key columns first and, when there is an index column, that column
		// last, which is the layout loadRecords expects.
		Statement2 queryToSource = buildSourceQuery(selectStatement, keyColumnsSource, indexName);
		Statement2 queryToTarget = buildCacheQuery(selectStatement, keyColumnsCache, indexName);
		
		// The cache side is read through the holder's own cache session, which stays open for the
		// steps below, the source side through the caller's session. Both use the same time bounds.
		int inconsistencies = compareRecords(
				loadRecords(database.openConnection(false), queryToTarget, indexName, selectStatement.getLowerBound(), selectStatement.getUpperBound()), 
				loadRecords(session, queryToSource, indexName, selectStatement.getLowerBound(), selectStatement.getUpperBound()),
				keyColumnsSource,
				indexName);
		// Missing and out-of-date records are handed to countMatchingRows, and its totals are not
		// used. The returned count always comes from compareRecords.
		if (selectStatement.isCheckCache() && !selectStatement.isNoRepairMissing()) {
			countMatchingRows(selectStatement.getTargetTable(), table, keyColumnsCache, missingInCache);
			countMatchingRows(selectStatement.getTargetTable(), table, keyColumnsCache, outOfDate);
		}
		if (selectStatement.isCheckCache() && !selectStatement.isNoRepairExtra())
			repairRecords(selectStatement.getTargetTable(), table, keyColumnsCache, extraInCache);
		if (missingInCache.size() == 0 &&
			outOfDate.size() == 0 &&
			extraInCache.size() == 0)
			log.write("No inconsistencies found. Database is in-sync.", 1);
		log.write("CheckCache complete.", 1);
		// The result carries only the number of inconsistencies that compareRecords found.
		return new ResultBuilder(database, null).withCount(inconsistencies).build();
	}
	
	private Hashtable<String, CacheRecord> loadRecords(SessionBase session, Statement2 query, String indexName, Expression lower, Expression upper) throws Exception {
		PreparedQuery prepared = null;
		RowSource rs = null;
		boolean checkCacheModify = !StringUtil.isEmpty(indexName);
		ParameterList params = new ParameterList();
		DateTimeValue dLower = null;
		DateTimeValue dUpper = null;
		Condition cond = null;
		Comparison cmp = null;
		if (checkCacheModify) {
			dLower = evaluateValue(lower);
			dUpper = evaluateValue(upper);
			if (dLower != null) {
				cmp = new Comparison(new ColumnExpression(indexName), ComparisonOperator.BIGGER_EQUAL, new DateFormatSpec("@1"));
				params.add(new BoundValue("1", Types.TIMESTAMP, useStringDates ? dLower.toText() : dLower));
				if (dUpper != null) {
					Comparison cmpUpper = new Comparison(new ColumnExpression(indexName), ComparisonOperator.SMALLER_EQUAL, new DateFormatSpec("@2"));
					params.add(new BoundValue("2", Types.TIMESTAMP, useStringDates ? dUpper.toText() : dUpper));
					cond = new AndCondition(cmp, LogicalOperator.And, cmpUpper);
				}
				else {
					cond = cmp;
				}
			}
			else {
				if (dUpper != null) {
					cmp = new Comparison(new ColumnExpression(indexName), ComparisonOperator.SMALLER_EQUAL, new DateFormatSpec("@1"));
					params.add(new BoundValue("1", Types.TIMESTAMP, useStringDates ? dUpper.toText() : dUpper));
					cond = cmp;
				}
			}
			if (cond != null) {
				// The condition is set on the query object that was passed in. For a join source
				// this is the join's own query, so it is changed in place.
				if (query.getCondition() == null) {
					query.setCondition(cond);
				}
				else {
					query.setCondition(new AndCondition(query.getCondition(), LogicalOperator.And, cond));
				}
			}
		}
		// The statement is rendered to SQL for the holder's dialect and then parsed again, because
		// session.prepare takes a parsed statement.
		SqlDialects generator = SqlDialects.create(database.getDialect());
		generator.setStatement(query);
		String sql = generator.generate();
		SqlStatement parsed = SqlStatement.parse(sql);
		try {
			prepared = session.prepare(new QueryRequest(parsed, 1));
			rs = session.execute(prepared, params, 0);
			Hashtable<String, CacheRecord> cache = new Hashtable<String, CacheRecord>();
			int columnCount = rs.getColumnCount();
			while (rs.next()) {
				String vals = "";
				CacheRecord record = new CacheRecord();
				// When the index column is present it is left out of values, so values always has
				// one slot per key column.
				record.values =  new String[checkCacheModify ? (columnCount - 1) : columnCount];
				for (int i = 0; i < columnCount; i++) {
					// The timestamp is taken from the last column, which relies on the builders
					// putting the index column at the end.
					if (checkCacheModify && i == (columnCount - 1)) {// last column holds the modification time
						Object value = rs.getValue(i, Types.TIMESTAMP);
						if (value instanceof Timestamp)
							record.timestamp = new DateTimeValue((Timestamp)value);
						else if (value instanceof DateTimeValue)
							record.timestamp = (DateTimeValue)value;
					}
					else {	
						record.values[i] = (String)rs.getValue(i, Types.VARCHAR);
						// For key values "12" and "ab", vals becomes "2:12" then "2:122:ab". A
						// null value adds "4:null" through String.valueOf.
						vals += String.valueOf(record.values[i]).length() + ":" + record.values[i];
					}
				}
				// Records are keyed by the key values' text, each after its length, so both sides
				// must list key columns in the same order. A later row with the same key replaces
				// the earlier one.
				cache.put(vals, record);
			}
			return cache;
		}
		finally {
			if (rs != null)
				rs.close();
			if (prepared != null)
				prepared.close();
		}
	}
		
	/**
	 * With a real join, the join's query is reused and only its columns are replaced. Otherwise a
	 * fresh query is built on the statement's table.
	 */
	private Statement2 buildSourceQuery(SelectStatement selectStatement, ExpressionList<FunctionExpression> keyColumns, String indexName) {
		Statement2 queryToSource;
		if (selectStatement.getJoin() != null && selectStatement.getJoin().isJoin())
			queryToSource = selectStatement.getJoin().getQuery();
		else {
			queryToSource = new ParseContext(null);
			queryToSource.setTable(selectStatement.getTable());
		}
		// Cloning keeps the index column out of the caller's key list, which is used again for the
		// cache query, for logging and for binding parameters.
		ExpressionList<FunctionExpression> cols = (ExpressionList<FunctionExpression>)keyColumns.clone();
		if (!StringUtil.isEmpty(indexName))
			cols.add(new ColumnExpression(indexName));
		queryToSource.setColumns(cols);
		return queryToSource;
	}

	/**
	 * Same column layout as buildSourceQuery, built on the statement's target table with no
	 * condition of its own.
	 */
	private Statement2 buildCacheQuery(SelectStatement selectStatement, ExpressionList<FunctionExpression> keyColumns, String indexName) {
		Statement2 queryToTarget;
		queryToTarget = new ParseContext(null);
		queryToTarget.setTable(selectStatement.getTargetTable());
		ExpressionList<FunctionExpression> cols = (ExpressionList<FunctionExpression>)keyColumns.clone();
		if (!StringUtil.isEmpty(indexName))
			cols.add(new ColumnExpression(indexName));
		queryToTarget.setColumns(cols);
		return queryToTarget;
	}
	
	/**
	 * Keeps metadata order, and that order fixes the key order used in encoding, logging and
	 * parameter binding.
	 */
	private ExpressionList<FunctionExpression> getPrimaryKeyColumns(ColumnInfo[] columns) {
		ExpressionList<FunctionExpression> columnExpressions = new ExpressionList<FunctionExpression>();
		for (ColumnInfo ci : columns) {
			String columnName = ci.getName();
			if (ci.isKey())
				columnExpressions.add(new ColumnExpression(columnName));
		}
		return columnExpressions;
	}

	/**
	 * Returns the first key column that has a non-empty qualified name, or null when there is
	 * none.
	 */
	private ColumnInfo findIdentityColumn(ColumnInfo[] columns) {
		for (ColumnInfo cInfo : columns) {
			if (cInfo.isKey() && !StringUtil.isEmpty(cInfo.getQualifiedName()))
				return cInfo;
		}
		return null;
	}
	
	/**
	 * Takes the index names in metadata order and returns the first one that StringUtil.matches
	 * against any column name. Returns null when nothing matches or no names come back.
	 */
	private String findIndexName(ColumnInfo[] columns, Table table) throws FunctionException {
		String[] indexNames = MetaDataUtil.getIndexNames(database, table, database.getSchema());
		String indexName = null;
		if (indexNames != null)
			for (String name : indexNames) {
				for (ColumnInfo ci : columns) {
					if (StringUtil.matches(name, ci.getName())) {
						indexName = name;
						break;
					}
				}
				if (!StringUtil.isEmpty(indexName))
					break;
			}
		return indexName;
	}
	
	/**
	 * Walks the source keys. A key found in the cache is checked for staleness when there is an
	 * index column, and then it is removed from cacheRecords, so whatever is left afterwards is
	 * extra. For example, source {A,B} and cache {B,C}, with B's times differing, give B out of
	 * date, A missing and C extra, for a count of 3.
	 */
	private int compareRecords(
			Hashtable<String, CacheRecord> cacheRecords, 
			Hashtable<String, CacheRecord> sourceRecords,
			ExpressionList<FunctionExpression> columnExpressions,
			String indexName) throws Exception {
		Enumeration<String> e = sourceRecords.keys();
		CacheRecord unitCache = null;
		CacheRecord unitSource = null;
		boolean checkCacheModify = !StringUtil.isEmpty(indexName);
		int count = 0;
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			unitSource = sourceRecords.get(key);
			if (cacheRecords.containsKey(key)) {
				// Without an index column, only presence is compared. With one, a null time on
				// either side or a failed matchesTimestamp marks the source record as out of date.
				if (checkCacheModify) {
					unitCache = cacheRecords.get(key);
					if (unitCache.timestamp == null || 
						unitSource.timestamp == null ||
						!unitCache.timestamp.matchesTimestamp(unitSource.timestamp)) {
						outOfDate.add(unitSource);
						logRecord("Record from source with [{0}] = '{1}' is out of date in the cache.", 
								columnExpressions,
								unitSource,
								2);
						count++;
					}
				}
				cacheRecords.remove(key);
			}
			else {
				logRecord("Record from source with [{0}] = '{1}' could not be found in the cache.", 
						columnExpressions,
						unitSource,
						2);
				missingInCache.add(unitSource);
				count++;
			}
		}
		if (cacheRecords.size() > 0) {
			e = cacheRecords.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				unitCache = cacheRecords.get(key);
				extraInCache.add(unitCache);
				logRecord("Record from cache with [{0}] = '{1}' could not be found in the data source.", 
						columnExpressions,
						unitCache,
						2);
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Selects all columns from the left table filtered by the key condition, nested as a subquery
	 * in a JoinQuery on the right table. The SQL is rendered once and reused for every record.
	 */
	private String buildMatchQuery(Table rightTable, Table leftTable, 
			ExpressionList<FunctionExpression> columnExpressions) throws Exception {
		ParseContext query;
		query = new ParseContext(null);
		query.setTable(leftTable);
		ExpressionList<FunctionExpression> columns = new ExpressionList<FunctionExpression>();
		columns.add(new AllColumns());
		query.setColumns(columns);
		
		query.setCondition(buildKeyCondition(columnExpressions));
		
		JoinQuery jq = new JoinQuery(null);
		jq.setTable(rightTable);
		jq.setSubquery(query);
		
		SqlDialects generator = SqlDialects.create(database.getDialect());
		generator.setStatement(jq);
		return generator.generate();
	}
	
	/**
	 * Builds a DELETE on the target table, restricted by the key condition.
	 */
	private String buildDeleteQuery(Table rightTable, ExpressionList<FunctionExpression> columnExpressions) throws Exception {
		DeleteStatement delete;
		delete = new DeleteStatement(null);
		delete.setTable(rightTable);
		
		delete.setCondition(buildKeyCondition(columnExpressions));
		
		SqlDialects generator = SqlDialects.create(database.getDialect());
		generator.setStatement(delete);
		return generator.generate();
	}
	
	/**
	 * Runs the match statement once per record, after rebinding p0..pn from the record's key
	 * values in order. Update counts are summed across records. On a TableCommand, the table name
	 * is overridden before execution.
	 */
	private int countMatchingRows(Table rightTable, Table leftTable, 
			ExpressionList<FunctionExpression> columnExpressions,
			ArrayList<CacheRecord> records) throws Exception {
		int count = 0;
		ParameterList params = new ParameterList();
		String sql = buildMatchQuery(rightTable, leftTable, columnExpressions);
		for (int i = 0; i < columnExpressions.size(); i++)
			params.add(new BoundValue("p" + i, null));
		for (int x = 0; x < records.size(); x++) {
			CacheRecord unit = records.get(x);
			for (int i = 0; i < params.size(); i++)
				params.get(i).setValue(unit.values[i]);
			Command command = new CommandFactory().create(database, 1, sql);
			if (command instanceof TableCommand)
				((TableCommand)command).tableInfo.tableName = "cdata_cc_temp";
			RowSource rs = null;
			try {
				rs = command.execute(params);
				count += rs.getUpdateCount();
			}
			finally {
				if (rs != null)
					rs.close();
			}
		}
		return count;
	}
	
	/**
	 * Runs the match statement for each extra record, with parameters bound as in
	 * countMatchingRows. Rows the match leaves untouched are removed by the delete statement.
	 */
	private int repairRecords(Table rightTable, Table leftTable, 
			ExpressionList<FunctionExpression> columnExpressions,
			ArrayList<CacheRecord> records) throws Exception {
		int count = 0;
		ParameterList params = new ParameterList();
		String sql = buildMatchQuery(rightTable, leftTable, columnExpressions);
		String deleteSql = buildDeleteQuery(rightTable, columnExpressions);
		for (int i = 0; i < columnExpressions.size(); i++)
			params.add(new BoundValue("p" + i, null));
		CacheRecord unit = null;
		CommandFactory commandFactory = new CommandFactory();
		// The session is opened on the holder in the same way as the one used to load the cache
		// side, and the deletes go through it.
		SessionBase session = database.openConnection(false);
		for (int x = 0; x < records.size(); x++) {
			unit = records.get(x);
			for (int i = 0; i < params.size(); i++)
				params.get(i).setValue(unit.values[i]);
			Command command = commandFactory.create(database, 1, sql);
			if (command instanceof TableCommand)
				((TableCommand)command).tableInfo.tableName = "cdata_cc_temp";
			RowSource rs = null;
			int updated;
			try {
				rs = command.execute(params);
				updated = rs.getUpdateCount();
				
			}
			finally {
				if (rs != null)
					rs.close();
			}
			// When the match statement touched no rows, the record is deleted from the target
			// table by key through the cache session.
			if (updated == 0) {
				PreparedQuery prepared = null;
				try {
					prepared = session.prepare(new QueryRequest(SqlStatement.parse(deleteSql), 1));
					rs = session.execute(prepared, params, 0);
				}
				finally {
					if (rs != null)
						rs.close();
					if (prepared != null)
						prepared.close();
				}
			}
		}
		return count;
	}
	
	private Condition buildKeyCondition(ExpressionList<FunctionExpression> columnExpressions) {
		Comparison cmp = null;
		
		Condition conditionLast = null;
		for (int i = 0; i < columnExpressions.size(); i++) {
			FunctionExpression col = columnExpressions.get(i);
			cmp = new Comparison(col, ComparisonOperator.EQUAL, new DateFormatSpec("@p" + i));
			if (conditionLast == null)
				conditionLast = cmp;
			else
				conditionLast = new AndCondition(conditionLast, LogicalOperator.And, cmp);
		}
		return conditionLast;
	}
	
	private void logRecord(String template, ExpressionList<FunctionExpression> columnExpressions,
			CacheRecord unit, int logLevel) {
		// A level of -1 always logs, and any other level logs only when it does not exceed the
		// holder's log level.
		if (logLevel != -1 && logLevel > database.getLogLevel())
			return;
		String names = "";
		String values = "";
		// Key names and values are joined with commas in key order, so a two-column key logs names
		// like "Id,Region" against values like "7,EU".
		for (int i = 0; i < columnExpressions.size(); i++) {
			if (names.length() > 0) {
				names += ",";
				values += ",";
			}
			names += columnExpressions.get(i).getName();
			values += unit.values[i];
		}
		log.write(StringUtil.format(template, new String[]{names, values}), logLevel);
	}
	
	/**
	 * A null bound gives null, which means no limit on that side. A date literal is parsed from
	 * its token text. A function call is evaluated in the holder's context and must produce a
	 * DateTimeValue. Any other expression raises an error.
	 */
	private DateTimeValue evaluateValue(Expression value) throws Exception {
		DateTimeValue result = null;
		if (value == null)
			return result;
		if (value instanceof DateFormatSpec) {
			result = DateTimeValue.parse(value.getToken().getValue().toString());
		}
		else if (value instanceof FunctionCall) {
			FunctionCall func = (FunctionCall)value;
			EvalContext context = database.getEvalContext();
			Object obj = new ExpressionEvaluator().prepare(value).evaluate(context, null);
			if (obj instanceof DateTimeValue)
				return (DateTimeValue)obj;
			else
				throw MessageUtil.create("", "The method '{0}' is not supported yet.", new Object[]{ func.getName() });
		}
		else {
			throw MessageUtil.create("", "Unexpected token encountered: [{0}].", new Object[]{ value.hasValue() ? value.getToken().getValue().toString() : "" });
		}
		return result;
	}
	
}
