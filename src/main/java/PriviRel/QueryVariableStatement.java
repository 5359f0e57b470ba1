/*
 * Statement holding one variable name, read from the token stream either directly or after a QUERY
 * keyword, and copied on clone.
 */
package PriviRel;

public class QueryVariableStatement extends Statement2 {
    private String variableName;
    
    public QueryVariableStatement(SqlDialect parsingDialect) {
        super(parsingDialect);
    }

    public String getVariableName() {
        return variableName;
    }
    
    @Override
    public void acceptVisitor(StatementVisitor visitor) throws Exception {
        
    }
    /**
     * Skips the first token, then takes the next token as the name, or the token after it when
     * that one is QUERY.
     */
    public QueryVariableStatement(TokenStream tstr, SqlDialect parsingDialect) throws Exception {
        super(parsingDialect);
        
        tstr.next();

        Token t = tstr.next();
        if (t.matchesKeyword("QUERY")) {
            variableName = tstr.next().text;
        } else {
            variableName = t.text;
        }
    }

    @Override
    public Object clone() {
        // Builds an empty instance, then copyFrom copies the base fields and the variable name.
        QueryVariableStatement result = new QueryVariableStatement(null);
        result.copyFrom(this);
        return result;
    }

    @Override
    protected void copyFrom(Statement2 source) {
        super.copyFrom(source);
        // The source must be a QueryVariableStatement, or the cast throws.
        QueryVariableStatement qvs = (QueryVariableStatement) source;
        variableName = qvs.variableName;
    }

}
