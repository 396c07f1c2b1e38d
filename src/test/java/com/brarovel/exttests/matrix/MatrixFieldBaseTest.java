/*
 * Tests a matrix field, a matrix factory and a number factory, both by calling them directly and
 * by having a Jep instance parse and evaluate matrix expressions. The fields mfield, mfac, numf
 * and jep are never assigned here, so an extending class has to set all four before any test runs.
 * buildMatrix and buildVector turn plain Java arrays into matrix and vector objects: each element
 * goes through numf.createNumber on its string form, and the result goes to mfac. checkMatrix and
 * checkValue parse and evaluate an expression, then compare the result with the expected value.
 * Depending on the overload, that comparison uses mfield.eq, plain equals, or element-by-element
 * tolerance. Variables added or assigned through jep stay in it, so later expressions in the same
 * test can use them.
 */
package com.brarovel.exttests.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.parser.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public abstract class MatrixFieldBaseTest {

	/**
	 * Only whether DO_NOT_PRINT_TESTS exists is checked, not its value, so even an empty setting
	 * turns printing off.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

	protected MatrixFieldI mfield;
	protected MatrixFactoryI mfac;
	protected NumberFactory numf;

	/**
	 * checkValue compares results with assertEquals, so comparison operators in the evaluator must
	 * return objects equal to these; they are protected and non-final, so an extending class can
	 * replace them.
	 */
	protected Object myFalse = Boolean.FALSE, myTrue = Boolean.TRUE;  

	protected Jep jep;

	/**
	 * Both lines are gated separately on PRINT_RESULTS, so nothing at all is printed when it is
	 * false.
	 */
	protected void printTestHeader(String str) {
		if(PRINT_RESULTS) System.out.println("\n\n"+ 
				"------------------------------------------------------------------------");
		if(PRINT_RESULTS) System.out.println("Running \""+str+"\"\n");
	}

	/**
	 * Worked values: x*x is the matrix product, [[1*1+2*3, 1*2+2*4],[3*1+4*3, 3*2+4*4]] =
	 * [[7,10],[15,22]], not element-wise squaring.
	 */
	@Test
	public void testMatrixOps() throws Exception {


		printTestHeader("List operations");
		// The assignments store x and y in jep and evaluate to the assigned matrix, so later
		// expressions in this test can refer to them.
		this.checkMatrix("x=[[1,2],[3,4]]",buildMatrix(new Object[][] 
				{ {1d,2d},{3d,4d}}));
		this.checkMatrix("y=[[6,2],[8,4]]",buildMatrix(new Object[][] 
				{ {6d,2d},{8d,4d}}));
		this.checkMatrix("x+x",buildMatrix(new Object[][] 
				{ {2d,4d},{6d,8d}}));
		this.checkMatrix("x-x",buildMatrix(new Object[][] 
				{ {0d,0d},{0d,0d}}));
		this.checkMatrix("x*2",buildMatrix(new Object[][] 
				{ {2d,4d},{6d,8d}}));
		this.checkMatrix("2*x",buildMatrix(new Object[][] 
				{ {2d,4d},{6d,8d}}));
		this.checkMatrix("y/2",buildMatrix(new Object[][] 
				{ {3d,1d},{4d,2d}}));
		this.checkMatrix("-x",buildMatrix(new Object[][] 
				{ {-1d,-2d},{-3d,-4d}}));
		this.checkMatrix("x*x",buildMatrix(new Object[][] 
				{ {7d,10d},{15d,22d}}));


		// det(x) = 1*4 - 2*3 = -2 and trace(x) = 1 + 4 = 5; checkValue without tolerance needs an
		// exact Double match.
		this.checkValue("det(x)", getNumber("-2"));
		this.checkValue("trace(x)",getNumber("5"));
		this.checkMatrix("trans(x)",buildMatrix(new Object[][] 
				{ {1d,3d},{2d,4d}}));

		jep.addVariable("u",buildVector(2d,3d,4d));
		jep.addVariable("v",buildVector(5d,6d,7d));

		// u.v is the dot product 2*5 + 3*6 + 4*7 = 56, and ^^ is the cross product (3*7-4*6,
		// 4*5-2*7, 2*6-3*5) = (-3, 6, -3).
		this.checkValue("u.v", getNumber(56), 1e-9);
		this.checkMatrix("u ^^ v", buildVector(-3d,6d,-3d));

		// Matrix equality is element-wise: x*2 and x+x match in every element, while x*3 does not.
		this.checkValue("x*2 == x+x", myTrue);
		this.checkValue("x*3 == x+x", myFalse);
		this.checkValue("x*2 != x+x", myFalse);
		this.checkValue("x*3 != x+x", myTrue);

		this.checkValue("u == v", myFalse);
		this.checkValue("u != v", myTrue);

		// Multiplying two vectors gives their 3x3 outer product, for example row 1 = 2*(5,6,7) =
		// (10,12,14).
		this.checkMatrix("u * v", buildMatrix(new Object[][] 
				{  { 10d,12d,14d }, { 15d,18d,21d}, {20d,24d,28d}}));

		this.checkMatrix("u + v", buildVector(7d,9d,11d));

		this.checkMatrix("u - v", buildVector(-3d,-3d,-3d));

		this.checkMatrix("-v", buildVector(-5d,-6d,-7d));


		this.checkMatrix("2* u", buildVector(4d,6d,8d));

		this.checkMatrix("u*2", buildVector(4d,6d,8d));

		this.checkMatrix("u/2", buildVector(1d, 1.5, 2d));

		this.checkMatrix("u/2", buildVector(1d, 1.5, 2d));

		this.checkMatrix("u/2", buildVector(1d, 1.5, 2d));

		// A vector on the right acts as a column: [1*3+2*5, 3*3+4*5] = [13,29]; on the left it
		// acts as a row: [3*1+5*3, 3*2+5*4] = [18,26].
		this.checkMatrix("x*[3,5]", buildVector(13d, 29d));
		this.checkMatrix("[3,5]*x", buildVector(18d, 26d));
	}

	@Test
	public void testIdentity() throws Exception {
		this.checkMatrix("id(2)",buildMatrix(new Object[][] 
				{ {1d,0d},{0d,1d}}));
		// zeroMat takes rows then columns, so (2,3) gives two rows of three zeros.
		this.checkMatrix("zeroMat(2,3)",buildMatrix(new Object[][] 
				{ {0d,0d,0d},{0d,0d,0d}}));


	}

    @Test
	public void testTranspose() throws Exception {
		// The Integer entries become strings such as "1" before numf.createNumber sees them, so
		// the element type is whatever the number factory creates.
		final MatrixI m = buildMatrix(new Object[][] 
				{ {1,2},{3,4}});
		final Object tr = mfield.trans(m);
		Assertions.assertTrue(equalsMatrix(tr,buildMatrix(new Object[][]
				{ {1,3},{2,4}})));

		final VectorI v = buildVector(1,2,3,4);
		final Object ctr = mfield.trans(v);
		// Transposing a vector gives a result that mfield.eq treats as equal to the original
		// vector.
		Assertions.assertTrue(equalsMatrix(ctr,v));

	}

    @Test
	public void testMatZero() throws JepException {

		// -0d becomes the string "-0.0" before createNumber; the checks below require that zero
		// and negative zero compare as equal elements.
		jep.addVariable("v0",buildVector(0d,-0d));
		this.checkValue("v0==v0", myTrue);
		this.checkValue("v0==-v0", myTrue);

		this.checkValue("v0!=v0", myFalse);
		this.checkValue("v0!=-v0", myFalse);
	}

    @Test
	public void testSolve() throws JepException 
	{
		// The expected solution (2,3,-1) satisfies A: 2*2+1*3-1*(-1) = 8, -3*2-1*3+2*(-1) = -11,
		// -2*2+1*3+2*(-1) = -3.
		jep.addVariable("A", buildMatrix(
				new Object[][] { {2d,1d,-1d}, {-3d,-1d,2d}, {-2d,1d,2d}}));
		jep.addVariable("B", buildVector(8d,-11d,-3d));
		this.checkValue("det(A)", getNumber(-1d),1e-9);
		this.checkMatrix("solve(A,B)", buildVector(2d,3d,-1d),1e-9);
		this.checkMatrix("inv(A)", buildMatrix(new Object[][] 
				{ {4d,3d,-1d},{-2d,-2d,1d},{5d,4d,-1d}}),1e-9);

		jep.addVariable("X", buildMatrix(new Object[][] {{1d,2d},{3d,4d}}));
		jep.addVariable("b2", buildMatrix(new Object[][] {{5d,6d},{7d,8d}}));
		this.checkValue("det(X)", getNumber(-2d),1e-9);
		this.checkMatrix("inv(X)", buildMatrix(new Object[][] {{-2d,1d},{1.5,-0.5}}),1e-9);
		// A matrix right-hand side is solved column by column: inv(X)*b2 = [[-2*5+1*7,
		// -2*6+1*8],[1.5*5-0.5*7, 1.5*6-0.5*8]] = [[-3,-4],[4,5]].
		this.checkMatrix("solve(X,b2)",buildMatrix(new Object[][] {{-3d,-4d},{4d,5d}}),1e-9);

		jep.addVariable("B23", buildMatrix(new Object[][] {{5d,6d,7d},{8d,9d,10d}}));
		// The right-hand side can have more columns than X; the result keeps X's row count and
		// B23's column count, giving 2x3.
		this.checkMatrix("solve(X,B23)",buildMatrix(new Object[][] {{-2d,-3d,-4d},{3.5,4.5,5.5}}),1e-9);

		jep.addVariable("A4", buildMatrix(
				new Object[][] { {0d,2d,3d,4d}, {5d,6d,7d,8d}, {9d,10d,11d,12d}, {13d,14d,15d,0d}}));
		
		this.checkValue("det(A4)", getNumber(-64d),1e-9);
		this.checkMatrix("inv(A4)", buildMatrix(new Object[][] 
				{ {-1d,2d,-1d,0d},{2d,-6.8125,3.875,-0.0625},{-1d,4.625,-2.75,0.125},{0d,-0.0625,0.125,-0.0625}}),1e-9);


	}

	
	/**
	 * equalsMatrix with a tolerance asserts inside for matrix and vector pairs, so a mismatch
	 * there fails with its own message before the assertion here runs.
	 */
	public void checkMatrix(String expr, Object osol, double tol) throws JepException {
		final Node node = jep.parse(expr);
		final Object obj = jep.evaluate(node);
		final boolean res = equalsMatrix(osol,obj,tol);
		Assertions.assertTrue(res, "Expected " + osol + " found " + obj);
		if(PRINT_RESULTS) System.out.println("Success "+expr + " result: "+obj);
	}



	
	@Test
	public void testSize() throws JepException {
		jep.parse("m1 = [[1,2,3],[4,5,6]]");
		jep.evaluate();

		// size of a matrix is a vector of rows then columns, while size of a vector is a single
		// number.
		this.checkMatrix("size(m1)", buildVector(2,3));

		this.checkValue("size([1,2,3,4,5,6,7,8])", getNumber("8") );

		// Builds the text "size([1,2,...,300])" so that the parser has to handle a long list
		// literal; the loop starts at 2 because the 1 is already in the prefix.
		StringBuilder sb = new StringBuilder("size([1");
		for(int i=2; i<=300; i++) {
			sb.append(",");
			sb.append(i);
		}
		sb.append("])");

		this.checkValue(sb.toString(), getNumber("300") );

		sb = new StringBuilder("size([1");
		for(int i=2; i<=500; i++) {
			sb.append(",");
			sb.append(i);
		}
		sb.append("])");
		this.checkValue(sb.toString(), getNumber("500") );
	}


	
	@Test
	public void testEle() throws JepException {

		Assertions.assertTrue(jep.getParser() instanceof ConfigurableParser,
				"The configurable parser must be used for 2D array indexing");

		jep.parse("m1 = [[1,2,3],[4,5,6]]");
		jep.evaluate();

		// Indexing is one-based: m1[1] is the first row, and m1[2][3] is the second row's third
		// element.
		this.checkMatrix("m1[1]", buildVector(1,2,3));

		this.checkValue("m1[2][3]", getNumber("6"));

		jep.parse("v = [4,5,6]");
		jep.evaluate();



		this.checkValue("v[2]", getNumber("5"));

		// Assigning to an element evaluates to the assigned value and changes m1 in place inside
		// jep, as the next check shows.
		this.checkValue("m1[2][3]=7", getNumber("7"));
		this.checkMatrix("m1", buildMatrix(new Object[][] {{1,2,3},{4,5,7}}));

		// A whole row can be replaced by assigning a vector of matching length to m1[1].
		this.checkMatrix("m1[1]=[8,9,10]", buildVector(8,9,10));
		this.checkMatrix("m1", buildMatrix(new Object[][] {{8,9,10},{4,5,7}}));

		this.checkValue("v[3]=7", getNumber("7"));
		this.checkMatrix("v", buildVector(4,5,7));

	}

	@Test
	public void testMatrixEquality() throws Exception {
		/* Test equality and comparison between lists */

		jep.parse("m1 = [[1,2,3],[4,5,6]]");
		jep.evaluate();

		this.checkValue("m1 == [[1,2,3],[4,5,6]]", myTrue);
		this.checkValue("m1 != [[1,2,3],[4,5,6]]", myFalse);

		// Operands with different shapes compare as unequal and do not raise an error.
		this.checkValue("m1 == [[1,2],[3,4],[5,6]]", myFalse);
		this.checkValue("m1 != [[1,2],[3,4],[5,6]]", myTrue);

		//Test that only the elements of matrices are compared
		this.checkValue("m1 == [[1,2,3],[7,5,6]]", myFalse);
		this.checkValue("m1 != [[1,2,3],[7,5,6]]", myTrue);

		this.checkValue("m1 == [[1,2,3,4],[7,5,6,8]]", myFalse);
		this.checkValue("m1 != [[1,2,3,4],[7,5,6,8]]", myTrue);

		this.checkValue("m1 == [[1,2],[7,5]]", myFalse);
		this.checkValue("m1 != [[1,2],[7,5]]", myTrue);

		this.checkValue("m1 == [[1,2,3],[4,5,6],[7,8,9]]", myFalse);
		this.checkValue("m1 != [[1,2,3],[4,5,6],[7,8,9]]", myTrue);

		this.checkValue("m1 == [[1,2,3]]", myFalse);
		this.checkValue("m1 != [[1,2,3]]", myTrue);

		jep.parse("v1 = [1,2,3,4]");
		jep.evaluate();

		this.checkValue("v1 == [1,2,3,4]", myTrue);
		this.checkValue("v1 != [1,2,3,4]", myFalse);

		this.checkValue("v1 != [1,2,3]", myTrue);
		this.checkValue("v1 == [1,2,3]", myFalse);

		this.checkValue("v1 != [1,2,3,4,5]", myTrue);
		this.checkValue("v1 == [1,2,3,4,5]", myFalse);

		//test different matrix types
		this.checkValue("v1 == m1",myFalse);
		this.checkValue("v1 != m1",myTrue);
		this.checkValue("m1 == v1",myFalse);
		this.checkValue("m1 != v1",myTrue);


		//test mixed comparison between matrices and numbers
		this.checkValue("v1 == 4",myFalse);
		this.checkValue("v1 != 4",myTrue);
		this.checkValue("4 == v1",myFalse);
		this.checkValue("4 != v1",myTrue);
		this.checkValue("4 == m1",myFalse);
		this.checkValue("4 != m1",myTrue);


		jep.evaluate(); //empty the stack and leave as in original state
	}





	@Test
	public void testMatNaN() throws JepException {


		// MAX_VALUE and MIN_VALUE stay finite, so each element equals itself and the vector must
		// compare equal to itself.
		jep.addVariable("vInf",buildVector(Double.MAX_VALUE,Double.MIN_VALUE));
		jep.addVariable("mSwap",buildMatrix(new Object[][] { {0d,1d},{1d,0d}}));

		// these should work even with max and min doubles
		jep.addVariable("mx",Double.MAX_VALUE);
		jep.addVariable("mn",Double.MIN_VALUE);
		this.checkValue("vInf==vInf", myTrue);
		this.checkValue("vInf!=vInf", myFalse);

		jep.addVariable("vNaN",buildVector(Double.NaN,Double.NaN));
		// One NaN element makes == false and != true, matching Java's own double rules asserted
		// just below.
		this.checkValue("vNaN==vNaN", myFalse);
		this.checkValue("vNaN!=vNaN", myTrue);

		final double d1Nan = Double.NaN;
		Assertions.assertFalse(d1Nan==d1Nan);
		Assertions.assertTrue(d1Nan!=d1Nan);

		final VectorI vInfInf = buildVector(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);

		// Infinities equal themselves, so a vector of +Inf and -Inf is equal to itself.
		Assertions.assertTrue(mfield.eq(vInfInf,vInfInf).booleanValue());
		Assertions.assertFalse(mfield.ne(vInfInf,vInfInf).booleanValue());

		final VectorI vInfNan = buildVector(Double.POSITIVE_INFINITY, Double.NaN);

		Assertions.assertFalse(mfield.eq(vInfNan,vInfNan).booleanValue());
		Assertions.assertTrue(mfield.ne(vInfNan,vInfNan).booleanValue());

		final MatrixI mInfNan = buildMatrix(new Object[][] { {1d,2d},{Double.NaN,3d}});

		// The NaN rule also holds for matrices: a single NaN element makes the whole matrix
		// unequal to itself.
		Assertions.assertFalse(mfield.eq(mInfNan,mInfNan).booleanValue());
		Assertions.assertTrue(mfield.ne(mInfNan,mInfNan).booleanValue());

	}


	/**
	 * Autoboxes to Double so that results compare exactly under assertEquals; it is protected, so
	 * an extending class can override it to match its own number type.
	 */
	protected Object getNumber(double d) {
		return d;
	}

	public MatrixI buildMatrix(Object[][] arr) throws EvaluationException, ParseException {
		int rows = arr.length;
		// The column count comes from the first row, so an empty outer array throws, a shorter
		// later row throws ArrayIndexOutOfBoundsException, and extra entries in a longer row are
		// ignored.
		int cols = arr[0].length;
		Object[][] oarr = new Object[rows][cols];
		for(int i=0; i<rows; i++) {
			for(int j=0; j<cols; j++) {
				// Each element goes through toString first: Integer 1 becomes "1" and Double 1d
				// becomes "1.0", and numf decides the resulting type.
				oarr[i][j] = numf.createNumber(arr[i][j].toString());
			}
		}
		return mfac.newMatrix(oarr);
	}


	/**
	 * Works like buildMatrix for a single dimension; an empty argument list passes an empty array
	 * to newVector.
	 */
	public VectorI buildVector(Object ...arr) throws EvaluationException, ParseException {
		Object[] oarr = new Object[arr.length];
		for(int i=0; i<arr.length; i++) {
			oarr[i]=numf.createNumber(arr[i].toString());
		}
		return mfac.newVector(oarr);
	}

	protected Object getNumber(String s) throws ParseException {
		// Double.valueOf reports bad text with NumberFormatException, not the declared
		// ParseException.
		return Double.valueOf(s);
	}

	/**
	 * Parses and evaluates an expression using the parser and
	 * compares the result with the expected answer using the matrix field's equality.
	 * 
	 * An assertion is made that the result equals the given value.
	 * 
	 * @param expr The expression as a string
	 * @param osol The expected answer 
	 * @throws JepException Any exceptions thrown by the parser or evaluator
	 */
	public void checkMatrix(String expr, Object osol) throws JepException {
		final Node node = jep.parse(expr);
		final Object obj = jep.evaluate(node);
		// This overload has no tolerance, so it delegates to mfield.eq and needs exact element
		// equality.
		final boolean res = equalsMatrix(osol,obj);
		Assertions.assertTrue(res, "Expected " + osol + " found " + obj);
		if(PRINT_RESULTS) System.out.println("Success "+expr + " result: "+obj);
	}

	/**
	 * Parses and evaluates an expression using the parser and
	 * compares the result using equals with the expected answer.
	 * 
	 * An assertion is made that the result equals the given value.
	 * 
	 * @param expr The expression as a string
	 * @param osol The expected answer, can be null
	 * @throws JepException Any exceptions thrown by the parser or evaluator
	 */
	public void checkValue(String expr, Object osol) throws JepException {
		final Node node = jep.parse(expr);
		final Object obj = jep.evaluate(node);
		// assertEquals uses equals, so the result must be of the same class as osol; a Double
		// expected value does not match an Integer result.
		Assertions.assertEquals(osol, obj);
	}

	/**
	 * Parses and evaluates an expression using the parser and
	 * compares the result using the given tolerance
	 * 
	 * If they are not equal an assertion is made showing both values
	 * 
	 * @param expr The expression as a string
	 * @param osol The expected answer 
	 * @throws JepException Any exceptions thrown by the parser or evaluator
	 */
	public void checkValue(String expr, Object osol, double tolerance) throws JepException {
		final Node node = jep.parse(expr);
		final Object obj = jep.evaluate(node);
		// The returned boolean is ignored, because equalsEle signals a mismatch by throwing an
		// assertion error.
		equalsEle(osol,obj,tolerance);
	}

	public boolean equalsMatrix(Object val1, Object val2) throws EvaluationException {
		return mfield.eq(val1, val2);
	}

	public boolean equalsEle(Object val1, Object val2, double tol) {
		// The tolerance applies only when both values are Double; any other pair, including Double
		// against another number type, must be exactly equal.
		if(val1 instanceof Double && val2 instanceof Double) {
			Assertions.assertEquals(((Double)val1).doubleValue(), ((Double)val2).doubleValue(), tol);
		} else {
			Assertions.assertEquals(val1, val2);
		}
		// Always returns true; a mismatch surfaces only as an assertion failure thrown above.
		return true;
	}


	public boolean equalsMatrix(Object val1, Object val2, double tol) throws EvaluationException {
		if((val1 instanceof MatrixI) && (val2 instanceof MatrixI)) {
			final MatrixI xm = (MatrixI) val1;
			final MatrixI ym = (MatrixI) val2;
			// Dimensions are checked first, so the loops below cannot index past either object;
			// after that check, xm's rows and ym's columns cover the whole shape.
			Assertions.assertEquals(xm.getDimensions(), ym.getDimensions());
			for(int i=0; i<xm.getNRows(); i++) {
				for(int j=0; j<ym.getNCols(); j++) {
					equalsEle(xm.getEle(i, j),ym.getEle(i, j), tol);
				}
			}
			return true;
		}
		if((val1 instanceof VectorI) && (val2 instanceof VectorI)) {
			final VectorI x1 = (VectorI) val1;
			final VectorI y1 = (VectorI) val2;
			Assertions.assertEquals(x1.getDimensions(), y1.getDimensions());
			for(int i=0; i<x1.getNEles(); i++) {
				equalsEle(x1.getEle(i),y1.getEle(i),tol);
			}
			return true;
		}
		// Mixed or non-matrix pairs, such as a matrix against a vector or two numbers, fall back
		// to exact mfield.eq without tolerance.
		return this.equalsMatrix(val1,val2);
	}


	@Test
	public void test_solve_with_invalid_argument_throw_exceptions()  throws EvaluationException {
		// solve accepts only a matrix first argument with a matrix or vector second argument, as
		// in testSolve; every other pairing below must throw EvaluationException.
		MatrixI m3 = mfac.identity(3);
		VectorI v3 = mfac.zeroVec(3);
		Object num = numf.getOne();

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(m3, num));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(v3, m3));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(v3, v3));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(v3, num));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(num, m3));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(num, v3));

		Assertions.assertThrows(EvaluationException.class,()->mfield.solve(num, num));
	}

	@Test
	public void test_inv_of_non_square_matrix_throws() throws Exception {
		// Like det, inv takes only a square matrix: a 2x3 matrix must not give a 2x2 inverse.
		final MatrixI m23 = buildMatrix(new Object[][] {{1,2,3},{4,5,6}});
		Assertions.assertThrows(EvaluationException.class,()->mfield.inv(m23));
	}
	

    @Test
	public void testMismatched_returns_null() throws EvaluationException {


		// Unlike solve and inv, unsupported operand pairings here return null rather than
		// throwing.
		final MatrixI m3 = mfac.identity(3);
		final VectorI v3 = mfac.zeroVec(3);
		final Object num = numf.getOne();

		//add
		assertEquals(null,mfield.add(m3, v3));
		assertEquals(null,mfield.add(m3, num));
		assertEquals(null,mfield.add(v3, m3));
		assertEquals(null,mfield.add(v3, num));
		assertEquals(null,mfield.add(num, m3));
		assertEquals(null,mfield.add(num, v3));

		//subtract
		assertEquals(null,mfield.sub(m3, v3));
		assertEquals(null,mfield.sub(m3, num));
		assertEquals(null,mfield.sub(v3, m3));
		assertEquals(null,mfield.sub(v3, num));
		assertEquals(null,mfield.sub(num, m3));
		assertEquals(null,mfield.sub(num, v3));

		//div
		assertEquals(null,mfield.div(m3, v3));
		assertEquals(null,mfield.div(v3, v3));
		assertEquals(null,mfield.div(m3, m3));

		//dot
		assertEquals(null,mfield.dot(m3, v3));
		assertEquals(null,mfield.dot(m3, num));
		assertEquals(null,mfield.dot(v3, m3));
		assertEquals(null,mfield.dot(v3, num));
		assertEquals(null,mfield.dot(num, m3));
		assertEquals(null,mfield.dot(num, v3));

		//cross
		assertEquals(null,mfield.cross(m3, v3));
		assertEquals(null,mfield.cross(m3, num));
		assertEquals(null,mfield.cross(v3, m3));
		assertEquals(null,mfield.cross(v3, num));
		assertEquals(null,mfield.cross(num, m3));
		assertEquals(null,mfield.cross(num, v3));

		//pow
		assertEquals(null,mfield.pow(m3, m3));
		assertEquals(null,mfield.pow(v3, v3));
		assertEquals(null,mfield.pow(m3, v3));
		assertEquals(null,mfield.pow(m3, num));
		assertEquals(null,mfield.pow(v3, m3));
		assertEquals(null,mfield.pow(v3, num));
		assertEquals(null,mfield.pow(num, m3));
		assertEquals(null,mfield.pow(num, v3));

		//lt
		assertEquals(null,mfield.lt(m3, m3));
		assertEquals(null,mfield.lt(v3, v3));
		assertEquals(null,mfield.lt(m3, v3));
		assertEquals(null,mfield.lt(m3, num));
		assertEquals(null,mfield.lt(v3, m3));
		assertEquals(null,mfield.lt(v3, num));
		assertEquals(null,mfield.lt(num, m3));
		assertEquals(null,mfield.lt(num, v3));

		//gt
		assertEquals(null,mfield.gt(m3, m3));
		assertEquals(null,mfield.gt(v3, v3));
		assertEquals(null,mfield.gt(m3, v3));
		assertEquals(null,mfield.gt(m3, num));
		assertEquals(null,mfield.gt(v3, m3));
		assertEquals(null,mfield.gt(v3, num));
		assertEquals(null,mfield.gt(num, m3));
		assertEquals(null,mfield.gt(num, v3));

		//le
		assertEquals(null,mfield.le(m3, m3));
		assertEquals(null,mfield.le(v3, v3));
		assertEquals(null,mfield.le(m3, v3));
		assertEquals(null,mfield.le(m3, num));
		assertEquals(null,mfield.le(v3, m3));
		assertEquals(null,mfield.le(v3, num));
		assertEquals(null,mfield.le(num, m3));
		assertEquals(null,mfield.le(num, v3));

		//ge
		assertEquals(null,mfield.ge(m3, m3));
		assertEquals(null,mfield.ge(v3, v3));
		assertEquals(null,mfield.ge(m3, v3));
		assertEquals(null,mfield.ge(m3, num));
		assertEquals(null,mfield.ge(v3, m3));
		assertEquals(null,mfield.ge(v3, num));
		assertEquals(null,mfield.ge(num, m3));
		assertEquals(null,mfield.ge(num, v3));

		//det
		assertEquals(null,mfield.det(num));
		assertEquals(null,mfield.det(v3));

		//trace
		assertEquals(null,mfield.trace(num));
		assertEquals(null,mfield.trace(v3));

		//trans
		assertEquals(null,mfield.trans(num));
	}
    
    @Test
	public void testDuplicate() throws EvaluationException, ParseException {
		MatrixI ma1 = buildMatrix(new Object[][] { { 1, 2},{3, 4}});
		// duplicate has to return a separate object of the same class whose elements are equal
		// under mfield.eq.
		MatrixI ma2 = mfac.duplicate(ma1);
		assertEquals(ma1.getClass(),ma2.getClass());
		assertNotSame(ma1,ma2);
		assertEquals(true,mfield.eq(ma1,ma2));

		VectorI v1 = buildVector(1,2,3,4);
		VectorI v2 = mfac.duplicate(v1);
		assertEquals(v1.getClass(),v2.getClass());
		assertNotSame(v1,v2);
		assertEquals(true,mfield.eq(v1,v2));
	}
    
    @Test
    public void testLightWeightComponents() {
    	// The light-weight instances are checked only for being non-null and castable to the
    	// expected interfaces.
    	MatrixFactoryI mf = (MatrixFactoryI) mfac.getLightWeightInstance();
    	MatrixFieldI mfld = (MatrixFieldI) mfield.getLightWeightInstance();
    	NumberFactory nf = (NumberFactory) numf.getLightWeightInstance();
    	
    	Assertions.assertNotNull(mf);
    	Assertions.assertNotNull(mfld);
    	Assertions.assertNotNull(nf);
    }
    
    @Test
    public void test_serialization_of_vectors_and_matrices() throws Exception {
    	VectorI vi1 = buildVector(1,2,3);
    	MatrixI ma1 = buildMatrix(new Object[][] { { 1, 2},{3, 4}});
    	
    	// Write to serialized bytes
    	ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(outByteStream);
		// Objects are read back in the same order they were written, and the casts at the read
		// calls depend on that order.
		out.writeObject(vi1);
		out.writeObject(ma1);
		out.close();
		byte[] serializedBytes = outByteStream.toByteArray();
    	
		// Read back from serialized bytes
		ByteArrayInputStream inByteStream = new ByteArrayInputStream(serializedBytes);
		ObjectInputStream inObjectStream = new ObjectInputStream(inByteStream);
		VectorI vi2 = (VectorI) inObjectStream.readObject();
		MatrixI ma2 = (MatrixI) inObjectStream.readObject();
		inObjectStream.close();
		
		// Check values are equals
		assertEquals(vi1,vi2);
		assertEquals(ma1,ma2);
    }
}
