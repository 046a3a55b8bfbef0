/*
 * Lays out expressions by looking up a FormatElement for each head's symbol name and letting it
 * insert line breaks and indents as arguments are visited. padInitialize creates an
 * IndentingObject that records the starting column; padOutput and appendStringFilter route each
 * event and each piece of text to that element; appendStringHook tracks the current column.
 * indentSpaces and returnPad are shared indent state that elements change through IndentingObject,
 * which saves and later restores earlier values. Text of expressions with unregistered heads is
 * only re-indented after its newlines.
 */
package com.fenvetra.mexpr.formatter.indenting;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.formatter.FormattingVisitor;

import java.util.HashMap;

public class IndentingFormatVisitor extends FormattingVisitor {
	/**
	 * Maps head symbol names to their FormatElement; filled once in the constructor.
	 */
	HashMap fFormatElements;
	int tabSize;
	/**
	 * Signed number of spaces added (or, if negative, removed) after each newline in passed text,
	 * so an argument's continuation lines follow it when it moves to a new column.
	 */
	int returnPad = 0;
	int indentSize;
	/**
	 * Minimum number of spaces after each newline in text rewritten by changeSpaceAfterReturn.
	 */
	int indentSpaces;
	String tabString;
	/**
	 * Column reached by the text so far, kept by appendStringHook.
	 */
	private int currentLineLength;
	String getStringName(MExpr t_head) {
		if( t_head instanceof MSymbol )
			return ((MSymbol) t_head).symbolName();
		else
			return null;
	}
	/**
	 * Gives null for heads that are not symbols or have no registered element, so padOutput and
	 * appendStringFilter then treat the expression as plain text.
	 */
	public Object padInitialize(MExpr t_head, MNormal t_expr) {
		FormatElement elem = (FormatElement) fFormatElements.get(getStringName(t_head));
		if(elem != null)
			return elem.createIndentingObject(t_expr);
		else
			return null;
	}
	public void padOutput(Object obj, int arg) {
		if(!(obj instanceof IndentingObject))
			return;
		IndentingObject objIndent = (IndentingObject) obj;
		FormatElement elem = objIndent.getElement();
		if(elem != null)
			elem.padOutput(obj,arg);
	}
	public IndentingFormatVisitor() {
		this(4);
	}
	/**
	 * indentSize equals the tab size, so each nesting level adds tSize columns; tabString holds
	 * tSize spaces for replaceTabs.
	 */
	public IndentingFormatVisitor(int tSize) {
		tabSize = tSize;
		indentSize = tabSize;
		indentSpaces = 0;
		currentLineLength = 0;
		StringBuffer buff = new StringBuffer();
		for(int i=0; i < tabSize; i++) {
			buff.append(' ');
		}
		tabString = buff.toString();
		fFormatElements = new HashMap();
		// Several heads share one element type; Module, Block, With and If indent from argument 2
		// on.
		fFormatElements.put("CompoundExpression", new FormatCompoundExpr(this));
		fFormatElements.put("Test", new TestFormat(this));
		fFormatElements.put("VerificationTest", new TestFormat(this));
		fFormatElements.put("SetDelayed", new FormatBinary(this));
		fFormatElements.put("Module", new FormatFullFormIndent(this,2));
		fFormatElements.put("Block", new FormatFullFormIndent(this,2));
		fFormatElements.put("With", new FormatFullFormIndent(this,2));
		fFormatElements.put("If", new FormatFullFormIndent(this,2));
		fFormatElements.put("Set", new FormatPadOperator(this));
		fFormatElements.put("NTest", new TestFormat(this));
		fFormatElements.put("OrTest", new TestFormat(this));
		fFormatElements.put("OrNTest", new TestFormat(this));
		fFormatElements.put("ExactTest", new TestFormat(this));
		fFormatElements.put("TestMatch", new TestFormat(this));
		fFormatElements.put("ExactInputTest", new TestFormat(this));
	}
	/**
	 * Returns the previous value so IndentingObject can restore it later.
	 */
	int setIndentSpaces(int newval) {
		int o_indentSpaces = indentSpaces;
		indentSpaces = newval;
		return o_indentSpaces;
	}

