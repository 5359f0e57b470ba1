package PriviRel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The connection's DatabaseMetaData: the product and driver identity and versions. A method the
 * driver does not answer throws SQLFeatureNotSupportedException.
 */
public class ConnectionMetaData implements InvocationHandler {
	private final ConnectionBase connection;

	private ConnectionMetaData(ConnectionBase connection) {
		this.connection = connection;
	}

	public static DatabaseMetaData create(ConnectionBase connection) {
		return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(),
				new Class<?>[] { DatabaseMetaData.class }, new ConnectionMetaData(connection));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		switch (method.getName()) {
		case "getConnection":
			return connection;
		case "getURL":
			return connection.getUrl();
		case "getUserName":
			return connection.getContext().getProperty("user");
		case "getDatabaseProductName":
			return EnvironmentInfo.get("Datasource");
		case "getDriverName":
			return EnvironmentInfo.get("Product");
		case "getDatabaseProductVersion":
			return connection.getContext().getProperty("qbposversion");
		case "getDriverVersion":
			return EnvironmentInfo.get("Version");
		case "getDriverMajorVersion":
			return connection.getDriver().getMajorVersion();
		case "getDriverMinorVersion":
			return connection.getDriver().getMinorVersion();
		case "getDatabaseMinorVersion":
			return 0;
		case "getDatabaseMajorVersion":
			return StringUtil.toInt(connection.getContext().getProperty("qbposversion"), 0);
		case "getJDBCMajorVersion":
			return 4;
		case "getJDBCMinorVersion":
			return 2;
		case "getIdentifierQuoteString":
			return "\"";
		case "getExtraNameCharacters":
		case "getSQLKeywords":
			return "";
		case "getDefaultTransactionIsolation":
			return java.sql.Connection.TRANSACTION_NONE;
		case "supportsTransactions":
		case "storesUpperCaseIdentifiers":
		case "storesLowerCaseIdentifiers":
			return false;
		case "storesMixedCaseIdentifiers":
			return true;
		case "isReadOnly":
			return connection.isReadOnly();
		case "isWrapperFor":
			return ((Class<?>) args[0]).isInstance(proxy);
		case "unwrap":
			return ((Class<?>) args[0]).cast(proxy);
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		case "toString":
			return "DatabaseMetaData of " + connection.getUrl();
		default:
			throw new SQLFeatureNotSupportedException(method.getName() + " is not supported.");
		}
	}
}
