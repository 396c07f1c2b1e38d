/*
 * Checks the structured-statement extension, in which a structured parser and a
 * StructuredEvaluator wrapping FastEvaluator let Jep run for, while and if blocks, break, continue
 * and statement sequences. testIntro runs ever larger programs on one Jep. Partway through it
 * switches to JavaOperatorTable for ++, +=, % and **, and it ends with a prime search whose list
 * is asserted. test_customGrammar builds a similar grammar by hand in MyStructuredParser,
 * declaring tokenizers, bracket matchers and statement rules, then runs a loop with continue.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.structure.BlockRule;
import com.brarovel.extensions.structure.ControlRule;
import com.brarovel.extensions.structure.ExpressionRule;
import com.brarovel.extensions.structure.JavaForRule;
import com.brarovel.extensions.structure.JavaIfRule;
import com.brarovel.extensions.structure.JavaWhileRule;
import com.brarovel.extensions.structure.LoopNode;
import com.brarovel.extensions.structure.PossiblyTerminatedExpressionRule;
import com.brarovel.extensions.structure.SequenceRule;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StatementRule;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.extensions.structure.StructuredParser;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.misc.functions.ExpandingEle;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Class containing tests that verify code snippets in the documentation.
 */
@Tag("lambda")
public class StructureDocTest {

  /**
   * Printing is on unless the DO_NOT_PRINT_TESTS environment variable is set, whatever its value.
   */
  public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;
  @Test
  public void testIntro() throws JepException {
    StandardStructuredParser jp = new StandardStructuredParser();
    StructuredEvaluator seval = new StructuredEvaluator(new FastEvaluator());
    Jep jep =  new Jep(jp, seval);

    // add or remove variables required within test
    jep.getVariableTable().remove("i");

    // A parse or evaluation failure in this first example only prints its message; the test
    // carries on.
    try {
      Node m = jep.parse("for(i=1;i<=10;i=i+1) x=x+i;");

      // x gets its starting value after parsing but before evaluation, which reads it in x=x+i;
      // from 0 the loop adds 1..10, totalling 55.
      jep.addVariable("x", 0.0);

      Object result = jep.evaluate(m);

      System.out.println(result);
    }
    catch(JepException e) {
      System.out.println(e.getMessage());
    }

    // The same loop appears as a bare statement, as a block with a terminated statement, and as a
    // block without the semicolon; x is never reset, so it keeps growing by 55 per run.
    String exs[] = "for(i=1;i<=10;i=i+1) x=x+i;\nfor(i=1;i<=10;i=i+1) { x=x+i; }\nfor(i=1;i<=10;i=i+1) { x=x+i }\n".split("\n");

    for(String ex: exs) {
      Node m = jep.parse(ex);
      Object result = jep.evaluate(m);
      System.out.println(result);
    }

    //tot=0;
    //for(i=1;i<=10;++i) tot+=i;

    jep.setComponent( new JavaOperatorTable());
    // The Java table makes ++i and tot+=i available; the sum is again 55.
    Node m = jep.parse("tot=0;for(i=1;i<=10;++i)    tot+=i;");
    Object result = jep.evaluate(m);
    System.out.println(result);

    //for(i=1;i<=10;++i) {
    //    if( i%2 ==0) {tot+=i;}
    //}

    m = jep.parse("for(i=1;i<=10;++i) {  if( i%2 ==0) {tot+=i;}}");
    // tot is reset before evaluation, after the parse above; only even i count, 2+4+6+8+10 = 30.
    jep.addVariable("tot", 0.0);
    result = jep.evaluate(m);
    System.out.println(result);

    //x=0; tot=0;
    //while(x++<100) {
    //  tot+=x;
    //}

    m = jep.parse("x=0; tot=0;\nwhile(x++<100) {\n  tot+=x;\n}");
    // The post-increment compares the old x and then adds one, so the body sees x = 1..100 and tot
    // reaches 5050.
    result = jep.evaluate(m);
    System.out.println(result);

    //tot=0;
    //for(i=1;i<=20;i=i+1) {
    //  if( i%2 ==0) continue;
    //  if( i>=10) break;
    //  tot+=i;
    //}tot;

    m = jep.parse("tot=0;\nfor(i=1;i<=20;i=i+1) {\n  if( i%2 ==0) continue;\n  if( i>=10) break;\n  tot+=i;\n}tot;\n");
    // continue skips even i, and break stops at i=10, so tot is 1+3+5+7+9 = 25, returned by the
    // trailing "tot;".
    result = jep.evaluate(m);
    System.out.println(result);

    //N = 100;
    //primes = [2];
    //size=1;
    //for(i=3;i<=N;i+=2) {
    //  isPrime = true;
    //  for(j=1;j<=size;j++) {
    //    if(primes[j]**2>i)break;
    //    if(i%primes[j]==0) {
    //      isPrime = false;
    //      break;
    //    }
    //  }
    //  if(isPrime) {
    //    ++size;
    //    primes[size] = i;
    //  }
    //}
    //primes;

    jep.getOperatorTable().getEle().setPFMC(new ExpandingEle(0.0));

    // primes is indexed from 1, and writing primes[size] past the end grows the list through the
    // ExpandingEle set above. Candidates run over odd i and stop testing once primes[j] squared
    // exceeds i.
    m = jep.parse("N = 100;\nprimes = [2];\nsize=1;\nfor(i=3;i<=N;i+=2) {\nisPrime = true;\nfor(j=1;j<=size;j++) {\nif(primes[j]**2>i)\nbreak;\nif(i%primes[j]==0) {\nisPrime = false;\nbreak;\n}\n}\nif(isPrime) {\n++size;\nprimes[size] = i;\n}\n}\nprimes;\n");
    result = jep.evaluate(m);
    String actual = result.toString();

    // The 25 primes up to 100.
    Assertions.assertEquals(
        "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
        actual);
  }
  

