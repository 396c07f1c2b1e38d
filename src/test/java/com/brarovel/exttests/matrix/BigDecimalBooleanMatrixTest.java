/*
 * Runs the inherited matrix test suite over BigDecimal elements computed with DECIMAL128
 * precision, with a BooleanField alongside. setUp wires one BigDecimalField into the element
 * factory, the matrix field and the Jep number factory, then builds the parser from
 * MatrixComponents, the operator table and the function table. The hooks supply elements and a
 * tolerance comparison, and the NaN test is switched off.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.jep.Jep;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

import java.math.BigDecimal;
import java.math.MathContext;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;

@Tag("big-decimals")
public class BigDecimalBooleanMatrixTest extends MatrixFieldBaseTest {
	
	@BeforeEach
	public void setUp() {
		numf = new BigDecNumberFactory(MathContext.DECIMAL128);

		BigDecimalField bigdecf = new BigDecimalField(MathContext.DECIMAL128);
		ObjectMatrixFactory omf = new ObjectMatrixFactory(bigdecf);
		FieldMatrixField mf = new FieldMatrixField(omf, bigdecf);
		BooleanField bf = new BooleanField();
				
		MatrixFieldCollection mfield = new MatrixFieldCollection();
		mfield.addField(mf);
		mfield.addField(bf);
		
		MatrixComponents mc = new MatrixComponents(omf, mfield);
		MatrixOperatorTable mt = new MatrixOperatorTable(omf, mfield);
		MatrixFunctionTable mft = new MatrixFunctionTable(omf, mfield);
		jep = new Jep(mc, mt, mft, numf,new StandardConfigurableParser());

		// The base class's mfield here is the FieldMatrixField itself, not the collection that
		// also holds the BooleanField.
		this.mfield = mf;
		mfac = omf;
	}

	@Override
	protected Object getNumber(double d) {
		// BigDecimal.valueOf goes through the double's canonical string, so 0.1 becomes 0.1 and
		// not its full binary expansion.
		return BigDecimal.valueOf(d);
	}

	@Override
	protected Object getNumber(String s) {
		return new BigDecimal(s);
	}

	/**
	 * Overridden with an empty body, so the inherited NaN test asserts nothing for this element
	 * type.
	 */
	@Override
	public void testMatNaN() {
		
	}

	@Override
	public boolean equalsEle(Object a, Object b, double delta) {
		if(a instanceof BigDecimal && b instanceof BigDecimal) {
			Assertions.assertTrue(((BigDecimal)a).subtract((BigDecimal)b).abs().doubleValue()<delta);
			return true;
		} else {
			return super.equalsEle(a, b, delta);
		}
	}
	
}
