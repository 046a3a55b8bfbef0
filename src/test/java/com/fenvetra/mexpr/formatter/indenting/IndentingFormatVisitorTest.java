package com.fenvetra.mexpr.formatter.indenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetra.mexpr.formatter.DriverIndenter;
import com.fenvetra.mexpr.formatter.FormattingVisitorTest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * IndentingFormatVisitor's layout rules, and DriverIndenter on the file it reads.
 */
public class IndentingFormatVisitorTest {

	static String indent( String inp )
	{
		return FormattingVisitorTest.reformat( new IndentingFormatVisitor(), inp );
	}

	@Test
	public void testDriverIndenterFormatsFile() throws Exception
	{
		String					file = new String( Files.readAllBytes( Paths.get( "SourceFiles/FormatFiles/MultiExpr/WithIf1a.m" )));
		String	printed = FormattingVisitorTest.capture( () -> DriverIndenter.main( new String[0] )).replace( "\r\n", "\n" );

		assertTrue( printed.startsWith( file ));
		assertTrue( printed, printed.contains( "\nsquare[x_] :=\n    Module[ {s},\n        s = If[ x < 0,\n"
			+ "                -x,\n                x\n            ];\n        s*s\n    ]\n" ));
	}

	@Test
	public void testElementLayouts()
	{
		// FormatBinary, FormatFullFormIndent and FormatPadOperator
		assertEquals( "f[x_] :=\n    With[ {a = 1},\n        x\n    ]", indent( "f[x_] := With[{a=1}, x]" ));
		// FormatCompoundExpr, inside the body of Block
		assertEquals( "Block[ {y},\n    a;\n    b;\n    c\n]", indent( "Block[{y}, a;   b; c]" ));
		// an existing space beside = is kept
		assertEquals( "{a = 1, b   =  2}", indent( "{a=1, b   =  2}" ));
		// TestFormat
		assertEquals( "VerificationTest[\n    f[1]\n    ,\n    2\n]", indent( "VerificationTest[f[1], 2]" ));
	}

	@Test
	public void testLinesInsideGapFollowTheirArgument()
	{
		assertEquals( "If[ a,\n    b+\n     c\n]", indent( "If[\n a,\n   b+\n    c\n]" ));
		// f moves left by 3, and so do the lines in its brackets
		assertEquals( "If[ a,\n    f[\n     1\n      ],\n    c\n]", indent( "If[ a, f[\n        1\n         ], c]" ));
		// f moves right by 4, and so do the lines in its brackets
		assertEquals( "If[ a,\n    f[\n    1\n    ]\n]", indent( "If[a,\nf[\n1\n]]" ));
	}
}
