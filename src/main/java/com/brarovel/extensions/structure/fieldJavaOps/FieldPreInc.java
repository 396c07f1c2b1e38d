package com.brarovel.extensions.structure.fieldJavaOps;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.javaops.AbstractInc;
import com.brarovel.jep.parser.Node;

/**
 * Pre increment operator Y=++X, adds one to the variable and
 * returns the new value of the variable.
 */
public class FieldPreInc extends AbstractInc {
	private static final long serialVersionUID = 300L;
	final FieldI field;
	final Object one;
	
	/** Constructs   */
	public FieldPreInc(FieldI field) {
		this.field = field;
		this.one=field.getOne();
	}

	/** Evaluates the node.
	 * Extracts the variable and returns its new value (after adding 1)
     */
	public Object evaluate(Node node, Evaluator emc) throws EvaluationException {
		Variable var = getVar(node);
		Object n = var.getValue();
		// The same object m is stored and returned, so X=5 both sets X to 6 and yields 6.
		Object m = field.add(n,one);
		var.setValue(m);
		return m;
	}

}
