/*
 * Adds MySQL-specific parsing to SqlDialect. parseSpecialForm recognizes @@ system variables and
 * POSITION(x IN y) inside expressions. parseStatement chooses a statement class from the leading
 * keyword, and toSql sends three statement types to dedicated writers. Where the parse methods
 * look ahead and then decline, they return null after resetting the stream to the mark taken
 * beforehand.
 */
package PriviRel;

public final class MysqlDialect extends SqlDialect {
    private static MysqlDialect instance = null;
    
    /**
     * Creates the shared instance on the first call and returns the same object after that.
     */
    public static SqlDialect getInstance() {
        if (instance == null) {
            instance = new MysqlDialect();
        }
        return instance;
    }
    
    @Override
    public Expression parseSpecialForm(TokenStream tstr) throws Exception {
        Token t = tstr.peek();
        String str = t.text;

        // A bare @@name reads GLOBAL scope, e.g. @@autocommit gives the arguments ("autocommit",
        // "GLOBAL"). The tokenizer keeps a dot in the token: @@SESSION.name and @@GLOBAL.name
        // take the scope from the part before the dot, e.g. ("autocommit", "SESSION").
        if (t.isUserVariable() && str.startsWith("@@")) {
            // MySQL system variables (beginning with @@) become a MYSQL_SYSTEM_VARIABLE function call
            tstr.next();
            String var = str.substring(2);
            String scope = "GLOBAL";
            int dot = var.indexOf('.');
            // Only SESSION or GLOBAL before the dot, in any letter case, is taken as the scope.
            // For example, @@foo.bar keeps GLOBAL, and the name stays foo.bar.
            if (dot > 0 && (var.substring(0, dot).equalsIgnoreCase("SESSION") || var.substring(0, dot).equalsIgnoreCase("GLOBAL"))) {
                scope = var.substring(0, dot).toUpperCase();
                var = var.substring(dot + 1);
            }
            ExpressionList elist = new ExpressionList();
            elist.add(new DateFormatSpec(LiteralType.STRING, var));
            elist.add(new DateFormatSpec(LiteralType.STRING, scope));
            // The original token text is passed along with the fixed function name.
            return new FunctionCall("MYSQL_SYSTEM_VARIABLE", t.text, elist);
        } else if (t.matchesKeyword("POSITION") && t.type == TokenType.Identifier) {
            // Every failed step below resets to this mark, so a rejected form consumes nothing.
            int mark = tstr.mark();
            ExpressionList elist = new ExpressionList();
            tstr.next(); // skip POSITION
            if (tstr.peek().type != TokenType.Open) {
                tstr.reset(mark);
                return null;
            }
            tstr.next();
            t = tstr.peek();
            DateFormatSpec s;
            // The first argument must be a string or number literal. Any other token abandons the
            // special form.
            if (t.type == TokenType.Str) {
                s = new DateFormatSpec(LiteralType.STRING, t.text);
            } else if (t.type == TokenType.Number) {
                s = new DateFormatSpec(LiteralType.NUMBER, t.text);
            } else {
                tstr.reset(mark);
                return null;
            }
            elist.add(s);
            tstr.next();

            t = tstr.peek();
            if (t.matchesKeyword("IN") && t.type == TokenType.Identifier) {
                tstr.next();
                // The second argument is a full expression parsed with the MySQL dialect.
                elist.add(ExpressionParser.parse(tstr, new ParseContext(MysqlDialect.getInstance())));
                if (tstr.peek().type == TokenType.Close) {
                    tstr.next();
                    // The call is named by the token text as written, not by a fixed name.
                    return new FunctionCall(str, elist);
                } else {
                    tstr.reset(mark);
                    return null;
                }
            } else {
                tstr.reset(mark);
                return null;
            }
        }
        
        return null;
    }
    
