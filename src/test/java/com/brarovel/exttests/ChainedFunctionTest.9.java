package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainedFunctionSet;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.field.implementations.SimpleVectorField;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda") 
public class ChainedFunctionTest {

        /**
         * Printing is on unless DO_NOT_PRINT_TESTS is set, to any value including an empty one.
         */
        public static final boolean PRINT_RESULTS = System.getenv( "DO_NOT_PRINT_TESTS") == null;

        /**
         * Both nested classes share these fields, and each BeforeEach rebuilds them, so no state
         * leaks between tests.
         */
        Jep jep;
        protected ListProcessor lp;


        @Nested
        public class ChainedRationalFieldTests {

            private FieldCollection field;

            @BeforeEach
            public void setup() {
                FieldI rf = new RationalField();
                field = new FieldCollection();
                field.addField(rf);
                // The vector field is given the same collection it joins, after the rational
                // field. This is what lets v+v in testAdd add element-wise.
                field.addField(new SimpleVectorField(field));

                FieldOperatorTable fot = new FieldOperatorTable(field);
                ChainedOperatorTable rot = new ChainedOperatorTable(
                    fot, "=>", "..","->", true, field);
                // The range token must be the same ".." passed to the operator table above, or
                // [a..b] will not parse as a range.
                ConfigurableParserWithRange rp = new ConfigurableParserWithRange("..");
                lp = new StandardListProcessor();
                RationalFunctionTable rft = new RationalFunctionTable(field);
                RationalNumberFactory rrnf = new RationalNumberFactory();
                jep = new Jep(rot, rp, lp, rft, rrnf);
                ChainedFunctionSet cfs = new ChainedFunctionSet(field);

                // The chained function set is attached after the Jep is built, on top of the
                // rational function table.
                jep.setComponent(cfs);
            }

            @Test
            public void testList() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRange() throws Exception {
                Node node = jep.parse("[1/2..5/2]");
                // The range steps by 1 from 1/2, so 5/2 is the last value included.
                assertEquals("[1/2, 3/2, 5/2]", jep.evaluate(node).toString());
            }

