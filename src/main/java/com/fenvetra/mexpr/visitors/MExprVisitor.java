package com.fenvetra.mexpr.visitors;

import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;

/**
 * Visitor over the expression classes. Each node's accept calls the visit for its own kind; a
 * normal expression then walks its head and parts only when its visit returns true.
 */
public interface MExprVisitor {

	public boolean visit(MNormal e);

	public void visit(MInteger e);

	public void visit(MReal e);

	public void visit(MString e);

	public void visit(MSymbol e);

	public void visit(MTypeset e);
}
