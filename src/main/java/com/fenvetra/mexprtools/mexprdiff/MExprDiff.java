/*
 * Parses two expression strings, strips single-argument MExpr.PARENexpr wrappers, then walks both
 * trees in step and builds annotated copies. A mismatched subexpression is wrapped in diffSym on
 * both sides, every node above it is wrapped in treeDiffSym, and each result sits inside rootSym.
 * When two normal expressions differ in length, the shorter one is padded with empty diffSym
 * placeholders, guided by the matching parts at its start or end. Results are computed lazily and
 * cached until setExprs or setOriginal clears compareRun; StripErrorWrapperVisitor removes the
 * markers so that annotated output can be compared again.
 */
package com.fenvetra.mexprtools.mexprdiff;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexpr.utilities.StripByHead;
import com.fenvetra.mexpr.utilities.Structural;
import com.fenvetra.mexpr.visitors.MExprVisitor;
import com.fenvetra.mexprparser.MExprParser;
import com.fenvetra.mexprtools.visitors.MapVisitor;

public class MExprDiff {

  MExpr resultLeft, resultRight;
  MExpr eLeft, eRight;
  boolean compareRun;
  MExpr eOriginalLeft, eOriginalRight;
  /**
   * Depth passed to sameQ when aligning unequal-length parts; defaults to 2.
   */
  int fDepthLimit;

  public static MSymbol rootSym = new MSymbol("Comparator`rootExpr");
  public static MSymbol diffSym = new MSymbol("Comparator`diffExpr");
  public static MSymbol treeDiffSym = new MSymbol("Comparator`treeDiffExpr");

  public MExprDiff(String left, String right) {
    StripByHead s = new StripByHead(MExpr.PARENexpr);
    MExprParser parser = new MExprParser();
    eOriginalLeft = parser.generate(left);
    eOriginalRight = parser.generate(right);
    eOriginalLeft = s.strip(eOriginalLeft);
    eOriginalRight = s.strip(eOriginalRight);
    fDepthLimit = 2;
    setOriginal();
  }

  /**
   * Non-positive values are ignored, and the cached result is not cleared, so a new depth only
   * matters at the next runCompare.
   */
  public void setDepthLimit(int depth) {
    if (depth > 0) {
      fDepthLimit = depth;
    }
  }


  public void setOriginal() {
    setExprs(eOriginalLeft, eOriginalRight, false);
  }

  public void setExprs(MExpr left, MExpr right) {
    setExprs(left, right, true);
  }

  public void setExprs(MExpr left, MExpr right, boolean strip) {
    // A null side falls back to its parsed original, which is not stripped.
    if (left == null) {
      eLeft = eOriginalLeft;
    } else {
      eLeft = stripErrorWrappers(left, strip);
    }
    if (right == null) {
      eRight = eOriginalRight;
    } else {
      eRight = stripErrorWrappers(right, strip);
    }
    this.compareRun = false;
  }

  MExpr stripErrorWrappers(MExpr e, boolean strip) {
    if (!strip) {
      return e;
    }
    StripErrorWrapperVisitor visitor = new StripErrorWrapperVisitor();
    e.accept(visitor);
    return visitor.getExpr();
  }

  public MExpr getLeftExpr() {
    if (!compareRun) {
      runCompare();
    }
    return resultLeft;
  }

  public MExpr getRightExpr() {
    if (!compareRun) {
      runCompare();
    }
    return resultRight;
  }

  public void runCompare() {
    CompareVisitor visitor = new CompareVisitor(eRight);
    eLeft.accept(visitor);
    resultLeft = visitor.getExpr1();
    resultRight = visitor.getExpr2();
    resultLeft = new MNormal(rootSym, resultLeft);
    resultRight = new MNormal(rootSym, resultRight);
    compareRun = true;
  }

  /**
   * Holds the right-hand expression while the left one is visited; each visit sets fResult1 and
   * fResult2 to the annotated left and right copies.
   */
  class CompareVisitor implements MExprVisitor {
    MExpr fExpr, fResult1, fResult2;

    CompareVisitor(MExpr expr) {
      fExpr = expr;
    }

    MExpr getExpr1() {
      return fResult1;
    }

    MExpr getExpr2() {
      return fResult2;
    }

