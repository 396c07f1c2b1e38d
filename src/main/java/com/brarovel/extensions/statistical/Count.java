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
 * Implementation of the count function, total number of elements in a list.
 * Flattens matrix and list arguments.
 */
public class Count extends PostfixMathCommand implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;

	final FieldI f;
	
	/**
	 * Creates a count instance for the given language.
	 * @param f the field operations
	 */
	public Count(FieldI f) {
		// -1 marks variable arity; checkNumberOfParameters then requires at least one argument.
		super(-1);
		this.f = f;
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
		Object n = processor.count;
		s.push(n);
	}
	
	class Processor extends ArgumentExpander {
		int neles = 0;
		/**
		 * The count is kept in the field type, so three scalars give zero+one+one+one. Empty lists
		 * add nothing, so count of an empty list is zero.
		 */
		Object count = f.getZero();
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			neles++;
			count = f.add(count, f.getOne());
		}
	}


	@Override
	public void init(Jep j) {
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}

	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}

}
