import com.fenvetra.mexpr.formatter.MExprFormatter;
import com.fenvetra.mexpr.formatter.TypesetStrippingVisitor;
import com.fenvetra.mexpr.formatter.indenting.IndentingFormatVisitor;
import com.fenvetra.mexpr.output.InputFormVisitor;
import com.fenvetra.mexprparser.MExprParser;
import com.fenvetra.mexprtools.mexprdiff.MExprDiff;

/**
 * Indents a definition, strips a typeset line, writes a parsed line in input form and diffs two
 * lines. Run it after mvn -B package with: java -cp target/classes examples/Example.java
 */
public class Example {

	public static void main( String args[] ) throws Exception
	{
		MExprFormatter		formatter = new MExprFormatter();

		System.out.println( formatter.reformat( new IndentingFormatVisitor(), "f[x_] := Module[{y}, y = x^2; y + 1]" ));
		System.out.println( formatter.reformat( new TypesetStrippingVisitor(), "\\(f[x_]:=x\\_\\(1+3\\)\\)" ));

		InputFormVisitor	input = new InputFormVisitor();
		input.initialize();
		new MExprParser().generate( "{a -> b, (c), f[1.5, \"s\"]}" ).accept( input );
		System.out.println( input.getOutput() );

		MExprDiff			diff = new MExprDiff( "f[a, b, c]", "f[a, x, b, c]" );
		System.out.println( diff.getLeftExpr() );
		System.out.println( diff.getRightExpr() );
	}
}
