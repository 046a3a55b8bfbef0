/*
 * Checks sameQ, the structural equality that the diff and the visitors compare by, on pairs of
 * parsed expressions: different spellings of one tree are equal, while differences in number type,
 * string versus symbol, or argument count are not.
 */
package com.fenvetra.mexpr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetra.mexprparser.MExprParser;

import org.junit.Test;

/**
 * sameQ, which the diff and the visitors compare by.
 */
public class MExprTest {

	static MExpr parse( String s )
	{
		return new MExprParser().generate( s );
	}

	@Test
	public void testSameQ()
	{
		// The infix forms parse to the same tree as their full forms, so sameQ is true across the
		// two spellings.
		assertTrue( parse( "x = 1" ).sameQ( parse( "Set[ x, 1 ]" )));
		assertTrue( parse( "a ~ f ~ b" ).sameQ( parse( "f[a,b]" )));
		// An integer and a real with the same value are not the same, and a string is not the same
		// as a symbol of the same name.
		assertFalse( parse( "f[1]" ).sameQ( parse( "f[1.]" )));
		assertFalse( parse( "f[\"a\"]" ).sameQ( parse( "f[a]" )));
		assertFalse( parse( "f[a]" ).sameQ( parse( "f[a, b]" )));
		// The second argument limits the depth. At 1, the argument heads g and h are still
		// compared but x and y inside them are not. At 2, x and y count too.
		assertTrue( parse( "f[g[x]]" ).sameQ( parse( "f[g[y]]" ), 1 ));
		assertFalse( parse( "f[g[x]]" ).sameQ( parse( "f[g[y]]" ), 2 ));
		assertFalse( parse( "f[g[x]]" ).sameQ( parse( "f[h[x]]" ), 1 ));
	}
}
