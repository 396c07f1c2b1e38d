/*
 * Adds every scalar found in the arguments, starting from the field's zero. ArgumentExpander
 * flattens the arguments and passes each scalar to Processor, which holds the running total.
 * sum([1,2],3) pops 3 first: 3+0=3, then 1+3=4, then 2+4=6.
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
 * Adds together all elements in an array of vectors etc.
 */
public class ElementSum extends PostfixMathCommand
implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;
	
	final FieldI fm;
	final Object zero;
	
	/**
	 * Creates a new instance for the given language.
	 * @param fm The field operations
	 */
	public ElementSum(FieldI fm) {
		super(-1);
		this.fm = fm;
		// The zero is cached once per instance and seeds every evaluation.
		this.zero = this.fm.getZero();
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
			// When the arguments hold no scalars, for example sum([]), the result is this zero.
			total = zero;
		}
		
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			Object prev = total;
			// The element is the left operand and the previous total the right.
			total = fm.add(o, prev);
			// A null sum means the field could not add these operand types, so an error is raised
			// naming both values.
			if(total==null)
				throw new EvaluationException(name+": Could not add "+o + " and "+prev);
		}
	}
	
	@Override
	public void init(Jep j) {}

	@Override
	public JepComponent getLightWeightInstance() {
		// The copy shares the same field.
		ElementSum pf = new ElementSum(fm);
		return pf;
	}


	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}
	
}
