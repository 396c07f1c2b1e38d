package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.chained.UnchainingRewriteRule;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.FirstOr;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.rewrite.RewriteRuleI;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.TreeAnalyzer;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Tests of chained and lambda functions, and of the rewriting that unchains them.
 */
@Tag("lambda")
public class ChainedFunctionTest {

    /** Flag to control whether results are printed */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

    Jep jep;

    @Nested public class ChainedSetup {
        @Test
        public void test_unchaining() throws JepException {
            RewriteVisitor rv = new RewriteVisitor();
            rv.add(new UnchainingRewriteRule());
            rv.init(jep);
            for(RewriteRuleI rule: rv.getRules()) {
                if(PRINT_RESULTS) System.out.println("Rule "+rule);
            }
            OverloadResolver resolver = new OverloadResolver();
            resolver.init(jep);

            Node n = jep.parse("[1..5] . last()");
            // The assertions below expect overload resolution first: the dot node must carry
            // ChainingOpPfmc and its right child a ChainedFunctionI.
            resolver.visit(n);
            assertInstanceOf(ChainingOpPfmc.class,n.getPFMC());
            assertInstanceOf(ChainedFunctionI.class,n.jjtGetChild(1).getPFMC());

            Node n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                // The tree before rewriting is printed next to the rewritten one so node count and
                // depth can be compared.
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, n2.getPFMC());
            assertEquals(1, n2.jjtGetNumChildren());
            Node nr = n2.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, nr.getPFMC());
            assertEquals("5.0",jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . map(x=>x^2)");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(LambdaMap.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node nl = n2.jjtGetChild(0);
            // Map is unchained with the lambda first and the sequence second. The firstOr case
            // below puts the sequence first and the default second.
            assertInstanceOf(LambdaFunGenerator.class, nl.getPFMC());
            Node nr2 = n2.jjtGetChild(1);
            assertInstanceOf(LambdaRange.class, nr2.getPFMC());
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . map(x=>x^2) . last()");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, n2.getPFMC());
            assertEquals(1, n2.jjtGetNumChildren());
            Node lm = n2.jjtGetChild(0);
            assertInstanceOf(LambdaMap.class, lm.getPFMC());
            // This checks the range node from the first expression again; the map node's own
            // children are checked on the next two lines.
            assertEquals(2, nr.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, lm.jjtGetChild(0).getPFMC());
            assertInstanceOf(LambdaRange.class, lm.jjtGetChild(1).getPFMC());
            assertEquals("25.0", jep.evaluate(n2).toString());

            // The printed form shows the chain unfolded inside out, with every number shown as a
            // double, so 2 prints as 2.0.
            assertEquals("last(map(x=>x^2.0,[1.0..5.0]))", jep.toString(n2));

            n = jep.parse("[1..5] . firstOr(7)");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(FirstOr.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node nc = n2.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, nc.getPFMC());
            Node nl2 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, nl2);
            // The range is not empty, so its first element 1.0 is returned rather than the default
            // 7.
            assertEquals("1.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . chained(x=>x^2)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // Chaining a plain function onto a scalar rewrites to the same apply(lambda, value)
            // form as the explicit apply further down.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node l2 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l2.getPFMC());
            Node c = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c);
            assertEquals("25.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . chained([n,x]=>x^n,3)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // Extra arguments to chained come before the chained value. The lambda [n,x] therefore
            // gets n=3 and x=5, and 5^3 = 125.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(3, n2.jjtGetNumChildren());
            Node l3a = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l3a.getPFMC());
            Node c2 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c2);
            assertEquals(3d, n2.jjtGetChild(1).getValue());
            Node c3 = n2.jjtGetChild(2);
            assertInstanceOf(ASTConstant.class, c3);
            assertEquals(5d, n2.jjtGetChild(2).getValue());
            assertEquals("125.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . apply(x=>x^2)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node x3 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, x3.getPFMC());
            Node c3a = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c3a);
            assertEquals("25.0", jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(3, n2.jjtGetNumChildren());
            Node l4 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l4.getPFMC());
            Node i4 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, i4); 
            Node ax4 = n2.jjtGetChild(2); // range
            assertInstanceOf(LambdaRange.class, ax4.getPFMC());

            assertEquals(2, l4.jjtGetNumChildren());
            Node lm4 = l4.jjtGetChild(1);
            assertInstanceOf(LambdaMap.class, lm4.getPFMC());
            assertEquals(2, lm4.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, lm4.jjtGetChild(0).getPFMC());
            // The inner seq.map inside the lambda body is unchained too. Its sequence argument
            // stays the lambda's variable seq, not a value.
            assertInstanceOf(ASTVarNode.class, lm4.jjtGetChild(1));

            assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", jep.evaluate(n2).toString());
        }

        @Test
        public void test_chained() throws JepException {
            // This is the expression from the last unchaining case, evaluated here without
            // rewriting. Both routes must give the same list.
            Node n = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", res.toString());
        }

        @Test
        public void test_lambda_with_matrix_arg() throws JepException {
            // There is no assertion here; the test passes if parsing and evaluation do not throw.
            // The pattern destructures each 2x2 matrix, so x=1 maps [[1,2],[3,4]] to
            // [[4,-2],[-3,1]].
            Node n = jep.parse("[1..2] . map(x=>[[x,x+1],[x+2,x+3]]) . map([[[a,b],[c,d]]]=>[[d,-b],[-c,a]])");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
        }


        @Test
        public void testDotProduct() throws JepException {
            // Merge pairs the element [1,2] with [3,4], giving 1*3 + 2*4 = 11. first() unwraps the
            // one-element result.
            Node n = jep.parse("[[1,2]] . merge([[x1,y1],[x2,y2]] => x1 x2 + y1 y2, [[3,4]]).first()");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            Assertions.assertEquals("11.0", res.toString());
        }

        @Test
        public void testContinuedFractionsWithComplexSignature() throws JepException {
            // reduction, but limited to first two arguments
            Node n = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[[a,b,c,d],[y1,y2]]=>[c,d,c y2+a y1,d y2+b y1]).apply([[a,b,n,d]]=>n/d)");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            // CF is the variable assigned by the previous expression, so that expression must be
            // evaluated first.
            n = jep.parse("[1..30] . map(x=>[1,1]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            // The cast requires evaluation to return a Double; any other result type fails with
            // ClassCastException.
            double result = (double)res;
            Assertions.assertEquals( (1.0+Math.sqrt(5))/2.0, result, 1e-10 );
        }

        /**
         * Continued fractions tests using chained
         */
        @Test
        public void testContinuedFractions() throws JepException {

            // reduces!
            Node n = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]]).apply(v=>v[3]/v[4])");
            if(PRINT_RESULTS) jep.println(n);
            jep.evaluate(n);

            // phi=[1;1,1,1,...]
            n = jep.parse("[1..30] . map(x=>[1,1]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            double result = (double)res;
            Assertions.assertEquals( (1.0+Math.sqrt(5))/2.0, result, 1e-10 );

            // pi=[4;1,3,5,7,9,11,...,2n+1,...]
            n = jep.parse("[0..20] . map(n=>[n==0?4:n^2,2n+1]) . chained(CF,0)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.PI, result, 1e-10 );

            // sqrt(5)=[1;1,4]
            n = jep.parse("[1..20] . map(n=>[1,4]) . chained(CF,2)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.sqrt(5), result, 1e-10 );

            // sqrt(3)=[1;1,2,1,2,1,2,....]
            n = jep.parse("[1..20] . map(n=>[1,n%2==1?1:2]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.sqrt(3), result, 1e-10 );

            // e=[2;1,2,1,1,4,1,1,6,1,1,8,1,1,10,1,1,12,...]
            n = jep.parse("[2..20] . map(n=>[1,n%3==0?2*n/3:1]) . chained(CF,2)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.E, result, 1e-10 );
        }

        @Test
        public void test_set_append() throws Exception {
            // The filter/map/firstOr chain is true only when a is already in set. A duplicate
            // therefore leaves the set unchanged, as the call with 3 shows.
            Node n = jep.parse("define('setappend', [set,a]=> set. filter(x=>x==a) . map(x=>true). firstOr(false) ? set : set.append(a))");
            Object res = jep.evaluate(n);
            n = jep.parse("setappend([1..5],6)");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]", res.toString());
            n = jep.parse("[1..5] . apply(seq=>setappend(seq,6))");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]", res.toString());
            n = jep.parse("[1..5] . apply(seq=>setappend(seq,3))");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]", res.toString());
        }

        @Test
        public void test_flatten() throws Exception {
            // The outer map runs over x, so the flattened result is ordered by x first: 7,8,9 then
            // 14,16,18.
            Node n = jep.parse("[1..3] . map(x=>[7..9] . map(y=>x*y)) . flatten()");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) System.out.println("\t"+res);
            Assertions.assertEquals("[7.0, 8.0, 9.0, 14.0, 16.0, 18.0, 21.0, 24.0, 27.0]", res.toString());
        }


    }

}
