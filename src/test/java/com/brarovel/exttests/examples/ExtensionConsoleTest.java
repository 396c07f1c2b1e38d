/*
 * Tests ExtensionsConsole end to end: commands go through processCommand, and results are read
 * either from the equation stored on an XVariable or from captured standard output. Symbolic tests
 * chain ":=" definitions, and later commands refer to earlier variables through eqn or diff, so
 * their order matters. The help-example tests bypass the console and call parse, preprocess, clean
 * and simplify themselves before evaluate, asserting only that nothing throws. setUp builds a new
 * console for each test, while entries inside one loop share a Jep.
 */
package com.brarovel.exttests.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.extexamples.consoles.ExtensionsConsole;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ExtensionConsoleTest extends ConsoleTest {
	@Override
	@BeforeEach
	public void setUp() throws Exception {
		console = new ExtensionsConsole();
		console.initialise();
	}

	@Test
	@Override
	public void testSetIndexShift0() {
		// With offset 0, v[0] is the first element, 4.1.
		console.processCommand("setarrayoffset 0");

		console.processCommand("v=[4.1,5.2,6.3]");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Console output is captured in bos by redirecting System.out, and restored before the
		// assertion so a failure is reported on the real stream.
		System.setOut(new PrintStream(bos));
		console.processCommand("a=v[0]");
		String[] s = bos.toString().split("\n");
		System.setOut(stdout);
		System.out.print(bos.toString());
		// The assertion expects the value on the second captured line, at index 1.
		assertEquals("Value:\t\t4.1", s[1].trim());
	}

	@Test
	@Override
	public void testSetIndexShift1() {
		// With offset 1, v[1] is the first element, so the expected value is the same 4.1 as with
		// offset 0.
		console.processCommand("setarrayoffset 1");

		console.processCommand("v=[4.1,5.2,6.3]");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(bos));
		console.processCommand("a=v[1]");
		String[] s = bos.toString().split("\n");
		System.setOut(stdout);
		assertEquals("Value:\t\t4.1", s[1].trim());
	}
	
	@Test
	public void testExpandSum() {
		Jep jep = console.getJep();
		// ":=" keeps the expression as the variable's equation, which the assertions read with
		// getEquation.
		console.processCommand("f := x^2+y^3+x y");
		console.processCommand("fx := diff(f,x)");
		assertEquals("2*x+y",jep.toString(((XVariable) jep.getVariable("fx")).getEquation()));
		
		console.processCommand("fy := diff(f,y)");
		assertEquals("3*y^2+x",jep.toString(((XVariable) jep.getVariable("fy")).getEquation()));
		
		// eqn pulls in the two stored derivatives, and expand merges (2*x+y)+(3*y^2+x) into
		// 3*x+y+3*y^2.
		console.processCommand("s := expand(eqn(fx)+eqn(fy))");
		assertEquals("3*x+y+3*y^2",jep.toString(((XVariable) jep.getVariable("s")).getEquation()));
	}
	
	@Test
	public void testExpandCross() throws JepException {
		Jep jep = console.getJep();
		jep.addVariable("u",0.0);
		jep.addVariable("v",0.0);
		jep.addVariable("x",0.0);
		
		console.processCommand("X := [sin(u),u+v^2,cos(u)]");
		console.processCommand("Xu := diff(X,u)");
		
		// Differentiating [sin(u),u+v^2,cos(u)] element by element with respect to u gives
		// [cos(u),1,-sin(u)].
		assertEquals("[cos(u),1,-sin(u)]",jep.toString(((XVariable) jep.getVariable("Xu")).getEquation()));
		
		console.processCommand("Xv := diff(X,v)");
		assertEquals("[0,2*v,0]",jep.toString(((XVariable) jep.getVariable("Xv")).getEquation()));
		
		// With a=[cos(u),1,-sin(u)] and b=[0,2*v,0], the cross product is [1*0-(-sin(u))*2*v,
		// -sin(u)*0-cos(u)*0, cos(u)*2*v-1*0]; the expected string shows it with the zero terms
		// gone.
		console.processCommand("s := rewrite(substAll(Xu) ^^ substAll(Xv))");
		assertEquals("[-(-sin(u)*2*v),0,cos(u)*2*v]",jep.toString(((XVariable) jep.getVariable("s")).getEquation()));
		
		// expand turns -(-sin(u)*2*v) into 2*v*sin(u) and reorders cos(u)*2*v into 2*v*cos(u).
		console.processCommand("ss := expand(eqn(s))");
		assertEquals("[2*v*sin(u),0,2*v*cos(u)]",jep.toString(((XVariable) jep.getVariable("ss")).getEquation()));
		
	}
	
	@Test
	public void testPrintRewriteRules() {
		PrintStream pstdout = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos));
		console.processCommand("rewriterules");
		String[] s = bos.toString().split("\n");
		System.setOut(pstdout);
		System.out.print(bos.toString());
		
		// Exactly seven rules are expected, one per line; the first is matched in full, the others
		// only by their name prefix, in this order.
		assertEquals(7,s.length);
		assertTrue( s[0].trim().equals("AddVectorMatrixRule: [a,b,c] + [d,e,f] -> [a+d,b+e,c+f]"));
		assertTrue( s[1].startsWith("SubtractVectorMatrixRule"));
		assertTrue( s[2].startsWith("ScalarMultiplicationRule"));
		assertTrue( s[3].startsWith("ScalarDivisionRule"));
		assertTrue( s[4].startsWith("MultiplyVectorMatrixRule"));
		assertTrue( s[5].startsWith("DotProductRule"));
		assertTrue( s[6].startsWith("CrossProductRule"));
	}
	
	@Test
	public void testSimplifyDiff() {
		Jep jep = console.getJep();
		// The derivative of (x-1)(x+1) is (x+1)+(x-1), which simplify must reduce to 2*x.
		console.processCommand("f:=(x-1) (x+1)");
		console.processCommand("y:=simplify(diff(f,x))");
		assertEquals("2*x",jep.toString(((XVariable)jep.getVariable("y")).getEquation()));
	}

	

	@Test
	public void test_chained_help_message_examples() throws JepException {
		final String[] examples = new String[] { "[1..10]", "x => x^2", "[x,y] => x^y", "v => v[1]*v[1]+v[2]*v[2]",
				"[[x,y]] => x*x+y*y", "[[x,y],[u,v]] => x*u+y*v", "apply(x=> x^2, 10)", "Sum = seq => fold([x,y]=>x+y,seq)", "apply(Sum,[1..10])",
				"define(\"sq\",x=>x^2)", "sq(5)",
				"define('**',[[a,b],[c,d]]=>[a*c-b*d,a*d+b*c],'complex mul','Operator,Binary,Left,Prec=*')",
				"[0,1]**[2,3]",
				"define('*',[[[a,b],[c,d]],[[x,y],[z,w]]] => [[a x+b z,a y+ b w],[c x+d z,c y+ d w]],'matrix mul','Operator,Overload=*')",
				"define('squares',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained')",
				"[1..5].squares().sum()",
				"iterate(1,i=>i*2,i=>i<100)", "[1,2,3,4].map(x=> x^2)", "[3,2,7,6].sort([x,y]=>x-y)", "[3,2,7,6].nsort()", "[3,2,7,6].rsort()",
				"[1,2,3,4].filter(x=>x%2==0)", "[2,2,2,2,2]. merge([x,y]=>x^y,[1,2,3,4,5])", "[1..10].limit(5)", "[1..10].skip(5)",
				"[1..10].filterWhile(x=>x<5)", "[1,2,3].append([4,5,6])", "[1..10].fold([x,y]=> x+y)", "[].foldOr([x,y]=> x+y, -1)",
				"[1..5].reduce(1,[x,y]=> x*y)", "[3,2,7,6,8].sum()", "[3,2,7,6,8].min()", "[3,2,7,6,8].max()", "[1..10].last()",
				"[1..10].first()", "[].firstOr(-1)", "[1..10].count()" };
		
		
		XJep xjep = (XJep) console.getJep(); // postprocessing done by compositeprocessor is not applied if processing directly,
		// have to do manually
		
		for (String example : examples) {
			// Steps run in the order preprocess, clean, simplify on the parsed node, and only the
			// simplified node is evaluated. This list uses filterWhile where the
			// ChainedConsoleTest list uses while.
			Node n = xjep.simplify(xjep.clean(xjep.preprocess(xjep.parse(example))));
			Object res = console.getJep().evaluate(n);
			console.getJep().reinitializeComponents(); // needed because direct evaluation does not use the preprocessor
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
	}
	
	@Test
	public void test_chained_help_message_examples_with_rational() throws JepException {
		
		// The field is switched to rational before any example runs, so the whole loop evaluates
		// under it.
		console.processCommand("setfield rational");
		
		final String[] examples = new String[] { "[1..10]", "x => x^2", "[x,y] => x^y", "apply(x=> x^2, 10)", "Sum = seq => fold([x,y]=>x+y,seq)", "apply(Sum,[1..10])",
				"define(\"sq\",x=>x^2)", "sq(5)",
				"iterate(1,i=>i*2,i=>i<100)", "[1,2,3,4].map(x=> x^2)", "[3,2,7,6].sort([x,y]=>x-y)", "[3,2,7,6].nsort()", "[3,2,7,6].rsort()",
				"[1,2,3,4].filter(x=>x%2==0)", "[2,2,2,2,2]. merge([x,y]=>x^y,[1,2,3,4,5])", "[1..10].limit(5)", "[1..10].skip(5)",
				"[1..10].filterWhile(x=>x<5)", "[1,2,3].append([4,5,6])", "[1..10].fold([x,y]=> x+y)", "[].foldOr([x,y]=> x+y, -1)",
				"[1..5].reduce(1,[x,y]=> x*y)", "[3,2,7,6,8].sum()", "[3,2,7,6,8].min()", "[3,2,7,6,8].max()", "[1..10].last()",
				"[1..10].first()", "[].firstOr(-1)", "[1..10].count()" };
		
		
		XJep xjep = (XJep) console.getJep(); // postprocessing done by compositeprocessor is not applied if processing directly,
		// have to do manually
		
		for (String example : examples) {
			// Printed before evaluating, whatever PRINT_RESULTS is, so the example that throws is
			// the last one shown.
			System.out.println("Evaluating: "+example);
			Node n = xjep.simplify(xjep.clean(xjep.preprocess(xjep.parse(example))));
			Object res = console.getJep().evaluate(n);
			
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
		
	}
	
	@Test
	public void test_lambda_help_message_examples() throws JepException {
		final String[] examples = new String[] { 
				"[1..10]", "x => x^2", "[x,y] => x^y", "apply(x=> x^2, 10)", "Sum = seq => fold([x,y]=>x+y,seq)", "apply(Sum,[1..10])",
				"define(\"sq\",x=>x^2)", "sq(5)",
				"iterate(1,i=>i*2,i=>i<100)", "map(x=> x^2, [1,2,3,4])", "sort([x,y]=>x-y,[3,2,7,6])", "nsort([3,2,7,6])", "rsort([3,2,7,6])",
				"filter(x=>x%2==0,[1,2,3,4])", "merge([x,y]=>x^y,[1,2,3,4,5],[2,2,2,2,2])", "limit(5,[1..10])", "skip(5,[1..10])",
				"filterWhile(x=>x<5,[1..10])", "append([1,2,3],[4,5,6])", "fold([x,y]=> x+y, [1,2,3,4])", "foldOr([x,y]=> x+y, -1, [])",
				"reduce(1,[x,y]=> x*y, [1..5])", "sum([3,2,7,6,8])", "min([3,2,7,6,8])", "max([3,2,7,6,8])", "last([1..10])",
				"first([1..10])", "firstOr([],-1)", "count([1..10])" };
		
		
		XJep xjep = (XJep) console.getJep(); // postprocessing done by compositeprocessor is not applied if processing directly,
		//										 have to do manually
		
		for (String example : examples) {
			// Same preprocess, clean and simplify order as above; unlike the first example loop,
			// reinitializeComponents is not called between examples.
			Node n = xjep.simplify(xjep.clean(xjep.preprocess(xjep.parse(example))));
			Object res = console.getJep().evaluate(n);
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
	}

	@Test
	public void test_matrix_help_message_examples() throws JepException {
		// m and u are assigned by the first two entries and used by the later ones, ending with
		// v=solve(m,u).
		final String[] examples = new String[] { "m = [[1,2],[3,4]]", "u = [5,6]", "m[1][2]", "det(m)", "trace(m)", "trans(m)",
				"id(3)", "zeroMat(3,2)", "zeroVec(3)", "size(m)", "inv(m)", "v=solve(m,u)" };
		
		
		XJep xjep = (XJep) console.getJep(); // postprocessing done by compositeprocessor is not applied if processing directly, have to do manually
		
		for (String example : examples) {
			Node n = xjep.simplify(xjep.clean(xjep.preprocess(xjep.parse(example))));
			Object res = console.getJep().evaluate(n);
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
	}

}