    @Override
    public boolean visit(MNormal e) {
      if (!(fExpr instanceof MNormal)) {
        fResult1 = new MNormal(diffSym, e);
        fResult2 = new MNormal(diffSym, fExpr);
        return false;
      }
      int len1, len2;
      len1 = e.length();
      len2 = fExpr.length();
      if (len1 != len2) {
        // Alignment pads both sides to equal length; if neither the first nor the last parts
        // match, it gives up and both sides are marked whole.
        MExprPair p = fixCompareLengths(e, fExpr);
        if (p == null) {
          fResult1 = new MNormal(diffSym, e);
          fResult2 = new MNormal(diffSym, fExpr);
          return false;
        }
        e = (MNormal) p.fExpr1;
        fExpr = p.fExpr2;
        len1 = e.length();
        len2 = fExpr.length();
      }
      boolean errorFound = false;
      // Heads are compared like parts, so f[x] against g[x] yields diffSym[f][x] and
      // diffSym[g][x], each inside treeDiffSym.
      MExprPair p = CompareExprs(e.head(), fExpr.head());
      MNormal res1 = new MNormal(p.fExpr1);
      MNormal res2 = new MNormal(p.fExpr2);
      errorFound = p.fError;
      for (int i = 1; i <= len1; i++) {
        p = CompareExprs(e.part(i), fExpr.part(i));
        res1.append(p.fExpr1);
        res2.append(p.fExpr2);
        if (p.fError) {
          errorFound = true;
        }
      } //end for i
      // A marked head or part wraps this node, and MExprPair then flags the parent too, so
      // treeDiffSym ends up on every ancestor of a difference up to the root.
      if (errorFound) {
        res1 = new MNormal(treeDiffSym, res1);
        res2 = new MNormal(treeDiffSym, res2);
      }
      fResult1 = res1;
      fResult2 = res2;
      return false;
    }

    /**
     * Aligns two normal expressions of different lengths into equal-length copies: f[a,b,c,d]
     * against f[a,d] has one match at the start and one at the end, giving
     * f[a,diffSym[b],diffSym[c],d] and f[a,diffSym[],diffSym[],d].
     */
    MExprPair fixCompareLengths(MExpr e1, MExpr e2) {
      int startNumGood, endNumGood, len1, len2, diff, pos, pos2;
      boolean test; //(testing for equality).
      len1 = e1.length();
      len2 = e2.length();
      diff = (len1 > len2 ? len1 - len2 : len2 - len1);
      startNumGood = 0;
      for (pos = 1; pos <= len1 && pos <= len2; pos++) {
        test = e1.part(pos).sameQ(e2.part(pos), fDepthLimit);
        if (test) {
          startNumGood++;
        } else {
          // Setting pos past the bound acts as a break; pos = 0 does the same in the loop below.
          pos = len1;
        }
      }
      endNumGood = 0;
      pos2 = len2;
      for (pos = len1; pos > 0 && pos2 > 0; pos--, pos2--) { //(start with end of e1).
        test = e1.part(pos).sameQ(e2.part(pos2), fDepthLimit);
        if (test) {
          endNumGood++;
        } else {
          pos = 0;
        }
      }
      if (startNumGood == 0 && endNumGood == 0)
        return null;
      // When the end match is longer, the gap moves to just before the matched tail: f[x,b,c]
      // against f[c] gives start 0, end 1, so start becomes 1 - 1 = 0 and the result is
      // f[diffSym[x],diffSym[b],c] against f[diffSym[],diffSym[],c].
      if (endNumGood > startNumGood) {
        startNumGood = Math.min(len1, len2) - endNumGood;
      }
      MNormal eN1 = new MNormal(e1.head());
      MNormal eN2 = new MNormal(e2.head());
      int i;
      for (i = 1; i <= startNumGood; i++) {
        eN1.append(e1.part(i));
        eN2.append(e2.part(i));
      }
      // The first diff slots after the kept start take parts only from the longer side and pair
      // them with empty placeholders; the remaining parts line up by offsetting the longer side's
      // index by diff.
      if (len1 < len2) {
        for (int j = i; j < i + diff; j++) {
          eN1.append(new MNormal(diffSym));
          eN2.append(new MNormal(diffSym, e2.part(j)));
        }
        for (; i <= len1; i++) {
          eN1.append(e1.part(i));
          eN2.append(e2.part(i + diff));
        }
      } else { //(if len1 >= len2).
        for (int j = i; j < i + diff; j++) {
          eN1.append(new MNormal(diffSym, e1.part(j)));
          eN2.append(new MNormal(diffSym));
        }
        for (; i <= len2; i++) {
          eN1.append(e1.part(i + diff));
          eN2.append(e2.part(i));
        }
      }
      return new MExprPair(eN1, eN2);
    } //end fixCompareLengths()

