/*
 * Computes the mean as the field sum of all scalars divided by their count, after ArgumentExpander
 * flattens lists, arrays, vectors and matrices. The total is seeded with the first scalar rather
 * than zero, while the count is built up from zero with field additions of one. For mean([2,4],9),
 * 9 is popped first: the total goes 9, 11, 15 and the count reaches 3, giving 15/3=5.
 */
package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.io.Serial;
import java.util.Stack;

/**
 * Implements the mean or average as the ratio of the sum over the count.
 */
public class Mean extends PostfixMathCommand 
implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;

	final FieldI fm;
	final Object zero;
	final Object one;

	/**
	 * Creates a new instance for the given language.
	 * @param lan the language operations.
	 */
	public Mean(FieldI lan) {
		super(-1);
		this.fm = lan;
		one = fm.getOne();
		zero = fm.getZero();
	}


	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}


	@Override
	public void run(Stack<Object> s)
	throws EvaluationException {
		final int numArgs = curNumberOfParameters;
		Processor processor = new Processor();
		processor.doStack(s, numArgs);
		// total stays null only when no scalar was seen, which avoids dividing by a zero count.
		if(processor.total==null)
			throw new EvaluationException(name+": zero length array");
		// The division result is pushed without a null check.
		Object r = fm.div(processor.total, processor.count);
		s.push(r);
	}

	class Processor extends ArgumentExpander {
		Object total;
		Object count;
		int neles = 0;

		public Processor() {
			count = zero;
		}

		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			// The post-increment tests the count before it changes, so only the first scalar takes
			// this branch.
			if(neles++==0) {
				total = o;
			} else {
				total = fm.add(o,total);
				if(total==null)
					throw new EvaluationException(name+": could not add "+o);
			}
			// The count is a field value, so the division stays within the field's own types.
			count = fm.add(count, one);
		}
	}

	@Override
	public void init(Jep j) {}

	@Override
	public JepComponent getLightWeightInstance() {
		Mean a = new Mean(fm);
		return a;
	}

	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}

}
