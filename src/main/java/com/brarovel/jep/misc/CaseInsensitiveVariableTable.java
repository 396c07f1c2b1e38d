package com.brarovel.jep.misc;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;

/**
 * VariableTable that used lower case to lookup and store variables to be case-insensitive.
 * 
 */
public class CaseInsensitiveVariableTable extends DecoratingVariableTable {

    private static final long serialVersionUID = 300L;

    /**
     * Empty constructor
     */
    public CaseInsensitiveVariableTable() {
        super();
    }


    /**
     * Constructor with specified VariableTable to wrap
     * @param tbl the Variable table
     */
    public CaseInsensitiveVariableTable(VariableTable tbl) {
        // base stays null here, so the entries are held by this table itself rather than kept in
        // tbl.
        super(tbl);
    }

    
    /**
     * Decorator form: the flag only selects the superclass constructor that keeps tbl as the base;
     * its value is ignored.
     */
    private CaseInsensitiveVariableTable(VariableTable tbl, boolean flag) {
        super(tbl, flag);
    }
    
    /**
     * Constructs a decorator class.
     * 
     * @param tbl  The variable table to decorate
     * @return The new {@link DecoratingVariableTable}
     */
    public static  CaseInsensitiveVariableTable decoratorInstance(VariableTable tbl) {
        return new CaseInsensitiveVariableTable(tbl,false);
    }

    @Override
    public Variable addVariable(String name) {
        // Names are lower-cased before delegating, so an entry stored under a mixed-case name in a
        // wrapped table is not reached through these methods.
        return super.addVariable(name.toLowerCase());
    }

    @Override
    public Variable addConstant(String name, Object val) throws JepException {
        return super.addConstant(name.toLowerCase(), val);
    }

    @Override
    public Variable addVariable(String name, Object val) throws JepException {
        return super.addVariable(name.toLowerCase(), val);
    }
    
    @Override
    public Variable getVariable(String name) {
        return super.getVariable(name.toLowerCase());
    }

    @Override
    public Variable remove(String name) {
        return super.remove(name.toLowerCase());
    }
    
    /**
     * @return the JepComponent
     */
    @Override
    public JepComponent getLightWeightInstance() {
        // Keeps the construction mode: a decorator wraps a light-weight copy of its base,
        // otherwise a fresh table is made.
        return getBase() != null
                ? new CaseInsensitiveVariableTable((VariableTable) getBase().getLightWeightInstance(), false)
                : new CaseInsensitiveVariableTable();
    }

}
