package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.parser.Node;

/** Evaluates expressions using a base evaluator.
 * 
 * A stream result is converted to a list or single element,
 * and the stream clones held by the {@link StreamListProcessor}
 * are cleared before and after each evaluation.
 */
public class StreamEvaluator implements Evaluator {
 
	private static final long serialVersionUID = 410L;
	final Evaluator base;
	StreamListProcessor lp;
	
	public StreamEvaluator(Evaluator base) {
		this.base = base;
	}
	
	@Override
	public void init(Jep jep) {
		base.init(jep);
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamEvaluator((Evaluator) base.getLightWeightInstance());
	}

	@Override
	public Object evaluate(Node node) throws EvaluationException {
		try {
			// Cleared first so clones left by an earlier, possibly failed evaluation do not carry
			// over. The finally block clears them again even on error.
			lp.clearClones();
			Object res =  base.evaluate(node);
			// A stream result is materialised, so callers never receive a single-use stream.
			res = lp.argToListOrElement(res);
			return res;
		} catch (IllegalStateException e) {
			throw new EvaluationException(e);
		} finally {
			lp.clearClones();
		}
	}

	@Override
	public Object eval(Node node) throws EvaluationException {
		// No conversion or clearing here, so subexpressions can pass streams on unchanged.
		return base.eval(node);
	}
	
	public Evaluator getBase() {
		return base;
	}

}
