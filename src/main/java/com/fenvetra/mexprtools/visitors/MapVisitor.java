package com.fenvetra.mexprtools.visitors;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexpr.utilities.Structural;
import com.fenvetra.mexpr.visitors.MExprVisitor;

public abstract class MapVisitor implements MExprVisitor {
    
    MExpr fResult = null;

    /**
     * @return the result of the map.
     */
    public MExpr getExpr() {
        return fResult;
    }
    
    /**
     * Process an atom (MInteger etc).
     * 
     * @param arg
     *            unmapped atom
     * @return mapped expr
     */
    abstract public MExpr processAtom(MExpr arg);

    /**
     * Process the visited expression before mapping its Head or any of its
     * parts. You can abort the traversal by returning anything but the arg.
     * 
     * @param arg
     *            unmapped expr
     * 
     * @return mapped expr
     */
    abstract public MExpr processNormalPre(MNormal arg);
    
    /**
     * Process the visited expression after mapping its Head and all of its
     * parts. The copy is the mapped expression if a copy was made (due to
     * modifying the Head or one of the parts); otherwise it is the arg itself.
     * 
     * @param copy result of the visit, or arg if nothing changed
     * @param arg the unprocessed expression
     * 
     * @return mapped expr
     */
    abstract public MExpr processNormalPost(MNormal copy, MNormal arg);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visit(MNormal arg) {
        // Any object other than arg returned here becomes the result, and neither the head nor the
        // parts are visited.
        fResult = processNormalPre(arg);
        if (fResult != arg) {
            return false;
        }
        
        // a copy is only made once the Head or a part has been changed by the map
        MNormal mapped = null;

        MExpr head = arg.head();
        head.accept(this);
        // Change is detected by identity, so hooks must return the same instance to mean
        // unchanged; an equal new object still forces a copy.
        if (fResult != head) {
            // The copy starts from the mapped head, and the loop below appends every part.
            mapped = new MNormal(fResult);
        }

        // Parts are numbered from 1 to length; with no parts only the head is mapped.
        for (int i = 1; i <= arg.length(); i++) {
            MExpr part = arg.part(i);
            // Each accept overwrites fResult, so it is read before the next part is visited.
            part.accept(this);
            
            if (mapped != null) {
                mapped.append(fResult);
            } else if (fResult != part) {
                // first changed part: copy the unchanged parts before it and
                // add the replacement
                mapped = Structural.copyTo(arg, i, fResult);
            }
        }

        if (mapped == null) {
            fResult = processNormalPost(arg, arg);
        } else {
            fResult = processNormalPost(mapped, arg);
        }
        
        // Always false, since the head and parts were already visited here.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(MInteger arg) {
        fResult = processAtom(arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(MString arg) {
        fResult = processAtom(arg);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(MReal arg) {
        fResult = processAtom(arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(MSymbol arg) {
        fResult = processAtom(arg);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void visit(MTypeset arg) {
        fResult = processAtom(arg);
    }
  
}
