/*
 * Provides complex arithmetic to the field interface by delegating add, sub, mul, div, neg and pow
 * to Complex, and adds ordering only when both operands have zero imaginary part. Each method
 * returns null when an operand is not a Complex, and mod and the boolean operators always return
 * null. It also converts between Complex and Integer for callers that need integer values,
 * accepting only real Complex values.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * Implements an FieldI for the Complex numbers that allows comparisons between 
 * real complexes (with imaginary part equal to zero). Complex modulus 
 * ({@link #mod(Object, Object) mod}) is not defined.
 *
 */
public class ComplexFieldWithRealOrder implements FieldI, IntegerConvertor {
	private static final long serialVersionUID = 330L;

	///{@inheritDoc}
	@Override
	public Object add(Object o1, Object o2) {
		// Both operands must be Complex; mixing a Complex with a Double or Integer returns null
		// rather than converting.
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		
		return ((Complex)o1).add((Complex)o2);
	}

	///{@inheritDoc}
	@Override
	public Object neg(Object o) {
		if( o instanceof Complex) {
			Complex c = (Complex) o;
			return c.neg();
		}
		return null;
	}

	///{@inheritDoc}
	@Override
	public Object sub(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else return ((Complex)o1).sub((Complex)o2);
	}

	///{@inheritDoc}
	@Override
	public Object div(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else return ((Complex)o1).div((Complex)o2);
	}
	
	///{@inheritDoc}
	@Override
	public Object mod(Object obj, Object obj2) {
		return null;
	}

	///{@inheritDoc}
	@Override
	public Object mul(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else return ((Complex)o1).mul((Complex)o2);
	}

	///{@inheritDoc}
	@Override
	public Object pow(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else return ((Complex)o1).power((Complex)o2);
	}

	///{@inheritDoc}
	@Override
	public Boolean eq(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else {
			Complex c1 = (Complex)o1;
			Complex c2 = (Complex)o2;
			// Compares both parts as exact doubles, so values differing only by rounding, such as
			// 0.1+0.2 and 0.3, count as unequal.
			return (c1.re()==c2.re() && c1.im()==c2.im());
		}
	}

	///{@inheritDoc}
	@Override
	public Boolean ne(Object o1, Object o2) {
		if( !(o1 instanceof Complex) || !(o2 instanceof Complex))
			return null;
		else {
			Complex c1 = (Complex)o1;
			Complex c2 = (Complex)o2;
			return !(c1.re()==c2.re() && c1.im()==c2.im());
		}
	}
	
	///{@inheritDoc}
	@Override
	public Boolean and(Object obj, Object obj2){
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean or(Object obj, Object obj2){
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean not(Object obj){
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean gt(Object obj, Object obj2) {
		if( obj instanceof Complex&& obj2 instanceof Complex) {
			Complex c1 = (Complex)obj;
			Complex c2 = (Complex)obj2;
			// Ordering applies only on the real axis: (2,0) > (1,0) is true, but (2,1) > (1,0)
			// gives null because one imaginary part is non-zero.
			if(c1.im()==0 && c2.im()==0) {
				return c1.re()>c2.re();
			}
		}
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean ge(Object obj, Object obj2) {
		if( obj instanceof Complex&& obj2 instanceof Complex) {
			Complex c1 = (Complex)obj;
			Complex c2 = (Complex)obj2;
			if(c1.im()==0 && c2.im()==0) {
				return c1.re()>= c2.re();
			}
		}
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean lt(Object obj, Object obj2) {
		if( obj instanceof Complex&& obj2 instanceof Complex) {
			Complex c1 = (Complex)obj;
			Complex c2 = (Complex)obj2;
			if(c1.im()==0 && c2.im()==0) {
				return c1.re()< c2.re();
			}
		}
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean le(Object obj, Object obj2) {
		if( obj instanceof Complex&& obj2 instanceof Complex) {
			Complex c1 = (Complex)obj;
			Complex c2 = (Complex)obj2;
			if(c1.im()==0 && c2.im()==0) {
				return c1.re()<=c2.re();
			}
		}
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Object getOne() {
		return Complex.ONE;
	}
	
	///{@inheritDoc}
	@Override
	public Object getZero() {
		return Complex.ZERO;
	}

	///{@inheritDoc}
	@Override
	public Integer convertToInt(Object R) throws EvaluationException {
		// Returns null for non-Complex input and for any non-zero imaginary part instead of
		// throwing.
		if(R instanceof Complex) {
			Complex c = (Complex) R;
			if(c.im()==0) {		
				// The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2, and reals
				// beyond int range are clamped to the Integer limits.
				return (int) c.re();
			}
		}
		return null;
	}

	///{@inheritDoc}
	@Override
	public Object convertFromInt(Integer i) throws EvaluationException {
		// Builds a real Complex with zero imaginary part, so the result passes the imaginary check
		// in convertToInt and the ordering methods.
		return new Complex(i.intValue(), 0.0);
	}
	
	
}
