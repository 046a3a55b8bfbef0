package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * A typeset operator token such as \( or \_, the head of a typeset form.
 */
public class MTypeset extends MExpr {
	static final MSymbol	HEAD = new MSymbol( "Typeset" );

	String	fText;

	public MTypeset( String text )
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
