package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.functions.FieldSqrt;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.util.Stack;

/**
 * Calculates various variances and standard deviations.
 * <p>
 * The types of the returned values are the same as the
 * types of the values in the input argument.
 * </p>
 * All values are calculated from the sum and the sum of
 * squares of the data.
 */
public class Variance extends PostfixMathCommand implements JepComponent, MatrixFunctionI {
	private static final long serialVersionUID = 330L;

	public enum Type {
		/**
		 * Calculates the variance of a data set (population type)
		 */
		POPVAR,
		/**
		 * Calculates the variance of a data set (sample type) using
		 * Bessel's correction,
		 * ie divides by n-1 instead of n
		 */
		SAMPLEVAR,
		/**
		 * Calculates the standard deviation of a data set (population type)
		 */
		POPSD,
		/**
		 * Calculates the standard deviation of a data set (sample type)
		*/
		SAMPLESD,
		/**
		 * Calculates the sum of the squares of the deviations
		*/
		DEVSQ,
	}

	final FieldI field;
	final Type type;
	Object one;
	final FieldSqrt sqrt;

	/**
	 * @param type - {@link Type}
	 * @param field - {@link FieldI}
	 */
	public Variance(Type type, FieldI field) {
		// -1 declares a variable number of arguments; checkNumberOfParameters requires at least
		// one.
		super(-1);
		this.field = field;
		this.type = type;
		this.sqrt = new FieldSqrt(field,10);
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Processor proc = new Processor(field);
		proc.doStack(stack,curNumberOfParameters);
		// Arguments can expand to no elements at all; without this check the divisions by n below
		// would divide by zero.
		if(proc.neles==0)
			throw new EvaluationException(JepMessages.format("FunctionIllegalNumberOfArguments",name,0));
		// When both sums are Double, plain double arithmetic is used instead of the field
		// operations.
		if((proc.sum instanceof Double) && (proc.sumSq instanceof Double)) {
			double x = (Double)proc.sum;
			double y = (Double)proc.sumSq;
			// z is the sum of squared deviations, Σx² − (Σx)²/n. Example: 1,2,3 gives 14−36/3=2,
			// so POPVAR is 2/3 and SAMPLEVAR is 1.
			double z = y-x*x/proc.neles;
			double w = 0;
			switch(type) {
			case POPVAR:
				w = z/proc.neles;
				break;
			case SAMPLEVAR:
				// A single value gives 0/0 here, which is NaN in double arithmetic.
				w = z/(proc.neles-1);
				break;
			case POPSD:
				w = Math.sqrt(z/proc.neles);
				break;
			case SAMPLESD:
				w = Math.sqrt(z/(proc.neles-1));
				break;
			case DEVSQ:
				w = z;
				break;
			}
			stack.push(w);
		} else {
			// count is built by adding the field's one, so every division stays in the field's own
			// number type.
			Object x = field.mul(proc.sum, proc.sum);
			Object y = field.div(x, proc.count);
			Object z = field.sub(proc.sumSq,y);
			Object w = null;
			switch(type) {
			case POPVAR:
				w = field.div(z,proc.count);
				break;
			case SAMPLEVAR:
				Object count_1 = field.sub(proc.count, this.field.getOne());
				w = field.div(z,count_1);
				break;
			case POPSD:
				Object sd2pop = field.div(z,proc.count);
				w = sqrt.eval(sd2pop);
				break;
			case SAMPLESD:
				Object count_2 = field.sub(proc.count, this.field.getOne());
				Object sd2sam = field.div(z,count_2);
				w = sqrt.eval(sd2sam);
				break;
			case DEVSQ:
				w = z;
				break;
			}
			stack.push(w);
		}
	}

	static class Processor extends ArgumentExpander {
		Object sum, sumSq;
		int neles;
		final FieldI fm;
		Object count;
		
		public Processor(FieldI fm) {
			this.fm = fm;
			count = fm.getZero();
		}

		@Override
		protected void doSingleArg(Object a) throws EvaluationException {
			neles++;
			// The first element seeds both sums, so no typed zero is needed for them.
			if(sum==null) {
				sum = a;
				sumSq = fm.mul(a, a);
			} else {
			    sum = fm.add(a, sum);
				Object x = fm.mul(a, a);
		        sumSq  = fm.add(x, sumSq);
		        // A null from fm.add is treated as a failure to add this argument.
		        if(sum==null)
		        	throw new EvaluationException("Average: could not add "+a);
			}
			count = fm.add(count, fm.getOne());
		}
	}

	@Override
	public void init(Jep jep) {
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// the only thing we need is field which is reused for each instance
		return this;
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		return Dimensions.SCALAR;
	}

}
