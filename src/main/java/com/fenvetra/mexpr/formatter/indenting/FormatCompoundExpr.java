/*
 * Puts each argument of a compound expression from the second on onto a new line at the column
 * where the expression began. The indent state saved at the second argument is restored at
 * ENDEXPR.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.formatter.FormattingVisitor;

public class FormatCompoundExpr extends FormatElement {
	public FormatCompoundExpr(IndentingFormatVisitor t_visitor) {
		super(t_visitor);
	}
	public void padOutput(Object obj, int arg) {
		if(!(obj instanceof IndentingObject))
			return;
		IndentingObject objIndent = (IndentingObject) obj;
		int linelen = objIndent.getLineLength();
		if(arg > 1) {
			objIndent.pushIndent(linelen,arg,arg == 2);
		}
		else if(arg == FormattingVisitor.ENDEXPR ) {
			objIndent.popIndent();
		}
	}
}
