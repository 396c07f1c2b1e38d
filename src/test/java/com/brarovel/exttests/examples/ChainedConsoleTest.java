/*
 * Runs ChainedConsole through the inherited ConsoleTest checks plus its own: the help-text
 * examples in chained (method-call) and plain prefix lambda syntax are each parsed and evaluated,
 * and the parent's function-class check is replaced by a stricter one. setUp builds a fresh
 * console before every test. The example loops assert nothing; they fail only if parse or evaluate
 * throws, and print results only when PRINT_RESULTS is set.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extexamples.consoles.ChainedConsole;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedConsoleTest extends ConsoleTest {
	@Override
	@BeforeEach
	public void setUp() throws Exception {
		// Overriding setUp makes every inherited ConsoleTest test run against a ChainedConsole;
		// initialise is called before any test uses the console.
		console = new ChainedConsole();
		console.initialise();
	}

	@Test
	public void testApplyDescription() {
		// Only prints the description of apply; the test fails only if the lookup or
		// getDescription throws.
		String desc = console.getJep().getFunctionTable().getFunction("apply").getDescription();
		System.out.println(desc);
	}

	@Test
	public void test_help_message_examples() throws JepException {
		// Order matters: "sq(5)", "[0,1]**[2,3]", "[1..5].squares()" and "apply(Sum,...)" use
		// names that earlier entries define on the same Jep.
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
				"[1..10].while(x=>x<5)", "[1,2,3].append([4,5,6])", "[1..10].fold([x,y]=> x+y)", "[].foldOr([x,y]=> x+y, -1)",
				"[1..5].reduce(1,[x,y]=> x*y)", "[3,2,7,6,8].sum()", "[3,2,7,6,8].min()", "[3,2,7,6,8].max()", "[1..10].last()",
				"[1..10].first()", "[].firstOr(-1)", "[1..10].count()" };
		// All examples share one Jep, so variables, functions and operators defined by earlier
		// entries remain for later ones.
		for (String example : examples) {
			Node n = console.getJep().parse(example);
			Object res = console.getJep().evaluate(n);
			console.getJep().reinitializeComponents(); // needed because direct evaluation does not use the
														// preprocessor
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
	}
	
	
	@Test
	public void test_lambda_help_message_examples() throws JepException {
		// The same operations in prefix form, with the sequence passed as an argument instead of
		// as the receiver; this loop does not call reinitializeComponents between examples.
		final String[] examples = new String[] {
				 "[1..10]", "x => x^2", "[x,y] => x^y", "apply(x=> x^2, 10)", "Sum = seq => fold([x,y]=>x+y,seq)", "apply(Sum,[1..10])",
				 "define(\"sq\",x=>x^2)", "sq(5)",
				 "iterate(1,i=>i*2,i=>i<100)", "map(x=> x^2, [1,2,3,4])", "sort([x,y]=>x-y,[3,2,7,6])", "nsort([3,2,7,6])", "rsort([3,2,7,6])",
				 "filter(x=>x%2==0,[1,2,3,4])", "merge([x,y]=>x^y,[1,2,3,4,5],[2,2,2,2,2])", "limit(5,[1..10])", "skip(5,[1..10])",
				 "while(x=>x<5,[1..10])", "append([1,2,3],[4,5,6])", "fold([x,y]=> x+y, [1,2,3,4])", "foldOr([x,y]=> x+y, -1, [])",
				 "reduce(1,[x,y]=> x*y, [1..5])", "sum([3,2,7,6,8])", "min([3,2,7,6,8])", "max([3,2,7,6,8])", "last([1..10])",
				 "first([1..10])", "firstOr([],-1)", "count([1..10])" };
		for (String example : examples) {
			Node n = console.getJep().parse(example);
			Object res = console.getJep().evaluate(n);
			
			if (PRINT_RESULTS)
				System.out.println(example + " ==>" + " " + res);
		}
	}
	
	
	
	/**
	 * Fails when a command extends one of the five arity base classes and is also a
	 * CallbackEvaluationI or a ChainedFunctionI; for example, a UnaryFunction subclass that
	 * implements ChainedFunctionI fails the second assertion. Being both Callback and Chained is
	 * not checked here.
	 */
	@Override
	public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
		// Stays false unless one of the five instanceof tests below succeeds, since each result is
		// OR-ed into it.
		boolean isKnownBuiltIn = false;
		boolean isUnary = pfmc instanceof UnaryFunction;
		isKnownBuiltIn|=isUnary;
		boolean isBinary = pfmc instanceof BinaryFunction;
		isKnownBuiltIn|=isBinary;
		boolean isNaryBinary = pfmc instanceof NaryBinaryFunction;
		isKnownBuiltIn|=isNaryBinary;
		boolean isNary = pfmc instanceof NaryFunction;
		isKnownBuiltIn|=isNary;
		boolean isNullary = pfmc instanceof NullaryFunction;
		isKnownBuiltIn|=isNullary;
		
		boolean isCallback = pfmc instanceof CallbackEvaluationI;
		boolean isChained = pfmc instanceof ChainedFunctionI;
		
		Assertions.assertFalse(isKnownBuiltIn && isCallback, "Function cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
		Assertions.assertFalse(isKnownBuiltIn && isChained, "Function cannot be both a Chained and a Unary/Binary/Nary/Nullary function");
	}

}
