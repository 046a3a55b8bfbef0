/*
 * Removes single-argument wrappers with a given head from an expression. It uses a MapVisitor
 * whose pre-step replaces each such wrapper with the result of visiting its one argument.
 */
package com.fenvetra.mexpr.utilities;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexprtools.visitors.MapVisitor;

public class StripByHead {

  MExpr headToStrip;

  public StripByHead(MExpr h) {
    headToStrip = h;
  }

  public MExpr strip(MExpr arg) {
    HeadStripper hStripper = new HeadStripper();
    arg.accept(hStripper);
    return hStripper.getExpr();
  }

  class HeadStripper extends MapVisitor {

    @Override
    public MExpr processAtom(MExpr e) {
      return e;
    }

    @Override
    public MExpr processNormalPre(MNormal e) {
      // A wrapper with no argument, or with more than one, is returned unchanged.
      if (e.head().sameQ(headToStrip) && e.length() == 1) {
        e.part(1).accept(this);
        return getExpr();
      }
      return e;
    }

    @Override
    public MExpr processNormalPost(MNormal e, MNormal eOrig) {
      return e;
    }

  } //end class HeadStripper

} //end class StripByHead
