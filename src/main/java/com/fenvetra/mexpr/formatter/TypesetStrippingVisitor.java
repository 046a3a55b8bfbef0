/*
 * Rewrites typeset box syntax in the input into plain linear text while copying everything else
 * through. Each compound node reaches visitExtended first. It converts typeset parentheses,
 * subscripts, superscripts, fractions and square roots and returns true, or sets startedQ and
 * defers to the base traversal. Gap text and symbol text pass through filterString, which drops
 * unescaped spaces and the \( \) markers and turns long names such as \[Rule] into operators;
 * strings lose their \< \> markers. setInput must run before reformat, since it also resets
 * startedQ.
 */
package com.fenvetra.mexpr.formatter;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;

/**
 *  Visitor that removes all typesetting nodes in an expression, preserving the
 *  original strings at the corresponding locations.
 */

public class TypesetStrippingVisitor extends FormattingVisitor {      
    /**
     * Stays false until a compound node other than a typeset paren has been visited. Until then a
     * typeset paren becomes no parentheses at all; after that each one becomes ( ). It is cleared
     * for each new input.
     */
    boolean startedQ = false;
    
    public TypesetStrippingVisitor()
    {
    }
    
    public void setInput(String input )
    {
        super.setInput( input );
        // Resets the paren state, so an earlier input does not decide whether the outermost
        // typeset paren gets brackets.
        startedQ = false;
    }
   
    /**
     * Returning true tells the base visit that this node's output is already written, so it skips
     * its own traversal.
     */
    public boolean visitExtended( MNormal e )
    {
        MExpr   h = e.head();
        int     len = e.length();
                    
        // A typeset paren does not set startedQ itself, so a stack of outer typeset parens before
        // any other node emits no brackets at all.
        if( h.sameQ(MExpr.TYPESETPARENexpr)  && len == 1 )
        {
            fixParen( e );
        }
        else if( h.sameQ(MExpr.TYPESETSUBSCRIPTexpr)  && len == 2 )
        {
            startedQ = true;
            // x\_\(1+3\) becomes Subscript[x,1+3]: each argument is unwrapped from its parens
            // before it is visited.
            binaryFullFormOperator( e, "Subscript" );
        }
        else if( h.sameQ(MExpr.TYPESETSUPERSCRIPTexpr)  && len == 2 )
        {
            startedQ = true;
            // Operands are not unwrapped here, so a typeset paren around an operand comes back
            // through fixParen and, once startedQ is set, becomes ( ).
            fixOperator( e, "^" );
        }    
        else if( h.sameQ(MExpr.TYPESETDIVIDEexpr)  && len == 2 )
        {
            startedQ = true;
            fixOperator( e, "/" );
        }
        else if( h.sameQ(MExpr.TYPESETSQRTexpr) && len == 1)
        {
            startedQ = true;
            unaryFullFormOperator( e, "Sqrt" );
        }
        else
        {
            startedQ = true;
            return false;
        }
        
        // signal that this node has been handled already.
        return true;        
    }
    
    void fixParen( MExpr e )
    {
        // Read before the children are visited, since visiting them can set startedQ.
        boolean addParen = startedQ;
        
        if( addParen )
        {
            appendString( "(" );
        }
        
        MExpr e1 = e.part(1);        
        
        // Adding 2 skips the two-character \( opener.
        int start = e.getCharStart() + 2;
        int end = e1.getCharStart();        
        addBetween( start, end );
        
        // Visiting the inner part of a plain paren skips that paren's own ( and ) characters. So
        // \((x+1)\) yields (x+1) rather than ((x+1)) when brackets are added, and x+1 before any
        // other node.
        if( e1.head().sameQ(MExpr.PARENexpr) && e1.length() == 1 )
        {
            e1.part(1).accept(this);
        }
        else
        {
            e1.accept(this);
        }
        
        // Up to the two-character \) closer.
        start = e1.getCharEnd() + 1;
        end = e.getCharEnd() - 1;
        addBetween( start, end );
                
        if( addParen )
        {
            appendString( ")" );
        }
    }
    
    /**
     * Peels any stack of single-argument typeset or plain parens; an expression with other than
     * one part is returned as is.
     */
    MExpr stripParens( MExpr e )
    {
        if( e.length() != 1 )
            return e;
            
        MExpr   h = e.head();
            
        if( h.sameQ(MExpr.TYPESETPARENexpr) || h.sameQ(MExpr.PARENexpr))
        {
            return stripParens(e.part(1));            
        }
        
        return e;
    }
    
    void fixSubscript( MExpr e )
    {
        appendString( "Subscript[" );
        
        MExpr eArg = e.part(1);
        eArg = stripParens( eArg );
        eArg.accept( this );
        
        appendString( "," );

        eArg = e.part(2);
        eArg = stripParens( eArg );        
        eArg.accept( this );
        
        appendString( "]" );
    }
   
    /**
     * Only the operands and the given operator are written, not the typeset text between them, so
     * x\^2 becomes x^2.
     */
    void fixOperator( MExpr e, String operator )
    {        
        e.part(1).accept( this );
        appendString( operator );
        e.part(2).accept( this );        
    }
    
    /**
     * Writes the operator name in full form around the single unwrapped argument, as in Sqrt[x].
     */
    void unaryFullFormOperator( MExpr e, String operator )
    {
        appendString( operator + "[" );
        
        MExpr eArg = e.part(1);
        eArg = stripParens( eArg );
        eArg.accept( this );
        
        appendString( "]" );
    }
   
