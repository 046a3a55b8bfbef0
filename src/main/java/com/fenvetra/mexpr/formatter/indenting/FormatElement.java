/*
 * Base for per-head layout rules: the visitor asks an element for an IndentingObject bound to it,
 * then sends padding events and text through that element.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.MNormal;

public abstract class FormatElement {
	IndentingFormatVisitor fVisitor;
	public FormatElement(IndentingFormatVisitor t_visitor) {
		fVisitor = t_visitor;
	}
	public abstract void padOutput(Object obj, int arg);
	public void appendStringFilter(String str, Object obj, int arg) {
		fVisitor.appendString(str);
	}
	public Object createIndentingObject(MNormal t_e) {
		return new IndentingObject(fVisitor,this,t_e);
	}
	public boolean stripToComments() {
		return true;
	}
}