  @Test
  public void test_customGrammar() throws Exception {

    // The Java operator table is given at construction here instead of through setComponent.
    StructuredEvaluator seval = new StructuredEvaluator(new FastEvaluator());
    Jep jep =  new Jep( new MyStructuredParser(), 
        new JavaOperatorTable(), seval);

    // add or remove variables required within test
    jep.getVariableTable().remove("i");

    // continue skips odd i, so tot sums 2+4+6+8+10 = 30.
    Object result = jep.evaluate(jep.parse("tot=0;\nfor(i=1;i<=10;i=i+1) {\n  if( i%2 ==1) continue;\n  tot+=i;\n}tot;\n"));

    System.out.println(result);
  }
  

  /**
   * A non-static inner class, so it is created from the test instance.
   */
  public class MyStructuredParser extends StructuredParser {
    private static final long serialVersionUID = 350L;

    /**
     * Keywords such as for and while are registered as symbols, so getSymbolToken can fetch them
     * below.
     */
    public MyStructuredParser() {
      //comments
      addSlashComments();
      //strings
      addDoubleQuoteStrings();
      //discard
      addWhiteSpace();
      //general numbers
      addExponentNumbers();
      //operators
      addOperatorTokenMatcher();
      //symbols 
      addSymbols("(", ")", "[","]", "{","}",",", ";", "for", "while", "break", "continue", "if", "else");
      //multiplication
      setImplicitMultiplicationSymbols("(", "[");
      //Identifiers
      addIdentifiers();
      //pre-process filter
      addWhiteSpaceCommentFilter();
      //matchers
      addBracketMatcher("(", ")");
      // Function calls and plain grouping both use round brackets with commas separating
      // arguments.
      addFunctionMatcher("(", ")", ",");
      addListMatcher("[","]", ",");
      // Square brackets serve both list literals and element access.
      addArrayAccessMatcher("[", "]");

      //Define tokens
      SymbolToken obs,cbs,obr,cbr,fo,wh,br,co,fi,el,sc;
      // Each string here must already be listed in addSymbols above.
      obs = getSymbolToken("(");
      cbs = getSymbolToken(")");
      obr = getSymbolToken("{");
      cbr = getSymbolToken("}");
      fo = getSymbolToken("for");
      wh = getSymbolToken("while");
      br = getSymbolToken("break");
      co = getSymbolToken("continue");
      fi = getSymbolToken("if");
      el = getSymbolToken("else");
      sc = getSymbolToken(";");

      //define rules
      //ExpressionRule: an expression
      ExpressionRule erul = new ExpressionRule();
      //PossiblyTerminatedExpressionRule: an expression  or an expression terminated by a semicolon
      PossiblyTerminatedExpressionRule pterul = new PossiblyTerminatedExpressionRule(erul,sc);

      //StatementRule expression or a nested Block
      StatementRule stru = new StatementRule();

      //SequenceRule: a list of statements
      SequenceRule seq =  new SequenceRule(stru);

      //Block statement
      stru.addRule(new BlockRule(obr, seq, cbr));

      //java if statement
      stru.addRule(new JavaIfRule(fi, obs, erul, cbs, stru, el));

      //java while statement
      stru.addRule(new JavaWhileRule(wh, obs, erul, cbs, stru));

      //java for loop statement
      stru.addRule(new JavaForRule(fo, obs, erul, sc, cbs, stru));

      //java break statement
      stru.addRule(new ControlRule(br, sc, LoopNode.ControlValues.BREAK));
      //java continue statement
      stru.addRule(new ControlRule(co, sc, LoopNode.ControlValues.CONTINUE));

      // The plain expression rule is added after the block, if, while, for, break and continue
      // rules. Since the same StatementRule is the body of if, while and for and the element of
      // the block sequence, statements nest to any depth.
      stru.addRule(pterul);

      //define the main rule
      setStructuredRules(seq);
    } 
  }
}
