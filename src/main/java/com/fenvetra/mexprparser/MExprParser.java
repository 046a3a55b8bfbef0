package com.fenvetra.mexprparser;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexpr.MInteger;
import com.fenvetra.mexpr.MNormal;
import com.fenvetra.mexpr.MNormalSpecial;
import com.fenvetra.mexpr.MOperator;
import com.fenvetra.mexpr.MReal;
import com.fenvetra.mexpr.MString;
import com.fenvetra.mexpr.MSymbol;
import com.fenvetra.mexpr.MTypeset;
import com.fenvetra.mexprparser.MExprLexer.Token;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses M source text into an MExpr tree by operator precedence. Every node built from the text
 * keeps the range of its own characters, so whitespace and comments lie in the gaps between parts.
 * At the top level a newline ends an expression that is complete; several top-level expressions
 * come back as one CompoundExpression.
 */
public class MExprParser {

	/**
	 * Thrown on a syntax error, and caught by generate.
	 */
	static class SyntaxError extends RuntimeException {
		SyntaxError( String message )
		{
			super( message );
		}
	}

	static final int	LEFT = 0;
	static final int	RIGHT = 1;
	static final int	FLAT = 2;
	static final int	POSTFIX = 3;
	static final int	SPECIAL = 4;

	/**
	 * An infix or postfix operator: the head it builds, its precedence and how it groups.
	 */
	static class Operator {
		String	fName;
		int		fPrecedence;
		int		fKind;

		Operator( String name, int precedence, int kind )
		{
			fName = name;
			fPrecedence = precedence;
			fKind = kind;
		}
	}

	static final Map<String, Operator>	fInfix = new HashMap<String, Operator>();
	static final Operator	PATTERN = new Operator( "Pattern", 150, LEFT );
	static final Operator	OPTIONAL = new Operator( "Optional", 140, LEFT );
	static final List<String>	PRIMARY = Arrays.asList( MExprLexer.SYMBOL, MExprLexer.INTEGER,
		MExprLexer.REAL, MExprLexer.STRING, MExprLexer.BLANK, MExprLexer.SLOT, MExprLexer.OUT );
	static final List<String>	OPENERS = Arrays.asList( "(", "{", "\\(", "\\@" );
	static final List<String>	PREFIX = Arrays.asList( "-", "!", "++", "--", "<<" );

	static void add( String text, String name, int precedence, int kind )
	{
		fInfix.put( text, new Operator( name, precedence, kind ));
	}

	static {
		add( "[", "", 1000, SPECIAL );
		add( "[[", "Part", 1000, SPECIAL );
		add( "\\_", "", 800, SPECIAL );
		add( "\\^", "", 800, SPECIAL );
		add( "\\/", "", 790, SPECIAL );
		add( "::", "MessageName", 750, LEFT );
		add( "?", "PatternTest", 680, LEFT );
		add( "++", "Increment", 660, POSTFIX );
		add( "--", "Decrement", 660, POSTFIX );
		add( "@", "", 640, SPECIAL );
		add( "~", "", 630, SPECIAL );
		add( "/@", "Map", 620, RIGHT );
		add( "//@", "MapAll", 620, RIGHT );
		add( "@@", "Apply", 620, RIGHT );
		add( "!", "Factorial", 610, POSTFIX );
		add( "'", "Derivative", 605, POSTFIX );
		add( "<>", "StringJoin", 600, FLAT );
		add( "^", "Power", 590, RIGHT );
		add( ".", "Dot", 490, FLAT );
		add( "/", "Divide", 470, LEFT );
		add( "*", "Times", 400, FLAT );
		add( "+", "Plus", 310, FLAT );
		add( "-", "Subtract", 310, LEFT );
		add( ";;", "Span", 305, LEFT );
		add( "==", "Equal", 290, FLAT );
		add( "!=", "Unequal", 290, LEFT );
		add( ">", "Greater", 290, LEFT );
		add( "<", "Less", 290, LEFT );
		add( ">=", "GreaterEqual", 290, LEFT );
		add( "<=", "LessEqual", 290, LEFT );
		add( "===", "SameQ", 260, FLAT );
		add( "=!=", "UnsameQ", 260, LEFT );
		// And binds tighter than Or.
		add( "&&", "And", 216, FLAT );
		add( "||", "Or", 215, FLAT );
		add( "..", "Repeated", 170, POSTFIX );
		add( "...", "RepeatedNull", 170, POSTFIX );
		add( "|", "Alternatives", 160, FLAT );
		add( "~~", "StringExpression", 135, FLAT );
		add( "/;", "Condition", 130, LEFT );
		add( "->", "Rule", 120, RIGHT );
		add( ":>", "RuleDelayed", 120, RIGHT );
		add( "/.", "ReplaceAll", 110, LEFT );
		add( "//.", "ReplaceRepeated", 110, LEFT );
		add( "+=", "AddTo", 100, LEFT );
		add( "-=", "SubtractFrom", 100, LEFT );
		add( "*=", "TimesBy", 100, LEFT );
		add( "/=", "DivideBy", 100, LEFT );
		add( "&", "Function", 90, POSTFIX );
		add( "//", "", 70, SPECIAL );
		add( "=", "Set", 40, RIGHT );
		add( ":=", "SetDelayed", 40, RIGHT );
		add( "^=", "UpSet", 40, RIGHT );
		add( "^:=", "UpSetDelayed", 40, RIGHT );
		add( "=.", "Unset", 40, POSTFIX );
		add( "/:", "", 40, SPECIAL );
		add( ">>", "Put", 30, SPECIAL );
		add( ">>>", "PutAppend", 30, SPECIAL );
		add( ";", "CompoundExpression", 10, SPECIAL );
	}

