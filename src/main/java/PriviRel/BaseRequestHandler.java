package PriviRel;

import java.util.Hashtable;

/**
 * The base of the provider's request handlers: the connection GUID recorded for each query id, so
 * the later pages of a query are asked for under the query it started on.
 */
public abstract class BaseRequestHandler implements ServiceHandler {
	/**
	 * Query id to the GUID of the connection that started the query; the session drops an id once
	 * its query is read to the end.
	 */
	protected static final Hashtable<String, String> connectionGuids = new Hashtable<String, String>();
}
