/*
 * Checks that TypesetStrippingVisitor turns typeset linear syntax into plain input. The \( \)
 * wrappers go, \[IndentingNewLine] becomes a newline, escaped spaces become spaces, and the box
 * operators become their full forms. It also checks reuse of one visitor, the typeset parse mode,
 * and that the plain visitor returns typeset input untouched.
 */
package com.fenvetra.mexpr.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * TypesetStrippingVisitor on typeset linear syntax, as Driver.reformat runs it.
 */
public class TypesetStrippingVisitorTest {

	/**
	 * A multi-line definition in typeset linear syntax, reused below as round-trip input for the
	 * plain visitor.
	 */
	static final String	ADDTAGS = "\\(addTags[nb_Notebook,styles_,\\ base_String]:=\\[IndentingNewLine]Module[\\ {nb1,baseTest},\\[IndentingNewLine]baseTest=base<>\"ff\";\\[IndentingNewLine]\\ \\ nb1=ReplaceAll[nb\\ ,c:Cell[_,style_/;MemberQ[styles,style],opts___,\\[IndentingNewLine]\\tCellTags\\[Rule]t_/;\\((Print[t];testTag[t,baseTest])\\),___]\\ :>\\((AppendTo[fooList,c];Identity[c])\\)]\\ ;\\[IndentingNewLine]nb1\\[IndentingNewLine]]\\)";

	static String strip( String inp )
	{
		// Goes through the shared helper, so any parse error fails the test.
		return FormattingVisitorTest.reformat( new TypesetStrippingVisitor(), inp );
	}

	@Test
	public void testDriverStripsAddTags()
	{
		// Driver.reformat prints the stripped form. Removing \r makes the comparison independent
		// of the platform's line endings.
		assertEquals( "addTags[nb_Notebook,styles_, base_String]:=\nModule[ {nb1,baseTest},\nbaseTest=base<>\"ff\";\n"
			+ "  nb1=ReplaceAll[nb ,c:Cell[_,style_/;MemberQ[styles,style],opts___,\n"
			+ "\tCellTags->t_/;(Print[t];testTag[t,baseTest]),___] :>(AppendTo[fooList,c];Identity[c])] ;\nnb1\n]",
			FormattingVisitorTest.capture( () -> new Driver().reformat() ).replace( "\r", "" ).trim() );
	}

	@Test
	public void testTypesetForms()
	{
		// \_ becomes Subscript. The box parentheses \( \) around (x+1) are dropped together with
		// the ordinary parentheses inside them.
		assertEquals( "f[x_]:=Subscript[x+1,2]", strip( "\\(f[x_]:=\\((x+1)\\)\\_2\\)" ));
		assertEquals( "f[x_]:=Subscript[x,1+3]", strip( "\\(f[x_]:=x\\_\\(1+3\\)\\)" ));
		// Here \( \) around x+y becomes ordinary parentheses, and \^ becomes ^.
		assertEquals( "f[x_] :=(x+y)^(1+6)", strip( "\\(f[x_]\\ :=\\(x+y\\)\\^\\(1+6\\)\\)" ));
		assertEquals( "f[x_] :=\nModule[ {y},\n(* First arguments *)\ny = x^2;\ny + 1\n]",
			strip( "\\(f[x_]\\ :=\\[IndentingNewLine]Module[\\ {y},\\[IndentingNewLine](*\\ First\\ arguments\\ *)\\[IndentingNewLine]y\\ =\\ x^2;\\[IndentingNewLine]y\\ +\\ 1\\[IndentingNewLine]]\\)" ));
		assertEquals( "(* Base function*)\n\nf[x_]:=x^2",
			strip( "\\(\\(\\((*\\ Base\\ function*)\\)\\(\\[IndentingNewLine]\\)\\(\\[IndentingNewLine]\\)\\(f[x_]:=x^2\\)\\)\\)" ));
		// \@ becomes Sqrt and \/ becomes /.
		assertEquals( "Sqrt[x]+a/b", strip( "\\(\\@x + a\\/b\\)" ));
	}

	@Test
	public void testReusedVisitorAndTrailingGap()
	{
		MExprFormatter			formatter = new MExprFormatter();
		TypesetStrippingVisitor	visitor = new TypesetStrippingVisitor();
		String					inp = "\\(f[x]\\ (*\\ note\\ *)\\)";

		// Calling the same visitor twice gives the same text, and the escaped space before the
		// trailing comment survives as a plain space both times.
		assertEquals( "f[x] (* note *)", formatter.reformat( visitor, inp ));
		assertEquals( "f[x] (* note *)", formatter.reformat( visitor, inp ));
	}

	@Test
	public void testTypesetParseMode()
	{
		// With the true flag the parser accepts \_ and \^ outside a \( \) group. The default
		// parser rejects them, so the input comes back unchanged with the error set.
		MExprFormatter	typeset = new MExprFormatter( true );
		MExprFormatter	plain = new MExprFormatter();

		assertEquals( "Subscript[x,2]+y^2", typeset.reformat( new TypesetStrippingVisitor(), "x\\_2 + y\\^2" ));
		assertFalse( typeset.getError() );
		assertEquals( "x\\_2 + y\\^2", plain.reformat( new TypesetStrippingVisitor(), "x\\_2 + y\\^2" ));
		assertTrue( plain.getError() );
	}

	@Test
	public void testPlainVisitorGivesTypesetInputBack()
	{
		MExprFormatter	formatter = new MExprFormatter();

		for( String inp : new String[] { ADDTAGS, "\\(f[x_]:=\\((x+1)\\)\\_2\\)", "\\( \\[IndentingNewLine]Module[ \\[IndentingNewLine]\\ \\ nb1=1\\ ;\\[IndentingNewLine]]\\)",
				"\\(\\(\\((*\\ Base\\ function*)\\)\\(\\[IndentingNewLine]\\)\\(f[x_]:=x^2\\)\\)\\)" } )
		{
			// The plain visitor copies typeset input exactly, wrappers and escapes included.
			assertEquals( inp, formatter.reformat( new FormattingVisitor(), inp ));
			assertFalse( formatter.getError() );
		}
	}
}