	boolean			fTypesetParse;
	boolean			fParseError;
	List<Token>		fTokens;
	int				fIndex;
	/** brackets, braces, parentheses and typeset groups open at the current token */
	int				fDepth;

	public MExprParser()
	{
		this( false );
	}

	/**
	 * With typesetParse set, the input is typeset text without the outer \( \) group, so the
	 * typeset escapes are read everywhere.
	 */
	public MExprParser( boolean typesetParse )
	{
		fTypesetParse = typesetParse;
	}

	public boolean isParseError()
	{
		return fParseError;
	}

	/**
	 * Returns the parsed expression, or null after a syntax error. Input of only whitespace and
	 * comments gives the symbol Null with no position.
	 */
	public MExpr generate( String input )
	{
		fParseError = false;
		try {
			fTokens = new MExprLexer( input, fTypesetParse ).tokens();
			fIndex = 0;
			fDepth = 0;
			return parseTop();
		} catch( SyntaxError e ) {
			fParseError = true;
			return null;
		}
	}

	MExpr parseTop()
	{
		MNormal		all = new MNormal( new MOperator( "CompoundExpression" ));

		if( peek().fType == MExprLexer.EOF )
			return new MSymbol( "Null" );

		while( peek().fType != MExprLexer.EOF )
		{
			if( all.length() > 0 && !peek().fNewlineBefore )
				throw unexpected();
			all.append( parseExpr( 0 ));
		}
		if( all.length() == 1 )
			return all.part( 1 );
		return ranged( all, all.part( 1 ).getCharStart(), all.part( all.length() ).getCharEnd() );
	}

	Token peek()
	{
		return fTokens.get( fIndex );
	}

	Token next()
	{
		Token	t = peek();

		if( t.fType != MExprLexer.EOF )
			fIndex++;
		return t;
	}

	Token expect( String text )
	{
		if( !isOperator( peek(), text ))
			throw unexpected();
		return next();
	}

	boolean isOperator( Token t, String text )
	{
		return t.fType == MExprLexer.OPERATOR && t.fText.equals( text );
	}

	SyntaxError unexpected()
	{
		Token	t = peek();

		return new SyntaxError( t.fType == MExprLexer.EOF ? "unexpected end of input" : "unexpected " + t.fText + " at " + t.fStart );
	}

	boolean startsPrimary( Token t )
	{
		return PRIMARY.contains( t.fType ) || (t.fType == MExprLexer.OPERATOR && OPENERS.contains( t.fText ));
	}

	boolean startsExpression( Token t )
	{
		return startsPrimary( t ) || (t.fType == MExprLexer.OPERATOR && PREFIX.contains( t.fText ));
	}

	static MExpr ranged( MExpr e, int start, int end )
	{
		e.setCharRange( start, end );
		return e;
	}

	static MExpr normal( String name, MExpr arg, int start, int end )
	{
		return ranged( new MNormal( new MOperator( name ), arg ), start, end );
	}

	static MExpr binary( String name, MExpr left, MExpr right )
	{
		MNormal		e = new MNormal( new MOperator( name ), left );

		e.append( right );
		return ranged( e, left.getCharStart(), right.getCharEnd() );
	}

	/**
	 * Parses an expression whose operators bind tighter than rbp.
	 */
	MExpr parseExpr( int rbp )
	{
		MExpr	left = parsePrefix();

		while( !(fDepth == 0 && peek().fNewlineBefore) )
		{
			MExpr	e = parseInfix( left, rbp );

			if( e == null )
				break;
			left = e;
		}
		return left;
	}

