package PriviRel;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens and hands them to the parser one at a time. Whitespace, -- line
 * comments and /* block comments *&#47; are dropped; a MySQL executable comment (/*! ... *&#47;) is kept
 * as a Comment token. Past the last token every read gives the End token.
 */
public class TokenStream
{
	private static final String[] TWO_CHAR_OPERATORS = { "<=", ">=", "<>", "!=", "||", ":=" };

	private final List<Token> tokens = new ArrayList<Token>();
	private int index = 0;

	public TokenStream(String sql) throws Exception
	{
		lex(sql == null ? "" : sql);
	}

	public Token peek()
	{
		return tokens.get(index);
	}

	public Token next()
	{
		Token t = tokens.get(index);
		if (!t.isEnd())
			index++;
		return t;
	}

	/**
	 * The token read last, or null at the start.
	 */
	public Token previous()
	{
		return index == 0 ? null : tokens.get(index - 1);
	}

	public boolean atEnd()
	{
		return peek().isEnd();
	}

	public int mark()
	{
		return index;
	}

	public void reset(int mark)
	{
		index = mark;
	}

	/**
	 * Where the next token starts in the text.
	 */
	public int getPosition()
	{
		return peek().getPosition();
	}

	/**
	 * Reads the next token, which must be the given word or symbol.
	 */
	public Token expect(String text) throws Exception
	{
		Token t = next();
		if (!t.matches(text))
			throw error(ExceptionBuilder.format("Expected [{0}] but found [{1}] at position {2}.", new Object[] { text, t.text, t.getPosition() }));
		return t;
	}

	public Token readKeyword(String keyword) throws Exception
	{
		return expect(keyword);
	}

	public Token consumeKeyword(String keyword) throws Exception
	{
		return expect(keyword);
	}

	/**
	 * Reads the next token when it is the given word or symbol; otherwise reads nothing.
	 */
	public boolean accept(String text)
	{
		if (!peek().matches(text))
			return false;
		next();
		return true;
	}

	public Exception error(String message)
	{
		return ExceptionBuilder.create("QueryException", message, new Object[0]);
	}

	private void lex(String s) throws Exception
	{
		int i = 0;
		int n = s.length();
		while (i < n)
		{
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (s.startsWith("--", i))
			{
				while (i < n && s.charAt(i) != '\n')
					i++;
			}
			else if (s.startsWith("/*", i))
			{
				int close = s.indexOf("*/", i + 2);
				if (close < 0)
					throw error(ExceptionBuilder.format("Unterminated comment at position {0}.", new Object[] { start }));
				if (s.startsWith("/*!", i))
					tokens.add(new Token(TokenType.Comment, s.substring(i + 2, close), start));
				i = close + 2;
			}
			else if (c == '\'' || c == '"' || c == '`' || c == '[')
			{
				char end = c == '[' ? ']' : c;
				StringBuilder text = new StringBuilder();
				i++;
				while (true)
				{
					if (i >= n)
						throw error(ExceptionBuilder.format("Unterminated quoted text at position {0}.", new Object[] { start }));
					char d = s.charAt(i++);
					if (d == end)
					{
						// A doubled closing mark stands for the mark itself.
						if (i < n && s.charAt(i) == end)
						{
							text.append(end);
							i++;
							continue;
						}
						break;
					}
					text.append(d);
				}
				tokens.add(new Token(c == '\'' ? TokenType.Str : TokenType.QuotedIdentifier, text.toString(), start));
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))))
			{
				while (i < n && Character.isDigit(s.charAt(i)))
					i++;
				if (i < n && s.charAt(i) == '.')
				{
					i++;
					while (i < n && Character.isDigit(s.charAt(i)))
						i++;
				}
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
				{
					int e = i + 1;
					if (e < n && (s.charAt(e) == '+' || s.charAt(e) == '-'))
						e++;
					if (e < n && Character.isDigit(s.charAt(e)))
					{
						i = e;
						while (i < n && Character.isDigit(s.charAt(i)))
							i++;
					}
				}
				tokens.add(new Token(TokenType.Number, s.substring(start, i), start));
			}
			else if (c == '@' && i + 1 < n && (s.charAt(i + 1) == '@' || isNamePart(s.charAt(i + 1))))
			{
				i++;
				if (s.charAt(i) == '@')
					i++;
				// MySQL variable names may hold dots: @@session.autocommit is one token.
				while (i < n && (isNamePart(s.charAt(i)) || s.charAt(i) == '.'))
					i++;
				tokens.add(new Token(TokenType.Parameter, s.substring(start, i), start));
			}
			else if (c == '?')
			{
				// A JDBC positional parameter, as the target-database writers put them.
				tokens.add(new Token(TokenType.Parameter, "?", start));
				i++;
			}
			else if (Character.isLetter(c) || c == '_')
			{
				while (i < n && (isNamePart(s.charAt(i)) || s.charAt(i) == '#'))
					i++;
				tokens.add(new Token(TokenType.Identifier, s.substring(start, i), start));
			}
			else if (c == '(')
			{
				tokens.add(new Token(TokenType.Open, "(", start));
				i++;
			}
			else if (c == ')')
			{
				tokens.add(new Token(TokenType.Close, ")", start));
				i++;
			}
			else
			{
				String op = String.valueOf(c);
				for (String two : TWO_CHAR_OPERATORS)
				{
					if (s.startsWith(two, i))
						op = two;
				}
				tokens.add(new Token(TokenType.Operator, op, start));
				i += op.length();
			}
		}
		tokens.add(new Token(TokenType.End, "", n));
	}

	private static boolean isNamePart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