    MExprPair CompareExprs(MExpr e1, MExpr e2) {
      // An empty placeholder is paired with its partner as is, without recursing; MExprPair still
      // flags the pair because a diffSym head is present.
      if (isMissingErrorExpr(e1) || isMissingErrorExpr(e2)) { //(one of the exprs is missing)
        return new MExprPair(e1, e2);
      }
      CompareVisitor visitor = new CompareVisitor(e2);
      e1.accept(visitor);
      return new MExprPair(visitor.getExpr1(), visitor.getExpr2());
    }

    void compareAtom(MExpr e) {
      if (fExpr.sameQ(e)) {
        fResult1 = e;
        fResult2 = fExpr;
      } else {
        fResult1 = new MNormal(diffSym, e);
        fResult2 = new MNormal(diffSym, fExpr);
      }
    }

    @Override
    public void visit(MInteger e) {
      compareAtom(e);
    }

    @Override
    public void visit(MReal e) {
      compareAtom(e);
    }

    @Override
    public void visit(MString e) {
      compareAtom(e);
    }

    @Override
    public void visit(MSymbol e) {
      compareAtom(e);
    }

    @Override
    public void visit(MTypeset e) {
      compareAtom(e);
    }


    class MExprPair {
      MExpr fExpr1, fExpr2;
      boolean fError;

      MExprPair(MExpr e1, MExpr e2) {
        fExpr1 = e1;
        fExpr2 = e2;
        this.fError = false;
        // If either side carries diffSym or treeDiffSym, the pair is flagged, which makes the
        // enclosing node wrap itself in treeDiffSym.
        if (isDiffExpr(fExpr1) || isDiffExpr(fExpr2)) {
          this.fError = true;
        }
      }
    } //end class MExprPair

  } //end class CompareVisitor

  boolean isDiffExpr(Object obj) {
    if (!(obj instanceof MExpr)) {
      return false;
    }
    MExpr e = (MExpr) obj;
    MExpr h = e.head();
    return h.sameQ(diffSym) || h.sameQ(treeDiffSym);
  }

  boolean isMissingErrorExpr(Object obj) {
    if (!(obj instanceof MExpr)) {
      return false;
    }
    MExpr e = (MExpr) obj;
    MExpr h = e.head();
    return (h.sameQ(diffSym) && e.length() == 0);
  }


  class StripErrorWrapperVisitor extends MapVisitor {

    @Override
    public MExpr processAtom(MExpr e) {
      return e;
    }

    @Override
    public MExpr processNormalPost(MNormal e, MNormal eOrig) {
      MExpr h = e.head();
      // A diffSym[x] marker becomes x; a treeDiffSym marker is unwrapped, and if its content is
      // normal, that content has its placeholders removed in turn.
      if (h.sameQ(diffSym) && e.length() == 1) {
        return e.part(1);
      }
      if (h.sameQ(treeDiffSym) && e.length() == 1) {
        MExpr e1 = e.part(1);
        if (e1 instanceof MNormal) {
          return processNormalPost((MNormal) e1, eOrig);
        }
        return e1;
      }
      // ef is created only at the first empty placeholder, as a copy of the parts before it, and
      // then gets every later non-placeholder part, so f[a,diffSym[],b] becomes f[a,b]; with no
      // placeholder, e itself is returned.
      MNormal ef = null;
      for (int i = 1; i <= e.length(); i++) {
        MExpr ei = e.part(i);
        h = ei.head();
        if (h.sameQ(diffSym) && ei.length() == 0) {
          if (ef == null) {
            ef = Structural.copyTo(e, i - 1);
          }
        } else {
          if (ef != null) {
            ef.append(ei);
          }
        }
      }
      return ef == null ? e : ef;
    }

    @Override
    public MExpr processNormalPre(MNormal e) {
      return e;
    }

  } //end class StripErrorWrapperVisitor

} //end class MExprDiff
