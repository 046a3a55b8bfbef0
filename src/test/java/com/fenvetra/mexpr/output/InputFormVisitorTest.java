/*
 * Checks InputFormVisitor's compact output: spaces are dropped, and nested Rule gets parentheses.
 * Forms the visitor has no infix rule for fall back to full form.
 */
package com.fenvetra.mexpr.output;

import static org.junit.Assert.assertEquals;

import com.fenvetra.mexprparser.MExprParser;

import org.junit.Test;

/**
 * InputFormVisitor on parsed expressions.
 */
public class InputFormVisitorTest {

	static String inputForm( String s ) throws Exception
	{
		InputFormVisitor	visitor = new InputFormVisitor();

		// The visitor is initialized before accept, and getOutput is read after the walk.
		visitor.initialize();
		new MExprParser().generate( s ).accept( visitor );
		return visitor.getOutput();
	}

	@Test
	public void testWritesInputForm() throws Exception
	{
		// Written parentheses, reals and quoted strings are kept as typed.
		assertEquals( "{a->b,(c),f[1.5,\"s\"]}", inputForm( "{a -> b, (c), f[1.5, \"s\"]}" ));
	}

	@Test
	public void testRuleParenthesesAndFallback() throws Exception
	{
		// A Rule nested on either side of another Rule is parenthesised.
		assertEquals( "(a->b)->c", inputForm( "Rule[Rule[a, b], c]" ));
		assertEquals( "a->(b->c)", inputForm( "Rule[a, Rule[b, c]]" ));
		assertEquals( "a->f[b]", inputForm( "a -> f[b]" ));
		// A three-argument Rule and the Plus and Times heads are written in full form.
		assertEquals( "Rule[a,b,c]", inputForm( "Rule[a, b, c]" ));
		assertEquals( "Plus[a,Times[b,c]]", inputForm( "a + b c" ));
	}
}
