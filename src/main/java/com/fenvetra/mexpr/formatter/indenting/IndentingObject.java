/*
 * Holds indent state for one expression with a registered head. It records the column where the
 * expression started, and its element calls pushIndent to break lines and set the visitor's
 * indentSpaces and returnPad. popIndent restores the values saved by the push made with pushit
 * true, so that push must come first.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;

public class IndentingObject {
	MNormal fNormal;
	int fLineLength;
	int fStartPoint = 0;
	int old_returnPad;
	int old_indentSpaces;
	IndentingFormatVisitor fVisitor;
	FormatElement fElement;
	IndentingObject(IndentingFormatVisitor t_visitor, FormatElement t_element, MNormal t_normal) {
		fNormal = t_normal;
		fVisitor = t_visitor;
		fElement = t_element;
		fLineLength = fVisitor.getCurrentLineLength();
	}
	int getLineLength() {
		return fLineLength;
	}
	MNormal getNormal() {
		return fNormal;
	}
	void pushIndent(int set_to, int arg, boolean pushit) {
		MExpr earg = fNormal.part(arg);
		// returnPad becomes the distance the argument moves from its source column to set_to, so
		// its continuation lines shift with it; for example, source column 10 and set_to 4 give
		// -6.
		int start = fVisitor.distanceFromNewLine(earg.getCharStart(), fVisitor.getTabSize());
		int oSpaces = fVisitor.setIndentSpaces(set_to);
		fVisitor.addIndentOutput(set_to);
		int oPad = fVisitor.setReturnPad(set_to-start);
		if(pushit) {
			old_indentSpaces = oSpaces;
			old_returnPad = oPad;
		}
	}
	void popIndent() {
		fVisitor.setIndentSpaces(old_indentSpaces);
		fVisitor.setReturnPad(old_returnPad);
	}
	void setReturnAdjust(int arg) {
		MExpr earg = fNormal.part(arg);	
		fStartPoint = fVisitor.distanceFromNewLine(earg.getCharStart(), fVisitor.getTabSize());
	}

	FormatElement getElement() {
		return fElement;
	}
}
