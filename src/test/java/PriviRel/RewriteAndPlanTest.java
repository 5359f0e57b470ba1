/*
 * Parses small statements and runs them through the call rewriters, DefaultQueryExecutor's WHERE
 * planning, AlternativeSet's combining and a few scalar and aggregate functions. The helpers
 * select and call parse a SELECT and return its tree or its first column as a FunctionCall, which
 * the rewriters take directly. outcome runs a one-column query over t, so its kind and lists show
 * which WHERE parts are left unsupported.
 */
package PriviRel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the call rewriters, the plan of a WHERE and the typed functions.
 */
class RewriteAndPlanTest {
	static ParseContext select(String sql) {
		return (ParseContext) SqlStatement.parse(sql).getParsedStatement();
	}

	static FunctionCall call(String sql) {
		// Prefixing SELECT lets a bare call be parsed; the call is the first column, and an AS
		// alias stays attached to it.
		return (FunctionCall) select("SELECT " + sql).getColumns().get(0);
	}

	@Test
	void callRewritersKeepTheirRules() throws Exception {
		// Each argument but the last becomes an IS NOT NULL test in order, and the last one is the
		// ELSE branch; a single argument leaves nothing to fall back to, so it is not rewritten.
		assertEquals("CASE WHEN [a] IS NOT NULL THEN [a] WHEN [b] IS NOT NULL THEN [b] ELSE [c] END",
				new CoalesceToCaseRewriter().rewrite(call("COALESCE(a, b, c)")).toString());
		assertFalse(new CoalesceToCaseRewriter().canRewrite(call("COALESCE(a)")));
		// TRUNCATE is renamed to TRUNC with its arguments and alias kept, while UTC_DATE given an
		// argument is not matched at all.
		FunctionCall trunc = (FunctionCall) new TruncateRewriter().rewrite(call("TRUNCATE(x, 1) AS t"));
		assertEquals("TRUNC([x], 1) t", trunc + " " + trunc.getAlias());
		assertFalse(new UtcDateRewriter().matches(call("UTC_DATE(1)")));

		ParseContext written = select("SELECT INDEXOF(a, 'x') AS i, [2].b FROM [2] WHERE INDEXOF(a, 'y') > 0 AND x IN (SELECT INDEXOF(c, 'z') FROM u)");
		String before = written.toString();
		// With offset -1, each INDEXOF in the outer statement becomes INSTR minus 1, and the
		// numeric table name [2] becomes [1] both in FROM and as a qualifier; the INDEXOF inside
		// the IN subquery stays as written.
		Statement2 shifted = new IndexOffsetRewriter(new RewriteContext(), -1, true, false).rewrite(written);
		assertEquals("SELECT INSTR([a], 'x') - 1 AS [i], [1].[b] FROM [1] WHERE INSTR([a], 'y') - 1 > 0 AND [x] IN (SELECT INDEXOF([c], 'z') FROM [u])",
				shifted.toString());
		// The rewrite works on a copy, so the parsed text is unchanged and can be rewritten again
		// below. In that second run [2] stays in FROM, but the qualifier still shifts to [1], and
		// the subquery's call gains the alias [INDEXOF].
		assertEquals(before, written.toString());
		// Subqueries with rewriteSubQueries; the statement's own tables only with rewriteTopLevelTables.
		assertEquals("SELECT INSTR([a], 'x') - 1 AS [i], [1].[b] FROM [2] WHERE INSTR([a], 'y') - 1 > 0 AND [x] IN (SELECT INSTR([c], 'z') - 1 AS [INDEXOF] FROM [u])",
				new IndexOffsetRewriter(new RewriteContext(), -1, false, true).rewrite(written).toString());
	}

	/**
	 * The column and the request argument are fixed and only the WHERE text varies, so any
	 * difference in the outcome comes from the conditions.
	 */
	static QueryOutcome outcome(String where) throws Exception {
		return new DefaultQueryExecutor().executeQuery(new QueryRequest(SqlStatement.parse("SELECT a FROM t WHERE " + where), 1));
	}

