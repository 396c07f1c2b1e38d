/*
 * Runs the inherited matrix tests with Complex elements and adds a test of logical operators on
 * matrices. setUp uses one ComplexNumberFactory as the Jep number factory and a
 * ComplexMatrixFactory for matrices. It places the ComplexMatrixField and a BooleanField in one
 * MatrixFieldCollection, which the operator and function tables share. The element hooks build
 * Complex values, and equalsEle compares them with a tolerance.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ComplexMatrixTest extends MatrixFieldBaseTest {

	@BeforeEach
	public void setUp() {
		ComplexNumberFactory cf = new ComplexNumberFactory();
		
		numf = cf;
		
		ComplexMatrixFactory cmf = new ComplexMatrixFactory();
		ComplexMatrixField cmfield = new ComplexMatrixField(cmf); 

		MatrixFieldCollection mfield = new MatrixFieldCollection();
		mfield.addField(cmfield);
		BooleanField bf = new BooleanField();
		mfield.addField(bf);
		
		MatrixComponents mc = new MatrixComponents(cmf, mfield);
		MatrixOperatorTable mt = new MatrixOperatorTable(cmf, mfield);
		MatrixFunctionTable mft = new MatrixFunctionTable(cmf, mfield);
		jep = new Jep(mc, mt, mft, numf,new StandardConfigurableParser());

		mfac = cmf;
		// Unlike the BigDecimal setup, this passes the whole collection as the base class's
		// mfield.
		this.mfield = mfield;
	}

	@Override
	protected Object getNumber(double d) {
		return new Complex(d);
	}

	@Override
	protected Object getNumber(String s) {
		// The text is parsed as a double first, so it must be a plain real number; a string that
		// does not parse makes Double.valueOf throw.
		return new Complex(Double.valueOf(s));
	}

	@Override
	public boolean equalsEle(Object a, Object b, double delta) {
		if(a instanceof Complex && b instanceof Complex) {
			// Uses Complex's own equality with tolerance; pairs that are not both Complex go to
			// the base comparison.
			return ((Complex)a).equals((Complex)b, delta);
		} else {
			return super.equalsEle(a, b, delta);
		}
	}

	@Test
	public void testLogic() throws JepException {
		// The matrix [[1,2],[2,3]] is symmetric, so m == trans(m) holds, and size(m) is [2,2];
		// both sides of && are therefore true.
		Object [][] aarr = new Object[][]{{1.0, 2.0}, {2.0, 3.0}};
		jep.setVariable("m",buildMatrix(aarr));
		Node n =jep.parse("size(m)==[2,2] && m == trans(m)");
		Assertions.assertTrue((Boolean) jep.evaluate(n));
	}
	
	
	
}
