/*
 * Exercises OverloadedFunctionByStructure, which chooses between two wrapped functions with a
 * predicate on the parse-tree Node rather than on evaluated values. Every predicate here reads
 * getValue() of the node's first child. For a literal or a variable that yields its value before
 * the chosen function runs, so the choice comes from the tree and the current variable values.
 * Tests install the wrapper on an operator via setPFMC or as a named function, reinitialize, then
 * parse and evaluate. Other tests cover initialization of the wrapped functions, lightweight
 * copies, and the reported parameter count, which unlike the binary variant follows the wrapped
 * pair.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringMul;
import com.brarovel.jeptests.unit.misc.overloadedfunctions.CommonClasses.StringNeg;

import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class OverloadedFunctionByStructureTest {
    Jep jep;
    OperatorTableI ot;
    NodeFactory nf;
    /**
     * Builds a new Jep before each test so replaced operator functions and added named functions
     * do not leak between tests.
     */
    @BeforeEach
    public void setUp() throws Exception {
        jep = new Jep(new StandardConfigurableParser());
        ot = jep.getOperatorTable();
        nf = jep.getNodeFactory();
    }

    @Test
    public void test_callback_and_binary_functions() throws Exception {

        // One operator carries both a binary and a lazy function. With the literal '3' as first
        // child, StringMul yields "3333". With true as first child, LazyLogical evaluates true &&
        // true to TRUE.
        OverloadedFunctionByStructure olbf = new OverloadedFunctionByStructure(
                new StringMul(),
                new LazyLogical(LazyLogical.AND),
                node -> node.jjtGetChild(0).getValue() instanceof String);

        ot.getAnd().setPFMC(olbf);
        jep.reinitializeComponents();

        {
            Node n = jep.parse("'3' && 4");
            Object o = jep.evaluate(n);
            assertEquals("3333", o);
        }

        {
            Node n = jep.parse("true && true");
            Object o = jep.evaluate(n);
            assertEquals(Boolean.TRUE, o);
        }
    }

    @Test
    public void test_two_binary_functions() throws Exception {

        OverloadedFunctionByStructure olfbs = new OverloadedFunctionByStructure(
                new StringMul(),
                new Multiply(),
                node -> node.jjtGetChild(0).getValue() instanceof String);

        ot.getMultiply().setPFMC(olfbs);
        jep.reinitializeComponents();

        {
            // The outcome matches the value-based wrapper: a numeric first child falls to
            // Multiply, giving 12.0, and the literal '3' selects StringMul.
            Node n = jep.parse("3*4");
            Object o = jep.evaluate(n);
            assertEquals(12.0, o);
        }

        {
            Node n = jep.parse("'3'*4");
            Object o = jep.evaluate(n);
            assertEquals("3333", o);
        }
    }

    @Test
    public void test_getValue_predicate_fails_before_calculating_child() throws Exception {

        OverloadedFunctionByStructure olfbs = new OverloadedFunctionByStructure(
                new StringMul(),
                new Multiply(),
                node -> node.jjtGetChild(0).getValue() instanceof String
                );

        ot.getMultiply().setPFMC(olfbs);
        jep.reinitializeComponents();

        {
            Node n = jep.parse("'ab'*2");
            Object o = jep.evaluate(n);
            assertEquals("abab", o);
        }

        {
            // For the literal 'ab' the first child's value is already the string. For ('a'+'b')
            // the first child is the + node, and the test expects the predicate to fail because
            // that sum is not yet computed when the predicate runs. Multiply then receives a
            // string, and evaluation must throw EvaluationException.
            Node n = jep.parse("('a'+'b')*2");
            assertThrows(EvaluationException.class, ()-> jep.evaluate(n));
        }
    }

    @Test
    public void test_with_bifunction() throws Exception {


        // The lambda assumes a String first operand and a Number second, so it depends on the
        // structural predicate having seen a String literal.
        OverloadedFunctionByStructure fl2 = new OverloadedFunctionByStructure(
                BinaryFunction.instanceOf((Object f1,Object f2)-> ((String)f1).repeat(((Number)f2).intValue())),
                new Multiply(),
                node -> node.jjtGetChild(0).getValue() instanceof String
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
    public void test_two_unary_functions() throws Exception {
        // The same dispatch works for unary minus. The predicate reads the single operand node: a
        // String goes to StringNeg, which turns 'abc' into 'cba', while -4 goes to UMinus, giving
        // -4.0.
        OverloadedFunctionByStructure olbf = new OverloadedFunctionByStructure(
                new StringNeg(),
                new UMinus(),
                node -> node.jjtGetChild(0).getValue() instanceof String);

        ot.getUMinus().setPFMC(olbf);
        jep.reinitializeComponents();

        {
            Node n = jep.parse("-4");
            Object o = jep.evaluate(n);
            assertEquals(-4.0, o);
        }

        {
            Node n = jep.parse("-'abc'");
            Object o = jep.evaluate(n);
            assertEquals("cba", o);
        }
    }

    @Test
    public void test_nested_overloaded_functions() throws Exception {

        OverloadedFunctionByStructure innerStringIntegerAdd = new OverloadedFunctionByStructure(
                BinaryFunction.instanceOf(Integer.class, (f1, f2)-> f1 + f2),
                BinaryFunction.instanceOf(String.class, (f1, f2)-> f1 + f2),
                node -> node.jjtGetChild(0).getValue() instanceof Integer);

        // The nesting mirrors the binary variant, but each predicate reads the value held by the
        // variable node x. With x=3.0 the Double branch adds. With the Integer 3 the inner wrapper
        // picks the Integer branch, giving 7. With "XX" it falls through to concatenation, giving
        // "XXYY".
        OverloadedFunctionByStructure outerStringIntegerDoubleAdd = new OverloadedFunctionByStructure(
                BinaryFunction.instanceOf(Double.class, (f1, f2)-> f1 + f2),
                innerStringIntegerAdd,
                node -> node.jjtGetChild(0).getValue() instanceof Double);


        jep.getOperatorTable().getAdd().setPFMC(outerStringIntegerDoubleAdd); jep.reinitializeComponents();
        jep.addVariable("x");
        jep.addVariable("y");

        // The node is parsed once and re-evaluated after each variable change, so each predicate
        // runs again against the new values.
        Node n = jep.parse("x+y");

        jep.setVariableValue("x", 3.0);
        jep.setVariableValue("y", 4.0);
        Object o = jep.evaluate(n);
        assertEquals(7.0,o);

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
            // The predicate only checks x, so 3.0 picks the Double branch while y holds an
            // Integer. The assertion only requires that evaluate throws some Exception.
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
        OverloadedFunctionByStructure abf =  new OverloadedFunctionByStructure(
                sm1,
                new LazyLogical(LazyLogical.AND),
                (n) -> n.jjtGetChild(0).getValue() instanceof String);

        ot.getAnd().setPFMC(abf);

        StringMul sm2 = new StringMul();
        OverloadedFunctionByStructure abf2 =  new OverloadedFunctionByStructure(
                new Multiply(),
                sm2,
                (n) -> n.jjtGetChild(0).getValue() instanceof String);

        ot.getMultiply().setPFMC(abf2);

        // A single reinitializeComponents after both operators are replaced must hand this Jep to
        // StringMul in the first slot under And and in the second slot under Multiply, as myJep
        // shows.
        jep.reinitializeComponents();

        assertSame(jep,sm1.myJep);
        assertSame(jep,sm2.myJep);
    }

    @Test
    public void test_lightweightInstance_makes_a_copy_with_lightweight_instances_of_functions() {
        StringMul sm1 = new StringMul();
        LazyLogical lf2 = new LazyLogical(LazyLogical.AND);
        Predicate<Node> predicate = (n) -> n.jjtGetChild(0).getValue() instanceof String;

        OverloadedFunctionByStructure abf =  new OverloadedFunctionByStructure(sm1,lf2,predicate);

        ot.getAnd().setPFMC(abf);
        jep.reinitializeComponents();

        assertSame(jep,sm1.myJep);

        // The copy is a new wrapper with a fresh StringMul, while the LazyLogical and the
        // predicate are shared by reference.
        OverloadedFunctionByStructure abfCopy =  (OverloadedFunctionByStructure) abf.getLightWeightInstance();
        assertNotSame(abf,abfCopy);
        assertNotSame(abf.getFunction1(),abfCopy.getFunction1());
        assertSame(abf.getFunction2(),abfCopy.getFunction2());
        assertSame(abf.getPredicate(),abfCopy.getPredicate());

        assertInstanceOf(StringMul.class, abfCopy.getFunction1());


        // Swapping the slots shows the same sharing rule in either position, for a wrapper that
        // was never reinitialized.
        OverloadedFunctionByStructure abf2 =  new OverloadedFunctionByStructure(lf2,sm1,predicate);
        OverloadedFunctionByStructure abf2Copy =  (OverloadedFunctionByStructure) abf2.getLightWeightInstance();
        assertNotSame(abf2,abf2Copy);
        assertSame(abf2.getFunction1(),abf2Copy.getFunction1());
        assertNotSame(abf2.getFunction2(),abf2Copy.getFunction2());
        assertSame(abf2.getPredicate(),abf2Copy.getPredicate());

        assertInstanceOf(StringMul.class, abf2Copy.getFunction2());
    }

    @Test
    public void test_number_of_parameters_is_num_params_of_first_function() {
        OverloadedFunctionByStructure ofbt1 = new OverloadedFunctionByStructure(
                new StringMul(), new LazyLogical(LazyLogical.AND), (n) -> n.jjtGetChild(0).getValue() instanceof String);
        OverloadedFunctionByStructure ofbt2 = new OverloadedFunctionByStructure(
                new StringNeg(), new UMinus(), (n) -> n.jjtGetChild(0).getValue() instanceof String);
        OverloadedFunctionByStructure ofbt3 = new OverloadedFunctionByStructure(
                new Multiply(), new StringMul(), (n) -> !(n.jjtGetChild(0).getValue() instanceof String));

        // The reported count follows the wrapped pair: 2 for StringMul with LazyLogical, 1 for
        // StringNeg with UMinus, and -1 for Multiply with StringMul.
        assertEquals(ofbt1.getNumberOfParameters(), 2);
        assertEquals(ofbt2.getNumberOfParameters(), 1);
        assertEquals(ofbt3.getNumberOfParameters(), -1);

    }

    @Test
    public void test_can_construct_with_missmatched_functions() {
        // Mixing StringMul with the unary UMinus, or StringNeg with Subtract, still constructs,
        // and the count becomes -1. The matching unary pair keeps 1.
        OverloadedFunctionByStructure ofbt1 = new OverloadedFunctionByStructure(
                new StringMul(), new UMinus(), (n) -> n.jjtGetChild(0).getValue() instanceof String);
        assertEquals(ofbt1.getNumberOfParameters(), -1);

        OverloadedFunctionByStructure ofbt2 = new OverloadedFunctionByStructure(
                new StringNeg(), new UMinus(), (n) -> n.jjtGetChild(0).getValue() instanceof String);
        assertEquals(ofbt2.getNumberOfParameters(), 1);

        OverloadedFunctionByStructure ofbt3 = new OverloadedFunctionByStructure(
                new StringNeg(), new Subtract(), (n) -> n.jjtGetChild(0).getValue() instanceof String);
        assertEquals(ofbt3.getNumberOfParameters(), -1);

    }

    @Test
    public void evaluation_with_wrong_number_of_argument_throws_evaluation_exceptiona() throws JepException {
        // Calling f1('a') passes the predicate and hands one argument to StringMul. Calling
        // f2('a',2) hands two to StringNeg. Parsing is outside assertThrows, so only evaluation
        // must fail, with EvaluationException.
        OverloadedFunctionByStructure ofbt1 = new OverloadedFunctionByStructure(
                new StringMul(), new UMinus(), (n) -> n.jjtGetChild(0).getValue() instanceof String);

        OverloadedFunctionByStructure ofbt2 = new OverloadedFunctionByStructure(
                new StringNeg(), new Subtract(), (n) -> n.jjtGetChild(0).getValue() instanceof String);

        jep.addFunction("f1", ofbt1);
        jep.addFunction("f2", ofbt2);

        jep.reinitializeComponents();

        {
            Node n = jep.parse("f1('a')");
            assertThrows(EvaluationException.class, () -> jep.evaluate(n));
        }

        {
            Node n = jep.parse("f2('a',2)");
            assertThrows(EvaluationException.class, () -> jep.evaluate(n));
        }

    }
}
