/*
 * JUnit tests of the overloaded-function tools, checking both which implementation a node ends up
 * with and what it evaluates or prints to. Before each test, setUp builds a fresh Jep around a
 * StandardConfigurableParser and keeps its operator table and node factory. Each test then swaps
 * operator commands, registers functions or replaces the function grammar matcher, and calls
 * reinitializeComponents before parsing. Where OverloadResolver is used, it rewrites a parsed node
 * in place to the chosen alternative. LightWeightImportationVisitor is then checked to keep that
 * resolved choice in the copy it makes.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.FunctionGrammarMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.Identity;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.misc.functions.Range;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctionGrammerMatcher;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedBinaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedNaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedUnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.LightWeightImportationVisitor;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.AlternateFunctionsTest.MyFun;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.MyVal;

import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The fields are reset by setUp before every test, so changes one test makes to the operator table
 * or parser do not leak into another.
 */
public class OverloadingSystemTests {
	Jep jep;
	OperatorTable2 ot;
	NodeFactory nf;
	private StandardConfigurableParser cp;

	@BeforeEach
	public void setUp() throws Exception{
		 // The parser is kept in a field because several tests replace its FunctionGrammarMatcher,
		 // and the Jep built on it sees that change.
		 cp = new StandardConfigurableParser();
		jep = new Jep(cp);
		ot = (OperatorTable2) jep.getOperatorTable();
		nf = jep.getNodeFactory();
	}
	
	@Test
	public void test_package_info_examples() throws Exception {
		// Calls the MyVal negation when the predicate accepts the argument, and falls back to
		// UMinus for anything else, such as a Double.
		OverloadedUnaryFunction ouf = new OverloadedUnaryFunction(
				UnaryFunction.instanceOf(MyVal.class, (mv)-> mv.neg()), 
				new UMinus(), 
				obj -> obj instanceof MyVal);
		OverloadedBinaryFunction obf = new OverloadedBinaryFunction(
				BinaryFunction.instanceOf(MyVal.class, (mv1,mv2)-> mv1.sub(mv2)), 
				new Subtract(), 
				(obj1,obj2) -> 
					obj1 instanceof MyVal && obj2 instanceof MyVal);
		OverloadedNaryFunction onf = new OverloadedNaryFunction(
				NaryBinaryFunction.instanceOf(MyVal.class, (mv1,mv2)-> mv1.add(mv2)), 
				new Add(),
				objs -> Stream.of(objs).allMatch(a -> a instanceof MyVal)
				);
		// The overloaded commands replace the ones on the existing unary minus, add and subtract
		// operators, so the ordinary "+", "-" syntax reaches them.
		jep.getOperatorTable().getUMinus().setPFMC(ouf);
		jep.getOperatorTable().getAdd().setPFMC(onf);
		jep.getOperatorTable().getSubtract().setPFMC(obf);
		jep.reinitializeComponents();

		// Each node is parsed once and evaluated with MyVal values and then with doubles, which
		// shows that the choice is made per evaluation from the argument values, not at parse
		// time.
		Node a1 = jep.parse("x+y");
		Node a2 = jep.parse("x-y");
		Node a3 = jep.parse("-x");

		jep.setVariableValue("x", new MyVal(3.0));
		jep.setVariableValue("y", new MyVal(4.0));
		Object obj_a1 = jep.evaluate(a1);
		// 3.0 + 4.0 through MyVal.add gives MyVal(7.0); subtraction gives -1.0 and negation -3.0
		// in the same way.
		assertEquals(new MyVal(7.0), obj_a1);

		Object obj_a2 = jep.evaluate(a2);
		assertEquals(new MyVal(-1.0), obj_a2);

		Object obj_a3 = jep.evaluate(a3);
		assertEquals(new MyVal(-3.0), obj_a3);

		jep.setVariableValue("x", 3.0);
		jep.setVariableValue("y", 4.0);
		Object obj_a4 = jep.evaluate(a1);
		Object obj_a5 = jep.evaluate(a2);
		Object obj_a6 = jep.evaluate(a3);

		assertEquals(7.0, obj_a4);
		assertEquals(-1.0, obj_a5);
		assertEquals(-3.0, obj_a6);

		// expression with "+" and "-"
		Node a7 = jep.parse("-x+y-z");

		jep.setVariableValue("x", 3.0);
		jep.setVariableValue("y", 4.0);
		jep.setVariableValue("z", 5.0);
		Object obj_a7 = jep.evaluate(a7);
		// (-3) + 4 - 5 = -4, with every operator taking its plain double branch.
		assertEquals(-4.0, obj_a7);


		jep.setVariableValue("x", new MyVal(3.0));
		jep.setVariableValue("y", new MyVal(4.0));
		jep.setVariableValue("z", new MyVal(5.0));
		Object obj_a8 = jep.evaluate(a7);
		// The same node, now with all-MyVal variables, sends each of the three operators down its
		// MyVal branch and gives the same number wrapped in MyVal.
		assertEquals(new MyVal(-4.0), obj_a8);
	}

