package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates MathML fragments for JEP operator nodes
 */
public class OperatorBuilder extends ApplyConstructor implements MathMLFragmentBuilder {
	/**
	 * Lookup relies on Operator equals and hashCode, so keys must match the operators the parser
	 * stores in nodes.
	 */
	final Map<Operator, String> operators = new HashMap<Operator, String>();
	final Map<Operator, MathMLFragmentBuilder> specialOps = new HashMap<Operator, MathMLFragmentBuilder>();

	/**
	 * Produces a default MathML operator fragment of the form &lt;apply&gt;&lt;op/&gt;arg0 [arg1 [...]]&lt;/apply&gt;
	 * if the operator is in the table, or uses a custom fragment builder
	 * @param node a JEP operator node
	 * @param doc  the w3c document for which the fragment should be constructed
	 * @param db   a reference to the MathMLDocumentBuilder
	 * @return a MathML apply element
	 * @throws JepException if there is an error
	 */
	@Override
	public Element build(Node node, Document doc, MathMLDocumentBuilder db)
			throws JepException {
		assert node instanceof ASTOpNode;
		Operator op = node.getOperator();
		// A table mapping takes priority over a special builder for the same operator.
		if(operators.containsKey(op)) {
			String opName = operators.get(op);
			Element e = buildApplyElement(opName, node, doc, db);
			return e;
		}
		if(specialOps.containsKey(op))
		{
			MathMLFragmentBuilder builder = specialOps.get(op); 
			Element e = builder.build(node,doc,db);
			return e;
		}
		// Unlike FunctionBuilder, there is no fallback builder, so any unmapped operator always
		// throws.
		throw new JepException("No builder for operator "+op.getName());
	}

	/**
	 * Add a standard mapping between a JEP operator and a MathML operator e.g. plus &rarr; plus
	 * @param key the JEP operator 
	 * @param value a MathML element e.g. "plus" to be used for '+'.
	 * @return any previous mapping 
	 */
	public String put(Operator key, String value) {
		return operators.put(key, value);
	}

	/**
	 * Add a custom mapping, typically used when more than one argument has to be treated as operands to the operator.
	 * @param key a JEP operator
	 * @param value a custom MathMLFragmentBuilder
	 * @return any previous mapping
	 */
	public MathMLFragmentBuilder put(Operator key, MathMLFragmentBuilder value) {
		return specialOps.put(key, value);
	}

	/**
	 * @return the operators
	 */
	public Map<Operator,String> getOperators() {
		// Returns the live map, so changes made through it alter later lookups.
		return operators;
	}

	/**
	 * @return the specialOps
	 */
	public Map<Operator,MathMLFragmentBuilder> getSpecialOps() {
		return specialOps;
	}
}
