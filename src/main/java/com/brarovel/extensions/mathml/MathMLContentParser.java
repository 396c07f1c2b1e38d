package com.brarovel.extensions.mathml;

import com.brarovel.extensions.mathml.parser.AnnotationHandler;
import com.brarovel.extensions.mathml.parser.ApplyHandler;
import com.brarovel.extensions.mathml.parser.ConcatReader;
import com.brarovel.extensions.mathml.parser.ConstantHandler;
import com.brarovel.extensions.mathml.parser.DeclareHandler;
import com.brarovel.extensions.mathml.parser.FnHandler;
import com.brarovel.extensions.mathml.parser.IdentifierHandler;
import com.brarovel.extensions.mathml.parser.LogHandler;
import com.brarovel.extensions.mathml.parser.MathMLDocumentHandler;
import com.brarovel.extensions.mathml.parser.MathTagHandler;
import com.brarovel.extensions.mathml.parser.MatrixHandler;
import com.brarovel.extensions.mathml.parser.MinusHandler;
import com.brarovel.extensions.mathml.parser.NullHandler;
import com.brarovel.extensions.mathml.parser.NumericConstantHandler;
import com.brarovel.extensions.mathml.parser.OperatorHandler;
import com.brarovel.extensions.mathml.parser.RootHandler;
import com.brarovel.extensions.mathml.parser.SelectorHandler;
import com.brarovel.extensions.mathml.parser.SemanticHandler;
import com.brarovel.extensions.mathml.parser.SimpleArrayHandler;
import com.brarovel.extensions.mathml.parser.SpecialNodeHandler;
import com.brarovel.extensions.mathml.parser.StandardFunctionHandler;
import com.brarovel.extensions.mathml.parser.TagHandler;
import com.brarovel.extensions.mathml.parser.UnSupportedHandler;
import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides a number of routines to parse MathML into Jep.
 * It depends on SAX XML parsing and a grammar for Content MathML.
 * <p>
 * There are two basic modes:
 * parseSingle: uses a single InputSource
 * parseAll: returns on fully formed math element (can have more than one on
 * a valid XML document)
 *
 * parseSingle will return any element whereas parseAll will return
 * null for any element it does not know how to parse. It is possible
 * to specify the way unknown elements should be handled.
 * 
 * @see MathMLDocumentHandler
 *
 */
public class MathMLContentParser {
	/** Provides a SAX2 parser */
	protected SAXParserFactory spf;
	
	/**
	 * This holds the tag-name to handler map and the results of the last parse. All put and remove
	 * methods change it directly.
	 */
	protected final MathMLDocumentHandler mdh;
	/** The Jep expression parser */
	protected final Jep jep;
	/** The operator table from the Jep expression parser */
	protected final OperatorTableI ot;

	/** Handles the MathML Math element */
	protected MathTagHandler mathElementHandler;
	/** Handles unsupported elements */
	protected UnSupportedHandler unsupportedHandler;
	/** Handles MathML constant elements (pi,e,infinity, etc) */
	protected ConstantHandler constantHandler;
	/** Handles MathML identifier elements */
	protected IdentifierHandler identifierHandler;
	/** Provides a list of CMathML elements which are operators */
	protected OperatorHandler operatorHandler;
	/** Handles the Apply MathML element */
	protected ApplyHandler applyHandler;
	/** Handles MathML Elements which map to a standard Jep functions */
	protected StandardFunctionHandler standardFunctionHandler;
	/** Provides a list of special Nodes, like Sep */
	protected SpecialNodeHandler specialNodeHandler;
	/** Handles MathML matrix elemens matrix,vector,set,list, etc */
	protected MatrixHandler matrixHandler;
	/** Handles the declare element */
	protected DeclareHandler declareHandler;
	/** Handler for the semantics element which processes the given annotation */
	protected SemanticHandler semanticHandler;
	/** Handler for annotation elements based on encoding */
	protected AnnotationHandler annotationHandler;

