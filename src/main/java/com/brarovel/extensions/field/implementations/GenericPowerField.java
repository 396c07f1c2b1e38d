package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

/**
 * An abstract class providing a default implementation of powG,
 * using repeated multiplication for integer powers.
 *
 * @param <E> the underlying element type
 */
public abstract class GenericPowerField<E> extends GenericField<E> {

	private static final long serialVersionUID = 330L;
	protected final E zero;
	protected final E one;
	
	public GenericPowerField(E zero, E one) {
		this.zero = zero;
		this.one = one;
	}

	@Override
	public E powG(E l, E r) throws EvaluationException {
		// An exponent that converts to an int goes through powI, which uses only multiplication
		// and divG. Only exponents with no int value reach powNonInt.
		Integer ri = convertToInt(r);
		if(ri!=null) {
			// x^0 is one even when x is zero; the base is not examined.
			if(ri==0) return one;
			return powI(l,ri);
		}
		E re = cast(r);
		if(re==null) return null;
		return powNonInt(l,r);
	}

	/**
	 * Raise a field element to a non integer power. Both operands
	 * will have been cast to the correct class by the time this method is called. 
	 * @param l the field element
	 * @param r the non integer power
	 * @return the resulting value, null if any of the operands are of the wrong type
	 * @throws EvaluationException
	 */
	abstract public E powNonInt(E l, E r) throws EvaluationException;

	
	/**
	 * Integer power calculated by repeatedly multiplication, as in
	 * the Exponentiation by squaring algorithm.
	 * This gives accurate result for integer powers and uses a number
	 * of multiplications proportional to log of the power required.
	 * Negative powers use the reciprocal computed with divG.
	 * 
	 * @param x base
	 * @param p integer power to raise x to
	 * @return x to the power p
	 * @throws EvaluationException if a Arithmetic Exception occurs
	 */
	protected E powI(E x, Integer p) throws EvaluationException {
		int n = p;
		if(n<0) {
			// A negative power is the reciprocal raised to the positive power, e.g. x^-3 =
			// (1/x)^3, so divG must handle one divided by x.
			E recip = divG(one, x);
			E res = powI(recip, -p);
			return res;
		}
		// handle small powers separately
		switch(n) {
		case 0: return one;
		case 1: return x;
		case 2: return mulG(x, x);
		case 3: return mulG(x, mulG(x,x));
		case 4: { 
			// note reuse of temporary variables to aid in caching
			E sq =  mulG(x, x);
			return mulG(sq, sq);
		}
		case 5: {
			// note reuse of temporary variables to aid in caching
			E sq =  mulG(x, x);
			return mulG(x, mulG(sq,sq));
		}
		case 6: {
			// note reuse of temporary variables to aid in caching
			E sq =  mulG(x, x);
			E qu = mulG(sq, sq);
			return mulG(sq, qu);
		}
		case 7: {
			// note reuse of temporary variables to aid in caching
			E sq =  mulG(x, x);
			E qu = mulG(sq, sq);
			return mulG(x, mulG(sq, qu));
		}
		case 8: {
			// note reuse of temporary variables to aid in caching
			E sq =  mulG(x, x);
			E qu = mulG(sq, sq);
			return mulG(qu,qu);
		}
		default:
			E result = one;
			E power = x;

			// Example p=10, binary 1010. Bit 0 is clear, so power becomes x². Bit 1 gives
			// result=x² and power=x⁴. Bit 2 gives power=x⁸. Bit 3 gives result=x¹⁰. The final
			// squaring is skipped by the break.
			while (true) {
				// If the bit is set, multiply by power.
				if ((n & 1) != 0)
					result = mulG(power,result);

				// Square x and shift down p.
				n >>= 1;

				// Quit if it is done.
				if (n == 0)
					break;
				power = mulG(power,power);
			}
			return result;
		}	
	}


}
