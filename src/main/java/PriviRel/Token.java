package PriviRel;

/**
 * One token of SQL text: its type, its text and where it starts.
 */
public class Token
{
	public static final Token EQUALS = new Token(TokenType.Operator, "=", -1);

	public final TokenType type;
	public final String text;
	private final int position;

	public Token(TokenType type, String text, int position)
	{
		this.type = type;
		this.text = text;
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	public boolean isEnd()
	{
		return type == TokenType.End;
	}

	/**
	 * True for @name and @@name.
	 */
	public boolean isUserVariable()
	{
		return type == TokenType.Parameter && text.startsWith("@");
	}

	/**
	 * Compares the text, ignoring case. Strings and quoted names never match, so 'SELECT' and
	 * [SELECT] are not the keyword.
	 */
	public boolean matchesKeyword(String keyword)
	{
		return type != TokenType.Str && type != TokenType.QuotedIdentifier && text.equalsIgnoreCase(keyword);
	}

	public boolean matches(String text)
	{
		return matchesKeyword(text);
	}

	/**
	 * The token's value as written: the content of a string, the digits of a number.
	 */
	public Object getValue()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
