package com.brarovel.jep.misc;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.HashMap;
import java.util.Map;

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

  /**
   * {@inheritDoc}
   */
  @Override
  public JepComponent getLightWeightInstance() {
    // These should not have state, so we can simple return this.
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(Jep jep) {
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

}
