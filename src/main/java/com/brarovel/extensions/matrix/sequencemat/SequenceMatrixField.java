/*
 * Supplies the arithmetic, comparison and logic operations of a matrix field whose matrices are
 * SequenceMatrix objects holding doubles in one flat row-major array, where element (row i, column
 * j) sits at index i*ncols+j, and whose vectors are DoubleVector. Each matrix or vector operation
 * casts its MatrixI or VectorI arguments to those concrete classes, fills a freshly allocated
 * double array and wraps it in a new object, so operands are left unchanged. Scalar element
 * operations expect boxed Double values. The logical operations answer only when the flag given to
 * the constructor is true. The flag and the Power helper are both final, so instances hold no
 * mutable state.
 */
package com.brarovel.extensions.matrix.sequencemat;

import com.brarovel.extensions.matrix.AbstractMatrixField;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.Power;

public class SequenceMatrixField extends AbstractMatrixField {

    private static final long serialVersionUID = 330L;

    /**
     * Fixed at construction; when false, andEle, orEle and notEle return null, and when true any
     * nonzero double counts as true.
     */
    final boolean treat_doubles_as_booleans;

    /**
     * Creates a new SequenceMatrixField number system object; by default doubles are not
     * treated as booleans.
     *
     * @param factory MatrixFactoryI
     */
    public SequenceMatrixField(MatrixFactoryI factory) {
        super(factory);
        treat_doubles_as_booleans = false;
    }

    /**
     * Creates a new SequenceMatrixField number system object with a flag to indicate whether the
     * numbers are to be treated as booleans by the logical operations.
     *
     * @param factory MatrixFactoryI
     * @param treat_doubles_as_booleans boolean
     */
    public SequenceMatrixField(MatrixFactoryI factory, boolean treat_doubles_as_booleans) {
        super(factory);
        this.treat_doubles_as_booleans = treat_doubles_as_booleans;
    }

    /**
     * Returns the value passed in the constructor, indicating whether doubles are treated
     * as booleans.
     *
     * @return boolean
     */
    public boolean isTreatBooleansAsDouble() {
        return treat_doubles_as_booleans;
    }

    //
    // Routines for manipulating matrices, vectors and scalars
    //

    // Deals with the standard matrix/vector operations
    // ie +,-,*,/ where relevant

    /** A+B */
    protected MatrixI addMM(MatrixI aa, MatrixI bb) {
        // Both casts throw ClassCastException for other matrix classes; b's dimensions are not
        // checked, so it must hold at least nrows*ncols elements.
        SequenceMatrix a = (SequenceMatrix) aa;
        SequenceMatrix b = (SequenceMatrix) bb;

        // Because storage is one flat array, element-wise work needs only a single index; a 2x3
        // matrix gives len 6.
        int len = a.nrows * a.ncols;
        double[] arr = new double[len];
        for (int i = 0; i < len; ++i)
            for (int j = 0; j < a.ncols; ++j) arr[i] = a.data[i] + b.data[i];
        return new SequenceMatrix(arr, a.nrows, a.ncols);
    }

    /** A - B */
    protected MatrixI subMM(MatrixI aa, MatrixI bb) {
        SequenceMatrix a = (SequenceMatrix) aa;
        SequenceMatrix b = (SequenceMatrix) bb;
        int len = a.nrows * a.ncols;
        double[] arr = new double[len];
        for (int i = 0; i < len; ++i)
            for (int j = 0; j < a.ncols; ++j) arr[i] = a.data[i] - b.data[i];
        return new SequenceMatrix(arr, a.nrows, a.ncols);
    }

    /** -A */
    protected MatrixI negM(MatrixI aa) {
        SequenceMatrix a = (SequenceMatrix) aa;
        int len = a.nrows * a.ncols;
        double[] arr = new double[len];
        for (int i = 0; i < len; ++i)
            for (int j = 0; j < a.ncols; ++j) arr[i] = -a.data[i];
        return new SequenceMatrix(arr, a.nrows, a.ncols);
    }

