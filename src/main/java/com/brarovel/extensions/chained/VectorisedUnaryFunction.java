package com.brarovel.extensions.chained;

import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;

/**
 * Produces a vectorised version of a unary function, i.e. if passed a vectorised parameter will return a vector (or matrix).
 * If the passed parameter is a scala will return a scala.
 * 
 * A vector is an object treated as a List (as per the ListProcessor).
 * Note that which object are List and which are scala is called by the underlying
 * ListProcessor.
 *
 */
public class VectorisedUnaryFunction extends UnaryFunction implements JepComponent{
	private static final long serialVersionUID = 410L;
	final UnaryFunction inner;
	
	/**
	 * Wraps a UnaryFunction
	 * @param inner the UnaryFunction to be wrapped
	 */
	public VectorisedUnaryFunction(UnaryFunction inner) {
		this.inner = inner;
	}

	/**
	 * Applies the inner function to each element that fromArgs yields. The ListProcessor decides
	 * what counts as a list and what shape comes back.
	 */
	@Override
	public Object eval(Object arg) throws EvaluationException {
		Iterable<Object> iterable;
		try {
			// lp is set only in init. Calling eval before init raises an EvaluationException, and
			// other NullPointerExceptions are rethrown.
			iterable = lp.fromArgs(arg);
		} catch (NullPointerException ex) {
			if(lp == null) throw new EvaluationException("map: list processor not set");
			else throw ex;
		}
		
		// Results keep the input order and length. With sqrt, [1,4,9] gives [1,2,3].
		List<Object> list = lp.makeList();
		for(Object ele : iterable) {
			Object inner_res = inner.eval(ele);
			list.add(inner_res);
		}
		return lp.fromList(list);
	}

	
	/**
	 * Null until init runs.
	 */
	private ListProcessor lp = null;
	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
		if(inner instanceof JepComponent)
			((JepComponent) inner).init(j);
	}

	public JepComponent getLightWeightInstance() {
		PostfixMathCommandI lw_inner = 
			inner instanceof JepComponent?
				(PostfixMathCommandI) ((JepComponent) inner).getLightWeightInstance():
					inner;

				PostfixMathCommand res = lw_inner==inner ? this : new VectorisedUnaryFunction((UnaryFunction) lw_inner);  
				return (JepComponent) res;
	}

}
