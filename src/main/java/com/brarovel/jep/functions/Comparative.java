package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * Implements the comparative operations &lt;, &gt;, &lt;=, &gt;=, != and ==.
 * The id given to the constructor picks the operation:
 * 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 ==.
 * <p>
 * Numbers are compared by their double values, Strings lexicographically.
 * Equality also works for Complex numbers (within the tolerance), Booleans,
 * and lists, which are equal when their elements are equal.
 * </p>
 */
public class Comparative extends BinaryFunction {
	private static final long serialVersionUID = 330L;

	/** The operation: 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 == */
	protected int id;
	/** Tolerance used when comparing Complex numbers for equality */
	protected double tolerance;

	/**
	 * @param id the operation: 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 ==
	 */
	public Comparative(int id) {
		this.id = id;
		this.tolerance = 0.0;
	}

	/**
	 * @param id the operation: 0 &lt;, 1 &gt;, 2 &lt;=, 3 &gt;=, 4 !=, 5 ==
	 * @param tolerance the tolerance used when comparing Complex numbers for equality
	 */
	public Comparative(int id, double tolerance) {
		this.id = id;
		this.tolerance = tolerance;
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return compare(l,r);
	}

	/**
	 * Compares the arguments with the operation given by the id.
	 * @param l left argument
	 * @param r right argument
	 * @return the result of the comparison
	 * @throws EvaluationException if the arguments cannot be compared
	 */
	public boolean compare(Object l, Object r) throws EvaluationException {
		switch(id) {
		case 0: return lt(l,r);
		case 1: return gt(l,r);
		case 2: return le(l,r);
		case 3: return ge(l,r);
		case 4: return ne(l,r);
		default: return eq(l,r);
		}
	}

	/**
	 * Checks the arguments of an order comparison are two Numbers or two Strings.
	 * @return true for two Numbers, false for two Strings
	 */
	private boolean numbers(Object l, Object r) throws EvaluationException {
		if(l instanceof Number && r instanceof Number)
			return true;
		if(l instanceof String && r instanceof String)
			return false;
		if(!(l instanceof Number || l instanceof String))
			throw new IllegalParameterException(this,0,l);
		throw new IllegalParameterException(this,1,r);
	}

	public boolean lt(Object l, Object r) throws EvaluationException {
		if(numbers(l,r))
			return ((Number)l).doubleValue() < ((Number)r).doubleValue();
		return ((String)l).compareTo((String)r) < 0;
	}

	public boolean gt(Object l, Object r) throws EvaluationException {
		if(numbers(l,r))
			return ((Number)l).doubleValue() > ((Number)r).doubleValue();
		return ((String)l).compareTo((String)r) > 0;
	}

	public boolean le(Object l, Object r) throws EvaluationException {
		if(numbers(l,r))
			return ((Number)l).doubleValue() <= ((Number)r).doubleValue();
		return ((String)l).compareTo((String)r) <= 0;
	}

	public boolean ge(Object l, Object r) throws EvaluationException {
		if(numbers(l,r))
			return ((Number)l).doubleValue() >= ((Number)r).doubleValue();
		return ((String)l).compareTo((String)r) >= 0;
	}

	/**
	 * Tests for equality. Numbers are equal when their double values are (so NaN is never equal),
	 * Complex numbers when they are within the tolerance, lists when they have the same size and
	 * equal elements; other objects are compared with equals.
	 */
	public boolean eq(Object l, Object r) throws EvaluationException {
		if(l==null || r==null)
			return l==r;
		if(l instanceof Complex) {
			if(r instanceof Complex)
				return ((Complex)l).equals((Complex)r, tolerance);
			if(r instanceof Number)
				return ((Complex)l).equals(new Complex((Number)r), tolerance);
		}
		else if(r instanceof Complex) {
			if(l instanceof Number)
				return ((Complex)r).equals(new Complex((Number)l), tolerance);
		}
		else if(l instanceof Number && r instanceof Number)
			return ((Number)l).doubleValue() == ((Number)r).doubleValue();
		else if(l instanceof java.util.List<?> && r instanceof java.util.List<?>) {
			java.util.List<?> lv = (java.util.List<?>) l;
			java.util.List<?> rv = (java.util.List<?>) r;
			if(lv.size()!=rv.size())
				return false;
			for(int i=0;i<lv.size();++i)
				if(!eq(lv.get(i),rv.get(i)))
					return false;
			return true;
		}
		return l.equals(r);
	}

	public boolean ne(Object l, Object r) throws EvaluationException {
		return !eq(l,r);
	}
}
