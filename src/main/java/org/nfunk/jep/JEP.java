package org.nfunk.jep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.StandardFunctionTable;
import com.brarovel.jep.walkers.PrefixTreeDumper;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A compatibility mode class for JEP.
 * Not all classes have been implemented and 
 * other methods may have semantic differences.
 */
@Deprecated
public class JEP {

  /** Instance of Jep. */
  private final Jep jep;

  /**
   * true, if traversing switched on
   */
  protected boolean traverse = false;

  /** Used to store error messages. */
  protected final ArrayList<String> errorList;

  /** Top node of the parser. */
  private Node topNode;


  /**
   * Constructor of the JEP class.
   */
  public JEP() {
    jep = new Jep();
    errorList = new ArrayList<String>();
  }

  /**
   * Constructor of the JEP class.
   *
   * @param traverse_in        toggle printing of parser expressions
   * @param allowUndeclared_in allow undeclared variables
   * @param implicitMul_in     allow implicit mutliply (e.g. 5x)
   */
  public JEP(boolean traverse_in, boolean allowUndeclared_in,
      boolean implicitMul_in, NumberFactory numberFactory_in) {
    jep = new Jep();
    errorList = new ArrayList<String>();
    this.traverse = traverse_in;
    jep.setAllowUndeclared(allowUndeclared_in);
    jep.setImplicitMul(implicitMul_in);
    // Null keeps the number factory Jep already has.
    if(numberFactory_in!=null)
      jep.setComponent(numberFactory_in);
  }

  /**
   * Inits the symbol table
   */
  public void initSymTab() {
    VariableTable vartab = jep.getVariableTable();
    vartab.clear();
  }

  /**
   * Inits the function table
   */
  public void initFunTab() {
    FunctionTable funTab = jep.getFunctionTable();
    funTab.clear();
  }

  /**
   * Adds the standard functions
   */
  public void addStandardFunctions() {
    // The whole function table is replaced, so any functions added earlier through addFunction are
    // lost.
    jep.setComponent(new StandardFunctionTable());
  }

  /**
   * Adds the standard constants
   */
  public void addStandardConstants() {
    jep.addStandardConstants();
  }

