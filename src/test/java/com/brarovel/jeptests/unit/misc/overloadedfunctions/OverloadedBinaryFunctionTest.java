/*
 * Exercises OverloadedBinaryFunction, which pairs two functions with a two-argument predicate over
 * the evaluated operands. Judging by these assertions, it runs the first function when the
 * predicate holds and the second otherwise. Most tests install it as the function behind a Jep
 * operator with setPFMC, call reinitializeComponents, then parse and evaluate expressions whose
 * operand types steer the choice. Other tests check that reinitialization reaches both wrapped
 * functions, that getLightWeightInstance copies the wrapper while sharing some parts, that the
 * parameter count is fixed at 2, and that a mismatched wrapped function surfaces as a JepException
 * at evaluation.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.misc.functions.SwitchDefaultNonLazy;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedBinaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.MyVal;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringMul;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringNeg;

import java.util.function.BiPredicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class OverloadedBinaryFunctionTest {
    /**
     * Both are rebuilt by setUp before each test, so an operator function replaced in one test
     * does not carry over to the next.
     */
    Jep jep;
    OperatorTableI ot;

    @BeforeEach
    public void setUp() throws Exception {
        jep = new Jep(new StandardConfigurableParser());
        ot = jep.getOperatorTable();
    }

    @Test
    public void test_two_binary_functions() throws Exception {
        // load a binary function for multiplication that
        //  works for string-number and for the number-number.

        OverloadedBinaryFunction olbf = new OverloadedBinaryFunction(
                new StringMul(),
                new Multiply(),
                (f1,f2) -> f1 instanceof String);


        // The predicate sees evaluated operands. In '3'*4 the first operand is a String, so
        // StringMul repeats it 4 times to give "3333". In 3*4 the predicate fails and Multiply
        // returns 12.0. reinitializeComponents follows setPFMC so the new wrapper is initialised
        // with this Jep before anything is parsed.
        ot.getMultiply().setPFMC(olbf); jep.reinitializeComponents();


        Node n = jep.parse("3*4");
        Object o = jep.evaluate(n);
        assertEquals(12.0,o);

        n = jep.parse("'3'*4");
        o = jep.evaluate(n);
        assertEquals("3333",o);
    }

    @Test
    public void test_simple_pridicate_passed_when_value_calculated() throws Exception {
        // this test checks whether a function can be loaded as follows
        // process as string-number multiplication if the first value is a string,
        // process as number-number multiplication if not.

        OverloadedBinaryFunction olbf = new OverloadedBinaryFunction(
                new StringMul(),
                new Multiply(),
                (f1,f2) -> f1 instanceof String
        );

        ot.getMultiply().setPFMC(olbf); jep.reinitializeComponents();

        {
            Node n = jep.parse("'ab'*2");
            Object o = jep.evaluate(n);
            assertEquals("abab",o);
        }

        {
            // The inner product is already the string "abab" when the outer multiply runs, so the
            // predicate routes it to StringMul again: "abab" repeated 2 times gives "abababab".
            Node n = jep.parse("('ab'*2)*2");
            Object o = jep.evaluate(n);
            assertEquals("abababab",o);
        }
    }

    @Test
    public void test_with_bifunction() throws Exception {
        // BinaryFunction.instanceOf wraps a plain lambda in place of StringMul. The lambda casts
        // its first operand to String and uses the second operand's int value as the repeat count,
        // so it relies on the predicate having confirmed a String first.
        OverloadedBinaryFunction fl2 = new OverloadedBinaryFunction(
                BinaryFunction.instanceOf((Object f1,Object f2)-> ((String)f1).repeat(((Number)f2).intValue())),
                new Multiply(),
                (f1,f2) -> f1 instanceof String
        );

        jep.getOperatorTable().getMultiply().setPFMC(fl2); jep.reinitializeComponents();
        Node n = jep.parse("3*4");
        Object o = jep.evaluate(n);
        assertEquals(12.0,o);

        n = jep.parse("'3'*4");
        o = jep.evaluate(n);
        assertEquals("3333",o);
    }

    @Test
    public void test_with_CustomValueType() throws Exception {
        // adding a custom value type

        OverloadedBinaryFunction fl2 = new OverloadedBinaryFunction(
                BinaryFunction.instanceOf(MyVal.class, (MyVal f1, MyVal f2)-> f1.add(f2)),
                new Add(),
                (f1, f2) -> f1 instanceof MyVal && f2 instanceof MyVal
        );

        // The predicate demands that both operands be MyVal before MyVal.add is used. Any other
        // pair falls through to the standard Add.
        jep.getOperatorTable().getAdd().setPFMC(fl2); jep.reinitializeComponents();
        jep.addVariable("x");
        jep.addVariable("x");

        Node n = jep.parse("x+y");

        // Plain doubles fail the predicate, so Add yields 7.0. The same parsed node is then
        // re-evaluated with two MyVal values and must return a MyVal holding 7.0.
        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4.0);
        Object o = jep.evaluate(n);
        assertEquals((double)7,o);


        jep.setVariableValue("x", new MyVal(3.0));
        jep.setVariableValue("y", new MyVal(4.0));
        o = jep.evaluate(n);
        assertInstanceOf(MyVal.class, o);
        assertEquals(7.0,((MyVal) o).value);
    }

    @Test
    public void test_nested_overloaded_functions() throws Exception {
        // Two levels of dispatch, each testing only the first operand. The outer wrapper picks the
        // Double branch for a Double and otherwise hands both operands to the inner wrapper. The
        // inner wrapper picks the Integer branch for an Integer and otherwise falls to String
        // concatenation.
        OverloadedBinaryFunction innerStringIntegerAdd = new OverloadedBinaryFunction(
                BinaryFunction.instanceOf(Integer.class, (f1, f2)-> f1 + f2),
                BinaryFunction.instanceOf(String.class, (f1, f2)-> f1 + f2),
                (f1, f2) -> f1 instanceof Integer );

        OverloadedBinaryFunction outerStringIntegerDoubleAdd = new OverloadedBinaryFunction(
                BinaryFunction.instanceOf(Double.class, (f1, f2)-> f1 + f2),
                innerStringIntegerAdd,
                (f1, f2) -> f1 instanceof Double
        );


        jep.getOperatorTable().getAdd().setPFMC(outerStringIntegerDoubleAdd); jep.reinitializeComponents();
        jep.addVariable("x");
        jep.addVariable("x");

        Node n = jep.parse("x+y");

        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4.0);
        Object o = jep.evaluate(n);
        assertEquals((double)7,o);

        // Integer operands skip the Double branch and reach the Integer branch, so the result is
        // the Integer 7, not 7.0.
        jep.setVariableValue("x", 3);
        jep.setVariableValue("y", 4);
        o = jep.evaluate(n);
        assertEquals(7,o);

        jep.setVariableValue("x", "XX");
        jep.setVariableValue("y", "YY");
        o = jep.evaluate(n);
        assertEquals("XXYY",o);


        // test if error is thrown when no predicates match.
        {
            // Only the first operand is tested, so 3.0 selects the Double branch while the second
            // operand is an Integer. The assertion only requires that some Exception escapes
            // evaluate.
            jep.setVariableValue("x", 3.0);
            jep.setVariableValue("y", 4);
            assertThrows(Exception.class,
                    () -> { jep.evaluate(n); }
            );
        }
    }

    @Test
    public void test_init_calls_components() {
        StringMul sm1 = new StringMul();
        OverloadedBinaryFunction abf =  new OverloadedBinaryFunction(
                sm1,
                new LazyLogical(LazyLogical.AND),
                (f1, f2) -> f1 instanceof String);

        ot.getAnd().setPFMC(abf);

        StringMul sm2 = new StringMul();
        OverloadedBinaryFunction abf2 =  new OverloadedBinaryFunction(
                new Multiply(),
                sm2,
                (f1, f2) -> f1 instanceof String);

        ot.getMultiply().setPFMC(abf2);

        // One reinitializeComponents call after both operators are replaced must reach StringMul
        // in either slot: as the first function under And and as the second under Multiply.
        // StringMul records the Jep it was given in myJep.
        jep.reinitializeComponents();

        assertSame(jep,sm1.myJep);
        assertSame(jep,sm2.myJep);
    }

    @Test
    public void test_lightweightInstance_makes_a_copy_with_lightweight_instances_of_functions() {
        StringMul sm1 = new StringMul();
        LazyLogical lf2 = new LazyLogical(LazyLogical.AND);
        BiPredicate<Object,Object> predicate = (f1, f2) -> f1 instanceof String;

        OverloadedBinaryFunction abf =  new OverloadedBinaryFunction(sm1,lf2,predicate);

        ot.getAnd().setPFMC(abf);
        jep.reinitializeComponents();

        assertSame(jep,sm1.myJep);

        // The copy must be a new wrapper holding a new StringMul, while the LazyLogical and the
        // predicate stay the same objects.
        OverloadedBinaryFunction abfCopy =  (OverloadedBinaryFunction) abf.getLightWeightInstance();
        assertNotSame(abf,abfCopy);
        assertNotSame(abf.getFunction1(),abfCopy.getFunction1());
        assertSame(abf.getFunction2(),abfCopy.getFunction2());
        assertSame(abf.getPredicate(),abfCopy.getPredicate());

        assertInstanceOf(StringMul.class, abfCopy.getFunction1());


        // The slots are swapped to show the same split holds in either position. This copy is
        // taken from a wrapper that was never reinitialized.
        OverloadedBinaryFunction abf2 =  new OverloadedBinaryFunction(lf2,sm1,predicate);
        OverloadedBinaryFunction abf2Copy =  (OverloadedBinaryFunction) abf2.getLightWeightInstance();
        assertNotSame(abf2,abf2Copy);
        assertSame(abf2.getFunction1(),abf2Copy.getFunction1());
        assertNotSame(abf2.getFunction2(),abf2Copy.getFunction2());
        assertSame(abf2.getPredicate(),abf2Copy.getPredicate());

        assertInstanceOf(StringMul.class, abf2Copy.getFunction2());
    }

    @Test
    public void number_of_parameters_is_always_2() {
        OverloadedBinaryFunction obf1 = new OverloadedBinaryFunction(
                new StringMul(), new LazyLogical(LazyLogical.AND), (f1, f2) -> f1 instanceof String);
        OverloadedBinaryFunction obf2 = new OverloadedBinaryFunction(
                new Multiply(), new StringMul(), (f1, f2) -> f1 instanceof String);

        // The wrapper reports 2 parameters whatever the wrapped functions are.
        assertEquals(obf1.getNumberOfParameters(), 2);
        assertEquals(obf2.getNumberOfParameters(), 2);

    }

    @Test
    public void can_construct_with_wrong_number_of_arguments() {
        // Construction with StringNeg and SwitchDefaultNonLazy succeeds and the count is still 2.
        // Any mismatch is left to evaluation.
        OverloadedBinaryFunction obf1 = new OverloadedBinaryFunction(
                new StringNeg(), new SwitchDefaultNonLazy(), (f1, f2) -> f1 instanceof String);

        assertEquals(obf1.getNumberOfParameters(), 2);
    }

    @Test
    public void evaluation_with_wrong_number_of_argument_throws_evaluation_exceptiona() throws JepException {
        OverloadedBinaryFunction obf1 = new OverloadedBinaryFunction(
        new StringNeg(),
        new SwitchDefaultNonLazy(),
        (f1, f2) -> f1 instanceof String);

        // The wrapper is registered as a named function rather than as an operator. A string first
        // argument sends both arguments to StringNeg, and 2 sends them to SwitchDefaultNonLazy.
        // Parsing sits outside assertThrows, so only evaluation is expected to fail, with a
        // JepException in both cases.
        jep.addFunction("fun", obf1);
        jep.reinitializeComponents();

        {
            Node n = jep.parse("fun('a',2)");
            assertThrows(JepException.class, () -> jep.evaluate(n));
        }

        {
            Node n = jep.parse("fun(2,3)");
            assertThrows(JepException.class, () -> jep.evaluate(n));
        }

    }


}
