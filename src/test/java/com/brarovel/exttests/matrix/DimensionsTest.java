/*
 * Checks how the Dimensions factory methods sort sizes into scalar, vector, matrix and
 * higher-order shapes. Each test also checks that the result reports a matching order, per-axis
 * sizes, element count and text form. The main contrast is that valueOfVecOrScalar turns a size of
 * 1 into the scalar, while valueOfVec and a one-entry array keep it as a one-element vector.
 * Several tests check that an input returns a shared constant by identity, not just by equality.
 * The last tests show how valueOf joins an int with an existing Dimensions on either side, raising
 * the order by one.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrix;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class DimensionsTest {

    /**
     * A size of 1 becomes the scalar, which has order 0 and no brackets in its text, yet
     * getFirstDim and numEles both still report 1.
     */
    @Test
    public void valueOfVecOrScalar_with_arg_1_is_a_scalar() {
        Dimensions d = Dimensions.valueOfVecOrScalar(1);

        Assertions.assertTrue(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.SCALAR, d);
        // assertSame requires valueOfVecOrScalar to return the SCALAR constant itself, not a new
        // instance that merely compares equal.
        Assertions.assertSame(Dimensions.SCALAR, d);

        Assertions.assertEquals(1, d.getFirstDim());
        Assertions.assertEquals(0, d.order());
        Assertions.assertEquals(1, d.numEles());
        Assertions.assertEquals("1", d.toString());
    }

    /**
     * Size 0 does not become the scalar; it stays an order-1 vector with zero elements, written as
     * [0].
     */
    @Test
    public void valueOfVecOrScalar_with_arg_0_is_a_zero_length_vector() {
        Dimensions d = Dimensions.valueOfVecOrScalar(0);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.EMPTY_VECTOR, d);
        // The empty vector is also a shared constant, so the same object must come back.
        Assertions.assertSame(Dimensions.EMPTY_VECTOR, d);

        Assertions.assertEquals(0, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(0, d.numEles());
        Assertions.assertEquals("[0]", d.toString());
    }

    @Test
    public void valueOfVecOrScalar_with_arg_2_is_a_vector() {
        Dimensions d = Dimensions.valueOfVecOrScalar(2);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.TWO, d);
        Assertions.assertSame(Dimensions.TWO, d);
        // equalsDim is checked alongside equals, and both must agree for this vector.
        Assertions.assertTrue(d.equalsDim(Dimensions.TWO));

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(2, d.numEles());
        Assertions.assertEquals("[2]", d.toString());
    }

    @Test
    public void valueOfVecOrScalar_with_arg_3_is_a_vector() {
        Dimensions d = Dimensions.valueOfVecOrScalar(3);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.THREE, d);
        Assertions.assertSame(Dimensions.THREE, d);

        Assertions.assertEquals(3, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(3, d.numEles());
        Assertions.assertEquals("[3]", d.toString());
    }

    /**
     * Unlike valueOfVecOrScalar(1), valueOfVec(1) keeps the vector form, so order is 1 and the
     * text carries brackets.
     */
    @Test
    public void valueOfVec_with_arg_1_is_a_vector_with_one_element() {
        Dimensions d = Dimensions.valueOfVec(1);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.ONE_ELEMENT_VECTOR, d);
        Assertions.assertSame(Dimensions.ONE_ELEMENT_VECTOR, d);

        Assertions.assertEquals(1, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(1, d.numEles());
        Assertions.assertEquals("[1]", d.toString());
    }

    @Test
    public void valueOfVecOr_with_arg_0_is_a_zero_length_vector() {
        Dimensions d = Dimensions.valueOfVec(0);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        // Only equality with EMPTY_VECTOR is asserted here, not identity.
        Assertions.assertEquals(Dimensions.EMPTY_VECTOR, d);

        Assertions.assertEquals(0, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(0, d.numEles());
        Assertions.assertEquals("[0]", d.toString());
    }

    @Test
    public void valueOfVec_with_arg_2_is_a_vector() {
        Dimensions d = Dimensions.valueOfVec(2);
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.TWO, d);

        Assertions.assertEquals(2, d.getFirstDim());
        // A vector has one axis, at index 0, so getIthDim(0), getFirstDim and getLastDim all give
        // 2.
        Assertions.assertEquals(2, d.getIthDim(0));
        Assertions.assertEquals(2, d.getLastDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(2, d.numEles());
        Assertions.assertEquals("[2]", d.toString());
    }

    @Test
    public void valueOfVec_with_arg_3_is_a_vector() {
        Dimensions d = Dimensions.valueOfVec(3);

        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.THREE, d);
        // equalsDim is checked in both directions, from the constant to the result and back.
        Assertions.assertTrue(Dimensions.THREE.equalsDim(d));
        Assertions.assertTrue(d.equalsDim(Dimensions.THREE));

        Assertions.assertEquals(3, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(3, d.numEles());
        Assertions.assertEquals("[3]", d.toString());
    }

    @Test
    public void valueOfVec_with_arg_4_is_a_vector() {
        Dimensions d = Dimensions.valueOfVec(4);

        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        // Size 4 has no named constant, so the test only checks that two separate valueOfVec(4)
        // calls compare equal.
        Assertions.assertEquals(Dimensions.valueOfVec(4), d);

        Assertions.assertEquals(4, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals(4, d.numEles());
        Assertions.assertEquals("[4]", d.toString());
    }

    @Test
    public void valueOf_with_arg_2_3_is_a_matrix() {
        Dimensions d = Dimensions.valueOf(2, 3);
        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertTrue(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(3, d.getLastDim());
        Assertions.assertEquals(2, d.order());
        // numEles is the product of the axis sizes, here 2 * 3 = 6.
        Assertions.assertEquals(2 * 3, d.numEles());
        Assertions.assertEquals("[2, 3]", d.toString());
    }

    @Test
    public void valueOf_with_empty_array_is_a_scalar() {
        // An empty array means zero axes, which gives the scalar, the same result as
        // valueOfVecOrScalar(1).
        Dimensions d = Dimensions.valueOf(new int[0]);
        Assertions.assertTrue(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.SCALAR, d);

        // Even with no axes, getFirstDim reports 1, as it does for SCALAR.
        Assertions.assertEquals(1, d.getFirstDim());
        Assertions.assertEquals(0, d.order());
        Assertions.assertEquals("1", d.toString());
    }

    @Test
    public void valueOf_with_array_with_single_element_0_is_a_vector() {
        // A one-entry array gives a vector even when the entry is 0 or 1; unlike
        // valueOfVecOrScalar, it never becomes the scalar.
        Dimensions d = Dimensions.valueOf(new int[]{0});
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.EMPTY_VECTOR, d);

        Assertions.assertEquals(0, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[0]", d.toString());
    }

    @Test
    public void valueOf_with_array_with_single_element_1_is_a_vector() {
        Dimensions d = Dimensions.valueOf(new int[]{1});
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.ONE_ELEMENT_VECTOR, d);

        Assertions.assertEquals(1, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[1]", d.toString());
    }

    @Test
    public void valueOf_with_array_with_single_element_2_is_a_vector() {
        Dimensions d = Dimensions.valueOf(new int[]{2});
        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(Dimensions.TWO, d);

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[2]", d.toString());
    }

    @Test
    public void valueOf_with_array_with_two_args_is_a_matrix() {
        // Axis indices start at 0: for [2, 3], getIthDim(0) is 2 and getIthDim(1) is 3, which is
        // also the last dim.
        Dimensions d = Dimensions.valueOf(new int[]{2, 3});

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertTrue(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(2, d.getIthDim(0));
        Assertions.assertEquals(3, d.getIthDim(1));
        Assertions.assertEquals(3, d.getLastDim());
        Assertions.assertEquals(2, d.order());
        Assertions.assertEquals("[2, 3]", d.toString());
    }

    @Test
    public void valueOf_with_array_with_three_args_is_a_tensor() {
        // With three entries the order is 3, so is0D, is1D and is2D are all false.
        Dimensions d = Dimensions.valueOf(new int[]{2, 3, 4});
        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(2, d.getIthDim(0));
        Assertions.assertEquals(3, d.getIthDim(1));
        Assertions.assertEquals(4, d.getIthDim(2));
        Assertions.assertEquals(4, d.getLastDim());
        Assertions.assertEquals(3, d.order());
        Assertions.assertEquals("[2, 3, 4]", d.toString());
    }

    @Test
    public void valueOf_with_VectorI_with_single_element_is_a_vector() {
        // A vector built from one double must report the same Dimensions as valueOf(vector), and
        // that value equals ONE_ELEMENT_VECTOR.
        DoubleVector v = new DoubleVector(new double[]{1.0});
        Dimensions d = Dimensions.valueOf(v);

        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(v.getDimensions(), d);
        Assertions.assertEquals(Dimensions.ONE_ELEMENT_VECTOR, d);

        Assertions.assertEquals(1, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[1]", d.toString());
    }

    @Test
    public void valueOf_with_VectorI_with_no_elements_is_a_vector() {
        // An empty double array gives a vector whose dimensions equal EMPTY_VECTOR, not the
        // scalar.
        DoubleVector v = new DoubleVector(new double[0]);
        Dimensions d = Dimensions.valueOf(v);

        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(v.getDimensions(), d);
        Assertions.assertEquals(Dimensions.EMPTY_VECTOR, d);

        Assertions.assertEquals(0, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[0]", d.toString());
    }

    @Test
    public void valueOf_with_VectorI_with_two_elements_is_a_vector() {
        DoubleVector v = new DoubleVector(new double[]{2.0, 3.0});
        Dimensions d = Dimensions.valueOf(v);

        Assertions.assertFalse(d.is0D());
        Assertions.assertTrue(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(v.getDimensions(), d);
        Assertions.assertEquals(Dimensions.TWO, d);

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(1, d.order());
        Assertions.assertEquals("[2]", d.toString());
    }

    @Test
    public void valueOf_with_MatrixI_is_a_matrix() {
        // Two rows of three values give [2, 3]: the outer array length becomes the first size and
        // the inner length the last.
        DoubleMatrix m = new DoubleMatrix(new double[][]{{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}});
        Dimensions d = Dimensions.valueOf(m);

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertTrue(d.is2D());

        Assertions.assertEquals(m.getDimensions(), d);

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(3, d.getLastDim());
        Assertions.assertEquals(2, d.order());
        Assertions.assertEquals("[2, 3]", d.toString());
    }

    @Test
    public void valueOf_with_1D_and_int_is_a_matrix() {
        Dimensions dim1 = Dimensions.TWO;
        // The int is appended after a 1-D Dimensions, so [2] with 3 gives [2, 3].
        Dimensions d = Dimensions.valueOf(dim1, 3);

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertTrue(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(3, d.getLastDim());
        Assertions.assertEquals(2, d.order());
        Assertions.assertEquals("[2, 3]", d.toString());
    }

    @Test
    public void valueOf_with_int_and_1D_is_a_matrix() {
        Dimensions dim1 = Dimensions.THREE;
        // The int is prepended before a 1-D Dimensions, so 2 with [3] gives [2, 3], the same shape
        // the previous test reached from the other side.
        Dimensions d = Dimensions.valueOf(2, dim1);

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertTrue(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(3, d.getLastDim());
        Assertions.assertEquals(2, d.order());
        Assertions.assertEquals("[2, 3]", d.toString());
    }

    @Test
    public void valueOf_with_2D_and_int_is_a_tensor() {
        Dimensions dim2 = Dimensions.valueOf(2, 3);
        // Appending 4 to [2, 3] gives the order-3 shape [2, 3, 4].
        Dimensions d = Dimensions.valueOf(dim2, 4);

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(2, d.getIthDim(0));
        Assertions.assertEquals(3, d.getIthDim(1));
        Assertions.assertEquals(4, d.getIthDim(2));
        Assertions.assertEquals(4, d.getLastDim());
        Assertions.assertEquals(3, d.order());
        Assertions.assertEquals("[2, 3, 4]", d.toString());
    }

    @Test
    public void valueOf_with_int_and_2D_is_a_tensor() {
        Dimensions dim2 = Dimensions.valueOf(3, 4);
        // Prepending 2 to [3, 4] also gives [2, 3, 4], so both join orders can reach the same
        // shape.
        Dimensions d = Dimensions.valueOf(2, dim2);

        Assertions.assertFalse(d.is0D());
        Assertions.assertFalse(d.is1D());
        Assertions.assertFalse(d.is2D());

        Assertions.assertEquals(2, d.getFirstDim());
        Assertions.assertEquals(2, d.getIthDim(0));
        Assertions.assertEquals(3, d.getIthDim(1));
        Assertions.assertEquals(4, d.getIthDim(2));
        Assertions.assertEquals(4, d.getLastDim());
        Assertions.assertEquals(3, d.order());
        Assertions.assertEquals("[2, 3, 4]", d.toString());
    }

}