  /**
   * Adds work for complex numbers
   * Warning, variable i is redefined to an instance of Complex
   */
  public void addComplex() {
    // Any existing "i" is removed so it is re-created as the Complex 0+1i; a failure is only
    // printed, not thrown.
    jep.getVariableTable().remove("i");
    try {
      addVariable("i",0.0,1.0);
    } catch (JepException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a function to the function table
   *
   * @param functionName The name of the function
   * @param function     The function object to link to this name
   */
  public void addFunction(String functionName,
      PostfixMathCommandI function) {
    jep.addFunction(functionName,function);
  }

  /**
   * Creates and adds a complex variable to the symbol table
   *
   * @param name The name of the variable
   * @param re   The real part
   * @param im   The imaginary part
   * @throws JepException
   */
  public Complex addVariable(String name, double re, double im)
      throws JepException {
    Complex c = new Complex(re,im);
    addVariable(name,c);
    return c;
  }

  /**
   * Create a  variable in the symbol table
   *
   * @param name The name of the variable.
   * @throws JepException
   */
  public void addVariable(String name, Object object) throws JepException {
    jep.addVariable(name,object);
  }

  /**
   * Gets the value of a variable from the symbol table
   *
   * @param name The name of the variable
   * @return The value object, null if not found
   */
  public Object getVarValue(String name) {
    if (jep.getVariable(name) == null)
      return null;
    System.out.println("getVarValue: "+name+"("+jep.getVariable(name).hashCode()+")");
    return jep.getVariable(name).getValue();
  }


  /**
   * Toggles the printing of the parser's expression string on the standard
   * output
   *
   * @param value true, if parser trace should be printed on the standard out
   */
  public void setTraverse(boolean value) {
    this.traverse = value;
  }

  public boolean getTraverse() {
    return this.traverse;
  }


  /**
   * Toggles the allowing of implicit multiply.
   * without the character * between the operands.
   * With value=true, expressions like '2x' will be valid.
   *
   * @param value true, if implicit multiply allowed
   */
  public void setImplicitMul(boolean value) {
    jep.setImplicitMul(value);
  }


  /**
   * Returns the status of the ImplicitMul-Flag.
   *
   * @see #setImplicitMul
   */
  public boolean getImplicitMul() {
    return jep.getImplicitMul();
  }

  /**
   * Toggles the setting to allow undeclared variables in an expression.
   * If true, undeclared variables will be added to the symbol table.
   *
   * @param value true, if undeclared are allowed
   */
  public void setAllowUndeclared(boolean value) {
    jep.setAllowUndeclared(value);
  }


  /**
   * Returns the status of the AllowUndeclared-Flag.
   *
   * @see #setAllowUndeclared
   */
  public boolean getAllowUndeclared() {
    return jep.getAllowUndeclared();
  }

  /**
   * Parses the given expression string
   *
   * @param expression_in The expression string
   */
  public Node parseExpression(String expression_in) {
    Reader reader = new StringReader(expression_in);
    try {
      // Errors are cleared only at each parse; errors from later evaluations pile up until the
      // next parse.
      errorList.clear();
      topNode=jep.parse(reader);
      if (hasError()) topNode = null;
    } catch (Throwable e) {
      topNode = null;
      if (e instanceof ParseException) {
        errorList.add( e.getMessage());
      } else {
        errorList.add( "Syntax error");
      }
    }

    // The tree is dumped only when the parse succeeded, since topNode is null otherwise.
    if (traverse && !hasError()) {
      PrefixTreeDumper v = new PrefixTreeDumper();
      try {
        v.walk(topNode);
      } catch (Exception e) {
        // A dump failure is recorded as an error, but the parsed node is still returned.
        errorList.add( e.getMessage());
      }
    }

    return topNode;
  }

  /**
   * Gets the value of the parsed expression as a double.  If the parsed
   * expression has evaluated to a Complex object, then if it has no
   * imaginary part the real part is returned.  If the expression
   * evaluates to some other object, or to a complex object with a
   * non-zero imaginary part, Double.Nan is returned.
   */
  public double getValue() {
    // Null, non-numeric or truly complex results give NaN; for example, 2+0i gives 2.0 and 2+1i
    // gives NaN.
    Object value = getValueAsObject();
    if(value==null)
      return Double.NaN;
    if(value instanceof Complex) {
      Complex c = (Complex) value;
      if(c.im()!=0.0)
        return Double.NaN;
      else
        return c.re();
    }
    if(value instanceof Number) {
      return ((Number)value).doubleValue();
    }
    return Double.NaN;
  }

  /**
   * Gets the value of the parsed expression as a Complex object. If the
   * parsed expression has evaluated to a Complex object, then it is
   * returned.  If the expression evaluates to a double the associated
   * complex number is returned.  If the expression evaluates to some other
   * object null is returned.
   */
  public Complex getComplexValue() {
    Object value = getValueAsObject();
    if(value==null)
      return null;
    if(value instanceof Complex) {
      return (Complex)value;
    }
    if(value instanceof Number) {
      // A plain number becomes a complex value with a zero imaginary part; for example, 3 becomes
      // 3+0i.
      return new Complex(((Number)value).doubleValue(), 0.0);
    }
    return null;
  }

  /**
   * Evaluates the parsed expression and returns the result as an object.
   * Returns null if nothing has been parsed or evaluation fails.
   */
  public Object getValueAsObject() {
    // topNode is null when nothing has been parsed or the last parse failed.
    if (topNode == null){
      return null;
    }
    try {
      Object result = jep.evaluate(topNode);
      return result;
    } catch (EvaluationException e) {
      errorList.add("Error during evaluation: " + e.getMessage());
    } catch (RuntimeException e) {
      errorList.add(e.getClass().getName() + ": " + e.getMessage());
    }
    return null;
  }


  /**
   * @return true, if an error occured
   */
  public boolean hasError() {
    return !errorList.isEmpty();
  }

  /**
   * Returns info for the error which has occured
   *
   * @return A string containing info for the error which occured during
   * parsing or evaluation
   */
  public String getErrorInfo() {
    // Returns null rather than an empty string when there are no errors; each message ends with a
    // newline.
    if (hasError()) {
      StringBuilder str = new StringBuilder();
      for (String s : errorList) {
        str.append(s).append("\n");
      }
      return str.toString();
    }
    return null;
  }

  public VariableTable getSymbolTable() {
    return jep.getVariableTable();
  }

  public FunctionTable getFunctionTable() {
    return jep.getFunctionTable();
  }

  public NumberFactory getNumberFactory() {
    return jep.getNumberFactory();
  }

  public OperatorTableI getOperatorSet() {
    return jep.getOperatorTable();
  }

  public Parser getParser() {
    return jep.getParser();
  }
}
