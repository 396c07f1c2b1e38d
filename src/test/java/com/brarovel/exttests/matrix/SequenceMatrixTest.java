/*
 * Runs the double matrix tests against the sequence matrix implementation. setUp wires a
 * DoubleNumberFactory, a SequenceMatrixFactory and its field, and operator and function tables
 * into a Jep with the standard parser. The two overrides supply a factory and a field constructed
 * with a true flag, which the inherited tests request through these hooks.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixFactory;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.BeforeEach;

public class SequenceMatrixTest extends DoubleMatrixTest {

	/**
	 * Creates the Jep object to parse functions.
	 */
	@BeforeEach
    public void setUp() {
		numf = new DoubleNumberFactory();
		// Both are stored in inherited fields, so the double matrix tests build and compare
		// matrices with this factory and field.
		mfac = new SequenceMatrixFactory();
		mfield = new SequenceMatrixField(mfac);
		MatrixOperatorTable mot = new MatrixOperatorTable(mfac,mfield);
		MatrixFunctionTable mft = new MatrixFunctionTable(mfac,mfield);
		// No MatrixComponents object is passed; Jep gets only the tables, the number factory and
		// the parser.
		jep = new Jep(mot,mft,numf, new StandardConfigurableParser());
	}
	
	@Override
	public MatrixFactoryI getFactoryWithBooleans() {
		return new SequenceMatrixFactory(true);
	}
	
	@Override
	public MatrixFieldI getFieldWithBooleans() {
		// The field is built over a new factory from getFactoryWithBooleans, not over mfac, so the
		// two kinds of factory are not mixed.
		return new SequenceMatrixField(getFactoryWithBooleans(),true);
	}
}
