package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A NumberBuilder for JEP constant nodes.  The MathML representation of the
 * number depends on whether the constant is an integer, double or complex type.
 */
public class NumberBuilder implements MathMLFragmentBuilder {
	
	/**
	 * Whether or not doubles are to be decided to be integers provided they
	 * have no decimal part.
	 */
	public enum DoubleBehaviour
	{
		/** Always display doubles with decimal part */
		ALWAYS_DOUBLE,
		/** Display doubles without '.0' when there is no decimal part */
		NO_DECIMALPOINT,
		/** Display doubles as integers or cn types */
		TYPE_INTEGER
	};
	
	/**
	 * Default = NO_DECIMALPOINT.
	 */
	DoubleBehaviour doubleBehaviour = DoubleBehaviour.NO_DECIMALPOINT;
	
	/**
	 * Produce a MathML fragment for an integer
	 * @param val an integer number
	 * @param d  a w3c Document in which the fragment will be created
	 * @param db a reference to the MathMLDocumentBuilder
	 * @return A &lt;cn type="integer"&gt; element
	 */
	public Element buildAsInteger(long val, Document d, MathMLDocumentBuilder db)
	{
		Element e = db.createElement("cn",d);
		db.setAttribute(e, "type", "integer");
		Text tn = d.createTextNode(Long.toString(val));
		e.appendChild(tn);
		return e;
	}
	
	/**
	 * Produce a MathML fragment for a double
	 * @param val a double number
	 * @param d a w3c Document in which the fragment will be created
	 * @param db a reference to the MathMLDocumentBuilder
	 * @return a &lt;cn&gt; element by default but one representing NaN or +/- infinity if appropriate
	 */
	public Element buildAsDouble(double val, Document d, MathMLDocumentBuilder db)
	{
		if(Double.isNaN(val)) {
			Element e = db.createElement("notanumber", d);
			return e;
		}
		// MathML has no element for negative infinity, so it is written as a unary minus applied
		// to infinity.
		if(Double.isInfinite(val) && val>0) {
			Element e = db.createElement("infinity", d);
			return e;
		}
		if(Double.isInfinite(val) && val<0) {
			Element e = db.createElement("apply", d);
			Element minus = db.createElement("minus",d);
			Element inf = db.createElement("infinity", d);
			e.appendChild(minus);
			e.appendChild(inf);
			return e;
		}
		// NOTE val is finite
		String formatted = Double.toString(val);
		// check for e-notation
		int index = formatted.indexOf('E');
		if(index>=0)
		{
			Element e = db.createElement("cn",d);
			db.setAttribute(e, "type", "e-notation");
			String mantissa = formatted.substring(0, index);
			String exponent = formatted.substring(index+1);
			Text tn1 = d.createTextNode(mantissa);
			Element sep = db.createElement("sep",d);
			Text tn2 = d.createTextNode(exponent);
			e.appendChild(tn1);
			e.appendChild(sep);
			e.appendChild(tn2);
			return e;
		} else if(doubleBehaviour==DoubleBehaviour.NO_DECIMALPOINT && formatted.endsWith(".0"))
		{
			Element e = db.createElement("cn",d);
			Text tn = d.createTextNode(formatted.substring(0,formatted.length()-2));
			e.appendChild(tn);
			return e;
		}
		Element e = db.createElement("cn",d);
		Text tn = d.createTextNode(formatted);
		e.appendChild(tn);
		return e;
	}
	
	/**
	 * @param val a complex number
	 * @param d a w3c Document
	 * @param db a reference to a MathMLDocumentBuilder
	 * @return a &lt;cn type="complex-cartesian"&gt; fragment
	 */
	public Element buildAsComplex(Complex val, Document d,MathMLDocumentBuilder db)
	{
		Element e = db.createElement("cn",d);
		db.setAttribute(e, "type", "complex-cartesian");
		// The parts are joined by string concatenation, so doubleBehaviour and the e-notation
		// split are not applied to either part.
		Text tn1 = d.createTextNode(""+val.re());
		Element sep = db.createElement("sep",d);
		Text tn2 = d.createTextNode(""+val.im());
		e.appendChild(tn1);
		e.appendChild(sep);
		e.appendChild(tn2);
		return e;
	}

	
	/**
	 * A base method for determining the MathML representation of a constant node.  
	 * Integer types are created as integers.  Complex numbers as complex.
	 * Other numbers are treated as doubles, and booleans as true or false elements.
	 * @param n A JEP constant node
	 * @param d The w3c Document for the MathML document
	 * @param db A reference to the MathMLDocumentBuilder
	 * @return A MathML fragment
	 * @throws JepException if an error occurs
	 */
	@Override
	public Element build(Node n, Document d, MathMLDocumentBuilder db)
		throws JepException {
		assert n instanceof ASTConstant;
		Object val = n.getValue();
		// isInteger runs first, so under TYPE_INTEGER a whole Double or Float becomes an integer
		// cn rather than a plain cn.
		if(isInteger(val))
			return buildAsInteger(((Number)val).longValue(), d, db);
		if(val instanceof Complex)
			return buildAsComplex((Complex)val, d, db);
		if(val instanceof Number)
			return buildAsDouble(((Number)val).doubleValue(), d, db);
		if(val instanceof Boolean)
			return buildAsBoolean((Boolean)val, d, db);
		throw new JepException(
			"Cannot convert "+val.toString()+"("+val.getClass().getSimpleName()+") to a constant node");
	}
	
	private Element buildAsBoolean(Boolean val, Document d, MathMLDocumentBuilder db) 
	{
		
		if(val) {
			Element e = db.createElement("true", d);
			return e;
		} else {
			Element e = db.createElement("false", d);
			return e;
		}
	}

	/**
	 * Determine if a constant value is an integer.
	 * @param val a Java Number type
	 * @return true if an integral type, false otherwise
	 */
	protected boolean isInteger(Object val) {
		// Byte and other Number types are not listed, so they go to buildAsDouble.
		if(val instanceof Integer||val instanceof Short||val instanceof Long) {
			return true;
		}
		if(doubleBehaviour==DoubleBehaviour.TYPE_INTEGER &&
			(val instanceof Double || val instanceof Float))
		{
			// Infinities are excluded because rint leaves them unchanged and they would pass the
			// equality test. NaN fails dval == ival and reaches notanumber.
			if(val instanceof Double && ((Double)val).isInfinite()) return false;
			if(val instanceof Float && ((Float)val).isInfinite()) return false;
			double dval = ((Number)val).doubleValue();
			// For example, 4.0 becomes integer 4. A whole value beyond the long range, such as
			// 1e20, is left as a double.
			double ival = Math.rint(dval);
			if(dval == ival && ival >= Long.MIN_VALUE && ival < Long.MAX_VALUE)
				// ival lies within the long range
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Get the current double formatting behaviour
	 * @return the doubleBehaviour
	 */
	public DoubleBehaviour getDoubleBehaviour() {
		return doubleBehaviour;
	}

	/**
	 * Set the behaviour for displaying doubles as integers, if they can be represented as such
	 * @param doubleBehaviour the doubleBehaviour to set
	 */
	public void setDoubleBehaviour(DoubleBehaviour doubleBehaviour) {
		this.doubleBehaviour = doubleBehaviour;
	}
}
