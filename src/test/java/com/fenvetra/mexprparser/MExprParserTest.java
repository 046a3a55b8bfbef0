/*
 * Checks MExprParser on operator precedence, associativity and flattening, source character
 * ranges, pattern syntax, newlines at top level, syntax errors and typeset linear syntax. Expected
 * trees are compared through toString in full form.
 */
package com.fenvetra.mexprparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvetra.mexpr.MExpr;

import org.junit.Test;

/**
 * The parser's rules: precedence and grouping, source ranges, patterns and the top-level newline.
 */
public class MExprParserTest {

	/**
	 * Fails the test if the parser reports an error, so callers get a tree that is known to be
	 * valid.
	 */
	static MExpr parse( String s )
	{
		MExprParser	parser = new MExprParser();
		MExpr		e = parser.generate( s );

		assertFalse( s, parser.isParseError() );
		return e;
	}

	static void assertParse( String expected, String s )
	{
		assertEquals( s, expected, parse( s ).toString() );
	}

	/**
	 * The start and end are inclusive character offsets into the input. Implicit parts with no
	 * source text report -1 for both.
	 */
	static void assertRange( MExpr e, int start, int end )
	{
		assertEquals( e.toString(), start, e.getCharStart() );
		assertEquals( e.toString(), end, e.getCharEnd() );
	}

	@Test
	public void testPrecedenceAndGrouping()
	{
		// Subtraction groups left, and assignment and rules group right.
		assertParse( "Plus[Subtract[a, b], c]", "a - b + c" );
		assertParse( "RuleDelayed[Condition[Pattern[x, Blank[]], Greater[x, 0]], Power[x, 2]]", "x_ /; x > 0 :> x^2" );
		assertParse( "Function[Plus[Slot[1], 1]]", "#1 + 1 &" );
		assertParse( "CompoundExpression[SetDelayed[f[Pattern[x, Blank[]]], x], Null]", "f[x_] := x;" );
		assertParse( "Plus[Times[a, b, c], Times[2, x], Minus[Power[y, 2]]]", "a b*c + 2x + -y^2" );
		assertParse( "Or[And[a, b], And[Not[c], d]]", "a && b || !c && d" );
		assertParse( "Set[a, Set[b, Rule[c, Rule[d, e]]]]", "a = b = c -> d -> e" );
		assertParse( "Power[a, Power[b, c]]", "a^b^c" );
		// Division groups left, while Dot is flattened into a single call with three arguments.
		assertParse( "Divide[Divide[a, b], Dot[c, d, e]]", "a/b/c.d.e" );
		assertParse( "f[g[x]]", "f @ g @ x" );
		assertParse( "g[f[a, b], c]", "a ~ f ~ b ~ g ~ c" );
		assertParse( "g[f[ReplaceAll[x, Rule[a, 1]]]]", "x /. a -> 1 // f // g" );
		assertParse( "Map[f, Apply[g, h]]", "f /@ g @@ h" );
		assertParse( "Part[Derivative[f][x], 1, 2]", "f'[x][[1, 2]]" );
		assertParse( "List[Out[], Out[-2], Out[12], SlotSequence[1], Slot[2]]", "{%, %%, %12, ##, #2}" );
		assertParse( "TagSetDelayed[s, f[s], 1]", "s /: f[s] := 1" );
		assertParse( "CompoundExpression[Get[file.m], Put[x, \"out\"], Unset[y]]", "<< file.m; x >> \"out\"; y =." );
		// Chained comparisons with the same operator merge into one call, and === flattens over
		// mixed operands.
		assertParse( "SameQ[Equal[a, b, c], Unequal[d, e], Increment[i]]", "a == b == c === d != e === i++" );
	}

	@Test
	public void testRanges()
	{
		MExpr	e = parse( "f[a, b] + (c)" );

		// "f[a, b] + (c)" is 13 characters long, so the whole expression spans 0 to 12. The
		// parenthesised part spans 10 to 12 with its parentheses, and the implicit Plus head has
		// no range.
		assertRange( e, 0, 12 );
		assertRange( e.part( 1 ), 0, 6 );
		assertRange( e.part( 2 ), 10, 12 );
		assertRange( e.part( 0 ), -1, -1 );

		e = parse( " x // f (* c *) " );
		// Leading and trailing blanks and comments are outside the range. The postfix head f takes
		// the position of the f at offset 6.
		assertRange( e, 1, 6 );
		assertRange( e.head(), 6, 6 );

		e = parse( "a;" );
		assertRange( e, 0, 1 );
		// The Null that ends "a;" and the 1 of an implicit Slot[1] have no source text, so both
		// report -1.
		assertRange( e.part( 2 ), -1, -1 );

		e = parse( "-#" );
		assertRange( e, 0, 1 );
		assertRange( e.part( 1 ).part( 1 ), -1, -1 );

		e = parse( " (* only *)\n" );
		assertEquals( "Null", e.toString() );
		// Input with only a comment gives Null with no range.
		assertRange( e, -1, -1 );
	}

