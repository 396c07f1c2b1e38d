package com.brarovel.extensions.xjep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

/**
 * A set of utility functions for testing nodes and values in expression trees:
 * the constants zero, one, minus one, two, infinities and NaN,
 * tests on the values of constants, and tests on the types of nodes.
 * The default instance works with Double, Integer (and other Number) and Complex values.
 */
public class TreeUtils implements JepComponent {
	private static final long serialVersionUID = 330L;

	protected Object zero, one, minusOne, two, posInf, negInf, nan;

	/** Constructor with Double constants. */
	public TreeUtils() {
		this(0.0, 1.0, -1.0, 2.0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN);
	}

	/**
	 * Constructor taking zero, one, minus one and two from the number factory;
	 * the infinities and NaN are Doubles.
	 * @param nf the number factory
	 */
	public TreeUtils(NumberFactory nf) {
		this(nf.getZero(), nf.getOne(), nf.getMinusOne(), nf.getTwo(),
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NaN);
	}

	/**
	 * Constructor with all the constants; any of them may be null.
	 */
	protected TreeUtils(Object zero, Object one, Object minusOne, Object two, Object posInf, Object negInf, Object nan) {
		this.zero = zero;
		this.one = one;
		this.minusOne = minusOne;
		this.two = two;
		this.posInf = posInf;
		this.negInf = negInf;
		this.nan = nan;
	}

	@Override
	public void init(Jep jep) {
	}

	/** Returns this, the constants are shared. */
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	public Object getZero() { return zero; }
	public Object getOne() { return one; }
	public Object getMinusOne() { return minusOne; }
	public Object getTwo() { return two; }
	public Object getPositiveInfinity() { return posInf; }
	public Object getNegativeInfinity() { return negInf; }
	public Object getNAN() { return nan; }
	public Object getTrue() { return Boolean.TRUE; }
	public Object getFalse() { return Boolean.FALSE; }
	/** @return true if there is a NaN value */
	public boolean hasNaN() { return nan != null; }
	/** @return true if there are infinite values */
	public boolean hasInfinity() { return posInf != null && negInf != null; }

	/* Tests on values. None of them throws. */

	public boolean isZeroVal(Object val) {
		if (val instanceof Complex c) return c.re() == 0.0 && c.im() == 0.0;
		if (val instanceof Number n) return n.doubleValue() == 0.0;
		return false;
	}

	public boolean isOneVal(Object val) {
		if (val instanceof Complex c) return c.re() == 1.0 && c.im() == 0.0;
		if (val instanceof Number n) return n.doubleValue() == 1.0;
		return false;
	}

	public boolean isMinusOneVal(Object val) {
		if (val instanceof Complex c) return c.re() == -1.0 && c.im() == 0.0;
		if (val instanceof Number n) return n.doubleValue() == -1.0;
		return false;
	}

	/** Negative real values; a complex value counts only if its imaginary part is zero. */
	public boolean isNegativeVal(Object val) {
		if (val instanceof Complex c) return c.im() == 0.0 && c.re() < 0.0;
		if (val instanceof Number n) return n.doubleValue() < 0.0;
		return false;
	}

	/** Positive real values; a complex value counts only if its imaginary part is zero. */
	public boolean isPositiveVal(Object val) {
		if (val instanceof Complex c) return c.im() == 0.0 && c.re() > 0.0;
		if (val instanceof Number n) return n.doubleValue() > 0.0;
		return false;
	}

	/** Values which are whole numbers inside the range of int. */
	public boolean isIntegerVal(Object val) {
		if (val instanceof Complex c) return c.im() == 0.0 && isIntegerDouble(c.re());
		if (val instanceof Integer || val instanceof Short || val instanceof Byte) return true;
		if (val instanceof Number n) return isIntegerDouble(n.doubleValue());
		return false;
	}

	private static boolean isIntegerDouble(double d) {
		return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
	}

	/** NaN values; a complex value is NaN if either part is. */
	public boolean isNaNVal(Object val) {
		if (val instanceof Complex c) return Double.isNaN(c.re()) || Double.isNaN(c.im());
		if (val instanceof Double d) return d.isNaN();
		if (val instanceof Float f) return f.isNaN();
		return false;
	}

	/** Infinite values; a complex value is infinite if a part is, and neither part is NaN. */
	public boolean isInfinityVal(Object val) {
		if (val instanceof Complex c) {
			if (Double.isNaN(c.re()) || Double.isNaN(c.im())) return false;
			return Double.isInfinite(c.re()) || Double.isInfinite(c.im());
		}
		if (val instanceof Double d) return d.isInfinite();
		if (val instanceof Float f) return f.isInfinite();
		return false;
	}

	/**
	 * The value as an int.
	 * @param val the value
	 * @return its int value
	 * @throws EvaluationException if it is not an integer value
	 */
	public int getIntValue(Object val) throws EvaluationException {
		if (!isIntegerVal(val))
			throw new EvaluationException("Could not convert " + val + " to an integer value");
		if (val instanceof Complex c) return (int) c.re();
		return ((Number) val).intValue();
	}

	/* Tests on nodes. */

	public boolean isConstant(Node node) { return node instanceof ASTConstant; }
	public boolean isVariable(Node node) { return node instanceof ASTVarNode; }
	public boolean isOperator(Node node) { return node instanceof ASTOpNode; }

	public boolean isBinaryOperator(Node node) {
		return isOperator(node) && ((ASTOpNode) node).getOperator().isBinary();
	}

	public boolean isUnaryOperator(Node node) {
		return isOperator(node) && ((ASTOpNode) node).getOperator().isUnary();
	}

	public boolean isZero(Node node) { return isConstant(node) && isZeroVal(node.getValue()); }
	public boolean isOne(Node node) { return isConstant(node) && isOneVal(node.getValue()); }
	public boolean isMinusOne(Node node) { return isConstant(node) && isMinusOneVal(node.getValue()); }
	public boolean isNegative(Node node) { return isConstant(node) && isNegativeVal(node.getValue()); }
	public boolean isPositive(Node node) { return isConstant(node) && isPositiveVal(node.getValue()); }
	public boolean isNaN(Node node) { return isConstant(node) && isNaNVal(node.getValue()); }
	public boolean isInfinity(Node node) { return isConstant(node) && isInfinityVal(node.getValue()); }
	public boolean isInteger(Node node) { return isConstant(node) && isIntegerVal(node.getValue()); }

	/**
	 * The int value of a constant node.
	 * @param node the node
	 * @return its value as an int
	 * @throws EvaluationException if the node is not an integer constant
	 */
	public int intValue(Node node) throws EvaluationException {
		if (!isConstant(node)) throw new EvaluationException("Node is not a constant " + node);
		return getIntValue(node.getValue());
	}

	/* Static helpers. */

	/**
	 * @param node the node
	 * @return the children of the node as an array
	 */
	public static Node[] getChildrenAsArray(Node node) {
		int n = node.jjtGetNumChildren();
		Node[] children = new Node[n];
		for (int i = 0; i < n; ++i) children[i] = node.jjtGetChild(i);
		return children;
	}

	/**
	 * Sets the children of the node, in place, where they differ from the given ones.
	 * @param node the node to change
	 * @param children its new children
	 * @return the node
	 */
	public static Node setChildrenIfNeeded(Node node, Node[] children) {
		int n = node.jjtGetNumChildren();
		for (int i = 0; i < children.length; ++i) {
			if (i >= n || node.jjtGetChild(i) != children[i]) {
				node.jjtAddChild(children[i], i);
				children[i].jjtSetParent(node);
			}
		}
		return node;
	}
}
