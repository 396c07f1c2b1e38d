package com.brarovel.jep;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A table of variables and their values.
 * Maps the variable name to the Variable object.
 */
public class VariableTable implements JepComponent {
  
  private static final long serialVersionUID = 300L;

  /**
   * The table of variables/values.
   * A HashMap from a String (the name of the variable)
   * to a Variable object which contains boolean flags
   * some value information and an object containing the value.
   */
  protected final HashMap<String, Variable> table = new HashMap<String, Variable>();
  
  /** The associated variable factory. */
  protected transient VariableFactory vf;

  /**
   * Default Constructor.
   */
  public VariableTable() {
    super();
  }

  /**
   * Copy constructor
   * @param tbl variable table to copy
   */
  public VariableTable(VariableTable tbl) {
    this();
    setVariableFactory(tbl.getVariableFactory());
    // Fill up the variables and constants.
    try {
      // Only the name, the value and the constant flag are carried over. Hooks are not copied, and
      // each variable is created afresh through addVariable or addConstant.
      for(Variable v: tbl.getVariables()) {
        if(v.isConstant())
          addConstant(v.getName(), v.getValue());
        else
          addVariable(v.getName(), v.getValue());
      }
    } catch (JepException e) {
      // A failure is printed, not rethrown, so the new table keeps whatever variables were added
      // before it.
      e.printStackTrace();
    }
  }

  
  /* (non-Javadoc)
   * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
   */
  public void init(Jep j) {
    setVariableFactory(j.getVariableFactory());
  }
  
  /**
   * Sets the variable factory.
   * @param vf factory
   */
  public void setVariableFactory(VariableFactory vf)
  {
    this.vf = vf;
  }
  
  /**
   * Gets the variable factory.
   * @return variable factory
   */
  public VariableFactory getVariableFactory() {
    return vf;
  }
  
  /*-----------------------------------------------------------------------
   * New interface using variable objects.
   *-----------------------------------------------------------------------*/

  /**
   * Adds a variable to the table if it is not already present.
   * If the variable is already present this operation does nothing.
   * Use {@link Jep#addVariable} to set and clear values.
   * @param name the name of the variable
   * @return the variable object in the table
   */
  public Variable addVariable(String name) {
    // An existing entry is returned untouched. The factory is only consulted for a new name, so vf
    // must be set, through init or setVariableFactory, before that happens.
    Variable vbl = table.get(name);
    if(vbl==null) {
      vbl = vf.createVariable(name);
      table.put(name,vbl);
    }
    return vbl;
  }

  /**
   * Sets the value of a variable.
   * @param name name of the variable
   * @param value it's value
   * @return the Variable object in the table
   * @throws JepException 
   */
  public Variable addVariable(String name, Object value) throws JepException {
    Variable vbl = table.get(name);
    if(vbl==null) {
      vbl = vf.createVariable(name,value);
      table.put(name, vbl);
    }
    else {
      // A false result from setValue is taken as a refusal to change a constant. The entry stays
      // in the table with its old value.
      if(!vbl.setValue(value)) {
        throw new JepException(
            MessageFormat.format(
              JepMessages.getString("VariableTable.AttemptToSetTheValueOfAConstantVariable"), name)); //$NON-NLS-1$
      }
    }
    return vbl;
  }

  /**
   * Sets the value of a constant.
   * @param name name of constant
   * @param value its value
   * @return the Variable object in the table
   * @throws JepException 
   */
  public Variable addConstant(String name, Object value) throws JepException {
    // addVariable runs first, so an existing constant rejects a new value with an exception before
    // any flag here is changed.
    Variable vbl = addVariable(name, value);
    if(vbl==null) return null;
    vbl.setValidValue(true);
    vbl.setIsConstant(true);
    return vbl;
  }

  /**
   * Gets the Variable corresponding to the name.
   * Assumes already initialised.
   * @param name the name of the variable
   * @return the variable
   */
  public Variable getVariable(String name) {
    return table.get(name);
  }

  /**
   * Clear all variables
   */
  public void clear() {
    table.clear();
  }

  /**
   * Is the table empty or not.
   * @return true if empty
   */
  public boolean isEmpty() {
    return table.isEmpty();
  }

  /**
   * Gets the named used as variables.
   * @return Set of names
   */
  public Set<String> keySet() {
    // This is a live view of the map. Later additions show through it, and removing a name from it
    // removes that variable from the table.
    return table.keySet();
  }
  
  /**
   * Gets the variables.
   * @return Collection of variables
   */
  public Collection<Variable> getVariables() {
    // Also a live view of the map, so the copy methods iterate the other table's current contents.
    return table.values();
  }
  
  /**
   * Removes a variable by name and returns if
   * present.
   * @param varname name of variable 
   * @return variable removed
   */
  public Variable remove(String varname) {
    // Returns null when no variable has that name.
    Variable var = table.remove(varname);
    return var;
  }

  /**
   * Removes a variable by name and returns if
   * present.
   * @param var variable
   * @return variable removed
   */
  public Variable remove(Variable var) {
    // Removal is by name. Whatever variable the table holds under that name goes, even if it is a
    // different object from var.
    return remove(var.getName());
  }

