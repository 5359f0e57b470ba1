package PriviRel;

/**
 * Walks a parsed statement: accept calls visit for the statement, then for each of its
 * expressions, each expression before its parts, nested queries included.
 */
public interface StatementVisitor
{
	void visit(Statement2 statement) throws Exception;

	void visit(Expression expression) throws Exception;
}
