/*
 * Runs the shared matrix-field checks through the fast matrix evaluator instead of plain tree
 * evaluation. Setup builds a double-valued number factory, matrix factory and field, and the
 * operator and function tables, then a Jep over them, an MrpEval and a DimensionVisitor bound to
 * that Jep. Each check parses an expression, lets the dimension visitor annotate the tree,
 * compiles it to a command list and evaluates that list. The result is then compared against the
 * expected scalar, matrix or vector.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;

public class MRpeMatrixFieldTest extends MatrixFieldBaseTest {
    private MrpEval rpe;
    private DimensionVisitor dimV;

    @BeforeEach
    public void setUp() {
        this.numf = new DoubleNumberFactory();
        this.mfac = new DoubleMatrixFactory();
        // The field takes the same factory as the tables and evaluator, so every matrix built
        // during a check comes from this one double factory.
        this.mfield = new DoubleMatrixField(this.mfac);
        MatrixOperatorTable mot = new MatrixOperatorTable(this.mfac, this.mfield);
        MatrixFunctionTable mft = new MatrixFunctionTable(this.mfac, this.mfield);
        MatrixComponents e = new MatrixComponents(this.mfac, this.mfield);
        this.jep = new Jep(e, mot, mft, this.numf, new StandardConfigurableParser());
        this.rpe = new MrpEval(this.jep, this.mfac);
        this.dimV = new DimensionVisitor(this.jep);
        // Truth values are doubles here, so logical results are compared as 1.0 and 0.0.
        this.myTrue = (double)1.0F;
        this.myFalse = (double)0.0F;
    }

    public void checkMatrix(String expression, Object expected) throws JepException {
        Node n = this.jep.parse(expression);
        // The dimension pass runs before compile on the parsed tree, in the same order in both
        // check methods.
        this.dimV.visit(n);
        MrpCommandList mcl = this.rpe.compile(n);
        MrpRes r = this.rpe.evaluate(mcl);
        Assertions.assertTrue(this.equalsMatrix(expected, r), "Expected " + expected + " found " + r);
    }

    public void checkValue(String expression, Object expected) throws JepException {
        Node n = this.jep.parse(expression);
        this.dimV.visit(n);
        MrpCommandList mcl = this.rpe.compile(n);
        // Boxed as Object, so expected must be a Double: an Integer 1 does not equal a result of
        // 1.0.
        Assertions.assertEquals(expected, this.rpe.evaluate(mcl).doubleValue());
    }

    public boolean equalsMatrix(Object expected, Object result) throws EvaluationException {
        boolean b;
        // Any expected value that is not a MatrixI is cast to VectorI, so one that is neither
        // throws ClassCastException.
        if (expected instanceof MatrixI) {
            MatrixI m = (MatrixI)expected;
            if (result instanceof MrpRes) {
                MrpRes mdr = (MrpRes)result;
                // An evaluator result is rebuilt as a factory matrix from its double array, so the
                // field's eq compares two objects of the same family.
                MatrixI me = this.mfac.newMatrix(mdr.toDoubleMat());
                b = this.mfield.eq(m, me);
            } else {
                b = this.mfield.eq(m, result);
            }
        } else {
            VectorI vt = (VectorI)expected;
            if (result instanceof MrpRes) {
                MrpRes mdr = (MrpRes)result;
                // The cast picks the Object... varargs form, so each element of the double vector
                // becomes one vector element rather than the whole array becoming one element.
                VectorI v = this.mfac.newVector((Object[])mdr.toDoubleVec());
                b = this.mfield.eq(vt, v);
            } else {
                b = this.mfield.eq(vt, result);
            }
        }

        return b;
    }

    public void testIdentity() {
    }
}
