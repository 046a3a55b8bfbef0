/*
 * Runs the formatter with an IndentingFormatVisitor on the contents of one sample file and prints
 * the input followed by the result. main calls reformat, which uses loadFromFile to read the file
 * in 1024-character chunks until read returns -1.
 */
package com.fenvetra.mexpr.formatter;

import com.fenvetra.mexpr.formatter.indenting.IndentingFormatVisitor;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 *  Driver class for M expr formatter.
 * 
 * 
 */
public class DriverIndenter {
	
	/**
		Load the filename into a string
	*/
	String loadFromFile( String fname )
	{
		StringBuffer	buff = new StringBuffer();

		try( FileReader reader = new FileReader( fname )) {
			char			cbuff[] = new char[1024];
			int				num = 0;
			
			do {							
				num = reader.read(cbuff );
				if( num > 0 )
					buff.append( cbuff, 0, num );
				} while( num >= 0 );

		} catch( FileNotFoundException e ) {
			System.out.print("File not found");
		} catch( IOException e) {
			System.out.print("IO Exception");
		}
		
		return buff.toString();
	}
	
	void	reformat()
	{
		MExprFormatter  formatter = new MExprFormatter();
		// Declared as FormattingVisitor, the type MExprFormatter.reformat takes for any visitor.
		FormattingVisitor visitor = new IndentingFormatVisitor();
		String		inp;
		String		res;
	
		inp = "f[ab + (* c *) de]";
		inp = "f[(* *)!b]";
		inp = "(* ab *) {%, %12 (* 55 *), f[x_] := bb}  (* ab *)";
		inp = "\\(f[x_]:=\\((x+1)\\)\\_2\\)";
		inp = "\\(f[x_]:=x\\_\\(1+3\\)\\)";
		inp = "If[ a, f[\n         ], c]";
		inp = "If[ a, f[\n        1\n         ], c]";
		inp = "If[ a, f[\n       (*\n *)       ], c]";
		inp = "If[ a, f[ ], c]";
		inp = "If[ a, f[\n         ], c]";
		inp = "If[\n a,\n   b+\n    c\n]";
		// The path is relative to the working directory; if the file is missing, "File not found"
		// is printed and an empty string is formatted.
		inp = 	loadFromFile("SourceFiles/FormatFiles/MultiExpr/WithIf1a.m");
		System.out.println( inp );
		res = formatter.reformat( visitor, inp );  
		System.out.println( res );
	}
	
	public static void main( String args[] )
	{
		DriverIndenter  d = new DriverIndenter();
		
		d.reformat();
	}
}
