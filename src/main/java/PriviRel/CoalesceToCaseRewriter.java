/*
 * Rewrites a COALESCE call with two or more arguments into a CASE call. Every argument except the
 * last becomes an IS NOT NULL test followed by the argument itself, and the last becomes the
 * fallback, so COALESCE(a, b, c) gives CASE with the entries null, a IS NOT NULL, a, b IS NOT
 * NULL, b, c.
 */
package PriviRel;

final class CoalesceToCaseRewriter implements FunctionRewriter
{
    @Override
    public Expression rewrite(FunctionExpression e) throws Exception
    {
        if (!TextUtil.equalsIgnoreCase("COALESCE", e.getName())) return e;

        ExpressionList list = new ExpressionList();
        list.add(null);

        // This cast relies on canRewrite having accepted e first.
        FunctionCall fc = (FunctionCall)e;

        for (int i = 0; i < fc.getArguments().size() - 1; i++)
        {
            Expression curr = fc.getArguments().get(i);
            list.add(new Comparison(curr, ComparisonOperator.IS_NOT, new DateFormatSpec(Literal.nullValue())));
            list.add(curr);
        }

        list.add(fc.getArguments().get(fc.getArguments().size() - 1));

        if (fc.hasQualifier())
        {
            return new FunctionCall("CASE", fc.getQualifier(), list);
        }
        else
        {
            return new FunctionCall("CASE", list);
        }
    }

    @Override
    public boolean canRewrite(FunctionExpression e)
    {
        if (!(e instanceof FunctionCall)) return false;
        FunctionCall fc = (FunctionCall)e;

        return TextUtil.equalsIgnoreCase("COALESCE", fc.getName()) && fc.getArguments().size() > 1;
    }
}
