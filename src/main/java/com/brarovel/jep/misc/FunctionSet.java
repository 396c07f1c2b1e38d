package com.brarovel.jep.misc;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Used to partially setup a FunctionTable.
 * On initialisation each function in the set is added to the
 * FunctionTable of the Jep instance unless already present there.
 *
 */
public class FunctionSet implements JepComponent {

  private static final long serialVersionUID=330L;
  
  /**
   * Keys are used exactly as given; any case folding is left to the target FunctionTable.
   */
  protected final Map<String,PostfixMathCommandI> functions = new HashMap<String,PostfixMathCommandI>();

  /** The Jep instance the functions have been added to, so that a later init does not add them again. */
  private transient Jep appliedTo = null;

  /**
   * {@inheritDoc}
   */
  @Override
  public JepComponent getLightWeightInstance() {
    // The functions are already in the function table, whose copy carries light-weight
    // instances of them, so the copy needs no set.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(Jep jep) {
    // The set is applied once only, so functions added or replaced later survive
    // reinitializeComponents.
    if(appliedTo==jep) return;
    appliedTo = jep;
    FunctionTable ft = jep.getFunctionTable();
    
    for(Map.Entry<String, PostfixMathCommandI> ent : functions.entrySet()) {
      String fname = ent.getKey();
      PostfixMathCommandI pfmc = ent.getValue();
      
      // Commands are initialised before the table check, so init runs even when that instance is
      // already registered.
      if(pfmc instanceof JepComponent) {
        ((JepComponent) pfmc).init(jep);
      }
      PostfixMathCommandI pfmc2 = ft.getFunction(fname);
      // Only the identical instance is left alone; a different command under that name, or none,
      // leads to addFunction with this one.
      if(pfmc != pfmc2) {
        ft.addFunction(fname, pfmc);
      }
    }
  }

  public PostfixMathCommandI get(String key) {
    return functions.get(key);
  }

  public PostfixMathCommandI put(String key, PostfixMathCommandI value) {
    return functions.put(key, value);
  }

  public PostfixMathCommandI remove(String key) {
    return functions.remove(key);
  }

  /**
   * Adds the function given by the supplier under the name, if the name is set (not null or empty).
   * @param key the name of the function
   * @param sup supplies the function
   * @return the previous function with that name, or null
   */
  public PostfixMathCommandI putIfSet(String key, Supplier<? extends PostfixMathCommandI> sup) {
    if(key==null || key.isEmpty()) return null;
    return functions.put(key, sup.get());
  }

}
