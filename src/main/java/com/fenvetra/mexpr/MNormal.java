package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

import java.util.ArrayList;

/**
 * A normal expression head[part1, part2, ...].
 */
public class MNormal extends MExpr {
	MExpr				fHead;
	ArrayList<MExpr>	fParts = new ArrayList<MExpr>();

	public MNormal( MExpr head )
	{
		fHead = head;
	}

	public MNormal( MExpr head, MExpr arg )
	{
		this( head );
		append( arg );
	}

	public void append( MExpr e )
	{
		fParts.add( e );
	}

	public MExpr head()
	{
		return fHead;
	}

	public int length()
	{
		return fParts.size();
	}

	public MExpr part( int i )
	{
		return i == 0 ? fHead : fParts.get( i - 1 );
	}

	/**
	 * The heads are compared at the same depth, the parts one level down; at depth 0 no part is
	 * compared.
	 */
	public boolean sameQ( MExpr e, int depth )
	{
		if( !(e instanceof MNormal) || e.length() != length() || !fHead.sameQ( e.head(), depth ))
			return false;

		for( int i = 1; depth > 0 && i <= length(); i++ )
		{
			if( !part( i ).sameQ( e.part( i ), depth - 1 ))
				return false;
		}
		return true;
	}

	/**
	 * The head and then each part are visited only when the visitor's visit returns true.
	 */
	public void accept( MExprVisitor v )
	{
		if( v.visit( this ))
		{
			fHead.accept( v );
			for( MExpr e : fParts )
				e.accept( v );
		}
	}

	public String toString()
	{
		StringBuilder	buff = new StringBuilder( fHead.toString() );

		buff.append( '[' );
		for( int i = 0; i < fParts.size(); i++ )
		{
			if( i > 0 )
				buff.append( ", " );
			buff.append( fParts.get( i ));
		}
		return buff.append( ']' ).toString();
	}
}
