/*
 * Multiplies every scalar found in the arguments, starting from the field's one. ArgumentExpander
 * flattens the arguments and feeds each scalar to Processor, which holds the running product.
 * Arguments are popped from the top of the stack, so product([2,3],4) multiplies 4 first: 4*1=4,
 * then 2*4=8, then 3*8=24.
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
 * Implements the product over a list of scalars.
 * List may contain matrices and vectors and other lists.
 */
public class ElementProduct extends PostfixMathCommand 
implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;
	
	final FieldI fm;
	final Object one;
		
	/**
	 * Creates a new instance for the given language.
	 * @param lan the language operations.
	 */
	public ElementProduct(FieldI lan) {
		super(-1);
		this.fm = lan;
		// The one value is cached once per instance, so each evaluation can start from it.
		this.one = lan.getOne();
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
		s.push(processor.total);
	}
	
	class Processor extends ArgumentExpander {
		Object total;
		
		public Processor() {
			// When the arguments hold no scalars, the result is this seed of one.
			total = one;
		}
		
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			Object prev = total;
			// The new element is the left operand, which matters only for fields whose
			// multiplication does not commute.
			total = fm.mul(o, prev);
			// A null product means the field could not multiply these operand types.
			if(total==null)
				throw new EvaluationException(name+": Could not multiply "+o + " and "+prev);
		}
	}
	
	@Override
	public void init(Jep j) {}

	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance shares the same field.
		ElementProduct pf = new ElementProduct(fm);
		return pf;
	}


	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}
	
}