  /**
   * Gets all variables
   * @return Collection of variables
   * @deprecated use getVariables
   */
  @Deprecated
  public Collection<Variable> values() {
    return table.values();
  }
  
  /**
   * Gets the number of variable/values
   * @return number
   */
  public int size() {
    return table.size();
  }
  

  /**
   * Is the key in the array.
   * @param key name of variable 
   * @return true if found
   */
  public boolean containsKey(String key) {
    return table.containsKey(key);
  }

  /**
   * Is the given variable present.
   * This uses identity for the check.
   * @param vbl variable
   * @return true if the same object
   */
  public boolean containsVariable(Variable vbl) {
    // This checks every entry in turn, not a hash lookup.
    return table.containsValue(vbl);
  }

  /**
   * Outputs list of current variables/values.
   * @return list of variables
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(JepMessages.getString("VariableTable.ListStart")); //$NON-NLS-1$
    int i=0;
    for (Iterator<Variable> it = getVariables().iterator(); it.hasNext(); ) {
      // The separator goes before every element except the first. An empty table gives just the
      // start and end markers.
      if (i++ > 0)
        sb.append(JepMessages.getString("VariableTable.ListSeparator")); //$NON-NLS-1$
      Variable var = it.next();
      sb.append(var);
    }
    sb.append(JepMessages.getString("VariableTable.ListEnd")); //$NON-NLS-1$
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
   */
  public JepComponent getLightWeightInstance() {
    // The new table is empty and has no factory until init is called on it.
    return new VariableTable();
  }
  
  /**
   * Adds the constants form the given table.
   * <p>
   * For any constants in the argument table that are not present in this table
   * the variable is added to this table with the same value.
   * For any constants in the argument table that are also in this table,
   * the value is set, and any hook values copied by the hook keys.
   * Any variables in this table that are not constants in the argument
   * or not present are left unchanged.
   * </p>
   * <b>Note:</b> hook values are shared between the tables.
   * 
   * @param vt VariableTable
   */
  public void copyConstantsFrom(VariableTable vt) {
    for(Variable var: vt.getVariables()) {
      if(var.isConstant()) {
        Variable existing = getVariable(var.getName());
        if(existing!=null) {
          // overwrite
          existing.setIsConstant(false); // default local to not a constant
          existing.setValue(var.getValue());
          copyPropertiesFrom(var, existing);    
        } else {
          try {
            // The name is absent, so a fresh variable is created. The checked exception is wrapped
            // because this method declares none.
            Variable vbl = addConstant(var.getName(), var.getValue());
            copyPropertiesFrom(var, vbl);
          } catch (JepException e) {
            throw new JepRuntimeException(e);
          }
        }
      }
    }
  }
  

  
  /**
   * Copies properties from one variable to another.
   * <br>
   * After this method the oldvar has the same constant property and valid property as the newvar.
   * The old var will also have the same valid property
   * @param newvar Variable to copy values from
   * @param oldvar to copy values to
   */
  public void copyPropertiesFrom(Variable newvar, Variable oldvar) {
    oldvar.setIsConstant(newvar.isConstant());
    oldvar.setValidValue(newvar.hasValidValue());
    // Make sure old variable has all the keys
    // and values as the new variable.
    // Note: hook objects are references.
    oldvar.hookKeys().forEach(oldvar::removeHook);
    newvar.hookKeys().forEach(key -> oldvar.setHook(key, newvar.getHook(key)));
  }
  
  /**
   * Copies the variables from another variable table.
   * For any variables in the argument table that are not present in this table
   * the variable is added to this table with the same value.
   * For any variables in the argument table that are also in this table,
   * the value is set (the local variable is first made non-constant), and any hook values copied by the hook keys.
   * Any variables in this table that are not present in the argument
   * are left unchanged.
   * <p>
   * <b>Note:</b> hook values are shared between the tables.
   * </p>
   * @param vt table to copy values form.
   */
  public void copyVariablesFrom(VariableTable vt) {
    for(Variable var: vt.getVariables()) {
      Variable existing = getVariable(var.getName());
      if(existing!=null) {
        // overwrite
        existing.setIsConstant(false); // default local to not a constant
        existing.setValue(var.getValue());
        copyPropertiesFrom(var, existing);    
      } else {
        try {
          // A new entry keeps the source's constancy. An existing entry is handled above instead.
          Variable vbl = var.isConstant()? addConstant(var.getName(), var.getValue()) : addVariable(var.getName(), var.getValue());
          copyPropertiesFrom(var, vbl);
        } catch (JepException e) {
          throw new JepRuntimeException(e);
        }
      }
    }
  }
  
  /**
   * Clear up all non constant values, but leave the variables in place.
   */
  public void clearValues() {
    // Values are not discarded, only flagged invalid. Constants keep their valid flag.
    for(Variable var: getVariables()) {
      if(!var.isConstant()) {
        // mark the value as no longer valid
        var.setValidValue(false);
      }
    }
  }
  
  /**
   * Removes all non-constant variables from the table.
   */
  public void removeNonConstants() {
    // removeIf on the entry-set view removes the entries from the table itself.
    table.entrySet().removeIf(ent -> !ent.getValue().isConstant());
  }
}
