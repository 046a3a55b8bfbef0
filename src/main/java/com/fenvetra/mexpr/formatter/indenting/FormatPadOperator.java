/*
 * Surrounds operator text after the first argument with single spaces, keeping whitespace already
 * there, and re-indents any lines it spans. It adds no line breaks of its own.
 */
package com.fenvetra.mexpr.formatter.indenting;

public class FormatPadOperator extends FormatElement {
	public void padOutput(Object arg0, int arg1) {
	}

	public void appendStringFilter(String str, Object obj, int arg) {
		str = fVisitor.padStringForReturn(str);
		if( arg > 1 && !fVisitor.startsWithSpace(str) ) {
			fVisitor.appendString( " " );
		}
		fVisitor.appendString(str);
		if( arg > 1 && !fVisitor.endsWithSpace(str)) {
			fVisitor.appendString(" ");
		}
	}
	
	/**
	 * The raw surrounding whitespace is kept so the space checks in appendStringFilter can see it.
	 */
	public boolean stripToComments() {
		return false;
	}
	public FormatPadOperator(IndentingFormatVisitor t_visitor) {
		super(t_visitor);
	}
}
