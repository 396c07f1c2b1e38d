package com.brarovel.jep.reals;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;

/**
 * Version of VariableTable that includes the values for pi and e and the object true and false.
 */
public class RealVariableTable extends VariableTable {

	private static final long serialVersionUID = 300L;
    final boolean hasBoolean;

	/** Create a table whose constants are added on init, with or without true and false. */
	public RealVariableTable(boolean hasBoolean) { this.hasBoolean = hasBoolean; }
	
	/**
	 * Create a new VariableTable and populate it
	 * with the constants pi, e, true and false.
	 *
	 */
	public RealVariableTable(VariableFactory varFac) {
		this.hasBoolean = true;
		addConstants(varFac);
	}

	/**
	 * The factory is set before any constant is added.
	 */
	void addConstants(VariableFactory varFac) {
		setVariableFactory(varFac);
		try {
			addConstant("pi",Math.PI);
			addConstant("e",Math.E);
			if(hasBoolean) {
            addConstant("true", Boolean.TRUE);
            addConstant("false", Boolean.FALSE);
			}
		} catch(JepException e) {
			// A failing addConstant is printed, not thrown, and the constants after it are
			// skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Initialize this component.
	 * Called when the Jep object that uses this component is created.
	 *
	 * @param j the Jep instance
	 */
    @Override
	public void init(Jep j) {
    	VariableFactory varFac = j.getVariableFactory();
    	// factory not initially set, so call addConstants
    	if(vf==null && varFac!=null) {
			addConstants(varFac);
    	}
	}

}
