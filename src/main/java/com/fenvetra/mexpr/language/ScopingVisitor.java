/*
 * Walks an expression tree, tracking which symbols enclosing scoping constructs bind, and leaves
 * the handling of symbols and constructs to subclasses through the abstract hooks. visit(MNormal)
 * asks ScopingVisitorData how a head scopes and gathers the bound names, either from a variable
 * list or, while patternVars is non-null, from Pattern forms in a left-hand side. It pushes them
 * into localVarStack by name, passes the scoped argument to visitScopingConstruct, then pops them.
 * Symbols met meanwhile mark their innermost binding used, and unregisterVariable sees each
 * binding before it is dropped.
 */
package com.fenvetra.mexpr.language;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexpr.visitors.MExprVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class ScopingVisitor implements MExprVisitor {
	
	static final int scopeNORMAL    	= 0;
	static final int scopeLIST    	= 1;
	static final int scopeSETRULE   	= 2;
	static final int scopeTAGSET    	= 3;
	static final int scopeUNSET	    	= 4;  // Unset (one arg only)
	static final int scopeTAGUNSET	    = 5;  // TagUnset
	static final int scopePATTERN		= 6;
	static final int scopeFUNCTION 	    = 7;
	static final int scopeSLOT	    	= 8;
	static final int scopeCONDITION	    = 9; // 	var _ /; test
	
	ScopingVisitorData visitorData;
	static MExpr BlockExpr	= new MSymbol("Block");
	static MExpr  ModuleExpr	= new MSymbol("Module");
		
	public String getSymbolName(MSymbol sym) {
		return sym.symbolName();
	}
	
	public void addSlotVariable(MNormal e) { // does nothing by default
		return;
	}
	
	/**
	 * Set by getListVars when the variable specification is not a List, or an entry is neither a
	 * symbol nor an allowed assignment; such entries are skipped.
	 */
	boolean error;
	
	public class VariableName
	{
		MSymbol varSym;
		String varName;
		boolean canBindSequence;
		boolean isUsed;
		
		VariableName(MSymbol sym, String name)
		{
			varSym = sym;
			varName = name;
			canBindSequence = false;
			isUsed = false;
		}
		
		public MSymbol getMSymbol()
		{
			return varSym;
		}
		
		public String toString()
		{
			return(varName);
		}
	}
	
	/**
	 * Maps a name to its ScopedVariable. An entry is removed when its last binding is popped, so
	 * an empty map means no enclosing scope.
	 */
	HashMap localVarStack = new HashMap();

	public abstract boolean visitNormal(MNormal a);
	public abstract void visitSymbol(ScopedVariable currentVar, String name, MSymbol sym);
	
	public abstract void registerVariable(MSymbol sym, String name);
	public abstract void unregisterVariable(ScopedVariable currentVar, MExpr e);

	public abstract boolean visitScopingConstruct(MExpr modifiedBody, List vars, MExpr e);
	
	/**
	 * Null outside pattern collection; while non-null, Pattern forms add their variables here
	 * instead of opening a scope of their own.
	 */
	List patternVars = null;
	MNormal patternConstruct = null;	
	/**
	 * Non-null while visiting the body of a slot function, so that Slot and SlotSequence go to
	 * addSlotVariable.
	 */
	MNormal slotRoot = null;

	public ScopingVisitor()
	{
		visitorData = ScopingVisitorData.getInstance();
	}

	/**
	 * Example: for Module[{x, y = f[x]}, body] it returns VariableName entries for x and y, and
	 * visits f[x] while neither is pushed yet, so that x there resolves to any enclosing binding.
	 */
	List getListVars(MNormal con, MExpr e, boolean allowAssign)
	{
		if (!e.head().sameQ(MExpr.LISTexpr))
		{
			error = true;
			return(new ArrayList());
		}

		List vars = new ArrayList(e.length());
		
		for(int i=1;i<=e.length();i++)
		{
			MExpr ei = e.part(i);
			MSymbol msym = null;		
			MExpr eAssign = null;
			if (ei instanceof MSymbol)
				msym = (MSymbol)ei;
			else if (allowAssign && (ei.head().sameQ(MExpr.SETexpr) || ei.head().sameQ(MExpr.SETDELAYEDexpr)) && ei.length() == 2 && ei.part(1) instanceof MSymbol)
			{
				msym = (MSymbol)ei.part(1);
				eAssign = ei.part(2);
			}
			else
			{
				error = true;
				continue;
			}
			String symName = getSymbolName(msym); 			
			registerVariable(msym, symName);
			vars.add(new VariableName(msym,symName));
			if (eAssign != null)
				eAssign.accept(this);
		}

		return vars;
	}

	List getPatternVars(MNormal e, MExpr pattExpr)
	{
		List o_patternVars = patternVars;
		MNormal o_patternConstruct = patternConstruct;			
		patternConstruct = e;
		patternVars = new ArrayList();
		pattExpr.accept(this);
	
		List n_patternVars = patternVars;
		patternConstruct = o_patternConstruct;			
		patternVars = o_patternVars;
		
		return n_patternVars;
	}

	void processSlotFunction(MNormal root, MExpr body)
	{
		MNormal o_root = slotRoot;
		
		slotRoot = root;
		body.accept(this);
		slotRoot = o_root;
	}

	/**
	 * Handles lhs /; test met while a pattern is being collected. The body's pattern variables go
	 * into a fresh list, are bound around the test so that names there resolve to them, and are
	 * then handed on to the enclosing collection.
	 */
	void processCondition(MNormal e, ScopingVisitorData.ScopeConstructData data)
	{
		MExpr body = e.part(1);
		MExpr test = e.part(2);
		
		List o_patternVars = patternVars;
		patternVars = new ArrayList();
		body.accept(this);
		List n_patternVars = patternVars;
		patternVars = o_patternVars;
	
		pushVars(n_patternVars, data, e);	

		test.accept(this);
		Iterator iter = n_patternVars.iterator();
		while(iter.hasNext())
		{
			VariableName varN = (VariableName)iter.next();
			String symName = varN.varName;
			ScopedVariable scopeVar = (ScopedVariable)localVarStack.get(symName);
			// popVars below discards this binding, so its use in the test is kept on the
			// VariableName; pushVars copies it when the enclosing construct binds the name again.
			if (scopeVar.isUsed())
				varN.isUsed = true; 				
		}
		
		popVars(n_patternVars, e.head());
		patternVars.addAll(n_patternVars);
	}

	
	void pushVars(List vars, ScopingVisitorData.ScopeConstructData data, MNormal e) {
		Iterator iter = vars.iterator();
		while(iter.hasNext())
		{
			VariableName varN = (VariableName)iter.next();
			MSymbol sym = varN.varSym;
			String symName = varN.varName;
			boolean bind = varN.canBindSequence;
			ScopedVariable loc = (ScopedVariable) localVarStack.get(symName);
			// A name repeated in one list reaches pushVariable with the same construct, e.g. f[x_,
			// x_] := ..., where Set allows duplicates and both bindings become used.
			if (loc == null) {
				loc = new ScopedVariable(sym, symName, e, bind, data);
				localVarStack.put(symName, loc);
			} else {
				loc.pushVariable(sym, symName, e, bind, data);
			}

		if (varN.isUsed)
			loc.setUsed(true);		
		}
	}

	void popVars(List vars, MExpr head) {
		Iterator iter = vars.iterator();
		while(iter.hasNext())
		{
			VariableName varN = (VariableName)iter.next();
			String symName = varN.varName;
			ScopedVariable loc = (ScopedVariable) localVarStack.get(symName);
			// Called before popping, so the subclass still sees the binding being removed.
			unregisterVariable(loc, head);
			// A used Block variable that shadows an unused Module variable of the same name marks
			// the Module binding used too.
			if (head.sameQ(BlockExpr) && loc.isUsed() &&
					loc.prevMatches(ModuleExpr) && !loc.prevIsUsed()) {
				loc.prevSetUsed(true);
			}
			if (loc.popVariable()) localVarStack.remove(symName);
		}
	}


	public void visit(MSymbol e)
	{

		// With no enclosing bindings, visitSymbol is not called at all, and it receives a null var
		// for a symbol no construct binds.
		if (!hasLocalVariables())
			return;
		
        String name = getSymbolName(e);
		ScopedVariable var = getScopedVariable(name);
		if (var != null)
			var.setUsed(true);
		visitSymbol(var,name,e);
	}


	/**
	 * Returns false when the children were handled here, otherwise whatever visitNormal returns; a
	 * case whose conditions fail falls through to visitNormal.
	 */
	public boolean visit(MNormal e)
	{	
		List vars = null;
		MExpr h = e.head();	
		int arg=0;
		int len = e.length();
		
		ScopingVisitorData.ScopeConstructData data = visitorData.getScopingData(h);
		switch (data.fScopingType) {
		
		case scopeLIST:
		{ // list based scoping constructs
			if (len >= 2)
			{
				h.accept(this);
				arg = 2;
				vars = getListVars(e,e.part(1),true);					
			}					
		}
		break;
		case scopeSETRULE:
		{ // Set, Rule, UpSet and their delayed forms
			// A rule or assignment inside a left-hand side already being collected does not open a
			// new scope.
			if (len == 2 && patternVars == null)
			{
				h.accept(this); 
				arg=2;
				vars = getPatternVars(e,e.part(1));				
			}
		}
		break;
		case scopeTAGSET:
		{
			if (len == 3 && patternVars == null)
			{
				h.accept(this);
				e.part(1).accept(this);
				arg = 3;
				vars = getPatternVars(e,e.part(2));				
			}
		}
		break;
		case scopeUNSET:
		{
			if (len == 1 && patternVars == null)
			{
				h.accept(this);
				// Unset and TagUnset have no body, so arg = -1 skips the push and the variables
				// are only collected.
				arg = -1;
				vars = getPatternVars(e,e.part(1));				
			}
		}
		break;					
		case scopeTAGUNSET:
		{
			if (len == 2 && patternVars == null)
			{
				h.accept(this);
				e.part(1).accept(this);
				arg = -1;
				vars = getPatternVars(e,e.part(2));				
			}
		}
		break;		
		case scopePATTERN:
		{
			if (len == 2 && patternVars != null)
			{
				if (e.part(1) instanceof MSymbol) { // must be
					MSymbol msym = (MSymbol)e.part(1);
					String symName = getSymbolName(msym); 					
					registerVariable(msym, symName);
					VariableName varN = new VariableName(msym,symName);
					if (isSequencePattern(e.part(2)))
						varN.canBindSequence = true;
					// these are pushed in getPatternVars
					patternVars.add(varN);
					// Visiting the pattern part also collects nested named patterns, e.g. y and z
					// in x:(y_ | z_).
					e.part(2).accept(this);
					return false;
				}
			}
		}
		break;				
		case scopeFUNCTION:
		{					
			if (len == 1)
			{
				processSlotFunction(e,e.part(1));
				return false;
			}
			else if (len > 1)
			{
				MExpr varArg = e.part(1);
				// A single variable, Function[x, body], is wrapped as {x} so that both forms share
				// getListVars.
				if (!varArg.head().sameQ(MExpr.LISTexpr))
					varArg = new MNormal(MExpr.LISTexpr, varArg);
				vars = getListVars(e,varArg, false);
				arg = 2;
			}
		}
		break;	
		case scopeSLOT:
		{ // Slot and SlotSequence
			if (len == 1 && slotRoot != null)
			{
				addSlotVariable(e);
				return false;
			}
		}
		break;
		case scopeCONDITION:
		{
			if (len == 2  && patternVars == null)
			{
				h.accept(this); 
				arg=2;
				vars = getPatternVars(e,e.part(1));				
			}
			else if (len == 2)
			{
				processCondition(e,data);
				return false;
			}
		}
		break;
		default:
		 break; 
		}	
								
		if (vars != null && arg >= 0)
		{
			pushVars(vars,data,e);
			visitScopingConstruct(e.part(arg),vars,e);
			popVars(vars,h);
			
			return false;
		}
		
		return visitNormal(e);
	}
		
	public HashMap getVariableMap()
	{
	    Iterator iter = localVarStack.values().iterator();
	    HashMap res = new HashMap();
	    while(iter.hasNext())
	    {
	    	ScopedVariable var = (ScopedVariable)iter.next();
	    	res.put(var.getName(), var.getConstruct());
	    }
	    return res;
	}
	
	/**
	 * Example: x__ is Pattern[x, BlankSequence[]], whose second part has head BlankSequence, so
	 * true; PatternTest[BlankNullSequence[], f] recurses into its first part and is also true; x_
	 * gives false.
	 */
	boolean isSequencePattern(MExpr e)
	{
		MExpr h = e.head();	
		// patterns that can match multiple subexpressions
		if (h.sameQ(MExpr.BLANKSEQUENCEexpr) || h.sameQ(MExpr.BLANKNULLSEQUENCEexpr) || h.sameQ(MExpr.REPEATEDexpr) || h.sameQ(MExpr.REPEATEDNULLexpr))
			return true;
		else if (e.length() < 1)
			return false;
		
		MExpr arg1 = e.part(1);
		
		if (h.sameQ(MExpr.PARENexpr) || h.sameQ(MExpr.OPTIONALexpr) || h.sameQ(MExpr.PATTERNTESTexpr) || h.sameQ(MExpr.CONDITIONexpr))
			return isSequencePattern(arg1);
		else
			return false;
	}
	
    public ScopedVariable getScopedVariable(String name)
    {
    	return (ScopedVariable)localVarStack.get(name);
    }
		
	public boolean hasLocalVariables()
	{
		return localVarStack.size() != 0;
	}
	
	public boolean isLocalVariable(MSymbol e)
	{
		return localVarStack.get(e.symbolName()) != null;
	}
	
    public void visit(MInteger a){}   
    public void visit(MString a){}    
    public void visit(MReal a){}
    public void visit(MTypeset a){}


}
