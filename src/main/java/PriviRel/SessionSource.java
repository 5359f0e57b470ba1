package PriviRel;

/**
 * Where a store finds its connection's settings and session.
 */
public interface SessionSource extends ConnectionSettings {
	ParserSessionContext getSession(boolean open) throws Exception;
}
