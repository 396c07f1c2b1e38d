/*
 * Tests a grammar matcher that wraps the standard function matcher, so that a parsed node holds
 * the specific function chosen for that call, not the wrapper that was registered. setUp finds the
 * parser's function matcher and removes it. It then adds the wrapper, built around the removed
 * matcher, and only then creates the Jep from that parser. Each test registers a multi-function
 * under a name, reinitializes, and checks which inner function ends up on each parsed node.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.FunctionGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctionGrammerMatcher;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class AlternateFunctionGrammerMatcherTest {

	private Jep jep;
	
	@BeforeEach	
	public void setUp() throws Exception {
		StandardConfigurableParser parser = new StandardConfigurableParser();
		// orElseThrow makes setup fail if the parser has no function matcher to wrap.
		GrammarMatcher orignal = parser.getGrammarMatchers().stream().filter(
				gm -> gm instanceof FunctionGrammarMatcher).findFirst().orElseThrow();
		// The original is removed so that only the wrapper handles function syntax.
		parser.getGrammarMatchers().remove(orignal);
		parser.addGrammarMatcher(new AlternateFunctionGrammerMatcher(orignal));
				
		jep = new Jep(parser);
	}


	@Test
	public void testAlternateFunctionGrammarMatcher() throws JepException {
		UnaryFunction uf = UnaryFunction.instanceOf(x -> -1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x, y) -> -2.0);

		AlternateFunctionsTest.MyFun mf = new AlternateFunctionsTest.MyFun();

		AlternateFunctions af = new AlternateFunctions(uf, bf, mf);
		jep.addFunction("f", af);
		jep.reinitializeComponents();
		
		// assertSame shows the node holds the chosen inner function itself; the standard parser in
		// AlternateFunctionsTest leaves the AlternateFunctions on the node instead.
		assertSame(uf, jep.parse("f(1)").getPFMC());
		assertSame(bf, jep.parse("f(1,2)").getPFMC());
		assertSame(mf, jep.parse("f(1,2,3)").getPFMC());
		
		
	}


	@Test
	public void test_with_OverloadedFunction() throws JepException {
		UnaryFunction uf = UnaryFunction.instanceOf(x -> -1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x, y) -> -2.0);
		
		// The predicate selects uf for a node with exactly one child and bf otherwise, so f(1)
		// gets uf and f(1,2) gets bf.
		OverloadedFunctionByStructure of = new OverloadedFunctionByStructure(uf, bf,
				n -> n.jjtGetNumChildren() == 1);
		
		jep.addFunction("f", of);
		jep.reinitializeComponents();
		
		assertSame(uf, jep.parse("f(1)").getPFMC());
		assertSame(bf, jep.parse("f(1,2)").getPFMC());
		
	}
	
	@Test
	public void test_with_Atan() throws JepException {
		ArcTangent a = new ArcTangent();
		ArcTangent2 a2 = new ArcTangent2();
		AlternateFunctions af = new AlternateFunctions(a, a2);
		jep.addFunction("atan", af);
		jep.reinitializeComponents();

		Node n = jep.parse("atan(1)");
		assertSame(a, n.getPFMC());
		// The printed form still uses the name atan, even though the node holds ArcTangent rather
		// than the registered wrapper.
		assertEquals("atan(1.0)", jep.toString(n));
		
		n = jep.parse("atan(1,2)");
		assertSame(a2, n.getPFMC());
		assertEquals("atan(1.0,2.0)", jep.toString(n));
	}


}
