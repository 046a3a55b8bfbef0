/*
 * Classifies expression heads by how they scope variables, as a lazily built singleton shared by
 * every ScopingVisitor. A head is looked up by its symbol name in a table filled once in the
 * private constructor. The resulting ScopeConstructData gives the scoping kind plus two flags that
 * ScopedVariable.pushVariable reads when a name is bound again. Heads that are not symbols, or
 * whose names are not in the table, get the shared scopeNORMAL entry.
 */
package com.fenvetra.mexpr.language;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MSymbol;

import java.util.HashMap;

public class ScopingVisitorData {
	
	ScopeConstructData fNormal = new ScopeConstructData(ScopingVisitor.scopeNORMAL);
	
	private static ScopingVisitorData instance = null;
	
	public static ScopingVisitorData getInstance()
	{
		// Created on the first call; later calls return the same object.
		if (instance == null) instance = new ScopingVisitorData();
		return instance;
	}

	
	HashMap fScopingMap;
	
	class ScopeConstructData
	{
		/**
		 * One of the ScopingVisitor scope constants; it selects the branch taken in
		 * ScopingVisitor.visit(MNormal).
		 */
		int fScopingType;
		boolean fSubstituteInNested;
		boolean fAllowDuplicates;

		ScopeConstructData(int scopingType)
		{
			this(scopingType,false,false);
		}

		ScopeConstructData(int scopingType, boolean subs, boolean duplicates)
		{
			fScopingType = scopingType;
			fSubstituteInNested = subs;
			fAllowDuplicates = duplicates;
		}
	}


	private ScopingVisitorData() {
		fScopingMap = new HashMap();
	// List-based constructs, like Pattern, Function and the slots below, keep both flags false.
	fScopingMap.put("With",new ScopeConstructData(ScopingVisitor.scopeLIST));
	fScopingMap.put("Module",new ScopeConstructData(ScopingVisitor.scopeLIST));
	fScopingMap.put("Block",new ScopeConstructData(ScopingVisitor.scopeLIST));
	fScopingMap.put("DynamicModule",new ScopeConstructData(ScopingVisitor.scopeLIST));
	// Assignment, rule and Condition forms set both flags: a nested rebinding marks the outer
	// pattern variable used, and a name repeated in one pattern marks both bindings used.
	fScopingMap.put("Set",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	fScopingMap.put("SetDelayed",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	fScopingMap.put("Rule",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	fScopingMap.put("RuleDelayed",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	
	fScopingMap.put("UpSet",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	fScopingMap.put("UpSetDelayed",new ScopeConstructData(ScopingVisitor.scopeSETRULE,true,true));
	fScopingMap.put("TagSet",new ScopeConstructData(ScopingVisitor.scopeTAGSET,true,true));
	fScopingMap.put("TagSetDelayed",new ScopeConstructData(ScopingVisitor.scopeTAGSET,true,true));
	
	fScopingMap.put("Unset",new ScopeConstructData(ScopingVisitor.scopeUNSET,true,true));
	fScopingMap.put("TagUnset",new ScopeConstructData(ScopingVisitor.scopeTAGUNSET,true,true));
	fScopingMap.put("Pattern",new ScopeConstructData(ScopingVisitor.scopePATTERN));
	fScopingMap.put("Function",new ScopeConstructData(ScopingVisitor.scopeFUNCTION));
	fScopingMap.put("Slot",new ScopeConstructData(ScopingVisitor.scopeSLOT));
	fScopingMap.put("SlotSequence",new ScopeConstructData(ScopingVisitor.scopeSLOT));	
	fScopingMap.put("Condition",new ScopeConstructData(ScopingVisitor.scopeCONDITION,true,true));
	}
	
	public ScopeConstructData getScopingData(MExpr head)
	{
		if (!(head instanceof MSymbol))
			return fNormal;		
		String name = ((MSymbol)head).symbolName();	
		ScopeConstructData val = (ScopeConstructData)fScopingMap.get(name);
		if (val == null) return fNormal;
		return val;
	}
	

}
