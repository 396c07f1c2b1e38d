/*
 * Does arithmetic on residues modulo a fixed positive modulus, and cast reduces each operand
 * before the inherited wrappers pass it to the arithmetic methods. Results stay in 0..modulus-1.
 * Division and ordering return null, and equality compares residues.
 */
package com.brarovel.extensions.field.implementations;

/**
 * Implements integer arithmetic modulo a value.
 */
public class ModulusField extends GenericField<Integer> {
	private static final long serialVersionUID = 1L;
	int modulus;

	/**
	 * Base constructor.
	 * @param modulus modulus
	 */
	public ModulusField(int modulus) {
		// Capping the modulus at 46340 keeps the product of two residues below Integer.MAX_VALUE,
		// so mulG and powG stay within int.
		if (modulus>=46341 || modulus<=0)
			throw new IllegalArgumentException("Modulus must be between 1 and 46341.");
		this.modulus = modulus;
	}

	/** {@inheritDoc} . Modulates integers.*/
	@Override
	public Integer cast(Object o) {
		if (o instanceof Number) {
			// intValue truncates doubles, so 3.9 becomes 3; with modulus 7, -3 % 7 is -3 and the
			// fix-up yields 4.
			int i = ((Number)o).intValue() % modulus;
			// ensure returned integer is positive
			if (i<0) i = i + modulus;
			return i;
		} 
		return null;
	}


	@Override
	public Integer addG(Integer left, Integer right) {
		return (left+right) % modulus;
	}

	@Override
	public Integer subG(Integer left, Integer right) {
		int r = (left-right) % modulus;
		// ensure returned integer is positive
		if (r<0) r = r + modulus;
		return r;
	}

	@Override
	public Integer negG(Integer left) {
		// The remainder maps 0 to 0 rather than to modulus; with modulus 7, 3 negates to 4.
		return (modulus-left) % modulus;
	}

	@Override
	public Integer mulG(Integer left, Integer right) {
		return (left*right) % modulus;
	}

	@Override
	public Integer divG(Integer left, Integer right) {
		return null;
	}
	
	@Override
	public Integer modG(Integer left, Integer right) {
		// A zero right operand throws ArithmeticException, which the inherited mod wrapper turns
		// into an EvaluationException.
		int r = left%right%modulus;
		// ensures returned integer is positive
		if (r<0) r = r + modulus;
		return r;
	}

	@Override
	public Integer powG(Integer l, Integer r) {
		int result = 1;
		int x = l;
		int y = r;    
		while (y>0) {
			// Square-and-multiply: with modulus 7, 3^5 first sets result to 3, then 3*4=12 gives
			// 5, matching 243 mod 7. A non-positive exponent skips the loop and returns 1.
			if (y%2==1) result = (result*x)%modulus;
			y >>= 1;
			x = (x*x)%modulus;
		}
		return result;
	}

	@Override
	public Integer cmpG(Integer left, Integer right) {
		// no ordering
		return null;
	}
	
	@Override
	public Boolean eq(Object left, Object right) {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		// Both sides are reduced first, so with modulus 7 the values 3 and 10 compare equal.
		return l.equals(r);
	}

	@Override
	public Boolean ne(Object left, Object right) {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		return !l.equals(r);
	}

	/** {@inheritDoc}.  No ordering. */
	@Override
	public Boolean gt(Object left, Object right)  {
		return null;
	}

	/** {@inheritDoc}.  No ordering. */
	@Override
	public Boolean ge(Object left, Object right)  {
		return null;
	}

	/** {@inheritDoc}.  No ordering. */
	@Override
	public Boolean lt(Object left, Object right)  {
		return null;
	}

	/** {@inheritDoc}.  No ordering. */
	@Override
	public Boolean le(Object left, Object right)  {
		return null;
	}
	
	/** Returns Integer 1. */
	@Override
	public Integer getOne() {
		return 1;
	}

	/** Returns Integer 0. */
	@Override
	public Integer getZero() {
		return 0;
	}

	@Override public Integer convertToIntE(Integer n) {return n;}
	@Override public Integer convertFromInt(Integer n) { return n;}
	
}
