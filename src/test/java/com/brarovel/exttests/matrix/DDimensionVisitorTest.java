/*
 * Re-runs every inherited dimension visitor test, swapping in setUp an MDJep parser, a
 * DDimensionVisitor built on it, and double matrix components.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixIf;
import com.brarovel.extensions.matrixdiff.DDimensionVisitor;
import com.brarovel.extensions.matrixdiff.MDJep;

import org.junit.jupiter.api.BeforeEach;

public class DDimensionVisitorTest extends DimensionVisitorTest {
	/** {@inheritDoc} */
	@Override
	@BeforeEach
	public void setUp() {
		jep = new MDJep();
		dimv = new DDimensionVisitor(jep);
		dmc = new DoubleMatrixComponents();
		// Registers MatrixIf under the name "if" on the new parser.
		jep.addFunction("if", new MatrixIf());
	}


}
