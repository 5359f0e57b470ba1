package PriviRel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an INSERT or UPSERT whose rows come from a SELECT, between the connection and its cache
 * database: the SELECT runs on the connection, its rows are put into a staging table of the cache
 * database (tableInfo names it), and from there they replace the rows of the target table that the
 * SELECT's condition picks. The target table is made with the SELECT's columns when it does not
 * exist; when it does, only the columns it has are copied. A SELECT that gives no rows changes
 * nothing. The update count is the number of rows moved.
 */
public class TableCommand implements Command {
	/**
	 * The staging table the rows pass through; it is made for each run and dropped after.
	 */
	public static class Info {
		public String tableName;
	}

	public final Info tableInfo = new Info();
	private final ConnectionHolder connection;
	private final ValuesClause statement;

	public TableCommand(ConnectionHolder connection, ValuesClause statement) {
		this.connection = connection;
		this.statement = statement;
		tableInfo.tableName = statement.getTable().getName() + "_staging";
	}

	@Override
	public RowSource execute(BoundValueList parameters) throws Exception {
		ParseContext select = (ParseContext) statement.getValuesSource().getParsedStatement();
		SessionBase source = connection.getDataAccess();
		ResultSet2 result = source.executeWithCache(source.createQueryObject(new QueryRequest(new SqlStatement(select), 1)), parameters, 0);
		List<Object[]> rows = new ArrayList<Object[]>();
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		SessionBase cache = connection.openConnection(false);
		Table target = statement.getTable();
		ColumnInfo[] existing = cache.getColumns(target.getCatalog(), target.getSchema(), target.getName(), null);
		List<Integer> places = new ArrayList<Integer>();
		try {
			Column[] sourceColumns = result.getColumns();
			for (int i = 0; i < sourceColumns.length; i++) {
				if (existing.length == 0 || has(existing, sourceColumns[i].getColumnName())) {
					columns.add(sourceColumns[i]);
					places.add(i);
				}
			}
			while (result.next()) {
				Object[] row = new Object[columns.size()];
				for (int j = 0; j < row.length; j++) {
					row[j] = result.getTypedValue(places.get(j), columns.get(j).getDataType());
				}
				rows.add(row);
			}
		} finally {
			result.close();
		}
		if (rows.isEmpty()) {
			return new UpdateCount(0);
		}
		if (existing.length == 0) {
			run(cache, createTable(target, columns), null);
		}
		Table staging = new Table(target.getCatalog(), target.getSchema(), tableInfo.tableName);
		if (cache.getColumns(staging.getCatalog(), staging.getSchema(), staging.getName(), null).length > 0) {
			run(cache, dropTable(staging), null);
		}
		run(cache, createTable(staging, columns), null);
		try {
			ValuesClause insert = new ValuesClause(null);
			insert.setTable(staging);
			ExpressionList<FunctionExpression> items = new ExpressionList<FunctionExpression>();
			BoundValueList values = new BoundValueList();
			for (int j = 0; j < columns.size(); j++) {
				items.add(new ColumnExpression(columns.get(j).getColumnName(), new DateFormatSpec("@v" + j)));
				values.add(new BoundValue("v" + j, columns.get(j).getDataType(), null));
			}
			insert.setColumns(items);
			for (Object[] row : rows) {
				for (int j = 0; j < row.length; j++) {
					values.get(j).setValue(row[j]);
				}
				run(cache, insert, values);
			}
			DeleteStatement delete = new DeleteStatement(null);
			delete.setTable(target);
			delete.setWhere(select.getWhere());
			run(cache, delete, parameters);
			SqlDialects writer = SqlDialects.create();
			StringBuilder names = new StringBuilder();
			for (ColumnInfo c : columns) {
				names.append(names.length() > 0 ? ", " : "").append(writer.quote(c.getColumnName()));
			}
			run(cache, SqlStatement.parse("INSERT INTO " + writer.toSql(target) + " (" + names + ") SELECT " + names + " FROM " + writer.toSql(staging)).getParsedStatement(), null);
		} finally {
			run(cache, dropTable(staging), null);
		}
		return new UpdateCount(rows.size());
	}

	private static boolean has(ColumnInfo[] columns, String name) {
		for (ColumnInfo c : columns) {
			if (c.getColumnName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static int run(SessionBase session, Statement2 statement, BoundValueList parameters) throws Exception {
		PreparedQuery query = session.prepare(new QueryRequest(new SqlStatement(statement), 1));
		RowSource result = session.execute(query, parameters, 0);
		try {
			return result.getUpdateCount();
		} finally {
			result.close();
			query.close();
		}
	}

	private static DropStatement dropTable(Table table) throws Exception {
		return new DropStatement(new TokenStream("TABLE " + SqlDialects.create().toSql(table)));
	}

	/**
	 * A table with the given columns, typed as the cache database reads them; no key.
	 */
	private static CreateTableStatement createTable(Table table, List<ColumnInfo> columns) {
		CreateTableStatement create = new CreateTableStatement(null);
		create.setTable(table);
		ExpressionList<ColumnDefinition> definitions = new ExpressionList<ColumnDefinition>();
		for (ColumnInfo c : columns) {
			ColumnDefinition d = new ColumnDefinition();
			d.name = c.getColumnName();
			switch (c.getDataType()) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
				d.dataType = "INTEGER";
				break;
			case Types.BIGINT:
				d.dataType = "BIGINT";
				break;
			case Types.DECIMAL: case Types.NUMERIC:
				d.dataType = "DECIMAL";
				d.length = c.getPrecision() + "," + c.getScale();
				break;
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
				d.dataType = "DOUBLE";
				break;
			case Types.BOOLEAN: case Types.BIT:
				d.dataType = "BOOLEAN";
				break;
			case Types.DATE:
				d.dataType = "DATE";
				break;
			case Types.TIME:
				d.dataType = "TIME";
				break;
			case Types.TIMESTAMP:
				d.dataType = "TIMESTAMP";
				break;
			default:
				d.dataType = "VARCHAR";
				d.length = String.valueOf(c.getColumnSize());
			}
			definitions.add(d);
		}
		create.setColumns(definitions);
		return create;
	}
}
