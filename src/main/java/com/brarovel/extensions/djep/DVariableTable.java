/*
 * newInstance makes a new DVariableTable that shares this table's variable factory and carries
 * over its constants, so variables made in the copy are still DVariables.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.XVariableTable;
import com.brarovel.jep.JepException;
import com.brarovel.jep.VariableTable;

/**
 * A variable table for {@link DVariable}s.
 */
public class DVariableTable extends XVariableTable {
    private static final long serialVersionUID = 330L;

    @Override
    public VariableTable newInstance() throws JepException {
        DVariableTable copy = new DVariableTable();
        copy.setVariableFactory(getVariableFactory());
        copy.copyConstantsFrom(this);
        return copy;
    }
}
