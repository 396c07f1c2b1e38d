/*
 * Shows how PrintVisitor output is customised through a number format, per-operator and
 * per-function print rules, variable name substitution and an operator's print symbol. A custom
 * rule implements PrintRulesI.append: it writes text with pv.append and prints children through
 * the visitor, so nested nodes follow the same rules. The LaTeX test builds its own visitor. It
 * then calls reinitializeComponents and pv.init(jep) once every change is registered and before
 * parsing.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.PrintVisitor.PrintRulesI;
import com.brarovel.jep.parser.Node;

import java.text.DecimalFormat;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class PrintingDocTest {
  
  @Test
  public void test1() throws Exception {
    Jep jep = new Jep();
    DecimalFormat fmt = new DecimalFormat();
    // With zero minimum fraction digits, 3.5 stays "3.5" while 2.0 prints as "2", giving "x^2"
    // instead of "x^2.0".
    fmt.setMinimumFractionDigits(0);
    fmt.setMaximumFractionDigits(15);
    jep.getPrintVisitor().setNumberFormat(fmt);
    Node n = jep.parse("3.5*x^2");
    Assertions.assertEquals("3.5*x^2",jep.toString(n));
  }
  
  @Test
  public void test2() throws Exception {
    Jep jep = new Jep();
    //modify the existing list operator
    PrintVisitor pv = jep.getPrintVisitor();
    // The rule is keyed by the table's list operator, so every parsed [..] literal prints through
    // it.
    pv.addSpecialRule( jep.getOperatorTable().getList(), new StdListPrintRule()); 
    Node n = jep.parse("[1,2,3]");
    Assertions.assertEquals("[1.0,2.0,3.0]",jep.toString(n));
  }
  
  
  /**
   * Wraps the children in square brackets with bare commas between them; a node with no children
   * prints as "[]".
   */
  public static final class StdListPrintRule implements PrintRulesI {
    private static final long serialVersionUID = 300L;

    @Override
    public void append(Node n, PrintVisitor pv) throws JepException {
      pv.append("[");
      for(int i=0; i<n.jjtGetNumChildren(); i++) {
        // A separator goes before every element except the first.
        if(i>0) pv.append(",");
        // Children print through the visitor itself, so their default number format gives "1.0"
        // rather than "1".
        pv.visit(n.jjtGetChild(i));
      }
      pv.append("]");
    } 
  }

  @Test
  public void testLatex() throws Exception {
    Jep jep = new Jep();
    // A separate visitor leaves jep.toString unchanged; this visitor's output is read with
    // pv.toString at the end.
    PrintVisitor pv = new PrintVisitor();
    
    //print number formating
    DecimalFormat fmt = new DecimalFormat();
    fmt.setMinimumFractionDigits(0);
    fmt.setMaximumFractionDigits(15);
    pv.setNumberFormat(fmt);
    
    //pi
    pv.addSpecialVarName("pi", "\\pi");
    
    //multiplication
    jep.getOperatorTable().getMultiply().setPrintSymbol(" ");
    
    //division
    PrintRulesI divRule =  new PrintRulesI() {
      private static final long serialVersionUID = 1L;
      @Override
      public void append(Node n, PrintVisitor pv) throws JepException {
        // Child 0 is the numerator and child 1 the denominator, each printed by the same visitor
        // so nested rules still apply.
        pv.append("\\frac{");
        n.jjtGetChild(0).jjtAccept(pv, null);
        pv.append("}{");
        n.jjtGetChild(1).jjtAccept(pv, null);
        pv.append("}");	      
      }
    };
    pv.addSpecialRule(jep.getOperatorTable().getDivide(), divRule);
    
    //functions eg apply \sqrt{} to functions called sqrt
    PrintRulesI sqrtRule =  new PrintRulesI() {
      private static final long serialVersionUID = 1L;
      @Override
      public void append(Node n, PrintVisitor pv) throws JepException {
        // Only the first argument is printed inside \sqrt{}.
        pv.append("\\sqrt{");
        n.jjtGetChild(0).jjtAccept(pv, null);
        pv.append("}");	      
      }
    };
    // Registered by function name rather than by operator object.
    pv.addSpecialRule("sqrt", sqrtRule);


    // Runs after the multiply symbol and rules are set, then binds the visitor to this Jep.
    jep.reinitializeComponents();
    pv.init(jep);
    
    Node n = jep.parse("sqrt(2 pi/3)");
    // Trace: the implicit product "2 pi" prints with the space symbol and \pi, the division
    // becomes \frac{2 \pi}{3}, and sqrt wraps it.
    Assertions.assertEquals("\\sqrt{\\frac{2 \\pi}{3}}",pv.toString(n));
  }
}