	/** Requested handling of unknown elements in {@link #parseAll(Reader, Behaviour)} */
	public enum Behaviour {
		RETURNNULL,
		RETURNKNOWCHILDREN,
		RETURNALLCHILDREN
	}
	
	/** Generates a set of default element handlers.
	 * The MathMLDocumentHandler is constructed with a default factory.
	 * So, to use another SAX parser set an appropriate SAXParserProperty.
	 * 
	 * @param jep a jep parser 
	 */
	public MathMLContentParser(Jep jep) {
		// The delegating constructor must run first so that jep, ot and mdh are set. The
		// putOperator calls below read their operators from ot.
		this( jep,
				SAXParserFactory.newInstance(),
				new MathMLDocumentHandler()
				);
		// Push out the default handlers
		
		mathElementHandler = new MathTagHandler(jep);
		// Every handler field must be assigned before the put helpers below. Those helpers call
		// methods on these fields.
		constantHandler = new ConstantHandler(jep);
		identifierHandler = new IdentifierHandler(jep);
		operatorHandler = new OperatorHandler();
		applyHandler = new ApplyHandler(jep);
		standardFunctionHandler = new StandardFunctionHandler(jep);
		specialNodeHandler = new SpecialNodeHandler();
		matrixHandler = new MatrixHandler(jep);
		declareHandler = new DeclareHandler(jep);
		unsupportedHandler = new UnSupportedHandler();
		// The semantics handler is given the same document handler, so it shares the tag map
		// filled in below.
		semanticHandler = new SemanticHandler(jep,mdh);
		annotationHandler = new AnnotationHandler(jep);
		
		// push these back into handler map
		put("math",mathElementHandler);
		put("cn",constantHandler);
		put("ci",identifierHandler);
		put("csymbol",unsupportedHandler);
		put("apply",applyHandler);
		put("reln",applyHandler);
		put("fn",new FnHandler(jep));
		put("interval",unsupportedHandler);
		put("inverse",unsupportedHandler);
		// sep expects no children.
		putSpecialNode("sep", 0);
		put("condition",unsupportedHandler);
		put("declare",declareHandler);
		put("lambda",unsupportedHandler);
		put("compose",unsupportedHandler);
		put("ident",unsupportedHandler);
		put("domain",unsupportedHandler);
		put("codomain",unsupportedHandler);
		put("image",unsupportedHandler);
		put("domainofapplication",unsupportedHandler);
		put("piecewise",unsupportedHandler);
		put("piece",unsupportedHandler);
		put("otherwise",unsupportedHandler);
		put("quotient",unsupportedHandler);
		put("factorial", unsupportedHandler);
		// Each operator tag is bound to the operator from this Jep instance's operator table.
		putOperator("divide", ot.getDivide()); 
		putFunction("max", "max"); 
		putFunction("min","min");
		put("minus",new MinusHandler());
		putOperator("plus", ot.getAdd());
		putOperator("power", ot.getPower());
		putOperator("rem", ot.getMod());
		putOperator("times", ot.getMultiply());
		put("root",new RootHandler());
		put("gcd", unsupportedHandler);
		putOperator("and", ot.getAnd());
		putOperator("or", ot.getOr());
		put("xor",unsupportedHandler);
		putOperator("not", ot.getNot());
		put("implies",unsupportedHandler);
		put("forall", unsupportedHandler);
		put("exists", unsupportedHandler);
		putFunction("abs","abs");
		put("conjugate",unsupportedHandler);
		putFunction("arg", "arg");
		// The MathML names real and imaginary map to the Jep functions re and im.
		putFunction("real", "re");
		putFunction("imaginary", "im");
		put("lcm", unsupportedHandler);
		putFunction("floor", "floor");
		putFunction("ceiling", "ceil");
		putOperator("eq",ot.getEQ());
		putOperator("neq",ot.getNE());
		putOperator("gt",ot.getGT());
		putOperator("lt", ot.getLT());
		putOperator("geq",ot.getGE());
		putOperator("leq", ot.getLE());
		// equivalent is mapped to Jep's assignment operator.
		putOperator("equivalent", ot.getAssign());
		put("approx",unsupportedHandler);
		put("factorof",unsupportedHandler);
		put("int",unsupportedHandler);
		put("diff",unsupportedHandler);
		put("partialdiff", unsupportedHandler);
		put("lowlimit",unsupportedHandler);
		put("uplimit", unsupportedHandler);
		put("bvar",unsupportedHandler);
		// degree and logbase each expect exactly one child.
		putSpecialNode("degree",1);
		putSpecialNode("logbase",1);
		put("divergence",unsupportedHandler);
		put("grad",unsupportedHandler);
		put("curl",unsupportedHandler);
		put("laplacian",unsupportedHandler);
		put("set",matrixHandler);
		put("list",matrixHandler);
		put("union",unsupportedHandler);
		put("intersect",unsupportedHandler);
		put("in",unsupportedHandler);
		put("notin",unsupportedHandler);
		put("subset",unsupportedHandler);
		put("prsubset",unsupportedHandler);
		put("notsubset",unsupportedHandler);
		put("notprsubset",unsupportedHandler);
		put("setdiff",unsupportedHandler);
		put("card",unsupportedHandler);
		put("cartesianproduct",unsupportedHandler);
		putFunction("sum", "sum");
		put("product",unsupportedHandler);
		put("limit",unsupportedHandler);
		put("tendsto",unsupportedHandler);
		putFunction("exp","exp");
		putFunction("ln","ln");
		put("log", new LogHandler("log","lg"));
		putFunction("sin","sin");
		putFunction("cos", "cos");
		putFunction("tan", "tan");
		put("sec",unsupportedHandler);
		put("csc",unsupportedHandler);
		put("cot",unsupportedHandler);
		putFunction("sinh","sinh");
		putFunction("cosh", "cosh");
		putFunction("tanh", "tanh");
		put("sech",unsupportedHandler);
		put("csch",unsupportedHandler);
		put("coth",unsupportedHandler);
		putFunction("arcsin","asin");
		putFunction("arccos","acos");
		putFunction("arctan","atan");
		putFunction("arccosh","acosh");
		put("arccot",unsupportedHandler);
		put("arccoth",unsupportedHandler);
		put("arccsc",unsupportedHandler);
		put("arccsch",unsupportedHandler);
		put("arcsec",unsupportedHandler);
		put("arcsech",unsupportedHandler);
		putFunction("arcsinh","asinh");
		putFunction("arctanh","atanh");
		// The MathML mean element maps to the Jep function avg.
		putFunction("mean","avg");
		put("sdev",unsupportedHandler);
		put("variance",unsupportedHandler);
		put("median",unsupportedHandler);
		put("mode",unsupportedHandler);
		put("moment",unsupportedHandler);
		put("momentabout",unsupportedHandler);
		put("vector",matrixHandler);
		put("matrix",matrixHandler);
		put("matrixrow",matrixHandler);
		put("determinant",unsupportedHandler);
		put("transpose",unsupportedHandler);
		put("selector",new SelectorHandler());
		putOperator("vectorproduct", ot.getCross());
		putOperator("scalarproduct", ot.getDot());
		put("outerproduct", unsupportedHandler);
		put("annotation",annotationHandler);
		put("semantics",semanticHandler);
		put("annotation-xml", annotationHandler);
		put("integers", unsupportedHandler);
		put("reals", unsupportedHandler);
		put("rationals", unsupportedHandler);
		put("naturalnumbers", unsupportedHandler);
		put("complexes", unsupportedHandler);
		put("primes", unsupportedHandler);
		// These tags map to Jep constants by name, so the constant must exist in the Jep instance
		// when the element is parsed.
		putConstantElement("exponentiale", "e");
		putConstantElement("imaginaryi", "i");
		// NaN and infinity are supplied as numeric values through NumericConstantHandler, not as
		// named Jep constants.
		put("notanumber", new NumericConstantHandler(jep,Double.NaN));
		putConstantElement("true", "true");
		putConstantElement("false", "false");
		put("emptyset", unsupportedHandler);
		putConstantElement("pi", "pi");
		put("eulergamma", unsupportedHandler);
		put("infinity", new NumericConstantHandler(jep,Double.POSITIVE_INFINITY));
		
		// handle the entity mapping separately
		putEntity("ExponentialE", "\u2147", "e");
		putEntity("ImaginaryI", "\u2148", "i");
		putEntity("pi","\u03c0","pi");
	}
	
