/*
 * Evaluates parsed expressions as FastEvaluator does, but resolves each variable node by name in
 * the VariableTable of the Jep it was initialised with, instead of using the Variable bound into
 * the node at parse time. ThreadSafeAssign and ThreadSafeEle call getVariable for the same lookup,
 * so reads and writes go through one table. init must run before any evaluation, because the table
 * is taken from the Jep there. getLightWeightInstance returns a fresh instance with neither field
 * set.
 */
package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

import java.text.MessageFormat;

public class ThreadSafeEvaluator extends FastEvaluator {

	private static final long serialVersionUID = 350L;
	protected Jep jep;
	protected VariableTable vt;


	/* (non-Javadoc)
	 * @see com.brarovel.jep.standard.FastEvaluator#init(com.brarovel.jep.Jep)
	 */
	@Override
	public void init(Jep jep1) {
		this.jep = jep1;
		vt = jep1.getVariableTable();
		super.init(jep1);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		ThreadSafeEvaluator res = new ThreadSafeEvaluator();
		return res;
	}


	/**
	 * Gets the variable corresponding to the given name.
	 * If there is no variable of that name it will be created
	 * 
	 * @param name variable name
	 * @return the Variable
	 */
	public Variable getVariable(String name) {
		Variable var;
		var = vt.getVariable(name);
		// A name not yet in the table is added to it here, so evaluating an unknown name creates
		// an entry.
		if(var==null) var = vt.addVariable(name);
		return var;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.standard.FastEvaluator#visitVar(com.brarovel.jep.parser.Node)
	 */
	@Override
	public Object visitVar(Node node) throws EvaluationException {
		String name = node.getName();
		Variable var = getVariable(name);

		// Checks run in this order: no valid value, then null if trapNullValues is set, NaN if
		// trapNaN is set, and infinity if trapInfinity is set. Each check throws with the
		// variable's name; for example, a Double.NaN value with trapNaN set fails at the third
		// check.
		if(!var.hasValidValue()) {
			String message = MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNoValueSet"), var.getName());
			throw new EvaluationException(message);
		}

		Object val = var.getValue();

		if(trapNullValues && val==null) {
			String message = MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNullValue"), var.getName());
			throw new EvaluationException(message);
		}

		if(trapNaN && ((val instanceof Double && ((Double)val).isNaN()) || (val instanceof Float && ((Float)val).isNaN())))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.FastEvaluator.NaNValueForVariable"), var.getName()));

		if(trapInfinity &&
				((val instanceof Double && ((Double)val).isInfinite()) || (val instanceof Float && ((Float)val).isInfinite())))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.FastEvaluator.InfiniteValueForVariable"), val.toString(), var.getName()));

		return val;

	}
}
