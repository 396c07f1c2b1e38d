/*
 * Exercises the stream extension of the Jep expression evaluator with JUnit 5. setUp builds a
 * fresh Jep from a stream operator table, a range-aware parser, a stream list processor, a stream
 * evaluator wrapped around FastEvaluator and the stream function set, then registers an endless
 * primes() source. Each test parses expression strings, evaluates them and compares the toString
 * of the result. Names created with define or assignment live in the shared jep field until the
 * next setUp, and many tests call reinitializeComponents after a define or addFunction before
 * parsing the new name. Nested groups swap in BigInteger, rational, matrix or character setups,
 * and the prime supplier classes feed iterator-backed stream sources.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedDefine;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.BigIntegerField;
import com.brarovel.extensions.field.implementations.BigIntegerNumberFactory;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.stream.StreamAppend;
import com.brarovel.extensions.stream.StreamCar;
import com.brarovel.extensions.stream.StreamClone;
import com.brarovel.extensions.stream.StreamCollector;
import com.brarovel.extensions.stream.StreamEvaluator;
import com.brarovel.extensions.stream.StreamExternalFilter;
import com.brarovel.extensions.stream.StreamExternalMap;
import com.brarovel.extensions.stream.StreamExternalSort;
import com.brarovel.extensions.stream.StreamFilter;
import com.brarovel.extensions.stream.StreamFirst;
import com.brarovel.extensions.stream.StreamFold;
import com.brarovel.extensions.stream.StreamFoldOr;
import com.brarovel.extensions.stream.StreamFunctionSet;
import com.brarovel.extensions.stream.StreamIterate;
import com.brarovel.extensions.stream.StreamLast;
import com.brarovel.extensions.stream.StreamLimit;
import com.brarovel.extensions.stream.StreamListProcessor;
import com.brarovel.extensions.stream.StreamMap;
import com.brarovel.extensions.stream.StreamMatrixListProcessor;
import com.brarovel.extensions.stream.StreamMinMax;
import com.brarovel.extensions.stream.StreamOperatorTable;
import com.brarovel.extensions.stream.FieldStreamRange;
import com.brarovel.extensions.stream.StreamRange;
import com.brarovel.extensions.stream.StreamReduce;
import com.brarovel.extensions.stream.StreamSendToStream;
import com.brarovel.extensions.stream.StreamSkip;
import com.brarovel.extensions.stream.StreamSort;
import com.brarovel.extensions.stream.StreamSourcePfmc;
import com.brarovel.extensions.stream.StreamTerminalFunction;
import com.brarovel.extensions.stream.StreamTerminalNaryBinaryFunction;
import com.brarovel.extensions.stream.StreamWhile;
import com.brarovel.extensions.stream.dictionary.StreamDictComponents;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.walkers.TestingVisitor;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.ServiceLoader;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Fixture state lives in the instance fields below. JUnit 5 creates a new instance for each test
 * method by default, and setUp rebuilds jep before each one, so definitions made in one test are
 * not seen by another.
 */
@Tag("lambda")
public class StreamTest {

    /**
     * Printing is on unless the environment variable DO_NOT_PRINT_TESTS is set to any value. It is
     * read once, when the class loads, so changing the environment later in a run has no effect.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;
    /**
     * Replaced by setUp before each test. The BigInteger, rational and matrix nested groups
     * replace it again with their own Jep, while the primes and character groups only add
     * functions to the one built here.
     */
    public Jep jep;
    /**
     * Kept so setUp can hand the same StreamListProcessor to the Jep constructor; the nested
     * setups overwrite it with their own processor.
     */
    protected ListProcessor lp;
    /**
     * Runtime class that list results are checked against: assertInstanceOf(ListType, ...)
     * requires a materialised stream to come back as a Vector, not just any List.
     */
    Class<?> ListType = Vector.class;

    /**
     * Adds the extensions message bundle to JepMessages; because the constructor runs for each
     * test instance, this happens before every setUp.
     */
    public StreamTest() {
        JepMessages.addBundle("com.brarovel.extensions.messages");
    }

    //@formatter:off
    @BeforeEach
    public void setUp() throws Exception {
        // The three symbols are the lambda arrow in x=>..., the range symbol in [1..5], and the
        // right-hand assignment used as expr->var in BPrimeBuilder and the counting test.
        StreamOperatorTable ot = new StreamOperatorTable("=>","..","->",true);
        // The parser is given the same '..' symbol as the operator table, so [a..b] parses as a
        // range; testRangeMap checks that the range operator's command is a StreamRange.
        ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
        StreamFunctionSet fs = new StreamFunctionSet();
        lp = new StreamListProcessor();
        // Wraps the plain FastEvaluator. StreamEvaluatorTest shows that evaluate returns a list
        // while eval returns the raw Stream, and testList reaches the wrapped evaluator through
        // getBase.
        StreamEvaluator sev = new StreamEvaluator(new FastEvaluator());
        jep = new Jep(ot,cp,lp,sev,fs);
        // The lambda creates a fresh Stream over a fresh PrimeSuplier whenever it is invoked. For
        // that reason repeated primes() calls in one test, as in test_clone, each see the sequence
        // from 2.0.
        jep.addFunction("primes",new StreamSourcePfmc(() -> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
        // Refreshes the components after addFunction, so the new primes entry is in place before
        // the first parse.
        jep.reinitializeComponents();
    }
    
    @Test
    public void test_carcdr() throws Exception {
        // The cast requires car in the stream function set to be a StreamCar, so its zero-length
        // behaviour can be set.
        StreamCar car = (StreamCar) jep.getFunctionTable().getFunction("car");
        // With the VALUE behaviour, car on an empty stream returns the configured zero-length
        // value instead of raising an error; the empty case below expects -1 in its result.
        car.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
        car.setZeroLengthValue(-1);

        // chained hands the whole stream to the lambda as seq. car(seq) yields the head 3.0 and
        // cdr(seq) yields the tail, giving [3.0, [4.0, 5.0, 6.0, 7.0]].
        Node n = jep.parse("[3..7] . chained(seq=>[car(seq),cdr(seq)])");
        Object res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[3.0, [4.0, 5.0, 6.0, 7.0]]",res.toString());

        // With cdr written first, car still yields the head 3.0, so the head does not depend on
        // which of the two runs first.
        n = jep.parse("[3..7] . chained(seq=>[cdr(seq),car(seq)])");
        res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[[4.0, 5.0, 6.0, 7.0], 3.0]",res.toString());

        // car(seq) gives 3.0 both times, but the two cdr(seq) results share one tail. The first
        // takes all four remaining elements, so the second comes out empty.
        n = jep.parse("[3..7] . chained(seq=>[car(seq),cdr(seq),car(seq),cdr(seq)])");
        res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[3.0, [4.0, 5.0, 6.0, 7.0], 3.0, []]",res.toString());

        // Here the first tail is cut to two elements, so the second cdr sees only the remaining
        // [6.0, 7.0]. The second chained step unpacks the four results with [[n,seq,k,seq2]] and
        // turns both tails into lists.
        n = jep.parse("[3..7] . chained(seq=>[car(seq),cdr(seq).limit(2),car(seq),cdr(seq)]) . chained([[n,seq,k,seq2]]=>[n,seq.toList(),k,seq2.toList()])");
        res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[3.0, [4.0, 5.0], 3.0, [6.0, 7.0]]",res.toString());

        // On empty input car falls back to the -1 set above and cdr gives an empty list; no
        // exception is raised.
        n = jep.parse("[] . chained(seq=>[car(seq),cdr(seq)])");
        res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[-1, []]",res.toString());

        // Same as the limited case, but without the unpacking step. The expected string is
        // identical, so the two tails appear as lists in the outer result either way.
        n = jep.parse("[3..7] . chained(seq=>[car(seq),cdr(seq).limit(2),car(seq),cdr(seq)])");
        res = jep.evaluate(n);
        System.out.println(res.toString());
        Assertions.assertEquals("[3.0, [4.0, 5.0], 3.0, [6.0, 7.0]]",res.toString());
    }

    @Test
    public void test_left_join() throws Exception {
        // leftJoin(m1,m2) takes each [k1,v1] row of m1 and keeps the m2 rows with the same key,
        // turning each into [k1,v1,v2]. When none match, apply substitutes the single row
        // [k1,v1,false]. flatten() then removes the per-row nesting. The last two define arguments
        // are a description and the kind 'Function'.
        Node left_join = jep.parse("define('leftJoin', [m1,m2] => m1 . map([[k1,v1]] =>   m2 . filter([[k2,v2]] => k1 == k2) . map([[k2,v2]]=>[k1,v1,v2]) . apply(list => count(list)>0 ? list : [[k1,v1,false]] ) ) . flatten() , 'Left join' , 'Function' )");
        jep.evaluate(left_join);
        // Refreshes the components so leftJoin is known before it is parsed below.
        jep.reinitializeComponents();
        if(PRINT_RESULTS)
            jep.println(left_join);
        Node mat1 = jep.parse("mat1 = [['x', 1.0], ['y', 2.0], ['z', 3.0]]");
        Object res = jep.evaluate(mat1);
        if(PRINT_RESULTS) {
            jep.println(mat1);
            System.out.println("\t"+res.toString());
        }
        
        Node mat2 = jep.parse("mat2 = [['x', 4.0], ['y', 5.0], ['y', 6.0]]");
        res = jep.evaluate(mat2);
        if(PRINT_RESULTS) {
            jep.println(mat2);
            System.out.println("\t"+res.toString());
        }
        
        Node jnode = jep.parse("leftJoin(mat1,mat2)");
        res = jep.evaluate(jnode);
        // Trace: x matches one m2 row (4.0); y matches two (5.0 and 6.0), so it yields two
        // triples; z matches none, so it gets false.
        Assertions.assertEquals("[[x, 1.0, 4.0], [y, 2.0, 5.0], [y, 2.0, 6.0], [z, 3.0, false]]",res.toString());
        if(PRINT_RESULTS) {
            jep.println(jnode);
            System.out.println("\t"+res.toString());
        }
    }

    @Test 
    public void test_table() throws JepException {
    	// Installs the stream dictionary components before the dictionary functions below are
    	// parsed.
    	jep.setComponent(new StreamDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, Boolean.FALSE));
    	
        // A tree map keeps its keys sorted, and that fixes the order of the rows that table
        // returns.
        Node n1 = jep.parse("dict = treeMap({ 'x' : [ 1, 2] , 'y' : [3,4] })");
        jep.evaluate(n1);
        // table turns each [k,v] entry into one row made of k followed by the elements of v, so
        // 'x' : [1,2] becomes [x, 1.0, 2.0].
        Node n2 = jep.parse("define('table', dict=> entries(dict) . map( [[k,v]] => k . append(v) ))");
        jep.evaluate(n2);
        jep.reinitializeComponents();
        Node n3 = jep.parse("table(dict)");
        Assertions.assertEquals("[[x, 1.0, 2.0], [y, 3.0, 4.0]]", jep.evaluate(n3).toString());
        
        // set(dict,v) stores the head of v as the key and the rest of v, collected into a list, as
        // the value; ['a',1,3] stores 'a' with [1,3].
        Node n4 = jep.parse("define('set', [dict,v] => put(dict,car(v), cdr(v).toList() ))");
        jep.evaluate(n4);
        jep.reinitializeComponents();
        
        // map runs set once per row. The value of the expression is discarded because only the
        // change to dict matters.
        Node n5 = jep.parse("[['a', 1, 3], ['y', 2, 3]] . map(v=>set(dict,v))");
        jep.evaluate(n5);
        
        Node n6 = jep.parse("table(dict)");
        // 'a' is new and sorts first, 'y' has been overwritten with [2,3], and 'x' is unchanged.
        Assertions.assertEquals("[[a, 1.0, 3.0], [x, 1.0, 2.0], [y, 2.0, 3.0]]", jep.evaluate(n6).toString());
    }

    @Test
    public void test_anyMatch() throws Exception {

        // None of 1, 3 and 5 is even, so anyMatch is false; in [1,2,3] below the 2 makes it true.
        Node n = jep.parse("[1,3,5] . anyMatch(x=> x%2==0)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(false,res);

        n = jep.parse("[1,2,3] . anyMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        // On an empty stream anyMatch is false, while allMatch and noneMatch further down are
        // true: the vacuous results.
        n = jep.parse("[] . anyMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(false,res);

        n = jep.parse("[1,3,5] . allMatch(x=> x%2==1)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        n = jep.parse("[5] . allMatch(x=> x%2==1)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        n = jep.parse("[1,2,3] . allMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(false,res);

        n = jep.parse("[5] . allMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(false,res);

        n = jep.parse("[] . allMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        n = jep.parse("[1,3,5] . noneMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        n = jep.parse("[1,2,3] . noneMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(false,res);

        n = jep.parse("[] . noneMatch(x=> x%2==0)");
        res = jep.evaluate(n);
        Assertions.assertEquals(true,res);

        // firstMatchOr returns the first element that passes the predicate, here 2.0. The second
        // argument is returned only when none passes, which includes the empty case, and it comes
        // back as a double although -1 was written as an integer.
        n = jep.parse("[1,2,3] . firstMatchOr(x=> x%2==0, -1)");
        res = jep.evaluate(n);
        Assertions.assertEquals(2.0,res);

        n = jep.parse("[1,3,5] . firstMatchOr(x=> x%2==0,-1)");
        res = jep.evaluate(n);
        Assertions.assertEquals(-1.0,res);

        n = jep.parse("[] . firstMatchOr(x=> x%2==0,-1)");
        res = jep.evaluate(n);
        Assertions.assertEquals(-1.0,res);
    }

    @Test
    public void test_dict_builders() throws Exception {
        // Installs the stream dictionary components, as in test_table, before treeMap, keys and
        // remove are parsed.
        jep.setComponent(new StreamDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, Boolean.FALSE));

        // Each tree below is passed through resolver.visit before it is evaluated; this resolver
        // is used without init(jep).
        OverloadResolver resolver = new OverloadResolver();
        // N is the sieve bound, and the expected list holds every prime up to 100.
        jep.setVariable("N",100);
        String expected = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]";

        Node apply = jep.parse("candidates = [2..N]");
        jep.evaluate(apply);

        // dict has one entry for each candidate 2..100. Only its keys matter: removing a key marks
        // that number as composite.
        Node sieve = jep.parse("dict = treeMap(candidates)");
        resolver.visit(sieve);
        jep.evaluate(sieve);
        if(PRINT_RESULTS)
            jep.println(sieve);

        // chRmMul(p,dict) removes every key that is a multiple of p other than p itself and
        // returns how many it removed. toList() collects the matching keys first, so the removals
        // run over a finished list rather than while keys(dict) is being scanned.
        Node RmMul = jep.parse("define('chRmMul', [p,dict] => keys(dict) . filter(x=> x%p==0 && x!=p) . toList() . map(x=>remove(dict,x)) . count(), 'chained rm mul')");
        resolver.visit(RmMul);
        jep.evaluate(RmMul);
        if(PRINT_RESULTS)
            jep.println(RmMul);

        jep.reinitializeComponents();

        // Sieve driver: n counts 1, 2, 3, ..., and the predicate, which also does the removing,
        // takes the n-th remaining key as p. Iteration goes on while a step removes something. 2,
        // 3, 5 and 7 remove multiples; 11 removes none, because its multiples up to 100 all have a
        // smaller factor, and that ends the stream. last() is there only to make the lazy stream
        // run.
        Node primeBuilderDict = jep.parse("iterate(1, n=>n+1, n=> chRmMul(keys(dict) . skip(n-1) .first(), dict) > 0) . last()");
        resolver.visit(primeBuilderDict);
        if(PRINT_RESULTS)
            jep.println(primeBuilderDict);
        jep.evaluate(primeBuilderDict);

        // After the sieve only primes remain as keys, in sorted order.
        Node result = jep.parse("keys(dict)");
        resolver.visit(result);
        Object list = jep.evaluate(result);
        if(PRINT_RESULTS) {
            jep.println(result);
            System.out.println("\t"+list);
        }
        Assertions.assertEquals(expected, list.toString());
    }

    @Test
    public void test_primes_builders() throws Exception {
        // Five different prime builders are checked against the same expected list; they share
        // candidates and N.
        OverloadResolver resolver = new OverloadResolver();
        jep.setVariable("N",100);
        String expected = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]";

        // candidates is the list 2..100 that each builder below starts from.
        Node apply = jep.parse("candidates = [2..N]");
        if(PRINT_RESULTS)
            jep.println(apply);
        jep.evaluate(apply);

        // RmMul(w,seq) keeps w itself and every element not divisible by w, collected into a list.
        Node RmMul = jep.parse("RmMul = [w,seq] => filter(x=> x==w || x%w!=0, seq).toList()");
        if(PRINT_RESULTS)
            jep.println(RmMul);
        jep.evaluate(RmMul);

        // getEle(i,seq) is 1-based: skip(i-1) then first(), so getEle(1) is the head. Because it
        // is defined as chained, seq.getEle(i) passes seq as the last parameter.
        Node getEle = jep.parse("define('getEle', [i,seq] => seq.skip(i-1).first(), 'get element i from seq', 'Function,Chained')");
        resolver.visit(getEle);
        if(PRINT_RESULTS)
            jep.println(getEle);
        jep.evaluate(getEle);

        // PrimeBuild(n,seq): the [].chained(lambda, arg) form binds k to the extra argument
        // getEle(n), the n-th survivor, and s to the empty list. If k^2 > N, seq is returned as it
        // stands; otherwise multiples of k are removed and the function recurses with n+1. For
        // N=100, k = 2, 3, 5 and 7 sieve, then k = 11 gives 121 > 100 and stops. seq is cloned at
        // each use because it is read more than once.
        Node primeBuilder = jep.parse("PrimeBuild = [n,seq] => [].chained([k,s] => k^2 > N ? clone(seq): clone(seq) . chained(RmMul,k). chained(PrimeBuild,n+1),clone(seq).getEle(n))");
        resolver.visit(primeBuilder);
        if(PRINT_RESULTS)
            jep.println(primeBuilder);
        jep.evaluate(primeBuilder);

        // apply calls the lambda with 1 and candidates as its two arguments.
        Node primeBuilder2 = jep.parse("apply(PrimeBuild,1,candidates)");
        if(PRINT_RESULTS)
            jep.println(primeBuilder2);
        Assertions.assertEquals(expected, jep.evaluate(primeBuilder2).toString());

        // Same stopping rule, written with 1-based list indexing list[n] inside apply instead of
        // getEle. After the first sieving step it continues through PrimeBuild with n+1.
        primeBuilder = jep.parse("PrimeBuild2 = [n,seq] => apply(list=> (list[n])^2 > N ? list: list . chained(RmMul,list[n]). chained(PrimeBuild,n+1),seq)");
        resolver.visit(primeBuilder);
        if(PRINT_RESULTS)
            jep.println(primeBuilder);
        jep.evaluate(primeBuilder);

        primeBuilder2 = jep.parse("apply(PrimeBuild2,1,candidates)");
        resolver.visit(primeBuilder2);
        if(PRINT_RESULTS)
            jep.println(primeBuilder2);
        Assertions.assertEquals(expected, jep.evaluate(primeBuilder2).toString());

        // rmMul is the chained-callable form of RmMul, so it can be written seq.rmMul(w).
        Node rmMul = jep.parse("define('rmMul', [w,seq] => seq . filter(x=> x==w || x%w!=0) . toList(),'rm muls', 'Function,Chained')");
        if(PRINT_RESULTS)
            jep.println(rmMul);
        jep.evaluate(rmMul);

        // Refreshes the components so getEle and rmMul can be used in method form in the next
        // parse.
        jep.reinitializeComponents();

        // The state is a pair [seq,i]; each step sieves seq by its i-th element and advances i.
        // The predicate squares the element at the previous index (index 1 when i is 1) and
        // compares it with N. The state sieved by 7 is still emitted, and the next state, whose
        // previous element is 11, ends the stream. last() takes the final pair and apply keeps
        // seq.
        String data = "iterate([candidates,1], [[seq,i]]=>[seq.rmMul(seq.getEle(i)),i+1], [[seq,i]]=>(seq.getEle(i>1?i-1:1))^2<N ) . last() . apply([[seq,n]]=>seq)";
        Node primeBuilder3 = jep.parse(data);
        if(PRINT_RESULTS)
            jep.println(primeBuilder3);
        Assertions.assertEquals(expected, jep.evaluate(primeBuilder3).toString());

        // reduce folds each n in 2..10, that is up to sqrt(100), into the list by removing its
        // multiples. A composite n such as 4 removes nothing new, so the result is unchanged.
        Node primeBuilderR = jep.parse("[2..sqrt(N)] . reduce(candidates,[seq,n]=>seq. chained(RmMul,n));");
        if(PRINT_RESULTS)
            jep.println(primeBuilderR);
        Assertions.assertEquals(expected, jep.evaluate(primeBuilderR).toString());

        // bprimes starts empty and is grown by BPrimeBuilder as a side effect.
        Node primes = jep.parse("bprimes=[]");
        if(PRINT_RESULTS)
            jep.println(primes);
        jep.evaluate(primes);

        // For each n, the inner chain looks through bprimes while p^2 < N for a divisor of n. Any
        // divisor maps to false, so firstOr(true) yields true only when none is found. Each
        // accepted n is appended and assigned back through ->bprimes. last() drives the stream so
        // that every element is processed, and its value is the final bprimes.
        Node bPrimeBuilder = jep.parse("BPrimeBuilder = seq=>seq.filter(  n=>bprimes.while(p=>p^2<N)\t.filter(p=>n%p==0)\t.map(x=>false)\t.firstOr(true)).map(n=>append(bprimes,n)->bprimes).last()");
        resolver.visit(bPrimeBuilder);
        if(PRINT_RESULTS)
            jep.println(bPrimeBuilder);
        jep.evaluate(bPrimeBuilder);

        Node primeBuilder4 = jep.parse("apply(BPrimeBuilder,candidates)");
        resolver.visit(primeBuilder4);
        if(PRINT_RESULTS)
            jep.println(primeBuilder4);
        Assertions.assertEquals(expected, jep.evaluate(primeBuilder4).toString());
    }

    @Test
    public void test_intersection() throws Exception {
        // Unlike the builders above, this resolver is initialised with jep before it visits any
        // tree.
        OverloadResolver resolver = new OverloadResolver();
        resolver.init(jep);

        // Intersection(s1,s2) keeps each u of s1 that is found in s2. A fresh clone(s2) is taken
        // for every u so each membership scan reads s2 from its start, and firstOr(false) ends a
        // scan at the first match.
        Node intersection = jep.parse("Intersection = [s1,s2] => s1 . filter(u=>clone(s2).filter(v=>u==v).map(x=>true).firstOr(false)).toList()");
        resolver.visit(intersection);
        jep.println(intersection);
        jep.evaluate(intersection);

        Node A = jep.parse("O=[1.0, 3.0]");
        jep.evaluate(A);
        Node B = jep.parse("P=[2.0, 3.0]");
        jep.evaluate(B);

        // chained passes the extra argument P as s1 and the stream O as s2, the same binding as
        // Insert in test_chained_two_args; the shared element is 3.0.
        Node n = jep.parse("O . chained(Intersection, P )");
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());
        System.out.println("\n----");

        n = jep.parse("P . chained(Intersection, O )");
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());
        System.out.println("\n----");

        // Both sides are streams here: primes below 5 give [2,3] and the odd numbers of 1..4 give
        // [1,3], so only 3.0 is shared. while stops the endless primes() source.
        n = jep.parse("primes().while(p=>p<5) . chained(Intersection, [1..4] . filter(x=>x%2==1))");
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());
    }

    @Test
    public void test_define_subset_seteq() throws Exception {
        OverloadResolver resolver = new OverloadResolver();
        resolver.init(jep);

        // contains(a,s) is true when some v of s equals a: map(x=>true) turns the first match into
        // true, and firstOr(false) covers the case of no match.
        Node step = jep.parse("define('contains', [a,s] => s.filter(v=>a==v).map(x=>true).firstOr(false), 'element contained in set', 'Function,Chained')");
        resolver.visit(step);
        if(PRINT_RESULTS)
            jep.println(step);
        jep.evaluate(step);

        // subsetOf(s2,s1) maps each element of s1 to whether s2 contains it, then returns false on
        // the first missing one and true otherwise. In a chained call such as A.subsetOf(C), the
        // stream A fills the last parameter s1 and C fills s2, so the call reads 'A is a subset of
        // C'.
        Node subset = jep.parse("define('subsetOf',[s2,s1] => clone(s1) . map(u=>clone(s2).contains(u)) .filter(x=>!x) . firstOr(true), 's1 subset s2', 'Function,Chained')");
        resolver.visit(subset);
        jep.println(subset);
        jep.evaluate(subset);

        // In chained form O.intersection(P) binds s1 to P and s2 to O, and the result keeps the
        // elements of P found in O.
        Node intersection = jep.parse("define('intersection', [s1,s2] => s1 . filter(u=>clone(s2).contains(u)) . toList(), 'intersection of two sets', 'Function,Chained')");
        resolver.visit(intersection);
        if(PRINT_RESULTS)
            jep.println(intersection);
        jep.evaluate(intersection);

        // union(s1,s2) returns s1 followed by the elements of s2 that s1 lacks. In chained form
        // the argument is s1, so O.union(P) gives P and then 1.0 from O: [2.0, 3.0, 1.0].
        Node union  = jep.parse("define('union', [s1,s2] => clone(s1) . append( s2 . filter(v=>! ( clone(s1) . contains(v))) . toList()) , 'union of two sets', 'Function,Chained')");
        resolver.visit(union);
        if(PRINT_RESULTS)
            jep.println(union);
        jep.evaluate(union);

        // Defines === as a binary operator that is true when each set is a subset of the other, so
        // element order does not matter and C === C2 is true. Each operand is cloned for each of
        // its two uses.
        Node seteq = jep.parse("define('===', [s1,s2] => (clone(s1) . subsetOf(clone(s2)))  && (clone(s2) . subsetOf(clone(s1))) , 'union of two sets', 'Operator,Binary')");
        resolver.visit(seteq);
        if(PRINT_RESULTS)
            jep.println(seteq);
        jep.evaluate(seteq);

        // Refreshes the components so the chained definitions and the === operator are known
        // before the next parses.
        jep.reinitializeComponents();

        Node A = jep.parse("A=[1.0, 3.0]");
        jep.evaluate(A);
        Node B = jep.parse("B=[2.0, 3.0]");
        jep.evaluate(B);
        Node C = jep.parse("C=[1.0, 2.0, 3.0]");
        jep.evaluate(C);
        Node D = jep.parse("D=[1.0]");
        jep.evaluate(D);
        Node C2 = jep.parse("C2=[3.0, 2.0, 1.0]");
        jep.evaluate(C2);

        // Each row holds the left operand, the right operand and the expected subsetOf result.
        // D=[1.0] is a subset of A, C and C2 but not of B.
        String[][] testInputs = {
                {"A", "A", "true"},
                {"A", "B", "false"},
                {"A", "C", "true"},
                {"A", "C2", "true"},
                {"A", "D", "false"},
                {"B", "A", "false"},
                {"B", "B", "true"},
                {"B", "C", "true"},
                {"B", "C2", "true"},
                {"B", "D", "false"},
                {"C", "A", "false"},
                {"C", "B", "false"},
                {"C", "C", "true"},
                {"C", "C2", "true"},
                {"C", "D", "false"},
                {"C2", "A", "false"},
                {"C2", "B", "false"},
                {"C2", "C", "true"},
                {"C2", "C2", "true"},
                {"C2", "D", "false"},
                {"D", "A", "true"},
                {"D", "B", "false"},
                {"D", "C", "true"},
                {"D", "C2", "true"},
                {"D", "D", "true"}
        };
        for(String[] p : testInputs) {
            // Builds 'X .subsetOf( Y)' for each row, so X is the chained stream.
            Node n = jep.parse(p[0]+" .subsetOf( "+p[1]+")");
            resolver.visit(n);
            if(PRINT_RESULTS)
                jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS)
                System.out.println("\t"+res);
            Assertions.assertEquals(p[2], res.toString());
        }

        // Expected === results: true only for equal sets, which include C and C2 holding the same
        // elements in another order.
        testInputs = new String[][]{
                {"A", "A", "true"},
                {"A", "B", "false"},
                {"A", "C", "false"},
                {"A", "C2", "false"},
                {"A", "D", "false"},
                {"B", "A", "false"},
                {"B", "B", "true"},
                {"B", "C", "false"},
                {"B", "C2", "false"},
                {"B", "D", "false"},
                {"C", "A", "false"},
                {"C", "B", "false"},
                {"C", "C", "true"},
                {"C", "C2", "true"},
                {"C", "D", "false"},
                {"C2", "A", "false"},
                {"C2", "B", "false"},
                {"C2", "C", "true"},
                {"C2", "C2", "true"},
                {"C2", "D", "false"},
                {"D", "A", "false"},
                {"D", "B", "false"},
                {"D", "C", "false"},
                {"D", "C2", "false"},
                {"D", "D", "true"}
        };
        for(String[] p : testInputs) {
            Node n = jep.parse(p[0]+" === "+p[1]);
            resolver.visit(n);
            if(PRINT_RESULTS)
                jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS)
                System.out.println("\t"+res);
            Assertions.assertEquals(p[2], res.toString());
        }

        // Evaluated only so it can be printed; it gives [2.0, 3.0, 5.0, 7.0].
        Node n = jep.parse("primes().while(p=>p<10)");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        Object res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);


        // Trace: the odd numbers of 1..10 are [1,3,5,7,9]. union([2]) binds s1=[2], giving
        // [2,1,3,5,7,9]. intersection([2..8]) then binds s1=[2..8] and keeps [2,3,5,7].
        n = jep.parse("[1..10].filter(x=>x%2==1).union([2]).intersection([2..8])");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);

