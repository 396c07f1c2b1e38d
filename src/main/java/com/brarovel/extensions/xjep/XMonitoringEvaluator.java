package com.brarovel.extensions.xjep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.parser.Node;

/**
 * Version of MonitoringEvaluator that also handles XVariable
 *
 */
public class XMonitoringEvaluator extends MonitoringEvaluator {

	private static final long serialVersionUID = 1100L;

	/**
	 * If true then the equations are evaluated
	 * for all equations even if there is a valid value set.
	 */
	boolean force;

	/**
	 * Construct an evaluator of the given monitoring type.
	 */
	public XMonitoringEvaluator(Type eType) {
		super(eType);
	}

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * Gets the value of the variable, or if it has no valid value (or force is set)
	 * and there is an equation, the value of the equation.
	 */
	@Override
	public Object visitVar(Node var) throws EvaluationException {
		Variable v = var.getVar();
		
		// A node with no Variable cannot be evaluated at all, so this fails before any lookup.
		if(v==null) {
			String msg = "Could not evaluate "+var.getName()+": ";
			throw new EvaluationException(msg+" variable not set");
		}
		
		Object ret = null;
		// Only an XVariable that has an equation takes this path; any other variable falls through
		// to the stored value below.
		if(v instanceof XVariable && ((XVariable)v).getEquation()!=null) {
			// With force set, the equation is recomputed even when a valid value is already
			// stored.
			if(force || !v.hasValidValue()) {

				// calculate equation
				Node eq = ((XVariable) v).getEquation();
				if(eq==null) throw new EvaluationException("Cannot find value of "+v.getName()+" no equation.");
				Object val = measure(var.getName(), var, () -> nodeAccept(eq));
				// A null result is rejected only when null trapping is on; otherwise null is
				// stored and returned.
				if(this.isTrapNullValues()) {
					if(val==null) {
						String msg = "Could not evaluate "+v.getName()+": ";
						throw new EvaluationException(msg+"null value");
					}
				}
				((XVariable) v).setValue(val);			
				return val;
			}
		} 

		// Also reached when force is off and an XVariable with an equation already holds a valid
		// value.
		if(v.hasValidValue() ){ // use value
			return super.visitVar(var);
		} else if(v instanceof XVariable) {
			throw new EvaluationException("Cannot find value of "+v.getName()+": no equation and no value set.");
		} else {
			throw new EvaluationException("Could not evaluate "+v.getName()+": value not set");
		}				
	}

}
