package PriviRel;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The settings of one connection, merged by the driver under lower-case names, with its log, its
 * point-of-sale session and the engine that runs its statements over that session. Connections
 * built on the same context share it. The engine, the provider and the stores know it under the
 * names of the interfaces it implements.
 */
public class ConnectionContext implements SettingsHolder, ConnectionHolder, ProviderSettings, SessionSource, Connection {
	private final Hashtable<Object, Object> settings;
	private final String connectionGuid = UUID.randomUUID().toString();
	private PrintWriter log;
	private final Hashtable<String, TableSource> tableSources = new Hashtable<String, TableSource>();
	private SessionBase session;
	private ExecModel engine;
	private SystemConnection systemConnection;
	private LocalStorage storage;
	private SessionBase cacheSession;

	public ConnectionContext(Hashtable<Object, Object> settings) throws Exception {
		this.settings = settings;
		String logfile = getProperty("logfile");
		if (!StringUtil.isNullOrEmpty(logfile)) {
			log = new PrintWriter(new FileWriter(logfile, true), true);
		}
	}

	/**
	 * A setting by name, ignoring case; null when it is not set. A stream value gives null.
	 */
	@Override
	public String getProperty(String name) {
		Object value = settings.get(name.toLowerCase());
		return value instanceof String ? (String) value : null;
	}

	public String getConnectionGuid() {
		return connectionGuid;
	}

	/**
	 * The log file's writer, or null when Logfile is not set.
	 */
	public PrintWriter getLog() {
		return log;
	}

