/*
 * Makes every variable created through createVariable(name, value) a DVariable, which can cache
 * partial derivatives and which the differentiation visitor turns into derivative nodes.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.XVariableFactory;
import com.brarovel.jep.Variable;

/**
 * A VariableFactory which creates {@link DVariable}s.
 */
public class DVariableFactory extends XVariableFactory {
    private static final long serialVersionUID = 330L;

    @Override
    public Variable createVariable(String name, Object value) {
        return new DVariable(name, value);
    }
}
