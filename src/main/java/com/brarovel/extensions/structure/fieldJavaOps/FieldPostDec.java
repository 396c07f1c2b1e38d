package com.brarovel.extensions.structure.fieldJavaOps;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.javaops.AbstractInc;
import com.brarovel.jep.parser.Node;

/**
 * Post decrement operator Y=X-- returns the current value of the variable
 * and then subtracts one from the variable.
 */
public class FieldPostDec extends AbstractInc {
	private static final long serialVersionUID = 300L;
	final FieldI field;
	final Object one;
	
	/** Constructs, subtracts 1 from the variable each evaluation.
	 */
	public FieldPostDec(FieldI field) {
		super();
		this.field = field;
		// The field's one is fetched once here and reused on every evaluation.
		this.one=field.getOne();
	}

	/** Evaluates the node.
	 * Extracts the variable and returns its value, before subtracting 1.
	 */
	public Object evaluate(Node node, Evaluator emc) throws EvaluationException {
		Variable var = getVar(node);
		// The old value is held in n before the store, so X=5 returns 5 and leaves X at 4.
		Object n = var.getValue();
		var.setValue(field.sub(n,one));
		return n;
	}

}
