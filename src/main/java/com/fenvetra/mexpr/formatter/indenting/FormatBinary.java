package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.formatter.FormattingVisitor;

/**
 * Indents every argument after the first one level deeper than the column where the expression
 * started.
 */
public class FormatBinary extends FormatElement {

	/**
	 * Appends the string, putting a space in front of the second argument.
	 * 
	 * @param str IN - string to be filtered.
	 * @param obj IN - IndentingObject of element being appended.
	 * @param arg IN - argument number of currently processed element.
	 */
	public void appendStringFilter(String str, Object obj, int arg) {
		// A space goes before argument 2 only. Other arguments are appended as they are.
		if (arg == 2) {
			fVisitor.appendString(" ");
		}
		fVisitor.appendString(str);
	}
	public FormatBinary(IndentingFormatVisitor t_visitor) {
		super(t_visitor);
	}
	public void padOutput(Object obj, int arg) {
		if(!(obj instanceof IndentingObject))
			return;
		IndentingObject objIndent = (IndentingObject) obj;
		// This is the output column when this object was created, not the current column.
		int linelen = objIndent.getLineLength();
		if(arg > 1) {
			linelen += fVisitor.indentSize;
			// Only the push for argument 2 saves the previous indent state. Later pushes leave it
			// alone, so the pop restores the state from before argument 2.
			objIndent.pushIndent(linelen,arg,arg == 2);
		}
		else if(arg == FormattingVisitor.ENDEXPR ) {
			objIndent.popIndent();
		}
	}
}
