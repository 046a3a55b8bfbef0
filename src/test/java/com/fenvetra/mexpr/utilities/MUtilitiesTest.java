/*
 * Checks the round trip of string escaping between Java text and Mathematica string input. It also
 * checks that StripByHead removes parenthesis wrappers and returns the same object when there are
 * none.
 */
package com.fenvetra.mexpr.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexprparser.MExprParser;

import org.junit.Test;

/**
 * String escapes, and StripByHead through MapVisitor.
 */
public class MUtilitiesTest {

	@Test
	public void testStringEscapes()
	{
		String	raw = "a\"b\\c\nd\re\tf";

		// The quote, backslash, newline, carriage return and tab are escaped, and the result is
		// wrapped in quotes.
		assertEquals( "\"a\\\"b\\\\c\\nd\\re\\tf\"", MUtilities.toMathematicaInput( raw, true ));
		assertEquals( raw, MUtilities.fromMathematicaInput( MUtilities.toMathematicaInput( raw, true )));
		// A \: escape is followed by four hex digits naming one character.
		assertEquals( "xA", MUtilities.fromMathematicaInput( "\"x\\:0041\"" ));
	}

	@Test
	public void testStripByHead()
	{
		StripByHead	strip = new StripByHead( MExpr.PARENexpr );
		MExpr		e = new MExprParser().generate( "f[x, y + 1]" );

		assertEquals( "f[x, Plus[y, 1]]", strip.strip( new MExprParser().generate( "f[((x)), (y + 1)]" )).toString() );
		// When nothing matches, strip returns the very same object, not a copy.
		assertSame( e, strip.strip( e ));
	}
}
