package PriviRel;

import java.sql.Types;

/**
 * A literal or an @name parameter in an expression. The parser builds its subclass DateFormatSpec,
 * so every parsed literal and parameter is both.
 */
public class Parameter extends Expression
{
	private final String name;
	private final Literal literal;

	/**
	 * A parameter such as "@id", or "?" for a positional one.
	 */
	public Parameter(String name)
	{
		this.name = name;
		this.literal = null;
	}

	public Parameter(ValueType type, String text)
	{
		this(new Literal(type, text));
	}

	public Parameter(Literal literal)
	{
		this.name = null;
		this.literal = literal;
	}

	/**
	 * The parameter's name as written, "@" included; null for a literal.
	 */
	public String getName()
	{
		return name;
	}

	public boolean isParameter()
	{
		return name != null;
	}

	@Override
	public Literal getLiteral()
	{
		return literal;
	}

	/**
	 * The literal's value; null for a parameter and for NULL.
	 */
	public Object getValue()
	{
		return literal == null ? null : literal.getObject();
	}

	/**
	 * The JDBC type of the literal; VARCHAR for a parameter.
	 */
	public int getType()
	{
		return literal == null ? Types.VARCHAR : literal.getSqlType();
	}

	@Override
	public Token getToken()
	{
		if (token != null)
			return token;
		if (literal == null)
			return new Token(TokenType.Parameter, name, -1);
		return new Token(literal.getType() == ValueType.NUMBER ? TokenType.Number : TokenType.Str, literal.getValue(""), -1);
	}
}
