/*
 * Acts as the JDBC Driver for this data source: loading the class sets the locale and registers an
 * instance with DriverManager, and connect turns an accepted URL plus caller Properties into a
 * QuickBooksPOSConnection. connect cuts the prefix off the URL to get a config key, normalizes
 * caller property names, and fills defaults from a scope's registry cursor or from a fixed table.
 * Parsed config values then override them before ConnectionManager supplies the context.
 * getPropertyInfo describes the same settings as DriverPropertyInfo records. The static runtime
 * key from setRTK is shared by every connect call and used only when no other key is given.
 */
package cdata.jdbc.quickbookspos;

import PriviRel.BaseDriver;
import PriviRel.ConfigHelper;
import PriviRel.ConnectionContext;
import PriviRel.ConnectionManager;
import PriviRel.EnvironmentInfo;
import PriviRel.LicenseChecker;
import PriviRel.LocaleSetup;
import PriviRel.LogCategory;
import PriviRel.MetaDataUtil;
import PriviRel.PropertyCursor;
import PriviRel.PropertyRegistry;
import PriviRel.SettingKey;
import PriviRel.Settings;
import PriviRel.StringUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * addKnownName, called from connect, is not declared in this class, so it comes from BaseDriver.
 * The class keeps no per-instance state; the only mutable field is the static runtimeKey.
 */
public class QuickBooksPOSDriver extends BaseDriver implements Driver {

	/**
	 * The body is empty, so any setup comes from the BaseDriver constructor. Instances are made by
	 * the static block and by getRTK.
	 */
	public QuickBooksPOSDriver() throws SQLException {
	}	

	/**
	 * Shares the registry's array rather than copying it. Every loop over it starts at index 1, so
	 * entry 0 is never used as a URL scope.
	 */
	private static final String[] prefixes = PropertyRegistry.prefixes;

	static {
		// Runs once per class load, before the instance below is registered, so the locale is set
		// before DriverManager can hand this driver to anyone.
		LocaleSetup.setLocale("en");
		try {
			// Loading the class, for example through Class.forName, registers a fresh instance
			// with DriverManager. Any exception from the constructor or from registration is
			// caught by the empty handler, so class loading still completes.
			DriverManager.registerDriver(new QuickBooksPOSDriver());
		} catch (Exception e) {}
	}

	/**
	 * Stores the key in a static field, so it applies to every later connect call in the JVM.
	 * Passing null clears it, and getRTK then goes back to LicenseChecker.
	 */
	public static void setRTK(String key){
		runtimeKey = key;
	}

	/**
	 * Returns the key from setRTK when one is set. Otherwise it asks LicenseChecker on every call,
	 * because the resolved key is not stored back into runtimeKey.
	 */
	public static String getRTK() throws Exception {
		String rtk = runtimeKey;
		if (rtk == null) {
			int[] result = new int[1];
			// The one-element array is passed in as an out slot, and its content is not read
			// afterwards. A throwaway instance is created only to obtain this driver's Class
			// object.
			rtk = LicenseChecker.resolve(14, (new QuickBooksPOSDriver()).getClass(), result);
		}
		// Callers never receive null: an unresolved key comes back as an empty string.
		return rtk == null ? "" : rtk;
	}

	/**
	 * Read by connect after the config is merged. It fills "rtk" only when that entry is absent or
	 * empty, so a caller or config key always takes precedence.
	 */
	private static String runtimeKey;

