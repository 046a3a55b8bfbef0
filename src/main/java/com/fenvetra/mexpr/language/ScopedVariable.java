/*
 * Keeps, for one variable name, a stack of bindings from the scoping constructs that currently
 * enclose the visitor. The bindings are linked through varPrev, with the innermost on top. The
 * visitor creates this object for the first binding of a name, calls pushVariable for each further
 * binding and popVariable on leaving each construct. Every getter and used flag acts on the top
 * binding, and the prev methods reach the binding it shadows.
 */
package com.fenvetra.mexpr.language;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MSymbol;

public class ScopedVariable {

	VariableBinding varElem;

	ScopedVariable(MSymbol sym, String symName, MNormal e, boolean bind, ScopingVisitorData.ScopeConstructData data)
	{
		varElem = new VariableBinding(sym,symName,e,null,bind,data.fSubstituteInNested);
	}

	void pushVariable(MSymbol sym, String symName, MNormal e, boolean bind, ScopingVisitorData.ScopeConstructData data)
		{
			// if we nest Mathematica treats the construct and any refs
			// to the variable in the nested scope as the same
			// e.g. Block[{x = 1},Block[{x},x];...]
			VariableBinding oldElem = varElem;	
			varElem = new VariableBinding(sym,symName,e,varElem,bind,data.fSubstituteInNested);
			
			// This is a reference comparison. The same construct object means the name is bound
			// twice within one construct (e.g. f[x_, x_]), which counts as used only when the
			// construct allows duplicates. A different construct is a nested rebinding, which
			// marks the outer binding used when that binding substitutes into nested scopes.
			boolean nested = e != oldElem.varConstruct;
			if (nested) {	
				if (oldElem.fSubstituteInNested)
					oldElem.isUsed = true;
			} else {
				if (data.fAllowDuplicates) {
					oldElem.isUsed = true;
					varElem.isUsed = true;
				}
			}
	}

	boolean popVariable()
	{
		varElem = varElem.varPrev;
		// True once the last binding is popped, telling the caller to drop this name.
		return varElem == null;
	}

	public MSymbol getVariable()
	{
		return varElem.varSymbol;
	}

	public String getName()
	{
		return varElem.varName;
	}

	public MNormal getConstruct()
	{
		return varElem.varConstruct;
	}

	public boolean canBindSequence()
	{
		return varElem.canBindSequence;
	}

	public boolean isConflict() {
		return varElem.varPrev != null;
	}

	public boolean isUsed() {
		return varElem.isUsed;
	}

	public void setUsed(boolean value) {
		varElem.isUsed = value;
	}

	public boolean prevMatches (MExpr e) {
		if (varElem.varPrev == null) return false;
		return e.sameQ(varElem.varPrev.varConstruct.head());
	}

	public boolean prevIsUsed() {
		if (varElem.varPrev == null) return false;
		return varElem.varPrev.isUsed;
	}

	public void prevSetUsed(boolean value) {
		if (varElem.varPrev == null) return;
		varElem.varPrev.isUsed = value;
	}

	class VariableBinding
	{
		MSymbol varSymbol;
		String varName;
		MNormal varConstruct;
		VariableBinding varPrev;
		boolean canBindSequence;
		boolean isUsed;
		boolean fSubstituteInNested;

		VariableBinding(MSymbol sym, String name, MNormal con, VariableBinding elem, 
				boolean bind, boolean subsInNested)
		{
			varSymbol = sym;
			varName = name;
			varConstruct = con;
			varPrev = elem;
			canBindSequence = bind;
			fSubstituteInNested = subsInNested;
		}
	} 

}