	@Test
	public void test_package_info_AlternateFunctions_example() throws Exception {
		// The stock matcher is rebuilt from the parser's own "(", ")" and "," tokens and wrapped,
		// so function calls are still read as before but an alternate-function entry can be
		// narrowed at parse time.
		cp.replaceGrammarMatcher(
				FunctionGrammarMatcher.class, 
				new AlternateFunctionGrammerMatcher(
						new FunctionGrammarMatcher(
								cp.getSymbolToken("("),
								cp.getSymbolToken(")"),
								cp.getSymbolToken(",")
								)
						)
				);
		ArcTangent at = new ArcTangent();
		ArcTangent2 at2 = new ArcTangent2();
		AlternateFunctions af = new AlternateFunctions(
				at, 
				at2
				);
		jep.addFunction("atan", af);
		jep.reinitializeComponents();

		// With the wrapping matcher in place the parsed node carries the chosen variant itself,
		// ArcTangent for one argument and ArcTangent2 for two, not the AlternateFunctions object.
		assertSame( 
				at,
				jep.parse("atan(1)").getPFMC()
				);

		assertSame( 
				at2,
				jep.parse("atan(1,2)").getPFMC()
				);
	}

	@Test
	public void test_package_info_OverloadedFunctionByStructure_example() throws Exception {
		cp.replaceGrammarMatcher(
				FunctionGrammarMatcher.class, 
				new AlternateFunctionGrammerMatcher(
						new FunctionGrammarMatcher(
								cp.getSymbolToken("("),
								cp.getSymbolToken(")"),
								cp.getSymbolToken(",")
								)
						)
				);
		ArcTangent at = new ArcTangent();
		ArcTangent2 at2 = new ArcTangent2();
		// Picks by node shape: a node with exactly one child gets ArcTangent, any other count gets
		// ArcTangent2.
		OverloadedFunctionByStructure of = new OverloadedFunctionByStructure(
				at, 
				at2, 
				n -> n.jjtGetNumChildren()==1
				);
		jep.addFunction("atan", of);
		jep.reinitializeComponents();

		// As with AlternateFunctions, the wrapping matcher leaves the selected variant directly on
		// the node; without that matcher, the node keeps the overloaded function, as the
		// description test below shows.
		assertSame( 
				at,
				jep.parse("atan(1)").getPFMC()
				);

		assertSame( 
				at2,
				jep.parse("atan(1,2)").getPFMC()
				);
	}

