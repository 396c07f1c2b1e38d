/*
 * Applies a two-argument function to matching pairs from two lists and collects the results,
 * stopping at the end of the shorter list. When swapped is set, the third argument supplies the
 * function's first parameter. The stack is a field reused by each eval call and recreated by init.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Combine elements from two vectors or lists into a result vector or list.
 * e.g. <code>merge(\(x,y) {x*y},[1:3],[1:3])</code> returns <code>[1,4,9]</code>.
 * 
 *
 */
public class Merge extends NaryFunction implements JepComponent {
	
	private static final long serialVersionUID = 400L;
	
	final boolean swapped;
	transient ListProcessor lp;
	transient Stack<Object> s;

	public Merge() {
		super(3);
		swapped = false;
		s = new Stack<>();
	}
	
	public Merge(boolean swapped) {
		super(3);
		this.swapped = swapped;
		s = new Stack<>();
	}
		
	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
	 */
	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
		s = new Stack<>();
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	public JepComponent getLightWeightInstance() {
		return new Merge(swapped);
	}

	@Override
	public Object eval(Object[] args) throws EvaluationException {
		PostfixMathCommandI fp = asType(PostfixMathCommandI.class, 0, args[0]);
		Iterator<Object> itr1 = lp.fromArgs(args[swapped?2:1]).iterator();
		// For \(x,y){x-y} with [5,6,7] and [1,2], the results are [4,4]; with swapped set they are
		// [-4,-4].
		Iterator<Object> itr2 = lp.fromArgs(args[swapped?1:2]).iterator();
		
		List<Object> results = lp.makeList();

		while (itr1.hasNext() && itr2.hasNext()) {
			s.push(itr1.next());
			s.push(itr2.next());
			fp.run(s);
			// Popping the single value the function leaves keeps the shared stack empty for the
			// next pair.
			results.add(s.pop());
		}

		return lp.fromList(results);
	}

}