	/** A full constructor.
	 * Typically it would be easier to use {@link #MathMLContentParser(Jep)}.
	 * No element handlers are registered by this constructor.
	 * @param jep the Jep parser
	 * @param spf the factory used to create SAX parsers
	 * @param mdh the document handler
	 */
	public MathMLContentParser(Jep jep, SAXParserFactory spf, MathMLDocumentHandler mdh) {
		this.jep = jep;
		this.ot = jep.getOperatorTable();
		this.spf = spf;
		this.mdh = mdh;
		// Namespace awareness is set on the factory, so it applies to every parser created from
		// it. That includes parsers made by later calls.
		spf.setNamespaceAware(true);
		// do not resolve external entities; internal entity declarations remain usable
		try {
			// These features stop the parser from loading external general and parameter entities.
			// Internal DOCTYPE declarations, such as the prepended entity list, still expand.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// the parser does not support these features
		}
		
	}
	
	/**
	 * Parses a single MathML document into a Jep Node.
	 *
	 *
	 * @param is the Inputsource
	 * @return a jep Node
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Node parseSingle(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		// A fresh SAX parser is made per call. The document handler and the math handler are
		// fields shared by all parse methods, so one instance should parse one document at a time.
		SAXParser sp = spf.newSAXParser();
		// ensure that the unknownHandler has been set to null
		mdh.setUnknownHandler(null);
		// let the parser parse the document
		sp.parse(is, mdh );
		// When finished there should be one, and only one
		// Jep Node available.
		List<Node> res = mathElementHandler.getResults();
		// Results come from the math element handler only. A document whose top-level element is
		// not math fails here even if its contents parse.
		if (res.size()==0) 
			throw new SAXException("No math tag found");
		if (res.size()>1) 
			throw new SAXException("More then one expression found");
		
		// return the first one
		return res.get(0);
	}
	
	/**
	 * Reads the MathML document from a reader.
	 *
	 * @param reader the reader where the document is located
	 * @return a Jep node
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Node parseSingle(Reader reader) throws ParserConfigurationException, SAXException, IOException {
		Reader r = reader;
		// The DOCTYPE is placed before the reader's content. So the content must not start with
		// its own XML declaration or DOCTYPE, because XML allows neither after a DOCTYPE.
		if(prependMathMLEntities) 
			r=new ConcatReader(new StringReader(mathMLEntitiesString),reader);
		return parseSingle(new InputSource(r));
	}
	
	/**
	 * Parses an MathML String.
	 *
	 * @param xml the <math> ...</math> in strings
	 * @return a jep Node
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Node parseSingle(String xml) throws ParserConfigurationException, SAXException, IOException {
		// The string goes through the Reader overload so that the prepend-entities setting
		// applies.
		Reader r = new StringReader(xml);
		return parseSingle(r);
	}
	
	/**
	 * Parses a single fragment of MathML which does not have the math element.
	 * This allows fragments like <code> <ci>x</ci></code> 
	 * @param is the input source
	 * @return a Jep node
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with the XML
	 * @throws IOException IO problem
	 */
	public Node parseFragment(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		SAXParser sp = spf.newSAXParser();
		// ensure that the unknownHandler has been set to null
		mdh.setUnknownHandler(null);
		// let the parser parse the document
		sp.parse(is, mdh );
		// When finished there should be exactly one object in the results
		List<Object> res = mdh.getResults();
		// Results are read from the document handler rather than the math handler, so a fragment
		// without a math element still yields a result.
		if (res.size()==0) 
			throw new SAXException("Empty results");
		if (res.size()>1) 
			throw new SAXException("More then one expression found");
		Object o = res.get(0); 
		// A handler may produce an object that is not a Node, for example a list from an array
		// handler. Such a result is rejected rather than cast.
		if(!(o instanceof Node)) 
			throw new SAXException("Result should be of type Node");
		// return the first one
		return (Node) res.get(0);
	}
	
