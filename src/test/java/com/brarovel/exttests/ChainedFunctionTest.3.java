package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedGeneralFunction;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

// Tests of chained list functions (map, filter, fold, reduce, sort and similar)
// evaluated through the expression parser.
@Tag("lambda")
public class ChainedFunctionTest {

    Jep jep;

    @Nested
    public class ChainedSetup {

        @Test
        public void testBinary() throws JepException {
            // Squares 1,4,9,16,25 and folds them by addition: 1+4+9+16+25 = 55.
            Node n = jep.parse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r, "sum squares");
        }

        @Test
        public void testMapBinaryFun() throws JepException {
            // The [[a,b]] parameter unpacks each two-element entry, so the results are 1^1=1,
            // 2^2=4, 2^3=8 and 3^2=9.
            Node n = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . map([[a,b]]=>a^b)");
            Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testFilter() throws JepException {
            Node n = jep.parse("[1..10] . filter(x => x%2==0)");
            Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimit() throws JepException {
            Node n = jep.parse("[1..100] . limit(5)");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimitEmpty() throws JepException {
            Node n = jep.parse("[] . limit(5)");
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimitOne() throws JepException {
            // A limit larger than the list returns the whole list rather than failing.
            Node n = jep.parse("[5] . limit(5)");
            Assertions.assertEquals("[5.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkip() throws JepException {
            Node n = jep.parse("[1..10] . skip(5)");
            Assertions.assertEquals("[6.0, 7.0, 8.0, 9.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkipEmpty() throws JepException {
            Node n = jep.parse("[] . skip(5)");
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkipOne() throws JepException {
            Node n = jep.parse("[5] . skip(5)");
            // Skipping more elements than the list holds gives an empty list, not an error.
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testLambdaSort() throws JepException {
            // A negative difference puts x first, so x-y sorts ascending.
            Node n = jep.parse("[3,2,7,6,8] . sort([x,y]=>x-y)");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testComparitorSort() throws JepException {
            // The comparator casts every element to Double, so it only suits lists of plain
            // numbers.
            jep.addFunction("csort", new ChainedUnaryFunction(new ExternalSort(Comparator.comparingDouble(o -> (Double) o))));
            jep.reinitializeComponents();
            Node n = jep.parse("[3,2,7,6,8] . csort()");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void test_rsort() throws Exception {
            // rsort orders from largest to smallest.
            Node n = jep.parse("[3,2,9,6,8] . rsort()");
            Assertions.assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testFieldSort() throws JepException {
            jep.addFunction("fsort", new ChainedUnaryFunction(new ExternalSort(new FieldComparator(new DoubleField()))));
            jep.reinitializeComponents();
            Node n = jep.parse("[3,2,7,6,8] . fsort()");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testIterate() throws JepException {
            // Starts at 2, steps by 2 and stops once the next value, 12, fails n<=10.
            Node n = jep.parse("iterate(2, n=>n+2, n=>n<=10)");
            Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]", jep.evaluate(n).toString());
            Node n2 = jep.parse("iterate(2, n=>n+2, n=>n<=10) . map(x=>x^2)");
            Assertions.assertEquals("[4.0, 16.0, 36.0, 64.0, 100.0]", jep.evaluate(n2).toString());
        }

        @Test
        public void testFold() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            // Sum must be evaluated before the fold runs so that the variable holds the lambda.
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[1..10] . fold(Sum)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r);
        }

        @Test
        public void testFoldEmpty() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            jep.evaluate(def);
            // now test the function
            final Node n = jep.parse("[] . fold(Sum)");
            // fold has no start value, so an empty list has nothing to return and evaluation
            // throws.
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void testFoldSingle() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . fold(Sum)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testFoldOr() throws JepException {
            // Unlike the chained form, foldOr takes the function, the default and then the list as
            // plain arguments; 1+2+3+4+5 = 15.
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[1..5])");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(15.0, r, "sum squares");
        }

        @Test
        public void testFoldOrEmpty() throws JepException {
            // The default -1 is returned only because the list is empty.
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[])");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(-1.0, r, "sum squares");
        }

        @Test
        public void testFoldOrOne() throws JepException {
            // The result is 3, not 3 + -1 = 2, so the default is a fallback and not a start value.
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[3])");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testReduce() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[1..4] . reduce(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(24.0, r);
        }

        @Test
        public void testReduceEmpty() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce(1,Prod)");
            // With no elements the start value 1 is returned as is.
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduceSingle() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . reduce(1,Prod)");
            // With one element the result is the start value times it: 1*5 = 5.
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testReduce2() throws JepException {
            // Wraps Reduce as a chained function so it can be called after the dot with the same
            // arguments as reduce.
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduce2Empty() throws JepException {
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduce2Single() throws JepException {
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testVSqrt() throws JepException {
            // ExternalMap applies SquareRoot to each element in turn.
            jep.addFunction("vsqrt", new ChainedUnaryFunction(new ExternalMap(new SquareRoot())));
            jep.reinitializeComponents();
            Node n = jep.parse("[1,4,9,16] . vsqrt()");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testTerminalNaryBinaryWithStart() throws JepException {
            // The start value 0.0 is the result on an empty list and the first left operand
            // otherwise.
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[1..10] . sum()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r);
        }

        @Test
        public void testTerminalNaryBinaryWithStartEmpty() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[] . sum()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(0.0, r);
        }

        @Test
        public void testTerminalNaryBinaryWithStartOne() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[5] . sum()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testFirst() throws JepException {
            Node n = jep.parse("[3..100] . first()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testFirstOne() throws JepException {
            Node n = jep.parse("[3] . first()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testFirstNone() throws JepException {
            final Node n = jep.parse("[] . first()");
            // first has no fallback; firstOr below is the form that tolerates an empty list.
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void test_firstOr() throws Exception {
            Node n = jep.parse("[3,2,9,6,8] . firstOr(0)");
            Assertions.assertEquals("3.0", jep.evaluate(n).toString());
        }

        @Test
        public void test_firstOrNone() throws Exception {
            Node n = jep.parse("[] . firstOr(0)");
            Assertions.assertEquals("0.0", jep.evaluate(n).toString());
        }

        @Test
        public void testLast() throws JepException {
            Node n = jep.parse("[3..100] . last()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(100.0, r);
        }

        @Test
        public void testLastOne() throws JepException {
            Node n = jep.parse("[3] . last()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testLastNone() throws JepException {
            final Node n = jep.parse("[] . last()");
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void testMax() throws JepException {
            Node n = jep.parse("[5,3,7,9,3] . max()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(9.0, r);
        }

        @Test
        public void testMaxOne() throws JepException {
            Node n = jep.parse("[5] . max()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testMaxNone() throws JepException {
            final Node n = jep.parse("[] . max()");
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void testSendTo() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();

            jep.addVariable("x");
            // The arrow stores the value in x and also yields it as the result of the whole
            // expression.
            Node n = jep.parse("[1..10] . sum() -> x");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, jep.getVariableValue("x"));
            Assertions.assertEquals(55.0, r);

            // v is not added beforehand; sending the list to it creates the variable.
            n = jep.parse("[1..10] -> v");
            r = jep.evaluate(n);
            Assertions.assertTrue(r instanceof List<?>);
            List<?> lr = (List<?>) r;
            Assertions.assertEquals(10, lr.size());
            Assertions.assertEquals(1.0, lr.get(0));
            Assertions.assertEquals(10.0, lr.get(9));

            // Indexing is 1-based, so v[1] replaces the element at Java index 0 while the size
            // stays 10.
            n = jep.parse("5 -> v[1]");
            r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);

            List<?> var = (List<?>) jep.getVariableValue("v");
            Assertions.assertEquals(10, var.size());
            Assertions.assertEquals(5.0, var.get(0));
            Assertions.assertEquals(10.0, var.get(9));
        }

        @Test
        public void testDot() throws JepException {
            // The dot operator now chooses by structure: when the right-hand child is a chained
            // function it chains, otherwise it is a vector dot product.
            jep.getOperatorTable().getDot().setPFMC(new OverloadedFunctionByStructure(
                    new ChainingOpPfmc(), new Dot(), n -> n.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI));
            // The operator table was changed, so the components are rebuilt before parsing.
            jep.reinitializeComponents();

            // The right side is a plain list, so this is a dot product: 1*4+2*5+3*6 = 32.
            Node e = jep.parse("[1,2,3] . [4,5,6]");
            Object vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("[1,2,3] . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());

            e = jep.parse("v=[1,2,3]");
            jep.evaluate(e);

            // A variable on the left still routes by the right-hand child, giving the dot product
            // here.
            e = jep.parse("v . [4,5,6]");
            vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("v=[1,2,3]");
            jep.evaluate(e);

            e = jep.parse("v . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());

            // Ranges take the same dot-product path as literal lists.
            e = jep.parse("[1..3] . [4..6]");
            vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("[1..3] . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());
        }

        @Test
        public void testAppend() throws Exception {
            // evaluate() with no argument evaluates the expression parsed last.
            jep.parse("[1,2,3,4,5] . append([7,8,9])");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate().toString());
        }

        @Test
        public void testMerge() throws JepException {
            // Pairs elements by position with the first list on the left: 2^1, 3^2, 3^3, 3^4, 2^5
            // give 2, 9, 27, 81, 32.
            jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..5])");
            Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]", jep.evaluate().toString());
        }

        @Test
        public void testMergeShortL() throws JepException {
            // The result is as long as the shorter list; the fifth element of [1..5] is dropped.
            jep.parse("[2,3,3,3] . merge([x,y]=>x^y, [1..5])");
            Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]", jep.evaluate().toString());
        }
    }
}
