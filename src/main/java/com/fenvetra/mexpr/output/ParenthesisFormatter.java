/*
 * Writes the single argument of an expression inside parentheses, but accepts only when the head
 * is an MOperator and there is exactly one argument; otherwise the visitor prints the expression
 * in its generic form.
 */
package com.fenvetra.mexpr.output;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MOperator;

public class ParenthesisFormatter implements OutputFormatter {

  public ParenthesisFormatter() {}

  @Override
  public boolean processOutput(InputFormVisitor visitor, MNormal e) {
    MExpr h = e.head();
    if (h instanceof MOperator && e.length() == 1) {
      visitor.addOutput("(");
      e.part(1).accept(visitor);
      visitor.addOutput(")");
      return true;
    }
    return false;
  }

} //end ParenthesisFormatter
