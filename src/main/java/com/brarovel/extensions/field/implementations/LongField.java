package com.brarovel.extensions.field.implementations;

/**
 * Fields for Long values.
 *
 */
public class LongField extends GenericPowerField<Long> {
	private static final long serialVersionUID = 330L;
	
	/* Constructor */
	public LongField() {
		super(0L, 1L);
	}

	@Override public Long addG(Long left, Long right) { return left + right;	}
	@Override public Integer cmpG(Long left, Long right) { return left.compareTo(right);	}
	@Override public Long cast(Object o) { 
		// Only Long is accepted; Integer and Double inputs give null.
		if (o instanceof Long) return (Long) o;
		return null; 
	}
	@Override public Long divG(Long left, Long right) { return left / right;	}
	@Override public Long modG(Long left, Long right) { return left % right;	}
	/**
	 * long arithmetic wraps on overflow without an exception.
	 */
	@Override public Long mulG(Long left, Long right) { return left * right;	}
	@Override public Long negG(Long left) { return -left;	}
	@Override public Long powNonInt(Long left, Long right) {return power(left,right); }
	@Override public Long subG(Long left, Long right) { return left - right;	}
	
	/**
	 * Integer power function, compute integer powers by binary decomposition.
	 * Optimized to compute square, cube, fourth, fifth, sixth, seventh and eighth powers
	 * with minimum number of multiplications.
	 * @param b base
	 * @param e exponent
	 * @return b to the power e
	 */
	public static long power(long b, long e) {
		// Long division makes any negative power 0 unless b^-e is 1 or -1. 2^-1 gives 0 and
		// (-1)^-3 gives -1, while 0 to a negative power divides by zero and throws
		// ArithmeticException.
		if (e<0) {
			return 1L / power(b,-e);
		}
		long result = b;
		// Exponents 0 to 8 use fixed chains, e.g. 6 takes three multiplications: b*b, then that
		// value cubed.
		switch((int)e) {
		case 0: result = 1; break;
		case 1: break;
		case 2: 
			result *= b;
			break;
		case 3: 
			result *= b*b;
			break;
		case 4:
			result = (b*b);
			result *= result;
			break;
		case 5: 
			result = b*b;
			result *= b*result;
			break;  
		case 6:
			result = b*b;
			result = result*result*result;
			break;
		case 7:
			result = b*b;
			result *= b*result*result;
			break;
		case 8:
			result = b*b;
			result = result*result;
			result *= result;
			break;
		default:
			// Square-and-multiply: x is squared per bit and multiplied into y for each set bit.
			// For e = 9 (binary 1001), y starts at b and x goes b^2, b^4, b^8, then y = b^9.
			long z = e;
			long x = b;
			long y = (z & 1) != 0 ? b : 1;
			z >>>=1;
			while (z != 0) {
				x *= x;
				if ((z & 1) != 0) {
					y *= x;
				}
				z >>>= 1;
			}
			result = y;
		}
		return result;
	}
	
	//Conversion of a Long value to an int, null if out of range. 
	@Override public Integer convertToIntE(Long l) { 
		// The comparison detects lost bits, so 3000000000L gives null rather than a wrapped int.
		long lv = l;
		int i = (int)lv;
		if (lv==i) return i;
		return null;
	}
	@Override public Long convertFromInt(Integer i) { return Long.valueOf(i); }
	
	@Override
	public Long getOne() {
		return 1L;
	}
	@Override
	public Long getZero() {
		return 0L;
	}

}
