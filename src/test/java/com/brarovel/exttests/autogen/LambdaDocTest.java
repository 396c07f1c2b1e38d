/*
 * Exercises the lambda extension's functions in one long test, evaluating each expression with a
 * single Jep instance. That instance's operator table, range-aware parser, list processor and
 * lambda function set are built fresh in setUp. Expressions run in strict sequence: assignments
 * such as Square, Sum, Fact, Count, the matrix lambdas, N and candidates stay in that instance,
 * and later expressions call them by name, so reordering or removing a statement can break the
 * ones after it. Multi-statement strings are parsed with initMultiParse and drained with
 * continueParsing until it returns null. The final part builds a DJep that shares the same
 * operator table, parser and list processor to run a symbolic Newton's method.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.xjep.ExtractEqn;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class LambdaDocTest {

    /**
     * Printing is on unless the DO_NOT_PRINT_TESTS environment variable is set to any value,
     * including an empty one. Only the loops that check this flag respect it; some println calls
     * further down run regardless.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

    /**
     * Evaluator shared by every statement in the test; variables assigned in one expression stay
     * visible to the next.
     */
    protected Jep jep;
    protected ListProcessor lp;
    /**
     * Kept as a field because the DJep section reuses this same table and adds the := operator to
     * it.
     */
    OperatorTable2 optab;
    ConfigurableParser cp;
    
    @BeforeEach
    public void setUp() throws Exception {
        // "=>" is the lambda arrow and ".." is the range separator written in expressions such as
        // [1..10]. The parser below is given the same ".." so that it reads those ranges.
        optab = new LambdaOperatorTable("=>","..","->",true);
        cp = new ConfigurableParserWithRange("..");
        lp = new StandardListProcessor();
        LambdaFunctionSet fs = new LambdaFunctionSet();

        jep = new Jep(optab,cp,lp,fs);
    }

    /**
     * Written as a single method, so the definitions made early on are still present when the
     * later sections use them.
     */
    @Test
    public void testIntro() throws JepException {

        jep.parse("apply(x=>x^2,5)");
        Object ans = jep.evaluate();
        Assertions.assertEquals(25.0,ans);

        jep.parse("apply([x,y]=>x^y,5,2)");
        ans = jep.evaluate();
        Assertions.assertEquals(25.0,ans);

        jep.parse("Square = x => x^2");
        jep.evaluate();
        jep.parse("apply(Square,5)");
        ans = jep.evaluate();
        Assertions.assertEquals(25.0,ans);

        // The parameter lists are patterns: Dot takes two 2-element vectors and binds their
        // entries, and Det's outer brackets hold one argument that must be a 2x2 matrix.
        jep.parse("Dot=[[x,y], [u,v]]=>x u+y v");
        jep.evaluate();
        jep.parse("Det=[ [[a,b], [c,d]] ]=>a d - b c");
        jep.evaluate();

        // An empty parameter list makes a nullary lambda.
        jep.parse("Five=[]=>5");
        jep.evaluate();
        
        /* Function Reference */

        jep.parse("iterate(2,i=>i/2,i=>i>0.1)");
        // Start at 2 and halve while the value stays above 0.1: 0.125 passes, the next value
        // 0.0625 fails and is left out, which gives five elements.
        Assertions.assertEquals("[2.0, 1.0, 0.5, 0.25, 0.125]",jep.evaluate().toString());

        jep.parse("map(x=>x^2,[1,2,3,4,5])");
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",jep.evaluate().toString());

        jep.parse("filter(x=>x%2==0,[1,2,3,4,5])");
        Assertions.assertEquals("[2.0, 4.0]",jep.evaluate().toString());

        jep.parse("while(x=>x<4,[1,2,3,4,5])");
        // Takes elements only until the first failure: 4 fails x<4, so 5 is never reached even
        // though it would also fail.
        Assertions.assertEquals("[1.0, 2.0, 3.0]",jep.evaluate().toString());

        jep.parse("sort([x,y]=>x-y,[3,2,7,6,8])");
        // The two-argument lambda acts as a comparator, and x-y gives ascending order.
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",jep.evaluate().toString());

        jep.parse("merge([x,y]=>x^y,[1,2,3,4,5],[2,2,2,2,2])");
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]",jep.evaluate().toString());

        jep.parse("fold([x,y]=>x+y,[1,2,3,4,5])");
        ans = jep.evaluate();
        Assertions.assertEquals(15.0,ans);

        jep.parse("foldOr([x,y]=>x+y,-1,[1,2,3,4,5])");
        ans = jep.evaluate();
        // With a non-empty list the -1 does not appear in the result; it is the plain sum
        // 1+2+3+4+5=15.
        Assertions.assertEquals(15.0,ans);

        jep.parse("reduce(1,[x,y]=>x*y,[1,2,3,4,5])");
        ans = jep.evaluate();
        // The seed 1 starts the product: 1*1*2*3*4*5=120.
        Assertions.assertEquals(120.0,ans);

        jep.parse("anyMatch(x => x%2==0, [1,2,3])");
        Assertions.assertEquals("true",jep.evaluate().toString());

        jep.parse("allMatch(x => x%2==0, [1,2,3])");
        Assertions.assertEquals("false",jep.evaluate().toString());

        jep.parse("noneMatch(x => x%2==0, [1,2,3])");
        Assertions.assertEquals("false",jep.evaluate().toString());

        jep.parse("firstMatchOr(x => x%2==0, -1, [1,2,3])");
        // 2 is the first even element, so the -1 fallback is not used.
        Assertions.assertEquals("2.0",jep.evaluate().toString());

        jep.initMultiParse("define(\"sq\",x=>x^2); sq(5)");
        Node node;
        // The second statement is parsed only after the first has been evaluated, so the define
        // has already run when sq(5) is read.
        node = jep.continueParsing();
        jep.evaluate(node);
        node = jep.continueParsing();
        ans = jep.evaluate(node);
        Assertions.assertEquals(25.0,ans);

        jep.parse("limit(3,[1,2,3,4,5])");
        Assertions.assertEquals("[1.0, 2.0, 3.0]",jep.evaluate().toString());

        jep.parse("skip(3,[1,2,3,4,5])");
        Assertions.assertEquals("[4.0, 5.0]",jep.evaluate().toString());

        jep.parse("append([1,2,3],[4,5])");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",jep.evaluate().toString());

        jep.parse("distinct([1,2,3,2,1])");
        Assertions.assertEquals("[1.0, 2.0, 3.0]",jep.evaluate().toString());

        jep.parse("flatten([[1,2],[3,4]])");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",jep.evaluate().toString());

        jep.parse("first([1,2,3,4,5])");
        Assertions.assertEquals("1.0",jep.evaluate().toString());

        jep.parse("firstOr([1,2,3,4,5],-1)");
        Assertions.assertEquals("1.0",jep.evaluate().toString());

        jep.parse("last([1,2,3,4,5])");
        Assertions.assertEquals("5.0",jep.evaluate().toString());

        jep.parse("count([1,2,3,4,5])");
        Assertions.assertEquals("5.0",jep.evaluate().toString());

        jep.parse("count([1,2,3,4,5])");
        Assertions.assertEquals("5.0",jep.evaluate().toString());

        jep.parse("nsort([3,2,7,6,8])");
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",jep.evaluate().toString());

        jep.parse("rsort([3,2,7,6,8])");
        Assertions.assertEquals("[8.0, 7.0, 6.0, 3.0, 2.0]",jep.evaluate().toString());

        // The parser expands [1..10] into ten elements, and they sum to 55.
        jep.parse("sum([1..10])");
        Assertions.assertEquals("55.0",jep.evaluate().toString());

        jep.parse("max([3,2,7,6,8])");
        Assertions.assertEquals("8.0",jep.evaluate().toString());

        jep.parse("min([3,2,7,6,8])");
        Assertions.assertEquals("2.0",jep.evaluate().toString());

        jep.parse("[1..10]");
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]",jep.evaluate().toString());

        // Sum is stored as a variable and reused by later definitions such as Count and the
        // estimate of e.
        jep.parse("Sum = seq => fold([x,y]=>x+y, seq)");
        jep.evaluate();
        jep.parse("apply(Sum,[1..10])");
        ans = jep.evaluate();
        Assertions.assertEquals(55.0,ans);

        jep.parse("fold([x,y]=>x+y, map(x=>x^2, [1,2,3,4,5]))");
        ans = jep.evaluate();
        Assertions.assertEquals(55.0,ans);

        jep.parse("apply(Sum,map(x=>x^2, [1..5]))");
        ans = jep.evaluate();
        Assertions.assertEquals(55.0,ans);
        
        jep.parse("Prod = seq => fold([x,y]=>x*y, seq)");
        jep.evaluate();
        jep.parse("apply(Prod,[1..5])");
        ans = jep.evaluate();
        Assertions.assertEquals(120.0,ans);

        // A non-recursive factorial: for n=5 it multiplies the range [1..5] with Prod.
        jep.parse("Fact = n => n<=1 ? 1 : apply(Prod, [1..n])");
        jep.evaluate();
        jep.parse("apply(Fact,5)");
        ans = jep.evaluate();
        Assertions.assertEquals(120.0,ans);

        // Reassigns Fact to a version that calls itself by name: 5*Fact(4)=...=5*4*3*2*1=120. The
        // estimate of e further down uses this version, including Fact(0)=1 from the <=1 branch.
        jep.parse("Fact = x => x<=1 ? 1 : x*apply(Fact, x-1)");
        jep.evaluate();
        jep.parse("apply(Fact,5)");
        ans = jep.evaluate();
        Assertions.assertEquals(120.0,ans);

        jep.parse("Or = seq => fold([x,y]=>x||y,seq)");
        jep.evaluate();
        // Maps each element to a boolean and folds them with ||, so a single match gives true.
        jep.parse("Contains = [seq,n] => apply(Or, map(x=>x==n, seq))");
        jep.evaluate();

        jep.parse("apply(Contains,[3,2,7,6,8],6)");
        ans = jep.evaluate();
        Assertions.assertEquals(true,ans);

        jep.parse("apply(Contains,[3,2,7,6,8],5)");
        ans = jep.evaluate();
        Assertions.assertEquals(false,ans);

        jep.parse("Min = seq => fold([x,y]=>x<y?x:y, seq)");
        jep.evaluate();
        jep.parse("apply(Min,[3,2,7,6,8])");
        ans = jep.evaluate();
        Assertions.assertEquals(2.0,ans);

        jep.parse("Max = seq => fold([x,y]=>x>y?x:y, seq)");
        jep.evaluate();
        jep.parse("apply(Max,[3,2,7,6,8])");
        ans = jep.evaluate();
        Assertions.assertEquals(8.0,ans);

        // Counts by mapping every element to 1 and summing, giving 5 for five elements.
        jep.parse("Count = seq => apply(Sum,map(x=>1, seq))");
        jep.evaluate();
        jep.parse("apply(Count,[3,2,7,6,8])");
        ans = jep.evaluate();
        Assertions.assertEquals(5.0,ans);

        // The fold keeps only the right-hand value, so the accumulator ends as the last element.
        jep.parse("Last = seq => fold([x,y]=>y, seq)");
        jep.evaluate();
        jep.parse("apply(Last,[3,2,7,6,8])");
        ans = jep.evaluate();
        Assertions.assertEquals(8.0,ans);

        jep.parse("Rep = [n,p] => map(x=>p, [1..n])");
        jep.evaluate();
        jep.parse("apply(Rep,3,6)");
        Assertions.assertEquals("[6.0, 6.0, 6.0]",jep.evaluate().toString());

        // Indexing is 1-based. The inner lambda receives both lists and their lengths, and for i
        // beyond la it reads from b: with la=5, i=6 gives b[1]=6.
        jep.parse("Concat=[a,b]=>apply([a,b,la,lb]=>map(i => i<=la?a[i]:b[i-la], [1..la+lb]), a, b, apply(Count, a), apply(Count, b))");
        jep.evaluate();
        jep.parse("apply(Concat,[3,2,7,6,8],[6,6,6])");

        Assertions.assertEquals("[3.0, 2.0, 7.0, 6.0, 8.0, 6.0, 6.0, 6.0]",jep.evaluate().toString());

        // Each step maps the pair [n1,n2] to [n2,n1+n2], starting from [0,1]. The stop test keeps
        // pairs with n2<100, so [55,89] is the last one kept and [89,144] is dropped; the map then
        // extracts the n2 values.
        jep.parse("map([[n1,n2]] => n2, iterate([0,1], [[n1,n2]]=> [n2,n1+n2], [[n1,n2]]=> n2<100))");

        Assertions.assertEquals("[1.0, 1.0, 2.0, 3.0, 5.0, 8.0, 13.0, 21.0, 34.0, 55.0, 89.0]",jep.evaluate().toString());

        // Euclid's algorithm by recursion: (12,15) → (15,12) → (12,3) → (3,0), which returns 3.
        jep.parse("GCD=[a,b]=>b==0 ? a : apply(GCD,b,a%b)");
        jep.evaluate();
        jep.parse("apply(GCD,12,15)");
        ans = jep.evaluate();
        Assertions.assertEquals(3.0,ans);

        jep.initMultiParse(
                "Id = [] => [[1,0],[0,1]];\n" +
                "// Nullay functions for identity\n" +
                "Len = [[u,v]] => sqrt(u*u+v*v);\n" +
                "// Unary function with a vector argument\n" +
                "Dot = [[u,v],[x,y]] => u*x+v*y;\n" +
                "// Binary function with two vector arguments\n" +
                "MulMV = [[[a,b],[c,d]],[x,y]] => [a x+b y, c x+ d y];\n" +
                "// Binary function with a matrix and vector argument\n" +
                "MulMM = [[[a,b],[c,d]],[[x,y],[z,w]]]=>[[a x+b z,a y+ b w],[c x+d z,c y+ d w]];\n" +
                "// Binary function with a matrix and vector argument\n" +
                "Det = [[[a,b],[c,d]]] => a d-b c;\n" +
                "// Unary function with a matrix argument\n" +
                "Inv = [[[a,b],[c,d]]] => 1/(a d-b c) [[d,-b],[-c,a]];\n" +
                "// Unary function with a matrix argument\n"
        				);
        Node nn;
        // Each node is evaluated, so every definition is stored before the examples below call it.
        while ((nn = jep.continueParsing()) !=null) {
        	jep.evaluate(nn);
        	if (PRINT_RESULTS) jep.println(nn);
        }
        // These statements rely on Id, Len, MulMV, MulMM, Det and Inv from the previous block.
        String exs =
                "V = [3,4];\n"+
                "M = [[1,2],[3,4]];\n"+
                "I = apply(Id);\n"+
                "apply(Len,V);\n"+
                "apply(MulMV,M,V);\n"+
                "apply(MulMM,M,M);\n"+
                "apply(Det,M);\n"+
                "Minv = apply(Inv,M);\n"+
                "I == apply(MulMM,M,Minv);\n"+
                "I == apply(MulMM,Minv,M);\n"
        ;
        
        // One expected string per statement, in order. Assignments yield their assigned value, for
        // example Det of [[1,2],[3,4]] is 1*4-2*3=-2, and the inverse is 1/-2 times
        // [[4,-2],[-3,1]].
        String results = 
                "[3.0, 4.0]\n"+
                "[[1.0, 2.0], [3.0, 4.0]]\n"+
                "[[1.0, 0.0], [0.0, 1.0]]\n"+
                "5.0\n"+
                "[11.0, 25.0]\n"+
                "[[7.0, 10.0], [15.0, 22.0]]\n"+
                "-2.0\n"+
                "[[-2.0, 1.0], [1.5, -0.5]]\n"+
                "true\n"+
                "true"
        ;
        
        jep.initMultiParse(exs);
        // Line k of the expected text is compared with the k-th statement's result.
        String resLines[] = results.split("\n");
        int lineNum = 0;
        Object o=null;
        while(true) {
        	nn = jep.continueParsing();
        	if(nn==null) break;
        	o = jep.evaluate(nn);
        	if (PRINT_RESULTS) {
        		jep.println(nn);
        		System.out.println("\t"+o);
        	}
        	// The comparison is on the string form, so the doubles print as 5.0, 11.0 and so on.
        	Assertions.assertEquals(resLines[lineNum], o.toString());
        	lineNum++;
        }
        
        // Binds the stored lambdas to function names and operators: ** becomes a left-associative
        // binary operator with the precedence of *, and * gains overloads for matrix-matrix and
        // matrix-vector arguments.
        jep.initMultiParse(
                "define('len',Len,'length of a vector');\n" +
                "define('det',Det,'determinant of a matrix');\n" +
                "define('**',MulMM,'matrix mul','Operator,Prec=*,Binary,Left');\n" +
                "define('*',MulMM,'matrix mul','Operator,Overload=*');\n" +
                "define('*',MulMV,'matrix-vector mul','Operator,Overload=*');\n" 
        				); 

        while ((nn = jep.continueParsing()) !=null) {
        	jep.evaluate(nn);
        	if (PRINT_RESULTS) jep.println(nn);
        }

        // Called between the define statements and the statements that use len, det, ** and the
        // overloaded *.
        jep.reinitializeComponents();

        exs =
                "len(V);\n" +
                "det(M);\n" +
                "M**M;\n" +
                "M*M;\n" +
                "M*V;\n" ;

        results = 
                "5.0\n" +
                "-2.0\n" +
                "[[7.0, 10.0], [15.0, 22.0]]\n" +
                "[[7.0, 10.0], [15.0, 22.0]]\n" +
                "[11.0, 25.0]" ;

        jep.initMultiParse(exs);
        resLines = results.split("\n");
        lineNum = 0;
        while(true) {
        	nn = jep.continueParsing();
        	if(nn==null) break;
        	o = jep.evaluate(nn);
        	if (PRINT_RESULTS) {
        		jep.println(nn);
            	System.out.println("\t"+o);
        	}
        	Assertions.assertEquals(resLines[lineNum], o.toString());
        	lineNum++;
        }

        /* Define a function reversing a list */
        jep.parse(
                "Rev = seq => apply([seq,k]=>\n" +
                "map( i => seq[k-i+1], [1..k]),seq,fold([x,y]=>x+y,map(x=>1,seq)));\n"
        				);
        // Rev's inner lambda gets the list and its length k, computed by summing ones, and maps i
        // to seq[k-i+1]; for k=5, i=1 reads seq[5], so the list comes out reversed.
        jep.evaluate();

        /* Reverse a list */
        jep.parse("apply(Rev,[3,2,7,6,8]);");
        Assertions.assertEquals("[8.0, 6.0, 7.0, 2.0, 3.0]",jep.evaluate().toString());

        // The stop test reads seq[i-1], the element just sieved, and i>1 guards the first pair,
        // where i-1 would be 0. The step that sieves 11 gives 11^2=121>100, so that pair is
        // excluded and the last pair kept has the multiples of 2, 3, 5 and 7 removed.
        exs = 
                "N = 100;\n" + 
                "candidates = [2..N];\n" + 
                "// Removes multiples of a number from a sequence\n" + 
                "RmMul = [w,seq] => filter(x=>  x%w!=0 || x==w, seq);\n" + 
                "// Repeatedly itterate the RmMul operation,\n" + 
                "// Starts with a pair containing the current list of candidate and index 1.\n" + 
                "// For each pair create an new pair with multiples of the i-th element\n" + 
                "// removed and the index incremented by 1.\n" + 
                "// Stop when the square of the previous element is greater than the last element in the sequence.\n" + 
                "// Finally extract the sequence from the last pair.\n" + 
                "apply([[seq,i]]=>seq, last(\n" + 
                "iterate(\n" + 
                "[candidates,1],\n" + 
                "[[seq,i]] => [apply(RmMul,seq[i],seq),i+1],\n" + 
                "[[seq,i]] => seq[i>1?i-1:1]^2<=N )));\n" + 
                "";
        

                // ans keeps only the last statement's value, which is the list of primes up to
                // N=100.
                ans = null;
                jep.initMultiParse(exs);
                while ((nn = jep.continueParsing()) !=null) {
                	ans = jep.evaluate(nn);
                	jep.println(nn);
                }
        System.out.println(ans);
        Assertions.assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",ans.toString());

        // Recursive form of the same sieve, reusing N, candidates and RmMul from the previous
        // block. It stops once seq[n]^2 exceeds N; after sieving 7, n=5 gives 11^2=121>100.
        exs = "PrimeBuild = [seq,n] =>\n" + 
                "seq[n]^2 > N\n" + 
                "? seq\n" + 
                ": apply(PrimeBuild,apply(RmMul,seq[n],seq),n+1);\n" + 
                "apply(PrimeBuild,candidates,1);\n" + 
                "";
        jep.initMultiParse(exs);
        while ((nn = jep.continueParsing()) !=null) {
            ans = jep.evaluate(nn);
            jep.println(nn);
        }
        System.out.println(ans);
        Assertions.assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",ans.toString());

        /* Estimate e */
        exs = "E = apply(Sum,map(x=>1/apply(Fact,x),[0..20]));\n" + 
                "";

        // Sums 1/x! for x from 0 to 20 using the recursive Fact, where Fact(0) takes the <=1
        // branch and returns 1.
        jep.initMultiParse(exs);
        Node node100 = jep.continueParsing();
        jep.println(node100);
        Object el = jep.evaluate(node100);
        System.out.println(el);
        // The later terms are far below the 1e-9 tolerance.
        Assertions.assertEquals(Math.E, (double) el,1e-9);

        /* Another Version of Estimate e */
        String defEx = "E = [[n, fact, approx]] => approx+1/(fact*n) == approx\n" + 
                "? [n, fact, approx]\n" + 
                ": apply(E, [n+1, fact*n, approx+1/(fact*n)]);\n" + 
                "apply([[n, fact, approx]]=>approx, apply(E,[1,1,1]));\n" + 
                "";

        // E is reassigned from the number above to a lambda on the triple [n, fact, approx].
        // Starting from [1,1,1], the first steps give [2,1,2] and then [3,2,2.5]. The recursion
        // ends when adding 1/(fact*n) no longer changes approx in double precision.
        jep.initMultiParse(defEx);
        Node defNode = jep.continueParsing(); // define
        jep.println(defNode);
        Object defVal = jep.evaluate(defNode);
        System.out.println(defVal);
        // The outer lambda pulls approx out of the final triple.
        Node appNode = jep.continueParsing(); // apply
        jep.println(appNode);      
        Object appVal = jep.evaluate(appNode);      
        System.out.println(appVal);
        
        Assertions.assertEquals(Math.E, (double) appVal,1e-9);
        
        // define a new Jep instance for diff
        DJep djep = new DJep(optab,cp,lp);
        ((OperatorTable2)djep.getOperatorTable()).addOperator(new Operator(":=", new XAssign(), 10), djep.getOperatorTable().getAssign());
        // DJep was given no function set, so eqn is added here, and map, fold and apply are added
        // further down.
        djep.getFunctionTable().addFunction("eqn", new ExtractEqn());

        /* Functional Implementation of Newton's Method */
        exs = "x=1; m=2; n=3;          // define parameters\n" + 
                "f_exp := x^m + x^n - 1; // symbolic expressions\n" + 
                "df_exp := diff(f_exp,x); // calculate derivative\n" + 
                "f_lam = x => eqn(f_exp);  // lambda expressions\n" + 
                "df_lam = x=> eqn(df_exp);\n" + 
                "Newton = [x,n,f,df] => fold(\n" + 
                "[x,y] => x - apply(f,x) / apply(df,x),\n" + 
                "map(i => x, [1..n]) );\n" + 
                "res=apply(Newton, 1, 5, f_lam, df_lam);\n" + 
                "res^m+res^n;           // test result\n" + 
                "";

        // change operator table
        optab.addOperator(new Operator(":=", new XAssign(), 10), optab.getAssign());
        djep.getFunctionTable().addFunction("eqn", new ExtractEqn());

        // add functions to the DJep instance
        djep.getFunctionTable().addFunction("map",new LambdaMap());
        djep.getFunctionTable().addFunction("fold",new Fold());
        djep.getFunctionTable().addFunction("apply",new Apply());
        djep.getFunctionTable().addFunction("eqn",new ExtractEqn());

        // Placed after the function additions and before any DJep parsing.
        djep.reinitializeComponents();

        // Needed for the diff call inside exs.
        djep.addStandardDiffRules();

        djep.initMultiParse(exs);
        while((nn=djep.continueParsing())!=null) {
        	djep.println(nn);
        	// Unlike the Jep loops, each node passes through preprocess before evaluate. Results
        	// are only printed, with no assertion.
        	Object o2 = djep.evaluate(djep.preprocess(nn));
        	System.out.println(o2);
        }
    }
}