	/**
	 * Starts a new line padded to column arg; arg 0 gives a bare newline.
	 */
	void addIndentOutput(int arg) {
		StringBuffer buff = new StringBuffer();
		buff.append("\n");
		for(int i=0; i < arg; i++) {
			buff.append(" ");
		}
		appendString(buff.toString());
	}

	/**
	 * Tabs become spaces before any width is measured. Text of plain expressions is only
	 * re-indented. For registered elements, text is trimmed and re-padded by stripToOperator
	 * unless the element opts out, then handed to the element.
	 */
	public void appendStringFilter(String str, Object obj, int arg) {
		str = replaceTabs(str);
		if(!(obj instanceof IndentingObject)) {
			str = padStringForReturn(str);
			appendString(str);
			return;
		}
		IndentingObject objIndent = (IndentingObject) obj;
		FormatElement elem = objIndent.getElement();
		if(elem != null) {
			if( elem.stripToComments() )
				str = stripToOperator(str);
			elem.appendStringFilter(str,obj,arg);
		}
	}
	
	/**
	 * Text without a newline passes unchanged; otherwise each line break is re-indented.
	 */
	String padStringForReturn(String str) {
		int idx = str.lastIndexOf('\n');
		if( idx < 0 )
			return str;
		else
			return changeSpaceAfterReturn(str);
	}
	
	/**
	 * Whitespace here means space, tab, newline or carriage return; the string must be non-empty.
	 */
	boolean startsWithSpace(String t_string) {
		char c = t_string.charAt(0);
		if( (c == ' ') || (c == '\t') || (c == '\n') || (c == '\r') )
			return true;
		else
			return false;
	}
	boolean endsWithSpace(String t_string) {
		char c = t_string.charAt( t_string.length()-1 );
		if( (c == ' ') || (c == '\t') || (c == '\n') || (c == '\r') )
			return true;
		else
			return false;
	}
	
	/**
	 * Counts the width of trailing spaces and tabs, a tab counting tabSize; for example, ab
	 * followed by two spaces and a tab with tabSize 4 gives 2 + 4 = 6.
	 */
	int stripToReturn(String t_string) {
		char[] ca = t_string.toCharArray();
		int sz = ca.length;
		int cnt = 0;
		char c;
		for(int i=sz-1; i>=0; i--) {
			c = ca[i];
			if( c == ' ') {
				cnt++;
			}
			else if( c == '\t' ) {
				cnt += tabSize;
			}
			else {
				break;
			}
		}
		return cnt;
	}
	
	/**
	 * Adjust spaces after a return to indentSpaces of spaces
	 * 
	 * @param t_string string possibly including returns
	 * @return new string with indented spaces
	 */
	String changeSpaceAfterReturn(String t_string) {
		char[] ca = t_string.toCharArray();
		char c;
		StringBuffer buff = new StringBuffer();
		int sz = ca.length;
		int i,j;
		for(i=0; i < sz; i++) {
			c = ca[i];
			// After each newline the result holds max(max(s + returnPad, 0), indentSpaces) spaces,
			// where s is the number of spaces that followed it. For example, with returnPad -2,
			// indentSpaces 4 and six spaces, two are skipped, count is 4 and nothing is added;
			// with indentSpaces 8, four more are added.
			if(c == '\n') {
				int chPos = i;
				int count = returnPad;
				buff.append(c);
				// do return pad
				if(returnPad < 0) {
					// skip up to -returnPad leading spaces
					for(j=0; j < -returnPad && i+1 < sz; j++) {
						// Skipping stops at the first non-space, so no more spaces are removed
						// than are present.
						if( ca[i+1] != ' ' )
							j = -returnPad;
						else
							i++;
					}
				}
				else {
					for(j=0; j<returnPad; j++) {
						buff.append(' ');
					}
				}
				// Counts the spaces that followed the newline in the input, whether or not they
				// were skipped, so count already includes returnPad.
				for(int x=chPos+1; x < sz; x++) {
					if(ca[x] != ' ')
						break;
					count++;
				}
				if( count < 0)
					count = 0;
				if( count < indentSpaces) {
					for(int y=0; y < (indentSpaces-count); y++) {
						buff.append(' ');
					}
				}
			}
			else {
				buff.append(c);
			}
		}
		return buff.toString();
	}
	/**
	 * Trim surrounding whitespace and add returnPad spaces after each run of returns.
	 * 
	 * @param t_string - string with multi line
	 * @return padded string
	 */
	String stripToOperator(String t_string) {
		String str = stripSpace(t_string);
		char[] ca = str.toCharArray();
		char c;
		int sz = ca.length;
		boolean retSeen = false;
		StringBuffer buff = new StringBuffer();
		int leftPos = 0;
		// Each run of carriage returns and newlines gets returnPad spaces inserted before the next
		// other character; for example, a\r\nb with returnPad 3 becomes a\r\n followed by three
		// spaces and b. A negative returnPad inserts nothing.
		for(int i=0; i < sz; i++) {
			c = ca[i];
			if(c == '\r' || c == '\n') { 
				retSeen = true;
			}
			else {
				if( retSeen ) {
					retSeen = false;
					String tmp = str.substring(leftPos,i);
					buff.append(tmp);
					buff.append(makeSpaceString(returnPad));
					leftPos = i;
				}
			}
		}
		// Copies the text after the last insertion point, or the whole trimmed string when it has
		// no line breaks.
		String tmp = str.substring(leftPos,sz);
		buff.append(tmp);
		return buff.toString();
	}
	
