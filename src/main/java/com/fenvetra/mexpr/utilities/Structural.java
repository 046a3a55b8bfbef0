/*
 * Helpers that build a new expression with the source's head from a range of the source's parts.
 */
package com.fenvetra.mexpr.utilities;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;

public class Structural {

  /**
   * Keeps parts 1 to lastPos-1 and then appends e, so f[a,b,c] with lastPos 2 and e = x gives
   * f[a,x].
   */
  public static MNormal copyTo(MNormal source, int lastPos, MExpr e) {
    MNormal ef = new MNormal(source.head());
    for (int i = 1; i < lastPos; i++)
      ef.append(source.part(i));
    ef.append(e);
    return ef;
  }

  public static MNormal copyTo(MNormal source, int lastPos) {
    MNormal ef = new MNormal(source.head());
    for (int i = 1; i <= lastPos; i++)
      ef.append(source.part(i));
    return ef;
  }

  public static void appendElems(MNormal from, int low, int high, MNormal to) {
    for (; low <= high; low++) {
      to.append(from.part(low));
    }
  }
} //end class Structural