	/**
	 * Writes one line when the level is within Verbosity: the time, the category and the message
	 * with its {n} arguments filled in.
	 */
	@Override
	public void log(int level, LogCategory category, String format, Object... args) {
		if (log == null || level > StringUtil.toInt(getProperty("verbosity"), 1)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		log.println(time + "\t" + category + "\t" + MessageFormat.format(format, args));
	}

	/**
	 * Whether a property is kept out of the log: those listed in HideProperties, comma-separated,
	 * ignoring case.
	 */
	public boolean isHidden(String key) {
		for (String name : StringUtil.split(StringUtil.valueOrDefault(getProperty("hideproperties"), ""), ",")) {
			if (name.trim().equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Masks the values of secret settings inside a "Key=Value;..." text such as Other.
	 */
	public String sanitize(String value) {
		StringBuilder result = new StringBuilder();
		for (String pair : value.split("[;\\r\\n]+")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && PropertyRegistry.isSecret(pair.substring(0, eq).trim())) {
				pair = pair.substring(0, eq + 1) + "********";
			}
			result.append(result.length() > 0 ? ";" : "").append(pair);
		}
		return result.toString();
	}
	/**
	 * The point-of-sale session statements run on, made on first use.
	 */
	public synchronized SessionBase getSession() {
		if (session == null) {
			session = new PosSession(this);
		}
		return session;
	}

	@Override
	public ParserSessionContext getSession(boolean open) throws Exception {
		ParserSessionContext s = (ParserSessionContext) getSession();
		if (open) {
			s.open();
		}
		return s;
	}

	/**
	 * The engine that runs statements over the session, made on first use.
	 */
	public synchronized ExecModel getEngine() {
		if (engine == null) {
			engine = new ExecModel(this, getSession());
		}
		return engine;
	}

	@Override
	public Connection getLogger() {
		return log == null ? null : this;
	}

	@Override
	public Connection getConnection() {
		return getLogger();
	}

	@Override
	public Hashtable<String, String> getRowOptions() {
		return new Hashtable<String, String>();
	}

	@Override
	public Hashtable<String, String> getStatementOptions() {
		Hashtable<String, String> options = new Hashtable<String, String>();
		options.put("maxrows", StringUtil.valueOrDefault(getProperty("maxrows"), "-1"));
		return options;
	}

	/**
	 * The INFORMATION_SCHEMA connection over this connection's metadata, made on first use; its
	 * other tables are the ones registered here.
	 */
	@Override
	public SystemConnection getSystemConnection() {
		if (systemConnection == null) {
			InformationSchemaConnection info = new InformationSchemaConnection(this, new UserCatalog(this), new SchemaCatalog(this), tableSources,
					"INFORMATION_SCHEMA", (level, source, message) -> log(level, LogCategory.QUERY, "{0}: {1}", source, message));
			info.setMetadataProvider(new MetadataProvider());
			systemConnection = info;
		}
		return systemConnection;
	}

	/**
	 * The connection's local SQL store (the asys_ meta tables), made on first use.
	 */
	public synchronized LocalStorage getStorage() {
		if (storage == null) {
			storage = new LocalStorage("memory:qbpos-" + connectionGuid);
		}
		return storage;
	}

	/**
	 * The gateway takes QBPOSXML, not SQL: meta queries are answered from the local store.
	 */
	public boolean supportsDirectQuery() {
		return false;
	}

	@Override
	public SessionBase getDataAccess() {
		return getTopDataAccess();
	}

	@Override
	public SessionBase getTopDataAccess() {
		return new StatementExecutor(this);
	}

	@Override
	public void registerHandler(TableSource handler) {
		handler.setConnection(this);
		tableSources.put(handler.getName().toLowerCase(), handler);
	}

	@Override
	public Hashtable<String, TableSource> getTableSources() {
		return tableSources;
	}

	@Override
	public String getString(SettingKey key, String defaultValue) {
		Object value = Settings.store.get(key);
		return value == null ? defaultValue : value.toString();
	}

	@Override
	public int getInt(SettingKey key, int defaultValue) {
		return StringUtil.toInt(getString(key, null), defaultValue);
	}

	@Override
	public boolean isQueryPassthrough() {
		return getBooleanProperty("querypassthrough", false);
	}

	@Override
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		return StringUtil.toBoolean(getProperty(name), defaultValue);
	}

	@Override
	public boolean getBooleanSetting(SettingKey key, boolean defaultValue) {
		return Settings.current.getBoolean(key, defaultValue);
	}

	/**
	 * A table's schema, from the Location folder or the built-in schemas.
	 */
	@Override
	public ColumnMetadata getColumnMetadata(String catalog, String schema, String table, boolean includeHidden, boolean includeKeys) throws Exception {
		return MetaDataUtil.getSchema(getProperty("location"), table);
	}

	@Override
	public Hashtable<String, ColumnMetadata> loadTableMetadata(Statement2 statement) throws Exception {
		Hashtable<String, ColumnMetadata> tables = new Hashtable<String, ColumnMetadata>();
		for (Table table : statement.getTables()) {
			tables.put(table.getTableKey(), getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName(), false, true));
		}
		return tables;
	}

	@Override
	public ValueFormatter getValueFormatter() {
		return new ValueFormatter();
	}

	@Override
	public ValueFormatter getValueConverter() {
		return new ValueFormatter();
	}

	/**
	 * The string settings by lower-case name.
	 */
	public Hashtable<String, String> getPropertyTable() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		for (Object key : settings.keySet()) {
			if (settings.get(key) instanceof String) {
				properties.put(key.toString(), (String) settings.get(key));
			}
		}
		return properties;
	}

	@Override
	public String getConnectionId() {
		return connectionGuid;
	}

	@Override
	public synchronized SessionBase openConnection(boolean separate) throws Exception {
		if (separate) {
			SessionBase s = newCacheSession();
			s.open();
			return s;
		}
		if (cacheSession == null) {
			SessionBase s = newCacheSession();
			s.open();
			cacheSession = s;
		}
		return cacheSession;
	}

	private JdbcSession newCacheSession() {
		if (StringUtil.isNullOrEmpty(getProperty("cachedriver")) && StringUtil.isNullOrEmpty(getProperty("cacheconnection"))) {
			DerbyProvider.discardLog();
			return new JdbcSession("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby:" + getCacheFolder() + ";create=true");
		}
		return new JdbcSession(getProperty("cachedriver"), getProperty("cacheconnection"));
	}

	@Override
	public String getDialect() {
		return newCacheSession().getDialect();
	}

	/**
	 * The folder "cache" under CacheLocation, where the embedded cache database lives. %APPDATA%
	 * in the location is this user's application data folder (the home folder where there is
	 * none).
	 */
	private String getCacheFolder() {
		String appData = System.getenv("APPDATA") != null ? System.getenv("APPDATA") : System.getProperty("user.home");
		String location = StringUtil.valueOrDefault(getProperty("cachelocation"), "");
		return new File(location.replace("%APPDATA%", appData).replace('\\', File.separatorChar), "cache").getPath();
	}
}
