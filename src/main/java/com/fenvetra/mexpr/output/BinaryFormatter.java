/*
 * Writes a two-argument expression as left operand, operator text, right operand, and asks the
 * visitor whether each operand needs parentheses; any other length is declined, so the visitor
 * prints its head[args] form instead.
 */
package com.fenvetra.mexpr.output;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;

public class BinaryFormatter implements OutputFormatter {

  /**
   * Operator text written between the operands, such as "->" for Rule.
   */
  String fString;

  public BinaryFormatter(String op) {
    fString = op;
  }

  void formatArgument(InputFormVisitor visitor, MExpr parentHead, MExpr child) {
    boolean addParens = visitor.needsParens(parentHead, child.head());
    if (addParens) {
      visitor.addOutput("(");
    }
    child.accept(visitor);
    if (addParens) {
      visitor.addOutput(")");
    }
  } //end formatArgument()

  @Override
  public boolean processOutput(InputFormVisitor visitor, MNormal e) {
    if (e.length() != 2) {
      return false;
    }
    formatArgument(visitor, e.head(), e.part(1));
    visitor.addOutput(fString);
    formatArgument(visitor, e.head(), e.part(2));
    return true;
  }

} //end BinaryFormatter
