/*
 * Builds a Jep instance with a configurable parser, range and lambda operators, a replaced dot
 * operator and a -> operator, then checks chained expressions in which a list flows left to right
 * through the registered functions. setUp runs before each test because every test parses and
 * evaluates with the shared jep field. The operator table and parser are built first and then
 * passed to the Jep constructor; only after that are the functions registered and the components
 * reinitialized. Each test parses a string, evaluates it, and compares the value or its string
 * form.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.Map;
import com.brarovel.extensions.lambda.Range;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChainedFunctionTest {

  Jep jep;
  protected ListProcessor lp;
  private OperatorTable2 optab;
  private ConfigurableParser cp;

  @BeforeEach
  void setUp() throws Exception {
    optab = new StandardOperatorTable2();
    
    // add an operator for the range syntax ..
    // first create the operator.
    Operator rangeOp = new RangeOperator("..", "[", "]", new Range(),
        16386);
    // insert into the operator table
    optab.insertOperator(OperatorTable2.SpecialOperators.RANGE,
        rangeOp, optab.getAssign());
    
    // add the lambda operator
    EmptyOperatorTable.OperatorKey key = new EmptyOperatorTable.OperatorKey() { };
    Operator lambdaOp = new Operator("=>", new LambdaFunGenerator(), Operator.BINARY);
    optab.insertOperator(key, lambdaOp, optab.getAssign());
    
    // The standard dot is removed and a new one is inserted under the same DOT key, so an
    // expression like a . f() evaluates through ChainingOpPfmc instead of the default dot.
    optab.removeOperator(OperatorTable2.SpecialOperators.DOT);
    optab.insertOperator(OperatorTable2.SpecialOperators.DOT, new Operator(".", new ChainingOpPfmc(), 6), optab.getPower());

    Operator sendTo = new Operator("->", new SendTo(), 6);
    optab.addOperator(sendTo, optab.getAssign());
    
    cp  = new ConfigurableParser();
    cp.addHashComments();
    cp.addSlashComments();
    cp.addSingleQuoteStrings();
    cp.addDoubleQuoteStrings();
    cp.addWhiteSpace();
    // The second alternative only takes a trailing dot when no second dot follows: "1.5" matches
    // the first alternative, but in "1..5" both dotted forms fail, so plain \d+ yields 1 and ".."
    // is left for the range symbol.
    String numberRegex = "((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?";
    cp.addTokenMatcher(new NumberTokenMatcher(numberRegex));
    // ".." has to be a symbol token so that getSymbolToken("..") can pass it to the list matcher
    // below.
    cp.addSymbols("(",")","[","]", ",","..");
    cp.setImplicitMultiplicationSymbols("(", "[");
    cp.addOperatorTokenMatcher();
    cp.addIdentifiers();
    cp.addSemiColonTerminator();
    cp.addWhiteSpaceCommentFilter();
    cp.addBracketMatcher("(", ")");
    cp.addFunctionMatcher("(", ")", ",");
    
    //list grammar matchers
    cp.addGrammarMatcher(new ListOrRangeGrammarMatcher(
        cp.getSymbolToken("["),
        cp.getSymbolToken("]"),
        cp.getSymbolToken(","),
        cp.getSymbolToken(".."),
        rangeOp
        ));
    
    //matches array syntax eg v[i]
    cp.addArrayAccessMatcher("[",  "]");
    
    //list processor
    lp = new StandardListProcessor();
    
    // new jep instance
    jep = new Jep(optab, cp, lp);
    
    //add functions
    jep.getFunctionTable().addFunction("map", new CurryiedBinaryFunction(new Map()));
    jep.getFunctionTable().addFunction("fold", new CurryiedBinaryFunction(new Fold()));
    jep.getFunctionTable().addFunction("filter", new CurryiedBinaryFunction(new Filter()));
    jep.getFunctionTable().addFunction("vsqrt",
        new CurryiedUnaryFunction(new VectorisedUnaryFunction(new SquareRoot())));
    jep.getFunctionTable().addFunction("vsum",
        new CurryiedUnaryFunction(new TerminalFunction(new Add())));
    jep.getFunctionTable().addFunction("tsum",
        new CurryiedUnaryFunction(new TerminalNaryBinaryFunction(new Add())));
    
    
    // Called last so that the rebuilt components see the operators and functions registered above.
    jep.reinitializeComponents();
  }

  @AfterEach
  void tearDown() throws Exception {
  }

  @Test
  void testBinary() throws JepException {
    // The squares of 1 to 5 are 1, 4, 9, 16 and 25, and folding them with addition gives 55.
    Node node = jep.parse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y)");
    Object res = jep.evaluate(node);
    Assertions.assertEquals(55.0, res, "sum squares");
  }
  
  @Test
  void testFilter() throws JepException {
    // Only even values pass, and the range yields doubles, so the list prints 2.0 rather than 2.
    Node node = jep.parse("[1..10] . filter(x=>x%2 ==0)");
    Object res = jep.evaluate(node);
    Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]", res.toString());
  }
  
  @Test
  void testSum() throws JepException {
    // The assignment stores the lambda in the variable Sum, and the next parse on the same jep
    // passes it to fold by name.
    Node node1 = jep.parse("Sum = [x,y]=>x+y");
    jep.evaluate(node1);
    
    Node node = jep.parse("[1..10] . fold(Sum)");
    Object res = jep.evaluate(node);
    Assertions.assertEquals(55.0, res);
  }
  
  @Test
  void testUnary()  throws JepException {
    // Squaring and then taking the square root of each element gives back 1 to 5 as doubles; the
    // space in "1 ..5" is dropped as whitespace.
    Node node = jep.parse("[1 ..5] . map(x=>x^2) . vsqrt()");
    Object res = jep.evaluate(node);
    System.out.println(res);
    Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]", res.toString());
  }
  
  @Test
  void testVSum()  throws JepException {
    // vsum wraps Add in a TerminalFunction, and 1 + 2 + … + 10 gives 55.
    Node node = jep.parse("[1..10] . vsum()");
    Object res = jep.evaluate(node);
    System.out.println(res);
    Assertions.assertEquals(55.0, res);
  }
  
  @Test
  void testTSum()  throws JepException {
    // tsum uses TerminalNaryBinaryFunction around the same Add and is expected to give the same 55
    // as vsum.
    Node node = jep.parse("[1..10] . tsum()");
    Object res = jep.evaluate(node);
    System.out.println(res);
    Assertions.assertEquals(55.0, res);
  }

  
  @Test
  void testSendTo() throws JepException {
    // x is added before parsing, and after evaluation the arrow is expected to have stored 55 in
    // it.
    jep.addVariable("x");
    Node node = jep.parse("[1..10] . tsum() -> x");
    jep.evaluate(node);
    Assertions.assertEquals(55.0, jep.getVariableValue("x"));
  }
}
