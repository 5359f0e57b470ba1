/*
 * Holds a parser session context and a Hashtable cache; remove ignores null or empty keys and does
 * nothing while the cache is null.
 */
package PriviRel;

import java.util.Hashtable;

class ContextCache
{
    private ParserSessionContext context;
    private Hashtable cache;

    public void setContext(ParserSessionContext value) { context = value; }

    public ParserSessionContext getContext() { return context; }

    public void remove(String key)
    {
        if (!TextUtil.isNullOrEmpty(key) && cache != null)
        {
            cache.remove(key);
        }
    }
}
