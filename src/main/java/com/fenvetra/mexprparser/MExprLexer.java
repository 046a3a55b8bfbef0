package com.fenvetra.mexprparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits M source text into tokens for MExprParser. Whitespace and comments are skipped, and each
 * token records whether a newline stood in the skipped text before it. Inside a typeset group
 * \( ... \), and everywhere when typesetParse is set, the typeset escapes are read as well.
 */
class MExprLexer {
	static final String	SYMBOL = "symbol";
	static final String	INTEGER = "integer";
	static final String	REAL = "real";
	static final String	STRING = "string";
	static final String	BLANK = "blank";
	static final String	SLOT = "slot";
	static final String	OUT = "out";
	static final String	FILE = "file";
	static final String	OPERATOR = "operator";
	static final String	EOF = "eof";

	static final String	NEWLINE = "\\[IndentingNewLine]";
	static final String	SPACE = "\\[InvisibleSpace]";

	/**
	 * Longest first, so the first one that matches is the longest.
	 */
	static final String[]	OPERATORS = {
		">>>", "^:=", "===", "=!=", "//@", "//.", "...",
		"::", "<<", ">>", "++", "--", "@@", "/@", "//", "<>", "==", "!=", ">=", "<=", "&&", "||",
		"..", "->", ":>", "/.", "+=", "-=", "*=", "/=", ":=", "^=", "=.", "/;", "/:", "~~", ";;", "[[",
		"?", "@", "~", "!", "'", "^", ".", "-", "/", "*", "+", ">", "<", "|", ":", "&", "=", ";", ",",
		"[", "]", "{", "}", "(", ")" };

	/**
	 * Named characters that stand for an operator or bracket, and the operator they stand for.
	 */
	static final List<String>	NAMED = Arrays.asList( "Rule", "RuleDelayed", "Equal", "NotEqual",
		"LessEqual", "GreaterEqual", "LeftDoubleBracket", "RightDoubleBracket" );
	static final String[]	NAMEDOPERATORS = { "->", ":>", "==", "!=", "<=", ">=", "[[", "]]" };

	/**
	 * Typeset operators, read only in typeset mode.
	 */
	static final List<String>	TYPESET = Arrays.asList( "\\_", "\\^", "\\/", "\\@" );

	/**
	 * One token. fEnd is the offset of its last character.
	 */
	static class Token {
		String	fType;
		String	fText;
		int		fStart;
		int		fEnd;
		boolean	fNewlineBefore;

		Token( String type, String text, int start, int end )
		{
			fType = type;
			fText = text;
			fStart = start;
			fEnd = end;
		}
	}

	String		fInput;
	boolean		fTypesetParse;
	int			fPos;
	int			fGroupDepth;
	boolean		fNewline;

	MExprLexer( String input, boolean typesetParse )
	{
		fInput = input;
		fTypesetParse = typesetParse;
	}

	boolean typesetMode()
	{
		return fTypesetParse || fGroupDepth > 0;
	}

	List<Token> tokens()
	{
		List<Token>	list = new ArrayList<Token>();
		Token		t;

		do {
			fNewline = false;
			fPos = skipSpace( fPos, typesetMode(), true );
			// Get, Put and PutAppend take the file name that follows them as it is written.
			t = list.size() > 0 && isFileOperator( list.get( list.size() - 1 )) ? file() : next();
			t.fNewlineBefore = fNewline;
			list.add( t );
		} while( t.fType != EOF );

		return list;
	}

	static boolean isFileOperator( Token t )
	{
		return t.fType == OPERATOR && t.fText.matches( "<<|>>>?" );
	}