    void binaryFullFormOperator( MExpr e, String operator )
    {
        appendString( operator + "[" );
        
        MExpr   eArg = e.part(1);
        eArg = stripParens( eArg );
        eArg.accept( this );
        
        appendString( "," );
        
        eArg = e.part(2);
        eArg = stripParens( eArg );        
        eArg.accept( this );
        
        appendString( "]" );
    }
   
    public void appendStringFilter( String inp, Object obj, int arg )
    {
        appendString( filterString( inp ));
    }
    
   
    /**
     * Overrides the base copy of gap text, so separators inside typeset input are filtered too.
     */
    void	addBetween(int start, int end )
    {
            String contents = fInputString.substring( start, end );
            appendString( filterString( contents ) );
    }	

    /**
     * Walks the text with a flag for a pending backslash. Unescaped spaces are dropped and escaped
     * ones kept, \t becomes a tab, and \( and \) vanish while plain parens stay. A doubled
     * backslash stays doubled, and \[ starts a long name. For example f[x_]\ :=\ 1 becomes f[x_]
     * := 1.
     */
    String filterString( String contents)
    {
        StringBuffer res = new StringBuffer();
        char array[] = contents.toCharArray();
        int     pos = 0;
        boolean backslash = false;
        
        while( pos < array.length )
        {
            int len  = 1;
            char ch = array[pos];
            
            switch( ch )
            {
            case ' ':
                if( backslash ){ res.append(ch); backslash = false;}
                break;
            case 't':
                if( backslash ){ res.append('\t'); backslash = false;}
                else res.append(ch);
                break;
            case '(':
                ;
            case ')':
                if( backslash ) backslash = false;
                else res.append(ch);
                break;
            case '\\':
                if( backslash ) {res.append('\\');res.append('\\'); backslash = false;}
                else backslash = true;
                break;
            case '[':
                if( backslash ) { len = processLongName( pos, array, res ); backslash = false;}
                else res.append(ch);
                break;
            default:
                res.append(ch);
                backslash = false;
                break;
            }
            
            // A long name advances pos past its closing bracket; every other character advances by
            // one.
            pos += len;
        }

        return res.toString();
    }
    
    /**
        strip the \< and \> markers inside a quoted string, keeping the quotes
    */
    String filterStringExpr( String contents )
    {
        int len;
        
        // Anything not wrapped in double quotes is returned unchanged.
        if( !(contents.startsWith("\"") && contents.endsWith("\"")) )
            return contents;
        
        len = contents.length();            
        contents = contents.substring( 1, len - 1 );
        
        // "\<abc\>" becomes "abc"; each marker is removed only where it sits right inside the
        // quotes.
        if( contents.startsWith("\\<") )
            contents = contents.substring( 2 );
            
        len = contents.length();            
        if( contents.endsWith("\\>") )
            contents = contents.substring( 0, len - 2 );
      
        return "\"" + contents + "\"";
    }
    
    /**
     * Returns how many characters the caller should advance from the [ at pos.
     */
    int processLongName( int pos, char array[], StringBuffer res )
    {
        for( int i = pos + 1; i < array.length; i++)
        {
            if( array[i] == ']' )
            {
                // For [Rule] at pos, name is Rule with len 4, and the return value 6 moves past
                // the closing bracket.
                int     len = i - (pos  + 1);
                String  name = new String( array, pos + 1, len );
        
                if( name.equals("IndentingNewLine"))
                {
                    res.append( '\n' );
                    res.append( getIndenting() );
                }
                else if( name.equals("Rule") )
                    res.append( "->" );
                else if( name.equals("RuleDelayed") )
                    res.append( ":>" );
                else if( name.equals("LeftDoubleBracket") )
                    res.append( "[[" );
                else if( name.equals("RightDoubleBracket") )
                    res.append( "]]" );
                else if( name.equals("Equal") )
                    res.append( "==" );
                else if( name.equals("NotEqual") )
                    res.append( "!=" );
                else if( name.equals("LessEqual") )
                    res.append( "<=" );
                else if( name.equals("GreaterEqual") )
                    res.append( ">=" );
                else if( name.equals("InvisibleSpace") )
                    res.append( " " ); 
                else if( name.equals("Infinity") )
                    res.append( "Infinity" );
                else
                {
                    // An unknown name is written back as \[ and only the bracket is consumed, so
                    // the name and ] are then copied one character at a time.
                    res.append( '\\' );
                    res.append( '[' );
                    return 1;
                }
                        
                return len + 2;
            }
        }
        
        res.append( '\\' );
        res.append( '[' );        
        return 1;
    }
    
    String   getIndenting()
    {
        // Empty here, so IndentingNewLine yields a bare newline.
        return "";
    }
    
    /**
     * visit the MString and strip off the \< and \> markers
     */
    public void 	visit(MString  e)
    {
        // A string without a source position writes nothing.
        if( e.getCharStart() == -1 )
            return;
        
        String  contents = fInputString.substring( e.getCharStart(), e.getCharEnd() + 1 );
		appendString(filterStringExpr(contents));
    }
    
    /**
     * visit the MSymbol and filter its typeset escapes
     */
    public void 	visit(MSymbol e)
    {
        if( e.getCharStart() == -1 )
            return;
        
        String  contents = fInputString.substring( e.getCharStart(), e.getCharEnd() + 1 );
		appendString( filterString( contents ));
    }   
}
