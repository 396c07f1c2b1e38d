/*
 * Reruns the general matrix test suite through MrpEval, the compile-then-evaluate matrix path,
 * instead of Jep's own evaluator. Setup builds double matrix components and registers statistical
 * functions on the Jep before creating the evaluator and a dimension visitor. Every expression
 * passes through calcValue. That method annotates dimensions, copies Jep variables into the
 * evaluator, compiles, evaluates, and copies variables back, so assignments are visible to later
 * expressions. Cases using complex numbers, strings, nulls and some other features are turned off,
 * and extra tests cover resizing variables, large negative powers, NaN conditions and light-weight
 * copies after a shape change.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementProduct;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.extensions.statistical.Median;
import com.brarovel.extensions.statistical.Mode;
import com.brarovel.extensions.statistical.SortElements;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import java.time.Duration;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class MRpeMatrixTest extends MatrixTest {
    /**
     * True whenever the DO_NOT_PRINT_TESTS environment variable is unset; setting it to any value,
     * even empty, turns printing off.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;
    private MrpEval mrpe;

    @BeforeEach
    public void setUp() {
        DoubleNumberFactory nf = new DoubleNumberFactory();
        DoubleMatrixComponents dmc = new DoubleMatrixComponents();
        this.mfact = dmc.getMatrixFactory();
        this.mfield = dmc.getMatrixField();
        StandardConfigurableParser p = new StandardConfigurableParser();
        MatrixFunctionTable mft = new MatrixFunctionTable(this.mfact, this.mfield);
        MatrixOperatorTable mot = new MatrixOperatorTable(this.mfact, this.mfield);
        this.jep = new Jep(p, mft, mot, nf, dmc);
        // Names map to element-wise statistical functions over the matrix field; min, max and
        // range share one class chosen by type, and avg and mean are two names for the same Mean
        // function.
        this.jep.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN, this.mfield));
        this.jep.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX, this.mfield));
        this.jep.addFunction("range", new ElementMinMax(ElementMinMax.Type.RANGE, this.mfield));
        this.jep.addFunction("avg", new Mean(this.mfield));
        this.jep.addFunction("mean", new Mean(this.mfield));
        this.jep.addFunction("vsum", new ElementSum(this.mfield));
        this.jep.addFunction("vprod", new ElementProduct(this.mfield));
        this.jep.addFunction("median", new Median(this.mfield));
        this.jep.addFunction("mode", new Mode(this.mfield));
        this.jep.addFunction("count", new Count(this.mfield));
        this.jep.addFunction("sort", new SortElements(true, this.mfield));
        // The evaluator is created after all functions are added to the Jep it is given.
        this.mrpe = new MrpEval(this.jep, this.mfact);
        this.dimv = new DimensionVisitor(this.jep);

        try {
            // Truth values are taken from evaluating literals through the same path, so they have
            // whatever type a scalar result has here, a double; if evaluation fails the trace is
            // printed and the fields keep their earlier values.
            this.myFalse = this.calcValue("0");
            this.myTrue = this.calcValue("1");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void valueTest(String expression, Object result) throws JepException {
        this.myAssertEquals(expression, result, this.calcValue(expression));
        // Copies evaluator variables back into the Jep after the check, keeping both stores in
        // step for the next expression.
        this.mrpe.updateToJepVariables();
    }

    protected void valueTestString(String expression, String result) throws Exception {
        super.valueTestString(expression, result);
        this.mrpe.updateToJepVariables();
    }

    protected void myAssertEquals(String expression, Object expectedResult, Object result) throws EvaluationException {
        // Scalar results come back as doubles, so an Integer expectation such as 3 is compared as
        // 3.0.
        if (expectedResult instanceof Integer) {
            super.myAssertEquals(expression, ((Integer)expectedResult).doubleValue(), result);
        } else {
            super.myAssertEquals(expression, expectedResult, result);
        }

    }

    protected void setShiftZeroElePfmc() {
        super.setShiftZeroElePfmc();
        // Rebuilds the evaluator after the base setting changes, passing an extra argument of 0;
        // compiled state held by the previous evaluator is dropped.
        this.mrpe = new MrpEval(this.jep, this.mfact, 0);
    }

    protected Object calcValue(Node n) throws JepException {
        this.dimv.visit(n);
        // Jep variables set directly, as with addVariable or setVariable, reach the evaluator only
        // through this copy, which must precede compile and evaluate.
        this.mrpe.updateFromJepVariables();
        MrpCommandList mcl = this.mrpe.compile(n);
        MrpRes r = this.mrpe.evaluate(mcl);
        this.mrpe.updateToJepVariables();
        // A zero-dimensional result is returned as a double, so x[2][3]=-1 yields -1.0, while a
        // vector or matrix result goes through convertResult.
        return r.getDimensions().is0D() ? r.doubleValue() : this.mrpe.convertResult(r);
    }

    protected Object negativeZero() {
        // Negative zero is expected as a double because scalar results here are doubles.
        return -0.0D;
    }

    @Test
    public void testSetAllowUndeclared() throws Exception {
        this.printTestHeader("Testing AllowedUndeclared options...");
        // The table is cleared first so that the size check counts only the variable created by
        // parsing x.
        this.jep.getVariableTable().clear();
        this.jep.setAllowUndeclared(true);

        try {
            this.jep.parse("x");
        } catch (ParseException e) {
            Assertions.fail("Exception occurred " + e.getMessage());
        }

        VariableTable vt = this.jep.getVariableTable();
        Assertions.assertEquals(1, vt.size());
        Assertions.assertNotNull(vt.getVariable("x"));
        this.jep.setDefaultValue((double)0.0F);
        this.jep.parse("y");
        // Evaluated by the Jep itself, not MrpEval, so this checks that the undeclared y takes the
        // 0.0 default.
        Object result = this.jep.evaluate();
        Assertions.assertEquals((double)0.0F, result, "Value of y using default value");
        this.jep.getVariableTable().clear();
        this.jep.addVariable("x", Double.valueOf(1.0));
        this.jep.setAllowUndeclared(false);

        try {
            this.jep.parse("p");
            Assertions.fail("A ParseException should have been thrown creating variable 'p'.");
        } catch (ParseException e) {
        }

    }

    /**
     * Each empty Disabled method below keeps the feature named in its reason from being run on the
     * MrpEval path.
     */
    @Disabled("Complex test not run for MRpe")
    @Test
    public void testEvaluateComplex() {
    }

    @Disabled("String test not run for MRpe")
    @Test
    public void testEvaluateString() {
    }

    @Disabled("Complex test not run for MRpe")
    @Test
    public void testChangeVariableComplex() {
    }

    @Disabled("String test not run for MRpe")
    @Test
    public void testStrings() {
    }

    @Disabled("Complex test not run for MRpe")
    @Test
    public void testComplex() {
    }

    @Disabled("logical test not run for MRpe")
    public void testLazyLogicalBug() {
    }

    @Disabled("logical test not run for MRpe")
    public void testLazyLogical() {
    }

    @Disabled("logical test not run for MRpe")
    @Test
    public void testLazyLogical2() {
    }

    @Disabled("RecursiveMacroFunctions test not run for MRpe, check")
    public void testRecursiveMacroFunction() {
    }

    @Disabled("String test not run for MRpe")
    public void testCaseString() {
    }

    @Disabled("Null test not run for MRpe")
    public void testNull() {
    }

    @Disabled("Null test not run for MRpe")
    @Test
    public void testCaseNull() {
    }

    @Test
    @Disabled("String test not run for MRpe")
    public void testStringsFun() {
    }

    @Test
    @Disabled("Complex test not run for MRpe")
    public void testComplexListAccess() {
    }

    @Test
    @Disabled("Switch test not run for MRpe, check")
    public void testSwitch() {
    }

    @Test
    @Disabled("Tensor test not run for MRpe")
    public void testDepth3ArrayAccess() {
    }

    @Test
    @Disabled("Tensor test not run for MRpe")
    public void testDepth3ArrayAccessShiftZero() {
    }

    @Test
    @Disabled("String test not run for MRpe")
    public void testCPStrings() {
    }

    @Test
    public void testChangeDim() throws Exception {
        this.printTestHeader("Testing changing dim of variable");
        // The variable a shrinks from three elements to two, and reading it afterwards must give
        // the new two-element value.
        this.valueTestString("a=[1,2,3]", "[1.0, 2.0, 3.0]");
        this.valueTestString("a=[4,5]", "[4.0, 5.0]");
        this.valueTestString("a", "[4.0, 5.0]");
        this.valueTestString("x=[[1,2,3],[4,5,6],[7,8,9]]", "[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0], [7.0, 8.0, 9.0]]");
        // Indices start at 1, so x[2][3] is row 2, column 3: the 6 becomes -1 as the next expected
        // string shows.
        this.valueTest("x[2][3]=-1", (double)-1.0F);
        this.valueTestString("x", "[[1.0, 2.0, 3.0], [4.0, 5.0, -1.0], [7.0, 8.0, 9.0]]");
        if (PRINT_RESULTS) {
            System.out.println(this.mrpe.toString());
        }

        // x then shrinks from 3 by 3 to 2 by 2, and x[2][1] must read 13 from the new shape, not a
        // stale entry of the old one.
        this.valueTestString("x=[[11,12],[13,14]]", "[[11.0, 12.0], [13.0, 14.0]]");
        this.valueTest("x[2][1]", (double)13.0F);
        this.valueTest("x[2][1]=5", (double)5.0F);
        this.valueTestString("x", "[[11.0, 12.0], [5.0, 14.0]]");
        if (PRINT_RESULTS) {
            System.out.println(this.mrpe.toString());
        }

    }

    public void testSpecialFunctions() throws Exception {
        // Delegates to the base overload with the flags true and false.
        this.testSpecialFunctions(true, false);
    }

    @Test
    public void testChangeMatrixDim() throws Exception {
        this.valueTestString("x=[[1,2],[3,4]]", "[[1.0, 2.0], [3.0, 4.0]]");
        // Row 2, column 1 of [[1,2],[3,4]] is 3, so the assignment replaces it with 5.
        this.valueTest("x[2][1]=5", (double)5.0F);
        this.valueTestString("x", "[[1.0, 2.0], [5.0, 4.0]]");
        // The reverse of testChangeDim: here x grows from 2 by 2 to 3 by 3 before an element is
        // assigned.
        this.valueTestString("x=[[1,2,3],[4,5,6],[7,8,9]]", "[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0], [7.0, 8.0, 9.0]]");
        this.valueTest("x[2][3]=-1", (double)-1.0F);
        this.valueTestString("x", "[[1.0, 2.0, 3.0], [4.0, 5.0, -1.0], [7.0, 8.0, 9.0]]");
    }

    @Test
    public void testPowerMinShort() throws Exception {
        this.jep.addVariable("x", 1.0001);
        // The exponent is the smallest short value; the expected value is about 0.0378 (32768
        // times ln 1.0001 is about 3.2766), checked to 1e-12, and the run is aborted if it takes
        // over five seconds.
        Assertions.assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> this.valueTest("x^-32768", Math.pow(1.0001, -32768), 1e-12));
    }

    @Test
    public void testIfNaN() throws Exception {
        // The condition 0/0 is NaN, and the test requires the whole if expression to evaluate to
        // NaN.
        this.valueTestNaN("if(0/0,1,2,3)");
    }

    /**
     * Each compile moves x to the store for its new shape and leaves a null slot in the old one,
     * which a light-weight copy must skip.
     */
    @Test
    public void testLightWeightAfterShapeChange() throws Exception {
        // x is first given a 2 by 2 value computed through the evaluator, so it exists before the
        // loop changes its shape.
        this.jep.addVariable("x", this.calcValue("[[1,2],[3,4]]"));
        // The shapes go 2 by 2, then a two-element vector, then 2 by 2 again, so x moves out of
        // the matrix store and back.
        for (String val : new String[] {"[[1,2],[3,4]]", "[1,2]", "[[5,6],[7,8]]"}) {
            this.jep.setVariable("x", this.calcValue(val));
            Node n = this.jep.parse("x");
            this.dimv.visit(n);
            // Only compile is called, with no evaluation, because the move between stores happens
            // at compile time.
            this.mrpe.compile(n);
        }
        // The light-weight copy must succeed after the null slots left by these moves.
        Assertions.assertNotNull(this.mrpe.getLightWeightInstance(this.jep));
    }
}
