/*
 * Sets up Jep over object matrices whose entries may be plain doubles or Complex values, then
 * checks element-wise vector addition with mixed entries. setUp combines the element fields into a
 * collection and wraps it, together with the matrix factory, into a matrix field. It then stores
 * the factory and field in the inherited mfac and mfield.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DoubleComplexFieldMatrixTest extends MatrixFieldBaseTest {

	private MatrixFactoryI omfac;
	private MatrixFieldI omf;

	@BeforeEach
	public void setUp() {
		this.numf = new DoubleNumberFactory();
		
		DoubleField df = new DoubleField();
		ComplexField cf = new ComplexField();
		NumberToComplexDecorator dcd = new NumberToComplexDecorator(cf);
		// The collection holds the double field and the decorated complex field; the test below
		// relies on it to add a Double to a Complex.
		FieldCollection fc = new FieldCollection(df, dcd);
		
		omfac = new ObjectMatrixFactory();
		omf = new FieldMatrixField(omfac, fc);
		MatrixOperatorTable omt = new MatrixOperatorTable(omfac,omf);
		MatrixFunctionTable mft = new MatrixFunctionTable(omfac, omf);
		
		// Both tables are built from the same factory and matrix field that the test uses
		// directly.
		jep = new Jep(omt, mft, numf, new StandardConfigurableParser());
		
		mfac = omfac;
		mfield = omf;
	}
	
	@Test
	public void testNumberAndComplex() throws Exception {
		VectorI vo1 = omfac.newVector(2.0,3.0, new Complex(4.0,5.0));
		VectorI vo2 = omfac.newVector(6.0, new Complex(7.0,8.0), new Complex(9.0,10.0));
		VectorI vo3 = (VectorI)omf.add(vo1, vo2);
		// The expected sums, entry by entry, are 2+6 = 8, 3 + (7+8i) = 10+8i, and (4+5i) + (9+10i)
		// = 13+15i.
		VectorI vo3a = omfac.newVector(8.0, new Complex(10.0,8.0), new Complex(13.0,15.0));
		Assertions.assertEquals(vo3a, vo3);
	}

}
