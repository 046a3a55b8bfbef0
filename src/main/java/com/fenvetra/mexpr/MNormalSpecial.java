package com.fenvetra.mexpr;

/**
 * A normal expression whose head stands between its parts in the source, such as a ~ f ~ b for
 * f[a, b] or x // f for f[x]. The head keeps its own source range.
 */
public class MNormalSpecial extends MNormal {

	public MNormalSpecial( MExpr head )
	{
		super( head );
	}
}
