/*
 * Unit tests for OverloadedNaryFunction, which pairs two commands with a predicate over the
 * evaluated argument array. The tests expect it to run the first command when the predicate holds
 * and the second otherwise. Most tests install the wrapper in the operator table or as a named
 * function, call reinitializeComponents, then parse and evaluate expressions whose argument types
 * send them down each branch. Others check that reinitialisation reaches both components, how
 * lightweight copies are built, the reported parameter count, and the failures when the chosen
 * component gets the wrong number of arguments.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.misc.functions.SwitchDefaultNonLazy;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedNaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.MyVal;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringMul;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringNeg;

import java.util.Stack;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class OverloadedNaryFunctionTest {
    /**
     * Rebuilt by setUp before every test, so operator-table changes made in one test do not carry
     * into the next.
     */
    Jep jep;
    OperatorTableI ot;
    NodeFactory nf;

    @BeforeEach
    public void setUp() throws Exception {
        jep = new Jep(new StandardConfigurableParser());
        ot = jep.getOperatorTable();
        nf = jep.getNodeFactory();
    }

    @Test
    public void test_two_unary_functions() throws Exception {
        var fmc = new OverloadedNaryFunction(
                new StringNeg(), new UMinus(), ast -> ast[0] instanceof String);
        ot.getUMinus().setPFMC(fmc);
        // Needed after swapping the command so that parsing and evaluation use the new one; the
        // test then checks that the parsed node holds the wrapper itself.
        jep.reinitializeComponents();
        Node node = jep.parse("-(4)");
        Assertions.assertSame(fmc, node.getPFMC());
        Object res = jep.evaluate(node);
        Assertions.assertEquals(-4.0, res);

        // The Double from -(4) fails the predicate and UMinus gives -4.0; the String 'abc' passes
        // it and StringNeg returns it reversed.
        Node node2 = jep.parse("-'abc'");
        Assertions.assertEquals("cba", jep.evaluate(node2));
    }

    @Test
    public void test_two_binary_functions() throws Exception {
        ot.getMultiply().setPFMC(
                new OverloadedNaryFunction(
                        new StringMul(), new Multiply(), ast -> ast[0] instanceof String)
        );
        jep.reinitializeComponents();
        Node node = jep.parse("3*4");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(12.0, res);

        Node node2 = jep.parse("'3'*4");
        Assertions.assertEquals("3333", jep.evaluate(node2));
    }

    @Test
    public void test_two_nary_functions() throws Exception {
        var myFun = new OverloadedNaryFunction(
                new StringSelect(), new SwitchDefaultNonLazy(), ast -> ast[0] instanceof String);
        jep.addFunction("select", myFun);
        jep.reinitializeComponents();
        // With a number first, SwitchDefaultNonLazy handles the call; with 'two' first,
        // StringSelect returns objs[2], which is 3.0, so both expressions give the same value.
        Node node = jep.parse("select(2,2,3,5)");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(3.0, res);

        Node node2 = jep.parse("select('two',2,3,5)");
        Object res2 = jep.evaluate(node2);
        Assertions.assertEquals(3.0, res2);
    }

    @Test
    public void test_simple_pridicate_passed_when_value_calculated() throws Exception {
        ot.getMultiply().setPFMC(
                new OverloadedNaryFunction(
                        new StringMul(), new Multiply(), ast -> ast[0] instanceof String)
        );
        jep.reinitializeComponents();
        Node node = jep.parse("'ab'*2");
        Assertions.assertEquals("abab", jep.evaluate(node));

        // The predicate sees evaluated arguments: the inner product is already the String abab, so
        // the outer multiply also goes to StringMul and doubles it to eight letters.
        Node node2 = jep.parse("('ab'*2)*2");
        Assertions.assertEquals("abababab", jep.evaluate(node2));
    }

    @Test
    public void test_with_bifunction() throws Exception {
        var fmc = new OverloadedNaryFunction(
                BinaryFunction.instanceOf((o1, o2) -> ((String) o1).repeat(((Number) o2).intValue())),
                new Multiply(), ast -> ast[0] instanceof String);
        jep.getOperatorTable().getMultiply().setPFMC(fmc);
        jep.reinitializeComponents();
        Node node = jep.parse("3*4");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(12.0, res);

        Node node2 = jep.parse("'3'*4");
        Assertions.assertEquals("3333", jep.evaluate(node2));
    }


    @Test
    public void test_with_CustomValueType() throws Exception {
        var fmc = new OverloadedNaryFunction(
                NaryBinaryFunction.instanceOf(MyVal.class, (a, b) -> a.add(b)),
                new Add(),
                ast -> Stream.of(ast).allMatch(n -> n instanceof MyVal)
        );
        jep.getOperatorTable().getAdd().setPFMC(fmc);
        jep.reinitializeComponents();
        jep.addVariable("x");
        jep.addVariable("x");
        // The predicate needs every argument to be a MyVal: two Doubles fall through to Add and
        // give 7.0, while two MyVals are summed by add into a new MyVal.
        Node node = jep.parse("x+y");
        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4.0);
        Object res = jep.evaluate(node);
        Assertions.assertEquals(7.0, res);

        jep.setVariableValue("x", new MyVal(3.0));
        jep.setVariableValue("y", new MyVal(4.0));
        Object res2 = jep.evaluate(node);
        Assertions.assertInstanceOf(MyVal.class, res2);
        Assertions.assertEquals(7.0, ((MyVal) res2).value);
    }

    @Test
    public void test_nested_overloaded_functions() throws Exception {
        // Nesting forms a three-way dispatch: a Double first goes to the Double adder, an Integer
        // first to the Integer adder, and anything else to String concatenation.
        var fmc = new OverloadedNaryFunction(
                BinaryFunction.instanceOf(Double.class, (a, b) -> a + b),
                new OverloadedNaryFunction(
                        BinaryFunction.instanceOf(Integer.class, (a, b) -> a + b),
                        BinaryFunction.instanceOf(String.class, (a, b) -> a + b),
                        ast -> ast[0] instanceof Integer),
                ast -> ast[0] instanceof Double
        );
        jep.getOperatorTable().getAdd().setPFMC(fmc);
        jep.reinitializeComponents();
        jep.addVariable("x");
        jep.addVariable("x");
        Node node = jep.parse("x+y");

        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4.0);
        Object res = jep.evaluate(node);
        Assertions.assertEquals(7.0, res);

        jep.setVariableValue("x", 3);
        jep.setVariableValue("y", 4);
        Object res2 = jep.evaluate(node);
        Assertions.assertEquals(7, res2);

        jep.setVariableValue("x", "XX");
        jep.setVariableValue("y", "YY");
        Assertions.assertEquals("XXYY", jep.evaluate(node));

        // x is a Double, so the outer Double adder is picked even though y is an Integer; the test
        // expects that evaluation to throw.
        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4);
        Assertions.assertThrows(Exception.class, () -> jep.evaluate(node));
    }

    @Test
    public void test_init_calls_components() {
        // Each StringMul stores the Jep it is initialised with in myJep, so these checks show that
        // reinitialisation reaches a component in either the first or the second slot.
        var t1 = new StringMul();
        ot.getAnd().setPFMC(new OverloadedNaryFunction(
                t1, new LazyLogical(LazyLogical.AND),
                ast -> ast[0] instanceof String));
        var t2 = new StringMul();
        ot.getMultiply().setPFMC(new OverloadedNaryFunction(
                new Multiply(), t2, ast -> ! (ast[0] instanceof String)));
        jep.reinitializeComponents();
        Assertions.assertSame(jep, t1.myJep);
        Assertions.assertSame(jep, t2.myJep);
    }

    @Test
    public void test_lightweightInstance_makes_a_copy_with_lightweight_instances_of_functions() {
        var t1 = new StringMul();
        var t2 = new LazyLogical(LazyLogical.AND);
        Predicate<Object[]> tp = ast -> ast[0] instanceof String;

        var fmc = new OverloadedNaryFunction(t1, t2, tp);
        ot.getAnd().setPFMC(fmc);
        jep.reinitializeComponents();
        Assertions.assertSame(jep, t1.myJep);

        // The expected copy holds a fresh StringMul but keeps the same LazyLogical and predicate
        // objects; fmc3 swaps the slots to show that this holds in either position.
        var lwic = (OverloadedNaryFunction) fmc.getLightWeightInstance();
        Assertions.assertNotSame(fmc, lwic);
        Assertions.assertNotSame(fmc.getFunction1(), lwic.getFunction1());
        Assertions.assertSame(fmc.getFunction2(), lwic.getFunction2());
        Assertions.assertSame(fmc.getPredicate(), lwic.getPredicate());

        Assertions.assertInstanceOf(StringMul.class, lwic.getFunction1());

        var fmc3 = new OverloadedNaryFunction(t2, t1, tp);
        var lwic3 = (OverloadedNaryFunction) fmc3.getLightWeightInstance();
        Assertions.assertNotSame(fmc3, lwic3);
        Assertions.assertSame(fmc3.getFunction1(), lwic3.getFunction1());
        Assertions.assertNotSame(fmc3.getFunction2(), lwic3.getFunction2());
        Assertions.assertSame(fmc3.getPredicate(), lwic3.getPredicate());

        Assertions.assertInstanceOf(StringMul.class, lwic3.getFunction2());

    }

    @Test
    public void number_of_parameters_matches_either_function() {
        // The tests expect 2 for a StringMul and LazyLogical pair, and -1 once Multiply is one of
        // the components.
        Assertions.assertEquals(2, new OverloadedNaryFunction(new StringMul(), new LazyLogical(LazyLogical.AND),
                ast -> ast[0] instanceof String).getNumberOfParameters());
        Assertions.assertEquals(-1, new OverloadedNaryFunction(new Multiply(), new StringMul(),
                ast -> ast[0] instanceof String).getNumberOfParameters());

    }

    @Test
    public void test_with_three_args() throws EvaluationException {
        OverloadedNaryFunction f1 = new OverloadedNaryFunction(
                NaryBinaryFunction.instanceOf(MyVal.class, (a, b) -> a.add(b)),
                new Multiply(),
                ast -> ast[0] instanceof MyVal
        );
        Assertions.assertEquals(f1.getNumberOfParameters(), -1);

        // Direct eval with three arguments: Doubles fail the predicate and Multiply gives 3*4*5 =
        // 60.0; MyVals are folded pairwise by add, giving 3+4+5 = 12.0.
        Object sa = f1.eval(new Object[]{3.0, 4.0, 5.0});
        Assertions.assertEquals(60.0, sa);

        Object sb = f1.eval(new Object[]{new MyVal(3.0), new MyVal(4.0), new MyVal(5.0)});
        Assertions.assertEquals(12.0, ((MyVal) sb).value);
    }

    @Test
    public void test_NaryBinaryFunction() throws Exception {
        var fmc = new OverloadedNaryFunction(
                NaryBinaryFunction.instanceOf(MyVal.class, (a, b) -> a.add(b)),
                new Add(),
                ast -> Stream.of(ast).allMatch(n -> n instanceof MyVal)
        );
        jep.getOperatorTable().getAdd().setPFMC(fmc);
        jep.reinitializeComponents();

        // Built through the node factory rather than parsed, so the add node has three children
        // and the wrapper receives a three-element argument array.
        var node = nf.buildFunctionNode("add", fmc,
                nf.buildVariableNode("x"),
                nf.buildVariableNode("y"),
                nf.buildVariableNode("z")
        );

        jep.setVariableValue("x", 1.0);
        jep.setVariableValue("y", 2.0);
        jep.setVariableValue("z", 3.0);
        Object res = jep.evaluate(node);
        Assertions.assertEquals(6.0, res);

        jep.setVariableValue("x", new MyVal(3.0));
        jep.setVariableValue("y", new MyVal(4.0));
        jep.setVariableValue("z", new MyVal(5.0));
        Object res2 = jep.evaluate(node);
        Assertions.assertEquals(new MyVal(12.0), res2);
    }

    @Test
    public void test_overloaded_functions_with_wrong_number_of_arguments() throws Exception {
        var fmc = new OverloadedNaryFunction(
                new StringNeg(), BinaryFunction.instanceOf(Double.class, (a, b) -> a - b), ast -> ast[0] instanceof String);
        jep.addFunction("fun", fmc);
        jep.reinitializeComponents();
        // fun(1) fails the predicate and sends one argument to the two-argument Double function;
        // fun('abc',1) passes it and sends two arguments to StringNeg, which is used above as
        // unary minus; both are expected to raise EvaluationException.
        Node test1 = jep.parse("fun(1)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(test1));

        Node test2 = jep.parse("fun('abc',1)");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(test2));
    }


    /**
     * String branch of select: its first argument names which later argument to return.
     */
    public class StringSelect extends PostfixMathCommand {
        public StringSelect() {
            super(-1);
        }

        private static final long serialVersionUID = 420;

        @Override
        public void run(Stack<Object> s) throws EvaluationException {
            // Pops in reverse so that objs keeps source order, with objs[0] as the first argument;
            // curNumberOfParameters is this call's count, since the constructor's -1 allows any
            // number.
            Object[] objs = new Object[curNumberOfParameters];
            for (int i = curNumberOfParameters - 1; i >= 0; --i) objs[i] = s.pop();
            // The cast relies on the predicate having already checked that objs[0] is a String;
            // any name other than one, two or three raises EvaluationException.
            switch ((String) objs[0]) {
                case "one" -> s.push(objs[1]);
                case "two" -> s.push(objs[2]);
                case "three" -> s.push(objs[3]);
                default -> throw new EvaluationException("Unknown string");
            }
        }
    }
}
