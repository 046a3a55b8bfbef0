/*
 * Holds an integer atom as its unparsed source text, with the shared Integer symbol as head and an
 * accept that dispatches to the integer visit.
 */
package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * An integer. The atom keeps its source text.
 */
public class MInteger extends MExpr {
	static final MSymbol	HEAD = new MSymbol( "Integer" );

	String	fText;

	public MInteger( String text )
	{
		fText = text;
	}

	public MExpr head()
	{
		return HEAD;
	}

	public void accept( MExprVisitor v )
	{
		v.visit( this );
	}

	public String toString()
	{
		// Returning the text unchanged means the inherited sameQ, which compares toString, treats
		// 01 and 1 as different atoms.
		return fText;
	}
}
