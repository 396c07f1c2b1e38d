/*
 * Test scaffolding for the generic matrix field: it defines stub subclasses of the generic vector,
 * matrix, factory and field types whose hooks return fixed objects or constants. Every factory
 * method hands back the shared vector V or the shared matrix M whatever arguments it gets. Every
 * element arithmetic hook returns E, and every element comparison or logic hook returns false. As
 * a result, any operation routed through these stubs gives a result that does not depend on its
 * operands.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.genericmat.GenericMatrix;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericVector;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

public class GenericAbstractMatrixFieldTest {
    /**
     * Double.MAX_VALUE is the single value returned by every arithmetic hook and by getZero and
     * getOne, so a result built from those hooks holds only this value.
     */
    final Double E = Double.MAX_VALUE;
    /**
     * One-element vector shared by every factory call that builds or zeroes a vector, so repeated
     * calls return the same instance.
     */
    final GenericVector<Double> V = new MyVector(new Object[]{1.0});
    /**
     * One-by-one matrix returned by each newMatrix, identity and zeroMat overload whatever the
     * requested size.
     */
    final GenericMatrix<Double> M = new MyMatrix(new Object[][]{{1.0}});
    /**
     * The factory and the field are both inner classes that read E, V and M through the enclosing
     * instance, so they can only be built from an instance of this test class.
     */
    final MyMatField mfield = new MyMatField(new MyMatFactory(0.0, 1.0));

    static class MyVector extends GenericVector<Double> {
        private static final long serialVersionUID = 1L;

        public MyVector(Object[] elements) {
            super(elements);
        }
    }

    static class MyMatrix extends GenericMatrix<Double> {
        private static final long serialVersionUID = 1L;

        protected MyMatrix(Object[][] elements) {
            super(elements);
        }
    }

    /**
     * It is non-static because each method returns a field of the enclosing test instance; the
     * zero 0.0 and one 1.0 passed to the superclass differ from the E that MyMatField reports.
     */
    class MyMatFactory extends GenericMatrixFactory<Double> {
        private static final long serialVersionUID = 1L;

        public MyMatFactory(Double zero, Double one) {
            super(zero, one);
        }

        public void init(Jep jep) {
        }

        public JepComponent getLightWeightInstance() {
            return null;
        }

        /**
         * Ignores x and returns E, so converting any element, null included, gives
         * Double.MAX_VALUE.
         */
        public Double elementValue(Object x) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        public GenericVector<Double> newVector(Object... elements) {
            return GenericAbstractMatrixFieldTest.this.V;
        }

        public GenericMatrix<Double> newMatrix(Object[][] elements) {
            return GenericAbstractMatrixFieldTest.this.M;
        }

        /**
         * Both identity overloads ignore the size and return the same one-by-one M, so identity(3)
         * and identity(2, 5) return the same object.
         */
        public GenericMatrix<Double> identity(int size) {
            return GenericAbstractMatrixFieldTest.this.M;
        }

        public GenericMatrix<Double> identity(int rows, int columns) {
            return GenericAbstractMatrixFieldTest.this.M;
        }

        public GenericMatrix<Double> zeroMat(int rows, int columns) {
            return GenericAbstractMatrixFieldTest.this.M;
        }

        public GenericVector<Double> zeroVec(int size) {
            return GenericAbstractMatrixFieldTest.this.V;
        }

        public GenericMatrix<Double> zeroMat(Dimensions dim) {
            return GenericAbstractMatrixFieldTest.this.M;
        }
    }

    class MyMatField extends GenericMatrixField<Double> {
        private static final long serialVersionUID = 1L;

        public MyMatField(GenericMatrixFactory<Double> mfactory) {
            super(mfactory);
        }

        public Double getZero() {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        public Double getOne() {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        /**
         * Narrows by truncating toward zero: 2.9 gives 2 and -2.9 gives -2, and E saturates to
         * Integer.MAX_VALUE; a non-Double throws ClassCastException and null throws
         * NullPointerException.
         */
        public Integer convertToInt(Object val) {
            return ((Double)val).intValue();
        }

        /**
         * Widens exactly, so 3 becomes 3.0; a null Integer throws NullPointerException on
         * unboxing.
         */
        public Object convertFromInt(Integer i) {
            return i.doubleValue();
        }

        public void init(Jep jep) {
        }

        public JepComponent getLightWeightInstance() {
            return null;
        }

        /**
         * Each arithmetic hook from addEle to powEle ignores its operands and returns E, so for
         * example 1.0 + 2.0 gives Double.MAX_VALUE.
         */
        protected Double addEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double subEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double negEle(Double arg) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double mulEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double modEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double divEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        protected Double powEle(Double lhs, Double rhs) {
            return GenericAbstractMatrixFieldTest.this.E;
        }

        /**
         * Every comparison and logic hook, notEle included, returns false for any operands, so
         * even two equal elements do not compare equal here.
         */
        protected Boolean eqEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean neEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean ltEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean leEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean gtEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean geEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean andEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean orEle(Double lhs, Double rhs) {
            return false;
        }

        protected Boolean notEle(Double arg) {
            return false;
        }
    }
}