	/**
	 * Parses a single fragment of MathML which does not have the math element.
	 * This allows fragments like <code> <ci>x</ci></code> 
	 * @param reader the reader
	 * @return a Jep node
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with the XML
	 * @throws IOException IO problem
	 */
	public Node parseFragment(Reader reader) throws ParserConfigurationException, SAXException, IOException {
		Reader r=reader;
		if(prependMathMLEntities) r=new ConcatReader(new StringReader(mathMLEntitiesString),reader);
		return parseFragment(new InputSource(r));
	}
	
	/**
	 * Parses a MathML document returning all parsed math elements.
	 * Ignores any other tags in the document.
	 * The document will normally have exactly one math element and so
	 * the result List should have exactly one element.
	 * 
	 * @param is
	 * @return a List of all parsed math elements
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public List<Node> parseAllMath(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		// Unknown tags are routed to NullHandler here, while parseSingle clears the unknown
		// handler. A document with no math element returns an empty list rather than throwing.
		mdh.setUnknownHandler(NullHandler.getInstance());
		SAXParser sp = spf.newSAXParser();
		sp.parse(is, mdh );
		return mathElementHandler.getResults();
	}
	
	/**
	 * Parses the MathML document found in a reader.
	 * @param reader
	 * @see #parseAllMath(InputSource)
	 * @return a list of jep nodes
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public List<Node> parseAllMath(Reader reader) throws ParserConfigurationException, SAXException, IOException {
		Reader r = reader;
		if(prependMathMLEntities) r=new ConcatReader(new StringReader(mathMLEntitiesString),reader);
		return parseAllMath(new InputSource(r));
	}
	
	/**
	 * Parses a MathML string.
	 * @param xml
	 * @see #parseAllMath(InputSource)
	 * @return a list of jep Nodes
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public List<Node> parseAllMath(String xml) throws ParserConfigurationException, SAXException, IOException {
		// The string goes through the Reader overload so that the prepend-entities setting
		// applies.
		Reader r = new StringReader(xml);
		return parseAllMath(r);
	}
	
	
	/**
	 * Parses a MathML document returning all parsed math elements.
	 * Ignores any other tags in the document, setting the unknown element handler
	 * to the one supplied.
	 * The document should normally have exactly one parsed element
	 * returned, but there may be more, and in this case a list is returned.
	 * The unknown element handler may return any object, thus
	 * we return an object.
	 * @param is
	 * @param unknownHandler
	 * @see #parseAllMath(InputSource)
	 * @return one object or a List of objects
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Object parseAll(InputSource is, TagHandler unknownHandler) throws ParserConfigurationException, SAXException, IOException {
		// The supplied handler replaces any unknown handler left by an earlier call. Every parse
		// method sets its own before parsing.
		mdh.setUnknownHandler(unknownHandler);
		SAXParser sp = spf.newSAXParser();
		sp.parse(is, mdh );
		List<Object> res = mdh.getResults();
		// Exactly one top-level result is accepted. Zero or several results throw, so a list is
		// returned only when that single result is itself a list.
		if(res.size()==1) return res.get(0);
		else throw new SAXException("Document should have exactly one root node");
	}
	
	/**
	 * Parses the MathML document found in a reader
	 * @param reader
	 * @param unknownHandler
	 * @see #parseAllMath(InputSource)
	 * @return one object or a list of objects
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Object parseAll(Reader reader, TagHandler unknownHandler) throws ParserConfigurationException, SAXException, IOException {
		Reader r=reader;
		if(prependMathMLEntities) r=new ConcatReader(new StringReader(mathMLEntitiesString),reader);
		return parseAll(new InputSource(r),unknownHandler);
	}

	/**
	 * Parses a MathML document returning all parsed elements.
	 * Any unknown tags in the document will cause a List to be returned
	 * @param reader
	 * @param behaviour the requested handling of unknown elements; unknown
	 * elements are always handled by {@link SimpleArrayHandler}
	 * @see #parseAllMath(InputSource)
	 * @return one object or a list of objects
	 * @throws ParserConfigurationException parser could not be made
	 * @throws SAXException something wrong with XML
	 * @throws IOException IO problem
	 */
	public Object parseAll(Reader reader, Behaviour behaviour) throws ParserConfigurationException, SAXException, IOException {
		TagHandler uh=SimpleArrayHandler.getInstance();
		Reader r=reader;
		if(prependMathMLEntities) r=new ConcatReader(new StringReader(mathMLEntitiesString),reader);
		return parseAll(new InputSource(r),uh);
	}
	