	@Test
	public void testPatterns()
	{
		assertParse( "List[Blank[], BlankSequence[h], Pattern[x, BlankNullSequence[]], Optional[Pattern[y, Blank[]]]]", "{_, __h, x___, y_.}" );
		assertParse( "Optional[Pattern[x, Alternatives[Blank[], Blank[]]], 0]", "x : _ | _ : 0" );
		assertParse( "PatternTest[Pattern[x, Blank[Integer]], f]", "x_Integer?f" );
		// A space between x and _ turns the pattern into multiplication.
		assertParse( "Times[x, Blank[]]", "x _" );
		assertParse( "Repeated[Pattern[x, Blank[]]]", "x_.." );
	}

	@Test
	public void testTopLevelNewline()
	{
		// A newline after a pending operator continues the expression. A newline after a complete
		// one at top level starts a new one, joined by CompoundExpression.
		assertParse( "Plus[a, b]", "a +\nb" );
		assertParse( "CompoundExpression[a, b]", "a\nb" );
		assertParse( "CompoundExpression[a, b]", "a;\nb" );
		assertParse( "CompoundExpression[f[x], Minus[y]]", "f[x]\n-y" );
		// Inside braces the newline is only whitespace, so a and b multiply.
		assertParse( "List[Times[a, b]]", "{a\nb}" );
		// Trailing newlines and blanks are not part of the range, so it ends at b, offset 3.
		assertRange( parse( "a\n\nb  " ), 0, 3 );
	}

	@Test
	public void testSyntaxErrors()
	{
		for( String s : new String[] { "a)", "f[a]]", "\"abc", "(* a (* b *)", "a b c ~ f" } )
		{
			MExprParser	parser = new MExprParser();
			// On a syntax error generate returns null and isParseError is true.
			assertNull( s, parser.generate( s ));
			assertTrue( s, parser.isParseError() );
		}
	}

	@Test
	public void testTypesetSyntax()
	{
		MExpr	e = parse( "\\(f[x]\\_\\((a+1)\\)\\)" );

		// A typeset group keeps \( and its box operators as heads. The whole group spans 0 to 18,
		// and each box head spans its two characters.
		assertEquals( "\\([\\_[f[x], \\([Parenthesis[Plus[a, 1]]]]]", e.toString() );
		assertRange( e, 0, 18 );
		assertRange( e.head(), 0, 1 );
		assertRange( e.part( 1 ).head(), 6, 7 );
		assertParse( "\\([Plus[\\^[x, 2], \\/[a, \\_[b, c]], \\@[y]]]", "\\(x\\^2\\ +\\ta\\/b\\_c + \\@y\\)" );
		// Groups holding only a newline or a comment are dropped.
		assertParse( "\\([f[x]]", "\\(\\(\\[IndentingNewLine]\\)f[x]\\((* c *)\\)\\)" );
		// Named characters map to their operators, and \[InvisibleSpace] disappears between
		// operands.
		assertParse( "Rule[a, RuleDelayed[Part[b, 1], Unequal[LessEqual[c, d], \\[Alpha]x]]]",
			"a\\[Rule]b\\[LeftDoubleBracket]1\\[RightDoubleBracket]\\[RuleDelayed]c\\[LessEqual]d\\[InvisibleSpace]\\[NotEqual]\\[Alpha]x" );
		assertParse( "CompoundExpression[a, b]", "a\\[IndentingNewLine]b" );
		// The true flag allows box operators outside a \( \) group, while the default parser
		// rejects them.
		assertEquals( "Plus[\\_[x, 2], y]", new MExprParser( true ).generate( "x\\_2 + y" ).toString() );

		for( String s : new String[] { "x\\_2", "\\@x", "a\\ b", "\\(a" } )
			assertNull( s, new MExprParser().generate( s ));
	}
}
