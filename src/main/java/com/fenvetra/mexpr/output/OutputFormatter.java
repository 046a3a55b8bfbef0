/*
 * Lets a head print itself; returning false makes the visitor print head[args] instead.
 */
package com.fenvetra.mexpr.output;

import com.fenvetra.mexpr.MNormal;

public interface OutputFormatter {

  public boolean processOutput(InputFormVisitor visitor, MNormal e);

} // end OutputFormatter