	/** Adds a TagHandler to the document handler.
	 * 
	 * @param key the tag name
	 * @param handler the handler
	 * @return any previous handler
	 */
	public TagHandler put(String key, TagHandler handler) {
		return mdh.put(key, handler);
	}
	
	/** Adds an operator to the standard operator handler.
	 * It adds the operator both to the list of handled CMathML tags and
	 * to the operator
	 * @param key the CMathML tag name
	 * @param op the operator
	 * @return the previous handler
	 */
	public TagHandler putOperator(String key, Operator op) {
		// The key is registered in two places. The document handler routes the tag to
		// operatorHandler, and operatorHandler maps the tag to its operator. Either alone is
		// incomplete. If the key was held by another shared handler before, that handler keeps its
		// own entry, so call remove first to clear it.
		TagHandler fh = put(key,operatorHandler);
		operatorHandler.put(key, op);
		return fh;
	}
	
	/** Adds a standard function to the handler and to the 
	 * list of handled CMathML functions.
	 * @param key the CMathML tag name
	 * @param jepName the corresponding Jep function name
	 * @return the previous handler
	 */
	public TagHandler putFunction(String key, String jepName) {
		// The tag is registered both in the document handler and in standardFunctionHandler's
		// tag-to-Jep-name map. The returned value is the document handler's previous entry.
		TagHandler fh = put(key,standardFunctionHandler);
		standardFunctionHandler.put(key, jepName);
		return fh;
	}
	
