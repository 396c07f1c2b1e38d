/*
 * Runs the shared matrix field tests over rational numbers, and adds tests for exact rational
 * comparison and for converting doubles to rationals. setUp puts a RationalMatrixFactory, a field
 * collection holding the generic matrix field and a boolean field, operator and function tables,
 * and MatrixComponents into a Jep with the standard parser. It stores the factory and the
 * collection where the base tests read them. The base tests give expected values as Numbers, and
 * buildMatrix, buildVector and getNumber turn these into Rationals through rationalValue.
 * Subclasses override setUp and reuse these helpers.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RationalMatrixTest extends MatrixFieldBaseTest {

	@BeforeEach
    public void setUp() {
		numf = new RationalNumberFactory();
		RationalField rfld = new RationalField();

		RationalMatrixFactory mfac;
		GenericFieldMatrixField<Rational> mfield;

		mfac = new RationalMatrixFactory(rfld);
		mfield = new GenericFieldMatrixField<Rational>(mfac,rfld);

		MatrixFieldCollection coll = new MatrixFieldCollection();
		coll.addField(mfield);
		coll.addField(new BooleanField());

		MatrixOperatorTable mot = new MatrixOperatorTable(mfac,coll);
		MatrixFunctionTable mft = new MatrixFunctionTable(mfac,coll);
		MatrixComponents mc = new MatrixComponents(mfac,coll);
		
		// Here MatrixComponents is passed together with the explicit tables; RationalMatrix2Test
		// passes only the tables.
		jep = new Jep(mc,mot,mft,numf,new StandardConfigurableParser());
		this.mfac = mfac;
		this.mfield = coll;
	}
	
	@Test
	public void testLogical()
			throws JepException {
		// This holds only if 1/2 and 2/4 evaluate to equal exact rationals, which a double-based
		// evaluation would not guarantee in general.
		Node n = jep.parse("(1/2 == 2/4) && (3/4 == 15/20)");
		Boolean b = (Boolean) jep.evaluate(n);
		Assertions.assertTrue(b);
	}
	
	@Disabled("Rational NaN not implemented")
	@Override
	public void testMatNaN() {}

	// Converts a Number to a Rational. Whole values go straight to valueOf. Otherwise denominators
	// 2, 3, 4, ... are tried until dval times the denominator lies within 1e-9 of an integer.
	// Example: 0.75 gives 1.5, then 2.25, then 3.0 at denominator 4, so 3/4; -0.5 gives -1.0 at
	// denominator 2, so -1/2.
	Rational rationalValue(Number number) {
    	double dval = number.doubleValue();
    	// intValue truncates toward zero, so 2.5 gives 2, which differs from 2.5 and falls through
    	// to the loop, while 3.0 gives 3 and returns at once.
    	if(dval==number.intValue()) {
    		return Rational.valueOf(number.intValue());
    	}
		double dn;
		// The search starts at 2 because whole values, which need denominator 1, have already
		// returned above.
		double dd = 2;
		while (true) {
			dn = dval * dd;
			// rint rounds to the nearest integer, so products just below an integer, such as
			// 2.9999999999, match as well as those just above it.
			double ddfloor = Math.rint(dn);
			// if very close to integer
			if (Math.abs(dn - ddfloor) < 1e-9) {
				return Rational.valueOf((int) ddfloor, (int) dd);
			}else {
				dd++;
			}
		}
	}
	
	// the test needs to do the reverse process but worry about
	// rounding errors
	@Test
	public void testRationalValue() {
		// 97 is prime, so 97/den is already in lowest terms for every den here, and the first
		// denominator that matches is den itself. When den is 1, both values are whole and take
		// the valueOf(int) branch.
		for(int den=1; den<32; den++) {
			Assertions.assertEquals(new Rational(97,den), rationalValue(Double.valueOf(97d/den)));
			Assertions.assertEquals(new Rational(-1,den), rationalValue(-1d/den));
		}
	}

	@Override
	public MatrixI buildMatrix(Object[][] o) throws EvaluationException {
		int n = o.length;
		// The width comes from the first row, so an empty outer array throws. A shorter later row
		// throws inside the loop, and extra elements in a longer row are ignored.
		int m = o[0].length;
		Rational[][] drs = new Rational[n][m];
		for(int r=0;r<n;r++)
			for(int c=0;c<m;c++) {
				Number d = (Number) o[r][c];
				drs[r][c] = rationalValue(d);
			}
		return mfac.newMatrix(drs);
	}
	
	@Override
	public VectorI buildVector(Object... o) throws EvaluationException {
		int n = o.length;
		Rational[] drs = new Rational[n];
		for(int r=0;r<n;r++) {
				Number d = (Number) o[r];
				drs[r] = rationalValue(d);
			}
		return mfac.newVector(drs);
	}

	@Override
	protected Object getNumber(double d) {
		// The double is boxed to a Double so it can go through the same conversion as matrix
		// elements.
		return rationalValue(d);
	}
	
	@Override
	protected Object getNumber(String s) throws ParseException {
		// Strings go to the rational number factory, so their parsing follows what Jep itself does
		// with literals.
		return numf.createNumber(s);
	}

}
