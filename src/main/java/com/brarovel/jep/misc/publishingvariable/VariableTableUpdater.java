/*
 * Copies published table actions onto the VariableTable given at construction, overriding the
 * subscriber hooks to add, update, remove or clear entries in that table.
 */
package com.brarovel.jep.misc.publishingvariable;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;

/**
 * Updates the variable values of a variable table this is tied to.
 */
public class VariableTableUpdater extends VariableTableSubscriber {

	VariableTable vt;
	
	public VariableTableUpdater(VariableTable vt) {
		this.vt = vt;
	}

	@Override
	protected void variableChanged(String name, Object oldValue, Object newValue) {
		// An update for a name the table lacks creates the entry with the new value; the old value
		// carried by the action is not used.
		Variable vbl = vt.getVariable(name);
		if(vbl==null) {
			try {
				vt.addVariable(name, newValue);
			} catch (JepException e) {}
		} else {
			vbl.setValue(newValue);
		}
	}

	@Override
	protected void variableAdded(String name, Object value) {
		try {
			vt.addVariable(name, value);
		} catch (JepException e) {}
		
	}

	@Override
	protected void constantAdded(String name, Object value) {
		try {
			vt.addConstant(name, value);
		} catch (JepException e) {}
	}

	@Override
	protected void variableRemoved(String name) {
		vt.remove(name);
		
	}
	
	@Override
	protected void tableCleared() {
		vt.clear();
		
	}
	
	@Override
	public void clearNonConstants() {
		// Removes only the variables; constants stay in the table.
		vt.removeNonConstants();
	}

}
