/*
 * Renders an expression tree as text into a Writer. A normal expression is first offered to a
 * formatter looked up by its head's string form. When there is no formatter, or the formatter
 * declines, the head is printed with its arguments comma-separated in square brackets. Atoms print
 * their own string form. Formatters call back into addOutput and needsParens, and a write failure
 * is kept so that getOutput can rethrow it.
 */
package com.fenvetra.mexpr.output;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexpr.visitors.MExprVisitor;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class InputFormVisitor implements MExprVisitor {

  /**
   * Null until initialize runs, so initialize must be called before any visit or addOutput.
   */
  Writer fWriter;
  Map<String, OutputFormatter> fFormatterMap = new HashMap<String, OutputFormatter>();
  /**
   * Set by addOutput when a write fails; visit(MNormal) does nothing while it is set, and
   * initialize clears it.
   */
  IOException fError;

  /**
   * Maps a symbol name to its precedence, where a lower number binds more loosely; any head not
   * listed gets fMaxPrecedence.
   */
  Map<String, Integer> fPrecedenceMap;
  int fMaxPrecedence;

  public InputFormVisitor() {
    addFormatter("List", new ListFormatter());
    addFormatter("Parenthesis", new ParenthesisFormatter());
    addFormatter("Rule", new BinaryFormatter("->"));
    fPrecedenceMap = new HashMap<String, Integer>();
    fMaxPrecedence = 1000;
    fPrecedenceMap.put("Rule", 120);
  }

  public void initialize() {
    initialize(null);
  }

  public void addFormatter(String key, OutputFormatter formatter) {
    fFormatterMap.put(key, formatter);
  }

  public void initialize(Writer writer) {
    fError = null;
    if (writer == null) {
      writer = new StringWriter();
    }
    fWriter = writer;
  }

  public IOException getException() {
    return fError;
  }

  public String getOutput() throws IOException {
    if (fError != null)
      throw fError;
    if (fWriter instanceof StringWriter) {
      return ((StringWriter) fWriter).toString();
    }
    return null;
  }

  public void addOutput(String str) {
    try {
      fWriter.append(str);
    } catch (IOException e) {
      fError = e;
    }
  }

  @Override
  public boolean visit(MNormal e) {
    if (fError != null) {
      return false;
    }
    MExpr h = e.head();
    OutputFormatter formatter = fFormatterMap.get(h.toString());
    if (formatter != null) {
      if (formatter.processOutput(this, e)) {
        return false;
      }
    } //end if formatter non null
    h.accept(this);
    addOutput("[");
    for (int i = 1; i <= e.length(); i++) {
      if (i != 1) {
        addOutput(",");
      }
      // Passes the 1-based position of each argument to the hook before that argument is written.
      checkOutput(i);
      e.part(i).accept(this);
    }
    addOutput("]");
    return false;
  } //end visit(MNormal)

  public void checkOutput(int pos) {
    // hook for subclasses; does nothing here
  }

  @Override
  public void visit(MInteger e) {
    addOutput(e.toString());
  }

  @Override
  public void visit(MReal e) {
    addOutput(e.toString());
  }

  @Override
  public void visit(MString e) {
    addOutput(e.toString());
  }

  @Override
  public void visit(MSymbol e) {
    addOutput(e.toString());
  }

  @Override
  public void visit(MTypeset e) {
    addOutput(e.toString());
  }

  int getPrecedence(MExpr e) {
    if (!(e instanceof MSymbol))
      return fMaxPrecedence;
    Integer val = fPrecedenceMap.get(e.toString());
    if (val == null)
      return fMaxPrecedence;
    return val.intValue();
  } //end getPrecedence()

  public boolean needsParens(MExpr parentHead, MExpr childHead) {
    int parentPrec = getPrecedence(parentHead);
    int childPrec = getPrecedence(childHead);
    // Equal precedence also gets parentheses: a Rule inside a Rule (120 <= 120) is wrapped, while
    // a child whose head is not in the map gets 1000 and is left bare.
    if (childPrec <= parentPrec) {
      return true;
    }
    return false;
  } //end needsParens()

} //end InputFormVisitor
