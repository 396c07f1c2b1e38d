/*
 * Computes the minimum, the maximum, or the range (maximum minus minimum) of all scalars found in
 * the arguments. ArgumentExpander flattens lists, arrays, vectors and matrices, and each scalar
 * goes to a processor chosen by type. A processor seeds its result with the first scalar and then
 * compares each later scalar using field.gt or field.lt. For range([3,7],1) the maximum is 7, the
 * minimum is 1, and the result is 6.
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
 * The minimum/maximum over a set of arguments. 
 * The set of arguments may contain matrices and lists.
 * Implements min, max, and range.
 */
public class ElementMinMax extends PostfixMathCommand 
implements JepComponent, MatrixFunctionI {
	@Serial
	private static final long serialVersionUID = 330L;
	
	/** The type of operation to perform. */
	public enum Type { MIN,MAX,RANGE };
	
	final FieldI field;
	final Type type;
	
	/**
	 * Creates a new instance for the given language.
	 * @param type the type of operation to perform.
	 * @param field the field operations
	 */
	public ElementMinMax(Type type, FieldI field) {
		// -1 means the argument count varies; checkNumberOfParameters still rejects zero
		// arguments.
		super(-1);
		this.type = type;
		this.field = field;
	}
	

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public void run(Stack<Object> s)
	throws EvaluationException {
		final int numArgs = curNumberOfParameters;
		switch (type) {
		case MIN:
			MinProcessor min = new MinProcessor();
			min.doStack(s, numArgs);
			// min is still null only when the arguments held no scalars at all, for example
			// min([]).
			if(min.min==null)
				throw new EvaluationException(name+": zero length array");
			s.push(min.min);
			break;
		case MAX:
			MaxProcessor max = new MaxProcessor();
			max.doStack(s, numArgs);
			if(max.max==null)
				throw new EvaluationException(name+": zero length array");
			s.push(max.max);
			break;
		case RANGE:
			RangeProcessor range = new RangeProcessor();
			range.doStack(s, numArgs);
			// max and min are always set together, so checking max alone is enough for both.
			if(range.max==null)
				throw new EvaluationException(name+": zero length array");
			Object r = field.sub(range.max, range.min);
			s.push(r);
			break;
		}
	}
	
	class MaxProcessor extends ArgumentExpander {
		int neles;
		Object max;
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			neles++;
			// The first scalar becomes the result, and it is replaced only when gt returns true.
			if(max==null)
				max = o;
			else {
				Boolean r = field.gt(o, max);
				// A null comparison result means the field cannot order these values, so
				// evaluation stops with an error naming the element.
				if(r==null)
					throw new EvaluationException(name+": could not compare "+o);
				if(r) max = o;
			}
		}
	}
	class MinProcessor extends ArgumentExpander {
		int neles;
		Object min;
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			neles++;
			if(min==null)
				min = o;
			else {
				Boolean r = field.lt(o, min);
				if(r==null)
					throw new EvaluationException(name+": could not compare "+o);				
				if(r) min = o;
			}
		}
	}
	class RangeProcessor extends ArgumentExpander {
		int neles;
		Object min;
		Object max;
		@Override
		protected void doSingleArg(Object o) throws EvaluationException {
			neles++;
			// A single scalar sets both ends, so range(5) gives 5-5.
			if(max==null) {
				max = o;
				min = o;
			} else {
				// Each later scalar is tested against both ends independently, so one pass yields
				// both results.
				Boolean r = field.gt(o, max);
				if(r==null)
					throw new EvaluationException(name+": could not compare "+o);
				if(r) max = o;
				r = field.lt(o, min);
				if(r==null)
					throw new EvaluationException(name+": could not compare "+o);				
				if(r) min = o;
			}
		}
	}


	@Override
	public void init(Jep j) {
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		// The copy keeps both the operation type and the field, so it computes the same function.
		ElementMinMax a = new ElementMinMax(type,field);
		return a;
	}

	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}
	
	@Override
	public String getDescription() {
		if(description != null) return description;
		// The resource key includes the type, for example ElementMinMax.MAX.description.
		return getDescription(getClass().getName()+"."+type+".description");
	}

}
