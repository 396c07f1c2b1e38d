/*
 * Checks the matrix-aware switch function in an XJep parser built on double matrix components. A
 * first argument of 1 selects the second argument and 2 selects the third, whether the branches
 * are scalars or vectors. Evaluation accepts branches of different lengths, but the dimension
 * visitor, which works out a result size without evaluating, rejects them with a ParseException.
 * Each test gets a fresh parser from setUp.
 */
package com.brarovel.exttests.matrix.functions;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixSwitch;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MatrixSwitchTest {

    MatrixSwitch matrixIf;

    private XJep jep;

    private DoubleMatrixComponents dmc;

    @BeforeEach
    public void setUp() throws Exception {
        dmc = new DoubleMatrixComponents();
        jep = new XJep(dmc, new StandardConfigurableParser());
        // The cast requires the table's "switch" entry to be a MatrixSwitch; any other
        // registration fails setUp with a ClassCastException before a test runs.
        matrixIf =(MatrixSwitch) jep.getFunctionTable().getFunction("switch");
    }

    @Test
    public void testSwitch_basic() throws JepException {
        Node node = jep.parse("switch(1,2,3)");
        Object value = jep.evaluate(node);
        // The result is compared as a Double, so the expected value is 2.0 rather than the integer
        // 2.
        Assertions.assertEquals(2.0, value);
        Node nodeElseBranch = jep.parse("switch(2,2,3)");
        Object valueElseBranch = jep.evaluate(nodeElseBranch);
        Assertions.assertEquals(3.0, valueElseBranch);
    }

    @Test
    public void testSwitch_with_matching_vector_arguments() throws JepException {
        Node node = jep.parse("switch(1,[1,2,3],[3,4,5])");
        Object value = jep.evaluate(node);
        Assertions.assertEquals(
                dmc.getMatrixFactory().newVector(1.0,2.0,3.0), value);
        Node nodeElseBranch = jep.parse("switch(2,[1,2,3],[3,4,5])");
        Object valueElseBranch = jep.evaluate(nodeElseBranch);
        Assertions.assertEquals(
                dmc.getMatrixFactory().newVector(3.0,4.0,5.0), valueElseBranch);
    }

    @Test
    public void testSwitch_with_mismatching_vector_arguments() throws JepException {
        // Branch lengths 3 and 2 differ, yet evaluation still returns whichever vector is
        // selected, with its own length.
        Node node = jep.parse("switch(1,[1,2,3],[3,4])");
        Object value = jep.evaluate(node);
        Assertions.assertEquals(
                dmc.getMatrixFactory().newVector(1.0,2.0,3.0), value);
        
        Node nodeElseBranch = jep.parse("switch(2,[1,2,3],[3,4])");
        Object valueElseBranch = jep.evaluate(nodeElseBranch);
        Assertions.assertEquals(
                dmc.getMatrixFactory().newVector(3.0,4.0), valueElseBranch);
    }

    @Test
    public void testCheckDim_with_vector_arguments() throws JepException {
        Dimensions dimensions = new DimensionVisitor(jep).visit(jep.parse("switch(1,[1,2,3],[3,4,5])"));
        // Both branches have length 3, so the visitor reports three dimensions for the switch
        // without evaluating it.
        Assertions.assertEquals(Dimensions.THREE,dimensions);
    }

    @Test
    public void testCheckDim_with_mismatching_vector_arguments_throws_ParseException() throws JepException {
        DimensionVisitor dimensionVisitor = new DimensionVisitor(jep);
        Node node = jep.parse("switch(1,[1,2,3],[3,4])");
        // The same expression that evaluates in the test above fails here, because the dimension
        // check needs both branches to share one size.
        Assertions.assertThrows(ParseException.class, () -> dimensionVisitor.visit(node));
    }

}