	@Test
	public void LightWeightImportationVisitor_fails_when_an_operator_has_a_OverloadedFunctionByStructure_pfmc() throws Exception {
		// Adds a binary ".." operator backed by Range, so "1..3" builds a range node inside the
		// list brackets.
		Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
		ot.appendOperator(rangeOp, ot.getAssign());

		Operator oldList = ot.getList();
		PostfixMathCommandI oldListPfmc = oldList.getPFMC();
		Identity idf = new Identity();
		// Identity is chosen when the list's first child is a range node, so the list Range builds
		// is passed through unchanged; every other list keeps the original list command.
		OverloadedFunctionByStructure fold = new OverloadedFunctionByStructure(
				idf, 
				oldListPfmc,
				n-> n.jjtGetChild(0).getOperator()==rangeOp
				);
		oldList.setPFMC(fold);
		jep.reinitializeComponents();
		OverloadResolver or = new OverloadResolver();
		LightWeightImportationVisitor lwiv = new LightWeightImportationVisitor(jep);

		Node a = jep.parse("[1..3]");
		// List brackets go through the operator, not the function matcher, so the parsed node
		// still holds the overloaded command and the choice is made while evaluating.
		assertSame(fold, a.getPFMC());
		assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(a).toString());

		// The resolver swaps the node's command for the chosen branch in place, and evaluation
		// still gives the same three-element list.
		or.visit(a);
		assertSame(idf, a.getPFMC());
		assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(a).toString());

		Node a2 = lwiv.importEqn(a);
		assertSame(idf, a2.getPFMC());
		assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(a2).toString());

		// Here the first child is the constant 1, not a range node, so the predicate fails and the
		// resolver picks the original list command.
		Node b = jep.parse("[1,3]");
		assertSame(fold, b.getPFMC());
		assertEquals("[1.0, 3.0]",jep.evaluate(b).toString());

		or.visit(b);
		assertSame(oldListPfmc, b.getPFMC());
		assertEquals("[1.0, 3.0]",jep.evaluate(b).toString());

		Node b2 = lwiv.importEqn(b);
		assertSame(oldListPfmc, b2.getPFMC());
		assertEquals("[1.0, 3.0]",jep.evaluate(b2).toString());
	}

	@Test
	public void test_LightWeightImportationVisitor2() throws Exception {
		Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
		ot.appendOperator(rangeOp, ot.getAssign());

		Operator list = ot.getList();
		int listFlags = list.getFlags();
		int listPrec = list.getPrecedence();
		// listFlags was read before this call, so singleVal gets the list's flags with the bit
		// added, as the list operator has it from here on.
		list.setFlag(Operator.NOT_IN_PARSER, true);

		// "seq" reuses the list's flags and precedence but is hidden from the parser, so it only
		// ever appears on nodes the resolver rewrites.
		Identity idf = new Identity();
		Operator singleVal= new Operator(
				"seq", idf, listFlags|Operator.NOT_IN_PARSER, listPrec);
		ot.addOperator(singleVal,list);
		// Keeps the list's symbol with its flags and precedence from before NOT_IN_PARSER was set,
		// so the parser builds every bracket list with this operator and defers the choice between
		// singleVal and list.
		Operator foldList = new OverloadedOperator("listoverride",
				list.getSymbol(), singleVal, list, 
				n -> n.jjtGetChild(0).getOperator()==rangeOp,
				listFlags, listPrec);
		// Registering foldList as the special LIST operator makes the parser use it for bracket
		// lists in place of the now-hidden list operator.
		ot.addOperator(OperatorTable2.SpecialOperators.LIST,foldList);
		ot.addOperator(list,foldList);
		
		jep.reinitializeComponents();

		OverloadResolver or = new OverloadResolver();
		LightWeightImportationVisitor lwiv = new LightWeightImportationVisitor(jep);

		jep.reinitializeComponents();

		Node a = jep.parse("[1..3]");
		// Before resolving, the node carries the overloaded operator; afterwards the resolver
		// replaces the operator itself, not just its command.
		assertSame(foldList, a.getOperator());
		assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(a).toString());

		or.visit(a);
		assertSame(singleVal, a.getOperator());
		assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(a).toString());

		Node a2 = lwiv.importEqn(a);
		assertSame(singleVal, a2.getOperator());

		Node b = jep.parse("[1,3]");
		assertSame(foldList, b.getOperator());
		assertEquals("[1.0, 3.0]",jep.evaluate(b).toString());

		or.visit(b);
		assertSame(list, b.getOperator());
		assertEquals("[1.0, 3.0]",jep.evaluate(b).toString());

		Node b2 = lwiv.importEqn(b);
		assertSame(list, b2.getOperator());
	}
	
	@Test
	public void macroFunction_with_precompiled_node_involving_alternate_function_uses_correct_varient() throws JepException {
		cp.replaceGrammarMatcher(
				FunctionGrammarMatcher.class, 
				new AlternateFunctionGrammerMatcher(
						new FunctionGrammarMatcher(
								cp.getSymbolToken("("),
								cp.getSymbolToken(")"),
								cp.getSymbolToken(",")
								)
						)
				);
		jep.reinitializeComponents();
		
		// Three variants with one, two and any number of arguments; the unary one returns -1.0 so
		// it can be told apart from the binary one.
		UnaryFunction uf = UnaryFunction.instanceOf((x)->-1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x,y)->-2.0);
		MyFun myf=new AlternateFunctionsTest.MyFun();
		
		AlternateFunctions af = new AlternateFunctions(uf,bf,myf);
		// af is initialised with the Jep before it is registered, and the node parsed from
		// "altFun(x)" then becomes the macro's precompiled body.
		af.init(jep);
		jep.addFunction("altFun", af);
		
		Node an = jep.parse("altFun(x)");
		MacroFunction macFun = new MacroFunction("macFun", new String[] {"arg1"}, "altFun(arg1)", an);
		macFun.init(jep);
		// The macro's top node must hold the one-argument variant chosen when its body was parsed,
		// not the AlternateFunctions wrapper.
		assertInstanceOf(UnaryFunction.class, macFun.getTopNode().getPFMC());
	}
	
	@Test
	public void test_resloved_overloaded_operator_toString() throws JepException {
		Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
		ot.appendOperator(rangeOp, ot.getAssign());

		Operator list = ot.getList();
		int listFlags = list.getFlags();
		int listPrec = list.getPrecedence();
		list.setFlag(Operator.NOT_IN_PARSER, true);

		Identity idf = new Identity();
		Operator singleVal= new Operator(
				"seq", idf, listFlags|Operator.NOT_IN_PARSER, listPrec);
		ot.addOperator(singleVal,list);
		Operator foldList = new OverloadedOperator("listoverride",
				list.getSymbol(), singleVal, list, 
				n -> n.jjtGetChild(0).getOperator()==rangeOp,
				listFlags, listPrec);
		// Unlike the test above, the list operator is replaced by foldList in the table before
		// list is added back.
		ot.replaceOperator(list,foldList);
		ot.addOperator(list,foldList);
		// Both list and singleVal get the standard list print rule, so a node prints in brackets
		// whichever operator the resolver leaves on it.
		jep.getPrintVisitor().addSpecialRule(list, new PrintVisitor.StdListPrintRule());
		jep.getPrintVisitor().addSpecialRule(singleVal, new PrintVisitor.StdListPrintRule());
		
		jep.reinitializeComponents();

		OverloadResolver or = new OverloadResolver();
		Node a = jep.parse("[1..3]");
		// Printing is the same before and after resolving: "[1.0..3.0]" for the range form and
		// "[1.0,3.0]" for two elements.
		assertEquals("[1.0..3.0]",jep.toString(a));

		or.visit(a);
		assertEquals("[1.0..3.0]",jep.toString(a));

		Node b = jep.parse("[1,3]");
		assertEquals("[1.0,3.0]",jep.toString(b));

		or.visit(b);
		assertEquals("[1.0,3.0]",jep.toString(b));
	}
	
	
	@Tag("function_descriptions")
	@Test
	public void test_description_of_overloaded_function() throws JepException {
		// No grammar matcher is replaced here, so the parsed node keeps the overloaded function,
		// and one-argument and two-argument calls report the same combined description.
		ArcTangent at = new ArcTangent();
		ArcTangent2 at2 = new ArcTangent2();
		OverloadedFunctionByStructure of = new OverloadedFunctionByStructure(
				at, 
				at2, 
				n -> n.jjtGetNumChildren()==1
				);
		jep.addFunction("atan", of);
		jep.reinitializeComponents();

		{
			String descrip = jep.parse("atan(1)").getPFMC().getDescription();
			System.out.println(descrip);
			// The description is "overloaded function: " followed by the two variants'
			// descriptions, in constructor order and joined by "; ".
			assertEquals("overloaded function: arc tangent; arc tangent of two variables", descrip);
		}
		{
			String descrip = jep.parse("atan(1,2)").getPFMC().getDescription();
			System.out.println(descrip);
			assertEquals("overloaded function: arc tangent; arc tangent of two variables", descrip);
		}
		{
			UnaryFunction uf = UnaryFunction.instanceOf((x)->-1.0);
			uf.setDescription("my unary function");
			BinaryFunction bf = BinaryFunction.instanceOf((x,y)->-2.0);
			bf.setDescription("my binary function");
			MyFun myf=new AlternateFunctionsTest.MyFun();
			myf.setDescription("my n-ary function");

			AlternateFunctions af = new AlternateFunctions(uf,bf,myf);
			af.init(jep);
			System.out.println(af.getDescription());
			// Each variant's description is followed by "; ", including the last one, which gives
			// the trailing separator.
			assertEquals("alternate functions: my unary function; my binary function; my n-ary function; ", af.getDescription());
		}
		
		{
			NullaryFunction nf = NullaryFunction.instanceOf(()-> Math.sqrt(2.0));
			UnaryFunction uf = UnaryFunction.instanceOf((x)->-1.0);
			BinaryFunction bf = BinaryFunction.instanceOf((x,y)->-2.0);
			NaryBinaryFunction nbf = NaryBinaryFunction.instanceOf((x,y)->-3.0);

			AlternateFunctions af = new AlternateFunctions(nf, uf,bf,nbf);
			af.init(jep);
			System.out.println(af.getDescription());
			// Variants built without setDescription report their default descriptions, such as
			// "nullary function" and "n-ary binary function".
			assertEquals("alternate functions: nullary function; unary function; binary function; n-ary binary function; ", af.getDescription());
		}
		
		{
			OverloadedUnaryFunction ouf = new OverloadedUnaryFunction(
					UnaryFunction.instanceOf(MyVal.class, (mv)-> mv.neg()), 
					new UMinus(), 
					obj -> obj instanceof MyVal);
			
			System.out.println(ouf.getDescription());
			// The MyVal variant, passed first, is listed before the UMinus fallback; the binary
			// and n-ary overloads below follow the same order.
			assertEquals("overloaded function: unary function; unary minus", ouf.getDescription());
		}
		{
			OverloadedBinaryFunction obf = new OverloadedBinaryFunction(
					BinaryFunction.instanceOf(MyVal.class, (mv1,mv2)-> mv1.sub(mv2)), 
					new Subtract(), 
					(obj1,obj2) -> 
						obj1 instanceof MyVal && obj2 instanceof MyVal);
			
			System.out.println(obf.getDescription());
			assertEquals("overloaded function: binary function; subtraction", obf.getDescription());
		}
		{
			OverloadedNaryFunction onf = new OverloadedNaryFunction(
					NaryBinaryFunction.instanceOf(MyVal.class, (mv1,mv2)-> mv1.add(mv2)), 
					new Add(),
					objs -> Stream.of(objs).allMatch(a -> a instanceof MyVal)
					);
			
			System.out.println(onf.getDescription());
			assertEquals("overloaded function: n-ary binary function; addition", onf.getDescription());
			
		}
	}



}
