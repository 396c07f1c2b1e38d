package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

/** Rounds to specified number of digits */
public class RoundSF extends NaryFunction {
	private static final long serialVersionUID = 330L;

	/**
	 * MathContexts for precisions 0 to 19, filled by the constructor, so the list index equals the
	 * precision.
	 */
	final ArrayList<MathContext> mcs = new ArrayList<>(20);
	
	public RoundSF() {
		for(int i =0;i<20;i++) {
			mcs.add(i,new MathContext(i,RoundingMode.HALF_EVEN));
		}
	}
	
	@Override 
	public boolean checkNumberOfParameters(int n) {
		if(n!=1 && n!=2)
			return false;
		return true;
	}

	@Override
	public Object eval(Object[] args) throws EvaluationException {

		if(!(args[0] instanceof Number))
			throw new IllegalParameterException(this, 0, Number.class, args[0]);
		// Rounding the toString form keeps the digits Java prints, so 0.1 stays 0.1 rather than
		// its full binary expansion.
		String s = ((Number)args[0]).toString();

		// Default is 16 significant figures. Precision 0 means unlimited in MathContext, so the
		// value is kept whole.
		int prec=16; //default value
		if(args.length==2) {
			prec=asStrictInt(1,args[1]);
			if(prec<0)
				throw new IllegalParameterException(this, 1, args[1]);
		} 
		// Example: roundSF(123.456, 2) rounds to 1.2E+2 and returns 120.0.
		return bigDecValue(s, prec).doubleValue();
	}


	/**
	 * Use BigDecimal to return a value with the specified number of significant figures.
	 * Supports arbitrary precision, using cached MathContext values for common precisions.
	 * 
	 * @param val A value in string form
	 * @param sf the number of significant figures
	 * @return a BigDecimal with correct value
	 */
	public BigDecimal bigDecValue(String val, int sf) {
			// Precisions of 20 and above build a new MathContext on every call.
			MathContext mc = (sf>=0 && sf<mcs.size())
					? mcs.get(sf)
					: new MathContext(sf,RoundingMode.HALF_EVEN);
			BigDecimal bd = new BigDecimal(val,mc);
			return bd;
	}



}
