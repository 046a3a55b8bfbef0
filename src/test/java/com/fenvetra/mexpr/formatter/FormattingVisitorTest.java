/*
 * Checks that MExprFormatter with a plain FormattingVisitor gives its input back unchanged,
 * comments and spacing included. It also checks that a parse error returns the input with the
 * error flag set, and it provides capture and reformat helpers that the other formatter tests
 * reuse.
 */
package com.fenvetra.mexpr.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The round trip of FormattingVisitor through MExprFormatter, and its error path.
 */
public class FormattingVisitorTest {

	/**
	 * Runs r with System.out swapped for an in-memory stream and returns everything printed. The
	 * finally block restores the real System.out even if r throws, so a failing test cannot leave
	 * output redirected for later tests.
	 */
	public static String capture( Runnable r )
	{
		PrintStream	out = System.out;
		ByteArrayOutputStream	buff = new ByteArrayOutputStream();

		// Autoflush makes each println reach buff before it is read back.
		System.setOut( new PrintStream( buff, true ));
		try {
			r.run();
		} finally {
			System.setOut( out );
		}
		return buff.toString();
	}

	/**
	 * Reformats a fresh MExprFormatter's input, which must parse.
	 */
	public static String reformat( FormattingVisitor visitor, String inp )
	{
		MExprFormatter	formatter = new MExprFormatter();
		String			res = formatter.reformat( visitor, inp );

		assertFalse( inp, formatter.getError() );
		return res;
	}

	@Test
	public void testDriverReportsSameResult()
	{
		// The driver prints its own comparison message, and trim drops the trailing line break.
		assertEquals( "Result is same", capture( () -> Driver.main( new String[0] )).trim() );
	}

	@Test
	public void testRoundTripGivesInputBack()
	{
		String[]	inputs = {
			"f[ab + (* c *) de]",
			"f[(* *)!b]",
			"(* ab *) {%, %12 (* 55 *), f[x_] := bb}  (* ab *)",
			"f[x_] := Module[ {y}, y = x^2; x[1] := yy;(* fun 1 *) y + 1];",
			"f[x_] :=x[1];\n\na[1]",
			"f[x_] :=x[1]; \na[1]",
			"g[ f[x_] :=x[1],c,d]",
			"f[x_] := Module[ {y}, y = If[ x === y, x, y]; x[1] := yy;(* fun 1 *) y + 1];",
			"If[ a, f[\n        1\n         ], c]",
			"If[ a, f[\n       (*\n *)       ], c]",
			"If[\n a,\n   b+\n    c\n]",
			"f[x_] := Module[{y}, y = x^2; y + 1]\ng[x_] := x // f\n",
			"  (* only a comment *) ",
			"" };
		// One formatter serves every input, so the error flag must reflect only the latest
		// reformat call.
		MExprFormatter	formatter = new MExprFormatter();

		for( String inp : inputs )
		{
			assertEquals( inp, formatter.reformat( new FormattingVisitor(), inp ));
			assertFalse( inp, formatter.getError() );
		}
	}

	@Test
	public void testParseErrorGivesInputBackWithError()
	{
		MExprFormatter	formatter = new MExprFormatter();

		// Each input is cut off mid-expression, so it cannot parse. The formatter hands it back
		// verbatim and sets getError.
		for( String inp : new String[] { "f[a,", "{a, b", "a +" } )
		{
			assertEquals( inp, formatter.reformat( new FormattingVisitor(), inp ));
			assertTrue( inp, formatter.getError() );
		}
		// A later successful call clears the error flag left by the failed ones.
		formatter.reformat( new FormattingVisitor(), "a + b" );
		assertFalse( formatter.getError() );
	}
}
