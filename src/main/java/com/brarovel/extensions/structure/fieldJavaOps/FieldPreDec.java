package com.brarovel.extensions.structure.fieldJavaOps;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.javaops.AbstractInc;
import com.brarovel.jep.parser.Node;

/**
 * Pre decrement operator Y=--X subtracts one from the variable
 */
public class FieldPreDec extends AbstractInc {
	private static final long serialVersionUID = 300L;
	final FieldI field;
	final Object one;
	
	/** Constructs */
	public FieldPreDec(FieldI field) {
		this.field=field;
		one=field.getOne();
	}

	/** Evaluates the node. Returns the new value of the variable.
	 */
	public Object evaluate(Node node, Evaluator emc) throws EvaluationException {
		Variable var = getVar(node);
		Object n = var.getValue();
		// The same object m is stored and returned, so X=5 both sets X to 4 and yields 4.
		Object m = field.sub(n,one);
		var.setValue(m);
		return m;
	}

}
