/*
 * Answers a meta query in one of two ways. A connection that supports direct queries runs the
 * query itself; otherwise local asys_* tables are built and the query runs against them. These
 * tables describe tables, columns, procedures, parameters, constraints and foreign keys. prepare
 * parses the statement, creates the query engine once and has it build metaQuery, which execute
 * then relies on. On the local path the tables are filled from session metadata only when
 * asys_tables and asys_tablecolumns are not both present already, and a failure drops all seven
 * tables. Rows are written with parameterized INSERTs whose @p placeholders follow the order of
 * the static schema arrays.
 */
package PriviRel;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class SystemTablesMetaStatement extends BaseMetaStatement
{
	/**
	 * Shared by all instances and created on first use in quoteIdentifier.
	 */
	static private SqlDialects sqlBuilder;
	
	static private String TABLES_TABLE = "asys_tables";
	static private String TABLE_COLUMNS_TABLE = "asys_tablecolumns";

	static private String CONSTRAINTS_TABLE = "asys_constraints";
	static private String CONSTRAINT_COLUMNS_TABLE = "asys_constraintcolumns";
	
	static private String PROCEDURES_TABLE = "asys_procedures";
	static private String PROCEDURE_PARAMETERS_TABLE = "asys_procedureparameters";
	
	static private String FOREIGN_KEYS_TABLE = "asys_foreignkeys";
	
	/**
	 * Drives the cleanup loop in executeMetaQuery, so each table created in createSystemTables
	 * must be listed here.
	 */
	static protected String[] ALL_SYSTEM_TABLES = {TABLES_TABLE, TABLE_COLUMNS_TABLE, PROCEDURES_TABLE, 
			PROCEDURE_PARAMETERS_TABLE, CONSTRAINTS_TABLE, CONSTRAINT_COLUMNS_TABLE, FOREIGN_KEYS_TABLE };
	
	static private ColumnDefinition[] CONSTRAINT_COLUMNS_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("ConstraintId", "VARCHAR", false, 200),
		createColumn("ColumnId", "VARCHAR", false, 200),
        };
	
	static private ColumnDefinition[] CONSTRAINTS_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("TableName", "VARCHAR", false, 200),
		createColumn("ConstraintName", "VARCHAR", false, 200),
		createColumn("ConstraintType", "VARCHAR", false, 40),
        };
	
	static private ColumnDefinition[] PROCEDURE_PARAMETERS_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("ParentId", "VARCHAR", false, 200),
		createColumn("CatalogName", "VARCHAR", false, 200),
		createColumn("SchemaName", "VARCHAR", false, 200),
		createColumn("ProcedureName", "VARCHAR", false, 200),
		createColumn("ParameterName", "VARCHAR", false, 200),
		createColumn("Ordinal", "INTEGER", false, 200),
		createColumn("Direction", "VARCHAR", false, 10),
		createColumn("DataType", "VARCHAR", false, 200),
		createColumn("Scale", "INTEGER", false, 200),
        };
			
	static private ColumnDefinition[] PROCEDURES_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("CatalogName", "VARCHAR", false, 200),
		createColumn("SchemaName", "VARCHAR", false, 200),
		createColumn("ProcedureName", "VARCHAR", false, 200),
		createColumn("ProcedureType", "VARCHAR", false, 200),
        };
		
	static private ColumnDefinition[] TABLE_COLUMNS_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("ParentId", "VARCHAR", false, 200),
		createColumn("CatalogName", "VARCHAR", false, 200),
		createColumn("SchemaName", "VARCHAR", false, 200),
		createColumn("ColumnName", "VARCHAR", false, 200),
		createColumn("Ordinal", "INTEGER", false, 0),
		createColumn("IsNullable", "INTEGER", false, 0),
		createColumn("DataType", "VARCHAR", false, 200),
		createColumn("IsDbGenerated", "INTEGER", false, 0),
		createColumn("IsOwnedByDB", "INTEGER", false, 0),
		createColumn("Scale", "INTEGER", false, 0),
        };
	
	static private ColumnDefinition[] TABLES_SCHEMA = {	
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("TableName", "VARCHAR", false, 200),
		createColumn("TableType", "VARCHAR", false, 200),
		createColumn("CatalogName", "VARCHAR", false, 200),
		createColumn("SchemaName", "VARCHAR", false, 200),
        };
		
	static private ColumnDefinition[] FOREIGN_KEYS_SCHEMA = {
		createColumn("Id", "VARCHAR", false, 200),
		createColumn("ToColumnId", "VARCHAR", false, 200),
		createColumn("FromColumnId", "VARCHAR", false, 200),
		createColumn("ConstraintId", "VARCHAR", false, 200),
		createColumn("Ordinal", "INTEGER", false, 200),
        };
		
	/**
	 * Created on the first prepare and reused afterwards; metaQuery is rebuilt on each prepare
	 * from the statement text.
	 */
	private MetaQueryEngine queryEngine = null;
	private String metaQuery = null;
	
	public SystemTablesMetaStatement() 
	{
	}

	@Override
	protected void prepare() throws Exception
	{
		super.prepare();

        String metaName = request.getStatement().getText();
		SqlStatement info = SqlStatement.parse(metaName);
		
		// A text with no meta target is rejected before any engine is created.
		if (info.getMetaTarget() == null)
			throw MessageUtil.createException("MetaQueryStatement", "The '{0}' is invalid meta query.", new Object[]{request.getStatement().getText()});
	
		if (queryEngine == null)
		{
			// The engine is chosen with the same direct-query flag that execute checks later.
			if (session.getConnection().supportsDirectQuery())
				queryEngine = new ApiMetaQueryEngine(session);
			else
				queryEngine = new CatalogMetaQueryEngine(session);
		}
		
		metaQuery = queryEngine.buildQuery(metaName);
	}
	
	@Override
	protected RowSource execute()  throws Exception
	{
		if (session.getConnection().supportsDirectQuery())
		{
			return executeDirectQuery();
		}
		
		return executeMetaQuery();
	}
	
	private RowSource executeMetaQuery() throws Exception
	{
		ParserSessionContext context = session.getStorage().getProvider().createContext();
		try
		{
			// The system tables must exist and be filled before the meta query is prepared,
			// because that query reads them.
			populateSystemTables(context);
			
			if (context != null)
			{
				// The prepared query is kept in the inherited preparedQuery field and marked to
				// close automatically. It runs with the inherited parameters.
				preparedQuery = context.prepare(new QueryRequest(new SqlStatement(metaQuery, null, StatementType.SELECT), 1, null));
				preparedQuery.setAutoClose(true);
				return context.execute(preparedQuery, parameters, 0);
			}
		}
		catch(Exception ex)
		{
			// Drop the partially populated system tables so they are rebuilt next time
			for(int i=0;i<ALL_SYSTEM_TABLES.length;i++)
			{
				PreparedQuery result = null;
				RowSource cursor = null;
				try
				{
					// Each drop has its own try, so a table that was never created does not stop
					// the others from being dropped. Its error is ignored.
					result = context.prepare(new QueryRequest(new SqlStatement("DROP TABLE " + quoteIdentifier(new Table(ALL_SYSTEM_TABLES[i])), null, StatementType.DROP), 1));
					cursor = context.execute(result, null, 0);
				}
	            catch (Exception ignored)
	            {	            	
	            }
	            finally
	            {
	            	if (cursor != null)
	            		cursor.close();
	            	if (result != null)
	            		result.close();
	            }
			}

			// The context is disposed only on this failure path, and the original exception is
			// rethrown wrapped.
			context.dispose();

			throw ExceptionWrapper.wrap(ex);
		}

		// Reached only when no context was available: an empty result with no columns and no rows.
		return new ResultBuilder(session, null).load(new ColumnInfo[0], new Vector<Vector>()).getRowSource();
	}
	
	private RowSource executeDirectQuery() throws Exception
	{
		// On the direct path no system tables are involved; the built query is parsed and run as a
		// DirectQuery with the inherited parameters.
		SqlStatement info = SqlStatement.parse(metaQuery);

		DirectQuery query = new DirectQuery();
		query.setSession(session);
		query.statement = info;
		query.executionMode = 1;
				
		return query.execute(parameters);
	}
	
	private void populateSystemTables(ParserSessionContext context) throws Exception
	{
		// Existing tables are reused as they are, so metadata inserted by an earlier call is
		// returned again without being refreshed.
		if (systemTablesExist(context))
			return;
		
		createSystemTables(context);
		
		// Filling order: tables, then views, then procedures with their parameters, then foreign
		// keys. The catalog-expansion and sorting settings default to true.
		TableQueryOptions options = new TableQueryOptions();
		
		options.includeSystemTables = false;
		options.expandCatalogSchemas = session.getBoolean(SettingKey.ExpandCatalogSchemas, true);
		options.sortTables = session.getBoolean(SettingKey.SortTables, true);
	
		TableInfo[] tables = session.getTables(null, null, null, options);
		
		// Read once and applied to the column metadata of every table and view.
		String pseudoColumns = session.getProperty("PseudoColumns");
		
		for (int i = 0; i < tables.length; i++)
		{
			String tableName = tables[i].getName();
			String catalogName = tables[i].getCatalog();
			String schemaName = tables[i].getSchema();
			String type = tables[i].getType();
			
			ColumnQueryOptions columnOptions = new ColumnQueryOptions();
			columnOptions.includeKeys = true;
			columnOptions.includeHidden = false;
			columnOptions.includeDataTypes = true;
			columnOptions.showApiCallColumn = session.getBoolean("ShowAPICallColumn", false);

			ColumnMetadata meta = new ColumnMetadata(session.getColumns(catalogName, schemaName, tableName, columnOptions));
			
			// withPseudoColumns yields a new metadata object, so its result must be reassigned.
			meta = meta.withPseudoColumns(tableName, false, pseudoColumns);

			insertTableMetadata(context, catalogName, schemaName, tableName, type, meta);
		}
		
		TableQueryOptions viewOptions = new TableQueryOptions();
		
		viewOptions.includeSystemTables = false;
		viewOptions.expandCatalogSchemas = session.getBoolean(SettingKey.ExpandCatalogSchemas, true);
		viewOptions.sortTables = session.getBoolean(SettingKey.SortTables, true);
		
		// Views go through the same insertTableMetadata, so they land in asys_tables with whatever
		// type getViews reports.
		tables = session.getViews(null, null, null, viewOptions);

		for (int i = 0; i < tables.length; i++)
		{
			String tableName = tables[i].getName();
			String catalogName = tables[i].getCatalog();
			String schemaName = tables[i].getSchema();
			String type = tables[i].getType();
			
			ColumnQueryOptions columnOptions = new ColumnQueryOptions();
			columnOptions.includeKeys = true;
			columnOptions.includeHidden = false;
			columnOptions.includeDataTypes = true;
			columnOptions.showApiCallColumn = session.getBoolean("ShowAPICallColumn", false);

			ColumnMetadata meta = new ColumnMetadata(session.getColumns(catalogName, schemaName, tableName, columnOptions));
						
			meta = meta.withPseudoColumns(tableName, false, pseudoColumns);

			insertTableMetadata(context, catalogName, schemaName, tableName, type, meta);
		}
		
		// Procedure Query
		SchemaObjectList procedures = session.getProcedures(null, null, null);
		for (int i = 0; i < procedures.size(); i++)
		{
			String procedureName = procedures.getName(i);
			String catalogName   = procedures.getCatalog(i);
			String schemaName    = procedures.getSchema(i);

			// Every parameter of the procedure is fetched here; insertProcedure then keeps one row
			// per parameter name.
			ProcedureMetadata procParams = session.getProcedureParameters(catalogName, schemaName, procedureName);
			insertProcedure(context, catalogName, schemaName, procedureName, procParams);
		}
	
		// Foreign keys come last and are read through the session, not from the tables filled
		// above.
		insertForeignKeys(context);
	}
	
	private boolean systemTablesExist(ParserSessionContext context) throws Exception
	{
		// Only two of the seven tables are checked. If both exist, the others are assumed to be
		// present as well.
		return SchemaUtil.tableExists(context, new Table(TABLES_TABLE)) &&
                SchemaUtil.tableExists(context, new Table(TABLE_COLUMNS_TABLE));
	}
	
	/**
	 * Each table is dropped first if it already exists, so a call that gets this far starts from
	 * empty tables.
	 */
	private void createSystemTables(ParserSessionContext context) throws Exception {
		createTable(context, toTableIdentifier(TABLES_TABLE), TABLES_SCHEMA);
		
		createTable(context, toTableIdentifier(TABLE_COLUMNS_TABLE), TABLE_COLUMNS_SCHEMA);

		createTable(context, toTableIdentifier(PROCEDURES_TABLE), PROCEDURES_SCHEMA);						
		
		createTable(context, toTableIdentifier(PROCEDURE_PARAMETERS_TABLE), PROCEDURE_PARAMETERS_SCHEMA);

		createTable(context, toTableIdentifier(CONSTRAINTS_TABLE), CONSTRAINTS_SCHEMA);
		
		createTable(context, toTableIdentifier(CONSTRAINT_COLUMNS_TABLE), CONSTRAINT_COLUMNS_SCHEMA);
		
		createTable(context, toTableIdentifier(FOREIGN_KEYS_TABLE), FOREIGN_KEYS_SCHEMA);
	}

	private void createTable(ParserSessionContext context, Table table, ColumnDefinition[] columns) throws Exception
	{		
		if (SchemaUtil.tableExists(context, table))
		{
			String ddl = "DROP TABLE " + quoteIdentifier(table);
			// DDL goes through executeInsert with no bindings, the same way the INSERTs do.
			executeInsert(context, ddl, null);
		}
		
		// The CREATE TABLE statement is built as an object and rendered to SQL by a fresh dialect
		// writer.
		CreateTableStatement createTable = new CreateTableStatement(null);
				
		createTable.setTable(table);
		
		ExpressionList<ColumnDefinition> exprlist = new ExpressionList<ColumnDefinition>();
		
		for(int i=0;i<columns.length;i++)
			exprlist.add(columns[i]);
		
		createTable.setColumns(exprlist);
		
		SqlDialects builder = SqlDialects.create();
		builder.write(createTable);
		
		String ddl = builder.getSql();
		
		executeInsert(context, ddl, null);
	}
	
	private void insertTableMetadata(ParserSessionContext context, String catalogName, String schemaName, String tableName, String type, ColumnMetadata meta) throws Exception
	{
		// Writes the table row first, then one asys_tablecolumns row per column, then the
		// primary-key rows.
		insertTableRow(context, catalogName, schemaName, tableName, type);
	
		//insert columns
		for(int i=0;i<meta.getColumnCount();i++)
		{
			insertColumn(context, tableName, meta, i);
		}
	
		insertPrimaryKeys(context, tableName, meta);

	}
	
	/**
	 * A table's key is one constraint, with a constraint-columns row for each of its columns.
	 * Example names: catalog c, schema s, table T, key column Id gives pk_c_s_T_Id for both; key
	 * columns A and B give the constraint pk_c_s_T_A_B and the rows pk_c_s_T_A and pk_c_s_T_B.
	 */
	private void insertPrimaryKeys(ParserSessionContext context, String tableName, ColumnMetadata meta) throws Exception
	{
		StringBuilder s = new StringBuilder();
		// The first pass appends every key column's name to a single constraint name; a table with
		// no key columns stays null and writes nothing below.
		String constraintName = null;
		for(int i=0;i<meta.getColumnCount();i++)
		{
			if (meta.isPrimaryKey(i))
			{
				constraintName = (constraintName == null ? "pk_" + meta.getCatalog(i) + "_" + meta.getSchema(i) + "_" + meta.getTableName(i) : constraintName) + "_" + meta.getColumnName(i);
			}
		}
		// Only the first key column writes the constraints row; later key columns write only their
		// constraint-columns row.
		boolean first = true;

		for(int i=0;i<meta.getColumnCount();i++)
		{
			if (meta.isPrimaryKey(i))//PK, create PK
			{
				//insert into constraints
				String constraintsInsert = buildInsertSql(toTableIdentifier(CONSTRAINTS_TABLE), toColumnRefList(CONSTRAINTS_SCHEMA));
				BoundValueList bindings = new BoundValueList();
				s.setLength(0);
				s.append("pk_").append(meta.getCatalog(i));
				s.append("_").append(meta.getSchema(i));
				s.append("_").append(meta.getTableName(i));
				s.append("_").append(meta.getColumnName(i));
				
				bindings.add(new BoundValue("p0", Types.VARCHAR, constraintName));
				// The TableName column holds the bracketed qualified name, for example [c][s][T],
				// the same value as the table's Id in asys_tables.
				bindings.add(new BoundValue("p1", Types.VARCHAR, joinQualifiedName(new String[] {meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i)})));
				bindings.add(new BoundValue("p2", Types.VARCHAR, constraintName));
				bindings.add(new BoundValue("p3", Types.VARCHAR, "PRIMARY KEY"));
				
				if (first)
					executeInsert(context, constraintsInsert, bindings);
				first = false;
				
				bindings.clear();
				
				String constraintColumnsInsert = buildInsertSql(toTableIdentifier(CONSTRAINT_COLUMNS_TABLE), toColumnRefList(CONSTRAINT_COLUMNS_SCHEMA));
				bindings.add(new BoundValue("p0", Types.VARCHAR, s.toString()));
				bindings.add(new BoundValue("p1", Types.VARCHAR,  constraintName));
				// ColumnId uses the same four-part form as the Id in asys_tablecolumns, for
				// example [c][s][T][Id].
				bindings.add(new BoundValue("p2", Types.VARCHAR, joinQualifiedName(new String[] {meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i), meta.getColumnName(i)})));
				
				executeInsert(context, constraintColumnsInsert, bindings);
			}
		}
	}

	private void insertColumn(ParserSessionContext context, String tableName, ColumnMetadata meta, int i) throws Exception
	{
		
		// The bindings p0 to p10 follow the order of TABLE_COLUMNS_SCHEMA. For catalog c, schema
		// s, table T and column Id, the Id is [c][s][T][Id] and the ParentId is [c][s][T]. The
		// ParentId matches the Id of the table row.
		String insert = buildInsertSql(toTableIdentifier(TABLE_COLUMNS_TABLE), toColumnRefList(TABLE_COLUMNS_SCHEMA));
		
		int type = meta.getDataType(i);
		
		BoundValueList bindings = new BoundValueList();
		bindings.add(new BoundValue("p0", Types.VARCHAR, joinQualifiedName(new String[] {meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i), meta.getColumnName(i)})));
		bindings.add(new BoundValue("p1", Types.VARCHAR, joinQualifiedName(new String[] {meta.getCatalog(i), meta.getSchema(i), meta.getTableName(i)})));
		bindings.add(new BoundValue("p2", Types.VARCHAR, meta.getCatalog(i)));
		bindings.add(new BoundValue("p3", Types.VARCHAR, meta.getSchema(i)));
		bindings.add(new BoundValue("p4", Types.VARCHAR, meta.getColumnName(i)));
		bindings.add(new BoundValue("p5", Types.INTEGER, meta.getOrdinal(i)));
		bindings.add(new BoundValue("p6", Types.INTEGER, meta.isNullable(i)));
		// Types that toSqlTypeName does not list are stored as varchar.
		bindings.add(new BoundValue("p7", Types.VARCHAR, toSqlTypeName(meta.getDataType(i), "varchar")));
		bindings.add(new BoundValue("p8", Types.INTEGER, isDbGenerated(i, meta)));
		bindings.add(new BoundValue("p9", Types.INTEGER, meta.isOwnedByDb(i)));
		// Scale is the default for the JDBC type code, not a value reported by the column
		// metadata.
		bindings.add(new BoundValue("p10", Types.INTEGER, JdbcTypes.getDefaultScale(type)));

		
		executeInsert(context, insert, bindings);		
	}

	private void insertTableRow(ParserSessionContext context, String catalogName, String schemaName, String tableName, String type) throws Exception {
		
		String insert = buildInsertSql(toTableIdentifier(TABLES_TABLE), toColumnRefList(TABLES_SCHEMA));
								
		BoundValueList bindings = new BoundValueList();
		// Empty or null parts are left out of the Id, so a table with no catalog becomes [s][T].
		String tableId = joinQualifiedName(new String[] {catalogName, schemaName, tableName});
		bindings.add(new BoundValue("p0", Types.VARCHAR, tableId));
		bindings.add(new BoundValue("p1", Types.VARCHAR, tableName));
		bindings.add(new BoundValue("p2", Types.VARCHAR, type));
		bindings.add(new BoundValue("p3", Types.VARCHAR, catalogName));
		bindings.add(new BoundValue("p4", Types.VARCHAR, schemaName));
	
		executeInsert(context, insert, bindings);		
	}
	
	public void insertProcedure(ParserSessionContext context, String catalogName, String schemaName, String procName, ProcedureMetadata params) throws Exception 
	{
		insertProcedureRow(context, catalogName, schemaName, procName, "PROCEDURE");
		
		// For parameters sharing a name, a non-IN parameter replaces an IN one
		Hashtable<String, Integer> handledParameterNames = new Hashtable<String, Integer>();

		for (int i=0; i<params.getCount(); i++)
		{
			String n = params.getParameterId(i).toUpperCase();
			
			if (handledParameterNames.containsKey(n))
			{
				int paramIndex = handledParameterNames.get(n);
				int direction        = params.getDirection(paramIndex);
				
				int currentDirection = params.getDirection(i);
				
				if (direction == DatabaseMetaData.procedureColumnIn && currentDirection != DatabaseMetaData.procedureColumnIn)
				{
					handledParameterNames.put(n, i);
				} 
			} else
			{
				handledParameterNames.put(n, i);
			}                                
		}

		// Hashtable key order is unspecified, so parameter rows are inserted in no particular
		// order; the Ordinal column keeps their position.
		Enumeration en = handledParameterNames.keys();

		while (en.hasMoreElements())
		{
			int pos = handledParameterNames.get((String)en.nextElement());
			insertProcedureParameter(context, procName, params, pos);
		}		
	}

	private void insertProcedureParameter(ParserSessionContext context, String procName, ProcedureMetadata params, int paramIndex) throws Exception {
		
		String insert = buildInsertSql(toTableIdentifier(PROCEDURE_PARAMETERS_TABLE), toColumnRefList(PROCEDURE_PARAMETERS_SCHEMA));
		
		BoundValueList bindings = new BoundValueList();

		bindings.add(new BoundValue("p0", Types.VARCHAR, params.getParameterId(paramIndex)));
		// ParentId joins the parameter's own catalog, schema and procedure name, in the same
		// bracket form as the procedure row's Id.
		bindings.add(new BoundValue("p1", Types.VARCHAR, joinQualifiedName(new String[] {params.getCatalog(paramIndex), params.getSchema(paramIndex), params.getProcedureName(paramIndex)})));
		bindings.add(new BoundValue("p2", Types.VARCHAR, params.getCatalog(paramIndex)));
		bindings.add(new BoundValue("p3", Types.VARCHAR, params.getSchema(paramIndex)));
		bindings.add(new BoundValue("p4", Types.VARCHAR, params.getProcedureName(paramIndex)));
		bindings.add(new BoundValue("p5", Types.VARCHAR, params.getParameterName(paramIndex)));
		// The ordinal is bound as a string although the type is INTEGER.
		bindings.add(new BoundValue("p6", Types.INTEGER, params.getOrdinal(paramIndex) + ""));
		// Any direction other than IN is stored as INOUT.
		bindings.add(new BoundValue("p7", Types.VARCHAR, (params.getDirection(paramIndex) == DatabaseMetaData.procedureColumnIn) ? "IN": "INOUT"));
		int type = params.getDataType(paramIndex);
		bindings.add(new BoundValue("p8", Types.VARCHAR, toSqlTypeName(params.getDataType(paramIndex), "varchar")));
		bindings.add(new BoundValue("p9", Types.INTEGER, JdbcTypes.getDefaultScale(type)));

		executeInsert(context, insert, bindings);

	}
	
	private void insertProcedureRow(ParserSessionContext context, String catalogName, String schemaName, String procName, String type) throws Exception {
		
		// The only caller passes "PROCEDURE" as the type.
		String insert = buildInsertSql(toTableIdentifier(PROCEDURES_TABLE), toColumnRefList(PROCEDURES_SCHEMA));

		BoundValueList bindings = new BoundValueList();
		
		String id = joinQualifiedName(new String[] {catalogName, schemaName, procName});
		bindings.add(new BoundValue("p0", Types.VARCHAR, id));
		bindings.add(new BoundValue("p1", Types.VARCHAR, catalogName));
		bindings.add(new BoundValue("p2", Types.VARCHAR, schemaName));
		bindings.add(new BoundValue("p3", Types.VARCHAR, procName));
		bindings.add(new BoundValue("p4", Types.VARCHAR, type));
	
		executeInsert(context, insert, bindings);
	}
	
	private void insertForeignKey(ParserSessionContext context, String constraintName, String toCatalog, String toSchema, String toTable, String toColumn,
			String fromCatalog, String fromSchema, String fromTable, String fromColumn,
			int ordinal) throws Exception {
		
		// insertForeignKeys passes the referencing column as the to* arguments and the referenced
		// column as the from* arguments. So ToColumnId receives the referenced column,
		// FromColumnId the referencing column, and the constraint rows name the referencing table.
		String insert = buildInsertSql(toTableIdentifier(FOREIGN_KEYS_TABLE), toColumnRefList(FOREIGN_KEYS_SCHEMA));

		BoundValueList bindings = new BoundValueList();
		
		bindings.add(new BoundValue("p0", Types.VARCHAR, constraintName));
		bindings.add(new BoundValue("p1", Types.VARCHAR, joinQualifiedName(new String[] {fromCatalog, fromSchema, fromTable, fromColumn})));
		bindings.add(new BoundValue("p2", Types.VARCHAR, joinQualifiedName(new String[] {toCatalog, toSchema, toTable, toColumn})));
		bindings.add(new BoundValue("p3", Types.VARCHAR, constraintName));
		bindings.add(new BoundValue("p4", Types.INTEGER, ordinal));
	
		executeInsert(context, insert, bindings);
		
		// Each call also writes a constraints row and a constraint-columns row, both keyed by
		// constraintName.
		String constraintsInsert = buildInsertSql(toTableIdentifier(CONSTRAINTS_TABLE), toColumnRefList(CONSTRAINTS_SCHEMA));
		BoundValueList constraintBindings = new BoundValueList();
		constraintBindings.add(new BoundValue("p0", Types.VARCHAR, constraintName));
		constraintBindings.add(new BoundValue("p1", Types.VARCHAR, joinQualifiedName(new String[] {toCatalog, toSchema, toTable})));
		constraintBindings.add(new BoundValue("p2", Types.VARCHAR, constraintName));
		constraintBindings.add(new BoundValue("p3", Types.VARCHAR, "FOREIGN KEY"));
		
		executeInsert(context, constraintsInsert, constraintBindings);
		
		constraintBindings.clear();
		
		String constraintColumnsInsert = buildInsertSql(toTableIdentifier(CONSTRAINT_COLUMNS_TABLE), toColumnRefList(CONSTRAINT_COLUMNS_SCHEMA));
		constraintBindings.add(new BoundValue("p0", Types.VARCHAR, constraintName));
		constraintBindings.add(new BoundValue("p1", Types.VARCHAR,  constraintName));
		constraintBindings.add(new BoundValue("p2", Types.VARCHAR, joinQualifiedName(new String[] {toCatalog, toSchema, toTable, toColumn})));
		
		executeInsert(context, constraintColumnsInsert, constraintBindings);
		
	}
	
	private void insertForeignKeys(ParserSessionContext context) throws Exception 
	{
		RowSource cursor = null;

		try
		{
			int constraintIndex = -1;
			int catalogIndex = -1;
			int schemaIndex = -1;
			int tableIndex = -1;
			int columnIndex = -1;
			int refCatalogIndex = -1;
			int refSchemaIndex = -1;
			int refTableIndex = -1;
			int refColumnIndex = -1;
			
			// This runs through the session rather than the local context, and reads only rows
			// whose ForeignKeyType is the import type.
			cursor = executeQuery("SELECT * FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'", new BoundValueList());		

			ColumnInfo[] columns = cursor.getColumns();

			if (columns != null)
			{
				// Columns are found by case-insensitive name. A column that is missing keeps index
				// -1, and its value stays null in every row.
				for(int i=0;i<columns.length;i++)
				{
					ColumnInfo column = columns[i];
	
					if (StringUtil.equalsIgnoreCase("CatalogName", column.getName()))
					{
						catalogIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("SchemaName", column.getName()))
					{
						schemaIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("TableName", column.getName()))
					{
						tableIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ColumnName", column.getName()))
					{
						columnIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ReferencedCatalogName", column.getName()))
					{
						refCatalogIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ReferencedSchemaName", column.getName()))
					{
						refSchemaIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ReferencedTableName", column.getName()))
					{
						refTableIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ReferencedColumnName", column.getName()))
					{
						refColumnIndex = i;
					}
					else if (StringUtil.equalsIgnoreCase("ForeignKeyName", column.getName()))
					{
						constraintIndex = i;
					}
				}
			}
		
			// The ordinal counts the rows of each constraint from 0.
			HashMap<String, Integer> ordinals = new HashMap<String, Integer>();
			
			while(cursor.next())
			{
				String constraint = null;
				String cat = null;
				String schema = null;
				String table = null;
				String column = null;
				String refCat = null;
				String refSchema = null;
				String refTable = null;
				String refColumn = null;
				
				if (constraintIndex != -1)
					constraint = (String)cursor.getValue(constraintIndex);
				if (catalogIndex != -1)
					cat = (String)cursor.getValue(catalogIndex);
				if (schemaIndex != -1)
					schema = (String)cursor.getValue(schemaIndex);
				if (tableIndex != -1)
					table = (String)cursor.getValue(tableIndex);
				if (columnIndex != -1)
					column = (String)cursor.getValue(columnIndex);
				if (refCatalogIndex != -1)
					refCat = (String)cursor.getValue(refCatalogIndex);
				if (refSchemaIndex != -1)
					refSchema = (String)cursor.getValue(refSchemaIndex);
				if (refTableIndex != -1)
					refTable = (String)cursor.getValue(refTableIndex);
				if (refColumnIndex != -1)
					refColumn = (String)cursor.getValue(refColumnIndex);
				
				// merge returns the count after adding 1, so subtracting 1 gives the ordinal. The
				// first row of FK1 gets 0, its second row 1, and the first row of FK2 gets 0
				// again.
				insertForeignKey(context, constraint, cat, schema, table, column, refCat, refSchema, refTable, refColumn, ordinals.merge(constraint, 1, Integer::sum) - 1);
			}
		}
		finally
		{
			// The session cursor is closed even when an insert fails partway.
			if (cursor != null)
				cursor.close();
		}
	}
	
	private static String toSqlTypeName (int t, String defaultValue) throws FunctionException
	{
		// Maps JDBC type codes to the type names stored in the DataType columns; DOUBLE maps to
		// real and DATE-like codes to date, time and datetime. Codes not listed return
		// defaultValue.
		switch (t)
		{
			case Types.TINYINT : return  "tinyint";
			case Types.BIGINT : return "bigint";
			case Types.BINARY : return "binary";
			case Types.DECIMAL: return "decimal";
			case Types.INTEGER : return "int";
			case Types.SMALLINT : return  "smallint";
			case Types.FLOAT : return  "float";
			case Types.DOUBLE: return "real";
			case Types.VARCHAR : return  "varchar";
			case Types.BOOLEAN : return "bool";
			case Types.DATE: return "date";
			case Types.TIME : return "time";
			case Types.TIMESTAMP : return "datetime";
			case 66647: return "uuid";
		}
		
		return defaultValue;
	}	

    /**
     * Used for DROP, CREATE and INSERT alike. The statement is parsed, prepared and run in the
     * local context, and the cursor and then the statement are closed even when execution throws.
     */
    private void executeInsert(ParserSessionContext context, String ddl, BoundValueList parameters) throws Exception
    {
        PreparedQuery statement = null;
        RowSource cursor = null;
        
        try
        {
            statement = context.prepare(new QueryRequest(SqlStatement.parse(ddl), 1, null));
            
            cursor = context.execute(statement, parameters, 0);
        }
        finally
        {
        	if (cursor != null)
        		cursor.close();
        	
            if (statement != null)
                statement.close();
        }
    }
    
    private RowSource executeQuery(String query, BoundValueList parameters) throws Exception
    {
        // Runs the query as a session command; the caller owns the returned cursor and must close
        // it.
        return new CommandFactory().create(session, 1, query).execute(parameters);                
    }

	private Table toTableIdentifier(String name) 
	{
		return new Table(name);
	}

	private static String joinQualifiedName(String[] items)
	{
		StringBuilder builder = new StringBuilder();

		// Each non-empty part is wrapped in brackets with no separator: {"c","s","T","Id"} gives
		// [c][s][T][Id], {null,"s","T"} gives [s][T], and all-empty parts give "".
		for(int i=0;i<items.length;i++)
		{
			if (!StringUtil.isNullOrEmpty(items[i]))
			{
				builder.append("[").append(items[i]).append("]");
			}
		}
	
		return builder.toString();
	}
		
	
	private static boolean isDbGenerated(int i, ColumnMetadata meta) throws FunctionException 
	{
		// True when the column is read-only or auto-incrementing; the boolean is bound to the
		// INTEGER IsDbGenerated column.
		boolean generated = meta.isAutoIncrement(i);

		if (meta.isReadOnly(i))
			generated = true;
		else
		{
			if (generated)
				generated = true;
			else
				generated = false;
		}
		return generated;
	}
	
	private static String quoteIdentifier(Table table) throws Exception
	{
		// Lazily creates the shared dialect on first use and reuses it for every later quote.
		if (sqlBuilder == null)
			sqlBuilder = SqlDialects.create();

		return sqlBuilder.quote(table);
	}
	
	
	private static  ColumnDefinition createColumn(String name, String dataType, boolean key, int size) 
	{
		ColumnDefinition column = new ColumnDefinition();
	
		column.name = name;
		column.dataType = dataType;
		column.primaryKey = key;
	
		// Integer columns in TABLE_COLUMNS_SCHEMA pass 0 and get no length; every other column
		// gets its size as a string.
		if (size != 0)
			column.length = size + "";
	
		return column;
	}
	
	private static  ExpressionList<FunctionExpression> toColumnRefList(ColumnDefinition[] columns)
	{
		ExpressionList<FunctionExpression> list = new ExpressionList<FunctionExpression>();
		for (int i=0;i<columns.length;i++)
		{
			// Column i is paired with placeholder @p<i>. For TABLES_SCHEMA, Id gets @p0 and
			// SchemaName gets @p4, matching the bindings p0 to p4 in insertTableRow.
			list.add(new ColumnExpression(columns[i].name, new DateFormatSpec("@p" + i)));
		}
		return list;
	}
	
	private static String buildInsertSql(Table table, ExpressionList<FunctionExpression> columns) throws Exception 
	{
		// The INSERT is built as a ValuesClause over the given column/placeholder pairs and
		// rendered by a new dialect writer on each call.
		ValuesClause insert = new ValuesClause(null);
		
		insert.setTable(table);
		insert.setValues(columns);
		
		
		SqlDialects builder = SqlDialects.create();
		
		builder.write(insert);
		
		return builder.getSql();
	}
	
}
