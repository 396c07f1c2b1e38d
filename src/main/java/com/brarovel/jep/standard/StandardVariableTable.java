package com.brarovel.jep.standard;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;

/**
 * Standard variable table containing "pi", "i", "e", "true", "false".
 */
public class StandardVariableTable extends VariableTable {


  private static final long serialVersionUID = 300L;

  /** Default constructor. Variable factory is not set.
   */
  public StandardVariableTable() {
    // Adds no constants and sets no factory; init adds them later if Jep supplies a factory.
    super();
  }

  /**
   * Constructs a variable table containing "pi" "e" and "i" <br>and sets the
   * variable factory to that provided.
   * 
   * @param varFac the variable factory
   */
  public StandardVariableTable(VariableFactory varFac) {
    super();
    addConstants(varFac);
  }

  /**
   * The factory is set before any constant is added.
   */
  protected void addConstants(VariableFactory varFac) {
    setVariableFactory(varFac);
    // Each constant has its own try, so one failure is printed and the rest are still added; no
    // exception leaves this method.
    try {
      addConstant("pi", Math.PI);
    } catch (JepException e) {
      System.out.println(e);
    }
    try {
      addConstant("e", Math.E);
    } catch (JepException e) {
      System.out.println(e);
    }
    try {
      addConstant("i", new Complex(0, 1));
    } catch (JepException e) {
      System.out.println(e);
    }
    try {
      addConstant("true", Boolean.TRUE);
    } catch (JepException e) {
      System.out.println(e);
    }
    try {
      addConstant("false", Boolean.FALSE);
    } catch (JepException e) {
      System.out.println(e);
    }
  }

  @Override
  public void init(Jep j) {
    VariableFactory varFac = j.getVariableFactory();
    // Constants are added at most once: only when no factory is set yet and Jep provides one.
    if (vf==null && varFac!=null) {
      addConstants(varFac);
      vf=varFac;
    }
  }

}