	/**
	 * Returns true only when LicenseChecker.verify reports 0. Any other code, whatever it means,
	 * gives false.
	 */
	public static boolean checkRTK(String key) {
		if (LicenseChecker.verify(14, null, key) == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// Read on every call, so changing the setting affects later calls without reloading the
		// driver. A missing or unparsable value counts as false, because Boolean.parseBoolean only
		// accepts "true" in any case.
		boolean useCDataPrefixOnly = Boolean.parseBoolean(StringUtil.getSetting("cdata.jdbc.useCDataPrefixOnly", "false"));
		// A null or empty URL falls through to false without touching the setting's value.
		if (url != null && !url.isEmpty()) {
			// Lower-casing makes the prefix test case-insensitive, so "JDBC:QuickBooksPOS:" is
			// accepted. The parameter is reassigned, but only this local copy changes.
			url = url.toLowerCase();
			// Evaluates as long-prefix OR (setting off AND short-prefix), because && binds tighter
			// than ||. With the setting on, "jdbc:quickbookspos:x" is rejected here and can still
			// match only a scoped form in the loop.
			if (url.startsWith("jdbc:cdata:quickbookspos:") || (!useCDataPrefixOnly) && url.startsWith("jdbc:quickbookspos:")){
				return true;
			} else {
				// A scoped URL is a registry prefix, a colon, then either form. Both forms are
				// accepted here whatever the prefix-only setting says.
				for (int i = 1; i < prefixes.length; i++) {
					// Example: if prefixes[1] were "p", then "p:jdbc:quickbookspos:" matches. The
					// prefix entries are not lower-cased, while the URL is, so an entry with
					// capitals never matches.
					if (url.startsWith(prefixes[i] + ":" + "jdbc:cdata:quickbookspos:") || url.startsWith(prefixes[i] + ":" + "jdbc:quickbookspos:")) {
						return true;
					}
				}
			}
		}
		// Also reached for a URL that merely contains a prefix somewhere past its start.
		return false;
	}
	/**
	 * Not part of the Driver interface. It runs the full connect path with an empty Properties, so
	 * only URL, config and defaults shape the connection.
	 */
	public Connection connect(String url) throws SQLException {
		return connect(url, new Properties());
	}

	/**
	 * Builds a new list on each call, so callers may change it freely. Each name is already lower
	 * case with no spaces or underscores, the same form connect gives caller keys. This lets them
	 * be looked up directly in the normalized Properties.
	 */
	private static ArrayList<String> getKnownProperties() {
		ArrayList<String> list = new ArrayList();
		list.add("allowloadlocalinfile");
		list.add("allowlocalinfile");
		list.add("allownormalizebitasbool");
		list.add("allowreadonlycolumnsinupdate");
		list.add("appendzerosuffixtodecimal");
		list.add("autostartremoteconnector");
		list.add("booleanasbit");
		list.add("booleancolumnsize");
		list.add("cachecommandtimeout");
		list.add("cachedbhaspoolingenabled");
		list.add("cacheoptions");
		list.add("cacheschema");
		list.add("cachestatusconnection");
		list.add("cachestatusprovider");
		list.add("cachetransactionsize");
		list.add("charset");
		list.add("checkpromptmode");
		list.add("class");
		list.add("clientculture");
		list.add("connecttimeout");
		list.add("contentbidiformatstr");
		list.add("convertdatetimetogmt");
		list.add("customizeddefaultcatalogname");
		list.add("customizeddefaultschemaname");
		list.add("customizedlog");
		list.add("database");
		list.add("datestringformat");
		list.add("datetimestringformat");
		list.add("dbtable");
		list.add("defaultbinarysize");
		list.add("defaultcolumnsize");
		list.add("defaultdecimalprecision");
		list.add("defaultdecimalscale");
		list.add("defaultlongvarcharcolumnsize");
		list.add("defaulttimestampscale");
		list.add("disabletelemetry");
		list.add("driver");
		list.add("driverconfigonly");
		list.add("emptydatevalue");
		list.add("enabledscripttypes");
		list.add("enableexecspschemaonlyquery");
		list.add("enableloosecriteriaevaluation");
		list.add("enablemultipesyncs");
		list.add("enablepowerbicriteriamodifier");
		list.add("encalgo");
		list.add("enciv");
		list.add("enckey");
		list.add("enckeylen");
		list.add("excludeembeddedschemas");
		list.add("executestoredprocforschema");
		list.add("fetchsize");
		list.add("hideconnectionstringinlog");
		list.add("hidecustomerdatainexceptions");
		list.add("hideproperties");
		list.add("identifierquotestring");
		list.add("ignoretypeerrors");
		list.add("ignoretypes");
		list.add("includesynonyms");
		list.add("invariantdecimalstring");
		list.add("jar");
		list.add("javatruststorepassword");
		list.add("javatruststorepath");
		list.add("javatruststoreprovider");
		list.add("javatruststoretype");
		list.add("jdbcdriverclassname");
		list.add("jdbcurl");
		list.add("logprefix");
		list.add("maxbinarysize");
		list.add("maxkeycolumnsize");
		list.add("maxprecision");
		list.add("maxthreads");
		list.add("metadatabidiformatstr");
		list.add("minimumdatetime");
		list.add("oauthencryptkey");
		list.add("odadriverclass");
		list.add("odajndiname");
		list.add("odapassword");
		list.add("odapropertyconfigid");
		list.add("odaurl");
		list.add("odauser");
		list.add("oemkey");
		list.add("pli");
		list.add("port");
		list.add("preferreddateformats");
		list.add("preferredtimeformats");
		list.add("preloaddatalocation");
		list.add("prompt");
		list.add("providerpermissions");
		list.add("pwd");
		list.add("query");
		list.add("querycache");
		list.add("remarksreporting");
		list.add("remoteconnectorlocation");
		list.add("replaceinvaliddateswithnull");
		list.add("replaceinvalidtypeswithnull");
		list.add("replicateignoredeletederrors");
		list.add("replicateinterval");
		list.add("replicatestartdate");
		list.add("reportmetadataexceptions");
		list.add("returncatalog");
		list.add("returnschema");
		list.add("returnviewsastables");
		list.add("schemacacheduration");
		list.add("selectmethod");
		list.add("setbigstringtryclob");
		list.add("sqldbmsname");
		list.add("sslcert");
		list.add("supportaccesslinkedmode");
		list.add("supportenhancedsql");
		list.add("supportnativedatatype");
		list.add("supportscatalogsintabledefinitions");
		list.add("supportsschemasintabledefinitions");
		list.add("testpooledconnection");
		list.add("throwskeynotfound");
		list.add("timestringformat");
		list.add("transactionasbatch");
		list.add("uid");
		list.add("usecacheinaccesslinkedmode");
		list.add("usecolumnlabelascolumnname");
		list.add("useinternalsecurityapi");
		list.add("useplatformsslvalidator");
		list.add("useragent");
		list.add("username");
		list.add("userviewsschemaname");
		list.add("validatestoredprocedureparameters");
		list.add("webservertimeout");
		// The list contains no duplicates of the 55 names connect adds first. Because connect
		// passes these with a null default, only the names a caller actually supplied reach the
		// map.
		return list;
	}

	@Override
	public Connection connect(String url, Properties properties) throws SQLException {
		// Returning null instead of throwing follows the Driver contract, so DriverManager moves
		// on to the next registered driver.
		if (!acceptsURL(url)) {
			return null;
		}
		// Starts with the 55 names that also get defaults in the fixed table below. Every
		// normalized caller or config key is passed to addKnownName with this set as well.
		HashSet<String> lowerCaseConnectionProps = new HashSet<String>();
		lowerCaseConnectionProps.add("applicationname");
		lowerCaseConnectionProps.add("autocache");
		lowerCaseConnectionProps.add("batchsize");
		lowerCaseConnectionProps.add("browsableschemas");
		lowerCaseConnectionProps.add("cacheconnection");
		lowerCaseConnectionProps.add("cachedriver");
		lowerCaseConnectionProps.add("cachelocation");
		lowerCaseConnectionProps.add("cachemetadata");
		lowerCaseConnectionProps.add("cachetolerance");
		lowerCaseConnectionProps.add("companyfile");
		lowerCaseConnectionProps.add("connectionlifetime");
		lowerCaseConnectionProps.add("connectonopen");
		lowerCaseConnectionProps.add("delayafterclose");
		lowerCaseConnectionProps.add("firewallpassword");
		lowerCaseConnectionProps.add("firewallport");
		lowerCaseConnectionProps.add("firewallserver");
		lowerCaseConnectionProps.add("firewalltype");
		lowerCaseConnectionProps.add("firewalluser");
		lowerCaseConnectionProps.add("location");
		lowerCaseConnectionProps.add("logfile");
		lowerCaseConnectionProps.add("logmodules");
		lowerCaseConnectionProps.add("maxlogfilecount");
		lowerCaseConnectionProps.add("maxlogfilesize");
		lowerCaseConnectionProps.add("maxrows");
		lowerCaseConnectionProps.add("offline");
		lowerCaseConnectionProps.add("other");
		lowerCaseConnectionProps.add("pagesize");
		lowerCaseConnectionProps.add("password");
		lowerCaseConnectionProps.add("poolidletimeout");
		lowerCaseConnectionProps.add("poolmaxsize");
		lowerCaseConnectionProps.add("poolminsize");
		lowerCaseConnectionProps.add("poolwaittime");
		lowerCaseConnectionProps.add("proxyauthscheme");
		lowerCaseConnectionProps.add("proxyautodetect");
		lowerCaseConnectionProps.add("proxyexceptions");
		lowerCaseConnectionProps.add("proxypassword");
		lowerCaseConnectionProps.add("proxyport");
		lowerCaseConnectionProps.add("proxyserver");
		lowerCaseConnectionProps.add("proxyssltype");
		lowerCaseConnectionProps.add("proxyuser");
		lowerCaseConnectionProps.add("pseudocolumns");
		lowerCaseConnectionProps.add("qbpospractice");
		lowerCaseConnectionProps.add("qbposversion");
		lowerCaseConnectionProps.add("qbposxmlversion");
		lowerCaseConnectionProps.add("readonly");
		lowerCaseConnectionProps.add("rtk");
		lowerCaseConnectionProps.add("sslservercert");
		lowerCaseConnectionProps.add("tables");
		lowerCaseConnectionProps.add("timeout");
		lowerCaseConnectionProps.add("url");
		lowerCaseConnectionProps.add("useconnectionpooling");
		lowerCaseConnectionProps.add("user");
		lowerCaseConnectionProps.add("userdefinedviews");
		lowerCaseConnectionProps.add("verbosity");
		lowerCaseConnectionProps.add("views");

		// Fetched once and used twice: to extend the name set here, and later to copy matching
		// caller values with no default.
		ArrayList<String> knownProperties = getKnownProperties();
		
		for (String knownName : knownProperties)
		{
			lowerCaseConnectionProps.add(knownName);
		}
		
		// Stays null unless a scoped URL is found. Which branch fills the map depends on that: the
		// registry cursor when it is set, the fixed default table when it is null.
		PropertyCursor cursor = null;
		String connectionUrl = "";
		boolean hasConfigUrl = false;
		// Must be tested before the plain long prefix, which it also starts with. Otherwise
		// "config:" would stay in the key. Example: "jdbc:cdata:quickbookspos:config:abc" gives
		// connectionUrl "abc" and sets hasConfigUrl.
		if (url.toLowerCase().startsWith("jdbc:cdata:quickbookspos:config:")) {
			connectionUrl = url.substring("jdbc:cdata:quickbookspos:config:".length());
			hasConfigUrl = true;
		}
		else if (url.toLowerCase().startsWith("jdbc:cdata:quickbookspos:") && url.length() > "jdbc:cdata:quickbookspos:".length()) {
			// The length check sends a bare prefix with nothing after it to the scoped loop. If
			// nothing matches there, connectionUrl stays "". The substring is cut from the
			// original URL, so the key keeps its case.
			connectionUrl = url.substring("jdbc:cdata:quickbookspos:".length());
		} else if (url.toLowerCase().startsWith("jdbc:quickbookspos:") && url.length() > "jdbc:quickbookspos:".length()) {
			connectionUrl = url.substring("jdbc:quickbookspos:".length());
		} else {
			// Only the copy used for matching is lower case. The cut below is taken from the
			// original URL, so a key such as "MyCfg" survives as written.
			String fullUrl = url.toLowerCase();
			// The first matching scope index wins. Within one index the short form is tested
			// before the long one.
			for (int i = 1; i < prefixes.length; i++) {
				String scopedUrl = prefixes[i] + ":" + "jdbc:quickbookspos:";
				String scopedCDataUrl = prefixes[i] + ":" + "jdbc:cdata:quickbookspos:";
				if (fullUrl.startsWith(scopedUrl)) {
					connectionUrl = url.substring(scopedUrl.length());
					// The cursor holds the scope's registry entries. It is read once, in the
					// default loop further down, so it must not be advanced before then.
					cursor = PropertyRegistry.lookup(prefixes[i]);
					break;
				} else if (fullUrl.startsWith(scopedCDataUrl)) {
					connectionUrl = url.substring(scopedCDataUrl.length());
					cursor = PropertyRegistry.lookup(prefixes[i]);
					break;
				}
			}
		}

		// Holds caller values under normalized names. It is handed to the connection through
		// setDriver, and it stays empty when an existing entry is found below.
		Properties allProps = new Properties();

		// The map that goes to ConnectionManager.find. Caller values and defaults go in first, and
		// config values are written over them afterwards.
		Hashtable<Object, Object> map = new Hashtable<Object, Object>();
		// Records only what the caller or config supplied, with no defaults. This is the set that
		// gets logged as connection properties.
		Hashtable<Object, Object> query = new Hashtable<Object, Object>();

		// When ConnectionManager already has an entry for this config key, caller properties and
		// defaults are skipped completely. Only config values, the runtime key and the config-only
		// flag reach the map then.
		if (ConnectionManager.getInstance().findExisting(connectionUrl) == null) {
			String convertedName = "";
			
			// Keys must be Strings, as the cast requires. Values cannot be null because Properties
			// refuses null values.
			for (Object key : properties.keySet()) {
				convertedName = (String) key;
				// Normalization: spaces are removed and the name is lower-cased. Example: "Cache
				// Location" becomes "cachelocation", which is the key the default table below
				// looks up.
				convertedName = convertedName.replace(" ", "");
				convertedName = convertedName.toLowerCase();
				// Names starting with "_persist_" keep their underscores and are not registered as
				// known names. Any other name loses its underscores too: "Proxy_Server" becomes
				// "proxyserver".
				if (!convertedName.startsWith("_persist_")) {
					convertedName = convertedName.replace("_", "");
					addKnownName(lowerCaseConnectionProps, convertedName.toLowerCase());
				}
				// A key that normalizes the same as an earlier one, such as "PageSize" and "page
				// size", overwrites it. Hashtable iteration order decides which value wins.
				allProps.put(convertedName, properties.get(key));
				query.put(convertedName, properties.get(key));
				// In the scoped case, caller values go into the map right away under their
				// normalized name, so settings the registry does not list still reach the
				// connection.
				if (cursor != null) {
					putObjectValue(map, convertedName, allProps.get(convertedName));
				}
			}

			if (cursor != null) {
				// field(0) is taken as the property name and field(3) as its default. A caller
				// value already in allProps is written again under the lower-cased name, so the
				// default never replaces it.
				while (cursor.hasNext()) {
					putPropertyValue(map, cursor.field(0), allProps, cursor.field(0).toLowerCase(), cursor.field(3));
				}
			} else {
				// Each call puts the caller's value under the lower-case key when one is present,
				// and the quoted default otherwise. Example: no caller "pagesize" gives "500",
				// while a caller "Page Size"=200 gives "200". These defaults match the values
				// getPropertyInfo reports.
				putPropertyValue(map, "ApplicationName", allProps, "applicationname", "");
				putPropertyValue(map, "AutoCache", allProps, "autocache", "false");
				putPropertyValue(map, "BatchSize", allProps, "batchsize", "0");
				putPropertyValue(map, "BrowsableSchemas", allProps, "browsableschemas", "");
				putPropertyValue(map, "CacheConnection", allProps, "cacheconnection", "");
				putPropertyValue(map, "CacheDriver", allProps, "cachedriver", "");
				// Backslashes appear doubled only because of Java escaping; the stored text has
				// single backslashes. The environment token is passed on as literal text and is
				// not expanded here.
				putPropertyValue(map, "CacheLocation", allProps, "cachelocation", "%APPDATA%\\CData\\QuickBooksPOS Data Provider");
				putPropertyValue(map, "CacheMetadata", allProps, "cachemetadata", "false");
				putPropertyValue(map, "CacheTolerance", allProps, "cachetolerance", "600");
				putPropertyValue(map, "CompanyFile", allProps, "companyfile", "");
				putPropertyValue(map, "ConnectionLifeTime", allProps, "connectionlifetime", "0");
				putPropertyValue(map, "ConnectOnOpen", allProps, "connectonopen", "false");
				putPropertyValue(map, "DelayAfterClose", allProps, "delayafterclose", "");
				putPropertyValue(map, "FirewallPassword", allProps, "firewallpassword", "");
				putPropertyValue(map, "FirewallPort", allProps, "firewallport", "0");
				putPropertyValue(map, "FirewallServer", allProps, "firewallserver", "");
				putPropertyValue(map, "FirewallType", allProps, "firewalltype", "NONE");
				putPropertyValue(map, "FirewallUser", allProps, "firewalluser", "");
				putPropertyValue(map, "Location", allProps, "location", "%APPDATA%\\CData\\QuickBooksPOS Data Provider\\Schema");
				putPropertyValue(map, "Logfile", allProps, "logfile", "");
				putPropertyValue(map, "LogModules", allProps, "logmodules", "");
				putPropertyValue(map, "MaxLogFileCount", allProps, "maxlogfilecount", "-1");
				putPropertyValue(map, "MaxLogFileSize", allProps, "maxlogfilesize", "100MB");
				putPropertyValue(map, "MaxRows", allProps, "maxrows", "-1");
				putPropertyValue(map, "Offline", allProps, "offline", "false");
				putPropertyValue(map, "Other", allProps, "other", "");
				putPropertyValue(map, "Pagesize", allProps, "pagesize", "500");
				putPropertyValue(map, "Password", allProps, "password", "");
				putPropertyValue(map, "PoolIdleTimeout", allProps, "poolidletimeout", "60");
				putPropertyValue(map, "PoolMaxSize", allProps, "poolmaxsize", "100");
				putPropertyValue(map, "PoolMinSize", allProps, "poolminsize", "1");
				putPropertyValue(map, "PoolWaitTime", allProps, "poolwaittime", "60");
				putPropertyValue(map, "ProxyAuthScheme", allProps, "proxyauthscheme", "BASIC");
				putPropertyValue(map, "ProxyAutoDetect", allProps, "proxyautodetect", "False");
				putPropertyValue(map, "ProxyExceptions", allProps, "proxyexceptions", "");
				putPropertyValue(map, "ProxyPassword", allProps, "proxypassword", "");
				putPropertyValue(map, "ProxyPort", allProps, "proxyport", "80");
				putPropertyValue(map, "ProxyServer", allProps, "proxyserver", "");
				putPropertyValue(map, "ProxySSLType", allProps, "proxyssltype", "AUTO");
				putPropertyValue(map, "ProxyUser", allProps, "proxyuser", "");
				putPropertyValue(map, "PseudoColumns", allProps, "pseudocolumns", "");
				putPropertyValue(map, "QBPOSPractice", allProps, "qbpospractice", "False");
				putPropertyValue(map, "QBPOSVersion", allProps, "qbposversion", "12");
				putPropertyValue(map, "QBPOSXMLVersion", allProps, "qbposxmlversion", "3.0");
				putPropertyValue(map, "Readonly", allProps, "readonly", "false");
				putPropertyValue(map, "RTK", allProps, "rtk", "");
				putPropertyValue(map, "SSLServerCert", allProps, "sslservercert", "");
				putPropertyValue(map, "Tables", allProps, "tables", "");
				putPropertyValue(map, "Timeout", allProps, "timeout", "30");
				putPropertyValue(map, "URL", allProps, "url", "");
				putPropertyValue(map, "UseConnectionPooling", allProps, "useconnectionpooling", "False");
				putPropertyValue(map, "User", allProps, "user", "");
				putPropertyValue(map, "UserDefinedViews", allProps, "userdefinedviews", "");
				putPropertyValue(map, "Verbosity", allProps, "verbosity", "1");
				putPropertyValue(map, "Views", allProps, "views", "");
			}
			
			// A null default makes putPropertyValue skip every name the caller did not supply. So
			// this loop only adds caller values, whether or not a scope cursor ran.
			for (String knownProp : knownProperties)
			{
				putPropertyValue(map, knownProp, allProps, knownProp.toLowerCase(), null);	
			}
		}

		// Initialized outside the try so that ConnectionManager.find receives the raw config text
		// as well as the parsed map.
		String configData = "";
		try {
			// Whatever ConfigHelper.read or MetaDataUtil.parse throws is caught below and rethrown
			// as a SQLException built from the message.
			configData = ConfigHelper.read(connectionUrl);
			Hashtable<String, String> configProperties = MetaDataUtil.parse(configData);
			for (Enumeration<?> e = configProperties.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				// Values are trimmed, so "Timeout = 30 " yields "30". A Hashtable holds no null
				// values, so trim always has a string to work on.
				String value = configProperties.get(key).trim();
				String convertedName = key.replace(" ", "");
				convertedName = convertedName.toLowerCase();
				// Config names go through the same normalization as caller names, so a config
				// entry lands on the same key as the matching caller value.
				if (!convertedName.startsWith("_persist_")) {
					convertedName = convertedName.replace("_", "");
					addKnownName(lowerCaseConnectionProps, convertedName.toLowerCase());
				}
				// Written after the caller values and defaults, so a config entry always overrides
				// both. Example: caller timeout 60 and config timeout 30 leave "30" in the map.
				map.put(convertedName, value);
				query.put(convertedName, value);
			}
			// Checked after the config merge, so only an rtk missing from both caller and config,
			// or left empty by them, is filled from the static key.
			if (runtimeKey != null && (map.get("rtk") == null || map.get("rtk").toString().isEmpty())) {
				map.put("rtk", runtimeKey);
			}
			// Only the "config:" URL form sets this flag. The lower-cased name matches the
			// "driverconfigonly" entry in the known list.
			if (hasConfigUrl) {
				map.put("DriverConfigOnly".toLowerCase(), "true");
			}
			// The cast assumes ConnectionManager returns a ConnectionContext for this kind; a
			// different type ends up in the catch below as a wrapped SQLException.
			ConnectionContext cx = (ConnectionContext) ConnectionManager.getInstance().find("JDBC Driver", configData, map);
			QuickBooksPOSConnection connection = new QuickBooksPOSConnection(cx);
			// The connection gets the normalized caller properties, not the merged map. That means
			// it sees no defaults or config values through this path.
			connection.setDriver(this, allProps);
			connection.setUrl(url);
			// Logging runs only when the context has a log. Without one, the query table is built
			// but never read.
			if (cx.getLog() != null) {
				for (Enumeration<?> e = query.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					// Keys the context marks as hidden are never written to the log, not even in
					// sanitized form.
					if (cx.isHidden(key)) {
						continue;
					}
					boolean sanitize = false;
					Object oValue = query.get(key);
					// Values that are not strings, such as an InputStream, are turned into text by
					// StringUtil.asText before they are logged.
					String value = (oValue == null) ? "" : StringUtil.asText(oValue);
					// Only the key "other" is sanitized. Its value is passed through cx.sanitize
					// and then formatted like the other keys.
					if (key != null & key.equalsIgnoreCase("other")) {
						sanitize = true;
					}
					if (sanitize) {
						value = cx.sanitize(value);
					}
					// Logged at level 2 under the CONNECTION category, one line per supplied
					// property. The value is formatted per key by StringUtil.formatValue.
					cx.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", key, StringUtil.formatValue(key, value, EnvironmentInfo.context()));
				}
			}
			// The connection is returned only after every property line is logged, so a failure
			// while logging also surfaces as the SQLException below.
			return connection;
		} catch (Exception e) {
			// Only the message is kept; the original exception's type and stack trace are not
			// passed to the new error. A null message is passed on as it is.
			throw ConfigHelper.createError(e.getMessage());
		}
	}

	@Override
	public int getMajorVersion() {
		// Together with getMinorVersion this reports version 23.0 to DriverManager and tools.
		return 23;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
		// A null Properties is treated as empty. Caller names are read in any case, as connect
		// reads them.
		Properties lowerCaseProperties = new Properties();
		// stringPropertyNames includes only entries whose key and value are both Strings, so
		// non-String values such as streams are left out here.
		for (String key : properties == null ? new HashSet<String>() : properties.stringPropertyNames()) {
			lowerCaseProperties.setProperty(key.toLowerCase(), properties.getProperty(key));
		}
		// From here on, every lookup uses the exact lower-case key. Spaces and underscores are not
		// removed as they are in connect, so "Cache Location" is not found.
		properties = lowerCaseProperties;
		String embeddedKey = "";
		// Unlike connect, no "config:" form is recognized, and the URL is not checked with
		// acceptsURL first.
		if (url.toLowerCase().startsWith("jdbc:cdata:quickbookspos:") && url.length() > "jdbc:cdata:quickbookspos:".length()) {
			embeddedKey = url.substring("jdbc:cdata:quickbookspos:".length());
		} else if (url.toLowerCase().startsWith("jdbc:quickbookspos:") && url.length() > "jdbc:quickbookspos:".length()) {
			embeddedKey = url.substring("jdbc:quickbookspos:".length());
		} else {
			String fullUrl = url.toLowerCase();
			for (int i = 1; i < prefixes.length; i++) {
				String scopedUrl = prefixes[i] + ":" + "jdbc:quickbookspos:";
				String scopedCDataUrl = prefixes[i] + ":" + "jdbc:cdata:quickbookspos:";
				// A scoped URL returns the registry's descriptions straight away. Caller values
				// and config entries play no part in that result.
				if (fullUrl.startsWith(scopedUrl) || fullUrl.startsWith(scopedCDataUrl)) {
					return buildPropertyInfo(PropertyRegistry.lookup(prefixes[i]));

				}
			}
		}

		Hashtable<String, String> embeddedProperties = new Hashtable<String, String>();
		// Config entries are read only for the two unscoped forms. Any read or parse failure
		// becomes a SQLException built from its message.
		if (url != null && (url.toLowerCase().startsWith("jdbc:quickbookspos:") || url.toLowerCase().startsWith("jdbc:cdata:quickbookspos:"))) {
			try {
				embeddedProperties = MetaDataUtil.parse(ConfigHelper.read(embeddedKey));
			} catch (Exception e) {
				throw ConfigHelper.createError(e.getMessage());
			}
		}

		// Keyed by the config key with spaces removed, in lower case as the lookups below.
		Hashtable<String, ConnectionProperty> connectionPropertiesByName = new Hashtable<String, ConnectionProperty>();
		// Entries from the config start with required false and no description or choices. A block
		// below fills these in, and config names no block handles are dropped from the result.
		for (Enumeration<?> e = embeddedProperties.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = embeddedProperties.get(key).trim();
			// Underscores stay in place here, unlike in connect, so "Log_File" becomes "log_file"
			// and no block matches it.
			String convertedName = key.replace(" ", "").toLowerCase();
			connectionPropertiesByName.put(convertedName, new ConnectionProperty(key, value, false, null, null));
		}

		List<ConnectionProperty> driverProperties = new ArrayList<ConnectionProperty>();
		String[] choicesArr;
		String choicesStr;
		ConnectionProperty connectionProperty;

		// Every block below follows the same pattern: the name, the caller value read by the
		// lower-case key, a description, comma-separated choices and a required flag. A
		// matching config entry keeps its value and takes the canonical name and the other
		// metadata.
		String convertedName = "CompanyFile";
		// Blocks fill driverProperties in this order, and the result keeps that order. The
		// caller's value is found only under the key "companyfile", with an empty default.
		String convertedNVal = properties.getProperty("companyfile", "").toString();
		String convertedNDes = "The name of the CompanyFile to open.";
		choicesStr = "";
		// Splitting an empty string gives one empty element. That length of 1 turns into null
		// choices below, which is how blocks without a list report none.
		choicesArr = (choicesStr).split(",");
		boolean convertedNReq = false;
		String connectionUrlPropertyKey = convertedName.toLowerCase();
		// A matching config entry is changed in place and keeps its trimmed config value, so the
		// config wins over the caller. Example: config "Company File = a" and caller "b" report
		// "a".
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			// Any list that splits into exactly one element becomes null, so a list with a single
			// choice would also be reported as having none.
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "12", the same value connect falls back to. Example: a caller key
		// "QBPOSVERSION"=11 was lowered above, so "11" is found. A config entry "QBPOS Version =
		// 10" becomes "qbposversion" and reports "10" instead.
		convertedName = "QBPOSVersion";
		convertedNVal = properties.getProperty("qbposversion", "12").toString();
		convertedNDes = "The QuickBooks Point Of Sale software version.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default "False" is reported as plain text, not parsed as a boolean. Any text the
		// caller gives, such as "yes", passes through unchanged.
		convertedName = "QBPOSPractice";
		convertedNVal = properties.getProperty("qbpospractice", "False").toString();
		convertedNDes = "Specifies whether to use practice mode within QuickBooks Point Of Sale.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default. The record is added even when neither the caller nor the config names
		// it, as for every block.
		convertedName = "ApplicationName";
		convertedNVal = properties.getProperty("applicationname", "").toString();
		convertedNDes = "The name of the developer's application.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The six listed versions split into an array of length 6, so these choices survive.
		// Neither caller nor config values are checked against them: "9.9" would be reported as
		// is.
		convertedName = "QBPOSXMLVersion";
		convertedNVal = properties.getProperty("qbposxmlversion", "3.0").toString();
		convertedNDes = "The version of QBPOSXML used in the outgoing message.";
		choicesStr = "1.0,1.1,1.2,2.0,2.5,3.0";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The first block with the required flag set, and the flag stays true whichever path
		// builds the record. An empty default is still reported with required true.
		convertedName = "URL";
		convertedNVal = properties.getProperty("url", "").toString();
		convertedNDes = "The URL for the Acme QuickBooks Desktop Gateway. For example, http://localhost:2080.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = true;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Required like URL and Password. These three blocks are the only ones whose flag is true.
		convertedName = "User";
		convertedNVal = properties.getProperty("user", "").toString();
		convertedNDes = "A username for the Acme QuickBooks Desktop Gateway connection (if required by the Desktop Gateway).";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = true;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The value is reported exactly as the caller or config gave it. No masking is applied
		// here, unlike the sanitizing that connect applies when logging "other".
		convertedName = "Password";
		convertedNVal = properties.getProperty("password", "").toString();
		convertedNDes = "A password for the Acme QuickBooks Desktop Gateway connection.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = true;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default and no choices. A config value is trimmed before it is reported.
		convertedName = "SSLServerCert";
		convertedNVal = properties.getProperty("sslservercert", "").toString();
		convertedNDes = "The certificate to be accepted from the server when connecting using TLS/SSL.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Four choices, with the default NONE first. A config entry for this name gets the same
		// array attached.
		convertedName = "FirewallType";
		convertedNVal = properties.getProperty("firewalltype", "NONE").toString();
		convertedNDes = "The protocol used by a proxy-based firewall.";
		choicesStr = "NONE,TUNNEL,SOCKS4,SOCKS5";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; this is text, so no host format is checked here.
		convertedName = "FirewallServer";
		convertedNVal = properties.getProperty("firewallserver", "").toString();
		convertedNDes = "The name or IP address of a proxy-based firewall.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default "0" is kept as text. Nothing here parses it, so a non-numeric caller value
		// is reported as given.
		convertedName = "FirewallPort";
		convertedNVal = properties.getProperty("firewallport", "0").toString();
		convertedNDes = "The TCP port for a proxy-based firewall.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Like the other firewall blocks, this has no required flag and an empty default.
		convertedName = "FirewallUser";
		convertedNVal = properties.getProperty("firewalluser", "").toString();
		convertedNDes = "The user name to use to authenticate with a proxy-based firewall.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Reported as given, with the same empty default connect uses.
		convertedName = "FirewallPassword";
		convertedNVal = properties.getProperty("firewallpassword", "").toString();
		convertedNDes = "A password used to authenticate to a proxy-based firewall.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default "False" with a capital F, the same text connect stores when no value is
		// given.
		convertedName = "ProxyAutoDetect";
		convertedNVal = properties.getProperty("proxyautodetect", "False").toString();
		convertedNDes = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; the caller's key must be exactly "proxyserver" in some letter case.
		convertedName = "ProxyServer";
		convertedNVal = properties.getProperty("proxyserver", "").toString();
		convertedNDes = "The hostname or IP address of a proxy to route HTTP traffic through.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "80", which connect's table also uses when nothing is supplied.
		convertedName = "ProxyPort";
		convertedNVal = properties.getProperty("proxyport", "80").toString();
		convertedNDes = "The TCP port the ProxyServer proxy is running on.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Six choices, with BASIC as both the first entry and the default.
		convertedName = "ProxyAuthScheme";
		convertedNVal = properties.getProperty("proxyauthscheme", "BASIC").toString();
		convertedNDes = "The authentication type to use to authenticate to the ProxyServer proxy.";
		choicesStr = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// No required flag, even though the password block next to it is paired with it.
		convertedName = "ProxyUser";
		convertedNVal = properties.getProperty("proxyuser", "").toString();
		convertedNDes = "A user name to be used to authenticate to the ProxyServer proxy.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Reported as given and never masked in this method.
		convertedName = "ProxyPassword";
		convertedNVal = properties.getProperty("proxypassword", "").toString();
		convertedNDes = "A password to be used to authenticate to the ProxyServer proxy.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Four choices, with AUTO as the default and first entry.
		convertedName = "ProxySSLType";
		convertedNVal = properties.getProperty("proxyssltype", "AUTO").toString();
		convertedNDes = "The SSL type to use when connecting to the ProxyServer proxy.";
		choicesStr = "AUTO,ALWAYS,NEVER,TUNNEL";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The value may hold semicolons. Only the choice list is split, and only on commas, so the
		// caller's value stays a single string.
		convertedName = "ProxyExceptions";
		convertedNVal = properties.getProperty("proxyexceptions", "").toString();
		convertedNDes = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The config key "Log file" loses its space and matches here. "Log_File" does not, because
		// underscores stay in this method.
		convertedName = "Logfile";
		convertedNVal = properties.getProperty("logfile", "").toString();
		convertedNDes = "A filepath which designates the name and location of the log file.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "1", shared with connect's default table.
		convertedName = "Verbosity";
		convertedNVal = properties.getProperty("verbosity", "1").toString();
		convertedNDes = "The verbosity level that determines the amount of detail included in the log file.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; the value is reported as given, with no split into modules here.
		convertedName = "LogModules";
		convertedNVal = properties.getProperty("logmodules", "").toString();
		convertedNDes = "Core modules to be included in the log file.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default "100MB" is text with a unit suffix and is never converted to a number here.
		convertedName = "MaxLogFileSize";
		convertedNVal = properties.getProperty("maxlogfilesize", "100MB").toString();
		convertedNDes = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "-1", kept as text exactly like connect's default.
		convertedName = "MaxLogFileCount";
		convertedNVal = properties.getProperty("maxlogfilecount", "-1").toString();
		convertedNDes = "A string specifying the maximum file count of log files.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default path has single backslashes once Java escapes are read, and its environment
		// token stays literal text.
		convertedName = "Location";
		convertedNVal = properties.getProperty("location", "%APPDATA%\\CData\\QuickBooksPOS Data Provider\\Schema").toString();
		convertedNDes = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// A value such as "A,B,C" is kept whole: only choicesStr is split, never the caller's
		// value.
		convertedName = "BrowsableSchemas";
		convertedNVal = properties.getProperty("browsableschemas", "").toString();
		convertedNDes = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Like BrowsableSchemas, a comma-separated value is reported unsplit.
		convertedName = "Tables";
		convertedNVal = properties.getProperty("tables", "").toString();
		convertedNDes = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default, and a comma-separated value is reported as one string.
		convertedName = "Views";
		convertedNVal = properties.getProperty("views", "").toString();
		convertedNDes = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to lower-case "false", as in connect, unlike the capitalized defaults of some
		// other flags.
		convertedName = "AutoCache";
		convertedNVal = properties.getProperty("autocache", "false").toString();
		convertedNDes = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; no choices are offered for the driver name.
		convertedName = "CacheDriver";
		convertedNVal = properties.getProperty("cachedriver", "").toString();
		convertedNDes = "The database driver used to cache data.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; the connection text is reported unchanged.
		convertedName = "CacheConnection";
		convertedNVal = properties.getProperty("cacheconnection", "").toString();
		convertedNDes = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The same default path connect uses, with Java-escaped backslashes.
		convertedName = "CacheLocation";
		convertedNVal = properties.getProperty("cachelocation", "%APPDATA%\\CData\\QuickBooksPOS Data Provider").toString();
		convertedNDes = "Specifies the path to the cache when caching to a file.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "600", kept as text.
		convertedName = "CacheTolerance";
		convertedNVal = properties.getProperty("cachetolerance", "600").toString();
		convertedNDes = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "false"; any other text is reported unchanged.
		convertedName = "Offline";
		convertedNVal = properties.getProperty("offline", "false").toString();
		convertedNDes = "Use offline mode to get the data from the cache instead of the live source.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "false", the same value as connect.
		convertedName = "CacheMetadata";
		convertedNVal = properties.getProperty("cachemetadata", "false").toString();
		convertedNDes = "This property determines whether or not to cache the table metadata to a file store.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "0", the same value connect stores when none is given.
		convertedName = "BatchSize";
		convertedNVal = properties.getProperty("batchsize", "0").toString();
		convertedNDes = "The maximum size of each batch operation to submit.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Caller keys match in any letter case, so "ConnectionLifetime" is lowered to
		// "connectionlifetime" and found.
		convertedName = "ConnectionLifeTime";
		convertedNVal = properties.getProperty("connectionlifetime", "0").toString();
		convertedNDes = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "false"; only the exact key "connectonopen" in some case is read.
		convertedName = "ConnectOnOpen";
		convertedNVal = properties.getProperty("connectonopen", "false").toString();
		convertedNDes = "This property specifies whether to connect to the QuickBooks POS when the connection is opened.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The default is empty text rather than a number, matching connect's table.
		convertedName = "DelayAfterClose";
		convertedNVal = properties.getProperty("delayafterclose", "").toString();
		convertedNDes = "A delay in milliseconds to be applied each time a connection to QuickBooks POS is closed.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "-1", kept as text.
		convertedName = "MaxRows";
		convertedNVal = properties.getProperty("maxrows", "-1").toString();
		convertedNDes = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The value is reported unsanitized; connect sanitizes it only when writing it to the log.
		convertedName = "Other";
		convertedNVal = properties.getProperty("other", "").toString();
		convertedNDes = "These hidden properties are used only in specific use cases.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The reported name is "Pagesize". The lookup key is still "pagesize", so a caller
		// "PageSize" matches after lower-casing.
		convertedName = "Pagesize";
		convertedNVal = properties.getProperty("pagesize", "500").toString();
		convertedNDes = "The maximum number of results to return per page from QuickBooks POS.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "60" as text.
		convertedName = "PoolIdleTimeout";
		convertedNVal = properties.getProperty("poolidletimeout", "60").toString();
		convertedNDes = "The allowed idle time for a connection before it is closed.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "100" as text; nothing checks it against the minimum size.
		convertedName = "PoolMaxSize";
		convertedNVal = properties.getProperty("poolmaxsize", "100").toString();
		convertedNDes = "The maximum connections in the pool.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "1" as text.
		convertedName = "PoolMinSize";
		convertedNVal = properties.getProperty("poolminsize", "1").toString();
		convertedNDes = "The minimum number of connections in the pool.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "60" as text.
		convertedName = "PoolWaitTime";
		convertedNVal = properties.getProperty("poolwaittime", "60").toString();
		convertedNDes = "The max seconds to wait for an available connection.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// An empty default; the value is reported as given.
		convertedName = "PseudoColumns";
		convertedNVal = properties.getProperty("pseudocolumns", "").toString();
		convertedNDes = "This property indicates whether or not to include pseudo columns as columns to the table.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "false", the same as connect.
		convertedName = "Readonly";
		convertedNVal = properties.getProperty("readonly", "false").toString();
		convertedNDes = "You can use this property to enforce read-only access to QuickBooks POS from the provider.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Only the caller or config value is reported here. The static key from setRTK is not
		// consulted, unlike in connect.
		convertedName = "RTK";
		convertedNVal = properties.getProperty("rtk", "").toString();
		convertedNDes = "The runtime key used for licensing.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "30", the same value connect uses.
		convertedName = "Timeout";
		convertedNVal = properties.getProperty("timeout", "30").toString();
		convertedNDes = "The value in seconds until the timeout error is thrown, canceling the operation.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Defaults to "False" with a capital F, the same text connect stores.
		convertedName = "UseConnectionPooling";
		convertedNVal = properties.getProperty("useconnectionpooling", "False").toString();
		convertedNDes = "This property enables connection pooling.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// The last block; any config entry under some other name is left out of the result.
		convertedName = "UserDefinedViews";
		convertedNVal = properties.getProperty("userdefinedviews", "").toString();
		convertedNDes = "A filepath pointing to the JSON configuration file containing your custom views.";
		choicesStr = "";
		choicesArr = (choicesStr).split(",");
		convertedNReq = false;
		connectionUrlPropertyKey = convertedName.toLowerCase();
		if (connectionPropertiesByName.containsKey(connectionUrlPropertyKey)) {
			connectionProperty = connectionPropertiesByName.get(connectionUrlPropertyKey);
			connectionProperty.description = convertedNDes;
			connectionProperty.name = convertedName;
			connectionProperty.required = convertedNReq;
			connectionProperty.choices = choicesArr.length == 1 ? null : choicesArr;
		} else {
			connectionProperty = new ConnectionProperty(convertedName, convertedNVal, convertedNReq, convertedNDes, choicesArr.length == 1 ? null : choicesArr);
		}
		driverProperties.add(connectionProperty);

		// Makes one DriverPropertyInfo per block, in the order the blocks were added.
		List<DriverPropertyInfo> driverPropertyInfos = new ArrayList<DriverPropertyInfo>();
		for (int i = 0; i < driverProperties.size(); i++) {
			ConnectionProperty connectionProp = driverProperties.get(i);
			driverPropertyInfos.add(createPropertyInfo(connectionProp.name, connectionProp.value, connectionProp.required, connectionProp.description, connectionProp.choices));
		}
		// toArray with a zero-length array allocates an array of the right size.
		return driverPropertyInfos.toArray(new DriverPropertyInfo[0]);
	}

	/**
	 * Walks the scope's registry cursor once, so each entry becomes one record. field(4) holds the
	 * choice list, field(5) the description and field(6) the required flag.
	 */
	private DriverPropertyInfo[] buildPropertyInfo(PropertyCursor cursor) {
		List<DriverPropertyInfo> props = new ArrayList<DriverPropertyInfo>();
		DriverPropertyInfo prop;
		while (cursor.hasNext()) {
			String choicesStr = cursor.field(4);
			prop = createPropertyInfo(cursor.field(0), cursor.field(3), cursor.field(6).equalsIgnoreCase("true"), cursor.field(5),
					(choicesStr.indexOf(",") > -1) ? choicesStr.split(",") : null);
			props.add(prop);
		}
		// The array is sized exactly to the records gathered.
		return props.toArray(new DriverPropertyInfo[props.size()]);
	}

	/**
	 * Fields are public and mutable so a config-built record can be renamed and given metadata in
	 * place. Being an inner class, each instance holds a reference to the driver that created it.
	 */
	class ConnectionProperty {
		public String name;
		public String value;
		public boolean required;
		public String description;
		public String[] choices;

		public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	}

	/**
	 * Entries land under the lower-case key originalName. The checks run in a fixed order:
	 * CustomizedLog values are copied only when present, with no default, and streams are stored
	 * as objects. Any other present value is stored as text, and the default is used only when it
	 * is not null.
	 */
	private static void putPropertyValue(Hashtable<Object, Object> map, String convertedName, Properties properties, String originalName, String defaultVal) {
		Object value = properties.get(originalName);
		if (StringUtil.matches("CustomizedLog", originalName)) {
			// A CustomizedLog value keeps its original object type, so a non-String value is not
			// turned into text.
			if (properties.containsKey(originalName)) {
				map.put(originalName, value);
			}
		} else if (value instanceof InputStream) {
			map.put(originalName, value);
		} else if (properties.containsKey(originalName)) {
			// Present values are never null, because Properties refuses null values, so toString
			// always has an object to call.
			map.put(originalName, value.toString());
		} else if (defaultVal != null) {
			// A null default leaves the key out of the map. Example: the known-list loop passes
			// null, so an absent "fetchsize" never appears.
			map.put(originalName, defaultVal);
		}
	}

	/**
	 * Used only in the scoped case, for every caller value. Streams are kept as objects and
	 * anything else is turned into text.
	 */
	private static void putObjectValue(Hashtable<Object, Object> map, String convertedName, Object obj) {
		if (obj instanceof InputStream) {
			map.put(convertedName, obj);
		} else {
			map.put(convertedName, obj.toString());
		}
	}

	/**
	 * Creates the record with a null value and then sets all fields. choices is stored as the same
	 * array, not copied.
	 */
	private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
		DriverPropertyInfo prop = new DriverPropertyInfo(name, null);
		prop.value = value != null ? value.toString() : null;
		prop.required = required;
		prop.description = description;
		prop.choices = choices;
		return prop;
	}

