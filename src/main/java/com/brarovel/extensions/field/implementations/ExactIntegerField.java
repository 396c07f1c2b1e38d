package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

/**
 *  An implementation of {@link FieldI} using integers with
 *  exact arithmetic.
 */
public class ExactIntegerField  extends GenericPowerField<Integer> {
    
	private static final long serialVersionUID = 350L;
	
	/**
	 * When true, divG throws on a nonzero remainder instead of truncating.
	 */
	final boolean checkDivide;

    /**
     * Default constructor.
     * @param checkDivide if this is true exceptions will be generated if 
     * division results in a non-integer value.
     */
    public ExactIntegerField(boolean checkDivide) {
    	super(0,1);
    	this.checkDivide = checkDivide;
    }
    
    @Override
	public Integer cast(Object x) {
    	if(x instanceof Integer) return (Integer)x; else return null;
    }

    // add operator
    @Override
	public Integer addG(Integer left, Integer right) throws EvaluationException {
        try {
        	return Math.addExact(left, right);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }

    
    @Override
	public Integer subG(Integer left, Integer right) throws EvaluationException {
        try {
        	return Math.subtractExact(left, right);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }
    
    
    @Override
	public Integer negG(Integer x) throws EvaluationException {
        try {
        	return Math.negateExact(x);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }
    
    @Override
	public Integer mulG(Integer left, Integer right) throws EvaluationException {
        try {
        	return Math.multiplyExact(left, right);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }
    
    
    @Override
	public Integer divG(Integer left, Integer right) throws EvaluationException {
    	int i = left;
    	int j = right;
    	if(j==0) throw new EvaluationException(new ArithmeticException("div: division by zero"));
    	// Integer.MIN_VALUE / -1 would be 2^31, which has no int form; plain Java division would
    	// silently return MIN_VALUE.
    	if(i==Integer.MIN_VALUE && j==-1) throw new EvaluationException(new ArithmeticException("div: overflow "+i+"/"+j)); 
    	// Without the check, division truncates toward zero: -7/2 is -3.
    	if(checkDivide && i%j!=0) throw new EvaluationException("Inexact division "+i+"/"+j);
    	return i/j;
    }

    @Override
	public Integer modG(Integer left, Integer right) throws EvaluationException {
    	int i = left;
    	int j = right;
    	if(j==0) throw new EvaluationException(new ArithmeticException("mod: division by zero"));
    	// The result takes the sign of the dividend: -7 % 3 is -1.
    	return i%j;
    }
    
    @Override
	public Integer powG(Integer left, Integer right) throws EvaluationException {
    	int i = left;
    	int j = right;
    	
    	// The zero base is tested before the zero exponent, so 0^0 throws along with 0 raised to a
    	// negative power.
    	if(i == 0) {
    		if(j > 0) {
    			return 0;
    		} else {
    			throw new EvaluationException(new ArithmeticException("Pow: Overflow: "+i+"^"+j));
    		}
    	}
    	// x^0 = 1
    	if(j==0) return 1;
    	// x^1 = x
    	if(j==1) return left;
    	if(i == 1) return 1;
    	// For -1, only the parity of the exponent matters: (-1)^5 is -1.
    	if(i == -1) return ((j & 0x1)==0)? 1:-1;

    	// For |base| >= 2 a negative power has magnitude below 1, which truncates to 0; for
    	// example, 2^-1 gives 0.
    	if(j<0) return 0;
    	
    	// estimate the number of bits of the result to detect overflow
    	int k = Integer.numberOfLeadingZeros(i>0?i:-i);
    	// k is the index of the highest set bit of |i|, so i=10 gives k=3. A product k*j above 32
    	// is rejected at once.
    	k = 31-k;
    	k= (int) Math.min((long) k*j, 33L);
    	if(k > 32 || k < 0) {
			throw new EvaluationException(new ArithmeticException("Pow: Overflow: "+i+"^"+j));
    	}
    	// k now bounds the bit length of the result: for 10^7, 3*7+7=28, which is at most 30, so
    	// int arithmetic is used. For 10^9 the bound is 36, so the result is computed as a long
    	// and accepted only if it narrows to int unchanged.
    	k += j;
    	if(k <=30 ) return PowerImplementations.intpower(i, j);
    	long l  = PowerImplementations.longpower(i, j);
    	int r = (int) l;
        if(l == r)  //No overflow - product fits in an int
            return r; 
        throw new EvaluationException(new ArithmeticException("Pow: Overflow: "+i+"^"+j+"="+l+" "+Long.toHexString(l)));
    }
    
    @Override
	public Integer cmpG(Integer left, Integer right) {
        return left.compareTo(right);
    }

    // power operator
    @Override
	public Integer powNonInt(Integer left, Integer right) throws EvaluationException {
    	return powG(left,right);
    }

    // power operator
    @Override
	protected Integer powI(Integer left, Integer right) throws EvaluationException {
    	return powG(left,right);
    }
    
    /**
     * Returns integer 1 as the one.
     */
    @Override
	public Integer getOne() {
    	return 1;
    }

    /**
     * Returns integer 0 as the zero.
     */
    @Override
	public Integer getZero() {
    	return 0;
    }

	@Override
	public Integer convertToIntE(Integer left) {
		return left;
	}

	@Override
	public Integer convertFromInt(Integer i) {
		return i;
	}
}
