package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Calculates the p percentile of a data set.
 * 
 * <h3> The implementation of the five methods of calculating percentiles </h3>
 * 
 * Given a sorted array x[k] of length n and the probability p
 * 
 * INCLUSIVE: (n = length) R method type 7 Excel method
 * 
 * <pre>
 *       r = 1+(n-1)p
 *       i = (int) floor(r)
 *       j = r-i
 *       xp = (1-j)*x[i-1] + j*x[i]
 * </pre>
 * 
 * EXCLUSIVE: R method type 6
 * 
 * <pre>
 *       r = (n+1)p
 *       i = (int) floor(r)
 *       j = r-i
 *       xp = (1-j)*x[i-1] + j*x[i]
 * </pre>
 * 
 * MID: R method type 5
 * 
 * <pre>
 *       r = np+0.5
 *       i = (int) floor(r)
 *       j = r-i
 *       xp = (1-j)*x[i-1] + j*x[i]
 * </pre>
 * 
 * MEDIAN: R method type 8
 * 
 * <pre>
 *       r = (n+1/3)p+1/3
 *       i = (int) floor(r)
 *       j = r-i
 *       xp = (1-j)*x[i-1] + j*x[i]
 * </pre>
 * 
 * NEAREST: R method type 1 MATLAB method
 * 
 * <pre>
 *       r = np
 *       i = (int) ceil(r)
 *       xp = x[i-1] 
 * </pre>
 * 
 * In addition for all methods if the required value r is less than 1
 * then x[0] is returned and if r&gt;=n, x[n-1] is returned.
 * 
 * <p>
 * Arguments: the data followed by the percentile value p (as a fraction, 0-1).
 * Example:
 * exc(1,2,3,0.5) == 2 (for type EXCLUSIVE)
 * </p>
 * 
 */
public class Percentile extends PostfixMathCommand implements JepComponent {
	private static final long serialVersionUID = 330L;

	/** The different types of rounding allowed */
	public enum Type {
		/** exact value if it exists, or next higher value if it does not*/
		NEAREST, 
		/** the returned values include the values in the list, interpolate between values (Excel method)*/
		INCLUSIVE, 
		/** the returned values do NOT include the extremum values, interpolate between values*/
		EXCLUSIVE, 
		/** the returned values are the boundaries of the quantized ranges */
		MID, 
		/** the median values of the quantized ranges */
		MEDIAN
	}

	final FieldI fm;
	NumberFactory numf;
	final Type type;

	public Percentile(FieldI fm,Type type) {
		// -1 declares a variable number of arguments; checkNumberOfParameters then requires at
		// least the data and p.
		super(-1);
		this.fm = fm;
		this.type = type;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>=2;
	}


	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Processor proc = new Processor();
		// The last argument is on top of the stack, so it is popped first and taken as the
		// fraction p.
		Object o = stack.pop();

		if(!(o instanceof Number))
			throw new EvaluationException("Percent argument needs to be a Number type");

		double pc = ((Number)o).doubleValue();

		// All the arguments before p are data; they are collected into set, and neles is their
		// count.
		proc.doStack(stack, curNumberOfParameters-1);

		// Every formula below indexes into data sorted in increasing order.
		proc.set.sort(new FieldComparator(fm, true));

		Object x = null;

		double r;
		double rem = 0.0;
		int ri = 0;

		switch(type) {
		case EXCLUSIVE:
			// Example: data 1,2,3 with p=0.5 gives r=2, ri=2 and rem=0, so x[1]=2 is returned.
			r = (proc.neles+1)*pc;
			ri = (int)Math.floor(r);
			rem = r - ri;
			break;
		case INCLUSIVE:
			r = (proc.neles-1)*pc + 1;
			ri = (int)Math.floor(r);
			rem = r - ri;
			break;
		case MEDIAN:
			r = (proc.neles+1.0/3.0)*pc + 1.0/3.0;
			ri = (int)Math.floor(r);
			rem = r - ri;
			break;
		case MID:
			r = proc.neles*pc + 0.5;
			ri = (int)Math.floor(r);
			rem = r - ri;
			break;
		case NEAREST:
			r = proc.neles*pc;
			// rem stays 0 here, so NEAREST always returns an element of the data without
			// interpolating.
			ri = (int)Math.ceil(r);
			break;
		default:
			break;
		}

		// Clamps to the first or last element, which also covers p outside 0-1.
		if(ri<1) {
			x = proc.set.get(0);
		} else if(ri>=proc.neles) {
			x = proc.set.get(proc.neles-1);
		} else {
			// An exact hit returns the stored element unchanged, so no arithmetic is done.
			if(rem==0.0) {
				x = proc.set.get(ri-1);
			} else {
				try {
					// numf is set only in init, so init must run before an interpolating call.
					// Example: INCLUSIVE with n=4 and p=0.5 gives r=2.5, so the result is
					// 0.5*x[1]+0.5*x[2].
					x = fm.add(
						fm.mul(proc.set.get(ri-1), numf.createNumber(1-rem)),
						fm.mul(proc.set.get(ri), numf.createNumber(rem))
					);
				} catch (ParseException e) {
					throw new EvaluationException(e.getMessage());
				}
			}
		}
		
		stack.push(x);	
	}

	@Override
	public void init(Jep jep) {
		this.numf = jep.getNumberFactory();
	}


	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance has no numf until its own init is called.
		return new Percentile(fm,type);
	}

	@Override
	public String getDescription() {
		if(description!=null) return description;
		return getDescription(getClass().getName()+"."+type+".description");
	}


	static class Processor extends ArgumentExpander {
		int neles = 0;
		final List<Object> set = new ArrayList<>();

		@Override
		protected void doSingleArg(Object o) {		
			neles++;
			set.add(o);
		}
	}
}
