/*
 * Reruns the inherited rational matrix tests against a Jep whose matrices come from a generic
 * factory over RationalField rather than a rational-specific one. setUp wires one factory and one
 * field collection (the matrix field plus a boolean field) into both the operator and function
 * tables, then stores them in the inherited numf, jep, mfac and mfield. The build and getNumber
 * helpers turn test numbers into Rational values via rationalValue and hand the arrays to mfac, so
 * setUp must run before any of them.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;

/**
 * As {@link RationalMatrixTest} using {@link GenericMatrixFactory} rather than
 * {@link RationalMatrixFactory}
 */
public class RationalMatrixTest2 extends RationalMatrixTest{

	@Override
	@BeforeEach
	public void setUp() {

		// numf is also used by getNumber(String), so tests parse literal strings into the same
		// number type the parser creates.
		numf = new RationalNumberFactory();
		RationalField rf = new RationalField();
		MatrixFactoryI rmfac = new GenericMatrixFactory<Rational>(rf);
		MatrixFieldI cmf = new GenericFieldMatrixField<Rational>(rmfac,rf);
		MatrixFieldCollection mfc = new MatrixFieldCollection();
		mfc.addField(cmf);
		BooleanField bf = new BooleanField();
		mfc.addField(bf);
		// Operator and function tables share the same factory and field collection, so matrices
		// made by operators and by functions match in representation and arithmetic.
		OperatorTable2 opTab = new MatrixOperatorTable(rmfac, mfc);
		MatrixFunctionTable mftab = new MatrixFunctionTable(rmfac, mfc);
		jep = new Jep( opTab, mftab,numf,
				new StandardConfigurableParser()
		);
		mfac = rmfac;
		// mfield is the whole collection, boolean field included, not just the matrix field.
		mfield = mfc;
	}
	
	@Override
	@Disabled
	public void testMatNaN() {
		// No NaN for rational numbers
	}
	
	

    @Override
    public MatrixI buildMatrix(Object[][] data) throws EvaluationException {
        int rows = data.length;
        int cols = data[0].length;
        // Column count comes from the first row, so empty data throws, and a shorter later row,
        // e.g. {{1,2},{3}}, fails at j=1.
        Object[][] mat = new Rational[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // The Number cast makes non-numeric entries throw ClassCastException.
                mat[i][j] = rationalValue((Number) data[i][j]);
            }
        }
        return mfac.newMatrix(mat);
    }

    @Override
    public VectorI buildVector(Object... data) throws EvaluationException {
        int rows = data.length;
        Object[] vec = new Rational[rows];
        for (int i = 0; i < rows; i++) {
            vec[i] = rationalValue((Number) data[i]);
        }
        return mfac.newVector(vec);
    }

    @Override
    protected Object getNumber(double val) {
        // Doubles are converted to Rational the same way as matrix entries.
        return rationalValue(val);
    }

    @Override
    protected Object getNumber(String s) throws ParseException {
        return numf.createNumber(s);
    }


}
