package com.fenvetra.mexpr.formatter;

import com.fenvetra.mexpr.MExpr;
import com.fenvetra.mexprparser.MExprParser;

import java.io.IOException;
import java.io.Reader;

/**
*  Main entry point for M expr formatter. This uses a formatting visitor to reformat the string that is passed into the reformat function. The input is a string or a Reader.
*  On a parse error the input is returned unchanged and getError() reports true; on a read error from a Reader, so is the text read so far.
*/

public class MExprFormatter {
	MExprParser		fParser;
	boolean			fError;
	
	public MExprFormatter(boolean typesetParse)
	{
		fParser = new MExprParser( typesetParse );
	}

	public MExprFormatter()
	{
		this(false);
	}

	public String reformat(FormattingVisitor visitor, Reader input)
	{
		fError = false;
		String	text = loadFromReader( input );
		// A read error is reported like a parse error: the text read so far comes back unchanged.
		return fError ? text : reformat( visitor, text );
	}
	
	public boolean getError()
	{
		return fError;
	}

	public String reformat(FormattingVisitor visitor, String input)
	{
		MExpr	e;
		
		// Cleared on every call, so getError reflects only the latest input.
		fError = false;
		
		e = fParser.generate(input);
		
		// On failure the visitor is never touched and the input comes back unchanged.
		if( e == null || fParser.isParseError() )
		{
			fError = true;
			return input;
		}

		// setInput starts a fresh buffer, so one visitor can be reused across calls.
		visitor.setInput( input );
		visitor.reformat(e);
	
		return visitor.toString();
	}
		
    /**
     * An IO error prints a message, sets the error flag and returns the text read up to that point.
     */
    public String loadFromReader( Reader reader )
	{
		StringBuffer	buff = new StringBuffer();

		try {
			char			cbuff[] = new char[1024];
			int				num = 0;
			
			do {							
				num = reader.read(cbuff );
				if( num > 0 )
					buff.append( cbuff, 0, num );
				} while( num >= 0 );
		} catch( IOException e) {
			System.out.print("IO Exception");
			fError = true;
		}
		
		return buff.toString();
	}
}
