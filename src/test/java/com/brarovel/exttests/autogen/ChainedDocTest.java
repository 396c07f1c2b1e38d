/*
 * Builds Jep instances in which list functions can be applied after a '.' (the chained form), then
 * runs expression scripts and checks each result's string form. Two setups are used: ready-made
 * ChainedOperatorTable and ChainedFunctionSet components, or a StandardOperatorTable2 and
 * ConfigurableParser configured by hand. Scripts are fed through initMultiParse and read one
 * statement at a time with continueParsing, so later statements can use variables and functions
 * that earlier statements defined. After new functions or operators are registered,
 * reinitializeComponents is called before expressions that use them are parsed.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableBinaryFunctionSwapped;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainableGeneralFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedBinaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedFunctionSet;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.lambda.Append;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.Iterate;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.SendTo;
import com.brarovel.extensions.lambda.Sort;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Comparator;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Tests from the documentation for the chained library. */
@Tag("lambda")
public class ChainedDocTest {

  /** Do not print tests if environment variable 'DO_NOT_PRINT_TESTS' is set. */
  public static final boolean PRINT_RESULTS = (System.getenv("DO_NOT_PRINT_TESTS") == null);

  /** Adding chained functions to a standard Jep. */
  @Test
  public void test1() throws com.brarovel.jep.JepException {
    // Only registers functions, so the test passes as long as construction and registration throw
    // nothing.
    com.brarovel.jep.Jep jep = new com.brarovel.jep.Jep();
    jep.addFunction("map", new ChainedBinaryFunction(new LambdaMap()));
    jep.addFunction("fold", new ChainedBinaryFunction(new Fold()));
    // 0.0 is the starting value for the Add fold; test3's [1..5] . filter(x=>x%2==0) . sum() gives
    // 6.0, which is 2+4 with nothing added.
    jep.addFunction("sum", new ChainedUnaryFunction(
        new TerminalNaryBinaryFunction(new Add(), 0.0d)));
    // Rebuilds the components so the parser knows the names added so far; the same call is
    // repeated after toInt is added.
    jep.reinitializeComponents();

    // Each element is cast to Number and truncated with intValue, so a non-numeric element throws
    // ClassCastException.
    jep.addFunction("toInt",
        new ChainedUnaryFunction(new ExternalMap(
            UnaryFunction.instanceOf((Object o) -> ((Number) o).intValue()))));
    jep.reinitializeComponents();
  }


