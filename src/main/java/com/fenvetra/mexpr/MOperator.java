package com.fenvetra.mexpr;

/**
 * The head of a normal expression written with operator syntax, such as Plus for a + b. It has no
 * source position: its text lies in the gaps between the parts.
 */
public class MOperator extends MSymbol {

	public MOperator( String name )
	{
		super( name );
	}
}
