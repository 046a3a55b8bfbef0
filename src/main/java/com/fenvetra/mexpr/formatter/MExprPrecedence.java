/*
 * Decides whether an operator expression nested inside another needs parentheses by comparing
 * precedences looked up by head name. needsParen resolves both heads through getPrecedence, which
 * fills a shared static table on first use via initialize and add. Names absent from the table
 * count as NOVALUE.
 */
package com.fenvetra.mexpr.formatter;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MOperator;

import java.util.HashMap;
import java.util.Map;

/**
 *    This class implements functions to check the precedence of
 *    MExpr operators in order to determine whether or not parentheses
 *    should be placed around an expression.
 */
public class MExprPrecedence {
    
    /**
     * Maps operator names to Integer precedences, a higher number binding tighter; null until the
     * first lookup.
     */
    static Map fPrecedenceTable = null;
    
    /**
     * The sentinels are negative, so they cannot collide with the positive precedences stored in
     * the table.
     */
    static final int MAXVALUE =   -1;
    static final int NOVALUE =   -2;
    static final int NOPAREN =   -3;
        
    public MExprPrecedence() {      
    }
  
  /**
   *   Returns true if the innerHeadString should be enclosed in
   *   parentheses if appearing as the operator of the argument
   *   of an operator whose head is outerHeadString.
   */
    public static boolean needsParen( MExpr innerHead, MExpr outerHead ) 
    {
        // Only operator heads are compared; any other head never gets parentheses.
        if( !(innerHead instanceof MOperator) || !(outerHead instanceof MOperator))
        	return false;
            
        // The head's string form is the lookup key, so it must match table names such as Plus.
        int precInner = getPrecedence(innerHead.toString());
        int precOuter = getPrecedence(outerHead.toString());
        
        if( precInner == MAXVALUE )
        	return false;
        	
    	if( precOuter == MAXVALUE )
    		return true;
    		
    	// Checked before NOPAREN, so an unlisted or NOVALUE operator on either side forces
    	// parentheses even around a List. For example, inner List with outer StringJoin gives
    	// true.
    	if( precInner == NOVALUE || precOuter == NOVALUE )
    		return true;

    	if( precInner == NOPAREN || precOuter == NOPAREN )
    		return false;

        // Ties parenthesize: inner Plus (310) under outer Times (400) gives true, inner Times
        // under Plus gives false, and Plus under Subtract (both 310) gives true.
        return( precInner <= precOuter );
    }
    

    static int getPrecedence(String name) {
        // The table is built once, on the first call.
        if( fPrecedenceTable == null )
            initialize();
        
        Integer entry = (Integer)fPrecedenceTable.get(name);
        
        if (entry == null)
            return NOVALUE;
        else
            return entry.intValue();        
    }

   /**
    * Fills the operator precedence table.
    */  
    static void initialize()
    {
        fPrecedenceTable = new HashMap();
        
        // Parenthesis and List never need parentheses unless the other side has no value.
        add("Parenthesis",      NOPAREN );
        add("List",             NOPAREN );
        add("Blank",            760);
        add("BlankSequence",    760);
        add("BlankNullSequence",760);
        add("MessageName",      750);
        add("Slot",             740);
        add("Get",              720);
        add("Put",              720);
        add("PutAppend",        720);
        add("PatternTest",      680);
        add("Information",      680);
        add("InformationLong",  680);
        add("Part",             670);
        add("Increment",        660);
        add("PreIncrement",     660);
        add("PreDecrement",     660);
        add("Decrement",        660);
        add("Map",              620);
        add("MapAll",           620);
        add("Apply",            620);
        add("ApplyOne",         620);
        add("Factorial",        610);
        add("Factorial2",       610);
        add("Derivative",       605);
        add("Derivative1",      605);
        add("Join",             600);
        add("Power",            590);
        add("Dot",              490);
        add("Minus",            480);
        add("Divide",           470);
        add("Reciprocal",       470);
        add("Times",            400);
        add("Plus",             310);
        add("Subtract",         310);
        add("Span",             305);
        add("Equal",            290);
        add("Unequal",          290);
        add("Greater",          290);
        add("Less",             290);
        add("GreaterEqual",     290);
        add("LessEqual",        290);
        add("SameQ",            260);
        add("UnsameQ",          260);
        add("Not",              230);
        add("And",              215);
        add("Or",               215);
        add("Repeated",         170);
        add("RepeatedNull",     170);
        add("Alternatives",     160);
        add("Pattern",          150);
        add("Optional",         140);
        add("Condition",        130);
        add("Rule",             120);
        add("RuleDelayed",      120);
        add("ReplaceAll",       110);
        add("AddTo",            100);
        add("SubtractFrom",     100);
        add("TimesBy",          100);
        add("DivideBy",         100);
        add("Function",          90);
        add("Set",               40);
        add("SetDelayed",        40);
        add("UpSet",             40);
        add("UpSetDelayed",      40);
        add("TagSet",            40);
        add("TagSetDelayed",     40);
        add("Put",               30);
        add("CompoundExpression",10);
        // These two names map to NOVALUE, which needsParen treats like a missing name.
        add("StringJoin",       NOVALUE);
        add("StringExpression", NOVALUE);
    }
       
    
    static void add( String name, int i )
    {
        // A repeated name replaces the earlier value.
        fPrecedenceTable.put( name, new Integer( i ));
    }
}
