/*
 * Tests Java serialization of the fast real evaluator (RpEval) and its compiled command lists.
 * Each test compiles an expression, evaluates it, then writes the evaluator, the command list and
 * sometimes the Jep instance or a variable index to a byte stream, reads them back in the same
 * order and checks the copy gives the expected result. Some tests use the shared jep and oldrpe
 * made fresh by setUp before each test, round-tripping them per expression through valueTest.
 * Others build their own evaluator and stream objects by hand. The nested function classes are
 * registered as custom functions so that user-defined functions can be compiled, serialized and
 * evaluated.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.fastreal.AbstractEval;
import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.javaops.PostDec;
import com.brarovel.jeptests.system.JepTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class RpSerializationTest {

    /**
     * True unless the DO_NOT_PRINT_TESTS environment variable is set to any value.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;
    Jep jep;
    RpEval oldrpe;
    AbstractEval newrpe;

    @BeforeEach
    public void setUp() throws JepException {
        jep = new Jep();
        oldrpe = new RpEval(jep);
        // Round-trips a freshly built evaluator before any expression is compiled, so setUp fails
        // if an empty RpEval cannot be serialized.
        newrpe = serialize_deserialize(oldrpe);
    }

    /**
     * Writes v to an in-memory object stream and reads it back, returning an independent copy of
     * the whole object graph; any failure, including a missing class or a non-serializable field,
     * is wrapped in a JepException.
     */
    public <E> E serialize_deserialize(E v) throws JepException {
        try {
            var bos = new ByteArrayOutputStream();
            var oos = new ObjectOutputStream(bos);
            oos.writeObject(v);
            oos.close();
            var out = bos.toByteArray();
            var bis = new ByteArrayInputStream(out);
            var ois = new ObjectInputStream(bis);
            var v2= ois.readObject();
            ois.close();
            // Unchecked cast: the caller's type parameter decides the result type.
            return (E)v2;
        } catch (Exception ex) {
            throw new JepException(ex);
        }
    }

    @Test
    public void test_simple_with_var() throws JepException, IOException, ClassNotFoundException {
        var rpe = new RpEval(jep);
        var ex = "1+2*x/4";

        var pn = jep.parse(ex);
        var cl = rpe.compile(pn);

        jep.setVariable("x", 3.0);
        // x was set after compile, so this call is needed to pull x = 3.0 into the evaluator; then
        // 1 + 2*3/4 = 1 + 1.5 = 2.5.
        rpe.updateFromJepVariables();

        Assertions.assertEquals(2.5, rpe.evaluate(cl), 1e-9, ex);

        var xi = rpe.getVarRef("x");

        var os = new ByteArrayOutputStream();
        var oos = new ObjectOutputStream(os);
        oos.writeObject(rpe);
        oos.writeObject(cl);
        // The variable index is written after the two objects and must be read back in the same
        // order.
        oos.writeInt(xi);
        oos.close();

        var bytes = os.toByteArray();

        if (PRINT_RESULTS) System.out.println("Serialize: " + bytes.length);

        var in = new ByteArrayInputStream(bytes);
        var ois = new ObjectInputStream(in);
        var rpe2 = (RpEval) ois.readObject();
        var cl2 = (RpCommandList) ois.readObject();
        var xi2 = ois.readInt();
        ois.close();

        // Sets x through the deserialized evaluator using the index from the original; with x = 5
        // the result is 1 + 10/4 = 3.5.
        rpe2.setVarValue(xi2, 5.0);
        // Prints the copy using the original evaluator to render it.
        if (PRINT_RESULTS) System.out.println(cl2.toString(rpe));

        var res = rpe2.evaluate(cl2);
        Assertions.assertEquals(3.5, res, 1e-9, ex);
    }

    @Test
    public void test_simple_with_functions() throws JepException, IOException, ClassNotFoundException {
        var rpe = new RpEval(jep);
        var ex = "lg(8)";

        var pn = jep.parse(ex);
        var cl = rpe.compile(pn);

        rpe.updateFromJepVariables();
        // lg(8) expects 3.0, the base-2 logarithm of 8.
        Assertions.assertEquals(3.0, rpe.evaluate(cl), 1e-9, ex);

        var os = new ByteArrayOutputStream();
        var oos = new ObjectOutputStream(os);
        oos.writeObject(rpe);
        oos.writeObject(cl);
        oos.close();

        var bytes = os.toByteArray();

        if (PRINT_RESULTS) System.out.println("Serialize: " + bytes.length);

        var in = new ByteArrayInputStream(bytes);
        var ois = new ObjectInputStream(in);
        var rpe2 = (RpEval) ois.readObject();
        var cl2 = (RpCommandList) ois.readObject();
        ois.close();

        if (PRINT_RESULTS) System.out.println(cl2.toString(rpe));
        var res = rpe2.evaluate(cl2);
        Assertions.assertEquals(3.0, res, 1e-9, ex);
    }

    @Test
    public void testSpecialFunctions() throws Exception {
        // Runs the shared body with supported = false, so the postDec block at the end must throw.
        testSpecialFunctions(true, false);
    }

    /**
     * Registers the custom and test functions on the shared jep, then checks each expression
     * through valueTest, which compiles with oldrpe and evaluates serialized copies.
     */
    public void testSpecialFunctions(boolean oldFlag, boolean supported) throws Exception {

        jep.addFunction("Pi", new JepTest.PiFun());
        jep.addFunction("Square", new JepTest.Square());
        jep.addFunction("Diff", new JepTest.Diff());
        jep.addFunction("Product", new JepTest.Product());
        jep.addFunction("postDec", new PostDec());

        jep.addFunction("mypi", new MyNullary());
        jep.addFunction("cube", new MyUnary());
        jep.addFunction("myadd", new MyBinary());
        jep.addFunction("mysum", new MyNaryBinary());
        jep.addFunction("mysum2", new MyNary());

        jep.addFunction("nary", new JepTest.AddFractionsNary());
        jep.addFunction("stack", new JepTest.AddFractionsStack());

        valueTest("Pi()", Math.PI);
        valueTest("Square(2)", 4.0);
        valueTest("Diff(5,2)", 3.0);
        valueTest("Product(1)", 1.0);
        valueTest("Product(1,2)", 2.0);
        valueTest("Product(1,2,3)", 6.0);
        valueTest("Product(1,2,3,4)", 24.0);
        valueTest("Product(1,2,3,4,5)", 120.0);

        valueTest("max(1)", 1.0);
        valueTest("max(1,2)", 2.0);
        valueTest("max(1,2,3)", 3.0);
        valueTest("max(1,2,3,4)", 4.0);
        valueTest("max(1,2,3,4,5)", 5.0);

        valueTest("mypi()", Math.PI);
        valueTest("cube(3)", 27.0);
        valueTest("myadd(4,2)", 6.0);

        valueTest("mysum(1)", 1.0);
        valueTest("mysum(1,2)", 3.0);
        valueTest("mysum(1,2,3)", 6.0);
        valueTest("mysum(1,2,3,4)", 10.0);
        valueTest("mysum(1,2,3,4,5)", 15.0);

        valueTest("mysum2(1)", 1.0);
        valueTest("mysum2(1,2)", 3.0);
        valueTest("mysum2(1,2,3)", 6.0);
        valueTest("mysum2(1,2,3,4)", 10.0);
        valueTest("mysum2(1,2,3,4,5)", 15.0);

        // Both forms nest the same four calls and are expected to give the same value, checked
        // with a looser tolerance of 1e-6.
        valueTest("nary(nary(1,2,3,4),nary(5,6,7,8),nary(9,10,11,12),nary(13,14,15,16))", 1.7052320379663126,1e-6);
        valueTest("stack(stack(1,2,3,4),stack(5,6,7,8),stack(9,10,11,12),stack(13,14,15,16))", 1.7052320379663126,1e-6);

        // iwrong becomes true if assignment or postDec throws a JepException at any step; the
        // assertion then requires that to match the supported flag.
        var iwrong = false;
        try {
            valueTest("x=6.0", 6.0);
            valueTest("postDec(x)", 6.0);
            valueTest("x", 5.0);
        } catch (JepException e) {
            iwrong = true;
        }
        Assertions.assertEquals(supported, !iwrong);
    }

    /**
     * Nullary function returning a mutable field, so tests can change its value and see which
     * instance an evaluator uses.
     */
    public static class MyNullary extends NullaryFunction {
        private static final long serialVersionUID = 1L;

        double value = Math.PI;

        @Override
        public Object eval() {
            return value;
        }
    }

    public static class MyUnary extends UnaryFunction {

        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(Object a) throws EvaluationException {
            // asDouble takes the argument position as its first parameter.
            double d = asDouble(0, a);
            return d * d * d;
        }
    }

    public static class MyBinary extends BinaryFunction {

        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(Object a, Object b) throws EvaluationException {
            double d1 = asDouble(0, a);
            double d2 = asDouble(1, b);
            return d1 + d2;
        }

    }

    public static class MyNaryBinary extends NaryBinaryFunction {

        private static final long serialVersionUID = 1L;

        /**
         * Accepts any positive number of arguments; eval still receives two operands at a time, so
         * mysum(1,2,3,4,5) sums to 15.
         */
        @Override
        public boolean checkNumberOfParameters(int n) {
            return n > 0;
        }

        @Override
        public Object eval(Object a, Object b) throws EvaluationException {
            double d1 = asDouble(0, a);
            double d2 = asDouble(1, b);
            return d1 + d2;
        }

    }

    public static class MyNary extends NaryFunction {

        private static final long serialVersionUID = 1L;

        @Override
        public boolean checkNumberOfParameters(int n) {
            return n > 0;
        }

        @Override
        public Object eval(Object[] a) throws EvaluationException {
            // Starts from a[0], so at least one argument is needed; checkNumberOfParameters
            // accepts only n > 0.
            var sum = asDouble(0, a[0]);
            for (var i = 1; i < a.length; i++) {
                sum += asDouble(i, a[i]);
            }
            return sum;
        }

    }

    @Test
    public void test_serialization_preserves_variables() throws Exception {
        var f = new MyNullary();
        // With fun() returning 1.0 and x = 3, the expression is 1 + 1.5 = 2.5.
        f.value = 1.0;
        jep.addFunction("fun", f);

        var rpe = new RpEval(jep);
        var ex = "fun()+2*x/4";
        var pn = jep.parse(ex);
        // x is set before compile and no updateFromJepVariables call follows, yet the first
        // evaluation expects 2.5, so the value must already be in the evaluator by then.
        jep.setVariable("x", 3.0);
        var cl = rpe.compile(pn);

        var xi = rpe.getVarRef("x");

        Assertions.assertEquals(2.5, rpe.evaluate(cl), 1e-9, ex);

        var os = new ByteArrayOutputStream();
        var oos = new ObjectOutputStream(os);
        oos.writeObject(rpe);
        oos.writeObject(cl);
        oos.writeInt(xi);
        oos.close();

        var bytes = os.toByteArray();

        if (PRINT_RESULTS) System.out.println("Serialize: " + bytes.length);

        var in = new ByteArrayInputStream(bytes);
        var ois = new ObjectInputStream(in);
        var rpe2 = (RpEval) ois.readObject();
        var cl2 = (RpCommandList) ois.readObject();
        var xi2 = ois.readInt();
        ois.close();

        rpe2.setVarValue(xi2, 5.0);

        // Changing the original function after serialization must not affect rpe2: the expected
        // 3.5 is 1.0 + 10/4, using the copied function's value of 1.0, not 10.0.
        f.value = 10.0;

        if (PRINT_RESULTS) System.out.println(cl2.toString(rpe));

        var res = rpe2.evaluate(cl2);
        Assertions.assertEquals(3.5, res, 1e-9, ex);
        // The deserialized evaluator still knows the variable's name at the saved index.
        Assertions.assertEquals("x", rpe2.getVariable(xi2).getName());

        var xi3 = rpe2.getVarRef("x");

        // Looking x up again by name on the copy gives the same index that was saved.
        Assertions.assertEquals(xi3, xi2);
    }

    @Test
    public void test_serialization_preserves_variables_with_jep() throws Exception {
        var f = new MyNullary();
        f.value = 1.0;
        jep.addFunction("fun", f);

        var rpe = new RpEval(jep);
        var ex = "fun()+2*x/4";
        var pn = jep.parse(ex);
        var cl = rpe.compile(pn);

        jep.setVariable("x", 3.0);

        // this will refresh variable values
        rpe.updateFromJepVariables();

        Assertions.assertEquals(2.5, rpe.evaluate(cl), 1e-9, ex);
        var varRef = rpe.getVarRef("x");

        var os = new ByteArrayOutputStream();
        var oos = new ObjectOutputStream(os);
        // Jep is written to the same stream as the evaluator, before it, and read back in that
        // order.
        oos.writeObject(jep);
        oos.writeObject(rpe);
        oos.writeObject(cl);
        oos.writeInt(varRef);
        oos.close();

        var bytes = os.toByteArray();

        if (PRINT_RESULTS) System.out.println("Serialize: " + bytes.length);

        var in = new ByteArrayInputStream(bytes);
        var ois = new ObjectInputStream(in);
        var jep2 = (Jep) ois.readObject();
        var rpe2 = (RpEval) ois.readObject();
        var cl2 = (RpCommandList) ois.readObject();
        var varRef2 = ois.readInt();
        ois.close();

        // these objects now have been deserialized separately and have
        // their cross references cut
        // anyway init reestablish links
        rpe2.init(jep2);
        // Called after init, so the value is set on the variables now linked to jep2.
        rpe2.setVarValue(varRef2, 5.0);
        // The function now comes from the deserialized Jep, a different object from f; the test
        // changes it to 11.0 to show rpe2 uses jep2's instance.
        var f_new = (MyNullary) jep2.getFunctionTable().getFunction("fun");
        Assertions.assertNotSame(f, f_new);
        f_new.value = 11.0;

        if (PRINT_RESULTS) System.out.println(cl2.toString(rpe));

        var res = rpe2.evaluate(cl2);
        // 11.0 + 2*5/4 = 11.0 + 2.5 = 13.5, which confirms init linked rpe2 to jep2's functions.
        Assertions.assertEquals(13.5, res, 1e-9, ex);
        var v = rpe2.getVariable(varRef2);
        Assertions.assertEquals("x", v.getName());
        // After init the evaluator's variable is the same object as jep2's x, not a copy.
        Assertions.assertSame(jep2.getVariable("x"), v);

        var varRef3 = rpe2.getVarRef("x");

        // The index survives both serialization and init.
        Assertions.assertEquals(varRef2, varRef3);
    }

    private void valueTest(String ex, double value, double error) throws JepException {
        var pn = jep.parse(ex);

        // Compiling on oldrpe can register functions or variables in it, so oldrpe is serialized
        // only afterwards to capture that state.
        var cl = oldrpe.compile(pn);
        // The command list and the evaluator are round-tripped in separate streams, so the copies
        // share no references with each other.
        var cl2 = serialize_deserialize(cl);

        var rpe2 = serialize_deserialize(oldrpe);

        var res = rpe2.evaluate(cl2);
        Assertions.assertEquals(value, res, error);
    }

    /**
     * Uses a default absolute tolerance of 1e-9.
     */
    private void valueTest(String ex, double value) throws JepException {
        valueTest(ex, value, 1e-9);
    }
}
