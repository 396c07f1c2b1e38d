package com.brarovel.extensions.structure;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.parser.Node;

/**
 * The Evaluator for structure nodes.
 * 
 * On construction an evaluator for 'standard' nodes must be provided.
 * 
 */
public class StructuredEvaluator implements Evaluator {
	
	/**
	 * Needed for Serializable interface
	 */
	private static final long serialVersionUID = 330L;
	
	final Evaluator rootEval;
	
	/**
	 * @param rootEval An evaluator for 'standard' nodes.
	 */
	public StructuredEvaluator(Evaluator rootEval) {
		this.rootEval = rootEval;
	}

	public Object evaluate(Node parent) throws EvaluationException {
		return eval(parent);
	}

	public Object eval(Node node) throws EvaluationException {
		// Structure nodes evaluate themselves and are passed this evaluator, so their children
		// come back through here. All other nodes go to the root evaluator.
		if(node instanceof StructureNode) {
			return ((StructureNode)node).eval(this);
		}
		return rootEval.eval(node);
	}

	public JepComponent getLightWeightInstance() {
		// The light-weight copy wraps a light-weight copy of the root evaluator rather than the
		// root evaluator itself.
		Evaluator ev = (Evaluator) rootEval.getLightWeightInstance();
		StructuredEvaluator copy = new StructuredEvaluator(ev);
		return copy;
	}

	public void init(Jep jep) {
		rootEval.init(jep);
	}

}
