/*
 * Runs the M expression formatter on hard-coded sample inputs and prints the outcome. main creates
 * a Driver and calls reformat1, which passes one string through an MExprFormatter with a plain
 * FormattingVisitor and reports whether the output equals the input. reformat pairs the formatter
 * with a TypesetStrippingVisitor and prints the formatted text. loadFromFile reads a whole file
 * into a string for use as input.
 */
package com.fenvetra.mexpr.formatter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 *  Driver class for M expr formatter.
 * 
 * 
 */
public class Driver {
    
	/**
		Load the filename into a string
	*/
	String loadFromFile( String fname )
	{
		StringBuffer	buff = new StringBuffer();

		// On a missing file or a read failure, a message is printed without a newline and whatever
		// was read so far is returned. That is an empty string if the file could not be opened.
		try( FileReader reader = new FileReader( fname )) {
			char			cbuff[] = new char[1024];
			int				num = 0;
			
			// read returns -1 at end of input, which ends the loop; only positive counts are
			// appended, so a zero-length read adds nothing.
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
	
	void        reformat1()
        {
		MExprFormatter  formatter = new MExprFormatter();
		FormattingVisitor visitor = new FormattingVisitor();
		String		inp;
		String		res;
                
                // Comments sit between every operand and operator, so this checks that the gap
                // text copied between parts survives unchanged.
                inp = "a (* 1 *) ~  (* 2 *) b (* 3 *) ~ (* 4 *) c";
                res = formatter.reformat( visitor, inp );  
                // A plain FormattingVisitor copies the input gap by gap and atom by atom, so any
                // difference means text was lost or duplicated.
                boolean same = inp.equals(res);
                if(same)
                    System.out.println("Result is same " );
                else
                    System.out.println("Result is NOT same " );
        }
        
	void	reformat()
	{
		MExprFormatter  formatter = new MExprFormatter();
                // Declared as the base type; the formatter's calls dispatch to the subclass
                // overrides that unwrap typesetting.
                FormattingVisitor  visitor = new TypesetStrippingVisitor();
		String		inp;
		String		res;
	
		inp = "f[ab + (* c *) de]";
		inp = "f[(* *)!b]";
		inp = "(* ab *) {%, %12 (* 55 *), f[x_] := bb}  (* ab *)";
		inp = "\\(f[x_]:=\\((x+1)\\)\\_2\\)";
		inp = "\\(f[x_]:=x\\_\\(1+3\\)\\)";
		inp = "f[x_] := Module[ {y}, y = x^2; (* fun 1 *) y + 1];";
		inp = "f[x_] := Module[ {y}, y = x^2; x[1] := yy;(* fun 1 *) y + 1];";
		inp = "f[x_] :=x[1];\n\na[1]";
		inp = "f[x_] :=x[1]; \na[1]";
		inp = "g[ f[x_] :=x[1],c,d]";
		inp = "f[x_] := Module[ {y}, y = If[ x === y, x, y]; x[1] := yy;(* fun 1 *) y + 1];";
		inp = "\\(f[x_]\\ :=\\[IndentingNewLine]Module[\\ {y},\\[IndentingNewLine](*\\ First\\ arguments\\ *)\\[IndentingNewLine]y\\ =\\ x^2;\\[IndentingNewLine]y\\ +\\ 1\\[IndentingNewLine]]\\)";
		inp = "\\(\\(\\((*\\ Base\\ function*)\\)\\(\\[IndentingNewLine]\\)\\(\\[IndentingNewLine]\\)\\(f[x_]:=x^2\\)\\)\\)";
		inp = "\\(addTags[nb_Notebook,styles_,\\ base_String]:=\\[IndentingNewLine]Module[\\ {nb1,baseTest},\\[IndentingNewLine]baseTest=base<>\"ff\";\\[IndentingNewLine]\\ \\ nb1=ReplaceAll[nb\\ ,c:Cell[_,style_/;MemberQ[styles,style],opts___,\\[IndentingNewLine]\\tCellTags\\[Rule]t_/;\\((Print[t];testTag[t,baseTest])\\),___]\\ :>\\((AppendTo[fooList,c];Identity[c])\\)]\\ ;\\[IndentingNewLine]nb1\\[IndentingNewLine]]\\)";
		inp = "\\( \\[IndentingNewLine]Module[ \\[IndentingNewLine]\\ \\ nb1=ReplaceAll[nb\\ ,c:Cell[_,style_/;MemberQ[styles,style],opts___,\\[IndentingNewLine]\\tCellTags\\[Rule]t_/;\\((Print[t];testTag[t,baseTest])\\),___]\\ :> 1]\\ ;\\[IndentingNewLine]]\\)";
		inp = "\\(f[x_]\\ :=\\(x+y\\)\\^\\(1+6\\)\\)";
		inp = "f[x_] := Module[ {y}, y = If[ x === y, x, y]; x[1] := yy;(* fun 1 *) y + 1];";
		inp = "\\(addTags[nb_Notebook,styles_,\\ base_String]:=\\[IndentingNewLine]Module[\\ {nb1,baseTest},\\[IndentingNewLine]baseTest=base<>\"ff\";\\[IndentingNewLine]\\ \\ nb1=ReplaceAll[nb\\ ,c:Cell[_,style_/;MemberQ[styles,style],opts___,\\[IndentingNewLine]\\tCellTags\\[Rule]t_/;\\((Print[t];testTag[t,baseTest])\\),___]\\ :>\\((AppendTo[fooList,c];Identity[c])\\)]\\ ;\\[IndentingNewLine]nb1\\[IndentingNewLine]]\\)";
		// If the input fails to parse, the formatter returns it unchanged.
		res = formatter.reformat( visitor, inp );  
		System.out.println( res );
	}
        
        public static void main( String args[] )
	{		
		Driver d = new Driver();
		
		d.reformat1();		
	}
}
