package com.brarovel.jep;

import com.brarovel.jep.parser.Node;

/**
 * A simple default factory for variables.
 * Variables are created with the defaultValue setting.
 * New variables are always created non-constant.
 * Sub-classes could override this functionality to give more control.
 * 
 * 
 * @see VariableTable
 * @see Variable
 */
public class VariableFactory implements JepComponent {

    /** 
     * Serial version id.
     */
    private static final long serialVersionUID = 300L;

    protected Object defaultValue = null;

    public void init(Jep j) {
        // default factory doesn't need access to the full JEP object.
    }

    /** 
     * @param name the name
     * @param val the value
     * @return a newly created variable
     */
    public Variable createVariable(String name, Object val) {
        // New variables start non-constant, and the value is valid only when val is non-null.
        Variable var = new Variable(name, val);
        return var;
    }

    /** 
     * Creates a new variable with the default value set.
     * @param name the name of the variable
     * @return the new variable
     * @see #setDefaultValue(Object)
     */
    public Variable createVariable(String name) {
        return this.createVariable(name, defaultValue);
    }

    /** 
     * Creates a new variable which has the same state as the copied variable.
     * If the copied variable has hooks defined then they are replicated in the new variable.
     * @param var the variable whose state is being copied.
     * @return the new Variable
     */
    public Variable copyVariable(Variable var) {
        Object value = var.getValue();
        Variable newvar;
        // A null source value goes through createVariable(name), so the copy receives defaultValue
        // instead of null.
        if (value==null) {
            newvar = createVariable(var.getName());
        } else {
            newvar = createVariable(var.getName(), value);
        }
        if (var.isConstant()) {
            newvar.setIsConstant(true);
        }
        // This runs after setIsConstant, and setValidValue ignores constants, so a constant copy
        // keeps the validity set when it was created.
        newvar.setValidValue(var.hasValidValue());
        if (var.keys != null) {
            for (Node.HookKey key : var.hookKeys()) {
                // Hook values are stored by reference, so the source and the copy share the same
                // hook objects.
                newvar.setHook(key, var.getHook(key));
            }
        }
        return newvar;
    }

    /**
     * @return the defaultValue
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * @param defaultValue the defaultValue to set
     */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** {@inheritDoc} */
    public JepComponent getLightWeightInstance() {
        // The same instance is shared, so a defaultValue set through it is seen by every user.
        return this;
    }

}
