/*
 * Writes every argument inside braces, comma-separated, and always accepts the expression; one
 * with no arguments prints as {}.
 */
package com.fenvetra.mexpr.output;

import com.fenvetra.mexpr.MNormal;

public class ListFormatter implements OutputFormatter {

  public ListFormatter() {}

  @Override
  public boolean processOutput(InputFormVisitor visitor, MNormal e) {
    visitor.addOutput("{");
    for (int i = 1; i <= e.length(); i++) {
      if (i != 1) {
        visitor.addOutput(",");
      }
      e.part(i).accept(visitor);
    }
    visitor.addOutput("}");
    return true;
  }

} //end ListFormatter
