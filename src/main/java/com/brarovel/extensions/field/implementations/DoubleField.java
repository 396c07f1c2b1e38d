/*
 * Evaluates expressions over Java Double values. Every arithmetic and comparison method requires
 * both operands to be Double, applies the plain Java operator after unboxing, and returns null for
 * any other operand type. pow routes through powG, which uses an integer-power routine for whole
 * exponents and Math.pow otherwise. The logical methods and, or and not always return null, and
 * the integer conversions map Doubles with integral values to and from int.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;

/**
 * An implementation of Field using straight Java operations on Double.
 */
public final class DoubleField implements FieldI, IntegerConvertor {
	
	private static final long serialVersionUID = 330L;

	/**
	 * Default constructor.
	 */
	public DoubleField(){}
	
    Double zero = 0.0;
    Double one = 1.0;
    
	@Override
	public Double add(Object left, Object right) {
	    if (left instanceof Double && right instanceof Double) {
	        return (Double) left + (Double) right;
	    } else {
	    	return null;
	    }
	}

	@Override
	public Double sub(Object left, Object right) {
	    if (left instanceof Double && right instanceof Double) {
	        return (Double) left - (Double) right;
	    } else {
	    	return null;
	    }
	}
	
    
    @Override
	public Double neg(Object left){
       if(left instanceof Double) {
           return -((Double)left);
        } else {
            return null;
        }
    }
    
	@Override
	public Double mul(Object left, Object right) {
	    if (left instanceof Double && right instanceof Double) {
	        return (Double) left * (Double) right;
	    } else {
	    	return null;
	    }
    }

    @Override
	public Double div(Object left, Object right) {
	    if (left instanceof Double && right instanceof Double ) {
	        // Division follows IEEE rules rather than throwing: 1.0/0.0 gives Infinity and 0.0/0.0
	        // gives NaN.
	        return (Double) left / (Double) right;
	    } else {
	    	return null;
	    }
    }
    
    @Override
	public Double mod(Object left, Object right) {
        if (left instanceof Double && right instanceof Double ) {
            // Java's % keeps the sign of the dividend, so -7.0 % 3.0 gives -1.0, not 2.0.
            return ((Double) left) % ((Double) right);
        } else {
            return null;
        }
    }

    @Override
	public Double  pow(Object left, Object right) {
    	if (left instanceof Double && right instanceof Double ) {
    		return powG((Double)left,(Double)right);
    	} else {
    		return null;
    	}
    }

	public Double powG(Double left, Double right) {
    	// A whole-number exponent such as 3.0 truncates to 3 and compares equal, so 2.0^3.0 goes
    	// to the integer routine; 0.5 truncates to 0 and fails the test. Exponents outside int
    	// range, such as 1e10, saturate in intValue, fail the test and take the second branch.
    	int i = right.intValue();
    	if(i == right) {
    		return PowerImplementations.power(left, i);
    	} else {
    		if (left < 0) {
				// pow(-x,y) is a NaN for x>0 and y is not a whole number
				return null;
    		} else {
    			// With a non-negative base any real exponent is accepted, e.g. 4.0^0.5 gives 2.0.
    			return Math.pow(left, right);
    		}
    	}
    }

    @Override
	public Boolean eq(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            // Comparing primitive values rather than using Double.equals means NaN never equals
            // itself and 0.0 equals -0.0.
            return ((Double) left).doubleValue() == ((Double) right).doubleValue();
        } else {
            return null;
        }
    }
    
    
    @Override
	public Boolean ne(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return ((Double) left).doubleValue() != ((Double) right).doubleValue();
        } else {
        	return null;
        }
    }

    @Override
	public Boolean gt(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return (Double) left > (Double) right;
        } else {
        	return null;
        }
    }

    @Override
	public Boolean ge(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return (Double) left >= (Double) right;
        } else {
        	return null;
        }
    }

    @Override
	public Boolean lt(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return (Double) left < (Double) right;
        } else {
        	return null;
        }
    }

    @Override
	public Boolean le(Object left, Object right) {
        if (left instanceof Double && right instanceof Double) {
            return (Double) left <= (Double) right;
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
    	return 1.0;
    }

    @Override
	public Object getZero() {
    	return 0.0;
    }

	@Override
	public Integer convertToInt(Object left) {
		if(!(left instanceof Double)) return null;
		Double n = (Double)left;
		int i = n.intValue();
		// The int is widened back to double for the check: 2.0 gives 2, while 2.5 truncates to 2
		// and fails, and NaN becomes 0 and fails.
		if(i==n) return i;
		else return null;
	}

	@Override
	public Object convertFromInt(Integer i) {
		return i.doubleValue();
	}
}
