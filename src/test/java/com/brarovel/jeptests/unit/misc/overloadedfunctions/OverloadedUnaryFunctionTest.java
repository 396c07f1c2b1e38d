/*
 * Unit tests for OverloadedUnaryFunction, which pairs two commands with a predicate over the
 * single argument value. The tests expect the first command to run when the predicate holds and
 * the second otherwise. They install it as unary minus or as a named function, reinitialise Jep,
 * and evaluate inputs of each type. They also check that reinitialisation reaches both components,
 * how lightweight copies are built, that the parameter count stays 1 whatever the components, and
 * that mismatched components fail only at evaluation.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.functions.SwitchDefaultNonLazy;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedUnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.MyVal;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringMul;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringNeg;

import java.util.function.Predicate;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class OverloadedUnaryFunctionTest {
    /**
     * Rebuilt by setUp before every test, so operator-table changes do not leak between tests.
     */
    Jep jep;
    OperatorTableI ot;

    @BeforeEach
    public void setUp() throws Exception {
        jep = new Jep(new StandardConfigurableParser());
        ot = jep.getOperatorTable();
    }

    @Test
    public void test_two_unary_functions() throws Exception {
        ot.getUMinus().setPFMC(
                new OverloadedUnaryFunction(
                        new StringNeg(), new UMinus(), ast -> ast instanceof String)
        );
        jep.reinitializeComponents();
        // The Double from -4 fails the predicate, so UMinus gives -4.0; 'abc' goes to StringNeg,
        // which reverses it.
        Node node = jep.parse("-4");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(-4.0, res);

        Node node2 = jep.parse("-'abc'");
        Assertions.assertEquals("cba", jep.evaluate(node2));
    }

    @Test
    public void test_with_CustomValueType() throws Exception {
        var fmc = new OverloadedUnaryFunction(
                UnaryFunction.instanceOf(MyVal.class, MyVal::neg), new UMinus(), ast -> ast instanceof MyVal);
        jep.getOperatorTable().getUMinus().setPFMC(fmc);
        jep.reinitializeComponents();
        jep.addVariable("x");
        Node node = jep.parse("-x");
        jep.setVariableValue("x", 3.0);
        Object res = jep.evaluate(node);
        Assertions.assertEquals(-3.0, res);

        jep.setVariableValue("x", new MyVal(3.0));
        Object res2 = jep.evaluate(node);
        Assertions.assertInstanceOf(MyVal.class, res2);
        Assertions.assertEquals(-3.0, ((MyVal) res2).value);
    }

    @Test
    public void test_init_calls_components() {
        var t1 = new StringNeg();
        ot.getUMinus().setPFMC(new OverloadedUnaryFunction(
                t1, new UMinus(), ast -> ast instanceof String));
        var t2 = new StringNeg();
        ot.getNot().setPFMC(new OverloadedUnaryFunction(
                new UMinus(), t2, ast -> ast instanceof String));
        jep.reinitializeComponents();
        // StringNeg stores the Jep it is initialised with in myJep, so both checks pass only if
        // reinitialisation reaches the component in either slot.
        Assertions.assertSame(jep, t1.myJep);
        Assertions.assertSame(jep, t2.myJep);
    }

    @Test
    public void test_lightweightInstance_makes_a_copy_with_lightweight_instances_of_functions() {
        var t1 = new StringNeg();
        var t2 = new UMinus();
        Predicate<Object> tp = ast -> ast instanceof String;

        var fmc = new OverloadedUnaryFunction(t1, t2, tp);
        ot.getAnd().setPFMC(fmc);
        jep.reinitializeComponents();
        Assertions.assertSame(jep, t1.myJep);

        // The expected copy has a new StringNeg but the same UMinus and predicate objects; fmc3
        // swaps the slots to show that this holds in either position.
        var lwic = (OverloadedUnaryFunction) fmc.getLightWeightInstance();
        Assertions.assertNotSame(fmc, lwic);
        Assertions.assertNotSame(fmc.getFunction1(), lwic.getFunction1());
        Assertions.assertSame(fmc.getFunction2(), lwic.getFunction2());
        Assertions.assertSame(fmc.getPredicate(), lwic.getPredicate());

        Assertions.assertInstanceOf(StringNeg.class, lwic.getFunction1());

        var fmc3 = new OverloadedUnaryFunction(t2, t1, tp);
        var lwic3 = (OverloadedUnaryFunction) fmc3.getLightWeightInstance();
        Assertions.assertNotSame(fmc3, lwic3);
        Assertions.assertSame(fmc3.getFunction1(), lwic3.getFunction1());
        Assertions.assertNotSame(fmc3.getFunction2(), lwic3.getFunction2());
        Assertions.assertSame(fmc3.getPredicate(), lwic3.getPredicate());

        Assertions.assertInstanceOf(StringNeg.class, lwic3.getFunction2());

    }

    @Test
    public void test_number_of_parameters_is_always_1() {
        OverloadedUnaryFunction f1 = new OverloadedUnaryFunction(
                UnaryFunction.instanceOf(MyVal.class, MyVal::neg),
                new UMinus(),
                ast -> ast instanceof MyVal
        );
        OverloadedUnaryFunction f2 = new OverloadedUnaryFunction(
                new UMinus(),
                UnaryFunction.instanceOf(MyVal.class, MyVal::neg),
                ast -> ast instanceof String
        );
        // The count is 1 for both component orders, whatever the components themselves report.
        Assertions.assertEquals(f1.getNumberOfParameters(), 1);
        Assertions.assertEquals(f2.getNumberOfParameters(), 1);
    }

    @Test
    public void can_construct_with_wrong_number_of_arguments()
    {
        // Construction does not check the components: a StringMul and a SwitchDefaultNonLazy are
        // accepted, and the count is still 1.
        Assertions.assertEquals(1, new OverloadedUnaryFunction(new StringMul(), new SwitchDefaultNonLazy(),
                ast -> ast instanceof String).getNumberOfParameters());
    }

    @Test
    public void evaluation_with_wrong_number_of_argument_throws_evaluation_exceptiona() throws JepException {
        var fmc = new OverloadedUnaryFunction(
                new StringMul(), new SwitchDefaultNonLazy(), ast -> ast instanceof String);
        jep.addFunction("fun", fmc);
        jep.reinitializeComponents();
        // 'a' sends a single argument to StringMul and 3 sends one to SwitchDefaultNonLazy; each
        // evaluation is expected to throw a JepException.
        Node test1 = jep.parse("fun('a')");
        Assertions.assertThrows(JepException.class, () -> jep.evaluate(test1));

        Node test2 = jep.parse("fun(3)");
        Assertions.assertThrows(JepException.class, () -> jep.evaluate(test2));
    }

}
