package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;
import java.util.Stack;

/**
 * Apply a function to each element of a vector or list to produce a new vector or list.
 * e.g. <code>map(\(x) {x^2},[1:5])</code> returns <code>[1,4,9,16,25]</code>.
 * 
 *
 */
public class LambdaMap extends BinaryFunction implements JepComponent {
	
	/**
	 * Evaluates map(fn, list): fn is applied to each element in turn and the results are collected
	 * by the ListProcessor.
	 */
	private static final long serialVersionUID = 400L;
	
	ListProcessor lp;

	@Override
	public Object eval(Object o1, Object o2) throws EvaluationException {
		PostfixMathCommandI fp = asType(PostfixMathCommandI.class, 0, o1);

		Iterable<Object> iterable;

		// A NullPointerException here means init was not called, so a missing processor is
		// reported as an evaluation error instead.
		try {
			iterable = lp.fromArgs(o2);
		} catch (NullPointerException e) {
			if (lp == null)
				throw new EvaluationException("map: list processor not set");
			else
				throw e;
		}

		List<Object> results = lp.makeList();

		Stack<Object> s = new Stack<>();

		for (Object o : iterable) {
			// fn is called with exactly one argument; run pops it from the stack and pushes the
			// result, so the stack is empty again after each step.
			fp.setCurNumberOfParameters(1);
			s.push(o);
			fp.run(s);
			results.add(s.pop());
		}


		// An empty input gives an empty result in whatever form the ListProcessor builds.
		return lp.fromList(results);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
	 */
	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	public JepComponent getLightWeightInstance() {
		return new LambdaMap();
	}

}
