package com.fenvetra.mexpr.formatter;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MNormalSpecial;
import com.fenvetra.mexpr.MOperator;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexpr.visitors.MExprVisitor;

/**
 *  Formatting visitor used for reformatting expressions. This is the basic class that only
 * 
 *  * emits the same thing back into the buffer.
 *  * understands the tokens and functions specific to the end of MExpr output
 *  * understands the tokens and functions specific to the end of typeset output. Special handling can be added overriden functions;
 * 
 */
public class FormattingVisitor implements MExprVisitor {
	private StringBuffer	fBuffer;			/* buffer for output */
	String					fInputString;		/* input string being parsed */

	/**
	 * These are negative so they never clash with element indices, which run from 0 to length.
	 */
	public static final int	STARTEXPR = -1;
	public static final int	ENDEXPR = -2;
	public static final int	BEFOREENDEXPR = -3;

	public String toString()
	{
		return fBuffer.toString();
	}
	
	public void setInput(String input )
	{
		fInputString = input;
		fBuffer = new StringBuffer();
	}
	
	void	addAtom(MExpr e )
	{
		// A start of -1 marks a node with no source position, and such a node emits nothing.
		if( e.getCharStart() == -1 )
			return;
			
		// getCharEnd is inclusive, hence the +1. A start of 3 and an end of 5 copy the three
		// characters at 3..5.
		String contents = fInputString.substring( e.getCharStart(), e.getCharEnd() + 1 );

		appendStringAtom( contents );
	}

	public void 	reformat(MExpr e)
	{
		int		start = 0;
		int		end = e.getCharStart();
		
		// When the root has no position, the whole input is copied unchanged.
		if( end == -1 ) 
		{
			appendString( fInputString );
			return;
		}
		
		// Text before and after the root, such as leading comments, is copied so nothing outside
		// the expression is lost.
		addBetween( start, end );
		e.accept( this );

		start = e.getCharEnd() + 1;
		end = fInputString.length();
		
		addBetween( start, end );
	}
	
	public String getExprString( MExpr e ) 
	{ 
		if( e.getCharStart() == -1 )
			return null;
			
		return fInputString.substring( e.getCharStart(), e.getCharEnd() + 1 );
	} 
	
	public void 	visit(MInteger e)
	{
		addAtom(e);
	}

	/**
	 * visit the MReal
	 */
	public void 	visit(MReal e)
	{
		addAtom(e);
	}

	/**
	 * visit the MString
	 */
	public void 	visit(MString e)
	{
		addAtom(e);
	}

	/**
	 * visit the MSymbol
	 */
	public void 	visit(MSymbol e)
	{
		addAtom(e);
	}

	public void 	visit(MTypeset e)
	{
		addAtom(e);
	}
	
	public void appendStringAtom( String contents )
	{
		appendString( contents );
	}	
	
	public void appendStringFilter( String contents, Object obj, int arg )
	{
		appendString( contents );
	}
	
	/**
		For derived classes that want to do some special handling with a string.
	*/
	public void appendStringHook( String str )
	{
	}
	
	/**
		The final string that is emitted to the output buffer
	*/
	public final void appendString( String contents )
	{
		// Every emitted string passes through the hook, so subclasses see all output.
		appendStringHook( contents );		
		fBuffer.append( contents );
	}
	
	void	addBetween(int start, int end )
	{
		String contents = fInputString.substring( start, end );
		appendString( contents );
	}	

	/**
		initialize the pad object
	*/
	public Object padInitialize( MExpr head, MNormal e )
	{
		return null;
	}
	
	/**
		Called before each element is emitted, with the element index, and around the
		closing text with BEFOREENDEXPR and ENDEXPR. For deriving classes.
	*/
	public void padOutput( Object obj, int argIndex )
	{
	}
	
	/**
		Output for typeset elements
	*/
	void visitSpecial( MNormal e )
	{
		// Typeset forms are laid out in source order as operand, head, operand. The head is
		// therefore emitted between the operands, with the original gap text around it.
		MExpr	e2 = null;
		MExpr	h = e.head();
		MExpr	e1 = e.part(1);
				
		if( e.length() == 2 )
			e2 = e.part(2);
		
		e1.accept( this );
		int start = e1.getCharEnd() + 1;
		int end = h.getCharStart();

		addBetween( start, end );	
		
		h.accept( this );	
			
		if( e2 != null )
		{
			start = h.getCharEnd() + 1;
			end = e2.getCharStart();
	
			addBetween( start, end );	
	
			e2.accept( this );
		}
	}
	
	public boolean visitExtended( MNormal e )
	{
		return false;
	}

	/**
	 * visit the MNormal
	 */
	public boolean visit(MNormal e)
	{
		// True means the subclass already emitted this node, and nothing more is written.
		if( visitExtended( e ))
			return false;
			
		if( e instanceof MNormalSpecial )
		{
			visitSpecial( e );
			return false;	
		}

		MExpr 	h = e.head();
		boolean	isOperator = h instanceof MOperator;
		MExpr	elast = null;
		
		Object 	obj = padInitialize( h, e );
		
		// For operators the head text lives in the gaps between arguments, so part 0 is skipped.
		// For other heads the head is emitted as the first element.
		for( int i = isOperator ? 1 : 0; i <= e.length(); i++) {
			MExpr ei = e.part(i);

			if( ei.getCharStart() == -1 )
				continue;

			// The first gap starts at the node's own start, so any opening text before the first
			// part is kept.
			int start = elast == null ? e.getCharStart() : elast.getCharEnd() + 1;
			int end = ei.getCharStart();

			String contents = fInputString.substring( start, end );
			appendStringFilter( contents, obj, i );			

			padOutput( obj, i );

			ei.accept( this);
			elast = ei;
		}
		
		// The trailing text, such as a closing bracket, is emitted between the BEFOREENDEXPR and
		// ENDEXPR padding calls.
		padOutput( obj, BEFOREENDEXPR );

		int start = elast == null ? e.getCharStart() : elast.getCharEnd() + 1;
		int end = e.getCharEnd() + 1;

		String contents = fInputString.substring( start, end );
		appendStringFilter( contents, obj, ENDEXPR );			

		padOutput( obj, ENDEXPR );
		
		return false;
	}

	/**
	 * Returns the column of pos on its line, counting a tab as tabsize. For "a\n\tb", pos 3 with
	 * tabsize 4 gives 4. A newline at pos itself gives 0.
	 */
	public int distanceFromNewLine( int pos, int tabsize )
	{
		if( pos <= 0 )
			return 0;
			
		char[] 	chars = fInputString.toCharArray();
		int		i;
		int		retPos = -1;
		int		len = 0;
		
		for( i = pos; i >= 0; i -=1)
		{
			if( chars[i] == '\n' )
			{
				retPos = i;
				break;
			}
		}
		
		for( i = retPos + 1; i < pos; i++ )
		{
			if( chars[i] == '\t' )
				len += tabsize;
			else
				len++;
		}
		
		return len;
	}	
}