	/**
	 * stripSpace - remove leading and trailing whitespace.
	 * 
	 * @param t_string
	 * @return string without leading and trailing whitespace
	 */
	String stripSpace(String t_string) {
		char c;
		char[] ca = t_string.toCharArray();
		int leftPos = -1;
		int rightPos = -1;
		int sz = ca.length;
		// leftPos and rightPos stay -1 when every character is whitespace, and the input is then
		// returned as is; rightPos is exclusive.
		for(int i=0; i < sz; i++) {
			c = ca[i];
			if( (c != ' ' ) && (c != '\r') && (c != '\n') && (c != '\t')) {
				leftPos = i;
				break;
			}
		}
		for(int i=sz-1; i >= 0; i--) {
			c = ca[i];
			if( (c != ' ' ) && (c != '\r') && (c != '\n') && (c != '\t')) {
				rightPos = i+1;
				break;
			}
		}
		if(rightPos == -1 || leftPos == -1 || leftPos >= rightPos)
			return t_string;
		else
			return t_string.substring(leftPos,rightPos);
	}
	
	/**
	 * generate string with len spaces
	 * 
	 * @param len
	 */
	String makeSpaceString(int len) {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i < len; i++) {
			buff.append(' ');
		}
		return buff.toString();
	}
	
	/**
	 * Each tab becomes exactly tabSize spaces, whatever column it sits at.
	 */
	String replaceTabs(String t_string) {
		char[] ca = t_string.toCharArray();
		char c;
		int sz = ca.length;
		StringBuffer buff = new StringBuffer();
		for( int i=0; i < sz; i++) {
			c = ca[i];
			if( c == '\t')
				buff.append(tabString);
			else
				buff.append(c);
		}
		return buff.toString();
	}
	int setReturnPad(int newval) {
		int o_returnPad = returnPad;
		returnPad = newval;
		return o_returnPad;
	}
	public int getTabSize() {
		return tabSize;
	}

	/**
	 * Measures the width of the text after its last newline, a tab counting tabSize; a newline
	 * resets the column. For example, from column 10, the text ab, newline, tab, c gives 5, while
	 * xy alone gives 12.
	 */
	public void appendStringHook(String str) {
		int len,i;
		char[] s = str.toCharArray();
		len = 0;
		for(i=0; i < s.length; i++) {
			char ch = s[i];
			if(ch == '\n') {
				currentLineLength = 0;
				len = 0;
			}
			else if(ch == '\t')
				len += tabSize;
			else
				len++;
		}
		currentLineLength += len;
	}
	public int getCurrentLineLength() {
		return currentLineLength;
	}
}
