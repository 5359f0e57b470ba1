package PriviRel;

/**
 * Where a store finds its connection's settings and session.
 */
public interface SessionSource extends ConnectionSettings {
	SessionBase getSession(boolean open) throws Exception;
}