        // Both sides are [2,3,5,7] built in two different ways, so === is true; the next
        // expression checks it with the sides swapped.
        n = jep.parse("(primes().while(p=>p<10)) === ([1..10].filter(x=>x%2==1).union([2]).intersection([2..8]))");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
        Assertions.assertEquals("true",res.toString());

        n = jep.parse("([1..10].filter(x=>x%2==1).union([2]).intersection([2..8])) === (primes().while(p=>p<10))");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
        Assertions.assertEquals("true",res.toString());

        n = jep.parse("define('\u2282',[s1,s2] => clone(s1) . map(u=>clone(s2).contains(u)) .filter(x=>!x)  . firstOr(true), 'subset of', 'Operator,Binary')");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        jep.evaluate(n);

        // Refreshes the components so the parser knows the new operator symbol.
        jep.reinitializeComponents();

        n = jep.parse("A \u2282 C");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
        Assertions.assertEquals("true",res.toString());

        n = jep.parse("C \u2282 A");
        resolver.visit(n);
        if(PRINT_RESULTS)
            jep.println(n);
        res = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
        Assertions.assertEquals("false",res.toString());
    }


    @Test
    public void test_intersection_define() throws Exception {
        OverloadResolver resolver = new OverloadResolver();
        resolver.init(jep);

        Node step = jep.parse("define('contains', [a,s] => s.filter(v=>a==v).map(x=>true).firstOr(false), 'element contained in set', 'Function,Chained')");
        resolver.visit(step);
        jep.println(step);
        jep.evaluate(step);

        Node intersection = jep.parse("define('intersection', [s1,s2] => s1 . filter(u=>clone(s2).contains(u)) . toList(), 'intersection of two sets', 'Function,Chained')");
        resolver.visit(intersection);
        jep.println(intersection);
        jep.evaluate(intersection);

        Node union  = jep.parse("define('union', [s1,s2] => clone(s1) . append( s2 . filter(v=>! ( clone(s1) . contains(v))) . toList()) , 'union of two sets', 'Function,Chained')");
        resolver.visit(union);
        jep.println(union);
        jep.evaluate(union);

        Node A = jep.parse("O=[1.0, 3.0]");
        jep.evaluate(A);
        Node B = jep.parse("P=[2.0, 3.0]");
        jep.evaluate(B);

        // O.intersection(P) binds s1=P and s2=O; both orders give [3.0].
        Node n = jep.parse("O . intersection(P)");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());

        n = jep.parse("P . intersection(O)");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());

        // Either operand may be a bounded stream; with primes below 5 and the odd numbers of 1..4,
        // the only shared element is 3.0.
        n = jep.parse("primes().while(p=>p<5) . intersection( [1..4] . filter(x=>x%2==1))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());

        n = jep.parse("[1..4] . filter(x=>x%2==1) . intersection(primes().while(p=>p<5))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[3.0]", jep.evaluate(n).toString());


        // Chained union puts the argument first: s1=P=[2,3], followed by 1.0 from O, which P
        // lacks.
        n = jep.parse("O . union(P)");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0, 1.0]", jep.evaluate(n).toString());

        n = jep.parse("P . union(O)");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[1.0, 3.0, 2.0]", jep.evaluate(n).toString());

        // s1 is the odd list [1,3] and s2 the primes [2,3], so the result is [1,3] followed by 2.
        n = jep.parse("primes().while(p=>p<5) . union( [1..4] . filter(x=>x%2==1))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[1.0, 3.0, 2.0]", jep.evaluate(n).toString());

        n = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0, 1.0]", jep.evaluate(n).toString());

        // Left to right: the first union gives [2,3,1]. The second binds s1=[2,3,4] and adds 1.0,
        // the only element of [2,3,1] that it lacks.
        n = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5)) . union([2..4])");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]", jep.evaluate(n).toString());

        // Nested: primes.union([2..4]) gives [2,3,4]; then, with s1=[2,3,4] and s2=[1,3], the
        // result is again [2,3,4,1].
        n = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . union([2..4]))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]", jep.evaluate(n).toString());

        // [2,3,1] intersected with [2..4]: s1=[2,3,4] filtered by membership in [2,3,1] keeps
        // [2,3].
        n = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5)) . intersection([2..4])");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0]", jep.evaluate(n).toString());

        // The inner intersection gives [2,3]; the outer union then binds s1=[2,3] and appends 1.0
        // from [1,3].
        n = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . intersection([2..4]))");
        resolver.visit(n);
        jep.println(n);
        Assertions.assertEquals("[2.0, 3.0, 1.0]", jep.evaluate(n).toString());
    }

    @Test
    public void test_accumulate() throws Exception {
        // accumulate emits every intermediate state, not only the last. The state [val,tot] starts
        // at [0,0] and becomes [x, tot+x], so inputs 1, 2, 3 give [1,1], [2,3] and [3,6].
        Node n = jep.parse("[1,2,3] . accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
        Assertions.assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]",jep.evaluate(n).toString());
        // An empty input emits nothing; the seed is not part of the output.
        n = jep.parse("[].accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
        Assertions.assertEquals("[]",jep.evaluate(n).toString());
        // With a scalar state the output is the running sums 1, 3, 6, 10, 15.
        n = jep.parse("[1..5] . accumulate(0,[tot,x]=>tot+x)");
        Assertions.assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]",jep.evaluate(n).toString());
    }

    /**
     * "a" cannot be added, so the error must surface instead of a null entry in the result.
     */
    @Test
    public void test_accumulate_error() throws Exception {
        // assertThrows accepts any Exception subtype here, whereas the fold error test below
        // requires an EvaluationException.
        Node n = jep.parse("[1,\"a\",3] . accumulate(0,[tot,x]=>tot+x)");
        Assertions.assertThrows(Exception.class, () -> jep.evaluate(n));
    }

    @Test
    public void testDefineChainedFunction() throws JepException {
        // The variable table is cleared first; the statements below rely only on the functions
        // they define.
        jep.getVariableTable().clear();
        
        // 'Function,Chained' lets sq be called both as sq(seq) and in method form as seq.sq();
        // parse accepts the trailing ';'.
        Node f1 = jep.parse("define('sq',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained');");
        if(PRINT_RESULTS)
            jep.println(f1);
        jep.evaluate(f1);
        jep.reinitializeComponents();
        
        Node n1 = jep.parse("[1..5] . sq()");
        if(PRINT_RESULTS)
            jep.println(n1);
        Object r1 = jep.evaluate(n1);
        if(PRINT_RESULTS)
            System.out.println("\t" + r1.toString());
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", r1.toString());
        
        // sq maps the endless iterate stream lazily and limit(5) cuts it afterwards, so the result
        // is the same five squares as above.
        Node n2 = jep.parse("iterate(1,x=>x+1) . sq() . limit(5)");
        if(PRINT_RESULTS)
            jep.println(n2);
        Object r2 = jep.evaluate(n2);
        if(PRINT_RESULTS)
            System.out.println("\t" + r2.toString());
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", r2.toString());
        
        // pow(n,seq): in method form [1..5].pow(3) the stream fills the last parameter seq and 3
        // fills n, which gives cubes.
        Node f2 = jep.parse("define('pow',[n,seq]=>seq.map(x=>x^n),'square a sequence','Function,Chained');");
        if(PRINT_RESULTS)
            jep.println(f2);
        jep.evaluate(f2);
        jep.reinitializeComponents();
        
        Node n4 = jep.parse("[1..5] . pow(3)");
        if(PRINT_RESULTS)
            jep.println(n4);
        Object r4 = jep.evaluate(n4);
        if(PRINT_RESULTS)
            System.out.println("\t" + r4.toString());
        Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", r4.toString());
    }
    
    @Test
    public void testContinuedFractions() throws JepException {
        // CF(b0,seq) evaluates the continued fraction b0 + a1/(b1 + a2/(b2 + ...)) from [a,b]
        // pairs, using A_n = b*A_{n-1} + a*A_{n-2} and the same recurrence for B. The state
        // [A_{n-2}, B_{n-2}, A_{n-1}, B_{n-1}] starts at [1,0,b0,1]. y[1] is a and y[2] is b,
        // indices are 1-based, and y[2]x[3] is implicit multiplication. The result is A/B of the
        // last convergent.
        Node fcf = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]]).apply(v=>v[3]/v[4])");
        if(PRINT_RESULTS)
            jep.println(fcf);
        jep.evaluate(fcf);
        
        // Thirty [1,1] pairs with b0=1 give 1 + 1/(1 + 1/(1 + ...)). Trace: [1,0,1,1] -> [1,1,2,1]
        // -> [1,1,3,2] -> [3,2,5,3], so the convergents 2, 3/2, 5/3, ... approach (1+√5)/2.
        Node goldenRatio = jep.parse("[1..30] . map(x=>[1,1]) . chained(CF,1)");
        if(PRINT_RESULTS)
            jep.println(goldenRatio);
        Object t1 = jep.evaluate(goldenRatio);
        if(PRINT_RESULTS)
            System.out.println("\t" + t1);
        double v1 = (Double) t1;
        Assertions.assertEquals((1+Math.sqrt(5))/2,v1,1e-10);
        
        // The pairs [4,1], [1,3], [4,5], [9,7], ... with b0=0 give 4/(1 + 1/(3 + 4/(5 + 9/(7 +
        // ...)))). Trace: the first convergent is 4/1, then 12/4 = 3, then 76/24 ≈ 3.1667; 21
        // terms reach π within 1e-10.
        Node pi = jep.parse("[0..20] . map(n=>[n==0?4:n^2,2n+1]) . chained(CF,0)");
        if(PRINT_RESULTS)
            jep.println(pi);
        Object t2 = jep.evaluate(pi);
        if(PRINT_RESULTS)
            System.out.println("\t" + t2);
        double v2 = (Double) t2;
        Assertions.assertEquals(Math.PI,v2,1e-10);
        
        // CF2 takes b0 from the b of the first pair and reduces over the remaining pairs. seq is
        // cloned twice because it is read twice, once through skip(1) and once through first().
        Node fcf2 = jep.parse("CF2 = seq => clone(seq).skip(1) . reduce([1,0,clone(seq).first().apply(v=>v[2]),1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]]).apply(v=>v[3]/v[4])");
        if(PRINT_RESULTS)
            jep.println(fcf2);
        jep.evaluate(fcf2);

        // The extra n=-1 entry [1,0] supplies b0=0 through its b, so the remaining pairs match the
        // π fraction above.
        Node piwith1 = jep.parse("[-1..20] . map(n=>[n==0?4:n^2,n==-1?0:2n+1]) . chained(CF2)");
        if(PRINT_RESULTS)
            jep.println(piwith1);
        Object t3 = jep.evaluate(piwith1);
        if(PRINT_RESULTS)
            System.out.println("\t" + t3);
        double v3 = (Double) t3;
        Assertions.assertEquals(Math.PI,v3,1e-10);

        // 2 + 1/(4 + 1/(4 + ...)) converges to √5, since 1/(√5-2) = √5+2 = 4 + (√5-2).
        Node fsqrt5 = jep.parse("[1..20] . map(n=>[1,4]) . chained(CF,2)");
        if(PRINT_RESULTS)
            jep.println(fsqrt5);
        Object t4 = jep.evaluate(fsqrt5);
        if(PRINT_RESULTS)
            System.out.println("\t" + t4);
        double v4 = (Double) t4;
        Assertions.assertEquals(Math.sqrt(5),v4,1e-10);
        
        // b alternates between 1 for odd n and 2 for even n: 1 + 1/(1 + 1/(2 + 1/(1 + ...))),
        // which is √3.
        Node fsqrt3 = jep.parse("[1..20] . map(n=>[1,n%2==1?1:2]) . chained(CF,1)");
        if(PRINT_RESULTS)
            jep.println(fsqrt3);
        Object t5 = jep.evaluate(fsqrt3);
        if(PRINT_RESULTS)
            System.out.println("\t" + t5);
        double v5 = (Double) t5;
        Assertions.assertEquals(Math.sqrt(3),v5,1e-10);
        
        // For n = 2..20 the b terms run 1, 2, 1, 1, 4, 1, 1, 6, ..., taking 2n/3 when 3 divides n.
        // With b0=2 this is 2 + 1/(1 + 1/(2 + ...)), which converges to e.
        Node e = jep.parse("[2..20] . map(n=>[1,n%3==0?2*n/3:1]) . chained(CF,2)");
        if(PRINT_RESULTS)
            jep.println(e);
        Object t6 = jep.evaluate(e);
        if(PRINT_RESULTS)
            System.out.println("\t" + t6);
        double v6 = (Double) t6;
        Assertions.assertEquals(Math.E,v6,1e-10);
    }
    
    @Test
    public void testContinuedFractionsForTan() throws JepException {
        Node fcf = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]]).apply(v=>v[3]/v[4])");
        if(PRINT_RESULTS)
            jep.println(fcf);
        jep.evaluate(fcf);
        
        // mytan(x) builds x/(1 - x²/(3 - x²/(5 - ...))): n=1 supplies [x,1] and every later n
        // supplies [-x^2, 2n-1].
        Node G = jep.parse("define('mytan',x=> [1..30] . map(n=>[n==1?x:-x^2,2n-1]) . chained(CF,0))");
        if(PRINT_RESULTS)
            jep.println(G);
        jep.evaluate(G);
        
        Node mytan = jep.parse("[mytan(X),tan(X)]");
        // Angles from -π/4 upwards in 5° steps (π/36) stay below the loop bound. X is set before
        // each evaluate, so the same parsed tree compares mytan with the built-in tan at each
        // angle.
        for(double v=-Math.PI/4; v<1.5607963267948965; v+=Math.PI/36) {
            jep.setVariable("X",v);
            Object t1 = jep.evaluate(mytan);
            if(PRINT_RESULTS)
                System.out.println(Math.rint(v/Math.PI*180.0) + "\t" + t1);
            List<Double> tanpair = (List<Double>) t1;
            Assertions.assertEquals(tanpair.get(1), tanpair.get(0),1e-10);
        }
        
        // Points π/4 + kπ up to 20, where tan is 1, with no range reduction; these use the looser
        // 1e-6 tolerance.
        for(double v=Math.PI/4; v<20; v+=Math.PI) {
            jep.setVariable("X",v);
            Object t1 = jep.evaluate(mytan);
            if(PRINT_RESULTS)
                System.out.println(Math.rint(v/Math.PI*180.0) + "\t" + t1);
            List<Double> tanpair = (List<Double>) t1;
            Assertions.assertEquals(tanpair.get(1), tanpair.get(0),1e-6);
        }
        
        // Shifts x by the nearest multiple of π, using the period of tan. Since |x/π - round(x/π)|
        // ≤ 1/2, mytan always receives an argument in [-π/2, π/2].
        Node mytan2 = jep.parse("define('mytan2',x=> mytan(x-round(x/pi)*pi))");
        jep.evaluate(mytan2);
        
        Node mytan2a = jep.parse("[mytan2(X),tan(X)]");
        for(double v=-Math.PI/4; v<1.5607963267948965; v+=Math.PI/36) {
            jep.setVariable("X",v);
            Object t1 = jep.evaluate(mytan2a);
            if(PRINT_RESULTS)
                System.out.println(Math.rint(v/Math.PI*180.0) + "\t" + t1);
            List<Double> tanpair = (List<Double>) t1;
            Assertions.assertEquals(tanpair.get(1), tanpair.get(0),1e-10);
        }
        
        // With the reduction in place, the 1e-10 tolerance holds for arguments up to 20 taken in
        // π/3 steps.
        for(double v=Math.PI/4; v<20; v+=Math.PI/3) {
            jep.setVariable("X",v);
            Object t1 = jep.evaluate(mytan2a);
            if(PRINT_RESULTS)
                System.out.println(Math.rint(v/Math.PI*180.0) + "\t" + t1);
            List<Double> tanpair = (List<Double>) t1;
            Assertions.assertEquals(tanpair.get(1), tanpair.get(0),1e-10);
        }
    }

    @Test
    public void testApplySum() throws JepException {
        // Sum receives the whole list through apply and folds it: 1+2+3+4+5 = 15.
        Node Sum = jep.parse("Sum = arr => arr . fold([x,y]=>x+y)");
        jep.evaluate(Sum);
        Node n1 = jep.parse("[1..5] . apply(Sum)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals(15.0, res,"apply sum");
    }

    @Test
    public void testApplyAvg() throws JepException {
        // apply passes the whole list to avg instead of mapping element by element: (1+...+10)/10
        // = 5.5.
        Node n1 = jep.parse("[1..10] . apply(v=>avg(v))");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals(5.5, res,"apply avg");
    }

    @Test
    public void testRangeMap() throws JepException {
    	// The range operator installed by the stream operator table must be backed by StreamRange.
    	PostfixMathCommandI pfmc = jep.getOperatorTable().getRange().getPFMC();
        Assertions.assertInstanceOf(StreamRange.class, pfmc);
        Node n1 = jep.parse("[1..5] . map(x=>x^2)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /**
     * Test that map works with lambdas that unpack pairs.
     *
     * i.e. map([[a,b]]=>)
     * 
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testMapBinaryLambda() throws JepException {
        // Each pair is unpacked into a and b, giving 1^1, 2^2, 2^3 and 3^2.
        Node n1 = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . map([[a,b]]=>a^b)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /**
     * Test that a chain can start with a single number.
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void test_number_at_start_of_a_chain() throws JepException {
        // A scalar at the start of a chain is treated as a one-element stream, so the result is
        // the list [4.0].
        Node n1 = jep.parse("2 . map(x=>x^2)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[4.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testMean() throws JepException {
        // Each x becomes [x,1]. fold adds the pairs element-wise into [17,4], the sum and the
        // count, and apply divides: 17/4 = 4.25.
        String avg = "[2,3,5,7] . map( x => [x,1] ) . fold( [u,v] => u + v ) . apply( v => v[1]/v[2])";
        Node n = jep.parse(avg);
        Object res = jep.evaluate(n);
        Assertions.assertEquals(4.25,res);
    }

    @Test
    public void testTwoArgMap() throws JepException {
        // Unchained form: the lambda comes first and the list second.
        Node n1 = jep.parse("map(x=>x^2,[1..5])");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testExternalMap() throws JepException {
        // StreamExternalMap applies a Java function to each element; the range yields Double
        // values, which the casts rely on.
        jep.getFunctionTable().addFunction("exsqr",new ChainedUnaryFunction(new StreamExternalMap(v-> (Double)v*(Double)v)));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1..5] . exsqr()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }
    
    @Test
    public void testList() throws JepException {
        // toList() materialises the stream inside the expression. Even the base FastEvaluator,
        // called directly without the stream evaluator around it, therefore returns a Vector equal
        // to the expected list.
        Node n1 = jep.parse("[1..5] . map(x=>x^2) .toList()");
        StreamEvaluator sev = (StreamEvaluator) jep.getEvaluator();
        FastEvaluator fe = (FastEvaluator) sev.getBase();
        Object res = (Vector)fe.evaluate(n1);
        Vector list = new Vector(Arrays.asList(1.0,4.0,9.0,16.0,25.0));
        Assertions.assertInstanceOf(ListType, res);
        Assertions.assertEquals(list,res);
    }

    @Test
    public void testCollect() throws JepException {
        // Wraps a standard Java Collector; the result is only required to be some List.
        jep.getFunctionTable().addFunction("collect",new ChainedUnaryFunction(new StreamCollector(Collectors.toList())));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1..5] . collect()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
        Assertions.assertInstanceOf(List.class,res);
    }

    @Test
    public void testFold() throws JepException {
        // fold combines the elements pairwise with no seed: ((((1+2)+3)+4)+5) = 15.
        Node n = jep.parse("[1..5] . fold([x,y]=>x+y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(15.0,res,"sum squares");
    }

    /**
     * Test the folding of an empty list throws an EvaluationException.
     */
    @Test
    public void testFoldEmptyThrowsException() throws JepException {
        // fold has no seed to fall back on, so an empty stream raises EvaluationException; foldOr
        // and reduce below supply a value instead.
        Node n = jep.parse("[] . fold([x,y]=>x+y)");
        Assertions.assertThrows(EvaluationException.class,() -> jep.evaluate(n));
    }

    /**
     * A failing step must stop the fold, not pass null on as the partial result.
     */
    @Test
    public void testFoldErrorThrowsException() throws JepException {
        // The lambda ignores x and returns y*1. With y="a" the first step fails, and the failure
        // must surface as an EvaluationException.
        Node n = jep.parse("[1,\"a\",3] . fold([x,y]=>y*1)");
        Assertions.assertThrows(EvaluationException.class,() -> jep.evaluate(n));
    }

    @Test
    public void testFoldOne() throws JepException {
        // A single element folds to itself: 3.0.
        Node n = jep.parse("[3] . fold([x,y]=>x+y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(3.0,res);
    }


    @Test
    public void testFoldOr() throws JepException {
        // On a non-empty stream foldOr behaves like fold; the default -1 is used only when the
        // stream is empty.
        Node n = jep.parse("[1..5] . foldOr([x,y]=>x+y,-1)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(15.0,res,"sum squares");
    }

    /**
     * Test the folding of an empty list returns the default value.
     */
    @Test
    public void testFoldOrEmpty() throws JepException {
        Node n = jep.parse("[] . foldOr([x,y]=>x+y,-1)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(-1.0,res,"sum squares");
    }

    @Test
    public void testFoldOrOne() throws JepException {
        Node n = jep.parse("[3] . foldOr([x,y]=>x+y,-1)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(3.0,res);
    }

    @Test
    public void testReduce() throws JepException {
        // reduce starts from the seed 1: 1*1*2*3*4*5 = 120.
        Node n = jep.parse("[1..5] . reduce(1,[x,y]=>x*y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(120.0,res);
    }

    @Test
    public void testReduceEmpty() throws JepException {
        // On empty input the seed itself is returned, as 1.0.
        Node n = jep.parse("[] . reduce(1,[x,y]=>x*y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(1.0,res);
    }

    @Test
    public void testReduceOne() throws JepException {
        // The seed times the single element: 1*3 = 3.
        Node n = jep.parse("[3] . reduce(1,[x,y]=>x*y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(3.0,res);
    }

    /**
     * Test that fold works with two arguments, the lambda function and the list.
     *
     * i.e. fold([x,y]=>...,...)
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testFoldTwoArg() throws JepException {
        // Unchained fold: the lambda first, then the list.
        Node n = jep.parse("fold([x,y]=>x+y,[1..5])");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(15.0,res,"sum squares");
    }

    @Test
    public void testFilter() throws JepException {
        // Keeps the even values of 1..10.
        Node n1 = jep.parse("[1..10] . filter(x=>x%2 ==0)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /**
     * Test that filter works with lambdas that unpack pairs.
     *
     * i.e. filter([[a,b]]=>)
     *
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testFilterBinaryLambda() throws JepException {
        // Keeps the pairs with a >= b; only [2,3] is dropped.
        Node n1 = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . filter([[a,b]]=> a>=b)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[[1.0, 1.0], [2.0, 2.0], [3.0, 2.0]]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testExMapToInt() throws JepException {
        // UnaryFunction.instanceOf(Number.class, ...) adapts a typed lambda. intValue produces
        // Integer elements, which is why the expected output has no '.0'.
        jep.addFunction("toInt", new ChainableUnaryFunction(new  StreamExternalMap(UnaryFunction.instanceOf(Number.class, n -> n.intValue()))));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1.0, 2.0, 3.0] . toInt()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1, 2, 3]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testLimit() throws JepException {
        Node n1 = jep.parse("[1..10] . limit(5)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testSkip() throws JepException {
        Node n1 = jep.parse("[1..10] . skip(5)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[6.0, 7.0, 8.0, 9.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testWhile() throws JepException {
        // while stops at the first element that fails the test (5), so nothing after it reaches
        // the result.
        Node n1 = jep.parse("[1..100] . while(x=> x<5)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testWhileEmpty() throws JepException {
        // Empty input gives an empty list, which is still a Vector.
        Node n1 = jep.parse("[] . while(x=> x<5)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testFilterTwoArg() throws JepException {
        Node n1 = jep.parse("filter(x=>x%2 ==0, [1..10])");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /**
     * Test a external filter where the predicate is a Java lambda.
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testExFilterWithPredicate() throws JepException {
        // The predicate is a plain Java lambda over the raw element, so it has to cast to Double.
        jep.addFunction("efilter",new ChainedUnaryFunction(new StreamExternalFilter(value -> ((Double) value)%2 == 0 )));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1..10] . efilter()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /**
     * Test a external filter where the predicate is based on an UnaryFunction.
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testExFilterWithUnaryFunction() throws JepException {
        // The same filter built from a typed UnaryFunction through instanceOf(Double.class, ...),
        // which does the type handling instead of a cast.
        jep.addFunction("efilter",new ChainedUnaryFunction(new StreamExternalFilter(UnaryFunction.instanceOf(Double.class, d-> d%2==0))));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1..10] . efilter()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }
    /**
     * Test a external filter where the predicate is a Java lambda, applied to an empty list.
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testExFilterWithPredicateEmpty() throws JepException {
        // The predicate is not applied to anything on an empty stream, so its cast cannot fail;
        // the result is an empty Vector.
        jep.addFunction("efilter",new ChainedUnaryFunction(new StreamExternalFilter(value -> ((Double) value)%2 == 0 )));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[] . efilter()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testExFilterNaN() throws JepException {
        // Keeps the elements whose double value is not NaN; it is registered with
        // ChainableUnaryFunction rather than ChainedUnaryFunction.
        jep.addFunction("nanfilter", new ChainableUnaryFunction(new StreamExternalFilter(value -> !Double.isNaN(((Number) value).doubleValue()))));
        // Replaces sqrt with a SquareRoot built with the true flag. The expected output shows
        // sqrt(-1) being dropped by nanfilter, so it yields NaN here.
        jep.addFunction("sqrt", new SquareRoot(true));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[4,1,0,-1] . map(x=>sqrt(x)) . nanfilter()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 1.0, 0.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testAppendChained() throws Exception {
        // parse keeps the tree in jep, and the no-argument evaluate() runs the last parsed
        // expression.
        jep.parse("[1,2,3,4,5] . append([7,8,9])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testAppend() throws Exception {
        // append joins two lists; with a scalar second argument it appends that single value, as
        // the next case shows.
        jep.parse("append([1,2,3,4,5],[7,8,9])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
        jep.parse("append([1,2,3],4)");
        res = jep.evaluate();
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",res.toString());

        jep.parse("[1,2,3,4,5] . append([7,8,9])");
        res = jep.evaluate();
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);

        jep.parse("[1,2,3] . append(4)");
        res = jep.evaluate();
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",res.toString());
    }

    @Test
    public void testMerge() throws JepException {
        // merge pairs the elements by position and applies the lambda: 2^1, 3^2, 3^3, 3^4, 2^5.
        jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..5])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testMergeShortL() throws JepException {
        // merge stops when the shorter input ends; the left side has only four elements.
        jep.parse("[2,3,3,3] . merge([x,y]=>x^y, [1..5])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testMergeShortR() throws JepException {
        // Here the right side is the shorter one, so there are again four results.
        jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..4])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testMergeUnchained() throws JepException {
        // Unchained merge: the lambda, then the left input, then the right.
        jep.parse("merge([x,y]=>x^y,[2,3,3,3,2],[1..5])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testMergeInfinite() throws JepException {
        // An endless left side is fine because merge stops with the three-element right side: 1^1,
        // 3^2, 5^3.
        jep.parse("iterate(1,x=>x+2) . merge([x,y]=>x^y, [1..3])");
        Object res = jep.evaluate();
        Assertions.assertEquals("[1.0, 9.0, 125.0]",res.toString());
    }
    
    @Test
    public void testMergeInfiniteL() throws JepException {
        // The endless stream is the argument here; with y^x the results match the previous case.
        jep.parse("[1..3] . merge([x,y]=>y^x, iterate(1,x=>x+2))");
        Object res = jep.evaluate();
        Assertions.assertEquals("[1.0, 9.0, 125.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    /*
     * Test using a PFMC as the predicate of an external filter.
     */
    @Test
    public void testPFMCFilter() throws JepException {
        // Anonymous UnaryFunction used as a predicate; eval returns a Boolean that is true when
        // the integer part is even.
        UnaryFunction filter = new UnaryFunction() {
            private static final long serialVersionUID = 1L;

            @Override
            public Object eval(Object value) throws EvaluationException {
                return ((Double) value).intValue() % 2 == 0;
            }
        };
        jep.addFunction("efilter",  new ChainedUnaryFunction(new StreamExternalFilter(filter)));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[1..10] . efilter()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testSort() throws JepException {
        // The comparator lambda returns x-y, and a negative value puts x first, which gives
        // ascending order.
        Node n = jep.parse("[3,2,7,6,8] . sort([x,y]=>x-y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testSortEmpty() throws JepException {
        // Sorting empty input returns an empty Vector.
        Node n = jep.parse("[] . sort([x,y]=>x-y)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testExSort() throws JepException {
        // A Java Comparator that compares the elements as doubles.
        jep.addFunction("exsort",new ChainedUnaryFunction(new StreamExternalSort(Comparator.comparingDouble(x -> (Double) x))));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[3,2,7,6,8] . exsort()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_nsort() throws JepException {
        // nsort sorts in ascending natural order and takes no comparator argument.
        Node n1 = jep.parse("[3,2,7,6,8] . nsort()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_rsort() throws Exception {
        // rsort gives descending order.
        Node n1 = jep.parse("[3,2,9,6,8] . rsort()");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_sort() throws Exception {
        // y-x reverses the comparison and so matches rsort.
        Node n1 = jep.parse("[3,2,9,6,8] . sort([x,y]=>y-x)");
        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_sort_empty() throws Exception {
        Node n = jep.parse("[] . sort([x,y]=>y-x)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_sort_one() throws Exception {
        Node n = jep.parse("[3] . sort([x,y]=>y-x)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[3.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_cartesian_unchained() throws Exception {
        OverloadResolver ov = new OverloadResolver();

        // The inner map pairs x with each of 7..9 and toList collects those pairs, so the outer
        // result is a list of three lists of three pairs.
        Node n1 = jep.parse("map(x=>map(y=> [x,y],[7..9]).toList(),[1..3])");
        ov.visit(n1);
        if(PRINT_RESULTS)
            jep.println(n1);
        Object res1 = jep.evaluate(n1);
        if(PRINT_RESULTS)
            System.out.println("\t"+res1);
        Assertions.assertEquals("[[[1.0, 7.0], [1.0, 8.0], [1.0, 9.0]], [[2.0, 7.0], [2.0, 8.0], [2.0, 9.0]], [[3.0, 7.0], [3.0, 8.0], [3.0, 9.0]]]",res1.toString());
    }

    @Test
    public void test_cartesian_chained() throws Exception {
        OverloadResolver ov = new OverloadResolver();

        // The same pairs, but flatten removes one level of nesting and leaves nine pairs in one
        // list.
        Node n2 = jep.parse("[1..3] . map(x=> [7..9].map(y=>[x,y]).toList() ) . flatten()");
        ov.visit(n2);
        if(PRINT_RESULTS)
            jep.println(n2);
        Object res2 = jep.evaluate(n2);
        if(PRINT_RESULTS)
            System.out.println("\t"+res2);
        Assertions.assertEquals("[[1.0, 7.0], [1.0, 8.0], [1.0, 9.0], [2.0, 7.0], [2.0, 8.0], [2.0, 9.0], [3.0, 7.0], [3.0, 8.0], [3.0, 9.0]]",res2.toString());
    }

    @Test
    public void test_set_append() throws Exception {
        // Registers a StreamClone as clone before the define below uses it.
        jep.addFunction("clone",new StreamClone());
        jep.reinitializeComponents();

        // setappend(set,a) returns set unchanged when a is already present and otherwise returns
        // set with a appended. set is cloned for each of its three uses.
        Node setappend = jep.parse("define('setappend', [set,a]=> (clone(set). filter(x=>x==a) . map(x=>true). firstOr(false)) ? clone(set) : clone(set).append(a))");
        jep.evaluate(setappend);

        Node n1 = jep.parse("setappend([1..5],6)");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]",jep.evaluate(n1).toString());

        Node n2 = jep.parse("[1..5] . apply(seq=>setappend(seq,6))");

        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]",jep.evaluate(n2).toString());

        // 3 is already in 1..5, so the list comes back unchanged.
        Node n3 = jep.parse("[1..5] . chained(seq=>setappend(seq,3))");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",jep.evaluate(n3).toString());
    }

    @Test
    public void test_chained_two_args() throws Exception
    {
        // Insert(a,seq) puts a in front of seq.
        Node n = jep.parse("Insert = [a,seq]=> a . append(seq)");
        if(PRINT_RESULTS)
            jep.println(n);
        jep.evaluate(n);

        // chained passes the extra argument 6 as the first parameter a and the stream as seq, so 6
        // comes first.
        Node n1 = jep.parse("[1..5] . chained(Insert,6)");
        if(PRINT_RESULTS)
            jep.println(n1);

        Object res = jep.evaluate(n1);
        if(PRINT_RESULTS)
            System.out.println(res);
        Assertions.assertEquals("[6.0, 1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
        // The printed form shows the range endpoints and the extra argument as doubles.
        Assertions.assertEquals("[1.0..5.0].chained(Insert,6.0)", jep.toString(n1));
    }

    @Test
    public void test_distinct() throws Exception {
        // distinct drops the repeats, and nsort fixes the order for the string comparison.
        Node n = jep.parse("[1,2,3,2,1] . distinct() . nsort()");
        Assertions.assertEquals("[1.0, 2.0, 3.0]",jep.evaluate(n).toString());

        // +0.0 and -0.0 are different under Double.equals, so map first replaces anything equal to
        // 0 with 0 (-0.0 == 0 is true). distinct then keeps a single 0.0.
        Node n2 = jep.parse("[+0.0, 1,2,3,2,1, -0.0] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
        Assertions.assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(n2).toString());

        jep.addVariable("inf",Double.POSITIVE_INFINITY);
        jep.addVariable("ninf",Double.NEGATIVE_INFINITY);
        jep.addVariable("nan",Double.NaN);
        // The expected result keeps one of each value, NaN included, and sorts NaN after Infinity.
        // NaN == NaN is false, but Double.equals counts NaN as equal to itself.
        Node n3 = jep.parse("[inf, ninf, nan ,inf, ninf, nan] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");

        Assertions.assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(n3).toString());

    }

    @Test
    public void test_clone() throws Exception {

        // dup(seq) reads seq twice, so each read gets its own clone; append joins the two.
        Node n0 = jep.parse("define('dup', seq=> clone(seq). append(clone(seq)).toList())");
        if(PRINT_RESULTS)
            jep.println(n0);
        jep.evaluate(n0);

        Node n1 = jep.parse("dup([1..5])");
        if(PRINT_RESULTS)
            jep.println(n1);

        Object res = jep.evaluate(n1);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);

        // Works on a stream source as well: the limited primes are cloned and repeated.
        Node n2 = jep.parse("dup(primes() . limit(5))");
        if(PRINT_RESULTS)
            jep.println(n2);
        res = jep.evaluate(n2);
        Assertions.assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 2.0, 3.0, 5.0, 7.0, 11.0]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);

        // mergeself adds each element to itself by merging two clones of one stream, which also
        // works on the endless primes().
        Node n3 = jep.parse("define('mergeself', seq=> clone(seq) . merge([x,y]=>x+y, clone(seq)))");
        if(PRINT_RESULTS)
            jep.println(n3);
        jep.evaluate(n3);

        // limit is applied after mergeself, so the merge runs lazily over the endless stream: 2+2,
        // 3+3, 5+5, 7+7, 11+11.
        Node n4 = jep.parse("mergeself(primes()) . limit(5)");
        if(PRINT_RESULTS)
            jep.println(n4);
        res = jep.evaluate(n4);
        Assertions.assertEquals("[4.0, 6.0, 10.0, 14.0, 22.0]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);


        Node n5 = jep.parse("define('setappend', [set,a]=> (clone(set). filter(x=>x==a) . map(x=>true). firstOr(false)) ? clone(set) : clone(set).append(a)) . toList()");
        jep.evaluate(n5);
        if(PRINT_RESULTS)
            jep.println(n5);

        // 6 is not in 1..5, so it is appended.
        Node n6 = jep.parse("setappend([1..5],6)");
        if(PRINT_RESULTS)
            jep.println(n6);
        res = jep.evaluate(n6);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);

        Node n7 = jep.parse("[1..5] . chained(seq=> clone(seq). append(clone(seq)))");
        if(PRINT_RESULTS)
            jep.println(n7);
        res = jep.evaluate(n7);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);

        // Pairs each prime with the next one by merging a clone with a second clone shifted by
        // skip(1).
        Node n8 = jep.parse("primes() . chained(seq=> clone(seq) . merge([x,y]=>[x,y], clone(seq).skip(1))) . limit(5)");
        if(PRINT_RESULTS)
            jep.println(n8);
        res = jep.evaluate(n8);
        Assertions.assertEquals("[[2.0, 3.0], [3.0, 5.0], [5.0, 7.0], [7.0, 11.0], [11.0, 13.0]]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
        
        // Shifting the left clone instead reverses each pair.
        Node n9 = jep.parse("primes() . chained(seq=> clone(seq) . skip(1) . merge([x,y]=>[x,y], clone(seq))) . limit(5)");
        if(PRINT_RESULTS)
            jep.println(n9);
        res = jep.evaluate(n9);
        Assertions.assertEquals("[[3.0, 2.0], [5.0, 3.0], [7.0, 5.0], [11.0, 7.0], [13.0, 11.0]]",res.toString());
        if(PRINT_RESULTS)
            System.out.println("\t"+res);
    }

    @Test
    public void test_set_operations() throws Exception {

        // Five lambdas stored as variables. Contains stops at the first element equal to a.
        // Intersection and Union mirror the chained definitions above but call Contains through
        // apply. Union2 appends and then removes duplicates with distinct. LeftJoin pairs each x
        // with its first match in s2, or with false.
        String sets =
                "Contains = [set, a] => set . map(u=>u==a) . filter(u=>u) . firstOr(false)"+";\n"+
                "Intersection = [s1,s2] => s1 . filter(u=>apply(Contains,s2,u))"+";\n"+
                "Union = [s1,s2] => s1. append(s2 . filter(v=>! apply(Contains,s1,v)))"+";\n"+
                "Union2 = [s1,s2] => append(s1,s2) . distinct()"+";\n"+
                "LeftJoin = [s1,s2] => s1.map(x=>[x, s2.filter(y=>y==x).firstOr(false)])"+";\n";

        Node n;

        // continueParsing returns the next statement on each call and null once the input is used
        // up, which ends the loop.
        jep.initMultiParse(sets);
        while((n = jep.continueParsing()) != null) {
            if(PRINT_RESULTS)
                jep.println(n);
            jep.evaluate(n);
        }

        String operations =
                "U = [1..5]"+";\n"+
                "V = [4..7]"+";\n"+
                "apply(Intersection,U,V)"+";\n"+
                "apply(Union,U,V)"+";\n"+
                "apply(Union2,U,V)"+";\n"+
                "apply(LeftJoin,U,V)"+";\n";
        // One line for each statement, including the two assignments, whose values are U and V.
        String expected =
                "[1.0, 2.0, 3.0, 4.0, 5.0]"+"\n"+
                "[4.0, 5.0, 6.0, 7.0]"+"\n"+
                "[4.0, 5.0]"+"\n"+
                "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0]"+"\n"+
                "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0]"+"\n"+
                "[[1.0, false], [2.0, false], [3.0, false], [4.0, 4.0], [5.0, 5.0]]"+"\n";


        jep.initMultiParse(operations);
        String[] exps = expected.split("\\n");
        // The loop runs once per expected line, so every statement is parsed, evaluated and
        // compared in order.
        for(int i=0; i<exps.length; i++) {
            Node m = jep.continueParsing();
            if(PRINT_RESULTS)
                jep.println(m);
            String res = jep.evaluate(m).toString();
            if(PRINT_RESULTS)
                System.out.println("\t"+res);
            Assertions.assertEquals(exps[i],res);
        }
    }

    @Test
    public void parsing_bug_with_define_and_initMultiparser1() throws JepException {
        // A define followed by a call in the same multi-statement input. The value 100 of the last
        // statement is what the assertion checks.
        String data = 
        "define('random', n => 1 + floor(rand() * n) );\n"+
        "apply(n=>random(n),10);\n";

        String lastline = data + "x=100;\n";

        jep.reinitializeComponents();
        Object res = null;
        jep.initMultiParse(lastline);
        Node n;
        // Each statement is evaluated before the next one is parsed, so random is already defined
        // when the statement that calls it is parsed.
        while((n = jep.continueParsing())!=null) {
            jep.println(n);
            System.out.println("Evaluating:");
            res = jep.evaluate(n);
            System.out.println("\t"+res);
        }


        Assertions.assertEquals("100.0", res.toString());
    }

    @Test
    public void parsing_bug_with_define_and_initMultiparser2() throws JepException {
        // random(n) = 1 + floor(rand()*n); the checks below require each result to be an integer
        // from 1 to n.
        String initialDefine = "define('random', n => 1 + floor(rand() * n) );\n";

        Node n = jep.parse(initialDefine);
        jep.println(n);
        jep.evaluate(n);

        Node m = jep.parse("[1..10] . map(x=>random(10));\n");
        jep.println(m);

        // The result of mapping 1..10 is read as a List of Numbers.
        List<Number> res = (List<Number>) jep.evaluate(m);

        System.out.println("\t"+res);
        for(Number i : res) {
            // Test that the value is a integer
            Assertions.assertTrue(i.intValue() == i.doubleValue());
            // Test that the value lies in the range 1 to 10
            int v = i.intValue();
            Assertions.assertTrue(v >= 1 && v <=10);
        }


        // InitCounts assigns a list of n zeros to counts, and IncCount adds one to counts[i].
        // map(IncCount) runs once for each of the 100 draws, and last() makes the lazy stream run.
        // Each draw increments exactly one counter, so the counts total 100.
        String nextDefinition = "InitCounts = n => [1..n] . map(x=>0) -> counts;\n" +
                                "IncCount = i => counts[i]+1->counts[i];\n" +
                                "apply(InitCounts,10);\n" +
                                "[1..100] . map(x=>random(10)) . map(IncCount) . last();\n" +
                                "counts;\n" +
                                "sum(counts);\n";

        jep.reinitializeComponents();
        Object resL = null;
        jep.initMultiParse(nextDefinition);
        while((n = jep.continueParsing())!=null) {
            jep.println(n);
            resL = jep.evaluate(n);
            System.out.println("\t"+resL);
        }
        // resL holds the value of the last statement, sum(counts).
        Assertions.assertEquals("100.0", resL.toString());
    }

    @Test
    public void testPFMCSort() throws JepException {
        // BinaryFunction.instanceOf adapts a two-argument lambda whose result is compareTo of the
        // two Doubles.
        BinaryFunction natcomp = BinaryFunction.instanceOf((a,b)-> ((Double) a).compareTo((Double)b));
        jep.addFunction("esort",new ChainedUnaryFunction(new StreamExternalSort(natcomp)));
        jep.reinitializeComponents();
        Node n1 = jep.parse("[3,2,7,6,8] . esort()");
        
        Object res = jep.evaluate(n1);
        
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testSum() throws JepException {
        // Sum is a two-argument lambda stored in a variable and passed to fold by name: 1+...+10 =
        // 55.
        Node sum = jep.parse("Sum = [x,y]=>x+y");
        jep.evaluate(sum);
        Node n1 = jep.parse("[1..10] . fold(Sum)");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(55.,res1);
    }
    
    @Test
    public void testSumEmpty() throws JepException {
        Node sum = jep.parse("Sum = [x,y]=>x+y");
        jep.evaluate(sum);
        Node n1 = jep.parse("[1..10] . fold(Sum)");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(55.,res1);
    }

    /**
     * Test that a external map that uses a PFMC <b>does</b> work.
     *
     * @throws JepException on parse or evaluation failure
     */
    @Test
    public void testExternalMapPfmc() throws JepException {
        // StreamExternalMap given a function object (SquareRoot) rather than a lambda; the square
        // roots of 1, 4, ..., 25 give back 1..5.
        jep.addFunction("vsqrt", new ChainedUnaryFunction(new StreamExternalMap(new SquareRoot())));
        jep.reinitializeComponents();
        Node n = jep.parse("[1 ..5] . map(x=>x^2) . vsqrt()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",result.toString());
        Assertions.assertInstanceOf(ListType,result);
    }
    
    @Test
    public void testVSum() throws JepException {
        // StreamTerminalFunction applies Add to the stream as a whole and yields its single
        // result, 55.
        jep.addFunction("vsum", new ChainedUnaryFunction(new StreamTerminalFunction(new Add())));
        jep.reinitializeComponents();
        Node n = jep.parse("[1..10] . vsum()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(55.,result);
    }
    
    @Test
    public void testVSumEmptyThrowsException() throws JepException {
        jep.addFunction("vsum", new ChainedUnaryFunction(new StreamTerminalFunction(new Add())));
        jep.reinitializeComponents();
        // The filter leaves nothing, and the terminal Add with no identity raises
        // EvaluationException.
        Node n = jep.parse("[1..10] . filter(x=>x<0) . vsum()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n));
    }

    @Test
    public void testTSum() throws JepException {
        // StreamTerminalNaryBinaryFunction is given an identity, 0.0 for Add, which testTSumEmpty
        // gets back for an empty stream.
        jep.addFunction("tsum", new ChainedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), 0.0)));
        jep.reinitializeComponents();
        Node n = jep.parse("[1..10] . tsum()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(55.,result);
    }

    @Test
    public void testTMul() throws JepException {
        // Identity 1.0 for Multiply: 2*3*4*5 = 120.
        jep.addFunction("tmul", new ChainedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Multiply(), 1.0)));
        jep.reinitializeComponents();
        Node n = jep.parse("[2..5] . tmul()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(120.,result);
    }

    @Test
    public void testTSumOne() throws JepException {
        jep.addFunction("tsum", new ChainedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), 0.0)));
        jep.reinitializeComponents();
        Node n = jep.parse("[5] . tsum()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(5.,result);
    }

    @Test
    public void testTSumEmpty() throws JepException {
        jep.addFunction("tsum", new ChainedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), 0.0)));
        jep.reinitializeComponents();
        Node n = jep.parse("[] . tsum()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(0.,result);
    }

    @Test
    public void testTSumArray() throws JepException {
        jep.addFunction("tsum", new ChainedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), 0.0)));
        jep.reinitializeComponents();
        Node n = jep.parse("[2,3,4] . tsum()");
        Object result = jep.evaluate(n);
        if(PRINT_RESULTS)
            System.out.println(result);
        Assertions.assertEquals(9.,result);
    }

    @Test
    public void testIterateFirst() throws JepException
    {
        // iterate is endless (2, 4, 8, ...); first() stops at 128, the first value over 100.
        Node a = jep.parse("iterate(2,x=>x*2) . filter(x=>x>100) . first()");
        Object res = jep.evaluate(a);
        if(PRINT_RESULTS)
            System.out.println(res);
        Assertions.assertEquals(128.,res);
    }

    @Test
    public void testIteratePercentage() throws JepException {
        // (x-1)/x = 1 - 1/x, so the test needs |0.044 - 1/x| < 0.001, that is 1/x between 0.043
        // and 0.045. x=22 gives 0.0455, which is too big, and x=23 gives 0.0435, the first hit.
        Node a = jep.parse("iterate(1,x=>x+1) . filter(x=> abs((x-1)/x -0.956) < 0.001). first()");
        Object res = jep.evaluate(a);
        if(PRINT_RESULTS)
            System.out.println(res);
        Assertions.assertEquals(23.,res);
    }

    @Test
    public void testClosedIterate() throws JepException {
        // The third argument ends the sequence at the first value that fails x<=10, so toList
        // terminates with 2..10.
        Node n = jep.parse("iterate(2,x=>x+2,x=> x<=10) . toList()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(new Vector(Arrays.asList(2.,4.,6.,8.,10.)),res);
    }

    @Test
    public void testSource() throws JepException {
        // The supplier builds a new Stream on every call. A Java Stream can be consumed only once,
        // so this is what lets source() be evaluated repeatedly below.
        StreamSourcePfmc source = new StreamSourcePfmc(() -> Stream.<Object>of(2.,3.,5.,7.,11.));
        jep.addFunction("source",source);
        Node n = jep.parse("source() . toList()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(new Vector(Arrays.asList(2.,3.,5.,7.,11.)),res);
        Assertions.assertInstanceOf(ListType,res);
        // a source can be evaluated more than once
        Node n2 = jep.parse("source() . toList()");
        jep.evaluate(n2);
        jep.evaluate(n2);
    }

    @Test
    public void test_save_result_as_stream() throws JepException {
        // Adds a --> operator with precedence 6, inserted with reference to the assignment
        // operator; its command is a StreamSendToStream.
        OperatorTable2 ot = (OperatorTable2) jep.getOperatorTable();
        ot.insertOperator(new Operator("-->", new StreamSendToStream(), 6), ot.getAssign());
        jep.reinitializeComponents();
        // The expression's own value is 0.0 while s receives a Stream, which the next expression
        // then uses to start a chain.
        Node n = jep.parse("[1..50] . map(x=>x^2) --> s");
        Object res = jep.evaluate(n);
        Object s = jep.getVariableValue("s");
        Assertions.assertInstanceOf(Stream.class, s);
        Assertions.assertEquals("0.0", res.toString());
        Node n2 = jep.parse("s . filter(x=> x%2 ==0)");
        jep.evaluate(n2);
        String desc = ot.getOperatorsBySymbol("-->").getFirst().getPFMC().getDescription();
        System.out.println(desc);
        Assertions.assertFalse(desc.startsWith("!"));
    }

    @Test
    public void testAllFunctionsHaveValidInheritance() throws IOException {
        // Every function in the table after setUp must pass check_pfmcHasValidInherits.
        for(Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
            check_pfmcHasValidInherits(e.getValue());
        }
    }

    @Test
    public void testAllOperatorsHaveValidInheritance() throws IOException {
        for(Operator op : jep.getOperatorTable().getOperators()) {
            check_pfmcHasValidInherits(op.getPFMC());
        }
    }

    /**
     * Fails when a command is one of the fixed-arity kinds (unary, binary, n-ary binary, n-ary or
     * nullary) and is also a callback or a chained function.
     */
    public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
        boolean isUnary = pfmc instanceof UnaryFunction;
        boolean isBinary = pfmc instanceof BinaryFunction;
        boolean isNaryBinary = pfmc instanceof NaryBinaryFunction;
        boolean isNary = pfmc instanceof NaryFunction;
        boolean isNullary = pfmc instanceof NullaryFunction;
        boolean isCallback = pfmc instanceof CallbackEvaluationI;
        boolean isChained = pfmc instanceof ChainedFunctionI;
        boolean isFixedKind = isUnary || isBinary || isNaryBinary || isNary || isNullary;
        Assertions.assertFalse(isFixedKind && isCallback,
                "Function cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
        Assertions.assertFalse(isFixedKind && isChained,
                "Function cannot be both a Chained and a Unary/Binary/Nary/Nullary function");
    }

    @Test
    public void testDefineInfiniteStream() throws JepException {
        // []=> declares a function with no parameters whose body returns an endless stream;
        // limit(5) makes the result finite.
        Node n = jep.parse("define('integers', []=> iterate(1,x=>x+1))");
        jep.evaluate(n);
        Node n1 = jep.parse("integers() . limit(5) . toList()");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(new Vector(Arrays.asList(1.,2.,3.,4.,5.)),res1);

        // Each step ignores x and draws a new rand(), so only the type and the size, 5, are
        // checked.
        Node n2 = jep.parse("define('randoms', []=> iterate(rand(), x=> rand()))");
        jep.evaluate(n2);
        Node n3 = jep.parse("randoms() . limit(5) . toList()");
        Object res3 = jep.evaluate(n3);
        Assertions.assertInstanceOf(ListType,res3);
        Assertions.assertEquals(5, ((List<?>) res3).size());
    }

    @Test
    public void testDefineIntermediateFunction_and_evaluate_using_chained() throws JepException {
        Node n = jep.parse("define('squares', seq=> seq . map(x=>x^2) )");
        jep.evaluate(n);
        // squares is a plain Function, so chained reaches it by wrapping the call in a lambda over
        // seq.
        Node n1 = jep.parse("[1..5] . chained(seq=>squares(seq))");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(new Vector(Arrays.asList(1.,4.,9.,16.,25.)),res1);

        // powsum(seq,n) is called from a chained lambda whose first parameter n takes the extra
        // argument 3: 1+8+27+64+125 = 225.
        Node n2 = jep.parse("define('powsum',[seq,n] => seq . map(x=>x^n) . sum() )");
        jep.evaluate(n2);
        Node n3 = jep.parse("[1..5] .chained([n,seq]=>powsum(seq,n),3)");
        Assertions.assertEquals("225.0",jep.evaluate(n3).toString());
    }

    @Test
    public void testFirst() throws JepException {
        // Counts how many elements are actually mapped
        class CountingSquare extends UnaryFunction {
            /**
             * Counts the calls to eval; it is read after each evaluation.
             */
            int count = 0;
            private static final long serialVersionUID = 1L;

            @Override
            public Object eval(Object value) throws EvaluationException {
                count++;
                return (Double) value * (Double) value;
            }
        }
        CountingSquare square = new CountingSquare();
        jep.addFunction("square", new ChainedUnaryFunction(new StreamExternalMap(square)));
        jep.reinitializeComponents();

        Node n = jep.parse("[1..5] . square()");
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",jep.evaluate(n).toString());
        // All five elements are squared when the full list is built.
        Assertions.assertEquals(5, square.count);

        Node n1 = jep.parse("[6..10] . square() . first()");
        Assertions.assertEquals("36.0",jep.evaluate(n1).toString());
        // first() pulls only one element, so the count rises by one, from 5 to 6: the map is lazy.
        Assertions.assertEquals(6, square.count);

        // first() on an empty stream raises EvaluationException, whereas firstOr returns its
        // default.
        Node n2 = jep.parse("[] . first()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n2));
    }

    @Test
    public void test_firstOr() throws Exception {
        Node n = jep.parse("[3,2,9,6,8]. firstOr(0)");
        Assertions.assertEquals("3.0",jep.evaluate(n).toString());
    }

    @Test
    public void test_firstOrNone() throws Exception {
        // For empty input the default is returned, as a double.
        Node n = jep.parse("[] . firstOr(0)");
        Assertions.assertEquals("0.0",jep.evaluate(n).toString());
    }

    @Test
    public void test_forstOrOne() throws Exception {
        Node n = jep.parse("[3] . firstOr(0)");
        Assertions.assertEquals("3.0",jep.evaluate(n).toString());
    }

    @Test
    public void test_last() throws Exception {
        Node n = jep.parse("[3,2,9,6,8]. last()");
        Assertions.assertEquals("8.0",jep.evaluate(n).toString());
    }

    @Test
    public void test_lastNone() throws Exception {
        // last() on an empty stream raises EvaluationException.
        Node n = jep.parse("[] . last()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n));
    }

    @Test
    public void test_filter_with_pre_defined_array() throws JepException {
        // A List.of value, not a Vector, can start a chain, and the filtered result is still a
        // Vector.
        jep.setVariable("lowprimes", List.of(2.,3.,5.,7.,11.,13.,17.,19.));
        Node n = jep.parse("lowprimes.filter(x=>x>5)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[7.0, 11.0, 13.0, 17.0, 19.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void test_filter_with_pre_defined_VectorI() throws JepException {
        // A DoubleVector from the matrix package also starts a chain and yields a Vector.
        jep.setVariable("lowprimes", new DoubleVector(new double[]{2.,3.,5.,7.,11.,13.,17.,19.}));
        Node n = jep.parse("lowprimes.filter(x=>x>5)");
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[7.0, 11.0, 13.0, 17.0, 19.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testReduceMax() throws JepException {
        Node max = jep.parse("Max = [x,y]=> x >= y ? x : y");
        jep.evaluate(max);
        // The seed -999 is below every element, so the maximum 9 wins.
        Node n1 = jep.parse("[5,3,7,9,3] . reduce(-999,Max)");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(9.,res1);
    }

    @Test
    public void testReduceMaxEmpty() throws JepException {
        Node max = jep.parse("Max = [x,y]=> x >= y ? x : y");
        jep.evaluate(max);
        // Nothing survives the filter, so reduce returns the seed -999.
        Node n1 = jep.parse("[5,3,7,9,3] . filter(x=> x < 0). reduce(-999,Max)");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(-999.,res1);
    }

    @Test
    public void testFoldMax() throws JepException {
        Node max = jep.parse("Max = [x,y]=> x >= y ? x : y");
        jep.evaluate(max);
        Node n1 = jep.parse("[5,3,7,9,3] . fold(Max)");
        Object res1 = jep.evaluate(n1);
        Assertions.assertEquals(9.,res1);
    }

    @Test
    public void testFoldMaxEmptyThrowEvaluationException() throws JepException {
        Node max = jep.parse("Max = [x,y]=> x >= y ? x : y");
        jep.evaluate(max);
        // The same empty stream with fold, which has no seed, raises EvaluationException.
        Node n1 = jep.parse("[5,3,7,9,3] . filter(x=> x < 0). fold(Max)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n1));
    }

    @Test
    public void testStreamMin() throws JepException {
        Node n = jep.parse("[5,3,7,9,3] . min()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(3.,res);
    }

    @Test
    public void testStreamMax() throws JepException {
        Node n = jep.parse("[5,3,7,9,3] . max()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(9.,res);
    }

    @Test
    public void testStreamMinOne() throws JepException {
        Node n = jep.parse("[5] . min()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(5.,res);
    }

    @Test
    public void testStreamMinEmptyThrowException() throws JepException {
        Node n = jep.parse("[] . min()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n));
    }

    @Test
    public void testStreamMinWitDefault() throws JepException {
        // Builds its own min with a numeric comparator and the VALUE behaviour, so an empty stream
        // yields -Infinity instead of an error.
        StreamMinMax min = new StreamMinMax(MinMax.MinMaxType.MIN, (a,b)->Double.compare(((Number)a).doubleValue(),((Number)b).doubleValue()));
        min.setZeroLengthValue(Double.NEGATIVE_INFINITY);
        min.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
        jep.addFunction("nmin", new ChainedUnaryFunction(min));
        jep.reinitializeComponents();
        Node n = jep.parse("[] . nmin()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(Double.NEGATIVE_INFINITY,res);
    }

    @Test
    public void testStreamTerminalMinMax() throws JepException {
        // MinMax used as a terminal function over the stream; the maximum of [5,3,9,7,3] is 9.
        jep.addFunction("smax", new ChainableUnaryFunction(new StreamTerminalFunction(new MinMax(MinMax.MinMaxType.MAX))));
        jep.reinitializeComponents();
        Node n = jep.parse("[5,3,9,7,3] . smax()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(9.,res);
    }

    @Test
    public void testStreamTerminalMinMaxOne() throws JepException {
        jep.addFunction("smax", new ChainableUnaryFunction(new StreamTerminalFunction(new MinMax(MinMax.MinMaxType.MAX))));
        jep.reinitializeComponents();
        Node n = jep.parse("[5] . smax()");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(5.,res);
    }

    @Test
    public void testStreamTerminalMinMaxEmptyThrowsException() throws JepException {
        // The built-in max raises EvaluationException on an empty stream.
        Node n = jep.parse("[] . max()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n));
    }

    @Test
    public void test_apply_seq_map() throws JepException {
        OverloadResolver ov = new OverloadResolver();
        // passes only if no function node is left unresolved
        TestingVisitor tv = new TestingVisitor(node -> node instanceof ASTFunNode ? !(node.getPFMC() instanceof AlternateFunctions) : true);
        // apply hands the whole list to a lambda that maps each element to 1.
        Node n = jep.parse("apply(seq => seq.map(x=>1),[1..5])");
        ov.visit(n);
        Assertions.assertTrue(tv.test(n));
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[1.0, 1.0, 1.0, 1.0, 1.0]",res.toString());
        Assertions.assertInstanceOf(ListType,res);
    }

    @Test
    public void testUniquePrimeFactors() throws JepException {
        // bprimes holds the primes up to 19, and PrimeFactors lists those that divide x.
        OverloadResolver ov = new OverloadResolver();
        for(String stmt : new String[] {
                "bprimes = [2,3,5,7,11,13,17,19]",
                "PrimeFactors = x => bprimes.filter(p=>x%p==0).toList()"}) {
            Node parsed = jep.parse(stmt);
            ov.visit(parsed);
            jep.evaluate(parsed);
        }
        // 23 has no factor among the primes up to 19, so its list is empty: [[]].
        Node n = jep.parse("[23].map(PrimeFactors)");
        ov.visit(n);
        Object res = jep.evaluate(n);
        Assertions.assertEquals("[[]]",res.toString());
        Assertions.assertInstanceOf(ListType,res);

        // 8 gives [2] and 12 gives [2, 3].
        Node n2 = jep.parse("[8,12].map(PrimeFactors)");
        ov.visit(n2);
        Object res2 = jep.evaluate(n2);
        Assertions.assertEquals("[[2.0], [2.0, 3.0]]",res2.toString());
        Assertions.assertInstanceOf(ListType,res2);

        Node n3 = jep.parse("[7,11].map(PrimeFactors)");
        ov.visit(n3);
        Object res3 = jep.evaluate(n3);
        Assertions.assertEquals("[[7.0], [11.0]]",res3.toString());
        Assertions.assertInstanceOf(ListType,res3);
    }

    @Test
    public void testNumberOfUniquePrimeFactors() throws JepException {
        OverloadResolver ov = new OverloadResolver();
        // Registers fresh primes and while commands before the definitions.
        jep.addFunction("primes",new StreamSourcePfmc(() -> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
        jep.addFunction("while", new ChainableBinaryFunction(new StreamWhile()));
        jep.reinitializeComponents();
        // NumDiv(n,d) counts the powers d, d^2, ... that are at most n and divide n: for n=40 and
        // d=2 these are 2, 4 and 8 (16 does not divide), so 3. PrimeFactors examines only primes p
        // with p*p <= n, pairs each with its NumDiv count and drops the pairs whose count is 0;
        // the count is at index 2, 1-based.
        for(String stmt : new String[] {
                "NumDiv = [n,d] => iterate(d,x=>x*d,x=> x<=n && n%x==0) . count()",
                "PrimeFactors = n => primes() . while(p=>p*p<=n). map(p=> [p, apply(NumDiv,n,p)]) .filter(p=>p[2]>0) .toList()"}) {
            Node parsed = jep.parse(stmt);
            ov.visit(parsed);
            jep.evaluate(parsed);
        }
        // For 25 the primes examined are 2, 3 and 5. Only 5 divides, through 5 and 25, so the
        // result is [[5,2]].
        Node n = jep.parse("apply(PrimeFactors,25)");
        ov.visit(n);
        Object res = jep.evaluate(n);
        System.out.println(res);
        Assertions.assertEquals("[[5.0, 2.0]]",res.toString());
        Assertions.assertInstanceOf(ListType,res);

        // For 40: 2 divides through 2, 4 and 8, giving 3; 3 gives 0 and is dropped; 5 gives 1
        // because 25 does not divide 40; 7 is not examined since 49 > 40.
        Node n2 = jep.parse("apply(PrimeFactors,40)");
        ov.visit(n2);
        Object res2 = jep.evaluate(n2);
        System.out.println(res2);
        Assertions.assertEquals("[[2.0, 3.0], [5.0, 1.0]]",res2.toString());
        Assertions.assertInstanceOf(ListType,res2);
    }

    @Test
    public void testDot() throws JepException {
        jep.reinitializeComponents();
        // With a vector on the right the dot operator gives the scalar product 4+10+18 = 32; with
        // a function call on the right it chains.
        Node n = jep.parse("[1,2,3] . [4,5,6]");
        Object res = jep.evaluate(n);
        Assertions.assertEquals(32.,res);
        Node n1 = jep.parse("[1,2,3] . map(x=>x^2)");
        Assertions.assertEquals("[1.0, 4.0, 9.0]",jep.evaluate(n1).toString());
    }

    @Test
    public void findallJepConponents() throws JepException {
        // Lists the JepComponent providers that ServiceLoader finds on the class path; nothing is
        // asserted.
        for(JepComponent comp : ServiceLoader.load(JepComponent.class)) {
            if(PRINT_RESULTS)
                System.out.println(comp.getClass().getName());
        }
    }

    @Test
    public void testPrimeFactors() throws JepException {
        jep.addFunction("primes",new StreamSourcePfmc(() -> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
        OverloadResolver ov = new OverloadResolver();
        jep.reinitializeComponents();
        // Factors(n) lists the primes p <= n that divide n; while bounds the endless primes()
        // stream.
        String stmts =
                "Factors = n => primes() . while(p=>p<=n) . filter(p=>n%p==0) .toList()"+";\n"+
                "[2,3,4,5,6,7,8,9,10] . map(Factors)"+";\n";
        // The first expected line is the printed definition and is not asserted; the second is the
        // mapped result.
        String expected =
                "[n]=>((primes().while(p=>p<=n)).filter(p=>n%p==0.0)).toList()"+"\n"+
                "[[2.0], [3.0], [2.0], [5.0], [2.0, 3.0], [7.0], [2.0], [3.0], [2.0, 5.0]]"+"\n";
        jep.initMultiParse(stmts);
        String[] exps = expected.split("\\n");
        for(int i=0; i<exps.length; i++) {
            Node n = jep.continueParsing();
            ov.visit(n);
            Object res = jep.evaluate(n);
            // the first statement only defines the function
            if(i != 0)
                Assertions.assertEquals(exps[i],res.toString());
        }
    }

    /**
     * Endless source of primes as Double values. Each call to iterator() returns a new iterator
     * with its own list of found primes, so separate iterations do not affect one another.
     */
    public static class PrimeSuplier implements Iterable<Object> {

        @Override
        public Iterator<Object> iterator() {
            return new PrimesIterable();
        }

        /**
         * Trial division against the primes found so far. hasNext always returns true, so a
         * consumer has to bound it, for example with limit or while.
         */
        static class PrimesIterable implements Iterator<Object> {
            /**
             * Primes returned so far, held as ints; cur is the next candidate.
             */
            List<Integer> primes = new ArrayList<>();
            int cur = 2;

            public Object next() {
                // The first call returns 2 and moves cur to 3, after which only odd candidates are
                // tried.
                if(primes.isEmpty()) {
                    primes.add(2);
                    cur = 3;
                    return (double) 2;
                }
                // Moves cur on by 2 while some known prime p with p*p <= cur divides it. Trace
                // from cur=9 with [2,3,5,7]: 3 divides 9, so cur becomes 11; only 2 and 3 have
                // squares <= 11 and neither divides it, so 11 is returned.
                while( primes.stream().filter(p -> p*p <= cur).anyMatch(p -> cur%p == 0)) {
                    cur += 2;
                }
                // The prime is recorded before cur moves on by 2, and it is returned widened to
                // double.
                primes.add(cur);
                double re = cur;
                cur += 2;
                return re;
            }

            public boolean hasNext() {
                return true;
            }
        }
    }
    
    /**
     * Same trial division as PrimeSuplier, but its values are Integer rather than Double.
     */
    public static class IntPrimeSuplier implements Iterable<Object> {
        @Override
        public Iterator<Object> iterator() {
            return new PrimesIterable();
        }

        static class PrimesIterable implements Iterator<Object> {
            List<Integer> primes = new ArrayList<>();
            int cur = 2;

            public Object next() {
                if(primes.isEmpty()) {
                    primes.add(2);
                    cur = 3;
                    return 2;
                }
                // Scans the known primes in ascending order. A prime whose square exceeds cur
                // accepts cur; a divisor moves cur on by 2 and breaks out, so the while restarts
                // the scan from 2. Trace: 3 divides cur=9, cur becomes 11; then 2 and 3 fail to
                // divide it, and 5*5 > 11 accepts 11.
                while(true) {
                    for(Integer p : primes) {
                        if(p*p > cur) {
                            primes.add(cur);
                            int re = cur;
                            cur += 2;
                            return re;
                        } else if (cur%p==0) {
                            cur += 2;
                            break;
                        }
                    }
                }
            }

            public boolean hasNext() {
                return true;
            }
        }
    }

    /**
     * Endless BigInteger primes from BigInteger.nextProbablePrime. It starts above 1, so the first
     * value is 2; each value is prime with very high probability but is not proven prime.
     */
    public static class BigIntProbablePrimeSuplier implements Iterable<Object> {

        @Override
        public Iterator<Object> iterator() {
            return new Iterator<Object>() {
                BigInteger current = BigInteger.ONE;

                @Override
                public boolean hasNext() {
                    return true;
                }

                @Override
                public Object next() {
                    current = current.nextProbablePrime();
                    return current;
                }
            };
        }

    }

    /**
     * Exact BigInteger trial division: 2 and 3 come from special cases, and then odd candidates
     * from 5 on are tested against the stored odd primes.
     */
    public static class SimpleBigIntPrimeSuplier implements Iterable<Object> {

        /**
         * The constant 3, shared by every iterator this supplier creates.
         */
        BigInteger three = BigInteger.valueOf(3);

        @Override
        public Iterator<Object> iterator() {
            return new Iterator<Object>() {
                List<BigInteger> primes = new ArrayList<>();
                boolean first = true;
                BigInteger current = BigInteger.TWO;

                @Override
                public boolean hasNext() {
                    return true;
                }

                @Override
                public Object next() {
                    // The first call returns 2; the second returns 3, records it and moves current
                    // to 5.
                    if(first) {
                        first = false;
                        current = three;
                        return BigInteger.TWO;
                    }

                    if (primes.isEmpty()) {
                        primes.add(three);
                        current = BigInteger.valueOf(5);
                        return three;
                    }

                    // The same loop as IntPrimeSuplier: a stored prime p with p² > current accepts
                    // current, while a divisor advances current by 2 and restarts the scan.
                    while (true) {
                        for (BigInteger p : primes) {
                            if (p.multiply(p).compareTo(current)>0) {
                                primes.add(current);
                                BigInteger re = current;
                                current = current.add(BigInteger.TWO);
                                return re;
                            } else if (current.mod(p).equals(BigInteger.ZERO)) {
                                current = current.add(BigInteger.TWO);
                                break;
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Exact BigInteger primes with a cache of odd primes shared by all iterators of one supplier.
     * The cache is a sorted concurrent set, and updates to it are guarded by synchronized blocks
     * on the set.
     */
    public static class BigIntPrimeSuplier implements Iterable<Object> {
        final BigInteger three = BigInteger.valueOf(3);
        /**
         * Sorted ascending, so last() is the largest cached prime and iteration visits the primes
         * in order.
         */
        NavigableSet<BigInteger> primes = new ConcurrentSkipListSet<>();

        /**
         * Extends the cache by one prime: 3 when the cache is empty, otherwise the first odd
         * number after the largest cached prime that no cached prime p with p² ≤ it divides. Trace
         * with {3,5,7}: 9 is divided by 3; then 11 passes 3 and is accepted at 5, because 25 > 11.
         */
        BigInteger nextPrime() {
            synchronized (primes) {
                if (primes.isEmpty()) {
                    primes.add(three);
                    return three;
                }

                BigInteger cur = primes.last().add(BigInteger.TWO);
                while (true) {
                    for (BigInteger p : primes) {
                        if (p.multiply(p).compareTo(cur) > 0) {
                            primes.add(cur);
                            return cur;
                        } else if (cur.mod(p).equals(BigInteger.ZERO)) {
                            cur = cur.add(BigInteger.TWO);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public Iterator<Object> iterator() {
            return new PrimesIterable();
        }

        /**
         * Per-iterator cursor: it returns 2 first, then replays the cached primes through its own
         * set iterator, and once that runs out it grows the cache with nextPrime.
         */
        class PrimesIterable implements Iterator<Object> {
            BigInteger cur = BigInteger.TWO;
            boolean first = true;
            Iterator<BigInteger> primeIterator;

            /**
             * The set iterator is created under the lock, so its creation cannot overlap a
             * nextPrime update.
             */
            PrimesIterable() {
                synchronized (primes) {
                    primeIterator = primes.iterator();
                }
            }

            public Object next() {
                if (first) {
                    first = false;
                    return BigInteger.TWO;
                }

                // hasNext and next on the cache iterator run under the same lock that nextPrime
                // holds.
                synchronized (primes) {
                    if (primeIterator.hasNext())
                        return primeIterator.next();
                }
                // Called outside the block; nextPrime takes the lock itself.
                return nextPrime();
            }

            public boolean hasNext() {
                return true;
            }
        }
    }

    @Tag("slow_tests")
    @Test
    public void testSphereVolume() throws JepException {
        // Monte Carlo: a million points uniform in the cube [-1,1]^3. v.v is the squared length,
        // so the filter keeps the points inside the unit ball. The kept fraction times the cube
        // volume 8 estimates 4π/3 ≈ 4.18879, checked within 0.02.
        Node sphereMonteCarlo = jep.parse("[1..1000000] . map(x=>[2*rand()-1,2*rand()-1,2*rand()-1]) . filter(v=>v.v < 1) .count() / 1000000 * 8");
        long start = System.currentTimeMillis();
        Object res = jep.evaluate(sphereMonteCarlo);
        long end = System.currentTimeMillis();
        Assertions.assertEquals(4.1887902047863905, (Double) res, 2 * 0.01);
        System.out.println("Time: " + (end - start) + " ms");

        // Try again after a resolve
        OverloadResolver visitor = new OverloadResolver();
        // Runs again after the resolver has visited the tree, printing both timings for
        // comparison; the value is checked the same way.
        visitor.visit(sphereMonteCarlo);
        start = System.currentTimeMillis();
        res = jep.evaluate(sphereMonteCarlo);
        end = System.currentTimeMillis();
        Assertions.assertEquals(4.1887902047863905, (Double) res, 2 * 0.01);
        System.out.println("Time after resolve: " + (end - start) + " ms");
    }

    @Test
    public void testFactorialDoubleIncorrect() throws JepException {
        // 25! needs more than the 53 bits of a double mantissa, so the double product prints as
        // 1.5511210043330986E25 instead of the exact 15511210043330985984000000 that the
        // BigInteger test expects.
        Node fact = jep.parse("[1..25] . reduce(1,[x,y]=>x*y)");
        Assertions.assertEquals("1.5511210043330986E25",jep.evaluate(fact).toString());
    }

    @Test
    public void testLoopChained() throws JepException {
        // loop repeats the list endlessly; limit(10) cuts it after the first element of the fourth
        // pass.
        Node n1 = jep.parse("[1,2,3] . loop() . limit(10) . toList()");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 1.0, 2.0, 3.0, 1.0, 2.0, 3.0, 1.0]", jep.evaluate(n1).toString());

        Node n2 = jep.parse("['a','b'] . loop() . limit(5) . toList()");
        Assertions.assertEquals("[a, b, a, b, a]", jep.evaluate(n2).toString());

        Node n3 = jep.parse("[42] . loop() . limit(5) . toList()");
        Assertions.assertEquals("[42.0, 42.0, 42.0, 42.0, 42.0]", jep.evaluate(n3).toString());
    }

    @Test
    public void testLoopUnchained() throws JepException {
        // The unchained form of loop gives the same cycles.
        Node n1 = jep.parse("loop([1,2,3]) . limit(10) . toList()");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 1.0, 2.0, 3.0, 1.0, 2.0, 3.0, 1.0]", jep.evaluate(n1).toString());

        Node n2 = jep.parse("loop([\"a\",\"b\"]) . limit(5) . toList()");
        Assertions.assertEquals("[a, b, a, b, a]", jep.evaluate(n2).toString());

        Node n3 = jep.parse("loop([42]) . limit(5) . toList()");
        Assertions.assertEquals("[42.0, 42.0, 42.0, 42.0, 42.0]", jep.evaluate(n3).toString());
    }

    @Test
    public void test_lightweightInstances() throws Exception {
        // Builds one instance of each stream command. Four of them are given the NAN zero-length
        // behaviour so that their copies can be checked for it.
        StreamMap map = new StreamMap();
        StreamFold fold = new StreamFold();
        StreamFoldOr fork = new StreamFoldOr();
        StreamReduce red = new StreamReduce();
        StreamFilter flt = new StreamFilter();
        StreamSort srt = new StreamSort();
        Apply app = new Apply();
        ChainedDefine chd = new ChainedDefine();
        StreamIterate itr = new StreamIterate();
        StreamFirst fsr = new StreamFirst();
        StreamLast lst = new StreamLast();
        StreamLimit lmt = new StreamLimit();
        StreamSkip skp = new StreamSkip();
        StreamMinMax mxm = new StreamMinMax(MinMax.MinMaxType.MIN, (a,b)->Double.compare(((Number)a).doubleValue(),((Number)b).doubleValue()));
        fold.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
        fsr.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
        lst.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
        mxm.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
        StreamExternalMap em = new StreamExternalMap(v->v);
        StreamExternalFilter ef = new StreamExternalFilter(v->true);
        StreamExternalSort es = new StreamExternalSort(Comparator.comparingDouble(a->((Number)a).doubleValue()));
        StreamCollector sc = new StreamCollector(Collectors.toList());
        StreamAppend sa = new StreamAppend();
        StreamListProcessor sp = new StreamListProcessor();
        // The copies are taken after the behaviour has been set, so the last assertions show
        // whether the setting is carried into each lightweight instance.
        StreamFirst fsrLW = (StreamFirst) fsr.getLightWeightInstance();
        StreamLast lstLW = (StreamLast) lst.getLightWeightInstance();
        StreamFold foldLW = (StreamFold) fold.getLightWeightInstance();
        StreamMinMax mxmLW = (StreamMinMax)mxm.getLightWeightInstance();

        // Each copy must keep the class of its source...
        Assertions.assertInstanceOf(StreamMap.class, map.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamFold.class, foldLW);
        Assertions.assertInstanceOf(StreamFoldOr.class, fork.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamReduce.class, red.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamFilter.class, flt.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamSort.class, srt.getLightWeightInstance());
        Assertions.assertInstanceOf(Apply.class, app.getLightWeightInstance());
        Assertions.assertInstanceOf(ChainedDefine.class, chd.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamIterate.class, itr.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamFirst.class, fsrLW);
        Assertions.assertInstanceOf(StreamLast.class, lstLW);
        Assertions.assertInstanceOf(StreamLimit.class, lmt.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamSkip.class, skp.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamMinMax.class, mxmLW);
        Assertions.assertInstanceOf(StreamExternalMap.class, em.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamExternalFilter.class, ef.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamExternalSort.class, es.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamCollector.class, sc.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamAppend.class, sa.getLightWeightInstance());
        Assertions.assertInstanceOf(StreamListProcessor.class, sp.getLightWeightInstance());

        // ...and must be a different object.
        Assertions.assertNotSame(map, map.getLightWeightInstance());
        Assertions.assertNotSame(fold, foldLW);
        Assertions.assertNotSame(fork, fork.getLightWeightInstance());
        Assertions.assertNotSame(red, red.getLightWeightInstance());
        Assertions.assertNotSame(flt, flt.getLightWeightInstance());
        Assertions.assertNotSame(srt, srt.getLightWeightInstance());
        Assertions.assertNotSame(app, app.getLightWeightInstance());
        Assertions.assertNotSame(chd, chd.getLightWeightInstance());
        Assertions.assertNotSame(itr, itr.getLightWeightInstance());
        Assertions.assertNotSame(fsr, fsrLW);
        Assertions.assertNotSame(lst, lstLW);
        Assertions.assertNotSame(lmt, lmt.getLightWeightInstance());
        Assertions.assertNotSame(skp, skp.getLightWeightInstance());
        Assertions.assertNotSame(sp, sp.getLightWeightInstance());
        Assertions.assertNotSame(mxm, mxmLW);
        Assertions.assertNotSame(em, em.getLightWeightInstance());
        Assertions.assertNotSame(ef, ef.getLightWeightInstance());
        Assertions.assertNotSame(es, es.getLightWeightInstance());
        Assertions.assertNotSame(sc, sc.getLightWeightInstance());
        Assertions.assertNotSame(sa, sa.getLightWeightInstance());

        // The NAN zero-length setting must survive in each of the four copies.
        Assertions.assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, foldLW.getZeroLengthErrorBehaviour());
        Assertions.assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, fsrLW.getZeroLengthErrorBehaviour());
        Assertions.assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, lstLW.getZeroLengthErrorBehaviour());
        Assertions.assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, mxmLW.getZeroLengthErrorBehaviour());
    }

    @Test
    public void testHigerOrderFunction_with_non_lambda_arg() throws JepException {
        // Each higher-order command must reject a non-lambda where it expects a function. Parsing
        // succeeds, and the EvaluationException comes at evaluation.
        Node map = jep.parse("map(5, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(map));

        Node filter = jep.parse("filter(5, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(filter));

        Node sort = jep.parse("sort(5, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(sort));

        Node apply = jep.parse("apply(5, 6)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(apply));

        // define must also reject a body that is not a lambda, and a name that is not a string.
        Node define = jep.parse("define('f', 6)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(define));

        Node define2 = jep.parse("define(6, x=>x)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(define2));

        Node fold = jep.parse("fold(5, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(fold));

        Node foldOr = jep.parse("foldOr(5, 1, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(foldOr));

        // iterate checks both its step argument and its predicate argument.
        Node iterate = jep.parse("iterate(1, 1, x=>x<10)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(iterate));

        Node iterate2 = jep.parse("iterate(1, x=>x+1, 1)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(iterate2));

        Node merge = jep.parse("merge(1, [1,2], [3,4])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(merge));

        Node reduce = jep.parse("reduce(5, 1, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(reduce));

        Node whileO = jep.parse("while(5, [1,2,3])");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(whileO));
    }

    // region Stream Evaluator Tests
    @Nested
    public class StreamEvaluatorTest {

        @Test
        public void test_evaluate_returns_list() throws JepException {
            StreamEvaluator sev = (StreamEvaluator) jep.getEvaluator();
            // evaluate, going through the stream evaluator, converts the range into a Vector.
            Object res = sev.evaluate(jep.parse("[1..5]"));
            Assertions.assertInstanceOf(ListType, res);
        }

        @Test
        public void test_eval_returns_stream() throws JepException {
            StreamEvaluator sev = (StreamEvaluator) jep.getEvaluator();
            // eval returns the raw Stream without converting it.
            Assertions.assertTrue(sev.eval(jep.parse("[1..5]")) instanceof Stream);
        }
    }
    // endregion

    // region Primes Functions
    @Nested
    public class PrimeStreamTest {

        /**
         * Runs after the outer setUp and registers primes again on the jep built there.
         */
        @BeforeEach
        public void setUp() throws JepException {
            jep.addFunction("primes",new StreamSourcePfmc(() -> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
            jep.reinitializeComponents();
        }

        @Test
        public void testSupplier() {
            // A fresh iterator starts at 2.0 and returns doubles.
            Iterator<Object> it = (new PrimeSuplier()).iterator();
            Assertions.assertEquals(2., it.next());
            Assertions.assertEquals(3., it.next());
            Assertions.assertEquals(5., it.next());
            Assertions.assertEquals(7., it.next());
            Assertions.assertEquals(11., it.next());
            Assertions.assertEquals(13., it.next());
        }

        @Test
        public void testPrimesPFMC() throws ParseException, JepException {
            Node n1 = jep.parse("primes() . limit(5)");
            Assertions.assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0]", jep.evaluate(n1).toString());
            Node n2 = jep.parse("primes() . limit(6)");
            Assertions.assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0]", jep.evaluate(n2).toString());
        }

        @Test
        public void primesInArithmeticProgression() throws ParseException, JepException {
            // Primes in the arithmetic progression a k + b for k >= 0
            jep.setVariable("a",7.0);
            jep.setVariable("b",3.0);
            // IsPrime(x) reads the primes up to x and checks whether x is among them. firstOr(-1)
            // gives -1 when it is not, so the comparison yields a boolean.
            Node i = jep.parse("IsPrime = x=> primes() . while(y=>y<=x) . filter(y=>y==x) . firstOr(-1) !=-1");
            jep.evaluate(i);
            // "a k" is implicit multiplication, so the values 7k+3 are 3, 10, 17, 24, 31, ...;
            // filter(IsPrime) keeps the primes, and limit(10) ends the endless iteration.
            Node expr = jep.parse("iterate(0,x=>x+1) . map(k=>a k+b) . filter(IsPrime) . limit(10)");
            Assertions.assertEquals("[3.0, 17.0, 31.0, 59.0, 73.0, 101.0, 157.0, 199.0, 227.0, 241.0]", jep.evaluate(expr).toString());
        }
    }
    // endregion

    // region Big Integers Tests
    @Nested
    public class StreamWithBigIntegersTest {

        /**
         * Builds a new Jep over a field collection of BigInteger and boolean fields with a
         * BigInteger number factory, so literals and arithmetic are exact integers.
         */
        @BeforeEach
        public void setUp() throws JepException {
            // Set up a collection of fields

            FieldCollection fieldCollection = new FieldCollection();
            fieldCollection.addField(new BigIntegerField());
            fieldCollection.addField(new BooleanField());

            FieldOperatorTable ot = new FieldOperatorTable(fieldCollection);
            // Wraps the field operator table with the same stream symbols as the outer setUp.
            StreamOperatorTable sot = new StreamOperatorTable(ot,"=>",".." , "->", true, fieldCollection);

            ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
            lp = new StreamListProcessor();
            BigIntegerNumberFactory numberFactory = new BigIntegerNumberFactory();
            StreamEvaluator sev = new StreamEvaluator(new FastEvaluator());
            StreamFunctionSet sfs = new StreamFunctionSet(fieldCollection);
            jep = new Jep(sot, cp, lp, sfs, numberFactory, sev);

            // Three BigInteger prime sources: cached trial division, probable primes and simple
            // trial division.
            jep.addFunction("primes",new StreamSourcePfmc(() -> StreamSupport.stream(new BigIntPrimeSuplier().spliterator(), false)));
            jep.addFunction("probprimes",new StreamSourcePfmc(() -> StreamSupport.stream(new BigIntProbablePrimeSuplier().spliterator(), false)));
            jep.addFunction("simpprimes",new StreamSourcePfmc(() -> StreamSupport.stream(new SimpleBigIntPrimeSuplier().spliterator(), false)));

            jep.reinitializeComponents();
        }

        @Test
        @Tag("slow_tests")
        public void testPrimeSupliers() throws JepException {
            // n is a Long and bounds each limit below.
            jep.setVariable("n", 10000L);
            Node defineAndS1 = jep.parse("primes() . limit(n) . last()");
            long start = System.currentTimeMillis();
            Object s1 = jep.evaluate(defineAndS1);
            long end = System.currentTimeMillis();
            if (PRINT_RESULTS)
                System.out.println("standard\tlast " + s1 + " found in " + (end - start) + " ms");

            Node defineAndS2 = jep.parse("simpprimes() . limit(n) . last()");
            start = System.currentTimeMillis();
            Object s2 = jep.evaluate(defineAndS2);
            end = System.currentTimeMillis();
            if (PRINT_RESULTS)
                System.out.println("simple\t\tlast " + s2 + " found in " + (end - start) + " ms");

            Node p2 = jep.parse("probprimes() . limit(n) . last()");
            start = System.currentTimeMillis();
            Object res2 = jep.evaluate(p2);
            end = System.currentTimeMillis();
            if (PRINT_RESULTS) {
                System.out.println("probable\tlast "+res2+" found in "+(end-start)+" ms");
            }

            // Pairs the k-th probable prime with the k-th simple prime as [a, a==b] and keeps the
            // pairs that differ. It returns the probable value of the first such pair among the
            // first n, or -1 if there is none.
            Node m1 = jep.parse("probprimes() . merge([a,b]=>[a,a==b],simpprimes()) . limit(n) . filter(v=>!v[2]) . map(v=>v[1]) . firstOr(-1)");
            start = System.currentTimeMillis();
            Object res1 = jep.evaluate(m1);
            end = System.currentTimeMillis();
            if (PRINT_RESULTS) {
                System.out.println("std vrs prob\tfirst diff "+res1+" found in "+(end-start)+" ms");
            }
        }

        @Test
        public void testSimpleSum() throws JepException {
            Node n1 = jep.parse("x=987654321");
            Assertions.assertEquals("987654321", jep.evaluate(n1).toString());

            Node n2 = jep.parse("x^3 + x");
            // x^3 + x is computed exactly: 987654321^3 + 987654321.
            Assertions.assertEquals("963418328693495610096172482", jep.evaluate(n2).toString());
        }

        @Test
        public void testRange() throws JepException {
            Node a = jep.parse("[1..5]");
            // The range elements are BigIntegers, printed without '.0'.
            Assertions.assertEquals("[1, 2, 3, 4, 5]", jep.evaluate(a).toString());
        }

        @Test
        public void testFactorial() throws JepException {
            Node a = jep.parse("[1..25] . reduce(1,[x,y]=>x*y)");
            // 25! computed exactly with BigInteger arithmetic.
            Assertions.assertEquals("15511210043330985984000000", jep.evaluate(a).toString());
        }

        @Test
        public void testFactorial2() throws JepException {
            Node a = jep.parse("[1..25] . fold([x,y]=>x*y)");
            Assertions.assertEquals("15511210043330985984000000", jep.evaluate(a).toString());
        }

        @Test
        public void testPrimes() throws JepException {
            Node defineAndS1 = jep.parse("primes() . limit(10)");
            Assertions.assertEquals("[2, 3, 5, 7, 11, 13, 17, 19, 23, 29]", jep.evaluate(defineAndS1).toString());
        }

        @Test
        @Tag("slow_tests")
        public void testFactors() throws JepException {
            Object facts = null;
            // NextFactor(n) is the smallest prime dividing n, or -1 when no prime is at most n, as
            // for n=1. NextPair divides u[1] by that factor, giving [quotient, factor]. Trace:
            // [987654321,1] -> [329218107,3] -> [109739369,3] -> [6455257,17] -> [379721,17] ->
            // [1,379721] -> [-1,-1], which fails u[2] > 0. The factor column, seed 1 included, is
            // [1,3,3,17,17,379721].
            for(String stmt : new String[] {
                    "n1 = 987654321",
                    "NextFactor = n => primes() . while(p=>p<=n). filter(x=>n%x==0) . firstOr(-1)",
                    "NextPair = u => u[1] . apply(NextFactor) . apply(x => [u[1]/x,x] )",
                    "facts = iterate([n1,1], v => apply(NextPair,v), u=> u[2]>0) . map(u=>u[2]) . toList()"}) {
                Node parsed = jep.parse(stmt);
                facts = jep.evaluate(parsed);
            }
            Assertions.assertEquals("[1, 3, 3, 17, 17, 379721]", facts.toString());

            // Multiplying the factors, with the leading 1 making no difference, gives back
            // 987654321.
            jep.parse("facts . fold([x,y]=>x*y)");

            Assertions.assertEquals("987654321", jep.evaluate().toString());
        }

        @Test
        public void testSort() throws JepException {
            Node n = jep.parse("[5,3,9,7,3] . nsort()");
            Assertions.assertEquals("[3, 3, 5, 7, 9]", jep.evaluate(n).toString());
        }

        @Test
        public void testStreamMin() throws JepException {
            // min compares the values exactly, so the two 26-digit values that differ by one are
            // ordered properly.
            Node n = jep.parse("[5,3,7,9,15511210043330985984000001, 15511210043330985984000000] . min()");
            Assertions.assertEquals("3", jep.evaluate(n).toString());
        }

        @Test
        public void testStreamMax() throws JepException {
            Node n = jep.parse("[5,3,7,9, 15511210043330985984000001, 15511210043330985984000000] . max()");
            // max picks the value ending in 1, which is one more than 25!.
            Assertions.assertEquals("15511210043330985984000001", jep.evaluate(n).toString());
        }
    }
    // endregion

    // region Symbols Tests
    @Nested
    public class StreamWithCharacterTest {
        @BeforeEach
        public void setUp() throws JepException {
            // stringToStream builds a Stream of Character values, one for each char of the
            // argument's string form.
            jep.addFunction("stringToStream", new UnaryFunction() {
                @Override
                public Object eval(Object obj) throws EvaluationException {
                    String s1 = obj.toString();
                    Stream.Builder<Object> sb = Stream.builder();
                    for(char c: s1.toCharArray())
                        sb.accept(c);
                    return sb.build();
                }
            });

            // toAscii gives a Character's code as an Integer; toChar turns a number back into a
            // Character.
            jep.addFunction("toAscii", UnaryFunction.instanceOf(o -> Integer.valueOf(((Character)o).charValue())));

            jep.addFunction("toChar", UnaryFunction.instanceOf(o -> Character.valueOf((char)((Number)o).intValue())));

            // A collector that appends each element to a StringBuilder. The combiner joins two
            // builders, which only a parallel stream uses, and the finisher returns the String.
            Collector<Object, StringBuilder,String> c = Collector.of(
                    StringBuilder::new,
                    StringBuilder::append,
                    (s1, s2) -> {
                        s1.append(s2.toString());
                        return s1;
                    },
                    StringBuilder::toString);
            // Registered as a chained function, so s.toString() collects a stream into one String.
            jep.addFunction("toString", new ChainedUnaryFunction(new StreamCollector(c)));

            jep.reinitializeComponents();
        }

        @Test
        public void testStringToStream() throws JepException {
            Node a = jep.parse("stringToStream(\"Hello\") .toList()");
            Assertions.assertEquals("[H, e, l, l, o]", jep.evaluate(a).toString());
        }

        @Test
        public void testStringToStreamToString() throws JepException {
            Node a = jep.parse("stringToStream(\"Hello\") .toString()");
            Assertions.assertEquals("Hello", jep.evaluate(a).toString());
        }

        @Test
        public void testAscii() throws JepException {
            Node a = jep.parse("stringToStream('Hello') . map(c=>toAscii(c)) . toList()");
            Assertions.assertEquals("[72, 101, 108, 108, 111]", jep.evaluate(a).toString());
        }

        @Test
        public void testToChar() throws JepException {
            Node a = jep.parse("[72, 101, 108, 108, 111] . map(c=>toChar(c)) . toList()");
            Assertions.assertEquals("[H, e, l, l, o]", jep.evaluate(a).toString());
        }

        @Test
        public void testCypher() throws JepException {
            // Asc turns a pair of letters into their codes, and the second statement pairs
            // ABYZabyz with the key ab repeated by loop. ConvCap and ConvSmall shift a letter by
            // the key letter's offset from 97 ('a'), modulo 26, within the upper-case or
            // lower-case range, and Conv leaves other codes unchanged. Trace: 'B' with 'b' gives
            // (66-65)+(98-97) = 2, so 'C'; 'Z' with 'b' gives 26 % 26 = 0, so 'A'.
            String cypher =
                    "Asc = [a,b] => [toAscii(a),toAscii(b)];"+
                    "stringToStream('ABYZabyz') . merge(Asc, loop(stringToStream('ab')) ) . toList();"+
                    "ConvCap = [a,b] => ((a - 65)+(b -97)) % 26 + 65;"+
                    "ConvSmall = [a,b] => ((a - 97)+(b -97)) % 26 + 97;"+
                    "Conv = [[a,b]] => a < 65 ? a : (a <= 90 ? apply(ConvCap,a,b) : ( a < 97 ? a : ( a <=122 ? apply(ConvSmall,a,b) : a)));"+
                    "stringToStream('ABYZabyz') . merge(Asc, loop(stringToStream('ab')) ) . map(Conv) . map(c=>toChar(c)) . toList();";

            String cypherResults =
                    "[a,b]=>[toAscii(a),toAscii(b)]"+"\n"+
                    "[[65, 97], [66, 98], [89, 97], [90, 98], [97, 97], [98, 98], [121, 97], [122, 98]]"+"\n"+
                    "[a,b]=>(a-65.0+b-97.0)%26.0+65.0"+"\n"+
                    "[a,b]=>(a-97.0+b-97.0)%26.0+97.0"+"\n"+
                    "[a,b]=>a<65.0?a:a<=90.0?apply(ConvCap,a,b):a<97.0?a:a<=122.0?apply(ConvSmall,a,b):a"+"\n"+
                    "[A, C, Y, A, a, c, y, a]"+"\n";

            jep.initMultiParse(cypher);
            String[] expectedlines = cypherResults.split("\\n");
            for(int i=0; i<expectedlines.length; i++) {
                Node m = jep.continueParsing();
                if(PRINT_RESULTS)
                    jep.println(m);
                Object res = jep.evaluate(m);
                if(PRINT_RESULTS)
                    System.out.println(res);
                // Only the two data results are asserted; the other lines are the printed
                // definitions.
                if(i==1 || i ==5)
                    Assertions.assertEquals(expectedlines[i],res.toString());
            }
        }
    }
    //endregion

    // region Rational Field Tests
    @Nested
    public class StreamRationalFieldTests {
        private FieldI field;

        @BeforeEach
        public void setup() {
            // Builds a Jep over the rational field, so literals such as 1/2 stay exact fractions.
            field= new RationalField();

            FieldOperatorTable ot = new FieldOperatorTable(field);
            StreamOperatorTable sot = new StreamOperatorTable(ot,"=>",".." , "->", true, field);

            ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
            lp = new StreamListProcessor();
            RationalFunctionTable fieldFunctionTable = new RationalFunctionTable(field);
            RationalNumberFactory numberFactory = new RationalNumberFactory();
            StreamEvaluator sev = new StreamEvaluator(new FastEvaluator());
            jep = new Jep(sot, cp, lp, fieldFunctionTable, numberFactory, sev);

            // The stream function set for the field is installed after construction, through
            // setComponent.
            StreamFunctionSet sfs = new StreamFunctionSet(field);
            jep.setComponent(sfs);
        }

        @Test
        public void testSimpleSum() throws Exception
        {
            Node n = jep.parse("1/2+1/3");
            // 1/2 + 1/3 = 3/6 + 2/6 = 5/6.
            Assertions.assertEquals("5/6",jep.evaluate(n).toString());
        }

        @Test
        public void testList() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6]");
            Assertions.assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
        }

        /**
         * A shallow copy of the table must keep the field-based range.
         */
        @Test
        public void testShallowCopyKeepsFieldRange() {
            Assertions.assertInstanceOf(FieldStreamRange.class, jep.getOperatorTable().shallowCopy().getRange().getPFMC());
        }

        @Test
        public void testApplyAvg() throws JepException {
            Node n1 = jep.parse("[1..10] . apply(v=>avg(v))");
            Object res = jep.evaluate(n1);
            // (1+...+10)/10 = 55/10, reduced to 11/2.
            Assertions.assertEquals("11/2", res.toString(), "apply avg");
        }


        @Test
        public void testRange() throws Exception
        {
            Node n = jep.parse("[1/2..5/2]");
            // The range steps by 1 from 1/2 and stops at 5/2.
            Assertions.assertEquals("[1/2, 3/2, 5/2]",jep.evaluate(n).toString());
        }

        @Test
        public void testLimit() throws Exception
        {
            Node n = jep.parse("[1..10].limit(3)");
            Assertions.assertEquals("[1, 2, 3]",jep.evaluate(n).toString());
        }

        @Test
        public void testSkip() throws Exception
        {
            Node n = jep.parse("[1..10].skip(7)");
            Assertions.assertEquals("[8, 9, 10]",jep.evaluate(n).toString());
        }

        @Test
        public void testSum() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . sum()");
            // 1/2 + 3/4 + 5/6 = 6/12 + 9/12 + 10/12 = 25/12.
            Assertions.assertEquals("25/12",jep.evaluate(n).toString());
        }

        @Test
        public void testFoldSum() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] .fold([x,y]=>x+y)");
            Assertions.assertEquals("25/12",jep.evaluate(n).toString());
        }

        @Test
        public void testMin() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6]. min()");
            Assertions.assertEquals("1/2",jep.evaluate(n).toString());
        }

        @Test
        public void testMax() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . max()");
            Assertions.assertEquals("5/6",jep.evaluate(n).toString());
        }

        @Test
        public void testLambdaSort() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . sort([x,y]=>x-y)");
            Assertions.assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
        }

        @Test
        public void testNSort() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . nsort()");
            Assertions.assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
        }

        @Test
        public void testRSort() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . rsort()");
            Assertions.assertEquals("[5/6, 3/4, 1/2]",jep.evaluate(n).toString());
        }

        @Test
        public void testCount() throws Exception
        {
            Node n = jep.parse("[1/2, 3/4, 5/6] . count()");
            Object res = jep.evaluate(n);
            Assertions.assertEquals("3",res.toString());
            // In this field count returns a Rational, not a double.
            Assertions.assertInstanceOf(Rational.class,res);
        }

        @Test
        public void testSumUC() throws Exception
        {
            Node n = jep.parse("sum([1/2, 3/4, 5/6])");
            Assertions.assertEquals("25/12",jep.evaluate(n).toString());
        }

        @Test
        public void testFoldSumUC() throws Exception
        {
            Node n = jep.parse("fold([x,y]=>x+y,[1/2, 3/4, 5/6])");
            Assertions.assertEquals("25/12",jep.evaluate(n).toString());
        }

        @Test
        public void testMinUC() throws Exception
        {
            Node n = jep.parse("min([1/2, 3/4, 5/6])");
            Assertions.assertEquals("1/2",jep.evaluate(n).toString());
        }

        @Test
        public void testMaxUC() throws Exception
        {
            Node n = jep.parse("max([1/2, 3/4, 5/6])");
            Assertions.assertEquals("5/6",jep.evaluate(n).toString());
        }

        @Test
        public void testLambdaSortUC() throws Exception
        {
            Node n = jep.parse("sort([x,y]=>x-y,[1/2, 3/4, 5/6])");
            Assertions.assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
        }

        @Test
        public void testNSortUC() throws Exception
        {
            Node n = jep.parse("nsort([1/2, 3/4, 5/6])");
            Assertions.assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
        }

        @Test
        public void testRSortUC() throws Exception
        {
            Node n = jep.parse("rsort([1/2, 3/4, 5/6])");
            Assertions.assertEquals("[5/6, 3/4, 1/2]",jep.evaluate(n).toString());
        }

        @Test
        public void testCountUC() throws Exception
        {
            Node n = jep.parse("count([1/2, 3/4, 5/6])");
            Object res = jep.evaluate(n);
            Assertions.assertEquals("3",res.toString());
            Assertions.assertInstanceOf(Rational.class,res);
        }


        @Tag("function_descriptions")
        @Test
        public void testAllFunctionsHaveDescriptions() throws IOException {
            if(PRINT_RESULTS)
                System.out.println(jep.getFunctionTable().getClass().getName());
            // A description that contains the package name counts as missing. Each such entry is
            // printed, and the test fails only after the loop, so every one of them is listed.
            boolean found = false;
            for(Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
                PostfixMathCommandI pfmc = e.getValue();
                String s = pfmc.getDescription();
                if(s.contains("com.brarovel")){
                    System.out.println(e.getKey() +"\t"+s);
                    found = true;
                    continue;
                }
                if(PRINT_RESULTS)
                    System.out.println(e.getKey() +"\t"+s);
            }
            if(found) {
                Assertions.fail("Some functions have no description");
            }
        }

        @Tag("operator_descriptions")
        @Test
        public void testAllOperatorHaveDescriptions() throws IOException {
            boolean found = false;
            // Operators are listed in ascending order of precedence; an operator with no command
            // shows the text null.
            for(Operator op : jep.getOperatorTable().getOperators().stream().sorted((a,b)-> Integer.compare(a.getPrecedence(),b.getPrecedence())).toList()) {
                PostfixMathCommandI pfmc = op.getPFMC();
                String s = pfmc==null?"null" : pfmc.getDescription();
                if(s.contains("com.brarovel")){
                    System.out.println(op.getSymbol() +"\t"+s);
                    found = true;
                    continue;
                }
                if(PRINT_RESULTS)
                    System.out.println(op.getSymbol() +"\t"+s);
            }
            if(found) {
                Assertions.fail("Some operators have no description");
            }
        }
    }
    //endregion

    // region Stream Matrix Tests
    @Nested
    public class StreamMatrixTests {
        private MatrixFactoryI mfact;
        private MatrixFieldI mfield;

        @BeforeEach
        public void setup() {
            // Matrix setup: the list processor builds VectorI and MatrixI values, and the stream
            // commands run over the matrix field.
            mfact = new ObjectMatrixFactory();
            mfield = new SimpleMatrixField(mfact);

            MatrixOperatorTable ot = new MatrixOperatorTable(mfact,mfield);
            MatrixFunctionTable ft = new MatrixFunctionTable(mfact,mfield);

            StreamOperatorTable sot = new StreamOperatorTable(ot,"=>",".." , "->", true, mfield);
            ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
            StreamFunctionSet sfs = new StreamFunctionSet(mfield);
            StreamMatrixListProcessor slp = new StreamMatrixListProcessor(mfact,mfield);
            StreamEvaluator streval = new StreamEvaluator(new FastEvaluator());
            jep = new Jep(new StandardConfigurableParser(),streval,ot,ft,sot,cp,sfs,slp);
        }

        @Test public void test_parse_eval_vector() throws JepException {
            Node n = jep.parse("[1,2,3]");
            Object res = jep.evaluate(n);
            Assertions.assertInstanceOf(VectorI.class, res);
            Assertions.assertEquals("[1.0, 2.0, 3.0]",res.toString());
        }
        @Test public void sum_vector() throws JepException {
            Node n = jep.parse("[1,2,3] . sum()");
            Object res = jep.evaluate(n);
            // Summing a vector gives a plain Double.
            Assertions.assertEquals(6.,res);
        }
        @Test public void test_parse_eval_matrix() throws JepException {
            Node n = jep.parse("[[1,2],[3,4],[5,6]]");
            Object res = jep.evaluate(n);
            Assertions.assertInstanceOf(MatrixI.class, res);
            Assertions.assertEquals("[[1.0, 2.0], [3.0, 4.0], [5.0, 6.0]]",res.toString());
        }
        @Test public void fold_matrix() throws JepException {
            // Each pair of rows is unpacked into [a,b] and [c,d] and added component by component:
            // [1+3+5, 2+4+6] = [9,12], returned as a VectorI.
            Node n = jep.parse("[[1,2],[3,4],[5,6]] . fold([[a,b],[c,d]]=>[a+c,b+d])");
            Object res = jep.evaluate(n);
            Assertions.assertInstanceOf(VectorI.class, res);
            Assertions.assertEquals("[9.0, 12.0]",res.toString());
        }
        @Test public void fold_matrix2() throws JepException {
            // The same result, this time adding whole rows as vectors.
            Node n = jep.parse("[[1,2],[3,4],[5,6]] . fold([u,v]=>u+v)");
            Object res = jep.evaluate(n);
            Assertions.assertInstanceOf(VectorI.class, res);
            Assertions.assertEquals("[9.0, 12.0]",res.toString());
        }
        @Test public void map_matrix() throws JepException {
            // Mapping rows to rows keeps a MatrixI, with [2a, 3b] for each row.
            Node n = jep.parse("[[1,2],[3,4],[5,6]] . map([[a,b]]=>[a*2,b*3])");
            Object res = jep.evaluate(n);
            Assertions.assertInstanceOf(MatrixI.class, res);
            Assertions.assertEquals("[[2.0, 6.0], [6.0, 12.0], [10.0, 18.0]]",res.toString());
        }
        /**
         * toList collects the stream into a plain list, not a VectorI.
         */
        @Test public void toList_vector() throws JepException {
            Node n = jep.parse("[1,2,3] . map(x=>x*2) . toList()");
            Object res = jep.evaluate(n);
            Assertions.assertEquals("[2.0, 4.0, 6.0]",res.toString());
        }
    }
    //endregion
}
