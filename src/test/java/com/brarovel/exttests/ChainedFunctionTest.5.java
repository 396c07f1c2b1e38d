package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.chained.UnchainingRewriteRule;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.FirstOr;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.TreeAnalyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

    /**
     * Console output is on by default; setting DO_NOT_PRINT_TESTS to any value turns it off.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

    Jep jep;

    @Nested
    public class ChainableSetup {

        @Test
        /*
         [1..5] . last()
         [1..5] . map(x=>x^2)
         [1..5] . map(x=>x^2) . last()
         [1..5] . firstOr(7)
         5 . chained(x=>x^2)
         5 . chained([n,x]=>x^n,3)
         5 . apply(x=>x^2)
         [1..5] . chained([n,seq]=>seq.map(x=>x^n),3)
         */
        public void test_unchaining() throws JepException {
            RewriteVisitor rw = new RewriteVisitor();
            rw.add(new UnchainingRewriteRule());
            rw.init(jep);
            // Resolution has to run before rewriting: lines 59-60 show that only after it does the
            // '.' node carry ChainingOpPfmc and its right child a ChainedFunctionI.
            OverloadResolver or = new OverloadResolver();
            or.init(jep);

            /*[1..5] . last()*/
            Node node = jep.parse("[1..5] . last()");
            or.visit(node);
            assertInstanceOf(ChainingOpPfmc.class, node.getPFMC());
            assertInstanceOf(ChainedFunctionI.class, node.jjtGetChild(1).getPFMC());
            // The pre-rewrite root is kept only for printing, because rewrite returns the new
            // root.
            Node before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, node.getPFMC());
            assertEquals(1, node.jjtGetNumChildren());
            Node n2 = node.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());
            assertEquals("5.0", jep.evaluate(node).toString());

            /* [1..5] . map(x=>x^2) */
            node = jep.parse("[1..5] . map(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(LambdaMap.class, node.getPFMC());
            // For map, the receiver becomes the last argument, after the lambda.
            assertEquals(2, node.jjtGetNumChildren());
            Node n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            assertInstanceOf(LambdaRange.class, node.jjtGetChild(1).getPFMC());
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(node).toString());


            /* [1..5] . map(x=>x^2) . last() */
            node = jep.parse("[1..5] . map(x=>x^2) . last()");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, node.getPFMC());
            assertEquals(1, node.jjtGetNumChildren());
            Node n3 = node.jjtGetChild(0);
            assertInstanceOf(LambdaMap.class, n3.getPFMC());
            // Checks n2 from the first case, not a node of this tree.
            assertEquals(2, n2.jjtGetNumChildren());
            n1 = n3.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = n3.jjtGetChild(1);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());
            assertEquals("25.0", jep.evaluate(node).toString());
            // The printed form shows the nesting reversed from the chain: the rightmost call
            // becomes the outer function.
            assertEquals("last(map(x=>x^2.0,[1.0..5.0]))",jep.toString(node));

            /* [1..5] . firstOr(7) */
            node = jep.parse("[1..5] . firstOr(7)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(FirstOr.class, node.getPFMC());
            // For firstOr, the receiver becomes the first argument and 7 follows it.
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            // The range is not empty, so its first element 1 is returned and the fallback 7 is not
            // used.
            assertEquals("1.0", jep.evaluate(node).toString());

            /* 5 . chained(x=>x^2) */
            node = jep.parse("5 . chained(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // chained is rewritten to apply, with the lambda first and the receiver last.
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals("25.0", jep.evaluate(node).toString());

            /* 5 . chained([n,x]=>x^n,3) */
            node = jep.parse("5 . chained([n,x]=>x^n,3)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(3, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            // Extra chained arguments go between the lambda and the receiver, so this gives
            // apply(lambda,3,5) and binds n=3, x=5, giving 5^3 = 125.
            assertEquals(3d, n2.getValue());
            n2 = node.jjtGetChild(2);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals(5d, n2.getValue());
            assertEquals("125.0", jep.evaluate(node).toString());

            /* 5 . apply(x=>x^2) */
            node = jep.parse("5 . apply(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // Calling apply directly yields the same shape as the chained form.
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals("25.0", jep.evaluate(node).toString());

            /*  [1..5] . chained([n,seq]=>seq.map(x=>x^n),3) */
            node = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(3, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            n2 = node.jjtGetChild(2);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());

            // The '.' inside the lambda body is unchained too: seq.map(...) becomes map(lambda,
            // seq), with seq as a variable node.
            assertEquals(2, n1.jjtGetNumChildren());
            Node n4 = n1.jjtGetChild(1);
            assertInstanceOf(LambdaMap.class, n4.getPFMC());
            assertEquals(2, n4.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, n4.jjtGetChild(0).getPFMC());
            assertInstanceOf(ASTVarNode.class, n4.jjtGetChild(1));
            // Each element is cubed: 1, 8, 27, 64, 125.
            assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", jep.evaluate(node).toString());
        }

        @Test
        public void test_primes_builders() throws Exception {
            OverloadResolver or = new OverloadResolver();
            Node node, node2;

            // N bounds the sieve; there are 25 primes below 100.
            jep.setVariable("N",100);
            String primesAstring100 = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]";

            node = jep.parse("candidates = [2..N]");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // Keeps w itself and drops every other multiple of w.
            node = jep.parse("RmMul = [w,seq] => filter(x=> x==w || x%w!=0, seq)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // Indexing starts at 1, so seq[1] is 2. Recursion stops once the square of the n-th
            // survivor exceeds N. With N=100, after removing multiples of 2, 3, 5 and 7, seq[5] is
            // 11 and 121 > 100.
            node = jep.parse("PrimeBuild = [n,seq] => " +
                    "seq[n]^2 > N ?" +
                    " seq : " +
                    "apply(PrimeBuild,n+1," +
                    "    apply(RmMul,seq[n],seq))");
            or.visit(node);
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);
            node = jep.parse("apply(PrimeBuild,1,candidates)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // The 'Chained' flag lets chRmMul follow '.', with the receiver filling its last
            // parameter seq.
            node = jep.parse("define('chRmMul', [w,seq] => filter(x=> x==w || x%w!=0, seq), 'chained rm mul', 'Function,Chained')");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // This is the same recursion as PrimeBuild, written as a chain: the filtered list
            // becomes the last argument of apply(PrimeBuild2, n+1, ...).
            node = jep.parse("PrimeBuild2 = [n,seq] => " +
                    "seq[n]^2 > N ?" +
                    " seq : " +
                    "seq  . chRmMul(seq[n]) " +
                    "   . chained(PrimeBuild2,n+1)");
            or.visit(node);
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            node = jep.parse("apply(PrimeBuild2,1,candidates)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // The state is the pair [seq,i]. Each step sieves with seq[i] and advances i. The test
            // looks at the previous index, clamped to 1 so that seq[0] is never read. last() takes
            // the final state and the final apply keeps only seq.
            node = jep.parse("iterate([candidates,1], [[seq,i]]=>[seq . chRmMul(seq[i]), i+1], [[seq,i]]=>(seq[i>1?i-1:1])^2<N ). last() . apply([[seq,n]]=>seq)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());


            // Sieves with every n in 2..10 (sqrt(100) = 10). A composite n such as 4 removes
            // nothing new, because its multiples were already dropped by its factors.
            node = jep.parse("[2..sqrt(N)] . reduce(candidates,[seq,n]=>seq. chained(RmMul,n));");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // This is true when some listed prime other than n divides n. map turns each divisor
            // into true, and firstOr gives false when none is found.
            node2 = jep.parse("define('isComposite', [n,primes] => primes.filter(p=>p!=n && n%p ==0 ) . map(x=>true) . firstOr(false),'true if multiple of any prime')");
            if(PRINT_RESULTS) {
                jep.println(node2);
            }
            jep.evaluate(node2);

            // Starting from an empty list, each candidate is appended unless a prime already
            // collected divides it. Candidates ascend, so every prime factor of n is collected
            // before n is reached.
            node2 = jep.parse("candidates . reduce([], [pr,n] => isComposite(n,pr) ? pr : pr . append(n) )");
            if(PRINT_RESULTS) {
                jep.println(node2);
            }
            assertEquals(primesAstring100, jep.evaluate(node2).toString());

        }


    }
}
