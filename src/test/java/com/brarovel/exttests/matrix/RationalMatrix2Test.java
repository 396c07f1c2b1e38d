/*
 * Runs the rational matrix tests again, this time with matrices made by a plain
 * GenericMatrixFactory over the rational field instead of the RationalMatrixFactory subclass.
 * setUp builds the factory, a field collection holding the generic matrix field and a boolean
 * field, and operator and function tables from these. It hands them to a Jep that uses the
 * standard configurable parser. It then stores the factory and the collection in the inherited
 * fields that the base tests read. The build helpers turn each Number element into a Rational
 * through the inherited rationalValue.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;

public class RationalMatrix2Test extends RationalMatrixTest {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@BeforeEach
	public void setUp() {
		numf = new RationalNumberFactory();
		RationalField rfld = new RationalField();

		GenericMatrixFactory<Rational> mfac;
		GenericFieldMatrixField<Rational> mfield;

		mfac = new GenericMatrixFactory<Rational>(rfld);
		// The matrix field and the factory share the same RationalField, so elements the factory
		// stores and the arithmetic the field performs agree on one element type.
		mfield = new GenericFieldMatrixField<Rational>(mfac, rfld);

		MatrixFieldCollection coll = new MatrixFieldCollection();
		coll.addField(mfield);
		// The collection holds a boolean field next to the matrix field, so comparison and logical
		// operators have a field for Boolean results.
		coll.addField(new BooleanField());

		MatrixOperatorTable mot = new MatrixOperatorTable(mfac, coll);
		MatrixFunctionTable mft = new MatrixFunctionTable(mfac, coll);

		// Unlike the parent, no MatrixComponents object is passed, so Jep is built only from the
		// tables, the number factory and the parser.
		jep = new Jep(mot, mft, numf, new StandardConfigurableParser());
		this.mfac = mfac;
		// mfield receives the whole collection, not only the matrix field.
		this.mfield = coll;
	}

	@Disabled("Rational does not support NaN")
	@Override
	public void testMatNaN() {
	}

	@Override
	public MatrixI buildMatrix(Object[][] o) throws EvaluationException {
		int n = o.length;
		// The width comes from the first row. An empty outer array throws here, a shorter later
		// row throws in the loop, and extra elements in a longer row are ignored.
		int m = o[0].length;
		Rational[][] drs = new Rational[n][m];
		for (int r = 0; r < n; r++)
			for (int c = 0; c < m; c++) {
				Number d = (Number) o[r][c];
				// A non-Number element fails the cast above with ClassCastException.
				drs[r][c] = rationalValue(d);
			}
		return mfac.newMatrix(drs);
	}

	@Override
	public VectorI buildVector(Object... o) throws EvaluationException {
		int n = o.length;
		Rational[] drs = new Rational[n];
		for (int r = 0; r < n; r++) {
			Number d = (Number) o[r];
			drs[r] = rationalValue(d);
		}
		return mfac.newVector(drs);
	}

	@Override
	protected Object getNumber(double d) {
		return rationalValue(d);
	}

	@Override
	protected Object getNumber(String s) throws ParseException {
		return numf.createNumber(s);
	}

}
