package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * A real number. The atom keeps its source text.
 */
public class MReal extends MExpr {
	static final MSymbol	HEAD = new MSymbol( "Real" );

	String	fText;

	public MReal( String text )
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