    /** A*b */
    protected SequenceMatrix mulMO(MatrixI aa, Object oo) {
        SequenceMatrix a = (SequenceMatrix) aa;
        // Any Number is accepted and widened, so an Integer 2 becomes 2.0.
        double b = ((Number) oo).doubleValue();

        int len = a.nrows * a.ncols;
        double[] arr = new double[len];
        for (int i = 0; i < len; ++i)
            for (int j = 0; j < a.ncols; ++j) arr[i] = a.data[i] * b;
        return new SequenceMatrix(arr, a.nrows, a.ncols);
    }

    /** A*B */
    protected SequenceMatrix mulMM(MatrixI aa, MatrixI bb) {
        SequenceMatrix a = (SequenceMatrix) aa;
        SequenceMatrix b = (SequenceMatrix) bb;

        // The product of an nrows x ncols matrix and b is a.nrows x b.ncols, and a.ncols must
        // equal b.nrows; e.g. 2x3 times 3x4 gives 2x4, with result[i*4+j] summing
        // a.data[i*3+k]*b.data[k*4+j] over k from 0 to 2.
        double[] result = new double[a.nrows * b.ncols];
        for (int i = 0; i < a.nrows; i++) {
            for (int j = 0; j < b.ncols; j++) {
                double sum = 0.0;
                for (int k = 0; k < a.ncols; k++)
                    sum += a.data[i * a.ncols + k] * b.data[k * b.ncols + j];
                result[i * b.ncols + j] = sum;
            }
        }

        return new SequenceMatrix(result, a.nrows, b.ncols);
    }

    /** A * B */
    protected DoubleVector mulVM(VectorI aa, MatrixI bb) {
        DoubleVector a = (DoubleVector) aa;
        SequenceMatrix b = (SequenceMatrix) bb;
        // The vector acts as a row vector on the left, so result[i] is the sum over rows k of
        // a.data[k] times column i of b; [1,2] times [[1,2],[3,4]] gives [1*1+2*3, 1*2+2*4] =
        // [7,10].
        double[] result = new double[b.ncols];

        for (int i = 0; i < b.ncols; i++) {
            double sum = 0.0;
            for (int k = 0; k < b.nrows; k++) sum += a.data[k] * b.data[k * b.ncols + i];
            result[i] = sum;
        }

        return new DoubleVector(result);

    }

