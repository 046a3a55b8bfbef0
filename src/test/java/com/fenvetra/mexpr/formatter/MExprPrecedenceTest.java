/*
 * Checks MExprPrecedence.needsParen with the heads of parsed expressions. The first argument is
 * the inner operator and the second is the enclosing one, and the result says whether the inner
 * one must be parenthesised.
 */
package com.fenvetra.mexpr.formatter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexprparser.MExprParser;

import org.junit.Test;

/**
 * MExprPrecedence.needsParen on the heads of parsed expressions.
 */
public class MExprPrecedenceTest {

	static MExpr head( String s )
	{
		// Returns only the head, for example Plus for "a + b" and Times for "a b".
		return new MExprParser().generate( s ).head();
	}

	@Test
	public void testNeedsParen()
	{
		// Plus inside Times needs parentheses, but Times inside Plus does not.
		assertTrue( MExprPrecedence.needsParen( head( "a + b" ), head( "a b" )));
		assertFalse( MExprPrecedence.needsParen( head( "a b" ), head( "a + b" )));
		// Equal heads also count as needing parentheses.
		assertTrue( MExprPrecedence.needsParen( head( "a + b" ), head( "a + b" )));
		// A plain call such as f[x] or a list never needs them, whatever encloses it.
		assertFalse( MExprPrecedence.needsParen( head( "f[x]" ), head( "a b" )));
		assertFalse( MExprPrecedence.needsParen( head( "a b" ), head( "Plus[a, b]" )));
		assertFalse( MExprPrecedence.needsParen( head( "{a}" ), head( "a + b" )));
		assertTrue( MExprPrecedence.needsParen( head( "a <> b" ), head( "a + b" )));
	}
}
