/*
 * Exercises an XJep parser set up with ":=" as an extra assignment operator. It checks the
 * operator-table wiring, which variables keep equations, the clean and expand output,
 * re-evaluation of stored equations after inputs change, multi-statement parsing, number
 * formatting, dependency lists, substitution and symbolic matrix assignment. setUp builds a fresh
 * parser before each test. The helpers chain parse, preprocess, clean and sometimes evaluate in
 * that order, and compare through myAssertEquals from JepTest. The overridden tests rerun the
 * inherited JepTest checks against this configuration.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.extensions.matrix.functions.MatrixList;
import com.brarovel.extensions.xjep.ExtractEqn;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jeptests.system.JepTest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class XJepXAssignTest extends JepTest 
{
  /**
   * True unless the environment variable DO_NOT_PRINT_TESTS is set to anything, even an empty
   * value; it only controls console output, never the assertions.
   */
  public static final boolean PRINT_RESULTS = System.getenv().get("DO_NOT_PRINT_TESTS")==null;

  /**
   * The same object as the inherited jep, cast once so the XJep-only methods can be called
   * directly.
   */
  protected XJep xj;
  
  @BeforeEach
  @Override
  public void setUp() 
  {
    // The ":=" string makes the table hold a second assign operator; testOperatorTable shows that
    // its XAssign has isUseEquation true while the one for "=" has it false.
    jep = new XJep(new XOperatorTable(":="),new StandardConfigurableParser());
    xj = (XJep)jep;
    // Assignment is needed for "y=x^2", undeclared names for a, b, zap and so on, and implicit
    // multiplication for "a+b t" in testVarInEqn.
    xj.setAllowAssignment(true);
    xj.setAllowUndeclared(true);
    xj.setImplicitMul(true);
    xj.addStandardConstants();
    
    // addConstant declares JepException, so a failure here is only printed; setUp still completes,
    // and tests that use i, true or false would then be missing those constants.
    try {
      xj.getVariableTable().addConstant("i", new Complex(0,1));
      xj.getVariableTable().addConstant("true", Boolean.TRUE);
      xj.getVariableTable().addConstant("false", Boolean.FALSE);
    } catch (JepException e) {
      e.printStackTrace();
    }
    // Registers eqn, which testSymbolicAssign uses to print the equation stored in a variable.
    xj.addFunction("eqn",new ExtractEqn(xj));
  }

  @Test
  public void testOperatorTable()
  {
    XOperatorTable ot = (XOperatorTable)jep.getOperatorTable();
    Operator asign = ot.getAssign();
    Operator xassign = ot.getXAssign();
    Assertions.assertTrue(asign.getPFMC() instanceof XAssign);
    XAssign asni = (XAssign)asign.getPFMC();
    Assertions.assertFalse(asni.isUseEquation());
    Assertions.assertTrue(xassign.getPFMC() instanceof XAssign);
    XAssign xasni = (XAssign)xassign.getPFMC();
    Assertions.assertTrue(xasni.isUseEquation());
    Operator add = ot.getAdd();
    Assertions.assertTrue(add.getPFMC() instanceof Add);
  }
  
  @Test
  public void testVarHasEquation() throws JepException
  {
    // "=" leaves y without an equation, while ":=" gives z one; a later "=" on z keeps it, and
    // ":=" on y adds one afterwards.
    parsePreprocSimp("y=x^2");
    parsePreprocSimp("z:=x^2");
    Assertions.assertFalse(((XVariable)xj.getVariable("y")).hasEquation());
    Assertions.assertTrue(((XVariable)xj.getVariable("z")).hasEquation());
    parsePreprocSimp("z=5");
    Assertions.assertTrue(((XVariable)xj.getVariable("z")).hasEquation());
    parsePreprocSimp("y:=6");
    Assertions.assertTrue(((XVariable)xj.getVariable("y")).hasEquation());
  }
  
  /** 
   * A utility method to parse, preprocess and clean an expression 
   * @param expStr the expression
   * @return the cleaned expression as a string
   * @throws JepException on error
   */
  public String parsePreprocSimp(String expStr)  throws JepException 
  { 
    Node rn = xj.parse(expStr);
    Node nn = xj.preprocess(rn);
    Node sn = xj.clean(nn);
    return xj.toString(sn);
  }
  
  /**
   * The mismatch is printed before the assertion so the console shows both strings; the success
   * line is reached only if myAssertEquals did not fail.
   */
  public void processCleanTestString(String text,String answer) throws JepException
  {
    Node rn = xj.parse(text);
    Node pn = xj.preprocess(rn);
    Node cn = xj.clean(pn);
    String cns = xj.toString(cn);
    if(!answer.equals(cns)) {
      if(PRINT_RESULTS) System.out.println("Error: Value of \""+text+"\" is \""+ cns+ "\" should be \"" + answer +"\""); 
    } 
    myAssertEquals("<" + text+ ">", answer, cns);          
    if(PRINT_RESULTS) System.out.println("Success: Value of \""+text+"\" is \""+ cns+"\""); 

  }

  /**
   * The expected answer goes through the same parse, preprocess, clean and print steps, so the
   * comparison is between two canonical printed forms rather than the literal answer string.
   */
  public void cleanerTest(String text,String answer) throws JepException
  {
    Node rn = xj.parse(answer);
    Node pn = xj.preprocess(rn);
    Node cn = xj.clean(pn);
    processCleanTestString(text,xj.toString(cn));
  }
  
  /**
   * Returns the cleaned tree so callers can evaluate it again after changing input variables, as
   * testVariableReuse does.
   */
  public Node parseProcCleanEval(String eq,Object ans) throws ParseException, Exception
  {
    Node rn = xj.parse(eq);  
    Node pn = xj.preprocess(rn);
    Node cn = xj.clean(pn);
    Object o = xj.evaluate(cn);
    myAssertEquals(eq, ans, o);
    return cn;
  }
  
  @Override
  @Test
  public void testLogical() throws Exception 
  {
    // Runs the inherited logical checks first, then checks the distributive properties and
    // relative precedence of the operators in this table.
    super.testLogical();
    OperatorTableI ot = xj.getOperatorTable();
    if( !ot.getMultiply().isDistributiveOver(ot.getAdd())) {
        Assertions.fail("* should be distributive over +");
    }
    if( ot.getMultiply().isDistributiveOver(ot.getDivide())) {
        Assertions.fail("* should not be distributive over /");
    }
    if( ot.getMultiply().getPrecedence()> ot.getAdd().getPrecedence()) {
        Assertions.fail("* should have a lower precedence than +");
    }

  }

  @Test
  public void testPrint() throws JepException
  {
    // Brackets are dropped only where regrouping keeps the value: "a-(b+c)" and "(a/b)/c" keep
    // theirs, and "(a-b)+c" is reordered to "a+c-b".
    processCleanTestString("(a+b)+c","a+b+c");
    processCleanTestString("(a-b)+c","a+c-b");
    processCleanTestString("(a+b)-c","a+b-c");
    processCleanTestString("(a-b)-c","a-b-c");
    processCleanTestString("a+(b+c)","a+b+c");
    processCleanTestString("a-(b+c)","a-(b+c)");
    processCleanTestString("a+(b-c)","a+b-c");
    processCleanTestString("a-(b-c)","a-(b-c)");
    processCleanTestString("(a*b)*c","a*b*c");
    processCleanTestString("(a/b)*c","a*c/b");
    processCleanTestString("(a*b)/c","a*b/c");
    processCleanTestString("(a/b)/c","(a/b)/c");
    processCleanTestString("a*(b*c)","a*b*c");
    processCleanTestString("a/(b*c)","a/(b*c)");
    processCleanTestString("a*(b/c)","a*b/c");
    processCleanTestString("a/(b/c)","a/(b/c)");
    processCleanTestString("a=(b=c)","a=b=c");
    processCleanTestString("(a*b)+c","a*b+c");
    processCleanTestString("(a+b)*c","(a+b)*c");
    processCleanTestString("a*(b+c)","a*(b+c)");
    processCleanTestString("a+(b*c)","a+b*c");
    
    processCleanTestString("(a||b)||c","a||b||c");
    processCleanTestString("(a&&b)||c","a&&b||c");
    processCleanTestString("(a||b)&&c","(a||b)&&c");
    processCleanTestString("(a&&b)&&c","a&&b&&c");
    processCleanTestString("a||(b||c)","a||b||c");
    processCleanTestString("a&&(b||c)","a&&(b||c)");
    processCleanTestString("a||(b&&c)","a||b&&c");
    processCleanTestString("a&&(b&&c)","a&&b&&c");
  }

  @Test
  public void testCleaner() throws JepException
  {
    // Constant folding and identity rules; for example "(2+x)-3" folds 2-3 into -1 and prints as
    // "x-1", and "0-x" is left unchanged.
    cleanerTest("2+3","5");
    cleanerTest("2*3","6");
    cleanerTest("2^3","8");
    cleanerTest("3/2","1.5");
    cleanerTest("2*3+4","10");
    cleanerTest("2*(3+4)","14");
    cleanerTest("0+x","x");
    cleanerTest("x+0","x");
    cleanerTest("0-x","0-x");
    cleanerTest("x-0","x");
    cleanerTest("0*x","0");
    cleanerTest("x*0","0");
    cleanerTest("1*x","x");
    cleanerTest("x*1","x");
    cleanerTest("-1*x","-x");
    cleanerTest("x*-1","-x");
    cleanerTest("-(-x)","x");
    cleanerTest("-(-(-x))","-x");
    cleanerTest("(-1)*(-1)*x","x");
    cleanerTest("(-1)*(-1)*(-1)*x","-x");
    cleanerTest("0/x","0");
    cleanerTest("x/0","1/0");
    cleanerTest("x^0","1");
    cleanerTest("x^1","x");
    cleanerTest("0^x","0");
    cleanerTest("1^x","1");

    cleanerTest("(2+3)+x","5+x");
    cleanerTest("(2+x)+3","5+x");
    cleanerTest("(x+2)+3","5+x");
    cleanerTest("x+(2+3)","5+x");
    cleanerTest("2+(x+3)","5+x");
    cleanerTest("2+(3+x)","5+x");

    cleanerTest("(2+3)-x","5-x");
    cleanerTest("(2+x)-3","x-1");
    cleanerTest("(x+2)-3","x-1");
    cleanerTest("(2-3)+x","-1+x");
    cleanerTest("(2-x)+3","5-x");
    cleanerTest("(x-2)+3","1+x");
    cleanerTest("x-(2+3)","x-5");
    cleanerTest("2-(x+3)","-1-x");
    cleanerTest("2-(3+x)","-1-x");
    cleanerTest("x+(2-3)","x-1");
    cleanerTest("2+(x-3)","-1+x");
    cleanerTest("2+(3-x)","5-x");
    cleanerTest("x-(2-3)","1+x");
    cleanerTest("2-(x-3)","5-x");
    cleanerTest("2-(3-x)","-1+x");
    cleanerTest("(2-3)-x","-1-x");
    cleanerTest("(2-x)-3","-1-x");
    cleanerTest("(x-2)-3","x-5");

    cleanerTest("(2*3)*x","6*x");
    cleanerTest("(2*x)*3","6*x");
    cleanerTest("(x*2)*3","6*x");
    cleanerTest("x*(2*3)","6*x");
    cleanerTest("2*(x*3)","6*x");
    cleanerTest("2*(3*x)","6*x");
    cleanerTest("(2*3)/x","6/x");
    cleanerTest("(3*x)/2","1.5*x");
    cleanerTest("(x*3)/2","1.5*x");
    cleanerTest("(3/2)*x","1.5*x");
    cleanerTest("(3/x)*2","6/x");
    cleanerTest("(x/2)*3","1.5*x");

    cleanerTest("x/(2*3)","x/6");
    cleanerTest("3/(x*2)","1.5/x");
    cleanerTest("3/(2*x)","1.5/x");
    cleanerTest("x*(3/2)","1.5*x");
    cleanerTest("3*(x/2)","1.5*x");
    cleanerTest("3*(2/x)","6/x");
    cleanerTest("x/(3/2)","x/1.5");
    cleanerTest("2/(x/3)","6/x");
    cleanerTest("3/(2/x)","1.5*x");
    cleanerTest("(3/2)/x","1.5/x");
    cleanerTest("(3/x)/2","1.5/x");
    cleanerTest("(x/3)/2","x/6");

    cleanerTest("x*(3+2)","5*x");
    // A numeric factor is distributed over a sum, e.g. 3*(x+2) gives 3*2=6 plus 3*x, printed
    // "6+3*x".
    cleanerTest("3*(x+2)","6+3*x");
    cleanerTest("3*(2+x)","6+3*x");
    cleanerTest("(3+2)*x","5*x");
    cleanerTest("(3+x)*2","6+2*x");
    cleanerTest("(x+3)*2","6+x*2");

    cleanerTest("x*(3-2)","x");
    cleanerTest("3*(x-2)","-6+3*x");
    cleanerTest("3*(2-x)","6-3*x");
    cleanerTest("(3-2)*x","x");
    cleanerTest("(3-x)*2","6-2*x");
    cleanerTest("(x-3)*2","-6+2*x");

    cleanerTest("3+(x/4)","3+x/4");
    cleanerTest("2*(x/4)","0.5*x");

    cleanerTest("(2*(3+(x/4)))","6+0.5*x");
    cleanerTest("1+(2*(3+(x/4)))","7+0.5*x");
    cleanerTest("((3+(x/4))*2)+1","7+0.5*x");
    cleanerTest("(x/2)*3","x*1.5");
  }
  
  @Test
  public void testExpand() throws ParseException
  {
    // Only parse and expand run here, with no clean, and the exact string is compared, so
    // constants print in decimal form such as 2.0.
    Node r = xj.parse("(x+1)*(x-1)");
    Node n = xj.expand(r);
    Assertions.assertEquals("-1.0+x^2.0",xj.toString(n));
  }
  
  @Test
  public void testVariableReuse() throws Exception
  {
    if(PRINT_RESULTS) System.out.println("\nTesting variable reuse");
    // x=3 gives y:=x^2 as 9 and z:=y+x as 12; these stored trees are evaluated again below.
    parseProcCleanEval("x=3", 3.0);
    Node y = parseProcCleanEval("y:=x^2", 9.0);
    Node z = parseProcCleanEval("z:=y+x", 12.0);
    
    // With x now 4, evaluating the stored trees gives y=16 and z=16+4=20.
    xj.addVariable("x",4.0);
    if(PRINT_RESULTS) System.out.println("j.setVarValue(\"x\",Double.valueOf(4));");
    if(PRINT_RESULTS) System.out.println("j.getVarValue(y): "+xj.getVariableValue("y"));
    myAssertEquals("eval y eqn","16.0",xj.evaluate(y).toString());
    if(PRINT_RESULTS) System.out.println("j.getVarValue(y): "+xj.getVariableValue("y"));
    myAssertEquals("eval z eqn","20.0",xj.evaluate(z).toString());

    // After values are cleared and x is set to 5, calcVarValue works y and z out from their
    // equations: 25 and 30.
    xj.getVariableTable().clearValues();
    xj.addVariable("x",Double.valueOf(5));
    if(PRINT_RESULTS) System.out.println("j.setVarValue(\"x\",Double.valueOf(5));");
    myAssertEquals("j.findVarValue(y)","25.0",xj.calcVarValue("y",false).toString());
    myAssertEquals("j.findVarValue(z)","30.0",xj.calcVarValue("z",false).toString());

    xj.getVariableTable().clearValues();
    xj.addVariable("x",Double.valueOf(6));
    if(PRINT_RESULTS) System.out.println("j.setVarValue(\"x\",Double.valueOf(6));");
    // check z before y
    myAssertEquals("j.findVarValue(z)","42.0",xj.calcVarValue("z",false).toString());
    myAssertEquals("j.findVarValue(y)","36.0",xj.calcVarValue("y",false).toString());
    
    // Setting x through a parsed assignment also updates what the stored trees see: 7^2=49 and
    // 49+7=56.
    parseProcCleanEval("x=7",7.0);
    myAssertEquals("eval y eqn","49.0",xj.evaluate(y).toString());
    myAssertEquals("eval z eqn","56.0",xj.evaluate(z).toString());
  }
  
  // testing multiple calls to continueParsing
  @Test
  public void testReentrant() throws Exception
  {
    // The text holds three statements; the semicolon inside the // comment must not split a
    // statement, so the third call still returns x+y=3, and a fourth call returns null.
    xj.initMultiParse("x=1; // semi-colon; in comment\n y=2; z=x+y;");
    myAssertEquals("x=1; ...","1.0",calcValue(xj.continueParsing()).toString());
    myAssertEquals("..., y=2; ...","2.0",calcValue(xj.continueParsing()).toString());
    myAssertEquals("..., z=x+y;","3.0",calcValue(xj.continueParsing()).toString());
    Assertions.assertNull(xj.continueParsing(),"empty string ");
  }
  
  @Override
  @Test
  public void testFormat() throws Exception
  {
    // The DecimalFormat object is handed to the print visitor before it is configured, so the
    // later settings reach the printer through that shared object.
    DecimalFormat nf = new DecimalFormat();
    xj.getPrintVisitor().setNumberFormat(nf);
    // At most three fraction digits and no forced ones: 10 and 0 print without a fraction, 0.1111
    // becomes 0.111, and 0.9999 rounds to 1.
    nf.setMaximumFractionDigits(3);
    nf.setMinimumFractionDigits(0);
    // getDecimalFormatSymbols returns a copy, so the changed symbols take effect only after
    // setDecimalFormatSymbols.
    DecimalFormatSymbols symbols = nf.getDecimalFormatSymbols();
    symbols.setInfinity("Infinity");
    symbols.setNaN("NaN");
    nf.setDecimalFormatSymbols(symbols);
    
    String t1 = "[10,0,0.1,0.11,0.111,0.1111]";
    String r1 = xj.toString(xj.parse(t1));
    String t2 = "[0.9,0.99,0.999,0.9999]"; 
    String r2 = xj.toString(xj.parse(t2));
    myAssertEquals(t1,r1,"[10,0,0.1,0.11,0.111,0.111]");
    myAssertEquals(t2,r2,"[0.9,0.99,0.999,1]");
    
    if(PRINT_RESULTS) xj.println(xj.parse("[0,1,i,1+i]"));
    // Output under COMPLEX_I mode is only printed; the one check is that the evaluated sum casts
    // to Complex.
    xj.getPrintVisitor().setMode(PrintVisitor.COMPLEX_I,true);
    if(PRINT_RESULTS) xj.println(xj.clean(xj.parse("(2+i)+(1+i)")));
    Complex c = (Complex) calcValue("(2+i)+(1+i)");
    if(PRINT_RESULTS) System.out.println(c.toString(nf,true));
    
  }
  
  @Test
  public void testVarInEqn() throws Exception
  {
    Node r = xj.parse("a+b+c+d");
    // getVarsInEquation returns only the variables that appear directly in this tree.
    Set vset = xj.getVarsInEquation(r);
    Assertions.assertTrue(vset.contains(xj.getVariableTable().getVariable("a")),"Does not contain a");
    Assertions.assertTrue(vset.contains(xj.getVariableTable().getVariable("b")),"Does not contain b");
    Assertions.assertTrue(vset.contains(xj.getVariableTable().getVariable("c")),"Does not contain c");
    Assertions.assertTrue(vset.contains(xj.getVariableTable().getVariable("d")),"Does not contain d");
    
    // "a+b t" uses implicit multiplication; these ":=" assignments give x, y, f and g equations so
    // the recursive search below can follow them.
    xj.preprocess(xj.parse("x:=a+b t"));
    xj.preprocess(xj.parse("y:=c+d t"));
    xj.preprocess(xj.parse("f:=x*y"));
    xj.preprocess(xj.parse("g:=x+y"));
    r = xj.parse("f+g");
    r = xj.preprocess(r);
    
    // The asserted order puts each variable after the variables its equation uses (a, b, t before
    // x; x and y before f), and lists each variable once, so x and y are not repeated for g.
    List<XVariable> lst = xj.recursiveGetVarsInEquation(r, new ArrayList<>());
    List<XVariable> can = new ArrayList<>();
    can.add((XVariable)xj.getVariable("a"));
    can.add((XVariable)xj.getVariable("b"));
    can.add((XVariable)xj.getVariable("t"));
    can.add((XVariable)xj.getVariable("x"));
    can.add((XVariable)xj.getVariable("c"));
    can.add((XVariable)xj.getVariable("d"));
    can.add((XVariable)xj.getVariable("y"));
    can.add((XVariable)xj.getVariable("f"));
    can.add((XVariable)xj.getVariable("g"));
    
    if(PRINT_RESULTS) System.out.println(lst.toString());

    myAssertEquals("Bad element seq", can, lst);
  }
  
  @Test 
  public void testUndecVar() throws JepException
  {
    xj.setAllowUndeclared(true);
    // Passes if parsing and preprocessing names never declared throw nothing.
    Node root = xj.parse("zap * biff * gosh");
    xj.preprocess(root);
  }
  
  @Test
  public void testTreeBuild() throws Exception
  {
    xj.setAllowUndeclared(true);
    NodeFactory nf = xj.getNodeFactory();
    OperatorTableI ot = xj.getOperatorTable();
    // Builds 3*x+5 straight from nodes without parsing; the tree is discarded, so the test only
    // checks that building, including the undeclared x, throws nothing.
    nf.buildOperatorNode(ot.getAdd(),
      nf.buildOperatorNode(ot.getMultiply(),
        nf.buildConstantNode(Double.valueOf(3)),
        nf.buildVariableNode("x")
        ),
      nf.buildConstantNode(Double.valueOf(5))
    );
  }
  
  @Test
  public void testSub() throws Exception
  {
    Node r,n,t,s;
    
    String eq = "a+b*c+sin(b)";
    r = xj.parse(eq);
    // deepCopy keeps r unchanged so the second substitution starts again from the original tree.
    n = xj.deepCopy(r);
    t = xj.parse("x^2");
    n = xj.substitute(n, "a", t);
    myAssertEquals("substitution","x^2.0+b*c+sin(b)",xj.toString(n));
    
    n = xj.deepCopy(r);
    // The equation form replaces every b, including the argument of sin.
    t = xj.parse("b=x^2");
    n = xj.substitute(n, t);
    myAssertEquals("substitution","a+x^2.0*c+sin(x^2.0)",xj.toString(n));
    
    xj.addStandardConstants();
    r = xj.parse("x + pi/2");
    // pi becomes a constant node holding Math.PI, so the tree is x + (PI/2) with an ASTConstant in
    // the divide.
    s = xj.substituteConstantVariables(r);
    Assertions.assertEquals(xj.getOperatorTable().getAdd(), s.getOperator());
    Assertions.assertEquals("x",s.jjtGetChild(0).getName());
    Assertions.assertEquals(xj.getOperatorTable().getDivide(), s.jjtGetChild(1).getOperator());
    Assertions.assertTrue(s.jjtGetChild(1).jjtGetChild(0) instanceof ASTConstant);
    Assertions.assertEquals(java.lang.Double.valueOf(Math.PI), s.jjtGetChild(1).jjtGetChild(0).getValue());
    
    // Cleaning folds PI/2 into one constant and puts it as the first child, with x second.
    s = xj.clean(s);
    Assertions.assertEquals(xj.getOperatorTable().getAdd(), s.getOperator());
    Assertions.assertEquals("x",s.jjtGetChild(1).getName());
    Assertions.assertTrue(s.jjtGetChild(0) instanceof ASTConstant);
    Assertions.assertEquals(Double.valueOf(Math.PI/2), s.jjtGetChild(0).getValue());
    
  }

  @Override
  @Test
  public void testNull() throws Exception
  {
    // Reruns the inherited null checks under this parser configuration.
    super.testNull();
  }
  
  
  // symbolic matrix form
  @Test
  public void testSymbolicAssign() throws Exception
  {
    DoubleMatrixFactory dmf = new DoubleMatrixFactory();
    // The list and element operators are given implementations backed by DoubleMatrixFactory so
    // that symbolic vectors and matrices can be assigned element by element.
    jep.getOperatorTable().getList().setPFMC(new MatrixList(dmf));
    jep.getOperatorTable().getEle().setPFMC(new MatrixEle(dmf,new DoubleMatrixField(dmf)));
    processCleanTestString("u:=[a,b,c]","u:=[a,b,c]");
    // Indexing is one-based: u[1]:=x replaces a, and eqn(u) then shows [x,b,c]; index constants
    // print as 1.0.
    processCleanTestString("u[1]:=x","u[1.0]:=x");
    processCleanTestString("eqn(u)","[x,b,c]");
    processCleanTestString("m:=[[a,b,c],[d,e,f],[g,h,i]]","m:=[[a,b,c],[d,e,f],[g,h,i]]");
    // m[2][3] replaces the element in row 2, column 3 (f with z), while m[2]:= on the next lines
    // replaces the whole second row.
    processCleanTestString("m[2][3]:=z","m[2.0][3.0]:=z");
    processCleanTestString("eqn(m)","[[a,b,c],[d,e,z],[g,h,i]]");
    processCleanTestString("m[2]:=[x,y,z]","m[2.0]:=[x,y,z]");
    processCleanTestString("eqn(m)","[[a,b,c],[x,y,z],[g,h,i]]");
  }
}
