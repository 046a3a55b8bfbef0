package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * A string, with its quotes and escapes as written. The atom keeps its source text.
 */
public class MString extends MExpr {
	static final MSymbol	HEAD = new MSymbol( "String" );

	String	fText;

	public MString( String text )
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
		return fText;
	}
}