    /** A * B */
    protected DoubleVector mulMV(MatrixI aa, VectorI bb) {
        SequenceMatrix a = (SequenceMatrix) aa;
        DoubleVector b = (DoubleVector) bb;

        // The vector acts as a column vector, so result[i] is row i of a dotted with b;
        // [[1,2],[3,4]] times [1,1] gives [3,7].
        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) {
            double sum = 0.0;
            for (int k = 0; k < a.ncols; k++) sum += a.data[i * a.ncols + k] * b.data[k];
            result[i] = sum;
        }
        return new DoubleVector(result);

    }

    /** A/b */
    protected SequenceMatrix divMO(MatrixI aa, Object oo) {
        SequenceMatrix a = (SequenceMatrix) aa;
        // Division follows IEEE double rules, so dividing by zero yields infinities or NaN rather
        // than throwing.
        double b = ((Number) oo).doubleValue();

        int len = a.nrows * a.ncols;
        double[] arr = new double[len];
        for (int i = 0; i < len; ++i)
            for (int j = 0; j < a.ncols; ++j) arr[i] = a.data[i] / b;
        return new SequenceMatrix(arr, a.nrows, a.ncols);

    }

    /** det(A) */
    protected Object detM(MatrixI aa) throws EvaluationException {
        SequenceMatrix a = (SequenceMatrix) aa;
        // Only nrows is examined, so the matrix is taken to be square; 1x1 returns its element and
        // 2x2 uses ad-bc, e.g. [[1,2],[3,4]] gives 1*4-2*3 = -2, while 3x3 is expanded along the
        // first row in closed form.
        if (a.nrows == 1) return a.data[0];
        else if (a.nrows == 2) return a.data[0] * a.data[3] - a.data[1] * a.data[2];
        else if (a.nrows == 3)
            return a.data[0] * (a.data[4] * a.data[8] - a.data[7] * a.data[5])
                    - a.data[1] * (a.data[3] * a.data[8] - a.data[6] * a.data[5])
                    + a.data[2] * (a.data[3] * a.data[7] - a.data[6] * a.data[4]);
        else {
            // cofactor expansion along the first row
            double sum = 0;
            // For 4x4 and larger, each first-row entry a.data[i] is multiplied by the determinant
            // of minor(a, 0, i), with even columns added and odd ones subtracted; the recursion
            // ends at the 3x3 closed form, and the cast to Double holds because every branch
            // returns an autoboxed double.
            for (int i = 0; i < a.ncols; ++i) {
                SequenceMatrix b = (SequenceMatrix) minor(a, 0, i);
                if (i % 2 == 0) sum += a.data[i] * ((Double) detM(b));
                else sum -= a.data[i] * ((Double) detM(b));
            }
            return sum;
        }
    }


    /** Transpose */
    protected Object transM(MatrixI aa) {
        SequenceMatrix a = (SequenceMatrix) aa;
        double[] arr = new double[a.ncols * a.nrows];
        int index = 0;
        // The source is read in row-major order through a running index, and element (ii, j) is
        // written to j*nrows+ii, which is row j, column ii of the ncols x nrows result; for a 2x3
        // source, index 1 (row 0, column 1) lands at 1*2+0 = 2.
        for (int ii = 0; ii < a.nrows; ii++)
            for (int j = 0; j < a.ncols; j++) arr[j * a.nrows + ii] = a.data[index++];
        return new SequenceMatrix(arr, a.ncols, a.nrows);
    }

    /** A+B */
    protected VectorI addVV(VectorI aa, VectorI bb) {
        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;

        // The length comes from a alone; b must be at least as long.
        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) result[i] = a.data[i] + b.data[i];
        return new DoubleVector(result);
    }

    /** A - B */
    protected VectorI subVV(VectorI aa, VectorI bb) {
        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;

        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) result[i] = a.data[i] - b.data[i];
        return new DoubleVector(result);
    }

    /** -A */
    protected VectorI negV(VectorI aa) {
        DoubleVector a = (DoubleVector) aa;

        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) result[i] = -a.data[i];
        return new DoubleVector(result);
    }

    /** A*b */
    protected VectorI mulVO(VectorI aa, Object oo) {
        DoubleVector a = (DoubleVector) aa;
        // As in mulMO, any Number is widened to double before scaling.
        double b = ((Number) oo).doubleValue();

        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) result[i] = a.data[i] * b;
        return new DoubleVector(result);

    }

    /** A/b */
    protected VectorI divVO(VectorI aa, Object oo) {
        DoubleVector a = (DoubleVector) aa;
        double b = ((Number) oo).doubleValue();

        double[] result = new double[a.nrows];
        for (int i = 0; i < a.nrows; i++) result[i] = a.data[i] / b;
        return new DoubleVector(result);

    }

    /**
     * <b>Optional</b><br>
     * Element-wise addition of scalar values
     */
    protected Object addEle(Object a, Object b) {
        // Arguments must be Double itself rather than any Number; an Integer here throws
        // ClassCastException, unlike mulMO and mulVO.
        return ((Double) a) + ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Elementwise multiplication
     */
    protected Object mulEle(Object a, Object b) {
        return ((Double) a) * ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise subtraction of scalar values
     */
    protected Object subEle(Object a, Object b) {
        return ((Double) a) - ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Elementwise negation
     */
    protected Object negEle(Object a) {
        return -((Double) a);
    }

    /**
     * Vector dot product A.B
     * 
     * @param aa VectorI
     * @param bb VectorI
     * @return Object
     */
    protected Object dotVV(VectorI aa, VectorI bb) {
        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;

        // Empty vectors give a dot product of 0.0.
        double sum = 0;
        for (int i = 0; i < a.nrows; i++) sum += a.data[i] * b.data[i];
        return sum;
    }


    /**
     * <b>Optional</b><br>
     * Vector outer product
     */
    protected MatrixI mulVV(VectorI aa, VectorI bb) {
        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;

        // An n-element and an m-element vector give an n x m matrix with result[i*m+j] =
        // a[i]*b[j]; [1,2] and [3,4,5] give [[3,4,5],[6,8,10]].
        double[] result = new double[a.nrows * b.nrows];
        for (int i = 0; i < a.nrows; i++) {
            for (int j = 0; j < b.nrows; j++) result[i * b.nrows + j] = a.data[i] * b.data[j];
        }
        return new SequenceMatrix(result, a.nrows, b.nrows);
    }

    /**
     * <b>Optional</b><br>
     * Vector cross product
     */
    protected Object crossVV(VectorI aa, VectorI bb) throws EvaluationException {
        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;
        // Only three-element vectors are accepted; (1,0,0) x (0,1,0) gives result[2] = 1*1-0*0 =
        // 1, i.e. (0,0,1), and any other length raises an error quoting the element count.
        if (a.nrows == 3) {
            double[] result = new double[3];
            result[0] = a.data[1] * b.data[2] - a.data[2] * b.data[1];
            result[1] = a.data[2] * b.data[0] - a.data[0] * b.data[2];
            result[2] = a.data[0] * b.data[1] - a.data[1] * b.data[0];
            return new DoubleVector(result);
        } else {
            throw new EvaluationException("Wrong dimensions for cross product " + a.getNEles());
        }
    }

    /**
     * Vector equality
     * 
     * @param aa VectorI
     * @param bb VectorI
     * @return Boolean
     */
    protected Boolean eqVV(VectorI aa, VectorI bb) {
        // The length check comes before the casts, and elements are compared from the last down,
        // returning at the first difference; since != is used on doubles, a NaN element makes
        // vectors unequal while 0.0 equals -0.0.
        if (aa.getNEles() != bb.getNEles()) return Boolean.FALSE;

        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;
        for (int i = a.getNEles() - 1; i >= 0; --i) {
            if (a.data[i] != b.data[i]) return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Vector not equality
     * 
     * @param aa VectorI
     * @param bb VectorI
     * @return Boolean
     */
    protected Boolean neVV(VectorI aa, VectorI bb) {
        // Returns exactly the opposite of eqVV for the same inputs.
        if (aa.getNEles() != bb.getNEles()) return Boolean.TRUE;

        DoubleVector a = (DoubleVector) aa;
        DoubleVector b = (DoubleVector) bb;
        for (int i = a.getNEles() - 1; i >= 0; --i) {
            if (a.data[i] != b.data[i]) return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    protected Boolean eqMM(MatrixI aa, MatrixI bb) {
        SequenceMatrix a = (SequenceMatrix) aa;
        SequenceMatrix b = (SequenceMatrix) bb;
        // Shapes are compared first, so a 2x3 and a 3x2 matrix are unequal even with identical
        // flat data.
        if (a.nrows != b.nrows || a.ncols != b.ncols) return Boolean.FALSE;
        for (int j = 0; j < a.nrows * a.ncols; j++) if (a.data[j] != b.data[j]) return false;
        return Boolean.TRUE;
    }

    protected Boolean neMM(MatrixI aa, MatrixI bb) {
        SequenceMatrix a = (SequenceMatrix) aa;
        SequenceMatrix b = (SequenceMatrix) bb;
        if (a.nrows != b.nrows || a.ncols != b.ncols) return Boolean.TRUE;
        for (int j = 0; j < a.nrows * a.ncols; j++) if (a.data[j] != b.data[j]) return Boolean.TRUE;
        return Boolean.FALSE;
    }


    /** Trace */
    protected Object traceM(MatrixI aa) {
        SequenceMatrix a = (SequenceMatrix) aa;
        // Non-square matrices are allowed and the diagonal runs for min(nrows, ncols) steps; for a
        // 2x3 matrix the sum is data[0] plus data[1*3+1] = data[4]. Starting from data[0] requires
        // at least one element.
        int dim = Math.min(a.nrows, a.ncols);
        double sum = a.data[0];
        for (int ii = 1; ii < dim; ii++) {
            sum += a.data[ii * a.ncols + ii];
        }
        return sum;
    }

    //
    // Basic number functions
    //

    /**
     * <b>Optional</b><br>
     * Element-wise division
     */
    protected Object divEle(Object a, Object b) {
        return ((Double) a) / ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise modulus
     */
    protected Object modEle(Object a, Object b) {
        // Java's % on doubles keeps the sign of the dividend, so -7.0 % 3.0 gives -1.0.
        return ((Double) a) % ((Double) b);
    }

    /**
     * A single Power instance serves every powEle call on this field, and any EvaluationException
     * from it passes straight through.
     */
    final Power pow = new Power();

    /**
     * <b>Optional</b><br>
     * Element-wise power
     */
    protected Object powEle(Object o1, Object o2) throws EvaluationException {
        return pow.power(o1, o2);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise equality
     */
    protected Boolean eqEle(Object a, Object b) {
        // Unboxing before comparing is needed because == between two Double objects would test
        // identity, not value.
        return ((Double) a).doubleValue() == ((Double) b).doubleValue();
    }

    /**
     * <b>Optional</b><br>
     * Element-wise inequality
     */
    protected Boolean neEle(Object a, Object b) {
        return ((Double) a).doubleValue() != ((Double) b).doubleValue();
    }

    /**
     * <b>Optional</b><br>
     * Element-wise less than or equal
     */
    protected Boolean leEle(Object a, Object b) {
        // The relational operators unbox both Doubles automatically, so a NaN operand makes every
        // comparison here false.
        return ((Double) a) <= ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise less than
     */
    protected Boolean ltEle(Object a, Object b) {
        return ((Double) a) < ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise greater than or equal
     */
    protected Boolean geEle(Object a, Object b) {
        return ((Double) a) >= ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise greater than
     */
    protected Boolean gtEle(Object a, Object b) {
        return ((Double) a) > ((Double) b);
    }

    /**
     * <b>Optional</b><br>
     * Element-wise and
     */
    protected Boolean andEle(Object a, Object b) {
        // A null result means no boolean answer when the flag is off; with it on, 0.0 is false and
        // every other value, NaN included, is true.
        if (!treat_doubles_as_booleans) return null;
        return ((Double) a) != (double) 0 && ((Double) b) != (double) 0;
    }

    /**
     * <b>Optional</b><br>
     * Element-wise or
     */
    protected Boolean orEle(Object a, Object b) {
        if (!treat_doubles_as_booleans) return null;
        return ((Double) a) != (double) 0 || ((Double) b) != (double) 0;
    }

    /**
     * <b>Optional</b><br>
     * Element-wise not
     */
    protected Boolean notEle(Object a) {
        if (!treat_doubles_as_booleans) return null;
        // Because -0.0 == 0 holds, not(-0.0) is true.
        return ((Double) a) == (double) 0;
    }


    //
    // Required methods
    //


    /**
     * @return the value for one
     */
    public Object getOne() {
        // Zero and one are boxed Doubles so they match the Double casts used by the element
        // operations.
        return (double) 1;
    }

    /**
     * @return the value for zero
     */
    public Object getZero() {
        return (double) 0;
    }


    /**
     * Converts a scalar constant to an integer, if possible.
     * 
     * @param a Object
     * @return Integer
     */
    public Integer convertToInt(Object a) {
        // Returns null for anything but a Double or for a value that does not survive the int
        // round trip: 2.5 gives intValue 2, which differs from 2.5, so null, while 3.0 gives 3.
        // NaN becomes 0 and out-of-range values saturate, so both also yield null.
        if (!(a instanceof Double)) return null;
        Double d = (Double) a;
        int i = d.intValue();
        if (i != d.doubleValue()) return null;
        return Integer.valueOf(i);
    }

    /**
     * Converts an integer to a scalar constant.
     * 
     * @param a an Integer
     * @return the value as a Double
     */
    public Object convertFromInt(Integer a) {
        // A null Integer throws NullPointerException when unboxed.
        return a.doubleValue();
    }


    /**
     * Initialize a field
     * 
     * @param jep for which this field acts.
     */
    public void init(Jep jep) {}

    /**
     * {@inheritDoc}
     * <p>
     * Returns this.
     */
    public JepComponent getLightWeightInstance() {
        // The same instance is returned rather than a copy; this shares only the final flag and
        // the Power helper.
        return this;
    }

}
