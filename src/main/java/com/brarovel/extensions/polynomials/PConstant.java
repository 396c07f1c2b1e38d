/*
 * Wraps one value of the polynomial creator's field as a node. When both operands are constants,
 * arithmetic calls the matching field operation and wraps the answer through result(). A field
 * EvaluationException, or a null answer, becomes a ParseException. Any other operand goes to the
 * superclass, except for the multiplication shortcuts. Ordering tries plain Comparable values,
 * then the field's lt and gt, then text.
 */
package com.brarovel.extensions.polynomials;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Represents a constant. Arithmetic between constants uses the field of the {@link PolynomialCreator}.
 */
public class PConstant extends AbstractPNode {
	private static final long serialVersionUID = 330L;

	final Object value;

	/**
	 * Constructor.
	 * @param pc the polynomial creator
	 * @param value the value
	 */
	public PConstant(PolynomialCreator pc, Object value) {
		super(pc);
		this.value = value;
	}

	/** @return the value */
	public Object getValue() {
		return value;
	}

	/** Checks the result of a field operation, null meaning the field could not handle the values. */
	private PConstant result(Object res, String op, Object r) throws ParseException {
		// The message names both operands, so a failed subtraction of 3 from 5 reads "Could not
		// calculate 5 - 3".
		if (res == null)
			throw new ParseException("Could not calculate " + value + " " + op + " " + r);
		return new PConstant(pc, res);
	}

	@Override
	public PNodeI add(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			try {
				return result(pc.getField().add(value, c.value), "+", c.value);
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
		return super.add(o);
	}

	@Override
	public PNodeI sub(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			try {
				return result(pc.getField().sub(value, c.value), "-", c.value);
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
		return super.sub(o);
	}

	@Override
	public PNodeI negate() throws ParseException {
		try {
			// Negation has no right operand, so an empty string is passed and a failure message
			// ends after "neg".
			return result(pc.getField().neg(value), "neg", "");
		} catch (EvaluationException e) {
			throw new ParseException(e);
		}
	}

	@Override
	public PNodeI mul(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			try {
				return result(pc.getField().mul(value, c.value), "*", c.value);
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
		// These shortcuts run only when o is not a constant: zero times anything gives the shared
		// zero constant, and one times o returns o itself.
		if (isZero()) return pc.zeroConstant;
		if (isOne()) return o;
		// A polynomial is given the product so that its own mul multiplies this constant into each
		// of its terms.
		if (o instanceof Polynomial) return o.mul(this);
		return super.mul(o);
	}

	@Override
	public PNodeI div(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			try {
				return result(pc.getField().div(value, c.value), "/", c.value);
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
		return super.div(o);
	}

	@Override
	public PNodeI pow(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			try {
				return result(pc.getField().pow(value, c.value), "^", c.value);
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
		return super.pow(o);
	}

	@Override
	public PNodeI invert() throws ParseException {
		// The inverse is one divided by this, so it goes through the field's division and the same
		// error handling as div.
		return pc.oneConstant.div(this);
	}

	@Override
	public boolean isZero() {
		return pc.getTu().isZeroVal(value);
	}

	@Override
	public boolean isOne() {
		return pc.getTu().isOneVal(value);
	}

	@Override
	public boolean equalsPNode(PNodeI o) {
		// Equality uses the values' equals, not the field, so an Integer 2 and a Double 2.0 do not
		// count as equal.
		if (!(o instanceof PConstant)) return false;
		Object ov = ((PConstant) o).value;
		return value == null ? ov == null : value.equals(ov);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/**
	 * Compares the values: Comparable values of the same class directly, others with the
	 * comparisons of the field.
	 * @param c the other constant
	 * @return -1, 0 or 1
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compareToPConstant(PConstant c) {
		// The direct comparison is used only when both values have the same class; signum reduces
		// the result to -1, 0 or 1.
		if (value instanceof Comparable && c.value != null && value.getClass() == c.value.getClass())
			return Integer.signum(((Comparable) value).compareTo(c.value));
		if (equalsPNode(c)) return 0;
		try {
			// A null from lt means the field cannot decide. gt is consulted only when lt answers
			// false, and when neither settles it, control falls through to the text comparison.
			Boolean lt = pc.getField().lt(value, c.value);
			if (lt != null) {
				if (lt) return -1;
				Boolean gt = pc.getField().gt(value, c.value);
				if (gt != null && gt) return 1;
			}
		} catch (EvaluationException e) {
			// not comparable in the field
		}
		// The last fallback compares text forms, which gives a fixed order but not a numeric one:
		// "10" sorts before "9".
		return Integer.compare(String.valueOf(value).compareTo(String.valueOf(c.value)), 0);
	}

	@Override
	public Node toNode() throws ParseException {
		return pc.getNodeFactory().buildConstantNode(value);
	}

	@Override
	public Node toCompactNode() throws ParseException {
		return toNode();
	}

	@Override
	public PNodeI expand() {
		return this;
	}

	@Override
	public PNodeI substitute(PVariable var, PNodeI node) {
		return this;
	}

	@Override
	public void convertToPolyArray(String vn, Map<Integer, PNodeI> vt) throws ParseException {
		addToMap(vt, 0, this);
	}

	/** The value formatted with the number format of the Jep's print visitor. */
	@Override
	public String toString() {
		return pc.toString(this);
	}

	@Override
	public String toString(NumberFormat nf) {
		// Only Number values use the format. Anything else goes through String.valueOf, so a null
		// value prints as "null".
		if (nf != null && value instanceof Number) return nf.format(value);
		return String.valueOf(value);
	}
}
