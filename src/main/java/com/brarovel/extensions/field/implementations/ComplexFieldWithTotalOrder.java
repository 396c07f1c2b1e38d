/*
 * Arithmetic on Complex values for the expression evaluator. Each arithmetic operation checks that
 * its operands are Complex, delegates to the matching Complex method, and otherwise returns null.
 * mod and the logical operations and, or and not always return null. cmp orders values by real
 * part, then by imaginary part. The integer conversions map between int and Complex values whose
 * imaginary part is zero.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * A complex field over the doubles that provides a total order.
 * This field is used to evaluate expressions as a {@link Complex}.
 * The ordering used is lexicographic - based on the real part then the imaginary part.
 */
public class ComplexFieldWithTotalOrder extends AbstractComparativeField implements IntegerConvertor {
   
	private static final long serialVersionUID = 330L;

    @Override
	public Object add(Object left, Object right) {
        // Any operand that is not a Complex, including null, gives null rather than an exception;
        // the other arithmetic methods follow the same rule.
        if (left instanceof Complex && right instanceof Complex) {
            return ((Complex) left).add((Complex) right);
        } else {
            return null;
        }
    }

	@Override
	public Object neg(Object left){
	    if(left instanceof Complex) {
	       return ((Complex)left).neg();
	    } else {
	        return null;
	    }
	}
    
	@Override
	public Object sub(Object left, Object right) {
	    if (left instanceof Complex && right instanceof Complex) {
	        return ((Complex) left).sub((Complex) right);
	    } else {
	    	return null;
	    }
	}

	@Override
	public Object div(Object left, Object right) {
	    if (left instanceof Complex && right instanceof Complex) {
	        return ((Complex) left).div((Complex) right);
	    } else {
	    	return null;
	    }
	}

	@Override
	public Object mod(Object left, Object right) {
        return null;
    }
    
	@Override
	public Object mul(Object left, Object right) {
	    if (left instanceof Complex && right instanceof Complex) {
	        return ((Complex) left).mul((Complex) right);
	    } else {
	    	return null;
	    }
    }

    @Override
	public Object pow(Object left, Object right) {
    	if (left instanceof Complex && right instanceof Complex) {
    		return((Complex)left).power((Complex)right);
    	} else {
    		return null;
    	}
    }

    @Override
	public Boolean and(Object left, Object right) {
        return null;
    }

	@Override
	public Boolean or(Object left, Object right) {
        return null;
    }

	@Override
	public Boolean not(Object left) {
        return null;
    }
    
    @Override
	public Object getOne() {
		return Complex.ONE;
	}

    @Override
	public Object getZero() {
		return Complex.ZERO;
	}

    @Override
	public Integer cmp(Object left, Object right) throws EvaluationException {
    	if(left instanceof Complex  && right instanceof Complex) {
    		Complex l = (Complex) left;
    		Complex r = (Complex) right;
    		if(l.eq(r)) return 0;
    		// Real parts decide first: (1,5) against (2,0) gives Double.compare(1,2) = -1 without
    		// looking at the imaginary parts; only equal real parts fall through to comparing
    		// imaginary parts.
    		int r1 = Double.compare(l.re(), r.re());
    		if(r1!=0) return r1;
    		return Double.compare(l.im(), r.im());
    	} else {
    		return null;
    	}
    }

	@Override
	public Integer convertToInt(Object left) throws EvaluationException {
		if(!(left instanceof Complex)) return null;
		Complex n = (Complex)left;
		// Any nonzero imaginary part, however small, rules out conversion.
		if(n.im()!=0) return null;
		double r = n.re();
		// The cast truncates and saturates, so the equality test rejects fractions and
		// out-of-range values: 3.0 gives 3, 3.5 casts to 3 and fails, and 1e10 casts to
		// Integer.MAX_VALUE and fails.
		int i = (int)r;
		if(i==r) return i;
		else return null;
	}

	@Override
	public Object convertFromInt(Integer i) throws EvaluationException {
		return new Complex(i.intValue(),0.0);
	}
}
