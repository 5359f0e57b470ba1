/*
 * Turns a TokenStream into an expression tree by recursive descent. parseOr calls parseAnd, which
 * calls parseNot, and so on down to parsePrimary, so each level binds tighter than its caller.
 * Each binary level loops to the left, so a - b - c becomes ((a - b) - c). The stream is the only
 * state: each method consumes the tokens of what it returns and leaves the stream at the next
 * token, while a few places use mark and reset to look ahead. Statement parsers use the
 * package-level helpers for names, tables, aliases and accounts.
 */
package PriviRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Parses expressions, and the names, tables and aliases statements are built from. Precedence from
 * loosest: OR, AND, NOT, comparisons (= <> != < <= > >= LIKE IN IS), + - ||, * / %, unary minus.
 * At each operand the dialect's parseSpecialForm is asked first.
 */
public final class ExpressionParser
{
	/**
	 * Words that end an expression or a table, so they are never read as an alias.
	 */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
		"SELECT", "FROM", "WHERE", "GROUP", "ORDER", "BY", "HAVING", "LIMIT", "OFFSET", "JOIN", "INNER",
		"LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "ON", "AND", "OR", "NOT", "IN", "IS", "LIKE", "AS",
		"SET", "VALUES", "UNION", "WHEN", "THEN", "ELSE", "END", "ASC", "DESC", "INTO", "NULL", "CASE",
		"DISTINCT"));

	private ExpressionParser()
	{
	}

	/**
	 * A null context passes no dialect, so the overload below falls back to the default SqlDialect
	 * instance.
	 */
	public static Expression parse(TokenStream t, ParseContext context) throws Exception
	{
		return parse(t, context == null ? null : context.getOwner());
	}

	static Expression parse(TokenStream t, SqlDialect dialect) throws Exception
	{
		return parseOr(t, dialect == null ? SqlDialect.getInstance() : dialect);
	}

	/**
	 * One or more expressions separated by commas.
	 */
	static ExpressionList<Expression> parseList(TokenStream t, SqlDialect dialect) throws Exception
	{
		// The do-while takes at least one expression, so an empty list such as () fails in parse;
		// parseNamed checks for ")" before calling this.
		ExpressionList<Expression> items = new ExpressionList<Expression>();
		do
		{
			items.add(parse(t, dialect));
		}
		while (t.accept(","));
		return items;
	}

	/**
	 * True for an @name parameter, false for a literal and any other expression.
	 */
	public static boolean isParameter(Expression e)
	{
		return e instanceof Parameter && ((Parameter)e).isParameter();
	}

	private static Expression parseOr(TokenStream t, SqlDialect d) throws Exception
	{
		// OR is left-associative: a OR b OR c becomes ((a OR b) OR c), held in AndCondition with
		// LogicalOperator.Or.
		Expression left = parseAnd(t, d);
		while (t.accept("OR"))
			left = new AndCondition(left, LogicalOperator.Or, parseAnd(t, d));
		return left;
	}

	private static Expression parseAnd(TokenStream t, SqlDialect d) throws Exception
	{
		Expression left = parseNot(t, d);
		while (t.accept("AND"))
			left = new AndCondition(left, LogicalOperator.And, parseNot(t, d));
		return left;
	}

	private static Expression parseNot(TokenStream t, SqlDialect d) throws Exception
	{
		// NOT recurses into itself, so NOT NOT x nests two NotExpressions. NOT sits above
		// comparisons, so NOT a = b negates the whole comparison.
		if (t.accept("NOT"))
			return new NotExpression(parseNot(t, d));
		return parseComparison(t, d);
	}

	private static Expression parseComparison(TokenStream t, SqlDialect d) throws Exception
	{
		// Only one comparison is taken at this level: in a = b = c, the tokens "= c" are left
		// unread for the caller.
		Expression left = parseAdditive(t, d);
		Token op = t.peek();
		// Only Operator tokens are looked up here, so keyword operators such as LIKE and IN reach
		// the branches below.
		ComparisonOperator cop = op.type == TokenType.Operator ? symbolOperator(op.text) : null;
		if (cop != null)
		{
			t.next();
			return new Comparison(left, cop, parseAdditive(t, d));
		}
		if (t.accept("IS"))
		{
			boolean not = t.accept("NOT");
			// Only NULL may follow IS and its optional NOT.
			Token nullToken = t.expect("NULL");
			return new Comparison(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, literal(new DateFormatSpec(Literal.nullValue()), nullToken));
		}
		// If NOT is followed by neither LIKE nor IN, the reset puts it back unread for the caller.
		int mark = t.mark();
		boolean not = t.accept("NOT");
		Comparison c;
		if (t.accept("LIKE"))
		{
			c = new Comparison(left, ComparisonOperator.LIKE, parseAdditive(t, d));
		}
		else if (t.accept("IN"))
		{
			c = new Comparison(left, ComparisonOperator.IN, parseInList(t, d));
		}
		else
		{
			t.reset(mark);
			return left;
		}
		// x NOT IN (1, 2) becomes NOT(x IN (1, 2)) rather than a separate operator.
		return not ? new NotExpression(c) : c;
	}

	private static ComparisonOperator symbolOperator(String symbol)
	{
		switch (symbol)
		{
			case "=": return ComparisonOperator.EQUAL;
			// Both spellings give the same operator, so the tree does not record which one was
			// written.
			case "<>": case "!=": return ComparisonOperator.NOT_EQUAL;
			case "<": return ComparisonOperator.SMALLER;
			case "<=": return ComparisonOperator.SMALLER_EQUAL;
			case ">": return ComparisonOperator.BIGGER;
			case ">=": return ComparisonOperator.BIGGER_EQUAL;
			default: return null;
		}
	}

	private static Expression parseInList(TokenStream t, SqlDialect d) throws Exception
	{
		t.expect("(");
		Expression result;
		// A SELECT right after the parenthesis makes the list a subquery, which ValueExpression
		// reads from the same stream; the closing parenthesis is still expected here.
		if (t.peek().matchesKeyword("SELECT"))
		{
			result = new ValueExpression(new ParseContext(t, d));
		}
		else
		{
			result = new InListExpression(parseList(t, d));
		}
		t.expect(")");
		return result;
	}

	private static Expression parseAdditive(TokenStream t, SqlDialect d) throws Exception
	{
		Expression left = parseMultiplicative(t, d);
		while (true)
		{
			// +, - and || share one level and group left to right, so a || b + c is (a || b) + c.
			ArithmeticOperator op = arithmetic(t.peek(), ArithmeticOperator.PLUS, ArithmeticOperator.MINUS, ArithmeticOperator.CONCAT);
			if (op == null)
				return left;
			t.next();
			left = new BinaryExpression(op, left, parseMultiplicative(t, d));
		}
	}

	private static Expression parseMultiplicative(TokenStream t, SqlDialect d) throws Exception
	{
		Expression left = parseUnary(t, d);
		while (true)
		{
			ArithmeticOperator op = arithmetic(t.peek(), ArithmeticOperator.MULTIPLY, ArithmeticOperator.DIVIDE, ArithmeticOperator.MODULO);
			if (op == null)
				return left;
			t.next();
			left = new BinaryExpression(op, left, parseUnary(t, d));
		}
	}

	private static ArithmeticOperator arithmetic(Token token, ArithmeticOperator... candidates)
	{
		// The symbol is compared with each candidate's getSymbol in turn, and the first match
		// wins.
		if (token.type != TokenType.Operator)
			return null;
		for (ArithmeticOperator op : candidates)
		{
			if (op.getSymbol().equals(token.text))
				return op;
		}
		return null;
	}

	/**
	 * A minus before a number is part of the number; before anything else it is NEGATE(x).
	 */
	private static Expression parseUnary(TokenStream t, SqlDialect d) throws Exception
	{
		Token tk = t.peek();
		if (tk.type == TokenType.Operator && tk.text.equals("-"))
		{
			t.next();
			// -5 becomes the NUMBER literal "-5", placed at the minus token. -x becomes NEGATE(x).
			// Because unary sits below * and /, -2 * 3 is (-2) * 3.
			if (t.peek().type == TokenType.Number)
				return literal(new DateFormatSpec(ValueType.NUMBER, "-" + t.next().text), tk);
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			args.add(parseUnary(t, d));
			FunctionCall negate = new FunctionCall("NEGATE", args);
			negate.setToken(tk);
			return negate;
		}
		// A leading plus is dropped, so +x yields x itself.
		if (tk.type == TokenType.Operator && tk.text.equals("+"))
		{
			t.next();
			return parseUnary(t, d);
		}
		return parsePrimary(t, d);
	}

	private static Expression parsePrimary(TokenStream t, SqlDialect d) throws Exception
	{
		// The dialect is asked first, so it can claim any token before the standard forms below; a
		// null return falls through to them.
		Expression special = d.parseSpecialForm(t);
		if (special != null)
			return special;
		Token tk = t.peek();
		switch (tk.type)
		{
			case Number:
				t.next();
				return literal(new DateFormatSpec(ValueType.NUMBER, tk.text), tk);
			case Str:
				t.next();
				return literal(new DateFormatSpec(ValueType.STRING, tk.text), tk);
			case Parameter:
				t.next();
				return literal(new DateFormatSpec(tk.text), tk);
			case Open:
				t.next();
				// A parenthesised SELECT is a scalar subquery. Anything else restarts at parseOr,
				// so parentheses reset precedence: (a OR b) AND c.
				Expression inner = t.peek().matchesKeyword("SELECT") ? new ValueExpression(new ParseContext(t, d)) : parseOr(t, d);
				t.expect(")");
				return inner;
			case Operator:
				// A bare * here is a select-list star or the argument of COUNT(*); any other
				// operator falls through to the error.
				if (tk.text.equals("*"))
				{
					t.next();
					AllColumns all = new AllColumns();
					all.setToken(tk);
					return all;
				}
				break;
			case Identifier:
				if (tk.matchesKeyword("NULL"))
				{
					t.next();
					return literal(new DateFormatSpec(Literal.nullValue()), tk);
				}
				if (tk.matchesKeyword("CASE"))
					return parseCase(t, d);
				// A keyword is a name only as a call, such as LEFT(x, 2).
				if (RESERVED.contains(tk.text.toUpperCase(Locale.ROOT)) && !followedByOpen(t))
					break;
				return parseNamed(t, d);
			case QuotedIdentifier:
				return parseNamed(t, d);
			default:
				break;
		}
		// Every case that breaks, and any token type not listed, ends here. The error names the
		// token at the head of the stream, or reports the end of the statement.
		throw unexpected(t.peek());
	}

	/**
	 * A column (name, t.name, s.t.name), t.*, or a call name(arguments).
	 */
	private static Expression parseNamed(TokenStream t, SqlDialect d) throws Exception
	{
		Token first = t.peek();
		List<String> parts = new ArrayList<String>();
		parts.add(parseName(t));
		FunctionExpression result = null;
		// Dotted parts accumulate until a * follows a dot. That ends the loop as t.*, where the
		// parts read so far form the table, as in s.t.*.
		while (result == null && t.peek().matches("."))
		{
			t.next();
			if (t.accept("*"))
				result = new TableWildcard(toTable(parts, parts.size()));
			else
				parts.add(parseName(t));
		}
		// Only a single bare identifier followed by ( is a call. A quoted or qualified name, such
		// as s.f(x), stays a column and leaves the parenthesis unread.
		if (result == null && parts.size() == 1 && first.type == TokenType.Identifier && t.peek().type == TokenType.Open)
		{
			t.next();
			ExpressionList<Expression> args = new ExpressionList<Expression>();
			// In COUNT(*), the star goes through parsePrimary and becomes AllColumns. An immediate
			// ) gives an empty argument list, as in NOW().
			if (t.peek().matches("*"))
				args.add(parsePrimary(t, d));
			else if (t.peek().type != TokenType.Close)
				args = parseList(t, d);
			t.expect(")");
			result = new FunctionCall(first.text, args);
		}
		if (result == null)
			result = new ColumnExpression(toTable(parts, parts.size() - 1), parts.get(parts.size() - 1), null);
		result.setToken(first);
		return result;
	}

	private static boolean followedByOpen(TokenStream t)
	{
		// Looks one token past the current one and restores the position, so the keyword itself
		// stays unread.
		int mark = t.mark();
		t.next();
		boolean open = t.peek().type == TokenType.Open;
		t.reset(mark);
		return open;
	}

	private static Expression parseCase(TokenStream t, SqlDialect d) throws Exception
	{
		Token first = t.expect("CASE");
		ExpressionList<Expression> args = new ExpressionList<Expression>();
		// The first slot always holds the operand, or null for CASE WHEN. CASE x WHEN 1 THEN 'a'
		// ELSE 'b' END gives [x, 1, 'a', 'b']. The count is 1 + 2n, plus one for ELSE, so an even
		// count means ELSE is present.
		args.add(t.peek().matchesKeyword("WHEN") ? null : parseOr(t, d));
		t.expect("WHEN");
		do
		{
			args.add(parseOr(t, d));
			t.expect("THEN");
			args.add(parseOr(t, d));
		}
		while (t.accept("WHEN"));
		if (t.accept("ELSE"))
			args.add(parseOr(t, d));
		t.expect("END");
		FunctionCall result = new FunctionCall("CASE", args);
		result.setToken(first);
		return result;
	}

	private static Expression literal(Parameter p, Token token)
	{
		p.setToken(token);
		return p;
	}

	/**
	 * The table named by the first count parts: name, schema.name or catalog.schema.name.
	 */
	private static Table toTable(List<String> parts, int count)
	{
		switch (count)
		{
			case 0: return null;
			case 1: return new Table(parts.get(0));
			case 2: return new Table(null, parts.get(0), parts.get(1));
			// With four or more parts only the last three count, so a.b.c.d names table d in
			// schema c of catalog b.
			default: return new Table(parts.get(count - 3), parts.get(count - 2), parts.get(count - 1));
		}
	}

	/**
	 * A bare or quoted name.
	 */
	static String parseName(TokenStream t) throws Exception
	{
		Token tk = t.peek();
		// Only the token type is checked, so a keyword is accepted as a name here.
		if (tk.type != TokenType.Identifier && tk.type != TokenType.QuotedIdentifier)
			throw unexpected(tk);
		return t.next().text;
	}

	/**
	 * name, schema.name or catalog.schema.name.
	 */
	static Table parseTableName(TokenStream t) throws Exception
	{
		List<String> parts = new ArrayList<String>();
		parts.add(parseName(t));
		while (t.accept("."))
			parts.add(parseName(t));
		return toTable(parts, parts.size());
	}

	/**
	 * A column name, optionally qualified: col or t.col.
	 */
	static ColumnExpression parseColumnName(TokenStream t) throws Exception
	{
		Token first = t.peek();
		List<String> parts = new ArrayList<String>();
		parts.add(parseName(t));
		while (t.accept("."))
			parts.add(parseName(t));
		ColumnExpression c = new ColumnExpression(toTable(parts, parts.size() - 1), parts.get(parts.size() - 1), null);
		c.setToken(first);
		return c;
	}

	/**
	 * A table of FROM or JOIN with its alias: a name, or a SELECT in parentheses.
	 */
	static Table parseTableItem(TokenStream t, SqlDialect d) throws Exception
	{
		// A parenthesised item is always read as a SubQuery; its alias may be null.
		if (t.accept("("))
		{
			SubQuery query = new SubQuery(t, d);
			t.expect(")");
			return new Table(query, parseAlias(t));
		}
		Table table = parseTableName(t);
		table.setAlias(parseAlias(t));
		return table;
	}

	/**
	 * AS name, or a name that is not a keyword; null when neither follows.
	 */
	static String parseAlias(TokenStream t) throws Exception
	{
		if (t.accept("AS"))
		{
			// After AS a string literal is also an alias, as in AS 'total'. Without AS only a name
			// outside RESERVED counts, so in FROM t WHERE the WHERE stays unread.
			if (t.peek().type == TokenType.Str)
				return t.next().text;
			return parseName(t);
		}
		Token tk = t.peek();
		if (tk.type == TokenType.QuotedIdentifier || (tk.type == TokenType.Identifier && !RESERVED.contains(tk.text.toUpperCase(Locale.ROOT))))
			return t.next().text;
		return null;
	}

	/**
	 * A MySQL account: 'user'@'host', user@host or just 'user'. Returns {user, host}; host is null
	 * when not given.
	 */
	static String[] parseUser(TokenStream t) throws Exception
	{
		Token user = t.next();
		if (user.type != TokenType.Str && user.type != TokenType.Identifier && user.type != TokenType.QuotedIdentifier)
			throw unexpected(user);
		String host = null;
		Token at = t.peek();
		// With an @ operator, the next token's text is the host whatever its type. A Parameter
		// token right after the user is also taken as the host, minus its first character.
		if (at.type == TokenType.Operator && at.text.equals("@"))
		{
			t.next();
			host = t.next().text;
		}
		else if (at.type == TokenType.Parameter)
		{
			t.next();
			host = at.text.substring(1);
		}
		return new String[] { user.text, host };
	}

	static Exception unexpected(Token token)
	{
		// End of input gets its own message instead of naming the end token's text.
		if (token.isEnd())
			return ExceptionBuilder.create("QueryException", "Unexpected end of the statement.", new Object[0]);
		return ExceptionBuilder.create("QueryException", "Unexpected token encountered: [{0}].", new Object[] { token.text });
	}
}
