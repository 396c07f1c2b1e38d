package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.standard.Complex;

/**
 * An implementation of FieldI for complex numbers.
 * This does not perform the usual arithmetic conversions.
 * Complex modulus ({@link #mod(Object, Object) mod}) is not 
 * implemented. All ordering ({@link #gt(Object, Object) gt}, {@link #ge(Object, Object) ge}, 
 * {@link #lt(Object, Object) lt}, {@link #le(Object, Object) le}) operators 
 * are not implemented.
 */
public class ComplexField implements FieldI {
	
	private static final long serialVersionUID = 330L;

	///{@inheritDoc}
	@Override
	public Object add(Object o1, Object o2) {
		// Null unless both operands are Complex; a Double is not converted, so real values must
		// already be wrapped as Complex.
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
		// Complex modulus is undefined; always null.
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
		// Both base and exponent must be Complex, even for a real exponent.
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
			// Exact double comparison with no tolerance, so 0.1+0.2 is not equal to 0.3. A NaN
			// part is never equal, and -0.0 equals 0.0.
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
			// The exact negation of eq, so a NaN part makes ne true.
			return !(c1.re()==c2.re() && c1.im()==c2.im());
		}
	}
	
	///{@inheritDoc}
	@Override
	public Boolean and(Object obj, Object obj2){
		// Logical operators do not apply to complex values; always null.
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
		// Complex numbers have no ordering; all four order tests return null.
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean ge(Object obj, Object obj2) {
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean lt(Object obj, Object obj2) {
		return null;
	}
	
	///{@inheritDoc}
	@Override
	public Boolean le(Object obj, Object obj2) {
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
}