	/**
	 * Adds a constant to the element and to the constant handler.
	 * These are MathML elements which correspond to Jep constants
	 * @param key the CMathML tag name
	 * @param jepName the corresponding Jep constant
	 * @return the previous handler
	 */
	public TagHandler putConstantElement(String key, String jepName) {
		TagHandler fh = put(key,constantHandler);
		// The tag is routed to constantHandler and recorded there with its Jep constant name. Both
		// steps are needed for the element to resolve.
		constantHandler.putConstantElement(key, jepName);
		return fh;
	}
	
	/**
	 * Adds another special node for use with the specialNodeHandler
	 * @param key the CMathML element name
	 * @param number the number expected  number of children of that element
	 * @return the previous Handler
	 */
	public TagHandler putSpecialNode(String key,int number) {
		// The expected child count is stored per tag in the shared specialNodeHandler.
		TagHandler fh = put(key,specialNodeHandler);
		specialNodeHandler.put(key, number);
		return fh;
	}
	
	/**
	 * Removes a handler from the document handler.
	 * It will also remove any key from other handlers on the assumption
	 * that the key refers to that tag.
	 * @param key the CMathML element name
	 * @return the previous handler for the tag
	 */
	public TagHandler remove(String key) {
		// The current handler is looked up before removal so the key can also be dropped from
		// whichever shared handler keeps per-tag data. The match is by identity, so a separate
		// instance of the same handler class is not cleaned up.
		TagHandler value = mdh.get(key);
		if(value==standardFunctionHandler) standardFunctionHandler.remove(key);
		if(value==operatorHandler) operatorHandler.remove(key);
		if(value==constantHandler) constantHandler.removeConstantElement(key);
		if(value==specialNodeHandler) specialNodeHandler.remove(key);
		TagHandler fh = mdh.remove(key);
		return fh;
	}
	
	
	/** String containing the entity declarations. */
	protected String mathMLEntitiesString = "<!DOCTYPE math [<!ENTITY pi \"&#x003c0;\">]>\n";
	/** Start to the entity list */
	protected final static String MathMLEntitiesStart = "<!DOCTYPE math [";
	/** End to the entity list */
	protected final static String MathMLEntitiesEnd = "]>\n";
	/** Map containing the entity mappings */
	protected final Map<String,String> mathMLEntities = new HashMap<>();

