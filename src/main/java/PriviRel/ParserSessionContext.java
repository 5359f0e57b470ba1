/*
 * Session context that gives access to parser options and the server context, and sets a mode.
 */
package PriviRel;

import java.util.Hashtable;

public interface ParserSessionContext extends SessionBase {

    public Hashtable getOptions();

    public ServerContext getServerContext();

    public void setMode(int nMode);
}
