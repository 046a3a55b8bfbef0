/*
 * Lays out test heads with each argument from the first on a new line, one indent step past the
 * expression's start column. Text starting with a comma also opens such a line. The closing text
 * sits on its own line at the start column, and the indent saved at argument 1 is restored at
 * ENDEXPR.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.formatter.FormattingVisitor;

public class TestFormat extends FormatElement {
	int fArgIndent = 0;

	public void padOutput(Object obj, int arg) {
		if(!(obj instanceof IndentingObject))
			return;
		IndentingObject objIndent = (IndentingObject) obj;
		int linelen = objIndent.getLineLength();
		if(arg > 0) {
			linelen += fVisitor.indentSize;
			objIndent.pushIndent(linelen,arg,arg == 1);
		}
		else if(arg == FormattingVisitor.BEFOREENDEXPR ) {
			fVisitor.addIndentOutput(linelen);
		}
		else if(arg == FormattingVisitor.ENDEXPR ) {
			objIndent.popIndent();
		}
	}
	public void appendStringFilter(String str, Object obj, int arg) {
		if( str.startsWith(",") ) {
			IndentingObject objIndent = (IndentingObject) obj;
			int linelen = objIndent.getLineLength();
			linelen += fVisitor.indentSize;
			fVisitor.addIndentOutput(linelen);
			fVisitor.appendString(str);
		}
		else {
			fVisitor.appendString(str);
		}
	}
	public TestFormat(IndentingFormatVisitor t_visitor) {
		super(t_visitor);
	}
}