  /** Tests from main doc. */
  @Test
  public void test2() throws JepException {
    ChainedOperatorTable table =
        new ChainedOperatorTable(
            "=>", // LambdaDefineToken,
            "..", // RangeToken,
            "->", // SendToToken,
            true); // function chaining
    // set up parser with range operator
    ConfigurableParserWithRange range = new ConfigurableParserWithRange("..");
    // use ChainedFunctionSet to allow function chaining
    ChainedFunctionSet set = new ChainedFunctionSet();
    // standard list processor gives access to standard vector functions like MAKEVECTOR/MAKESET
    StandardListProcessor processor = new StandardListProcessor();

    // The range-aware parser must use the same ".." token as the table so that [1..5] is read as a
    // range.
    Jep jep = new Jep(table, range, // add range operator configurable parser
        set, processor);

    // note the '.' operator forces apply/chained operations
    jep.initMultiParse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y);\n"
        + "fold([x,y]=>x+y, map(x=>x^2, [1..5]));\n");

    // Only the first statement of the script is read and evaluated before initMultiParse is called
    // again; it gives 1+4+9+16+25 = 55.
    Node node = jep.continueParsing();
    jep.println(node);
    Object o = jep.evaluate(node);
    Assertions.assertEquals(55d, o);

    jep.initMultiParse("Insert = [a, seq] => a . append(seq);\n"
        + "[1..5] . chained(Insert,6);\n");

    // The first statement stores a lambda in the variable Insert, so it is evaluated only for that
    // side effect.
    node = jep.continueParsing();
    jep.println(node);
    jep.evaluate(node);

    node = jep.continueParsing();
    jep.println(node);
    o = jep.evaluate(node);
    // The chained value becomes the last argument: a=6 and seq=[1..5], so 6 . append([1..5]) gives
    // 6 followed by 1 to 5.
    Assertions.assertEquals("[6.0, 1.0, 2.0, 3.0, 4.0, 5.0]".trim(), o.toString());


    // The arguments are the name, a lambda body, a description and a property string; 'Chained'
    // lets sq be called after a '.'.
    String defineFunSq =
        "define('sq',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained');\n";

    node = jep.parse(defineFunSq);
    if (PRINT_RESULTS)
      jep.println(node);
    jep.evaluate(node);

    String defineExp =
        "define('**', [x,y] => x^y, 'power', 'Operator,Left,Binary,Prec=*');\n";

    node = jep.parse(defineExp);
    if (PRINT_RESULTS)
      jep.println(node);
    jep.evaluate(node);

    // '**' must reach the parser before 2**3 is parsed at the next step.
    jep.reinitializeComponents();

    jep.initMultiParse("[1..3] . sq();\n2**3;\n");

    node = jep.continueParsing();
    if (PRINT_RESULTS)
      jep.println(node);
    o = jep.evaluate(node);
    if (PRINT_RESULTS)
      System.out.println("\t" + o);
    // sq maps x^2 over [1,2,3].
    Assertions.assertEquals("[1.0, 4.0, 9.0]", o.toString());

    node = jep.continueParsing();
    if (PRINT_RESULTS)
      jep.println(node);
    o = jep.evaluate(node);
    if (PRINT_RESULTS)
      System.out.println("\t" + o);
    Assertions.assertEquals("8.0", o.toString());


    // Fact n multiplies 1..n starting from 1, and E sums 1/Fact(x) for x from 0 to 18; the terms
    // left out are under 1e-17 in total, well inside the 1e-15 tolerance.
    String factorials = "Fact = n => [1..n] . reduce(1,[x,y]=>x*y);\n"
        + "E = [0..18] .  map(x=>1/apply(Fact,x)) . sum();\n";

    jep.initMultiParse(factorials);

    // The first statement defines Fact and the second computes E; only the second value is kept.
    o = jep.evaluate(jep.continueParsing());

    o = jep.evaluate(jep.continueParsing());

    Assertions.assertEquals(Math.E, (Double) o, 1e-15);

    // A sieve: rmMul drops multiples of w but keeps w itself. Indexing starts at 1 (seq[1] is 2),
    // so PrimeBuild removes multiples of 2, 3, 5 and 7 and stops at 11, because 121 > N.
    String primePlay =
        "N = 100;\n" + "candidates = [2..N];\n"
            + "define('rmMul', [w,seq] => seq . filter(x=> x%w!=0 || x==w),\n"
            + "'rm multiples', 'Function,Chained');\n"
            + "PrimeBuild = [n,seq] =>\nseq[n]^2 > N\n? seq\n: seq . rmMul(seq[n]) . " + "chained(PrimeBuild,n+1);\n"
            + "apply(PrimeBuild,1,candidates);\n";


    jep.initMultiParse(primePlay);

    // Runs until continueParsing returns null, so o ends up holding the value of the last
    // statement, the apply call.
    while ((node = jep.continueParsing()) != null) {
      if (PRINT_RESULTS)
        jep.println(node);
      o = jep.evaluate(node);
    }

    String primesTo100 =
            "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41" +
                    ".0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89" +
                    ".0, 97.0]";
    Assertions.assertEquals(primesTo100, o.toString());

    if (PRINT_RESULTS)
      System.out.println("\t" + o.toString());


    // The state is a pair [seq,i], and each step removes multiples of seq[i] and moves to i+1. The
    // condition tests the element just used, seq[i-1], or seq[1] on the first pass. last() takes
    // the final pair, and apply keeps only seq.
    jep.initMultiParse("iterate(\n" + "[candidates,1],\n"
        + "[[seq,i]]=>[seq . rmMul(seq[i]), i+1],\n" + "[[seq,i]]=>(seq[i>1?i-1:1])^2 <= N )\n"
        + ". last() . apply([[seq,n]]=>seq);\n");

    while ((node = jep.continueParsing()) != null) {
      if (PRINT_RESULTS)
        jep.println(node);
      o = jep.evaluate(node);
    }

    Assertions.assertEquals(primesTo100, o.toString());

    if (PRINT_RESULTS)
      System.out.println("\t" + o.toString());

    // Later definitions use operators from earlier ones: ∩, ∪ and ⊂ call ∈, and === calls ⊂.
    String setDefs =
        "define('\u2208',\n[a,s] => s.anyMatch(v=>a==v),\n'element contained in set', 'Operator,Binary,Prec===');\n"
            + "define('\u2229',\n[s1,s2] => s1 . filter(u=>u \u2208 s2),\n'intersection of two sets', 'Operator,Binary,Left,Prec=*');\n"
            + "define('\u222a',\n[s1,s2] => s1 . append(s2 . filter(v=>!(v \u2208 s1) )),\n'union of two sets', 'Operator,Binary,Left,Prec=+');\n"
            + "define('union', [s1,s2] => s1. append(s2) . distinct(),\n'union of two sets', 'Function,Chained');\n"
            + "define('\u2282',\n[s1,s2] => s1 . allMatch(u=>u \u2208 s2),\n's1 subset of s2', 'Operator,Binary,Prec===');\n"
            + "define('===',\n[s1,s2] => s1 \u2282 s2\n&& s2 \u2282 s1,\n'set equality', 'Operator,Binary,Prec===');\n";

    jep.initMultiParse(setDefs);
    while ((node = jep.continueParsing()) != null) {
      if (PRINT_RESULTS)
        jep.println(node);
      o = jep.evaluate(node);
      // Reinitializing after each definition lets the next statement parse the operator that was
      // just defined.
      jep.reinitializeComponents();
    }



    // Result order follows the first operand: V ∪ U keeps V and then adds 1, 2 and 3 from U. U .
    // union(V) passes U last, so s1=V, and distinct gives the same order.
    String setProcess = "U = [1..5];\n" + "V = [4..7];\n" + "3 \u2208 U;\n" + "6 \u2208 U;\n"
        + "U \u2229 V;\n" + "U \u222a V;\n" + "V \u222a U;\n" + "U . union(V);\n"
        + "U \u2229 V \u2282 U;\n" + "U \u2282 U \u222a V;\n" + "V \u222a U === U \u222a V;\n";
    String setAnswers = "[1.0, 2.0, 3.0, 4.0, 5.0]\n" // U
        + "[4.0, 5.0, 6.0, 7.0]\n" // V
        + "true\n" // 3 ∈ U
        + "false\n" // 6 ∈ U;
        + "[4.0, 5.0]\n" // U∩V
        + "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0]\n" // U∪V
        + "[4.0, 5.0, 6.0, 7.0, 1.0, 2.0, 3.0]\n" // V∪U
        + "[4.0, 5.0, 6.0, 7.0, 1.0, 2.0, 3.0]\n" // U.union(V)
        + "true\n" // U∩V⊂U;
        + "true\n" // U⊂U∪V;
        + "true\n"; // V∪U === U∪V;
    jep.initMultiParse(setProcess);
    // One expected line per statement, including the values of the two assignments.
    String[] expLines = setAnswers.split("\\n");
    for (int i = 0; i < expLines.length; ++i) {
      node = jep.continueParsing();
      jep.println(node);
      o = jep.evaluate(node);
      System.out.println("\t" + o);
      Assertions.assertEquals(expLines[i], o.toString());
    }

    // table operations on lists of [key,value] pairs and gaps between elements of a sequence
    String defineMapGetPut = "Put = [[key,val],table] => table\n"
        + ". filter([[k,v]]=>k!=key)\n. append([[key,val]]);\n"
        + "GetOr = [key,default,table] => table\n"
        + ". firstMatchOr([[k,v]] => k==key, [key,default])\n"
        + ". apply([[k,v]] => v);\n"
        + "Inc = [key,table] => table\n"
        + ". chained(Put, [key, table.chained(GetOr,key,0.0)+1] );\n"
        + "Gaps = seq => seq.map(p=> seq.map(q=>q-p))\n" + ". flatten()\n. filter(x=>x>1);\n";
    // Put drops any pair with the same key and appends the new one. GetOr falls back to
    // [key,default]. Inc adds 1 to a count that defaults to 0. Gaps keeps every difference q-p
    // greater than 1.
    jep.initMultiParse(defineMapGetPut);
    while ((node = jep.continueParsing()) != null) {
      if (PRINT_RESULTS)
        jep.println(node);
      o = jep.evaluate(node);
      jep.reinitializeComponents();
    }

    String counting = "primes = [2, 3, 5, 7, 11];\n"
        + "primes . chained(Gaps)\n"
        + ". reduce([], [table, gap] => table . chained(Inc, gap))\n"
        + ". sort([[k1,v1],[k2,v2]]=> k1-k2);\n";
    // For 2, 3, 5, 7 and 11, the differences greater than 1 are 3, 5, 9, 2, 4, 8, 2, 6 and 4.
    // Counting them gives 2→2, 3→1, 4→2, 5→1, 6→1, 8→1 and 9→1, sorted by key.
    String countingExp = "[2.0, 3.0, 5.0, 7.0, 11.0]\n" // list of primes
        + "[[2.0, 2.0], [3.0, 1.0], [4.0, 2.0], [5.0, 1.0], [6.0, 1.0], [8.0, 1.0], [9.0, 1.0]]\n";
    jep.initMultiParse(counting);
    expLines = countingExp.split("\\n");
    for (int i = 0; i < expLines.length; ++i) {
      node = jep.continueParsing();
      jep.println(node);
      o = jep.evaluate(node);
      System.out.println("\t" + o);
      Assertions.assertEquals(expLines[i], o.toString());
    }

    // Adds the dictionary functions treeMap, put and getOr used by the next script.
    DictionaryComponents dc = new DictionaryComponents(
        DictionaryComponents.Type.MAP_MISSING_VALUES, Boolean.FALSE);
    jep.setComponent(dc);

    // count the gaps using a tree map with put and getOr
    counting = "primes = [2,3,5,7,11,13,17,19];\n" + "index = treeMap();\n"
        + "primes . skip(1) . apply(Gaps)\n" + ". map(p=> put(index, p, getOr(index,p,0) +1) )\n"
        + ". last();\n" + "index;\n";

    // After skip(1), seven odd primes remain, and each of their 21 pairs differs by an even amount
    // of at least 2, so every pair is counted. The counts in the expected map add up to 21.
    countingExp = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0]\n" + "{}\n"
        + "3.0\n"
        + "{2.0=4.0, 4.0=3.0, 6.0=4.0, 8.0=3.0, 10.0=2.0, 12.0=2.0, 14.0=2.0, 16.0=1.0}\n";

    jep.initMultiParse(counting);
    expLines = countingExp.split("\\n");
    for (int i = 0; i < expLines.length; ++i) {
      node = jep.continueParsing();
      jep.println(node);
      o = jep.evaluate(node);
      System.out.println("\t" + o);
      Assertions.assertEquals(expLines[i], o.toString());
    }
  }


  /** Test of setting up chaining by hand. */
  @Test
  public void test3() throws JepException {
    // The same chaining as test2, set up by hand on a standard table and parser.
    OperatorTable2 table = new StandardOperatorTable2();

    // Replaces the dot operator's command so that a . f(...) is evaluated as a chained call.
    table.getDot().setPFMC(new ChainingOpPfmc());

    com.brarovel.jep.configurableparser.RangeOperator r =
        new com.brarovel.jep.configurableparser.RangeOperator("..", "[", "]", new LambdaRange(),
            16386);
    // The range operator is registered as the RANGE special operator together with the table's
    // list operator.
    table.addOperator(OperatorTable2.SpecialOperators.RANGE, r, table.getList());

    // The send-to and lambda-definition operators are inserted relative to the assignment
    // operator.
    table.insertOperator(new Operator("->", new SendTo(), 6), table.getAssign());
    table.insertOperator(new Operator("=>", new LambdaFunGenerator(), Operator.BINARY), table.getAssign());

    com.brarovel.jep.configurableparser.ConfigurableParser parser =
        new com.brarovel.jep.configurableparser.ConfigurableParser();
    parser.addHashComments();
    parser.addSlashComments();
    parser.addSingleQuoteStrings();
    parser.addDoubleQuoteStrings();
    parser.addWhiteSpace();
    // The alternative \d+\.(?!\.) stops "1..5" from being read as "1." followed by ".5", so ".."
    // stays a separate token.
    parser.addTokenMatcher(new NumberTokenMatcher(
        "((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?"));
    // ".." must be a symbol so that getSymbolToken("..") can pass it to the list-or-range grammar
    // matcher.
    parser.addSymbols("(", ")", "[", "]", ",", "..");
    parser.setImplicitMultiplicationSymbols("(", "[");
    parser.addOperatorTokenMatcher();
    parser.addIdentifiers();
    parser.addSemiColonTerminator();
    parser.addWhiteSpaceCommentFilter();
    parser.addBracketMatcher("(", ")");
    parser.addFunctionMatcher("(", ")", ",");
    ListOrRangeGrammarMatcher lgm = new ListOrRangeGrammarMatcher(parser.getSymbolToken("["),
        parser.getSymbolToken("]"), parser.getSymbolToken(","), parser.getSymbolToken(".."));
    parser.addGrammarMatcher(lgm);
    parser.addArrayAccessMatcher("[", "]");

    StandardListProcessor listProcessor = new StandardListProcessor();

    // Created only after the table and parser are fully configured.
    Jep jep = new Jep(table, parser, listProcessor);

    jep.addFunction("iterate", new Iterate());
    jep.addFunction("map", new ChainedBinaryFunction(new LambdaMap()));
    jep.addFunction("filter", new ChainedBinaryFunction(new Filter()));
    jep.addFunction("vsqrt", new ChainedUnaryFunction(new ExternalMap(new SquareRoot())));
    jep.addFunction("lsort", new ChainedBinaryFunction(new Sort()));
    // Casts every element to Double, so other element types throw ClassCastException.
    jep.addFunction("csort",
        new ChainedUnaryFunction(new ExternalSort(Comparator.comparingDouble(o -> (Double) o))));
    jep.addFunction("fsort",
        new ChainedUnaryFunction(new ExternalSort(new FieldComparator(new DoubleField()))));
    jep.addFunction("fold", new ChainedBinaryFunction(new Fold()));
    // reduce takes a start value and a lambda in addition to the sequence, so it uses the n-ary
    // wrapper.
    jep.addFunction("reduce", new ChainedNaryFunction(new Reduce()));
    jep.addFunction("sum", new ChainedUnaryFunction(
        new TerminalNaryBinaryFunction(new Add(), 0.0)));

    jep.reinitializeComponents();

    jep.initMultiParse("[1,2,3,4,5] . map(x=>x^2) . fold([x,y]=>x+y);\n"
        + "[1,2,3,4,5] . filter(x=>x%2==0) . sum();\n"
        + "[25,1,4,9,16] . vsqrt() . csort();\n" + "[1..5] . reduce(1,[x,y]=>x*y);\n");

    Object result = jep.evaluate(jep.continueParsing());
    Assertions.assertEquals(55d, result);

    result = jep.evaluate(jep.continueParsing());
    Assertions.assertEquals(6d, result);

    result = jep.evaluate(jep.continueParsing());
    String expected = "[1.0, 2.0, 3.0, 4.0, 5.0]";

    // vsqrt gives 5, 1, 2, 3, 4, and csort puts them in order.
    Assertions.assertEquals(expected, result.toString());

    result = jep.evaluate(jep.continueParsing());
    // 1*1*2*3*4*5 = 120.
    Assertions.assertEquals(120d, result);

    // Restores the plain dot operator, then overloads it: the chaining command is used only when
    // the right-hand child's command is a ChainedFunctionI, and Dot is used otherwise.
    table.getDot().setPFMC(new Dot());
    OverloadedOperator.extendOperator(table, new ChainingOpPfmc(), table.getDot(),
        node -> {
          // use chained if right hand side is a chained function
          Node rhs = node.jjtGetChild(1);
          PostfixMathCommandI impl = rhs.getPFMC();
          return (impl instanceof ChainedFunctionI);
        }, new EmptyOperatorTable.OperatorKey() {},
         new EmptyOperatorTable.OperatorKey() {},
         new EmptyOperatorTable.OperatorKey() {}); 
    
    // Dot now standard
    jep.reinitializeComponents();
    jep.initMultiParse("[1,2,3] . map(x=>x^2);\n" + "[1,2,3] . [4, 5, 6];\n");
    
    Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(jep.continueParsing()).toString());
    // The right-hand side is a list, so Dot computes 4+10+18 = 32.
    Assertions.assertEquals(32d, jep.evaluate(jep.continueParsing()));    
    
    // test generated overloading resolver
    OverloadResolver resolver = new OverloadResolver();
    // The resolver visits the parsed tree before evaluation; the result is not checked.
    Node node = jep.parse("[1..5] . fold([x,y]=>x+y)");
    resolver.visit(node);
    jep.evaluate(node);
    

    // chainable functions work both chained and as plain calls
    jep.addFunction("sum", new ChainableUnaryFunction(
        new TerminalNaryBinaryFunction(new Add(), 0.0)));
    // Chainable versions replace the chained ones under the same names, so each works both after
    // '.' and as a plain call.
    jep.addFunction("map", new ChainableBinaryFunction(new LambdaMap()));
    // [1..5] . append([6..10]) and append([1..5],[6..10]) both give 1 to 10.
    jep.addFunction("append", new ChainableBinaryFunctionSwapped(new Append()));
    jep.addFunction("fold", new ChainableBinaryFunction(new Fold()));
    // The predicate on the node's child count decides whether the chained or the plain Reduce is
    // used.
    jep.addFunction("reduce", new ChainableGeneralFunction(
        new ChainedNaryFunction(new Reduce()),
        new Reduce(), n -> n.jjtGetNumChildren() == 1));

    // Makes the replaced functions take effect before the next script is parsed.
    jep.reinitializeComponents();

    String chainedExpressions = 
        "[1,2,3,4,5] . map(x=>x^2);\n"
        + "map(x=>x^2,[1,2,3,4,5]);\n"
        + "[1..5] . fold([x,y]=>x+y);\n"
        + "fold([x,y]=>x+y, [1..5]);\n"
        + "[1..5] . reduce(1,[x,y]=>x*y);\n"
        + "reduce(1,[x,y]=>x*y, [1..5]);\n"
        + "[1..5] . sum();\n" + "sum([1..5]);\n"
        + "[1..5] . append([6..10]);\n" + "append([1..5],[6..10]);\n";

    String results = 
        "[1.0, 4.0, 9.0, 16.0, 25.0]\n"
        + "[1.0, 4.0, 9.0, 16.0, 25.0]\n" + "15.0\n"
        + "15.0\n" + "120.0\n"
        + "120.0\n" + "15.0\n" + "15.0\n"
        + "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]\n"
        + "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]\n";

    jep.initMultiParse(chainedExpressions);

    String[] expected_answers = results.split("\\n");
    // Expressions come in pairs, chained and plain, and both members of each pair must print the
    // same result.
    for (int i = 0; i < expected_answers.length; ++i) {
      Node n = jep.continueParsing();
      jep.println(n);
      Object answer = jep.evaluate(n);
      Assertions.assertEquals(expected_answers[i], answer.toString());
    }
  }

  /** Test from introduction. */
  @Test
  public void test4() throws JepException {
    // set up operator table with =>, .. and -> operators
    ChainedOperatorTable table = new ChainedOperatorTable("=>", "..", "->", true);
    // set up parser with range operator
    ConfigurableParserWithRange range = new ConfigurableParserWithRange("..");
    // use ChainableFunctionSet
    ChainableFunctionSet set = new ChainableFunctionSet();
    // standard list processor gives access to standard vector functions
    // like MAKEVECTOR/MAKESET
    StandardListProcessor processor = new StandardListProcessor();

    // Only builds the Jep, this time with ChainableFunctionSet; the test passes if the constructor
    // throws nothing.
    new Jep(table, range, // add range operator configurable parser
        set, processor);
  }
}
