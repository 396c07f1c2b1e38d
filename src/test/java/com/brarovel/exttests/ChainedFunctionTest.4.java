package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableFactory;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableTable;
import com.brarovel.jep.misc.publishingvariable.VariableTableSubscriber;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SubmissionPublisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

    /**
     * Printing is on unless DO_NOT_PRINT_TESTS is set. Only whether the variable exists matters,
     * so setting it to an empty value also turns printing off.
     */
    public static final boolean PRINT_RESULTS = null==System.getenv("DO_NOT_PRINT_TESTS");

    Jep jep;

    protected ListProcessor lp;

    @Nested
    public class ChainedSetup {
        private TernaryOperator ternOp;
        private Operator lambdaOp;
        private Operator sendTo;
        private Operator overloadedOp;

        @Test
        public void testMergeShortR() throws JepException {
            // merge pairs the elements by position: 2^1=2, 3^2=9, 3^3=27, 3^4=81. The fifth
            // element has no partner in [1..4], and the expected list shows it is dropped.
            jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..4])");
            assertEquals("[2.0, 9.0, 27.0, 81.0]", jep.evaluate().toString());
        }

        @Test
        public void testConseq() throws JepException {
            // The table and the factory share one publisher, so variable changes reach the
            // subscriber registered below.
            SubmissionPublisher pub = PublishingVariableTable.createCurrentThreadPublisher();
            var table = new PublishingVariableTable(pub);
            var factory = new PublishingVariableFactory(pub);
            jep.setComponents(table, factory);

            pub.subscribe(new VariableTableSubscriber() {

                @Override
                public void variableChanged(String name, Object old, Object val) {
                    // Output is limited to one variable name to keep it short.
                    if (name.equals("lambda1::x"))
                        System.out.println("variableChanged " + name + " " + val);
                }

                @Override
                public void variableAdded(String name, Object val) {
                }

            });

            OverloadResolver resolver = new OverloadResolver();
            // Each line is resolved before it is evaluated. The definitions must run before
            // "conseq.map" below, which uses all three. Expected: 8 -> [2], 12 -> [2, 3].
            for (String s : new String[] {
                    "primes = [2,3,5]",
                    "conseq = [8, 12]",
                    "PrimeFactors = x => primes.filter(p=>x%p==0)" }) {
                Node n = jep.parse(s);
                resolver.visit(n);
                jep.evaluate(n);
            }

            // PrimeFactors is passed by name as the mapping function.
            Node conseq = jep.parse("conseq.map(PrimeFactors)");
            Object o = jep.evaluate(conseq);
            System.out.println(o);
            assertEquals("[[2.0], [2.0, 3.0]]", o.toString());
        }

        @Test
        public void testConseq2() throws JepException {

            // apply takes the function first and the argument second, as in
            // "apply(PrimeFactors,x)".
            jep.addFunction("apply", new ChainedNaryFunction(new Apply()));
            // PublishingVariableTable with current thread publisher
            SubmissionPublisher pub = PublishingVariableTable.createCurrentThreadPublisher();
            var table = new PublishingVariableTable(pub);
            // with a publishing variable factory
            var factory = new PublishingVariableFactory(pub);
            jep.setComponents(table, factory);

            pub.subscribe(new VariableTableSubscriber() {

                @Override
                public void variableChanged(String name, Object old, Object val) {
                    if (name.equals("lambda1::x"))
                        System.out.println("variableChanged " + name + " " + val);
                }

                @Override
                public void variableAdded(String name, Object val) {
                }

            });

            OverloadResolver resolver = new OverloadResolver();
            for (String s : new String[] {
                    "primes = [2,3,5]",
                    "conseq = [8, 12]",
                    "PrimeFactors = x => primes.filter(p=>x%p==0)" }) {
                Node n = jep.parse(s);
                resolver.visit(n);
                jep.evaluate(n);
            }

            Node conseq = jep.parse("conseq.map(x=>apply(PrimeFactors,x))");
            Object o = jep.evaluate(conseq);
            System.out.println(o);
            assertEquals("[[2.0], [2.0, 3.0]]", o.toString());
        }

        @Test
        public void test_distinct() throws Exception {
            Node n = jep.parse("[1,2,3,2,1] . distinct()");
            assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n).toString());
            n = jep.parse(
                    "[+0.0, 1,2,3,2,1, -0.0] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
            assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(n).toString());
            jep.addVariable("inf", Double.POSITIVE_INFINITY);
            jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
            jep.addVariable("nan", Double.NaN);

            n = jep.parse(
                    "[inf, ninf, nan ,inf, ninf, nan] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
            // The expected list shows the repeated NaNs kept only once and nsort placing NaN after
            // Infinity.
            assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(n).toString());
        }

        @Test
        public void testAddMap() throws Exception {
            Node n = jep.parse("v = [1..5] . map(x=>x^2)");
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(n).toString());
            // "+" on two lists adds them element by element: [1+1, 4+4, ...].
            n = jep.parse("v+v");
            assertEquals("[2.0, 8.0, 18.0, 32.0, 50.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testAddFilter() throws Exception {
            Node n = jep.parse("v = [1..5] . filter(x=>x%2==1)");
            assertEquals("[1.0, 3.0, 5.0]", jep.evaluate(n).toString());
            // The filtered list [1, 3, 5] adds element by element to [2, 6, 10].
            n = jep.parse("v+v");
            assertEquals("[2.0, 6.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testCalcE() throws JepException {
            String s = """
                    Sum = seq => seq . fold([x,y]=>x+y);
                    Prod = seq => seq . fold([x,y]=>x*y);
                    Fact = n => n==0 ? 1 : [1..n] . apply(Prod);
                    E = [0..18] .  map(x=>1/(x . apply(Fact))) . apply(Sum);
                    """;
            jep.initMultiParse(s);
            Object p = null;
            // Each line ends in ';' and is parsed and evaluated in order. p keeps only the last
            // result, the value of E.
            for (String line : s.split("\n")) {
                Node n = jep.parse(line);
                p = jep.evaluate(n);
            }
            assertEquals(Math.E, ((Double) p).doubleValue(), 1e-9);
        }

        @Test
        public void testOperatorPrecedence() throws JepException {
            // "." must bind tighter than "+". The root is the add, its right child is the
            // overloaded chained operator, and the result is [1+1, 2+4] = [2, 6].
            Node n = jep.parse("[1,2] + [1,2] . map(x=>x^2)");
            assertEquals(jep.getOperatorTable().getAdd(), n.getOperator());
            assertEquals(overloadedOp, n.jjtGetChild(1).getOperator());
            assertEquals("[2.0, 6.0]", jep.evaluate(n).toString());

            // The ternary binds tighter than the range, so each bound is a whole ternary.
            n = jep.parse("[x ? 1 : 2 .. y ? 3 : 4]");
            assertEquals(jep.getOperatorTable().getRange(), n.getOperator());
            assertEquals(ternOp, n.jjtGetChild(0).getOperator());
            assertEquals(ternOp, n.jjtGetChild(1).getOperator());

            // "->" binds looser than the ternary, so the whole ternary is sent to y.
            n = jep.parse("x ? 1 : 2 -> y");
            assertEquals(sendTo, n.getOperator());
            assertEquals(ternOp, n.jjtGetChild(0).getOperator());

            // "=>" binds looser than "->", so the lambda body is "x -> y".
            n = jep.parse("x => x -> y");
            assertEquals(lambdaOp, n.getOperator());
            assertEquals(sendTo, n.jjtGetChild(1).getOperator());

            // Assignment binds looser than "=>", so Sq receives the whole lambda.
            n = jep.parse("Sq = x => x");
            assertEquals(jep.getOperatorTable().getAssign(), n.getOperator());
            assertEquals(lambdaOp, n.jjtGetChild(1).getOperator());
        }

        @Tag("function_descriptions")
        @Test
        public void testAllFunctionsHaveDescriptions() throws IOException {
            if (PRINT_RESULTS) {
                System.out.println(jep.getFunctionTable().getClass().getName());
            }
            boolean fail = false;
            for (Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
                String d = (e.getValue()).getDescription();
                // A description that contains the package name counts as missing.
                if (d.contains("com.brarovel")) {
                    System.out.println(e.getKey() + "\t" + d);
                    fail = true;
                } else if (PRINT_RESULTS) {
                    System.out.println(e.getKey() + "\t" + d);
                }
            }
            if (fail)
                fail("Some functions have no description");
        }

        @Tag("operator_descriptions")
        @Test
        public void testAllOperatorHaveDescriptions() throws IOException {
            boolean fail = false;
            List<Operator> ol = jep.getOperatorTable().getOperators().stream()
                    .sorted((a, b) -> Integer.compare(a.getPrecedence(), b.getPrecedence()))
                    .toList();
            for (Operator op : ol) {
                // An operator without a command is reported as "null" and does not fail the test.
                String d = op.getPFMC() == null ? "null" : op.getPFMC().getDescription();
                if (d.contains("com.brarovel")) {
                    System.out.println(op.getSymbol() + "\t" + d);
                    fail = true;
                } else if (PRINT_RESULTS) {
                    System.out.println(op.getSymbol() + "\t" + d);
                }
            }
            if (fail)
                fail("Some operators have no description");
        }

        @Test
        public void testAllFunctionsHaveValidInheritance() throws IOException {
            for (Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
                check_pfmcHasValidInherits(e.getValue());
            }
        }

        @Test
        public void testAllOperatorsHaveValidInheritance() throws IOException {
            for (Operator op : jep.getOperatorTable().getOperators()) {
                check_pfmcHasValidInherits(op.getPFMC());
            }
        }

        /**
         * A command may be a fixed-arity function, a callback, or chained, but not fixed-arity
         * together with either of the other two. A null command passes, because instanceof is
         * false for null.
         */
        public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
            var isUnary = pfmc instanceof UnaryFunction;
            var isBinary = pfmc instanceof BinaryFunction;
            var isNaryBinary = pfmc instanceof NaryBinaryFunction;
            var isNary = pfmc instanceof NaryFunction;
            var isNullary = pfmc instanceof NullaryFunction;
            var isCallback = pfmc instanceof CallbackEvaluationI;
            var isChained = pfmc instanceof ChainedFunctionI;

            // Only the fixed-arity group must stay apart from callback and chained. Callback
            // together with chained is not checked.
            var isFixedArity = isUnary || isBinary || isNaryBinary || isNary || isNullary;

            assertFalse(isFixedArity && isCallback,
                    "Function " + pfmc + " cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
            assertFalse(isFixedArity && isChained,
                    "Function " + pfmc + " cannot be both a Chained and a Unary/Binary/Nary/Nullary function");

        }

    }

    @Nested
    public class ChainableSetup {
        private Operator lambdaOp;
        private TernaryOperator ternOp;
        private Operator sendTo;
        private Operator overloadedOp;

        @BeforeEach
        public void setUp() throws Exception {
            // The range symbol ".." must match the one given to the parser below. Otherwise
            // expressions such as "[1..4]" and "[0..18]" would not parse as ranges.
            ChainedOperatorTable opTab = new ChainedOperatorTable("=>", "..", "->", true);
            lambdaOp = opTab.getLambdaDef();
            ternOp = opTab.getTernary();
            sendTo = opTab.getSendTo();
            overloadedOp = opTab.getOperator(ChainedOperatorTable.ChainedOperators.OVERLOADED_CHAINED);
            // This uses the same ".." as the operator table above.
            ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
            lp = new StandardListProcessor();
            ChainableFunctionSet fun = new ChainableFunctionSet();
            // lp is also kept in the outer field, so the parser, list processor and function set
            // all come from this one setup.
            jep = new Jep(opTab, parser, lp, fun);
        }

        @Test
        public void test_anyMatch() throws Exception {
            Node n = jep.parse("[1,3,5] . anyMatch(x=> x%2==0)");
            Object r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[1,2,3] . anyMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            // On an empty list, anyMatch is false while allMatch and noneMatch are true.
            n = jep.parse("[] . anyMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);

            n = jep.parse("[1,3,5] . allMatch(x=> x%2==1)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[5] . allMatch(x=> x%2==1)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[1,2,3] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[5] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("[1,3,5] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[1,2,3] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            // firstMatchOr returns the first matching element, here 2, or the default -1 when
            // nothing matches. Results come back as Double.
            n = jep.parse("[1,2,3] . firstMatchOr(x=> x%2==0, -1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(2), r);
            n = jep.parse("[1,3,5] . firstMatchOr(x=> x%2==0,-1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
            n = jep.parse("[] . firstMatchOr(x=> x%2==0,-1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
        }

        @Test
        public void test_anyMatchUnchained() throws Exception {
            // Unchained calls put the lambda first and the list last. For firstMatchOr the default
            // goes in the middle.
            Node n = jep.parse("anyMatch(x=> x%2==0, [1,3,5])");
            Object r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("anyMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("anyMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);

            n = jep.parse("allMatch(x=> x%2==1, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("allMatch(x=> x%2==1, [5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("allMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("allMatch(x=> x%2==0, [5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("allMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("noneMatch(x=> x%2==0, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("noneMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("noneMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(2), r);
            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
        }
    }
}
