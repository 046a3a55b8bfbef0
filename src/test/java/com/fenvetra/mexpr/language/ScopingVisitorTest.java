/*
 * Drives ScopingVisitor through Recorder, which logs each binding, use, release and slot as a
 * string. The tests then compare the joined log for Module, Block, Function, pattern and slot
 * input.
 */
package com.fenvetra.mexpr.language;

import static org.junit.Assert.assertEquals;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MOperator;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexprparser.MExprParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * ScopingVisitor through a subclass that reports its callbacks.
 */
public class ScopingVisitorTest {

	/**
	 * Logs callbacks in the order ScopingVisitor makes them.
	 */
	static class Recorder extends ScopingVisitor {
		List<String>	fLog = new ArrayList<String>();

		public boolean visitNormal( MNormal e )
		{
			return true;
		}

		public void visitSymbol( ScopedVariable var, String name, MSymbol sym )
		{
			// Operator symbols are skipped so the log holds only names. A null var means the name
			// is not bound by any enclosing construct.
			if( !(sym instanceof MOperator) )
				fLog.add( (var == null ? "free " : "use ") + name );
		}

		public void registerVariable( MSymbol sym, String name )
		{
			fLog.add( "bind " + name );
		}

		public void unregisterVariable( ScopedVariable var, MExpr head )
		{
			// Reports whether the variable was referenced while it was in scope.
			fLog.add( (var.isUsed() ? "used " : "unused ") + var.getName() );
		}

		/**
		 * Visits only the body and returns false. In the expected logs each scope's used or unused
		 * entries come after the uses in its body.
		 */
		public boolean visitScopingConstruct( MExpr body, List vars, MExpr e )
		{
			body.accept( this );
			return false;
		}

		public void addSlotVariable( MNormal e )
		{
			fLog.add( "slot " + e );
		}
	}

	static String scope( String s )
	{
		Recorder	visitor = new Recorder();

		new MExprParser().generate( s ).accept( visitor );
		return String.join( ", ", visitor.fLog );
	}

	@Test
	public void testModuleVariables()
	{
		// b is bound even though it has an initial value. c is free, and a and b are released in
		// binding order after the body.
		assertEquals( "bind a, bind b, use a, free c, used a, unused b", scope( "Module[{a, b = 1}, a + c]" ));
	}

	@Test
	public void testPatternVariables()
	{
		assertEquals( "bind x, bind y, use x, used x, unused y", scope( "f[x_, y_] := x" ));
		// A repeated pattern name is bound twice and each binding is released as used.
		assertEquals( "bind x, bind x, used x, used x", scope( "f[x_, x_] := 1" ));
		// The x in the Condition and the x on the right-hand side are separate scopes, each
		// binding x and marking it used.
		assertEquals( "bind x, use x, used x, use x, used x", scope( "x_ /; x > 0 :> x" ));
	}

	@Test
	public void testFunctionsAndSlots()
	{
		assertEquals( "bind u, use u, used u", scope( "Function[{u}, u + #]" ));
		// A pure function with a slot yields only the slot callback, with Slot[1] as its full
		// form.
		assertEquals( "slot Slot[1]", scope( "# + 1 &" ));
	}

	@Test
	public void testBlockInsideModule()
	{
		// Block's x ends up marking the outer Module's x as used. An inner Module's x instead
		// shadows it, leaving the outer x unused.
		assertEquals( "bind x, free Block, bind x, use x, used x, used x", scope( "Module[{x}, Block[{x}, x]]" ));
		assertEquals( "bind x, free Module, bind x, use x, used x, unused x", scope( "Module[{x}, Module[{x}, x]]" ));
	}
}
