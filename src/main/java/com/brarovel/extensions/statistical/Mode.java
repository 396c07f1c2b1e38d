package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.io.Serial;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Implementation of mode function.
 * The mode is the most frequently occurring value in a list of data. 
 * If there are two values with equal frequency, the mode is 
 * undefined, and the specified undefined value is returned instead.
 * The field object is required in order to do comparisons.
 */
public class Mode extends PostfixMathCommand 
implements JepComponent, MatrixFunctionI {

	@Serial
	private static final long serialVersionUID = 330L;

	final FieldI fm;
	final Object undefinedValue;

	/**
	 * Creates a new Mode instance for the given language.
	 * A tied mode returns NaN.
	 * @param lan the language.
	 */
	public Mode(FieldI lan) {
		super(-1);
		this.fm = lan;
		this.undefinedValue = NaN;
	}

	/**
	 * Creates a new Mode instance for the given language, specifying the value to return
	 * in the case of a tied mode.
	 * @param lan the language.
	 * @param undefinedValue the value returned when the mode is undefined.
	 */
	public Mode(FieldI lan, Object undefinedValue) {
		super(-1);
		this.fm = lan;
		this.undefinedValue = undefinedValue;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public void run(Stack<Object> s) throws EvaluationException {
		final int numArgs = curNumberOfParameters;
		Processor proc = new Processor();
		proc.doStack(s, numArgs);

		Object value = null;

		int maxCount = 0;
		// tie starts true, so empty input returns undefinedValue.
		boolean tie = true;

		for (Map.Entry<Object,Integer> entry : proc.set.entrySet()) {
			int count = entry.getValue();
			// A strictly higher count clears tie, and a later equal count sets it again. Counts
			// 2,3,3 give a tie; counts 3,1 give the first value; all-distinct values with more
			// than one entry give a tie.
			if (count > maxCount) {
				maxCount = count;
				value = entry.getKey();
				tie = false;
			} else if (count == maxCount) {
				tie = true;
			}
		}

		if (tie)
			s.push(undefinedValue);
		else
			s.push(value);
	}

	class Processor extends ArgumentExpander {
		int neles;
		/**
		 * Values the comparator judges equal share one key, and the first one inserted is kept as
		 * that key. Entries are iterated in comparator order.
		 */
		final TreeMap<Object, Integer> set = new TreeMap<>(new FieldComparator(fm,true));
		
		@Override
		protected void doSingleArg(Object o) {
			neles++;
			if (set.containsKey(o)) {
				int count = set.get(o);
				set.put(o, count+1);
			} else {
				set.put(o, 1);
			}
		}

	}
	
	@Override
	public void init(Jep j) {}
	
	@Override
	public JepComponent getLightWeightInstance() {
		// The copy keeps the undefined value, so lightweight instances return the same result for
		// a tie.
		Mode a = new Mode(fm, undefinedValue);
		return a;
	}

	@Override
	public Dimensions calcDims(Dimensions... args) {
		return Dimensions.SCALAR;
	}
}