	MExpr parsePrefix()
	{
		Token	t = next();
		String	text = t.fText;
		MExpr	e;

		switch( t.fType ) {
		case MExprLexer.SYMBOL:
			e = ranged( new MSymbol( text ), t.fStart, t.fEnd );
			if( peek().fType == MExprLexer.BLANK && peek().fStart == t.fEnd + 1 )
				return optional( binary( "Pattern", e, blank( next() )));
			return e;
		case MExprLexer.BLANK:
			return optional( blank( t ));
		case MExprLexer.INTEGER:
			return ranged( new MInteger( text ), t.fStart, t.fEnd );
		case MExprLexer.REAL:
			return ranged( new MReal( text ), t.fStart, t.fEnd );
		case MExprLexer.STRING:
			return ranged( new MString( text ), t.fStart, t.fEnd );
		case MExprLexer.SLOT:
		case MExprLexer.OUT:
			return slot( t );
		case MExprLexer.OPERATOR:
			break;
		default:
			fIndex--;
			throw unexpected();
		}

		switch( text ) {
		case "(":
			e = parseGroup( ")" );
			return normal( "Parenthesis", e, t.fStart, lastEnd() );
		case "{":
			MNormal		list = new MNormal( MExpr.LISTexpr );
			parseSequence( list, "}" );
			return ranged( list, t.fStart, expect( "}" ).fEnd );
		case "\\(":
			e = parseGroup( "\\)" );
			return ranged( new MNormal( typeset( t ), e ), t.fStart, lastEnd() );
		case "\\@":
			e = parseExpr( 800 );
			return ranged( new MNormal( typeset( t ), e ), t.fStart, e.getCharEnd() );
		case "<<":
			Token	file = next();
			return normal( "Get", ranged( new MString( file.fText ), file.fStart, file.fEnd ), t.fStart, file.fEnd );
		case "-":
			e = parseExpr( 480 );
			return normal( "Minus", e, t.fStart, e.getCharEnd() );
		case "!":
			e = parseExpr( 230 );
			return normal( "Not", e, t.fStart, e.getCharEnd() );
		case "++":
		case "--":
			e = parseExpr( 660 );
			return normal( text.equals( "++" ) ? "PreIncrement" : "PreDecrement", e, t.fStart, e.getCharEnd() );
		default:
			fIndex--;
			throw unexpected();
		}
	}

	int lastEnd()
	{
		return fTokens.get( fIndex - 1 ).fEnd;
	}

	/**
	 * The expression inside a pair of brackets, followed by the closer, which is consumed.
	 */
	MExpr parseGroup( String closer )
	{
		fDepth++;
		MExpr	e = parseExpr( 0 );
		expect( closer );
		fDepth--;
		return e;
	}

	/**
	 * Comma-separated parts up to the closer, which is left for the caller.
	 */
	void parseSequence( MNormal e, String closer )
	{
		if( isOperator( peek(), closer ))
			return;
		fDepth++;
		e.append( parseExpr( 0 ));
		while( isOperator( peek(), "," ))
		{
			next();
			e.append( parseExpr( 0 ));
		}
		fDepth--;
	}

	MTypeset typeset( Token t )
	{
		return (MTypeset) ranged( new MTypeset( t.fText ), t.fStart, t.fEnd );
	}

	/**
	 * _, __ or ___, with a head written right after it.
	 */
	MExpr blank( Token t )
	{
		String	name = new String[] { "Blank", "BlankSequence", "BlankNullSequence" }[t.fText.length() - 1];
		MNormal	e = new MNormal( new MOperator( name ));
		int		end = t.fEnd;

		if( peek().fType == MExprLexer.SYMBOL && peek().fStart == t.fEnd + 1 )
		{
			Token	h = next();
			e.append( ranged( new MSymbol( h.fText ), h.fStart, h.fEnd ));
			end = h.fEnd;
		}
		return ranged( e, t.fStart, end );
	}

	/**
	 * A point right after a blank, as in x_., makes the pattern optional.
	 */
	MExpr optional( MExpr e )
	{
		if( !isOperator( peek(), "." ) || peek().fStart != e.getCharEnd() + 1 )
			return e;
		return normal( "Optional", e, e.getCharStart(), next().fEnd );
	}

	/**
	 * #, #n, ## and ##n are Slot[1], Slot[n], SlotSequence[1] and SlotSequence[n]; %, %%, %% ... and
	 * %n are Out[], Out[-2], ... and Out[n]. A number written in the token keeps its position.
	 */
	MExpr slot( Token t )
	{
		String	text = t.fText;
		char	mark = text.charAt( 0 );
		int		marks = 0;

		while( marks < text.length() && text.charAt( marks ) == mark )
			marks++;

		MNormal	e = new MNormal( new MOperator( mark == '%' ? "Out" : marks == 1 ? "Slot" : "SlotSequence" ));

		if( marks < text.length() )
			e.append( ranged( new MInteger( text.substring( marks )), t.fStart + marks, t.fEnd ));
		else if( mark == '#' )
			e.append( new MInteger( "1" ));
		else if( marks > 1 )
			e.append( new MInteger( "-" + marks ));
		return ranged( e, t.fStart, t.fEnd );
	}

