/*
 * Runs the inherited rational matrix tests with Jep assembled from one MatrixComponentSet that
 * wraps the matrix components and the number factory, instead of tables built by hand.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponentSet;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.jep.Jep;

import org.junit.jupiter.api.BeforeEach;

public class RationalMatrix3Test extends RationalMatrixTest {

	@BeforeEach
	public void setUp() {
		numf = new RationalNumberFactory();
		RationalField rfld = new RationalField();

		mfac = new RationalMatrixFactory(rfld);
		// Both values go straight into inherited fields, so the parent's buildMatrix and
		// buildVector use this factory. Here mfield is the single matrix field, with no boolean
		// field collected beside it.
		mfield = new GenericFieldMatrixField<>(mfac, rfld);

		MatrixComponents mc = new MatrixComponents(mfac,mfield,true,false);
		jep = new Jep(new MatrixComponentSet(mc, numf));
	}
}
