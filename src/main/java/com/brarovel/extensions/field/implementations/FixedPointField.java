package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A Field using BigDecimals.  Each operation transforms the result to have the scale set in the object.
 */
public class FixedPointField extends GenericField<BigDecimal> {
	private static final long serialVersionUID = 330L;
	
	final MathContext mc;
	/**
	 * Every result except modG is forced to this scale after the operation.
	 */
	final int scale;
	
	/**
	 * Constructor.
	 * @param mc math context to use
	 * @param scale scale to use for all arithmetic operators
	 */
	public FixedPointField(MathContext mc, int scale) {
		this.mc = mc;
		this.scale = scale;
	}
	
	@Override
	public BigDecimal cast(Object x) {
		if(x instanceof BigDecimal) return (BigDecimal)x; else return null;
	}
	
    @Override
	public BigDecimal addG(BigDecimal left, BigDecimal right) throws EvaluationException {
        try {
        	// setScale without a rounding mode throws if digits would be lost. With scale 2,
        	// 0.0025+0 fails here and is reported as an EvaluationException.
        	return left.add(right,mc).setScale(scale);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }

    
    @Override
	public BigDecimal subG(BigDecimal left, BigDecimal right) throws EvaluationException {
        try {
        	return left.subtract(right,mc).setScale(scale);
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }
    
    @Override
	public BigDecimal negG(BigDecimal x) {
    	// No try block here, so a setScale failure propagates as a plain ArithmeticException.
    	return x.negate().setScale(scale);
    }
    
    
    @Override
	public BigDecimal mulG(BigDecimal left, BigDecimal right) throws EvaluationException {
        try {
        	return left.multiply(right,mc).setScale(scale, mc.getRoundingMode());
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }
    
    
    @Override
	public BigDecimal divG(BigDecimal left, BigDecimal right) throws EvaluationException {
        try {
        	// always store to given scale 
        	return left.divide(right,scale, mc.getRoundingMode());
        } catch(ArithmeticException e) {
        	throw new EvaluationException(e);
        }
    }

    @Override
	public BigDecimal modG(BigDecimal left, BigDecimal right) {
    	 // The result is not rescaled, and a zero divisor throws an ArithmeticException that is
    	 // not wrapped.
    	 return left.remainder(right,mc);
    }
   
    @Override
	public BigDecimal powG(BigDecimal left, BigDecimal right) throws EvaluationException {
        try {
        	// intValueExact accepts 3.00 but rejects 2.5 or a value outside int range.
        	return left.pow(right.intValueExact(),mc).setScale(scale, mc.getRoundingMode());
        } catch(ArithmeticException e) {
        	throw new EvaluationException("power: only integer powers allowed, found "+right);
        }
    }
    
    @Override
	public Integer cmpG(BigDecimal left, BigDecimal right) {
        // compareTo ignores scale, so 1.0 and 1.00 compare as 0.
        return left.compareTo(right);
    }

    /**
     * Return unit value.
     */
    @Override
	public BigDecimal getOne() {
    	return  BigDecimal.ONE.setScale(scale);
    }

    /**
     * Return zero value.
     */
    @Override
	public BigDecimal getZero() {
		return BigDecimal.ZERO.setScale(scale);
    }

	@Override
	public BigDecimal convertFromInt(Integer i) {
		return BigDecimal.valueOf(i.intValue()).setScale(scale);
	}

	@Override
	public Integer convertToIntE(BigDecimal left) {
		try {
			// 3.00 gives 3. A fractional part or a value outside int range gives null.
			return left.intValueExact();
		} catch(ArithmeticException e) {
			return null;
		}
	}

}
