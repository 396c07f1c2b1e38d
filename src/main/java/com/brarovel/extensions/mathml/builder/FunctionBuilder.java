package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A builder for a JEP function node.  Functions are looked up by name, either in the table of
 * standard functions, which map to a MathML element, or in the table of special functions,
 * which map to a custom MathMLFragmentBuilder.  Other functions are passed to the
 * unknownFunctionBuilder.
 */
public class FunctionBuilder extends ApplyConstructor implements MathMLFragmentBuilder {


	/**
	 * Uses the function name as csymbol text for the operator, e.g. foo(x, y) gives apply, csymbol
	 * "foo", x, y.
	 */
	public static class CSymbolBuilder extends ApplyConstructor implements MathMLFragmentBuilder {
		@Override
		public Element build(Node node, Document doc, MathMLDocumentBuilder db) throws JepException {
			String name = node.getName();
			Element csym = db.createElement("csymbol",doc);
			Text text = doc.createTextNode(name);
			csym.appendChild(text);
			Element e = buildApplyElement(csym,node,doc,db);
			return e;
		}
	}

	/**
	 * Like CSymbolBuilder, but the name sits in a ci inside an fn, e.g. foo(x) gives apply, fn(ci
	 * "foo"), x.
	 */
	public static class FnBuilder extends ApplyConstructor implements MathMLFragmentBuilder {
		@Override
		public Element build(Node node, Document doc, MathMLDocumentBuilder db) throws JepException {
			String name = node.getName();
			Element fn = db.createElement("fn",doc);
			Element ci = db.createElement("ci",doc);
			Text text = doc.createTextNode(name);
			ci.appendChild(text);
			fn.appendChild(ci);
			Element e = buildApplyElement(fn,node,doc,db);
			return e;
		}
	}

	public static class ErrorBuilder implements MathMLFragmentBuilder {
		@Override
		public Element build(Node node, Document doc, MathMLDocumentBuilder db) throws JepException {
			throw new JepException("No builder for function "+node.getName());
		}
	}

	protected MathMLFragmentBuilder unknownFunctionBuilder = new ErrorBuilder();

	protected final Map<String, String> functions = new HashMap<String, String>();
	protected final Map<String, MathMLFragmentBuilder> specialFunctions = new HashMap<String, MathMLFragmentBuilder>();
	
	/**
	 * Build a MathML fragment for a JEP function node
	 * @param n a JEP function node
	 * @param d a w3c Document in which the fragment will be created
	 * @param db a reference to the MathMLDocumentBuilder
	 * @return a MathML fragment
	 * @throws JepException if the function node is not mapped
	 */
	@Override
	public Element build(Node n, Document d, MathMLDocumentBuilder db) throws JepException {
		// Standard names are checked first, so a name in both maps always gets the plain apply
		// form and its special builder is never reached.
		if(functions.containsKey(n.getName())) {
			return buildStandardFunction(n,d,db);
		} else if(specialFunctions.containsKey(n.getName())) {
			MathMLFragmentBuilder builder = specialFunctions.get(n.getName());
			Element e = builder.build(n, d, db);
			return e;
		} else {
			// The default ErrorBuilder throws, so an unmapped function fails unless
			// CSymbolBuilder, FnBuilder or another builder is set with setUnknownFunctionBuilder.
			return unknownFunctionBuilder.build(n, d, db);
		}
	}



	/**
	 * Builds an apply Element for a JEP function node
	 * @param node a JEP function node
	 * @param doc a MathML document
	 * @param db a MathMLDocumentBuilder
	 * @return a fragment for the function
	 * @throws JepException if the function cannot accept the provided JEP node
	 */
	protected Element buildStandardFunction(Node node, Document doc, MathMLDocumentBuilder db) throws JepException {
		String jepname = node.getName();
		String xmlname = functions.get(jepname);
		Element e = buildApplyElement(xmlname, node, doc, db);
		return e;
	}

	/**
	 * Add a mapping from a JEP function name to a MathML element name.
	 * @param key  a JEP function name
	 * @param value a MathML element name
	 * @return a previous mapping
	 */
	public String putFunction(String key, String value)
	{
		return functions.put(key, value);
	}

	/**
	 * Add a mapping from a JEP function to a custom MathMLFragmentBuilder
	 * @param key a JEP function name
	 * @param value a custom MathMLFragmentBuilder
	 * @return any previous mapping
	 */
	public MathMLFragmentBuilder putSpecialFunction(String key, MathMLFragmentBuilder value) {
		return specialFunctions.put(key, value);
	}



	/**
	 * @return the functions
	 */
	public Map<String,String> getFunctions() {
		// Returns the live map, so changes made through it alter later lookups.
		return functions;
	}

	/**
	 * @return the specialFunctions
	 */
	public Map<String,MathMLFragmentBuilder> getSpecialFunctions() {
		return specialFunctions;
	}

	/**
	 * @return the unknownFunctionBuilder
	 */
	public MathMLFragmentBuilder getUnknownFunctionBuilder() {
		return unknownFunctionBuilder;
	}

	/**
	 * @param unknownFunctionBuilder the unknownFunctionBuilder to set
	 */
	public void setUnknownFunctionBuilder(
			MathMLFragmentBuilder unknownFunctionBuilder) {
		// A null builder here makes any unmapped function throw NullPointerException in build.
		this.unknownFunctionBuilder = unknownFunctionBuilder;
	}

}
