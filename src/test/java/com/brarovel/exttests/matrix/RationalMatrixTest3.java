/*
 * Sets up the inherited rational matrix tests with a Jep built from a MatrixComponentSet. That set
 * wraps a RationalMatrixFactory and a generic field over it, with the shared rational number
 * factory.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponentSet;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.jep.Jep;

import org.junit.jupiter.api.BeforeEach;

/**
 * As {@link RationalMatrixTest} using {@link MatrixComponentSet}.
 */
public class RationalMatrixTest3 extends RationalMatrixTest{

	@Override
	@BeforeEach
	public void setUp() {
		
		numf = new RationalNumberFactory();
		RationalField rf = new RationalField();
		mfac = new RationalMatrixFactory(rf);
		// mfac must be assigned first because the field is built from it.
		mfield = new GenericFieldMatrixField<>(mfac,rf);
		MatrixComponents mc = new MatrixComponents(mfac, mfield, true,false);
		jep = new Jep( new MatrixComponentSet(mc, numf) );
	}
	

}