	/**
	 * Skips whitespace, comments, the named characters for a newline and a space, and typeset
	 * groups that hold nothing else. Newlines are counted only when count is set, and those inside
	 * a group never are.
	 */
	int skipSpace( int pos, boolean typeset, boolean count )
	{
		while( pos < fInput.length() )
		{
			char	ch = fInput.charAt( pos );

			if( ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' )
			{
				fNewline |= count && (ch == '\n' || ch == '\r');
				pos++;
			}
			else if( fInput.startsWith( "(*", pos ))
				pos = skipComment( pos );
			else if( fInput.startsWith( NEWLINE, pos ))
			{
				fNewline |= count;
				pos += NEWLINE.length();
			}
			else if( fInput.startsWith( SPACE, pos ))
				pos += SPACE.length();
			else if( typeset && (fInput.startsWith( "\\ ", pos ) || fInput.startsWith( "\\t", pos )))
				pos += 2;
			else if( fInput.startsWith( "\\(", pos ))
			{
				int		end = skipSpace( pos + 2, true, false );

				if( !fInput.startsWith( "\\)", end ))
					break;
				pos = end + 2;
			}
			else
				break;
		}
		return pos;
	}

	/**
	 * Comments nest.
	 */
	int skipComment( int pos )
	{
		int		depth = 0;

		while( pos < fInput.length() )
		{
			if( fInput.startsWith( "(*", pos ))
			{
				depth++;
				pos += 2;
			}
			else if( fInput.startsWith( "*)", pos ))
			{
				pos += 2;
				if( --depth == 0 )
					return pos;
			}
			else
				pos++;
		}
		throw new MExprParser.SyntaxError( "unterminated comment" );
	}

	Token next()
	{
		int		start = fPos;

		if( fPos >= fInput.length() )
			return new Token( EOF, "", start, start - 1 );

		char	ch = fInput.charAt( fPos );

		if( ch == '"' )
			return string( STRING );
		if( Character.isDigit( ch ) || (ch == '.' && isDigit( fPos + 1 )))
			return number();
		if( Character.isLetter( ch ) || ch == '$' || ch == '`' || namedLetter( fPos ) > 0 )
		{
			while( fPos < fInput.length() )
			{
				int	named = namedLetter( fPos );
				ch = fInput.charAt( fPos );

				if( named > 0 )
					fPos += named;
				else if( Character.isLetterOrDigit( ch ) || ch == '$' || ch == '`' )
					fPos++;
				else
					break;
			}
			return token( SYMBOL, start );
		}
		if( ch == '_' )
			return run( BLANK, '_', 3 );
		if( ch == '#' || ch == '%' )
		{
			// #, ## and % may be followed by a number; %% and longer runs may not
			Token	marks = run( ch == '#' ? SLOT : OUT, ch, ch == '#' ? 2 : fInput.length() );
			if( ch == '%' && marks.fText.length() > 1 )
				return marks;
			while( isDigit( fPos ))
				fPos++;
			return token( marks.fType, start );
		}
		if( ch == '\\' )
			return escape();

		for( String op : OPERATORS )
		{
			if( fInput.startsWith( op, fPos ))
			{
				fPos += op.length();
				return token( OPERATOR, start );
			}
		}
		throw new MExprParser.SyntaxError( "unexpected character " + ch );
	}

	boolean isDigit( int pos )
	{
		return pos < fInput.length() && Character.isDigit( fInput.charAt( pos ));
	}

	Token token( String type, int start )
	{
		return new Token( type, fInput.substring( start, fPos ), start, fPos - 1 );
	}

	/**
	 * Up to max characters ch in a row.
	 */
	Token run( String type, char ch, int max )
	{
		int		start = fPos;

		while( fPos < fInput.length() && fInput.charAt( fPos ) == ch && fPos - start < max )
			fPos++;
		return token( type, start );
	}

	/**
	 * Digits with an optional decimal point, as in 12, 1.5, 1. and .5. A point followed by a
	 * second point is the operator .. or ... instead.
	 */
	Token number()
	{
		int		start = fPos;
		String	type = INTEGER;

		while( isDigit( fPos ))
			fPos++;
		if( fPos < fInput.length() && fInput.charAt( fPos ) == '.' && !fInput.startsWith( "..", fPos ))
		{
			type = REAL;
			fPos++;
			while( isDigit( fPos ))
				fPos++;
		}
		return token( type, start );
	}

	/**
	 * A quoted string; a backslash escapes the character after it.
	 */
	Token string( String type )
	{
		int		start = fPos++;

		while( fPos < fInput.length() && fInput.charAt( fPos ) != '"' )
			fPos += fInput.charAt( fPos ) == '\\' ? 2 : 1;
		if( fPos >= fInput.length() )
			throw new MExprParser.SyntaxError( "unterminated string" );
		fPos++;
		return token( type, start );
	}

	/**
	 * The file name after <<, >> or >>>: a quoted string, or the characters up to whitespace or a
	 * separator.
	 */
	Token file()
	{
		int		start = fPos;

		if( fPos < fInput.length() && fInput.charAt( fPos ) == '"' )
			return string( FILE );
		while( fPos < fInput.length() && " \t\r\n;,()[]{}".indexOf( fInput.charAt( fPos )) < 0 )
			fPos++;
		if( fPos == start )
			throw new MExprParser.SyntaxError( "missing file name" );
		return token( FILE, start );
	}

	/**
	 * The name of the named character \[Name] at pos, or null when none stands there.
	 */
	String namedCharacter( int pos )
	{
		int		i = pos + 2;

		if( !fInput.startsWith( "\\[", pos ))
			return null;
		while( i < fInput.length() && Character.isLetterOrDigit( fInput.charAt( i )))
			i++;
		if( i == pos + 2 || i >= fInput.length() || fInput.charAt( i ) != ']' )
			return null;
		return fInput.substring( pos + 2, i );
	}

	/**
	 * The length of the named character at pos when it is a letter of a symbol, else 0.
	 */
	int namedLetter( int pos )
	{
		String	name = namedCharacter( pos );

		if( name == null || NAMED.contains( name ) || fInput.startsWith( NEWLINE, pos ) || fInput.startsWith( SPACE, pos ))
			return 0;
		return name.length() + 3;
	}

	/**
	 * A backslash outside a string: a group bracket, a named operator or, in typeset mode, a
	 * typeset operator.
	 */
	Token escape()
	{
		int		start = fPos;
		String	two = fInput.substring( fPos, Math.min( fPos + 2, fInput.length() ));
		String	name = namedCharacter( fPos );

		if( name != null && NAMED.contains( name ))
		{
			fPos += name.length() + 3;
			return new Token( OPERATOR, NAMEDOPERATORS[NAMED.indexOf( name )], start, fPos - 1 );
		}
		if( two.equals( "\\(" ))
			fGroupDepth++;
		else if( two.equals( "\\)" ))
			fGroupDepth--;
		else if( !typesetMode() || !TYPESET.contains( two ))
			throw new MExprParser.SyntaxError( "unexpected escape " + two );
		fPos += 2;
		return token( OPERATOR, start );
	}
}