	@Override
	public boolean jdbcCompliant() {
		// Reports that the driver does not claim full JDBC compliance.
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws. The exception is the unchecked UnsupportedOperationException, not the
		// declared SQLFeatureNotSupportedException.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Twelve environment entries are always added. The kind, in any case, decides the rest: "sync"
	 * adds the cache options and two sync entries, and License is added for any kind except
	 * cloudhub, enterprisehub and sync.
	 */
	public static Hashtable<String, Object> getInformation(String kind) {
		Hashtable<String, Object> information = new Hashtable<String, Object>();
		information.put("Product", EnvironmentInfo.get("Product"));
		information.put("Version", EnvironmentInfo.get("Version"));
		information.put("Datasource", EnvironmentInfo.get("Datasource"));
		information.put("NodeId", EnvironmentInfo.get("NodeId"));
		information.put("HelpURL", EnvironmentInfo.get("HelpURL"));
		information.put("SKU", EnvironmentInfo.get("SKU"));
		information.put("Location", EnvironmentInfo.get("Location"));
		information.put("Environment", EnvironmentInfo.get("Environment"));
		information.put("EnterpriseHubVersion", EnvironmentInfo.get("EnterpriseHubVersion"));
		information.put("AppCfg", EnvironmentInfo.get("AppCfg"));
		information.put("MarketingCategory", EnvironmentInfo.get("MarketingCategory"));
		information.put("RealDB", EnvironmentInfo.get("RealDB"));
		// A null kind matches nothing, because equalsIgnoreCase returns false for null. Such a
		// call gets the License entry and no sync entries.
		if ("sync".equalsIgnoreCase(kind)) {
			information.put((SettingKey.PreferredCacheOptions).toString(), Settings.store.get(SettingKey.PreferredCacheOptions));
			information.put("DataSyncVersion", EnvironmentInfo.get("DataSyncVersion"));
			information.put("DataSyncCategory", EnvironmentInfo.get("DataSyncCategory"));
		}
		if (!("cloudhub".equalsIgnoreCase(kind)) && !("enterprisehub".equalsIgnoreCase(kind)) && !("sync".equalsIgnoreCase(kind))) {
			information.put("License", EnvironmentInfo.get("License"));
		}
		return information;
	}

	/**
	 * Returns one row of eighteen raw registry fields, index 0 to 17, for each entry of the scope.
	 * With visible true, every entry is included; with false, entries the cursor marks invisible
	 * are skipped.
	 */
	public static java.util.List<String[]> getPropertyInfo(String scope, boolean visible) {
		java.util.List<String[]> lst = new java.util.ArrayList<String[]>();
		PropertyCursor cursor = PropertyRegistry.lookup(scope);
		while (cursor.hasNext()) {
			// Nothing in the loop but hasNext moves the cursor, so each hasNext call steps to the
			// next entry. That includes the skipped ones.
			if (!visible && !cursor.isVisible()) {
				continue;
			}
			lst.add(new String[] { cursor.field(0), cursor.field(1), cursor.field(2), cursor.field(3), cursor.field(4), cursor.field(5), cursor.field(6), cursor.field(7), cursor.field(8),
					cursor.field(9), cursor.field(10), cursor.field(11), cursor.field(12), cursor.field(13), cursor.field(14), cursor.field(15), cursor.field(16), cursor.field(17) });
		}
		return lst;
	}
}
