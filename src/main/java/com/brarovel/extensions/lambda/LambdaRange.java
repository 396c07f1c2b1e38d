package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;

/**
 * Operator to create a list or vector from a range.
 * The type of the result depends on the ListProcessor in use.
 * 
 *
 */
public class LambdaRange extends BinaryFunction implements JepComponent {
	
	/**
	 * Range operator a:b. Both ends are included and are converted to ints.
	 */
	private static final long serialVersionUID = 410L;

	transient ListProcessor lp;

	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		List<Object> results = lp.makeList();

		int s = asInt(0, arg1);
		int e = asInt(1, arg2);

		// For example 1:5 gives N = 4 and the list 1.0, 2.0, 3.0, 4.0, 5.0. If e < s, N is
		// negative and the result is empty.
		int N = e - s;

		for (int i = 0; i <= N; i++) {
			results.add(Double.valueOf(s + i));
		}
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
		return new LambdaRange();
	}
}
