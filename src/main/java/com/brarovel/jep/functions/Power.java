package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The power function. Can return complex numbers for negative bases.
 * 
 */
public class Power extends BinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 300L;

	/**
	 * A boolean indicating whether the function allows complex roots of
	 * negative numbers or returns a {@link #NaN}.
	 */
	protected boolean strict = false;

	/** Default constructor, setting complex mode to true */
	public Power() {
		strict = false;
	}

	/** Constructor.
	 * @param strict If true, any operation that would return a complex response
	 * will instead return {@link #NaN}.
	 */
	public Power(boolean strict) {
		this.strict = strict;
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return power(l,r);
	}

	/**
	 * Calculates the power of two numbers or complex numbers
	 * @param left the base 
	 * @param right the exponent
	 * @return the result - complex if required
	 * @throws EvaluationException if the arguments are of unsupported types
	 */
	public Object power(Object left, Object right) throws EvaluationException {
		if(left instanceof Number) {
			if(right instanceof Number)
				return power((Number)left,(Number)right);
			else if(right instanceof Complex)
				return power((Number)left,(Complex)right);
		}
		else if(left instanceof Complex) {
			if(right instanceof Complex)
				return power((Complex)left, (Complex)right);
			else if(right instanceof Number)
				return power((Complex)left, (Number)right);
		}
		else
			throw new IllegalParameterException(this,0,left);
		throw new IllegalParameterException(this,1,right);
	}

	/**
	 * Calculate the power of two numbers.
	 * @param d1 the base
	 * @param d2 the exponent
	 * @return the result
	 */
	public Object power(Number d1, Number d2) {
		// Only integral exponents within the int range take the integer paths. Others fail
		// dval == ival after the narrowing and go to Math.pow or to the complex branch.
		int ival = d2.intValue();
		double dval = d2.doubleValue();
		// A negative base with a non-integral exponent has no real result, so this returns a
		// Complex, or NaN when strict.
		if(d1.doubleValue()<0 && dval != ival) {
			if(strict)
				return NaN;
			Complex c = new Complex(d1.doubleValue(), 0);
			return c.power(d2.doubleValue());
		}
		else if(dval == ival && ival != Integer.MIN_VALUE) {
			// Negative integer exponents invert the positive power: 2^-3 is 1/8.
			if(dval>=0)
				return power(d1.doubleValue(),ival);
			else
				return 1/power(d1.doubleValue(),-ival);
		}
		else
			return Math.pow(d1.doubleValue(), d2.doubleValue());
	}

	/**
	 * Calculate the power of two complex numbers.
	 * @param c1 a complex number
	 * @param c2 a complex number
	 * @return the result
	 */
	public static Object power(Complex c1, Complex c2) {
		Complex temp = c1.power(c2);
		// A complex result whose imaginary part is exactly 0 is returned as a real Double.
		if(temp.im()==0)
			return temp.re();
		else
			return temp;
	}

	/**
	 * Calculate a complex to the power of a double.
	 * @param c a complex number
	 * @param d a number
	 * @return the result
	 */
	public static Object power(Complex c, Number d) {
		Complex temp = c.power(d.doubleValue());
		if(temp.im() == 0)
			return temp.re();
		else
			return temp;
	}

	/**
	 * Calculate a double to the power of a complex.
	 * @param d a number
	 * @param c a complex number
	 * @return the result
	 */
	public static Object power(Number d, Complex c) {
		Complex base = new Complex(d.doubleValue(),0);
		Complex temp = base.power(c);
		if(temp.im() == 0)
			return temp.re();
		else
			return temp;
	}

	/**
	 * Calculate a double to an integer power.
	 * @param l a number
	 * @param n an integer exponent
	 * @return the result as a double
	 */
	public static double power(final double l, int n)
	{
		if(n<0)
			return 1/power(l, -n);
		double x = l;
		switch(n) {
		case 0:
			x = 1;
			break;
		case 1:
			break;
		case 2:
			x*=x;
			break;
		case 3:
			// x*=x*x sets x to x*(x*x), which is x^3; the following cases extend the same pattern.
			x*=x*x;
			break;
		case 4:
			x*=x*x*x;
			break;
		case 5:
			x*=x*x*x*x;
			break;
		case 6:
			x*=x*x*x*x*x;
			break;
		case 7:
			x*=x*x*x*x*x*x;
			break;
		case 8:
			x*=x*x*x*x*x*x*x;
			break;
		default:
			// square-and-multiply over the bits of n
			int bitMask = n;
			double evenPower = x;
			double result;
			if((bitMask & 1)!=0)
				result = x;
			else
				result = 1;
			// Example n=10, binary 1010: evenPower runs through x^2, x^4 and x^8, and result
			// collects x^2 and x^8, giving x^10.
			bitMask = bitMask >>> 1;
			while(bitMask != 0) {
				evenPower *= evenPower;
				if((bitMask & 1)!=0)
					result *= evenPower;
				bitMask = bitMask >>> 1;
			}
			x = result;
		}
		return x;
	}


	/** Exponent calculation.
	 * @param l base value.
	 * @param r exponent.
	 * @return result l<sup>r</sup>
	 */
	@Override
	public double evaluate(final double l, final double r) {
		// Unlike power(Number, Number), this casts to int, so integral exponents across the int
		// range use the integer path. A negative base with a non-integral exponent gives NaN from
		// Math.pow.
		int ival = (int)r;
		if(r == ival) {
			if(ival >= 0)
				return power(l,ival);
			return 1/power(l, -ival);
		}
		else
			return Math.pow(l, r);
	}

	/**
	 * Return whether complex results are calculated when required.
	 * @return true if complex results are allowed
	 */
	public boolean isAllowComplexResults() {
		// strict and allowComplexResults are kept as inverses of one field.
		return !strict;
	}

	/**
	 * Set whether complex results should be calculated when necessary.
	 * @param allowComplexResults true to allow complex results
	 */
	public void setAllowComplexResults(boolean allowComplexResults) {
		this.strict = !allowComplexResults;
	}

}