            @Test
            public void testSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sum()");
                // 1/2 + 3/4 + 5/6 = 6/12 + 9/12 + 10/12 = 25/12, kept exact.
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] .fold([x,y]=>x+y)");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMin() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]. min()");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMax() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . max()");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sort([x,y]=>x-y)");
                // The comparator x-y sorts ascending. The input is already ascending, so this
                // checks that the order is kept.
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . nsort()");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . rsort()");
                // rsort gives descending order without needing a comparator.
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCount() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . count()");
                Object res = jep.evaluate(node);
                assertEquals("3" ,res.toString());
                // The count comes back as a Rational, not a Java integer.
                assertInstanceOf(Rational.class, res);
            }


            @Test
            public void testAdd() throws Exception {
                // The assignment stores v as a variable, so the next parse can use it.
                Node node = jep.parse("v = [1..5] . map(x=>x^2)");
                assertEquals("[1, 4, 9, 16, 25]" ,jep.evaluate(node).toString());
                node = jep.parse("v+v");
                // Each square is doubled element-wise: [1, 4, 9, 16, 25] becomes [2, 8, 18, 32,
                // 50].
                assertEquals("[2, 8, 18, 32, 50]" ,jep.evaluate(node).toString());
            }


            @Tag("function_descriptions")
            @Test
            public void testAllFunctionsHaveDescriptions() throws IOException {
                if (PRINT_RESULTS)
                    System.out.println(jep.getFunctionTable().getClass().getName());
                FunctionTable ft = jep.getFunctionTable();
                boolean fail = false;
                for (Map.Entry<String, PostfixMathCommandI> entry : ft.entrySet()) {
                    String desc = entry.getValue().getDescription();
                    // A description holding the package name counts as missing. getDescription
                    // must not return null, or contains throws.
                    if (desc.contains("com.brarovel")) {
                        // Offending entries are printed even when PRINT_RESULTS is false, so
                        // failures can be traced.
                        System.out.println(entry.getKey() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(entry.getKey() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some functions have no description");
                }
            }

            @Tag("operator_descriptions")
            @Test
            public void testAllOperatorHaveDescriptions() throws IOException {
                OperatorTableI opTab = jep.getOperatorTable();
                // Sorting by precedence only orders the printed output, not the result.
                List<Operator> ops = opTab.getOperators().stream()
                    .sorted((l, r) -> Integer.compare(l.getPrecedence(), r.getPrecedence()))
                    .toList();
                boolean fail = false;
                for (Operator op : ops) {
                    PostfixMathCommandI pfmi = op.getPFMC();
                    // An operator with no command gets the text "null", which passes the check.
                    String desc = pfmi==null? "null" : pfmi.getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some operators have no description");
                }
            }
        }


        @Nested
        public class ChainableRationalFieldTests {
            /**
             * This class has only the rational field, with no vector field, so it has no
             * element-wise list arithmetic test.
             */
            private FieldI field;

            @BeforeEach
            public void setup() {
                field = new RationalField();
                FieldOperatorTable fot = new FieldOperatorTable(field);
                ChainedOperatorTable rot = new ChainedOperatorTable(
                    fot, "=>", "..","->", true, field);
                ConfigurableParserWithRange rp = new ConfigurableParserWithRange("..");
                lp = new StandardListProcessor();
                RationalFunctionTable rft = new RationalFunctionTable(field);
                RationalNumberFactory rrnf = new RationalNumberFactory();
                jep = new Jep(rot, rp, lp, rft, rrnf);
                // The chainable set supports both the method form list.f(...) and the plain call
                // f(..., list). The UC tests cover the plain call form.
                ChainableFunctionSet cfs = new ChainableFunctionSet(field);
                jep.setComponent(cfs);
            }

            @Test
            public void testContinuedFractionsForTan() throws JepException {
                // CF computes a continued fraction with the recurrence A(n) = b(n)A(n-1) +
                // a(n)A(n-2), and likewise for B. Each step y is [a, b]. The accumulator [A(n-1),
                // B(n-1), A(n), B(n)] starts at [1, 0, b0, 1], and apply turns the final state
                // into A/B. Indexing is 1-based.
                Node node = jep.parse("CF = [b0,seq] => seq . " +
                        "reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]])" +
                        ".apply(v=>v[3]/v[4])");

                if (PRINT_RESULTS)
                    jep.println(node);
                jep.evaluate(node);
                // This is the Lambert fraction tan x = x/(1 - x^2/(3 - x^2/(5 - ...)))). Term n is
                // [a, b] with a = x for n = 1, otherwise -x^2, and b = 2n-1. The list is 20 terms
                // long, and 0 is given as b0 since the fraction has no leading whole part.
                node = jep.parse("define('mytan',x=> [1..20] . map(n=>[n==1?x:-x^2,2n-1]) . chained(CF,0))");
                if (PRINT_RESULTS)
                    jep.println(node);
                // The definition is evaluated before mytan(X) is parsed, so the function exists by
                // then.
                jep.evaluate(node);
                node = jep.parse("mytan(X)");
                // x takes the integers 0 to 6, since 2*PI is about 6.28. Every convergent is an
                // exact Rational, and only the final double comparison rounds.
                for(int x=0; x<2*Math.PI; x++) {
                    jep.setVariable("X", new Rational(x));
                    String xdeg = String.format("%.2f", x/Math.PI*180);
                    Rational y = (Rational)jep.evaluate(node);
                    double ytan = Math.tan(x);
                    if (PRINT_RESULTS)
                        System.out.println(xdeg + "\t" + y.doubleValue() + "\t" + ytan + "\t" + y);
                    // A 20-term truncation must agree with Math.tan to within 1e-10 for every x
                    // tried.
                    assertEquals(ytan, y.doubleValue(), 1e-10);
                }
            }

            @Test
            public void testList() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRange() throws Exception {
                Node node = jep.parse("[1/2..5/2]");
                assertEquals("[1/2, 3/2, 5/2]", jep.evaluate(node).toString());
            }

            @Test
            public void testSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sum()");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] .fold([x,y]=>x+y)");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMin() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]. min()");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMax() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . max()");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sort([x,y]=>x-y)");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . nsort()");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . rsort()");
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCount() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . count()");
                Object res = jep.evaluate(node);
                assertEquals("3" ,res.toString());
                assertInstanceOf(Rational.class, res);
            }

            @Test
            public void testSumUC() throws Exception {
                Node node = jep.parse("sum([1/2, 3/4, 5/6])");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSumUC() throws Exception {
                // In the call form the lambda comes first and the list last.
                Node node = jep.parse("fold([x,y]=>x+y,[1/2, 3/4, 5/6])");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMinUC() throws Exception {
                Node node = jep.parse("min([1/2, 3/4, 5/6])");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMaxUC() throws Exception {
                Node node = jep.parse("max([1/2, 3/4, 5/6])");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSortUC() throws Exception {
                Node node = jep.parse("sort([x,y]=>x-y,[1/2, 3/4, 5/6])");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSortUC() throws Exception {
                Node node = jep.parse("nsort([1/2, 3/4, 5/6])");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSortUC() throws Exception {
                Node node = jep.parse("rsort([1/2, 3/4, 5/6])");
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCountUC() throws Exception {
                Node node = jep.parse("count([1/2, 3/4, 5/6])");
                Object res = jep.evaluate(node);
                assertEquals("3" ,res.toString());
                assertInstanceOf(Rational.class, res);
            }


            @Tag("function_descriptions")
            @Test
            public void testAllFunctionsHaveDescriptions() throws IOException {
                if (PRINT_RESULTS)
                    System.out.println(jep.getFunctionTable().getClass().getName());
                FunctionTable ft = jep.getFunctionTable();
                boolean fail = false;
                for (Map.Entry<String, PostfixMathCommandI> entry : ft.entrySet()) {
                    String desc = entry.getValue().getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(entry.getKey() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(entry.getKey() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some functions have no description");
                }
            }

            @Tag("operator_descriptions")
            @Test
            public void testAllOperatorHaveDescriptions() throws IOException {
                OperatorTableI opTab = jep.getOperatorTable();
                List<Operator> ops = opTab.getOperators().stream()
                    .sorted((l, r) -> Integer.compare(l.getPrecedence(), r.getPrecedence()))
                    .toList();
                boolean fail = false;
                for (Operator op : ops) {
                    PostfixMathCommandI pfmi = op.getPFMC();
                    String desc = pfmi==null? "null" : pfmi.getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some operators have no description");
                }
            }
        }
}
