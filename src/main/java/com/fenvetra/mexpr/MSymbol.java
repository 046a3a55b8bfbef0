package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * A symbol. It is the same as any symbol of the same name, an MOperator included.
 */
public class MSymbol extends MExpr {
	static final MSymbol	HEAD = new MSymbol( "Symbol" );

	String	fName;

	public MSymbol( String name )
	{
		fName = name;
	}

	public String symbolName()
	{
		return fName;
	}

	public MExpr head()
	{
		return HEAD;
	}

	public boolean sameQ( MExpr e, int depth )
	{
		return e instanceof MSymbol && ((MSymbol) e).fName.equals( fName );
	}

	public void accept( MExprVisitor v )
	{
		v.visit( this );
	}

	public String toString()
	{
		return fName;
	}
}