    @Override
    public Statement2 parseStatement(TokenStream tstr) throws Exception {
        Statement2 result = null;
        Token tk = tstr.peek();
        String word = tk.text;
        // Any token starting with @ begins a user variable statement, including @@ names.
        if (word.startsWith("@")) {
            result = new UserVariableStatement(tstr, this);
        } else if (tk.matchesKeyword("SHOW")) {
            result = new ShowStatement(tstr, this);
        } else if (tk.matchesKeyword("DESCRIBE") || tk.matchesKeyword("DESC") || tk.matchesKeyword("EXPLAIN")) {
            result = new DescribeStatement(tstr, this);
        } else if (tk.matchesKeyword("SET")) {
            result = new SetStatement(tstr, this);
        } else if (tk.matchesKeyword("USE")) {
            result = new UseStatement(tstr, this);
        } else if (tk.matchesKeyword("HELP")) {
            // do nothing for HELP
            result = new SkipRestStatement(tstr, this);
        } else if (tk.matchesKeyword("CREATE")) {
            // CREATE, DROP and ALTER look one token ahead and handle only their USER or DATABASE
            // forms. Anything else is reset and returns null.
            int mark = tstr.mark();
            tstr.next();
            Token n = tstr.peek();
            if (n.matchesKeyword("USER")) {
                tstr.reset(mark);
                // CREATE is consumed here, so the statement constructor starts at the keyword that
                // follows it.
                tstr.consumeKeyword("CREATE");
                result = new CreateUserStatement(tstr);
            } else if (n.matchesKeyword("DATABASE")) {
                tstr.reset(mark);
                tstr.consumeKeyword("CREATE");
                result = new CreateDatabaseStatement(tstr);                
            } else {
                tstr.reset(mark);
                result = null;
            }
        } else if (tk.matchesKeyword("DROP")) {
            int mark = tstr.mark();
            tstr.next();
            Token n = tstr.peek();
            if (n.matchesKeyword("DATABASE") || n.matchesKeyword("USER")) {
                tstr.reset(mark);
                tstr.consumeKeyword("DROP");
                result = new DropStatement(tstr);                
            } else {
                tstr.reset(mark);
                result = null;
            }
        } else if (tk.matchesKeyword("ALTER")) {
            int mark = tstr.mark();
            tstr.next();
            Token n = tstr.peek();
            if (n.matchesKeyword("DATABASE") || n.matchesKeyword("USER")) {
                tstr.reset(mark);
                tstr.consumeKeyword("ALTER");
                result = new AlterStatement(tstr);
            } else {
                tstr.reset(mark);
                result = null;
            }
        } else if (tk.matchesKeyword("GRANT")) {
            tstr.next();
            result = new GrantStatement(tstr);                
        } else if (tk.matchesKeyword("REVOKE")) {
            tstr.next();
            result = new RevokeStatement(tstr);                
        } else if (isExecutableComment(tk)) {
            // The comment token is wrapped as an ignored statement and is not consumed here.
            result = new IgnoredStatement(tk.text);
        } else if (tk.matchesKeyword("LOCK") || tk.matchesKeyword("COMMIT") 
            || tk.matchesKeyword("ROLLBACK") || tk.matchesKeyword("UNLOCK")
            || tk.matchesKeyword("BEGIN") || tk.matchesKeyword("END")) {
                // The leading keyword is consumed before TransactionStatement is built.
                tstr.next();
                result = new TransactionStatement(tstr, this);
        } else if (tk.matchesKeyword("UPDATE")) {
            result = new UpdateStatement(tstr, this);
            // A trailing LIMIT and the one token after it are skipped, so "LIMIT 10" is dropped.
            if (tstr.peek().matchesKeyword("LIMIT")) {
                tstr.next();
                tstr.next(); // ignore LIMIT clause
            }
        } else if (tk.matchesKeyword("DELETE")) {
            result = new DeleteStatement(tstr, this);
            if (tstr.peek().matchesKeyword("LIMIT")) {
                tstr.next();
                tstr.next(); // ignore LIMIT clause
            }
        }
        return result;
    }
    
    @Override
    public String toSql(Statement2 statement) throws Exception {
        // CreateDatabase, CreateUser and Alter statements use their own writers. All other
        // statements go to the base dialect.
        if (statement instanceof CreateDatabaseStatement) {
            CreateDatabaseSqlWriter writer = new CreateDatabaseSqlWriter();
            writer.setStatement(statement);
            return writer.toSql();
        } 
        if (statement instanceof CreateUserStatement) {
            CreateUserSqlWriter writer = new CreateUserSqlWriter();
            writer.setStatement(statement);
            return writer.toSql();
        } 
        if (statement instanceof AlterStatement) {
            AlterStatementSqlWriter writer = new AlterStatementSqlWriter();
            writer.setStatement(statement);
            return writer.toSql();
        }
        return super.toSql(statement);
    }
    
    private boolean isExecutableComment(Token word) {
        // A comment whose text starts with "!" counts as an executable comment.
        return word.type == TokenType.Comment && word.text.startsWith("!");
    }
}
