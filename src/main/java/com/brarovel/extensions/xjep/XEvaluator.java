package com.brarovel.extensions.xjep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

/**
 * An evaluator that expands the dependent variables based on
 * their equations.
 *
 */
public class XEvaluator extends FastEvaluator {
    			
    /** version 1100*/
    private static final long serialVersionUID = 1100L;
    
    /** if set the equations for dependent variables are always evaluated
     * despite the value. normally they are only evaluated if no value is stored. */
    boolean force;
	/**
	 * @return Returns the force.
	 */
	public boolean isForce() {
		return force;
	}
	/**
	 * @param force The force to set.
	 */
	public void setForce(boolean force) {
		this.force = force;
	}
	
	/** Overrides the FastEvaluator visitVar to replace
	 * dependent variables by their equations.
	 */
	@Override
	public Object visitVar(Node node) throws EvaluationException {
		Variable var = node.getVar();
		//Calculate the value of a variable.
		if(var==null) {
			String message = "Could not evaluate "+node.getName()+": ";
			throw new EvaluationException(message + " variable not set");
		}
		
		// A dependent variable is recomputed from its equation when force is set or its stored
		// value is not valid. Otherwise the stored value is returned unchanged.
		Object val=null;
		
		//for dependent variable recalculate the value
		if(var instanceof XVariable && ((XVariable) var).getEquation()!=null &&
				( force || !var.hasValidValue() )
				) {
			
			Node equation = ((XVariable) var).getEquation();
			if(equation == null) {
				throw new EvaluationException("Cannot find value of "+var.getName()+" no equation.");
			} 
			val = nodeAccept(equation);
			
			//		if the new value is not empty then assign it
			if(isTrapNullValues() && val == null) {
				String message = "Could not evaluate "+var.getName()+": null value";
				throw new EvaluationException(message);
			}
			// The result is stored in the variable, so later visits without force reuse it while
			// it stays valid.
			var.setValue(val);
			return val;
			
		} else if(var.hasValidValue()) {
			val = var.getValue();
			if(isTrapNullValues() && val == null) {
				String message = "Could not evaluate "+var.getName()+": null value";
				throw new EvaluationException(message);
			}
			return val;
		} else if(var instanceof XVariable) {
			throw new EvaluationException("Cannot find value of "+var.getName()+": no equation and no value set.");
		} else {
			throw new EvaluationException("Could not evaluate "+var.getName()+": value not set");
		}
	}
}