	@Test
	void theWherePlanSaysWhatTheSourceMayFilter() throws Exception {
		QueryOutcome all = outcome("a = 1 AND t.b >= @p AND c IN (1, 2)");
		// An equality, a qualified >= against a parameter and an IN list are all accepted here, so
		// nothing is left for local work.
		assertEquals(OutcomeKind.None, all.getKind());
		// One function call in a single AND branch is enough to mark the WHERE as partial, and
		// that is reported through one marker.
		assertEquals(Arrays.asList(Markers.WHERE_PARTIAL), outcome("a = 1 AND LEFT(b, 1) = 'x'").getUnsupported());
		QueryOutcome none = outcome("a = 1 OR b = 2");
		assertEquals(OutcomeKind.Partial, none.getKind());
		// An OR is parsed as an AndCondition whose operator is Or, so the whole disjunction shows
		// up as one unsupported WHERE item.
		assertInstanceOf(AndCondition.class, none.getUnsupportedByLevel().get(ExecutionLevel.WHERE).get(0));
	}

	@Test
	void alternativesJoinAndMerge() throws Exception {
		DecisionContext query = new DecisionContext(new DecisionTarget(null));
		Decision a = new Decision(true, "a", false, false, new DecisionTarget("T"));
		Decision b = new Decision(true, "b", false, false, new DecisionTarget("t"));
		Decision local = new Decision(false, null, true, false, null);
		AlternativeSet two = new AlternativeSet(Arrays.asList(a, local), false);
		AlternativeSet three = new AlternativeSet(Arrays.asList(a, b, local), true);
		// Two alternatives times three give six, and with three optional the product is optional
		// as well.
		AlternativeSet product = two.crossProduct(three, query);
		assertEquals(6, product.getAlternatives().size());
		assertTrue(product.isOptional());

		// Alike decisions merge (duplicates drop); unlike ones are both kept.
		assertEquals(1, new AlternativeSet(Arrays.asList(a), false).union(new AlternativeSet(Arrays.asList(a.copy()), false)).getAlternatives().size());
		List<Decision> kept = new AlternativeSet(Arrays.asList(a), false).union(new AlternativeSet(Arrays.asList(b), false)).getAlternatives();
		assertEquals(2, kept.size());
		assertTrue(kept.contains(a) && kept.contains(b));

		AlternativeSet either = new AlternativeSet(Arrays.asList(a, local), false);
		// `either` and `two` hold the same pair, a and local. Combining it directly sets only the
		// second flag, while the copy from collapse sets both, so collapse changes what combine
		// finds.
		either.combine();
		assertFalse(either.hasFirstDecision());
		assertTrue(either.hasSecondDecision());
		AlternativeSet both = two.collapse(query);
		both.combine();
		assertTrue(both.hasFirstDecision() && both.hasSecondDecision());
	}

	@Test
	void typedFunctionsKeepTheirArgumentsType() throws Exception {
		NegateFunction negate = new NegateFunction();
		// A short comes back as an int, since -3 here equals only an Integer. Integer.MIN_VALUE
		// negates to itself through two's-complement overflow, long and double keep their type,
		// and null stays null.
		assertEquals(-3, negate.call(new Object[] { (short) 3 }));
		assertEquals(Integer.MIN_VALUE, negate.call(new Object[] { Integer.MIN_VALUE }));
		assertEquals(-2L, negate.call(new Object[] { 2L }));
		assertEquals(-1.5, negate.call(new Object[] { 1.5 }));
		assertNull(negate.call(new Object[] { null }));

		AverageFunction avg = new AverageFunction();
		// Even with the non-numeric x among the values the average is 2, and evaluate returns 1/3
		// as a decimal string with more digits than a double holds.
		assertEquals("2", avg.execute(new String[] { "2", "x", "4" }));
		assertEquals("0.3333333333333333333333333333333333", avg.evaluate(new String[] { "0", "1", "0" }));
		assertThrows(ArithmeticException.class, () -> avg.evaluate(new String[0], new String[0]));

		List<Object> names = Arrays.asList("b", "A", "c");
		names.sort(new CaseInsensitiveComparator());
		assertEquals(Arrays.asList("A", "b", "c"), names);
	}
}
