package PriviRel;

/**
 * What a statement does. UNPARSED marks text that was not parsed (or failed to parse); OTHER covers
 * statements such as COMMIT, SHOW or SET.
 */
public enum StatementType
{
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	UPSERT,
	GETDELETED,
	CREATE,
	DROP,
	OTHER,
	UNPARSED
}
