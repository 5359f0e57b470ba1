package PriviRel;

/**
 * The kinds of token the SQL lexer in TokenStream produces.
 */
public enum TokenType
{
	/** A bare word: a name or a keyword. */
	Identifier,
	/** A name in [brackets], "double quotes" or `backticks`; the text holds the name alone. */
	QuotedIdentifier,
	/** A 'string' literal; the text holds its content with '' read as one quote. */
	Str,
	Number,
	/** An @name parameter or user variable (@@name system variables included), or a ? parameter. */
	Parameter,
	/** Punctuation and operators other than parentheses: = <> , . ; and the like. */
	Operator,
	Open,
	Close,
	/** A MySQL executable comment; the text is what stands between the comment marks, starting with "!". */
	Comment,
	End
}
