package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A variable which holds its partial derivatives.
 */
public class DVariable extends XVariable {
    private static final long serialVersionUID = 330L;

    /** The partial derivatives, keyed by the names of the variables they are with respect to. */
    protected Map<String, PartialDerivative> derivatives = new LinkedHashMap<>();

    protected DVariable(String name) {
        super(name);
    }

    protected DVariable(String name, Object value) {
        super(name, value);
    }

    /**
     * Finds or creates the partial derivative with respect to the given variables, in order.
     * A new one has the cleaned derivative of the equation as its equation.
     * @param dnames names of the variables
     * @param djep the DJep used to differentiate
     * @return the partial derivative
     * @throws ParseException if the equation cannot be differentiated
     */
    public PartialDerivative findDerivative(String[] dnames, DJep djep) throws ParseException {
        String key = String.join(",", dnames);
        PartialDerivative pd = derivatives.get(key);
        if (pd == null) {
            pd = new PartialDerivative(this, dnames);
            Node eqn = dnames.length == 1 ? getEquation()
                    : findDerivative(Arrays.copyOf(dnames, dnames.length - 1), djep).getEquation();
            if (eqn != null) {
                Node deriv = djep.differentiate(djep.deepCopy(eqn), dnames[dnames.length - 1]);
                pd.setEquation(djep.clean(deriv));
            }
            derivatives.put(key, pd);
        }
        return pd;
    }

    /**
     * Finds or creates the partial derivative with respect to one variable.
     * @param dname name of the variable
     * @param djep the DJep used to differentiate
     * @return the partial derivative
     * @throws ParseException if the equation cannot be differentiated
     */
    public PartialDerivative findDerivative(String dname, DJep djep) throws ParseException {
        return findDerivative(new String[] { dname }, djep);
    }

    /**
     * Sets the equation; the partial derivatives made from the old one are dropped.
     */
    @Override
    public void setEquation(Node eqn) {
        super.setEquation(eqn);
        if (derivatives != null) derivatives.clear();
    }
}
