package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Implementation of median function.
 * The median is the middle value in a sorted list of data. For an even 
 * number of values the average of the two middle values is calculated.
 * The field object is required in order to do comparisons.
 */
public class Median extends PostfixMathCommand 
implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;

	final FieldI fm;
	Object two;

	/**
	 * Creates a new Median instance for the given language.
	 * @param lan the language.
	 */
	public Median(FieldI lan) {
		super(-1);
		this.fm = lan;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public void run(Stack<Object> s) throws EvaluationException {
		final int numArgs = curNumberOfParameters;
		Processor processor = new Processor();
		processor.doStack(s, numArgs);
		// The values must be sorted before the middle is picked; the field comparator defines the
		// order.
		processor.set.sort(new FieldComparator(fm, true));
		
		Object ret;
		// Empty input is reported as an illegal number of arguments, even when the arguments were
		// empty lists.
		if(processor.neles==0) 
			throw new EvaluationException(JepMessages.format("FunctionIllegalNumberOfArguments",name,0));
		if(processor.neles%2==0) {
			// With an even count the two middle values are averaged: 1,3,5,8 gives (3+5)/(1+1)=4.
			// The divisor two is built as one+one so it stays in the field.
			ret = fm.div(fm.add(processor.set.get(processor.neles/2-1),processor.set.get(processor.neles/2)),fm.add(fm.getOne(),fm.getOne()));
		} else {
			// With an odd count the middle index is neles/2, so five values give index 2.
			ret = processor.set.get(processor.neles/2);
		}
		s.push(ret);
	}
	
	/**
	 * neles always equals set.size().
	 */
	static class Processor extends ArgumentExpander {
		int neles = 0;
		final List<Object> set = new ArrayList<>();
		@Override
		protected void doSingleArg(Object o) {
			neles++;
			set.add(o);
		}

	}
	@Override
	public void init(Jep j) {}
	
	@Override
	public JepComponent getLightWeightInstance() {
		Median a = new Median(fm);
		return a;
	}

	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}
}