	/**
	 * Extends left by the operator at the current token when it binds tighter than rbp; returns
	 * null when it does not, or when no operator follows.
	 */
	MExpr parseInfix( MExpr left, int rbp )
	{
		Token		t = peek();
		Operator	op = t.fType == MExprLexer.OPERATOR ? fInfix.get( t.fText ) : null;
		boolean		implied = false;

		if( isOperator( t, ":" ))
			op = left instanceof MSymbol ? PATTERN : OPTIONAL;
		else if( op == null && startsPrimary( t ))
		{
			// juxtaposition, as in a b or 2x, is Times
			op = fInfix.get( "*" );
			implied = true;
		}
		if( op == null || op.fPrecedence <= rbp )
			return null;
		if( !implied )
			next();

		MExpr	right;
		int		start = left.getCharStart();

		switch( op.fKind ) {
		case POSTFIX:
			return normal( op.fName, left, start, t.fEnd );
		case RIGHT:
			return binary( op.fName, left, parseExpr( op.fPrecedence - 1 ));
		case LEFT:
			return binary( op.fName, left, parseExpr( op.fPrecedence ));
		case FLAT:
			return flat( op.fName, left, parseExpr( op.fPrecedence ), -1 );
		default:
			break;
		}

		switch( t.fText ) {
		case "[":
			MNormal		call = new MNormal( left );
			parseSequence( call, "]" );
			return ranged( call, start, expect( "]" ).fEnd );
		case "[[":
			MNormal		part = new MNormal( new MOperator( op.fName ), left );
			parseSequence( part, "]]" );
			if( isOperator( peek(), "]]" ))
				return ranged( part, start, next().fEnd );
			expect( "]" );
			return ranged( part, start, expect( "]" ).fEnd );
		case "@":
			right = parseExpr( op.fPrecedence - 1 );
			return ranged( new MNormal( left, right ), start, right.getCharEnd() );
		case "~":
			MNormal		infix = new MNormalSpecial( parseExpr( op.fPrecedence ));
			expect( "~" );
			right = parseExpr( op.fPrecedence );
			infix.append( left );
			infix.append( right );
			return ranged( infix, start, right.getCharEnd() );
		case "//":
			MNormal		postfix = new MNormalSpecial( parseExpr( op.fPrecedence ));
			postfix.append( left );
			return ranged( postfix, start, postfix.head().getCharEnd() );
		case "/:":
			MExpr	lhs = parseExpr( op.fPrecedence );
			if( isOperator( peek(), "=." ))
				return ranged( binary( "TagUnset", left, lhs ), start, next().fEnd );
			MNormal		tag = (MNormal) binary( isOperator( peek(), "=" ) ? "TagSet" : "TagSetDelayed", left, lhs );
			expect( isOperator( peek(), "=" ) ? "=" : ":=" );
			right = parseExpr( op.fPrecedence - 1 );
			tag.append( right );
			return ranged( tag, start, right.getCharEnd() );
		case ">>":
		case ">>>":
			Token	file = next();
			return binary( op.fName, left, ranged( new MString( file.fText ), file.fStart, file.fEnd ));
		case ";":
			// a ; with no expression after it ends in an implied Null
			if( startsExpression( peek() ))
				return flat( op.fName, left, parseExpr( op.fPrecedence ), -1 );
			return flat( op.fName, left, new MSymbol( "Null" ), t.fEnd );
		default:
			// \_, \^ and \/ between two operands
			MNormal		special = new MNormalSpecial( typeset( t ));
			right = parseExpr( op.fPrecedence );
			special.append( left );
			special.append( right );
			return ranged( special, start, right.getCharEnd() );
		}
	}

	/**
	 * Appends right to left when left is already a flat operator form of the same name, as in
	 * a + b + c; end is the end of the result when right has no position.
	 */
	static MExpr flat( String name, MExpr left, MExpr right, int end )
	{
		if( end < 0 )
			end = right.getCharEnd();
		if( left instanceof MNormalSpecial || !(left.head() instanceof MOperator) || !left.head().toString().equals( name ))
			return ranged( binary( name, left, right ), left.getCharStart(), end );
		((MNormal) left).append( right );
		return ranged( left, left.getCharStart(), end );
	}
}
