/*
 * Lays out heads such as Module or If. Each argument from fArgIndent on goes on a new line one
 * indent step past the expression's start column. The closing text goes on its own line at the
 * start column.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.formatter.FormattingVisitor;

public class FormatFullFormIndent extends FormatElement {
	int fArgIndent;
	public FormatFullFormIndent(IndentingFormatVisitor t_visitor, int t_argIndent) {
		super(t_visitor);
		fArgIndent = t_argIndent;
	}
	public void padOutput(Object obj, int arg) {
		if(!(obj instanceof IndentingObject))
			return;
		IndentingObject objIndent = (IndentingObject) obj;
		int linelen = objIndent.getLineLength();
		if(arg >= fArgIndent) {
			linelen += fVisitor.indentSize;
			objIndent.pushIndent(linelen,arg,arg == fArgIndent);
		}
		else if(arg == FormattingVisitor.BEFOREENDEXPR ) {
			fVisitor.addIndentOutput(linelen);
		}
		else if(arg == FormattingVisitor.ENDEXPR ) {
			objIndent.popIndent();
		}
	}
	public void appendStringFilter(String str, Object obj, int arg) {
		fVisitor.appendString(str);
		// The argument just before the first indented one gets a trailing space; with fArgIndent
		// 2, that is the text of argument 1.
		if( arg == (fArgIndent-1)) {
			fVisitor.appendString(" ");
		}
	}

}
