/*
 * Unit tests for the configurable parser behind Jep: swapping token and grammar matchers, adding
 * an operator and a function, and comparing array access under the default parser with the
 * configurable one. setUp gives each test a fresh StandardConfigurableParser and a Jep built on
 * it. After changing matchers or operators, the tests either build a new Jep or call
 * reinitializeComponents before parsing. Two tests are tagged known-failure and record syntax the
 * parser does not yet accept.
 */
package com.brarovel.jeptests.unit.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.ArrayAccessGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.CommentTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.FunctionGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.JccArrayAccessGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.TokenMatcher;
import com.brarovel.jep.configurableparser.tokens.OperatorToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.functions.Factorial;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctionGrammerMatcher;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class ConfigurableParserTest {

	/**
	 * True unless the DO_NOT_PRINT_TESTS environment variable is set, to any value including an
	 * empty one.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;
	
	Jep jep;
	/**
	 * cp is the parser inside jep, so replacing matchers on cp reaches this.jep once
	 * reinitializeComponents is called.
	 */
	ConfigurableParser cp;
	
	@BeforeEach
	public void setUp() throws Exception {
		cp = new StandardConfigurableParser();
		jep = new Jep(cp);
	}

	@Test
	public void test_unterminated_string_ending_in_backslash() {
		// The input is a quote, a, b and a backslash with no closing quote; the trailing backslash
		// must not hide the missing terminator.
		assertThrows(ParseException.class, () -> {jep.parse("\"ab\\");});
	}

	@Test
	public void test_replacing_token_matchers() throws Exception {
		// Standard parser cannot handle $x
		assertThrows(ParseException.class, () -> {jep.parse("$x=7");});
		// Standard parser handles floating point numbers
		assertNotEquals(".", jep.parse("x=7.7").jjtGetChild(1).getName());
		// Standard parser handles # comments
		jep.parse("x # comment");
		// A separate parser, so the shared cp keeps its standard matchers.
		ConfigurableParser cp1 = new StandardConfigurableParser();
		// Replace the identifier matcher with a more 'normal' one
		cp1.replaceTokenMatcher(IdentifierTokenMatcher.class,
				IdentifierTokenMatcher.javaIdentifierMatcher());
		// Replace the number token matcher with one that only handle integers.
		cp1.replaceTokenMatcher(NumberTokenMatcher.class,
				new NumberTokenMatcher("[0-9]+"));
		// Replace the comment token matcher with one that handles html comments
		cp1.replaceTokenMatcher(CommentTokenMatcher.class,
				new CommentTokenMatcher("<!--.*-->"));
		// A new Jep is built so that parsing goes through cp1's replaced matchers.
		jep = new Jep(cp1);
		
		// Now can use $x
		jep.parse("$x=7");
		// Evaluates the last parsed expression, which assigns $x.
		jep.evaluate();
		// The integer-only number matcher still yields a Double value, 7.0.
		assertEquals(7.0, jep.getVariableValue("$x"));

		// Now cannot handle floating point numbers
		assertEquals(".", jep.parse("x=7.7").jjtGetChild(1).getName());
		
		for(TokenMatcher tm: cp1.getTokenMatchers()) {
			// Show the new token matchers
			if(PRINT_RESULTS) {
				System.out.println(tm.toString());
			}
		}
		
		
		// Can handle // comments
		jep.parse("x // comment");
		// Can handle html comments
		jep.parse("x <!-- comment -->"); 
		// Can handle /* */ comments, but not # comments
		jep.parse("x /* comment */"); 
		assertThrows(ParseException.class, () -> {jep.parse("x # comment");});
	}

	
	@Test
	public void testReplaceGrammarMatcher() throws JepException {
		// The standard function matcher, built from the parser's own "(", ")" and "," tokens, is
		// wrapped so one name can map to several functions.
		cp.replaceGrammarMatcher(FunctionGrammarMatcher.class, 
				new AlternateFunctionGrammerMatcher(new FunctionGrammarMatcher(
						cp.getSymbolToken("("), 
						cp.getSymbolToken(")"), 
						cp.getSymbolToken(",") 
						)));
		// atan gets a one-argument and a two-argument form.
		jep.addFunction("atan", new AlternateFunctions(
				new ArcTangent(),
				new ArcTangent2()
				));
		// since we have changed the function parser we need to reinitialize the components
		jep.reinitializeComponents();
		
		Node n1 = jep.parse("atan(1,2)"); 
		// With two arguments, the two-argument form is chosen as the node's function.
		assertInstanceOf(ArcTangent2.class, n1.getPFMC());

	}
	
	@Test
	public void test_add_opertor_to_existing_parser() throws JepException {
		cp = new StandardConfigurableParser();
		jep = new Jep(cp);
		// The cast assumes the table is an OperatorTable2.
		OperatorTable2 ot = (OperatorTable2) jep.getOperatorTable();
		// must add the FACT token after the postfix token
		ot.addOperator(new Operator("FACT", "!", new Factorial(), 1029),
				ot.getOperator(OperatorTable2.PsudoOperators.POSTFIX));

		// recip computes 1/d, so recip(4) gives 0.25.
		jep.addFunction("recip", UnaryFunction.instanceOf(Double.class, (d)->1.0/d));
		jep.reinitializeComponents();
		Node n1 = jep.parse("4!");
		// 4! is 24, returned as a Long rather than a Double.
		assertEquals(24L, ((Long) jep.evaluate(n1)).longValue());
		Node n2 = jep.parse("recip(4)");
		assertEquals(0.25, ((Double) jep.evaluate(n2)).doubleValue());
		
	}
	
	/**
	 * Create a vector of row vectors
	 */
	protected Object buildMatrix(Object[] ... elements) throws Exception {
		// Each row array becomes its own Vector; rows {1.0,2.0} and {3.0,4.0} give [[1.0, 2.0],
		// [3.0, 4.0]].
		Vector<Vector<Object>> rv = new Vector<Vector<Object>>();
		for(Object[] row: elements) {
			rv.add(new Vector<>(Arrays.asList(row)));
		}
		return rv;
	}
	
	@Test
	@Tag("known-failure")
	public void configParser_cannot_parse_2Delement_with_comma_separated_indicies() throws Exception {
		// A local Jep that shadows the field.
		Jep jep = new Jep(new StandardConfigurableParser());
		
		valueTestString("x=[[1,2],[3,4],[5,6]]",
				buildMatrix(new Object[] {1.0, 2.0},new Object[] {3.0, 4.0},new Object[] {5.0, 6.0}).toString(),
				jep);
			// Indices are 1-based: row 2 is [3.0, 4.0] and its element 1 is 3.0.
			valueTest("x[2][1]",3,jep);
		// The comma-separated index form is the one the test name says cannot be parsed.
		valueTest("x[2,1]",3,jep);
	}
	

	protected void valueTest(String expression, double value, Jep jep) throws JepException {
		Node n = jep.parse(expression);
		Object o = jep.evaluate(n);
		// The expected double is boxed, so the result must be a Double with the same value.
		assertEquals(value, o);
	}

	protected void valueTestString(String expression, String value, Jep jep) throws JepException {
		Node n = jep.parse(expression);
		Object o = jep.evaluate(n);
		// Compares by toString, which suits nested vectors whose element types differ from the
		// literal.
		assertEquals(value, o.toString());
	}


	@Test
	@Tag("known-failure")
	/**
	 * the configurable parser cannot parse the triple dot syntax
	 * @throws Exception
	 */
	public void cannot_use_triple_dot_syntax() throws Exception {
		OperatorTable2 ot = new JavaOperatorTable();
		// The table's dot operator is renamed to "..." so its token can be checked after scanning.
		Operator ROH = ot.getDot();
		ROH.setSymbol("...");
		
		// Two further operators, "." and "..", sit beside the renamed one and share its prefix.
		Operator dotOp = new Operator(".",new Add(), 6);
		ot.insertOperator(dotOp, ot.getList());
		Operator rangeOp = new Operator("..", new Multiply(), 16390);
		// insert the .. operator above the assignment operator
		ot.insertOperator(OperatorTable2.SpecialOperators.RANGE, rangeOp, ot.getAssign());
		// A bare parser holding only operator, ".." symbol and identifier matchers; it is used for
		// scanning only, with no Jep.
		ConfigurableParser cp = new ConfigurableParser();
		cp.addOperatorTokenMatcher();
		cp.addSymbols("..");
		cp.addIdentifiers();
		
		// "..." must come out as one token, not split into ".." and ".".
		List<Token> nl = cp.scan(new StringReader("x...y"));
		assertEquals(3, nl.size());
		assertEquals("x",nl.get(0).getSource());
		assertEquals("...",nl.get(1).getSource());
		assertEquals("y",nl.get(2).getSource());
		// The middle token's binary operator must be the very operator renamed above.
		assertSame(ROH, ((OperatorToken)nl.get(1)).getBinaryOp());
		
		
		nl = cp.scan(new StringReader("x..y"));
		assertEquals(3, nl.size());
		assertEquals("x",nl.get(0).getSource());
		assertEquals("..",nl.get(1).getSource());
		assertEquals("y",nl.get(2).getSource());
		
		
	}
	
	@Test
	public void  test_JCCArrayAccess() throws Exception {
		// A local Jep with the default parser, compared against this.jep, which uses cp.
		Jep jep = new Jep();
		Operator listOp = this.jep.getOperatorTable().getList();
		Node n1 = jep.parse("x=[5.0,6.0,7.0]");
		jep.evaluate(n1);

		Node n2 = jep.parse("x[2]");
		assertInstanceOf(ASTOpNode.class, n2.jjtGetChild(1));
		// The default parser makes the index an operator node using the list operator's function
		// class.
		assertInstanceOf(listOp.getPFMC().getClass(), n2.jjtGetChild(1).getPFMC());
		
		Object r = jep.evaluate(n2);
		// The second element of [5.0, 6.0, 7.0], since indices are 1-based.
		assertEquals(6.0, r);
		
		Node n3 = this.jep.parse("x=[5.0,6.0,7.0]");
		this.jep.evaluate(n3);

		Node n4 = this.jep.parse("x[2]");
		// The configurable parser as set up instead places a Double constant at this child.
		assertInstanceOf(ASTConstant.class, n4.jjtGetChild(1));
		assertInstanceOf(Double.class, n4.jjtGetChild(1).getValue());

		
		Object r4 = this.jep.evaluate(n4);
		assertEquals(6.0, r4);

		// Built from cp's own "[" and "]" tokens so that it matches the same symbols.
		JccArrayAccessGrammarMatcher jam = 
				new JccArrayAccessGrammarMatcher(
						cp.getSymbolToken("["),
						cp.getSymbolToken("]")
						);
		cp.replaceGrammarMatcher(ArrayAccessGrammarMatcher.class, jam);
		
		// Needed so the replaced grammar matcher is used by the next parse.
		this.jep.reinitializeComponents();
		
		Node n5 = this.jep.parse("x[2]");
		// Now the tree has the same shape as under the default parser, and evaluation still gives
		// 6.0.
		assertInstanceOf(ASTOpNode.class, n5.jjtGetChild(1));
		assertInstanceOf(listOp.getPFMC().getClass(), n5.jjtGetChild(1).getPFMC());
		
		Object r5 = this.jep.evaluate(n5);
		assertEquals(6.0, r5);
		
	}
	
}
