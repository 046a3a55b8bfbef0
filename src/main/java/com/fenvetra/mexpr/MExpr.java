package com.fenvetra.mexpr;

import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 * An M expression: an atom, or a normal expression with a head and parts. A node built by the
 * parser keeps the offsets of its first and last character in the parsed string; a node with no
 * text of its own has -1 for both.
 */
public abstract class MExpr {
	public static final MOperator	PARENexpr = new MOperator("Parenthesis");
	public static final MOperator	LISTexpr = new MOperator("List");
	public static final MOperator	SETexpr = new MOperator("Set");
	public static final MOperator	SETDELAYEDexpr = new MOperator("SetDelayed");
	public static final MOperator	OPTIONALexpr = new MOperator("Optional");
	public static final MOperator	PATTERNTESTexpr = new MOperator("PatternTest");
	public static final MOperator	CONDITIONexpr = new MOperator("Condition");
	public static final MOperator	BLANKSEQUENCEexpr = new MOperator("BlankSequence");
	public static final MOperator	BLANKNULLSEQUENCEexpr = new MOperator("BlankNullSequence");
	public static final MOperator	REPEATEDexpr = new MOperator("Repeated");
	public static final MOperator	REPEATEDNULLexpr = new MOperator("RepeatedNull");

	public static final MTypeset	TYPESETPARENexpr = new MTypeset("\\(");
	public static final MTypeset	TYPESETSUBSCRIPTexpr = new MTypeset("\\_");
	public static final MTypeset	TYPESETSUPERSCRIPTexpr = new MTypeset("\\^");
	public static final MTypeset	TYPESETDIVIDEexpr = new MTypeset("\\/");
	public static final MTypeset	TYPESETSQRTexpr = new MTypeset("\\@");

	int		fCharStart = -1;
	int		fCharEnd = -1;

	public int getCharStart()
	{
		return fCharStart;
	}

	/**
	 * The offset of the node's last character, so the end is inclusive.
	 */
	public int getCharEnd()
	{
		return fCharEnd;
	}

	public void setCharRange( int start, int end )
	{
		fCharStart = start;
		fCharEnd = end;
	}

	public abstract MExpr head();

	/**
	 * The number of parts, 0 for an atom.
	 */
	public int length()
	{
		return 0;
	}

	/**
	 * part(0) is the head, parts run from 1 to length().
	 */
	public MExpr part( int i )
	{
		if( i != 0 )
			throw new IndexOutOfBoundsException( "part " + i + " of atom " + this );
		return head();
	}

	/**
	 * Same structure, source positions ignored.
	 */
	public boolean sameQ( MExpr e )
	{
		return sameQ( e, Integer.MAX_VALUE );
	}

	/**
	 * Same structure down to depth levels of parts. An atom matches an atom of the same kind and
	 * text.
	 */
	public boolean sameQ( MExpr e, int depth )
	{
		return e != null && e.getClass() == getClass() && e.toString().equals( toString() );
	}

	public abstract void accept( MExprVisitor v );

	public abstract String toString();
}
