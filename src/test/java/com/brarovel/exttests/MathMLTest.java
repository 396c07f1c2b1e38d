/*
 * Tests conversion between Jep expression trees and MathML content markup in both directions,
 * using JUnit 5. Before each test, setUp creates a new Jep with a StandardConfigurableParser, plus
 * a MathMLContentParser and a MathMLContentBuilder bound to it. Builder tests turn a Node into a
 * DOM Document and serialize it through a Transformer. They then compare it with the expected
 * markup after removing whitespace. Parser tests read markup back into a Node and compare it with
 * an expected tree using compareRecursive. biDirectionalTest runs both checks on one expression
 * and snippet. Builder options set at the start of a test apply only to that test, because setUp
 * rebuilds every object.
 */
package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovel.extensions.mathml.MathMLContentBuilder;
import com.brarovel.extensions.mathml.MathMLContentParser;
import com.brarovel.extensions.mathml.builder.FunctionBuilder;
import com.brarovel.extensions.mathml.builder.ListBuilder;
import com.brarovel.extensions.mathml.builder.NumberBuilder;
import com.brarovel.extensions.mathml.builder.OperatorBuilder;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MathMLTest {
	/* MathMLTest
	 * Contains a number of individual and combined tests of the MathML Conversion utilities
	 */
	// Useful for debugging
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;  // Print test results
	/**
	 * Read from the same environment variable as PRINT_RESULTS, so both are on or off together;
	 * when on, the helpers print their output even when a comparison passes.
	 */
	public static final boolean PRINT_ALL = System.getenv("DO_NOT_PRINT_TESTS") == null;   // Print even when tests pass
	public static final boolean RUN_NETWORK_TESTS = false;
	public static final boolean RUN_KNOWN_FAILURES = false;

	/**
	 * Recreated in setUp for each test. nf and ot are taken from this jep, so hand-built nodes use
	 * the same operator instances the parser produces, which matters because compareRecursive
	 * compares operators with equals.
	 */
	Jep jep;
	NodeFactory nf;
	OperatorTableI ot;

	/**
	 * mcp reads MathML into Nodes and mcb writes Nodes as MathML; both are built from the current
	 * jep, so they share its function and operator tables.
	 */
	MathMLContentParser mcp;
	MathMLContentBuilder mcb = null;
	/**
	 * Timestamps for the elapsed-time prints; lastTime is reset after each print, so each figure
	 * is the time since the previous print rather than since the test started.
	 */
	long lastTime=0;
	private long curTime;
	/**
	 * A new factory per test, so the indent-number attribute that testMath sets on it does not
	 * carry over into other tests.
	 */
	TransformerFactory tf = null;
	/**
	 * Platform line separator, used to lay out expected XML whose comparison goes through foldXml
	 * or removeEmptySpace.
	 */
	final String ls = System.getProperty("line.separator");
	
	// Patterns to strip whitespace next to tags
	final Pattern patA = Pattern.compile(">\\s+", Pattern.DOTALL);
	/**
	 * patA removes whitespace after a '>' and patB removes whitespace before a '<'; text between
	 * tags is kept except where it touches a tag, so "<ci> x </ci>" folds to "<ci>x</ci>".
	 */
	final Pattern patB = Pattern.compile("\\s+<", Pattern.DOTALL);

	@BeforeAll
	public static void setUpBeforeClass() throws Exception {
		// Builds a default Transformer only so its output properties can be listed to the console
		// once per class; nothing else uses it.
		TransformerFactory tf1 = TransformerFactory.newInstance();
		Transformer t = tf1.newTransformer();
		if(PRINT_RESULTS)
			t.getOutputProperties().list(System.out);
	}

	@BeforeEach
	public void setUp() throws Exception {
		// Starts the timer before the Jep, parser and builder are constructed, so the printed
		// setup time covers their creation.
		lastTime = System.currentTimeMillis();
		tf = TransformerFactory.newInstance();
		jep = new Jep(new StandardConfigurableParser());
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		mcp = new MathMLContentParser(jep);
		mcb = new MathMLContentBuilder(jep);
		curTime = System.currentTimeMillis();
		if(PRINT_RESULTS) {System.out.println("Setup time: " + (curTime - lastTime) + "ms");}
		lastTime=curTime;
	}

	// Generic Test Routines
	
	public String fixLineEndings(String input) {
		// Collapses each run of CR and LF characters into a single platform separator, so
		// "a\r\n\r\nb" becomes "a" + separator + "b" and blank lines disappear.
		String eol = System.getProperty("line.separator");
		String retString = input.replaceAll("[\n\r]+", eol);
		return retString;
		}
	
	public String removeEmptySpace(String input) {
		// Same effect as foldXml but compiles its patterns on every call; whitespace before '<' is
		// stripped first, then whitespace after '>'.
		String str = input.replaceAll("\\s+<", "<");
		String str2 = str.replaceAll(">\\s+", ">");
		return str2;
		}
	/*Helper method to simplify testing*/	
	public String docToString(Document doc, Transformer transformer) throws TransformerException{
		// Serializes the whole document through the caller's Transformer, so output properties
		// such as omitting the declaration or indenting are decided by the caller.
		DOMSource source = new DOMSource(doc); 
		StringWriter docStringWriter = new StringWriter(); 
		StreamResult result = new StreamResult(docStringWriter); 
		/*Transformer is passed in so that its settings can be chosen by the caller
		 *and the instance can be re-used*/ 
		transformer.transform(source, result);
		return docStringWriter.toString(); 
	}
	
	/**
	 * Builds a document from the node and compares it with the expected markup after removing all
	 * whitespace, not only whitespace beside tags. "<cn> 3 </cn>" therefore matches "<cn>3</cn>".
	 * On a mismatch it prints the built markup and then the expected one; the expression string
	 * only labels the output and the assertion.
	 */
	public void simpleBuilderTest(String expression, Node node, String xml, Transformer transformer) throws TransformerException, JepException {
		Document doc = mcb.buildDocument(node);
		String outXML = docToString(doc, transformer);
		
		// Compare expected and built XML with all whitespace removed
		String xmlComp = xml.replaceAll("\\s+", "");
		String outXMLComp = outXML.replaceAll("\\s+", "");
		
		if(xmlComp.equals(outXMLComp) == false) { // Print details on failure
			if(PRINT_RESULTS) {System.out.println("\nBuild: " + expression);}
			if(PRINT_RESULTS) {System.out.println(outXML);}
			if(PRINT_RESULTS) {System.out.println("Failed");}
			if(PRINT_RESULTS) {System.out.println(xml);}
			}
		else if(PRINT_ALL) {
			if(PRINT_RESULTS) {System.out.println("\nBuild: " + expression);}
 			if(PRINT_RESULTS) {System.out.println(outXML);}
			}
		assertEquals(xmlComp, outXMLComp, expression);	
	}
	
	/**
	 * Compares two trees node by node, checking the child count before anything else. Constants
	 * match on getValue().equals; for Double values this treats NaN as equal to NaN, unlike ==.
	 * Variables match on name. Operator nodes match on Operator.equals; function nodes match on
	 * name and on the very same PFMC instance. Any other combination of node classes returns
	 * false. Children are compared recursively in order, and the first difference stops the walk.
	 */
	public boolean compareRecursive(Node mine, Node other) {
		// First compare parent elements
		if(mine.jjtGetNumChildren() != other.jjtGetNumChildren())
			return false;
		// If both are constant or var the images should be the same
		if(mine instanceof ASTConstant) {
			if(other instanceof ASTConstant) {
				return ((ASTConstant)mine).getValue().equals(((ASTConstant)other).getValue());				
			} else {
				return false;
			}
		}
		if(mine instanceof ASTVarNode) {
			if(other instanceof ASTVarNode) {
				return ((ASTVarNode)mine).getName().equals(((ASTVarNode)other).getName());				
			} else {
				return false;
			}
		}

		// Use a "strong" equals on the parent
		if(mine instanceof ASTOpNode && other instanceof ASTOpNode) {
			Operator op1 = ((ASTOpNode)mine).getOperator();
			Operator op2 = ((ASTOpNode)other).getOperator();
			if(!op1.equals(op2)) return false;
		} else if(mine instanceof ASTFunNode && other instanceof ASTFunNode) {
			String name1 = ((ASTFunNode)mine).getName();
			String name2 = ((ASTFunNode)other).getName();
			if(!name1.equals(name2)) return false;
			if(((ASTFunNode)mine).getPFMC() != ((ASTFunNode)other).getPFMC()) return false;
		} else {
			return false;
		}
		
		// Next Each child
		for(int i=0;i<mine.jjtGetNumChildren();i++) {	
			if(!compareRecursive(mine.jjtGetChild(i), other.jjtGetChild(i)))
				return false;
		}
		return true;
	}

	/**
	 * Switches the shared print visitor to FULL_BRACKET only while printing details, so expected
	 * and actual show every bracket. It restores the previous mode before asserting, which means
	 * the assertion message is printed in the restored mode.
	 */
	public void assertEqNodes(String xml, Node expect, Node result) {
		boolean assertionRes = compareRecursive(expect, result);
		boolean oldMode = this.jep.getPrintVisitor().getMode(PrintVisitor.FULL_BRACKET);
		this.jep.getPrintVisitor().setMode(PrintVisitor.FULL_BRACKET, true);
		// Adding or logic as printing in case if test fails this doesn't cause exception till later
		if(assertionRes == false || PRINT_ALL) { 
			if(PRINT_RESULTS) {System.out.print("Parse: ");	}
			if(PRINT_RESULTS) {System.out.println(xml.replaceAll(">\\s+" , ">").replaceAll("\\s+<" , "<"));}
			if(assertionRes == false && PRINT_RESULTS) {System.out.println("expected:\t" +jep.toString(expect));
			}
			if(PRINT_RESULTS) {System.out.println("actual:\t\t" + jep.toString(result));}
		}
		this.jep.getPrintVisitor().setMode(PrintVisitor.FULL_BRACKET, oldMode);
		assertTrue(assertionRes,"expected: " +jep.toString(expect) + " actual: " + jep.toString(result));
	}
	
	//=============================================================================
	// Bi-directional tests the basic assumption is matching equation & MathMl snippet
	
	// Builds MathML from the node and compares it with the expected xml
	public void jepToXmlTest(String expression, Node node, String xml) throws TransformerException, JepException {
		// The declaration is omitted because the expected snippets begin directly with the math
		// element.
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		simpleBuilderTest(expression, node, xml, transformer);
	}
	// Parses the expression and builds MathML from it
	public void jepToXmlTest(String expression, String xml) throws TransformerException, JepException {
		// The expected tree comes from parsing the expression, so the expression must be valid Jep
		// syntax.
		jepToXmlTest(expression, jep.parse(expression), xml);	
	}
	
	// Parses the expression and compares it with the node read from the xml
	public void xmlToJepTest(String expression, String xml) throws ParserConfigurationException, SAXException, IOException, ParseException {
		xmlToJepTest(expression, jep.parse(expression), xml);	
	}
	// Compares the node with the single node read from the xml
	public void xmlToJepTest(String expression, Node node, String xml) throws ParserConfigurationException, SAXException, IOException {
		// parseSingle yields one Node for the whole math element, and that Node is compared with
		// the expected tree.
		assertEqNodes(xml, node, mcp.parseSingle(new StringReader(xml)));	
	}
	
	// Technically should use 2 tests as assumes matching jep expression and MathML
	public void biDirectionalTest(String expression, String xml) throws TransformerException, ParserConfigurationException, SAXException, IOException, JepException {
		// The builder check runs first, so a build failure stops the test before the parser is
		// tried.
		jepToXmlTest(expression, xml);
		xmlToJepTest(expression, xml);
	}
	
	/**
	 * With an explicit node, both directions use that node and the expression string is only a
	 * label.
	 */
	public void biDirectionalTest(String expression, Node node, String xml) throws TransformerException, ParserConfigurationException, SAXException, IOException, JepException {
		jepToXmlTest(expression, node, xml);		
		xmlToJepTest(expression, node, xml);
	}
	// CN ==========================================================================
	
	@Test
	public void testCN() throws Exception {
		biDirectionalTest("1.23",
				"<math><cn>1.23</cn></math>");
	}
	
	@Test
	public void testCNbaseXJ() throws Exception {
		// With base 16 the digits "11" mean 1*16 + 1 = 17.
		xmlToJepTest("17",
				"<math><cn base=\"16\">11</cn></math>");
	}
	
	@Test
	public void testCNbase8XJ() throws Exception {
		// With base 8 the digits "11" mean 1*8 + 1 = 9.
		xmlToJepTest("9",
				"<math><cn base=\"8\">11</cn></math>");
	}

	@Test
	public void testCNrealXJ() throws Exception {
		xmlToJepTest("1.23",
				"<math><cn type=\"real\">1.23</cn></math>");
	}

	@Test
	public void testCNe_notation() throws Exception {
		// The mantissa and exponent are separated by <sep/>, so 1.235E-5 corresponds to
		// 1.235<sep/>-5.
		biDirectionalTest("1.235E-5",
				"<math><cn type=\"e-notation\">1.235<sep/>-5</cn></math>");
	}

	@Test
	public void testTypeIntegerBeyondLongJX() throws Exception {
		// 1e20 is whole but beyond the long range, so it stays in e-notation.
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.TYPE_INTEGER);
		// Long.MAX_VALUE is about 9.22e18, so 1e20 is above it and is written as the mantissa 1.0
		// with exponent 20.
		jepToXmlTest("1e20", nf.buildConstantNode(1e20),
				"<math><cn type=\"e-notation\">1.0<sep/>20</cn></math>");
	}

	@Test
	public void testCNinteger() throws Exception {
		String xml = "<math><cn type=\"integer\">57</cn></math>";
		String expression = "57";
		
		// This option belongs to the builder, so it affects only the Jep-to-XML half; whole values
		// are written with type="integer".
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.TYPE_INTEGER);
		
		biDirectionalTest(expression, xml);
	}

	@Test
	public void testCNrationalXJ() throws Exception {
		// The expected tree is parsed from "5/7", so a rational cn must become a divide of two
		// constants rather than a single constant.
		xmlToJepTest("5/7",
				"<math><cn type=\"rational\">5<sep/>7</cn></math>");
	}

	@Test
	public void testCNcomplex() throws Exception {
		// The complex constant is built directly because the expression string is only a label in
		// the node overload.
		Node inner = jep.getNodeFactory().buildConstantNode(new Complex(1.23, 4.56));
		biDirectionalTest("Complex[1.23,456]", inner,
				"<math><cn type=\"complex-cartesian\">1.23<sep/>4.56</cn></math>");
	}

	@Test
	public void testCNcomplexPolarXJ() throws Exception {
		// Adds test for: <cn type="complex-polar">1.23<sep/>4.56</cn>
		Node inner = jep.getNodeFactory().buildConstantNode(Complex.polarValueOf(1.23, 4.56));
		// The expected value comes from Complex.polarValueOf, so the parser's polar conversion
		// must give a Complex equal to it exactly.
		xmlToJepTest("Complex[1.23,456]", inner,
				"<math><cn type=\"complex-polar\">1.23<sep/>4.56</cn></math>");
	}
	
	@Test
	public void testCNconstantPi() throws Exception {
		// A plain XML parser rejects &pi; as an undeclared entity, so the MathML entities have to
		// be prepended before parsing.
		mcp.setPrependMathMLEntities(true);
		mcb.getVariableBuilder().setVersion(1);
		// Adds test for the entity &pi;
		xmlToJepTest("pi",
				"<math><cn type=\"constant\">&pi;</cn></math>");
	}

	@Test
	public void testRemoveEntity() throws Exception {
		// After removeEntity the entity is no longer declared, so &pi; is rejected.
		mcp.setPrependMathMLEntities(true);
		// With the entity removed from the prepended declarations, parsing &pi; must fail with a
		// SAXException.
		mcp.removeEntity("pi");
		assertThrows(SAXException.class, () -> mcp.parseSingle(
				new StringReader("<math><cn type=\"constant\">&pi;</cn></math>")));
	}

	@Test
	public void testNaN() throws Exception {
		// The comparison relies on Double.equals, which counts NaN as equal to itself.
		biDirectionalTest("NaN", jep.getNodeFactory().buildConstantNode(Double.NaN),
				"<math><notanumber/></math>");
	}
	
	@Test
	public void testInfinity() throws Exception {
		biDirectionalTest("Infinity", jep.getNodeFactory().buildConstantNode(Double.POSITIVE_INFINITY),
				"<math><infinity/></math>");
	}

	@Test
	public void testNegInfinityJX() throws Exception {
		// Negative infinity is written as a unary minus applied to infinity rather than as a
		// single constant.
		Node inner = jep.getNodeFactory().buildConstantNode(Double.NEGATIVE_INFINITY);
		jepToXmlTest("Neg Infinity", inner, 
				"<math><apply><minus/><infinity/></apply></math>");
	}
	
	@Test
	public void testNegInfinityXJ() throws Exception {
		String xml = "<math><apply><minus/><infinity/></apply></math>"; 
		ASTConstant theInfinity = jep.getNodeFactory().buildConstantNode(Double.POSITIVE_INFINITY);
		// Reading that markup back gives a unary-minus operator node over positive infinity, not a
		// constant, so the expected tree is built the same way from the table's UMinus.
		ASTOpNode inner = jep.getNodeFactory().buildOperatorNode(jep.getOperatorTable().getUMinus(), theInfinity);
		
		xmlToJepTest("Neg Infinity", inner, xml);
	}

	@Test
	public void testPi() throws Exception {
		biDirectionalTest("pi",
				"<math><pi/></math>");
	}
	
	// Operators
	
	@Test
	public void testUminus() throws Exception {
		// The same <minus/> element is used here with one operand; testMinus uses it with two.
		biDirectionalTest("-1.23",
				"<math><apply><minus/><cn>1.23</cn></apply></math>");
	}
	
	@Test
	public void testMinus() throws Exception {
		biDirectionalTest("4.56-1.23",
				"<math><apply><minus/><cn>4.56</cn><cn>1.23</cn></apply></math>");
	}
	
	// Begin functions
	
	@Test
	public void testLog() throws Exception {
		biDirectionalTest("log(1.23)",
				"<math><apply><log/><cn>1.23</cn></apply></math>");
	}
	
	@Test
	public void testLog2() throws Exception {
		// lg is written as log with a logbase of 2.
		biDirectionalTest("lg(1.23)",
				"<math><apply><log/><logbase><cn>2</cn></logbase><cn>1.23</cn></apply></math>");
	}
	
	@Test
	public void testSin() throws Exception {
		biDirectionalTest("sin(1.23)",
				"<math><apply><sin/><cn>1.23</cn></apply></math>");
	}
	
	@Test
	public void testSqrt() throws Exception {
		// sqrt is written as root with no degree element.
		biDirectionalTest("sqrt(1.23)",
				"<math><apply><root/><cn>1.23</cn></apply></math>");
	}
	
	@Test
	public void testQuadratic() throws Exception {
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.NO_DECIMALPOINT); // Writes whole numbers without a decimal point
		String expression = "x^2+4*x+4==0";
		String xml =  "<math><apply>\n"+
		"  <eq/>\n"+
		"  <apply>\n"+
		"    <plus/>\n"+
		"    <apply>\n"+
		"      <power/>\n"+
		"      <ci>x</ci>\n"+
		"      <cn>2</cn>\n"+
		"    </apply>\n"+
		"    <apply>\n"+
		"      <times/>\n"+
		"      <cn>4</cn>\n"+
		"      <ci>x</ci>\n"+
		"    </apply>\n"+
		"    <cn>4</cn>\n"+
		"  </apply>\n"+
		"  <cn>0</cn>\n"+
		"</apply></math>";
		// The addition node is given three children, matching the single <plus/> with three
		// operands. The constants are doubles such as 2.0 so that they equal the values the parser
		// produces.
		ASTOpNode node = nf.buildOperatorNode(ot.getEQ(), 
				nf.buildOperatorNode(ot.getAdd(), 
						nf.buildOperatorNode(ot.getPower(), nf.buildVariableNode("x"), 
								nf.buildConstantNode(2.0)),
								nf.buildOperatorNode(ot.getMultiply(),  
										nf.buildConstantNode(4.0),
										nf.buildVariableNode("x")),
										nf.buildConstantNode(4.0)
								), 
				nf.buildConstantNode(0.0)
				);
		// The parse direction runs before the builder direction in this test.
		xmlToJepTest(expression, node, xml);
		jepToXmlTest(expression, node, xml);
	}

	@Tag("slow_tests")
	@Test
	public void testQuadraticToPresentation() throws Exception {
		curTime = System.currentTimeMillis();
		if(PRINT_RESULTS) {System.out.println("Start QuadToPres time: " + (curTime - lastTime) + "ms");}
		lastTime=curTime;
		Node node = jep.parse("x^2+4*x+4");
		// Builds the content markup with the prefix "mml"; the stylesheet output keeps that
		// prefix's namespace declaration on the root.
		Document doc = mcb.buildDocument(node, "mml");
		Transformer transformer;
		// The stylesheet resource is loaded relative to this class's package. try-with-resources
		// closes the stream once newTransformer has read and compiled it.
		try (InputStream xsl = MathMLTest.class.getResourceAsStream("mmlctop2_0.xsl")) {
			StreamSource xslSrc = new StreamSource(xsl);
			curTime = System.currentTimeMillis();
			if(PRINT_RESULTS) {System.out.println("Create transformer time: " + (curTime - lastTime) + "ms");}
			lastTime=curTime;
			transformer = tf.newTransformer(xslSrc);
		}
		curTime = System.currentTimeMillis();
		if(PRINT_RESULTS) {System.out.println("Done create transformer time: " + (curTime - lastTime) + "ms");}
		if(PRINT_RESULTS) {System.out.println("Start docToString");}
		lastTime=curTime;
		String res = docToString(doc, transformer);
		curTime = System.currentTimeMillis();
		if(PRINT_RESULTS) {System.out.println("Done docToString time: " + (curTime - lastTime) + "ms");}
		lastTime=curTime;
		if(PRINT_RESULTS) {System.out.println(res);}
		// Both strings are folded so that indentation and line endings do not matter. The <mo>
		// holding &#x2062; is the invisible-times character placed between 4 and x.
		String exp = foldXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ls+
				"<math xmlns:mml=\"http://www.w3.org/1998/Math/MathML\" xmlns=\"http://www.w3.org/1998/Math/MathML\">"+ls+
	                "  <mrow>"+ls+
	                    "    <msup>"+ls+
	                      "      <mi>x</mi>"+ls+
	                      "      <mn>2</mn>"+ls+
	                    "    </msup>"+ls+
	                    "    <mo> + </mo>"+ls+
	                    "    <mn>4</mn>"+ls+
	                    "    <mo>&#x2062;</mo>"+ls+
	                    "    <mi>x</mi>"+ls+
	                    "    <mo> + </mo>"+ls+
               		"    <mn>4</mn>"+ls+
	                  "  </mrow>"+ls+
                   "</math>"+ls);
		// The serialized result is folded the same way as the expected text, so indentation and
		// line endings from the stylesheet do not affect the comparison.
		res = foldXml(res);
		if(PRINT_RESULTS) {System.out.println("[" + exp + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + res + "]");}
		assertEquals(exp, res);
		curTime = System.currentTimeMillis();
		if(PRINT_RESULTS) {System.out.println("Done QuadToPres time: " + (curTime - lastTime) + "ms");}
		lastTime=curTime;
	}

	@Test
	public void testQuadraticRoot() throws Exception {
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.NO_DECIMALPOINT); // Writes whole numbers without a decimal point
		// The expected markup shows that 4*a*c nests as times(times(4, a), c), while -b is a unary
		// minus inside the outer binary minus.
		String xml =  "<math><apply>\n"+
		"  <eq/>\n"+
		"  <ci>x</ci>\n"+
		"  <apply>\n"+
		"    <divide/>\n"+
		"    <apply>\n"+
		"      <minus/>\n"+
		"      <apply>\n"+
		"        <minus/>\n"+
		"        <ci>b</ci>\n"+
		"      </apply>\n"+
		"      <apply>\n"+
		"        <root/>\n"+
		"        <apply>\n"+
		"          <minus/>\n"+
		"          <apply>\n"+
		"            <power/>\n"+
		"            <ci>b</ci>\n"+
		"            <cn>2</cn>\n"+
		"          </apply>\n"+
		"          <apply>\n"+
		"            <times/>\n"+
		"            <apply>\n"+
		"              <times/>\n"+
		"              <cn>4</cn>\n"+
		"              <ci>a</ci>\n"+
		"            </apply>\n"+
		"            <ci>c</ci>\n"+
		"          </apply>\n"+
		"        </apply>\n"+
		"      </apply>\n"+
		"    </apply>\n"+
		"    <apply>\n"+
		"      <times/>\n"+
		"      <cn>2</cn>\n"+
		"      <ci>a</ci>\n"+
		"    </apply>\n"+
		"  </apply>\n"+
		"</apply></math>\n";
		String expression = "x==(-b-sqrt(b^2.0-4.0*a*c))/(2.0*a)";
		xmlToJepTest(expression, xml);
		// removeEmptySpace changes only what gets printed, because simpleBuilderTest removes all
		// whitespace before comparing anyway.
		jepToXmlTest(expression, removeEmptySpace(xml));
	}
	
	@Test
	public void testRoot() throws Exception {
	}

	/**
	 * The expected tree is parsed from "x^(1.0/2.5)", so the parser must produce a power whose
	 * exponent is a divide node, not a pre-computed constant.
	 */
	@Test
	public void testRootFractionalDegreeXJ() throws Exception {
		// A degree of 2.5 gives the power 1/2.5, not a square root.
		xmlToJepTest("x^(1.0/2.5)",
				"<math><apply><root/><degree><cn>2.5</cn></degree><ci>x</ci></apply></math>");
	}
	// Containers
	
	@Test
	public void testMatrix() throws Exception {
		String xml = "<math>\n"+
		   "  <matrix>\n"+
		      "    <matrixrow>\n"+
		      "      <ci>x</ci>\n"+
		      "      <ci>y</ci>\n"+
		      "    </matrixrow>\n"+
		      "    <matrixrow>\n"+
		      "      <ci>z</ci>\n"+
		      "      <ci>w</ci>\n"+
		      "    </matrixrow>\n"+
		   "  </matrix>\n"+
		 "</math>\n";
		// Each matrixrow corresponds to an inner list, so the 2x2 matrix is [[x,y],[z,w]].
		biDirectionalTest("[[x,y],[z,w]]", xml);
	}

	@Test
	public void testVector() throws Exception {
		// A vector corresponds to a flat Jep list whose elements may mix numbers and variables.
		biDirectionalTest("[1.2,2.3,3.4,x]",
				"<math><vector>\n"+
			      "  <cn>1.2</cn>\n"+
			      "  <cn>2.3</cn>\n"+
			      "  <cn>3.4</cn>\n"+
			      "  <ci>x</ci>\n"+
			   "</vector></math>\n");
	}

	@Test
	public void testList() throws Exception {
		// Fetches the builder registered for the list operator in the special-operator map; the
		// cast assumes that entry is a ListBuilder.
		ListBuilder listBuilder = (ListBuilder)mcb.getOperatorBuilder().getSpecialOps()
				.get(jep.getOperatorTable().getList());
		// With matrix/vector output turned off, nested lists are written as <list> elements, as
		// the expected markup shows.
		listBuilder.setUseMatrixVector(false);
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.NO_DECIMALPOINT); // Writes whole numbers without a decimal point
		String xml = "<math><list>\n"+
	      "<cn>1</cn>\n"+
	      "<list>\n"+
	        "<cn>2</cn>\n"+
	        "<cn>3</cn>\n"+
	      "</list>\n"+
	    "</list></math>";
		String expression = "[1,[2,3]]";
		xmlToJepTest(expression, xml);
		jepToXmlTest(expression, xml);
	}
	
	@Test
	public void testSetXJ() throws Exception {
		String expression = "[1,2,3]";
		String xml = 
			  "<math><set>\n"+
				    "  <cn> 1.0 </cn>\n"+
				    "  <cn> 2.0 </cn>\n"+
				    "  <cn> 3.0 </cn>\n"+
				  "</set></math>";
		
		// This test only parses: a MathML set is read as an ordinary Jep list, and the spaces
		// inside each cn are accepted.
		xmlToJepTest(expression, xml);
	}

	@Test
	public void testSelector() throws Exception {
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.NO_DECIMALPOINT); // Writes whole numbers without a decimal point
		// Both indices of A[3][2] become operands of a single selector apply, after the array
		// name.
		biDirectionalTest("A[3][2]",
				"<math><apply>\n"+
		  "  <selector/>\n"+
		  "  <ci> A </ci>\n"+
		  "  <cn> 3 </cn>\n"+
		  "  <cn> 2 </cn>\n"+
		"</apply></math>");
	}
	
	@Test
	public void testDeclare() throws Exception {
		String xmlD   = "<math><declare>\n"+
		    "  <ci> x </ci>\n"+
		    "  <cn> 1.2 </cn>\n"+
		   "</declare></math>"; 

		String xmlEq   = "<math><apply><equivalent/>\n"+
		    "  <ci> x </ci>\n"+
		    "  <cn> 1.2 </cn>\n"+
		  "</apply></math>"; 
		
		// Both the declare form and the equivalent form parse to the assignment x=1.2, while the
		// builder writes only the equivalent form.
		String expression = "x=1.2";

		jepToXmlTest(expression, xmlEq); // xmlD not supported
		xmlToJepTest(expression, xmlD);
		xmlToJepTest(expression, xmlEq);
	}
	@Test
	public void testDeclareVector() throws Exception {
		mcb.setDoubleBehaviour(NumberBuilder.DoubleBehaviour.TYPE_INTEGER);
		// The declare element carries a type attribute and a vector value; the result must match
		// the assignment parsed from "V=[1,2,3]".
		String xml   = "<math><declare type=\"vector\">\n"+
		    "  <ci> V </ci>\n"+
		    "  <vector>\n"+
		    "    <cn> 1 </cn><cn> 2 </cn><cn> 3 </cn>\n"+
		    "  </vector>\n"+
		  "</declare></math>"; 
		String expression = "V=[1,2,3]";
		xmlToJepTest(expression, xml);
	}

	// Basic support for relations
	@Test
	public void testRelnXJ() throws Exception {
		// A reln wrapper is read the same way as apply, giving the comparison a==b.
		String xml =  "<math><reln>\n"+
		  "  <eq/>\n"+
		  "  <ci> a </ci>\n"+
		  "  <ci> b </ci>\n"+
		"</reln></math>\n";
		String expression = "a==b";
		xmlToJepTest(expression, xml);
	}
	
	// Include embedded MathML 
	@Test
	public void testXHTML() throws Exception {
		String xhtml = "<xhtml>\n"+
		"<head>\n"+
		" <title>Doc title</title>\n"+
		"</head>\n"+
		"<body>\n"+
		" <h1>Main heading</h1>\n"+
		" <p>Hello</p>\n"+
		" <ul>\n"+
		" <li><math><declare><ci>x</ci><cn>123.456</cn></declare></math></li>\n"+
		" <li>beautiful</li>\n"+
		" <li><math><apply><power/><ci>x</ci><cn>2</cn></apply></math></li> </ul>\n"+
		" <br/>\n"+
		" <p>world</p>\n"+
		"</body>\n"+
		"</xhtml>";
		// RETURNALLCHILDREN returns an Object array for the whole XHTML document; the test fixes
		// its length at 7 for this markup.
		Object res = mcp.parseAll(new StringReader(xhtml), MathMLContentParser.Behaviour.RETURNALLCHILDREN);	
		assertTrue(res instanceof Object[], "Result should be an array found " + res.getClass().getSimpleName());
		assertEquals(7, ((Object[])res).length, "List size ");		
	}

	// Include embedded MathML 
	@Test
	public void testXHTML2() throws Exception {
		String xhtml = "<xhtml>\n"+
		"<head>\n"+
		" <title>Doc title</title>\n"+
		"</head>\n"+
		"<body>\n"+
		" <h1>Main heading</h1>\n"+
		" <p>Hello</p>\n"+
		" <ul>\n"+
		" <li><math><declare><ci>x</ci><cn>123.456</cn></declare></math></li>\n"+
		" <li>beautiful</li>\n"+
		" <li><math><apply><power/><ci>x</ci><cn>2</cn></apply></math></li> </ul>\n"+
		" <br/>\n"+
		" <p>world</p>\n"+
		"</body>\n"+
		"</xhtml>";
		// parseAllMath returns Nodes only for the two math elements, skipping the surrounding
		// XHTML.
		List<Node> list3 = mcp.parseAllMath(new StringReader(xhtml));	
		assertEquals(2, list3.size(), "List size ");
	}

	/**
	 * Uses the precompiled patterns, removing whitespace after '>' first and then before '<'. For
	 * example, "  <apply>\n    <times/>" becomes "<apply><times/>".
	 */
	String foldXml(String str) {
		String t1 = patA.matcher(str).replaceAll(">");
		String t2 = patB.matcher(t1).replaceAll("<");
		return t2;
	}

	@Test
	public void testMath() throws Exception {
		String xml =
				"<math>" +  ls +
				"  <apply>" +  ls +
				"    <times/>" +  ls +
				"    <ci>x</ci>" +  ls +
				"    <cn type=\"e-notation\">1.2<sep/>-10</cn>" +  ls +
				"  </apply>" +  ls +	
				"</math>" + ls;
		Node expression = jep.parse("x * 1.2e-10");
		// The String overload of parseSingle reads the markup directly, without a Reader.
		assertEqNodes(xml, expression, mcp.parseSingle(xml));	

		Document doc = mcb.buildDocument(expression);
		Properties oprops = new Properties();
		// The indent settings only make the printed output readable; equality is checked after
		// folding both strings.
		oprops.put(OutputKeys.OMIT_XML_DECLARATION, "yes"); // Otherwise process must omit declaration by xslt/java
		oprops.put(OutputKeys.INDENT, "yes");
		oprops.put("{http://xml.apache.org/xalan}indent-amount","2" );
		// Sets the indent width on the factory as well as through the output property; the factory
		// is recreated in setUp, so this setting does not reach other tests.
		tf.setAttribute("indent-number", 2);
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperties(oprops);

		String exp = foldXml(xml);
		String res = foldXml(docToString(doc, transformer));
		if(PRINT_RESULTS) {System.out.println("[" + exp + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + res + "]");}
		assertEquals(exp, res);	
	}

	@Test
	public void testMathNS() throws Exception {
		String xml = 
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" +  ls +
				"  <apply>" +  ls +
				"    <times/>" +  ls +
				"    <ci>x</ci>" +  ls +
				"    <cn type=\"e-notation\">1.2<sep/>-10</cn>" +  ls +
				"  </apply>" +  ls +	
				"</math>" + ls;
		Node expression = jep.parse("x * 1.2e-10");
		assertEqNodes(xml, expression, mcp.parseSingle(xml));

		// Passing true makes the root carry the default namespace declaration shown in the
		// expected text. The comparison keeps attributes, so that declaration must match exactly.
		Document doc = mcb.buildDocument(expression, true);
		Properties oprops = new Properties();
		oprops.put(OutputKeys.OMIT_XML_DECLARATION, "yes"); // Otherwise process must omit declaration by xslt/java
		oprops.put(OutputKeys.INDENT, "yes");
		oprops.put("{http://xml.apache.org/xalan}indent-amount","2" );
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperties(oprops);
		String content = docToString(doc, transformer);

		if(PRINT_RESULTS) {System.out.println("[" + xml + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + content + "]");}
		assertEquals(removeEmptySpace(xml), removeEmptySpace(content));	
	}
	
	@Test
	public void testMathNSP() throws Exception {
		String xml = "<m:math xmlns:m=\"http://www.w3.org/1998/Math/MathML\">" +  ls +
				"  <m:apply>" +  ls +
				"    <m:times/>" +  ls +
				"    <m:ci>x</m:ci>" +  ls +
				"    <m:cn m:type=\"e-notation\">1.2<m:sep/>-10</m:cn>" +  ls +
				"  </m:apply>" +  ls +	
				"</m:math>" + ls;
		Node expression = jep.parse("x * 1.2e-10");
		assertEqNodes(xml, expression, mcp.parseSingle(xml));		

		// With the prefix "m", every element is prefixed, and so is the type attribute, as in
		// m:type.
		Document doc = mcb.buildDocument(expression, "m");
		Properties oprops = new Properties();
		oprops.put(OutputKeys.OMIT_XML_DECLARATION, "yes"); // Otherwise process must omit declaration by xslt/java
		oprops.put(OutputKeys.INDENT, "yes");
		oprops.put("{http://xml.apache.org/xalan}indent-amount","2" );
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperties(oprops);
		String content = docToString(doc, transformer);

		if(PRINT_RESULTS) {System.out.println("[" + xml + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + content + "]");}
		assertEquals(removeEmptySpace(xml), removeEmptySpace(content));	
	}

	// Semantics element with an annotation
	@Test
	public void testSemantics() throws Exception {
		String xml =  
				"<math>" +
				"\n" +
				"<semantics>" +
				"\n" +
				"<apply>" +
				"\n" +
				"<plus/>" +
				"\n" +
				"<apply>" +
				"\n" +
				"<sin/>" +
				"\n" +
				"<ci> x </ci>" +
				"\n" +
				"</apply>" +
				"\n" +
				"<cn> 5 </cn>" +
				"\n" +
				"</apply>" +
				"\n" +
				"<annotation encoding=\"TeX\">\\sin x + 5\n" +
				"</annotation>" +
				"\n" +
				"</semantics>" +
				"\n" +
				"</math>";
		List<Node> list = mcp.parseAllMath(new StringReader(xml));	
		assertEquals(1, list.size(), "List size ");
		assertEqNodes("Semantics", jep.parse("sin(x)+5"), list.get(0));
	}

	@Test
	public void testExponent() throws Exception {
		String xml = "<math>\n<cn type=\"e-notation\">12345678901234567890<sep/>-5</cn>\n</math>";
		List<Node> list = mcp.parseAllMath(new StringReader(xml));	
		assertEquals(1, list.size(), "List size ");
		assertEqNodes("Semantics", jep.parse("12345678901234567890e-5"), list.get(0));
	}
	
	@Test
	public void testMultipleDeclarations() throws Exception {
		String[] expressions = new String[] {"x=5.1", "y=6.1", "x+y" };
		String xml =  "<math>" + ls +
		"  <apply><equivalent/>" + ls +
		"    <ci>x</ci>"+ ls +
		"    <cn>5.1</cn>" + ls +
		"  </apply>" + ls +
		"  <apply><equivalent/>" + ls +
		"    <ci>y</ci>"+ ls +
		"    <cn>6.1</cn>" + ls +
		"  </apply>" + ls +
		"  <apply>" + ls +
		"    <plus/>" + ls +
		"    <ci>x</ci>" + ls +
		"    <ci>y</ci>" + ls +
		"  </apply>" + ls +
		"</math>" + ls ;
		Node[] expected = new Node[3];
		for(int i=0;i<expected.length;i++) {
			expected[i] = jep.parse(expressions[i]);
		}
		// The three top-level children of one math element come back as three Nodes in document
		// order, each compared with the matching parsed expression.
		List<Node> list = mcp.parseAllMath(xml);
		Node[] result = new Node[list.size()];
		list.toArray(result);
		assertEquals(3, list.size(), "Number of nodes");
		for(int i=0;i<expected.length;i++) {
			assertEqNodes(xml, expected[i], result[i]);
		}
		// Combined equivalent and apply operator nodes
		Document doc = mcb.newDocument();
		doc.appendChild(mcb.buildMathElement(expected, doc, false));
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); // Otherwise process must omit declaration by xslt/java
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount","2" );
		String content = docToString(doc, transformer);
		if(PRINT_RESULTS) {System.out.println("[" + xml + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + content + "]");}
		assertEquals(removeEmptySpace(xml), removeEmptySpace(content));	
	}
	
	@Test
	public void testMathDTD() throws Exception {
		String xml = "<!DOCTYPE math PUBLIC \"-//W3C//DTD MathML 2.0//EN\" \"http://www.w3.org/Math/DTD/mathml2/mathml2.dtd\">" + ls +
				"<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" +  ls +
				"  <apply>" +  ls +
				"    <times/>" +  ls +
				"    <ci>x</ci>" +  ls +
				"    <cn type=\"e-notation\">1.2<sep/>-10</cn>" +  ls +
				"  </apply>" +  ls +	
				"</math>" + ls;
		Node expression = jep.parse("x * 1.2e-10");
		Document doc = mcb.buildDocument(expression, true);
		Properties oprops = new Properties();
		oprops.put(OutputKeys.OMIT_XML_DECLARATION, "yes"); // Otherwise process must omit declaration by xslt/java
		// The doctype output keys make the Transformer write the DOCTYPE line even though the XML
		// declaration is omitted; the expected text includes that line.
		oprops.put(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD MathML 2.0//EN");
		oprops.put(OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/Math/DTD/mathml2/mathml2.dtd");
		oprops.put(OutputKeys.INDENT, "yes");
		oprops.put("{http://xml.apache.org/xalan}indent-amount","2" );
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperties(oprops);
		String content = docToString(doc, transformer);
		if(PRINT_RESULTS) {System.out.println("[" + xml + "]");}
		if(PRINT_RESULTS) {System.out.println("[" + content + "]");}
		assertEquals(removeEmptySpace(xml), removeEmptySpace(content));	
	}
	
	// Tests to ensure standard nodes are supported by MathMLContentBuilder
	@Test		 
	public void testFunctionsExists() {
		// Checks every name in Jep's function table against both the regular and special function
		// maps of the builder, and prints any name found in neither.
		FunctionBuilder fb = mcb.getFunctionBuilder();
		List<String> missingFunctions = new ArrayList<String>();
		for(String fName : jep.getFunctionTable().keySet()) {
			boolean found = fb.getFunctions().containsKey(fName);
			found |= fb.getSpecialFunctions().containsKey(fName);
			if(!found) missingFunctions.add(fName);
		}
		if(!missingFunctions.isEmpty() && PRINT_RESULTS) System.out.println("UndefinedFunctions: "+missingFunctions);
	}

	@Test		 
	public void testOperatorsExists() {
		// Same check as testFunctionsExists, but keyed by Operator objects in the builder's
		// operator maps; the names of unmatched operators are printed.
		OperatorBuilder ob = mcb.getOperatorBuilder();
		List<String> missingOperators = new ArrayList<String>();
		for(Operator op : jep.getOperatorTable().getOperators()) {
			boolean found = ob.getOperators().containsKey(op);
			found |= ob.getSpecialOps().containsKey(op);
			if(!found) missingOperators.add(op.getName());
		}
		if(!missingOperators.isEmpty() && PRINT_RESULTS) System.out.println("UndefinedOperators "+missingOperators);
	}
}
