package com.brarovel.jep.misc;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.functions.Factorial;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Map;

/**
 * Implements several standard mathematical operators.
 *
 * Operators:
 * <table>
 * <thead> <tr><th>Precedence</th> <th>Operator</th> <th>Args</th> <th>Type</th> <th>Class</th> </tr> </thead>
 * <tbody>
 * <tr> <td>Same as postfix</td> <td><em>%</em></td> <td>1</td> <td>Suffix</td> <td>{@link Percent}</td> </tr>
 * <tr> <td>Same as postfix</td> <td><em>!</em></td> <td>1</td> <td>Suffix</td> <td>{@link com.brarovel.jep.misc.functions.Factorial Factorial}</td> </tr>
 * </tbody>
 * </table>
 */
public class ExtendedOperatorSet extends StandardOperatorTable2 {
    
    private static final long serialVersionUID = 350L;
	
	/**
     * Extended operator set keys.
     */
    public enum ExtendedOperators implements EmptyOperatorTable.OperatorKey { 
    	/** 
         * Factorial key.
         */
        FACTKEY, 
    	/**
         * Percent key.
         */
        PERCENTKEY };
    
    
	public ExtendedOperatorSet() {
		super();
		// Adds the two suffix operators on top of the table built by the superclass constructor.
		setExtendedPfmcs();
	}

	public ExtendedOperatorSet(OperatorTable2 oldTable) {
		super(oldTable);
		setExtendedPfmcs();
	}

	/**
     * Constructor used by {@link #shallowCopy()}.
     * @param map
     */
    protected ExtendedOperatorSet(Map<EmptyOperatorTable.OperatorKey, Operator> map) {
        // Does not call setExtendedPfmcs: the map handed over by shallowCopy already holds both
        // operators.
        super(map);
    }

    
    protected void setExtendedPfmcs() {
    	
    	// Both operators are registered against the POSTFIX pseudo-operator and given the same
    	// precedence value, 1029.
    	addOperator(ExtendedOperators.FACTKEY, 
				new Operator("FACT","!",new Factorial(),1029), getOperator(OperatorTable2.PsudoOperators.POSTFIX));
		
		addOperator(ExtendedOperators.PERCENTKEY,
				new Operator("PERCENT", "%", new Percent(), 1029), getOperator(OperatorTable2.PsudoOperators.POSTFIX));
		
    }

    
    /**
     * Divide by 100.  i.e. Converts percent to a double.
     * 
     */
    static class Percent extends UnaryFunction {

        private static final long serialVersionUID = 350L;

        /**
         * Converts percent to a double.
         */
        @Override
        public Object eval(Object val) {
            // The cast requires a Double; any other type, including Integer, throws
            // ClassCastException. Example: 25.0 gives 0.25.
            double res = (Double)val / 100D;
            return res;
        }
    }

    
    /**
     * Creates a shallow copy of this operator table.
     * @see OperatorTable2#shallowCopy()
     */
    @Override
    public OperatorTableI shallowCopy() {
        Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
        // Builds the subclass so the copy keeps its type and goes through the map constructor.
        return new ExtendedOperatorSet(map);
    }

}
