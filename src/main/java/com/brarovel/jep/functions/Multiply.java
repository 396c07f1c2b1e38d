package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Vector;

/**
 * Multiplication operator
 *
 */
public class Multiply extends NaryBinaryFunction implements RealBinaryFunction {

	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return mul(l,r);
	}
	
	/** 
	 * Calculate the product of two numbers, complex numbers or a number and vector
	 * @param left left operand
	 * @param right right operand
	 * @return the result
	 * @throws EvaluationException if the operands are of unsupported types
	 */
	public Object mul(Object left, Object right) throws EvaluationException {
		if(left instanceof Number) {
			if(right instanceof Number)
				return mul((Number)left,(Number)right);
			// Only mul(Complex, Number) exists, so the operands swap; multiplication commutes, so
			// the product is the same.
			if(right instanceof Complex)
				return mul((Complex)right,(Number)left);
			if(right instanceof java.util.List)
				return mul((Number)left,(java.util.List<?>)right);
		}
		else if(left instanceof Complex) {
			if(right instanceof Number)
				return mul((Complex)left, (Number)right);
			if(right instanceof Complex)
				return mul((Complex)left, (Complex)right);
			if(right instanceof java.util.List)
				return mul((Complex)left,(java.util.List<?>)right);
		}
		else if(left instanceof java.util.List) {
			// Any right operand is accepted and multiplied into each element recursively. With two
			// vectors, each left element is multiplied by the whole right vector, giving a vector
			// of vectors.
			return mul((java.util.List<?>)left, right);
		}
		else
			throw new IllegalParameterException(this,0,left);

		// Reached only when left is a Number or Complex and right has an unsupported type; both
		// operands go into the exception.
		throw new IllegalParameterException(this,left,right);
	}

	/**
	 * Multiply two numbers as doubles
	 * @param d1 a number
	 * @param d2 a number
	 * @return the product 
	 */
	public static Double mul(Number d1, Number d2) {
		// Always a Double: Integer and Long operands are widened, so longs beyond 2^53 lose
		// exactness.
		return d1.doubleValue()*d2.doubleValue();
	}

	/**
	 * Multiply two ComplexNumbers
	 * @param c1 a complex number
	 * @param c2 a complex number
	 * @return the product 
	 */
	public static Complex mul(Complex c1, Complex c2) {
		return c1.mul(c2);
	}

	/**
	 * Multiply a complex number with a double
	 * @param c a complex number
	 * @param d a number
	 * @return the product 
	 */
	public static Complex mul(Complex c, Number d) {
		return c.mul(d.doubleValue());
	}

	/**
	 * Calculate the product of a vector with scalar
	 * @param v a vector
	 * @param d a scalar
	 * @return the product as a vector
	 * @throws EvaluationException if an element cannot be multiplied
	 */
	public Vector<Object> mul(java.util.List<?> v, Object d) throws EvaluationException {
		// The result keeps the element order and count of v; an empty vector gives an empty
		// result.
		Vector<Object> result = new Vector<Object>(v.size());
		for(int i=0; i<v.size(); ++i)
			result.addElement(mul(v.get(i),d));
		return result;
	}

	/**
	 * Calculate the product of a vector with scalar
	 * @param d a scalar
	 * @param v a vector
	 * @return the product as a vector
	 * @throws EvaluationException if an element cannot be multiplied
	 */
	public Vector<Object> mul(Object d, java.util.List<?> v) throws EvaluationException {
		Vector<Object> result = new Vector<Object>(v.size());
		for(int i=0; i<v.size(); ++i)
			result.addElement(mul(d,v.get(i)));
		return result;
	}

	@Override
	public double evaluate(double l, double r) {
		return l*r;
	}
}
