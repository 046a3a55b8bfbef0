/*
 * Checks MExprDiff, which parses two lines and wraps their differences in marker heads. rootExpr
 * wraps each whole side, treeDiffExpr marks each node on the path to a difference, and diffExpr
 * holds the differing part itself, left empty on the side that lacks it.
 */
package com.fenvetra.mexprtools.mexprdiff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * MExprDiff on parsed lines.
 */
public class MExprDiffTest {

	/**
	 * These context-qualified heads are the markers that appear in the printed diffs.
	 */
	static final String	ROOT = "Comparator`rootExpr[";
	static final String	TREE = "Comparator`treeDiffExpr[";
	static final String	DIFF = "Comparator`diffExpr[";

	@Test
	public void testMarksInsertedPart()
	{
		MExprDiff	diff = new MExprDiff( "f[a, b, c]", "f[a, x, b, c]" );

		// For an insertion the left side gets an empty diffExpr at the gap and the right side
		// wraps the inserted x.
		assertEquals( ROOT + TREE + "f[a, " + DIFF + "], b, c]]]", diff.getLeftExpr().toString() );
		assertEquals( ROOT + TREE + "f[a, " + DIFF + "x], b, c]]]", diff.getRightExpr().toString() );
	}

	@Test
	public void testComparisonRules()
	{
		MExprDiff	diff = new MExprDiff( "(a + b) c", "(a+b)*c" );
		// Different spellings of one tree give no markers beyond rootExpr.
		assertEquals( ROOT + "Times[Plus[a, b], c]]", diff.getLeftExpr().toString() );
		assertEquals( ROOT + "Times[Plus[a, b], c]]", diff.getRightExpr().toString() );

		// a longer matching suffix puts the gap before it
		diff = new MExprDiff( "f[b, c]", "f[x, b, c]" );
		assertEquals( ROOT + TREE + "f[" + DIFF + "], b, c]]]", diff.getLeftExpr().toString() );

		diff = new MExprDiff( "f[a, g[b]]", "f[a, g[y]]" );
		// A change deep inside adds one treeDiffExpr per enclosing level.
		assertEquals( ROOT + TREE + "f[a, " + TREE + "g[" + DIFF + "b]]]]]]", diff.getLeftExpr().toString() );

		diff = new MExprDiff( "f[a]", "g[b, c]" );
		// Trees with different heads and lengths are marked whole.
		assertEquals( ROOT + DIFF + "f[a]]]", diff.getLeftExpr().toString() );
	}

	@Test
	public void testSetExprsStripsMarks()
	{
		MExprDiff	diff = new MExprDiff( "f[a, b, c]", "f[a, x, b, c]" );
		String		left = diff.getLeftExpr().toString();
		String		right = diff.getRightExpr().toString();

		// setExprs is given the already-marked trees without their root wrapper. It reproduces the
		// original output, so existing markers are removed before comparing again.
		diff.setExprs( diff.getLeftExpr().part( 1 ), diff.getRightExpr().part( 1 ));
		assertEquals( left, diff.getLeftExpr().toString() );
		assertEquals( right, diff.getRightExpr().toString() );
	}
}