	/** Gets the MathML entity declarations */
	public String getMathMLEntitiesString() {
		return mathMLEntitiesString;
	}
	
	/**
	 * This defaults to false. In that case input using a named entity such as &pi; must declare it
	 * itself, or the SAX parser rejects it as undeclared.
	 */
	boolean prependMathMLEntities = false;

	public boolean isPrependMathMLEntities() {
		return prependMathMLEntities;
	}

	public void setPrependMathMLEntities(boolean prependMathMLEntities) {
		this.prependMathMLEntities = prependMathMLEntities;
	}
	
	/**
	 * @param entityName name of the entity
	 * @param unicode unicode value
	 * @param jepVariableName the Jep Constant
	 * @return the constant handler
	 */
	public TagHandler putEntity(String entityName, String unicode, String jepVariableName) {
		// add to map
		mathMLEntities.put(entityName, "<!ENTITY "+entityName+" \"" + unicode + "\">");
		// construct the entity list
		StringBuilder sb = new StringBuilder(MathMLEntitiesStart);
		// The whole DOCTYPE is rebuilt from the map on every call. Re-adding a name replaces its
		// earlier declaration. Declarations appear in HashMap iteration order, not insertion
		// order. After the three constructor calls, the string is "<!DOCTYPE math [" followed by
		// three ENTITY lines and then "]>\n".
		for(String s:mathMLEntities.values()) sb.append(s);
		sb.append(MathMLEntitiesEnd);
		mathMLEntitiesString=sb.toString();
		
		// set the mapping for the ConstantHandler
		constantHandler.putEntity(unicode, jepVariableName);
		
		// The constant handler is returned, not a previous value.
		return constantHandler;
	}
	
	/**
	 * @param key name of the entity
	 * @return the constant handler
	 */
	public TagHandler removeEntity(String key) {
		String decl = mathMLEntities.get(key);
		String unicode = decl==null ? null : decl.substring(decl.indexOf('"')+1, decl.length()-2);
		constantHandler.removeEntity(unicode);
		mathMLEntities.remove(key);
		StringBuilder sb = new StringBuilder(MathMLEntitiesStart);
		for(String s:mathMLEntities.values()) sb.append(s);
		sb.append(MathMLEntitiesEnd);
		mathMLEntitiesString=sb.toString();
		return constantHandler;
	}

	/**
	 * Gets the SAXParserFactory being used.
	 * @see MathMLContentParser#MathMLContentParser(Jep, SAXParserFactory, MathMLDocumentHandler)
	 * @return the SAXParserFactory being used.
	 */
	public SAXParserFactory getSAXParserFactory() {
		return spf;
	}

	/**
	 * Sets the SaxParserFactory being used. 
	 * @param spf can control the parser used. 
	 */
	public void setSAXParserFactory(SAXParserFactory spf) {
		// The constructor's namespace and external-entity settings are not applied to a factory
		// set here. The caller must configure it.
		this.spf = spf;
	}

}
