/*
 * Tests a Jep built on matrix operator and function tables over an object matrix factory and a
 * simple matrix field. It checks vector and matrix arithmetic, comparisons, matrix functions,
 * element access and list statistics. setUp creates the factory, the field, both tables, the Jep
 * inherited from CPTest and a DimensionVisitor tied to that Jep. valueTest and valueTestString
 * first work out each expression's dimensions from the parse tree, then check them against the
 * dimensions of the evaluated result before comparing values. buildVector, buildMatrix and
 * checkVector are overridden so that tests inherited from CPTest produce and check matrix-package
 * types.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.functions.MatrixAdd;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.ObjectVector;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementProduct;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.extensions.statistical.Median;
import com.brarovel.extensions.statistical.Mode;
import com.brarovel.extensions.statistical.SortElements;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Variable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jeptests.system.CPTest;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class MatrixTest extends CPTest {
    /**
     * True unless the environment variable DO_NOT_PRINT_TESTS is set, to any value including an
     * empty one; it controls only console output, never whether an assertion runs.
     */
    public static final boolean PRINT_RESULTS =  
	System.getenv("DO_NOT_PRINT_TESTS")==null;

    /**
     * Null until setUp runs; the field, both tables and the build helpers all use this one
     * factory, so test values and evaluated values are created by the same factory.
     */
    protected MatrixFactoryI mfact = null;
    
    /**
     * Gives the element arithmetic for the tables and the statistics functions, and the eq used by
     * myAssertEquals.
     */
    protected MatrixFieldI mfield=null;
    
    /**
     * Computes an expression's dimensions from its parse tree without evaluating it; it is tied to
     * the Jep made in setUp, so it must be rebuilt whenever jep is replaced.
     */
    protected DimensionVisitor dimv;
	/**
	 * The order matters: the field needs the factory, both tables need the factory and field, and
	 * the DimensionVisitor needs the finished Jep. The extra functions are added afterwards to the
	 * same table instance that was handed to the Jep.
	 */
	@Override @BeforeEach
    public void setUp() {
    	
    	// Numeric literals come out as Double, which is why expected values throughout are written
    	// as 1.0 rather than 1.
    	DoubleNumberFactory dnf = new DoubleNumberFactory();
        mfact = new ObjectMatrixFactory();
    	mfield = new SimpleMatrixField(mfact);
    	
        MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
        MatrixFunctionTable ft  = new MatrixFunctionTable(mfact,mfield); 

        jep = new Jep(new StandardConfigurableParser(),ot,ft, dnf);
        // Undeclared names such as x, a and b are created on first assignment, so tests can write
        // x=[[1,2],[3,4]] without declaring x.
        jep.setAllowUndeclared(true);
        jep.setAllowAssignment(true);
        jep.setImplicitMul(true);
        
        dimv = new DimensionVisitor(jep);
        
        // Add some new functions
        ft.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN, mfield));
        ft.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX, mfield));
        ft.addFunction("range", new ElementMinMax(ElementMinMax.Type.RANGE, mfield));
        // avg and mean are two names for the same Mean operation.
        ft.addFunction("avg", new Mean(mfield));
        ft.addFunction("mean", new Mean(mfield));
        ft.addFunction("vsum", new ElementSum(mfield));
        ft.addFunction("vprod", new ElementProduct(mfield));
        ft.addFunction("median", new Median(mfield));
        ft.addFunction("mode", new Mode(mfield));
        ft.addFunction("count", new Count(mfield));
        // The boolean passed here is given as it stands; none of the tests in this class call
        // sort.
        ft.addFunction("sort", new SortElements(true, mfield));
    }

	/** Set shiftzero version of the Ele perfomer in the Test Jep object. */
    @Override
    protected void setShiftZeroElePfmc() {
    	// Prints the class name of the Ele performer being replaced, before the swap.
    	if(PRINT_RESULTS)System.out.println(jep.getOperatorTable().getEle().getPFMC().getClass().getCanonicalName());
    	// The true argument selects zero-based indexing, as testEleUnitShiftZero shows: index [0]
    	// picks the first row.
    	jep.getOperatorTable().getEle()
    		.setPFMC(new MatrixEle(mfact, mfield, true));
    }

	@Override
	@Test
	public void testListFunctions() throws Exception {
		printTestHeader("List functions");

		// The assignment's result is compared as text with the toString of a matrix built through
		// the same factory.
		valueTestString("x=[[1,2],[3,4]]", buildMatrix(
			new Object[]{1.0,2.0},
			new Object[]{3.0,4.0}
			).toString());
		valueTestString("min(x)","1.0");
		valueTestString("max(x)","4.0");
		// Worked: 1+2+3+4 = 10, so vsum is 10.0 and avg is 10/4 = 2.5.
		valueTestString("avg(x)","2.5");
		valueTestString("vsum(x)","10.0");

		// The empty vector is added directly, not parsed. avg, min and max must fail on it, while
		// vsum returns the empty sum 0.0.
		jep.addVariable("y", new ObjectVector(new Object[]{}));
		valueTestFail("avg(y)");
		valueTestFail("min(y)");
		valueTestFail("max(y)");
		valueTestString("vsum(y)","0.0");
		
		// Worked: the sum is 135, so the mean is 135/9 = 15. 13 appears four times, so it is the
		// mode. Sorted, the list is 13,13,13,13,14,14,16,18,21, so the fifth value 14 is the
		// median. The range is 21-13 = 8.
		valueTestString("a=[13, 18, 13, 14, 13, 16, 14, 21, 13]",
				buildVector(13., 18., 13.,14.,13.,16.,14.,21.,13. ).toString() );
		valueTestString("mean(a)","15.0");
		valueTestString("mode(a)","13.0");
		valueTestString("median(a)","14.0");
		valueTestString("range(a)","8.0");
		
		// Worked: the mean is 14/4 = 3.5. The median averages the middle pair, (2+4)/2 = 3. The
		// range is 7-1 = 6. No value repeats, so mode gives NaN.
		valueTestString("b=[1, 2, 4, 7]", buildVector(1.,2.,4.,7.).toString());
		valueTestString("mean(b)","3.5");
		valueTestString("median(b)","3.0");
		valueTestString("range(b)","6.0");
		valueTestNaN("mode(b)");
	}
	
	/**
	 * Routed through mfact so that inherited tests compare against ObjectVector-style values, not
	 * the base class's own types.
	 */
	@Override
	protected VectorI buildVector(Object ... o) throws Exception {
		return mfact.newVector(o);
	}

	@Override
	protected MatrixI buildMatrix(Object[]... o) throws Exception {
		return mfact.newMatrix(o);
	}


	@Override
    public void checkVector(Object[] o1, Object o2) throws EvaluationException {
        assert o2 instanceof VectorI;
        VectorI v2 = (VectorI) o2;
        // The vector is copied into an array of exactly getNEles slots and compared element by
        // element with the expected array.
        Assertions.assertArrayEquals(o1, v2.toArray(new Object[v2.getNEles()]));
    }

    // we override this because we must use the MatrixField to test equality
	@Override
    protected void myAssertEquals(String expr, Object expected, Object actual
    			) throws EvaluationException {
    	// Vectors and matrices are compared with the field's eq, which can return null; null
    	// counts as not equal. On a mismatch, assertEquals runs first to give a diff message. If
    	// the objects happen to be equal by equals, the following fail still reports the
    	// field-level difference.
    	if (expected instanceof VectorI || expected instanceof MatrixI) {
    		Boolean b = mfield.eq(expected,actual);
        	if(PRINT_RESULTS && (b==null || !b)) {
        		System.out.println("Error: '"+expr+"' is '"+actual+"' should be '"+expected+"'");
        	}
        	if (b==null || !b) {
        		Assertions.assertEquals(expected, actual, "<"+expr+">");
				Assertions.fail("<"+expr+">" +expected+"!="+actual);
        	}
	        if(PRINT_RESULTS) System.out.println("Success: value of \""+expr+"\" is " + actual);
    	} else {
	        // For scalars and strings, plain equals decides the result; the message is printed
	        // only when printing is enabled.
	        if(PRINT_RESULTS && !expected.equals(actual)) {
	            System.out.println("Error: '"+expr+"' is '"+actual+"' should be '"+expected+"'");
	        }
	           Assertions.assertEquals(expected, actual, "<" + expr + ">");
	        if(PRINT_RESULTS) System.out.println("Success: value of \""+expr+"\" is " + actual);
	    }
	}    
    @Test
    public void testSimpleVector() throws Exception {
        Object oact = calcValue("[1,2]");
        Assertions.assertTrue(oact instanceof VectorI, "[1, 2] is VectorI ");
        // The element count is checked with the inherited comparison, while the Double elements go
        // through this class's override.
        super.myAssertEquals("[1, 2] dim ", 2, ((VectorI)oact).getNEles());
        myAssertEquals("[1, 2] ele 1 ", 1.0, ((VectorI)oact).getEle(0));
        myAssertEquals("[1, 2] ele 2 ", 2.0, ((VectorI)oact).getEle(1));
    }
	
    @Test
    public void testAdd() throws Exception {
        // Expected values are produced by calcValue, so both sides are the same matrix type and
        // carry comparable dimensions.
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] + [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[[-4,4,6],[-2,2,6],[4,0,-2]]"));
        valueTest("[[4,1],[2,-1]]+[[4,1],[2,-1]]",
        		calcValue("[[8,2],[4,-2]]"));
        valueTest("[4,1,2,-1]+[1,1,1,1]",
        		calcValue("[5,2,3,0]"));
        
        // Test using functions
        jep.addFunction("ADD", new MatrixAdd(mfield));
        // MatrixAdd is registered under the name ADD, so the function form must match the +
        // operator.
        valueTest("ADD([[4,1],[2,-1]],[[4,1],[2,-1]])",
        		calcValue("[[8,2],[4,-2]]"));
        valueTest("ADD([4,1,2,-1],[1,1,1,1])",
        		calcValue("[5,2,3,0]"));
    }
    
    @Test
    public void testSub() throws Exception {
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] - [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[[0,0,0],[0,0,0],[0,0,0]]"));
        valueTest("[[4,1],[2,-1]]-[[4,1],[2,-1]]",
        		calcValue("[[0,0],[0,0]]"));
        valueTest("[4,1,2,-1]-[1,1,1,1]",
        		calcValue("[3,0,1,-2]"));
    }
    
    @Test
    public void testNeg() throws Exception {
    	// This result is discarded; the assertions below do not depend on it.
    	calcValue("[[1,2],[3,4]]");
        valueTest("-[4,1,2,-1]",
        		calcValue("[-4,-1,-2,1]"));
        valueTest("-[[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[[2,-2,-3],[1,-1,-3],[-2,0,1]]"));
        valueTest("-[[4,1],[2,-1]]",
        		calcValue("[[-4,-1],[-2,1]]"));
    }
    
    @Test
    public void testEq() throws Exception {
        valueTest("[4,1,0,-1] == [4,1,0,-1]",
        		myTrue);
        valueTest("[[4,1],[2,-1]] == [[4,1],[2,-1]]",
        		myTrue);
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] == [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		myTrue);
        // -0 and 0 must compare as equal inside vectors and matrices.
        valueTest("[[-2,2,3],[-1,1,3],[2,-0,-1]] == [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		myTrue);
        valueTest("[[4,1],[2,-0]] == [[4,1],[2,0]]",
        		myTrue);
        valueTest("[4,1,2,-0] == [4,1,2,0]",
        		myTrue);
        
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] == [[-2,2,3],[-1,1,3],[2,0,7]]",
        		myFalse);
        valueTest("[[4,1],[2,-1]] == [[4,1],[2,7]]",
        		myFalse);
        valueTest("[4,1,2,-1] == [1,1,1,7]",
        		myFalse);
    }
    
    @Test
    public void testNeq() throws Exception {
        valueTest("[[4,1],[2,-1]] != [[4,1],[2,-1]]",
        		myFalse);
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] != [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		myFalse);
        valueTest("[4,1,2,-1] != [4,1,2,-1]",
        		myFalse);
        valueTest("[[-2,2,3],[-1,1,3],[2,-0,-1]] != [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		myFalse);
        valueTest("[[4,1],[2,-0]] != [[4,1],[2,0]]",
        		myFalse);
        valueTest("[4,1,2,-0] != [4,1,2,0]",
        		myFalse);
        
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] != [[-2,2,3],[-1,1,3],[2,0,7]]",
        		myTrue);
        valueTest("[[4,1],[2,-1]] != [[4,1],[2,7]]",
        		myTrue);
        valueTest("[4,1,2,-1] != [1,1,1,7]",
        		myTrue);
        // Operands of different shapes, 3x3 against 2x2, are simply unequal, so != gives true.
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] != [[4,1],[2,-1]]",
        		myTrue);
    }
    
    @Test
    public void testMul() throws Exception {
        // Worked entry (1,1): (-2)(-2) + 2(-1) + 3(2) = 4-2+6 = 8.
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] * [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[[8,-2,-3],[7,-1,-3],[-6,4,7]]"));
        valueTest("[[4,1],[2,-0]] * [[4,1],[2,0]]",
        		calcValue("[[18,4],[8,2]]"));
        
        valueTest("5*[[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[[-10,10,15],[-5,5,15],[10,0,-5]]"));
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]]*5",
        		calcValue("[[-10,10,15],[-5,5,15],[10,0,-5]]"));
        valueTest("5*[[4,1],[2,-0]]",
        		calcValue("[[20,5],[10,0]]"));

        // Matrix times column: row 1 is -2*1 + 2*(-2) + 3*3 = 3, row 2 is -1-2+9 = 6, and row 3 is
        // 2+0-3 = -1.
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]] * [1,-2,3]",
        		calcValue("[3,6,-1]"));
        // Row vector times matrix: column 1 is 1*(-2) + (-2)(-1) + 3*2 = 6, column 2 is 2-2+0 = 0,
        // and column 3 is 3-6-3 = -6.
        valueTest("[1,-2,3] * [[-2,2,3],[-1,1,3],[2,0,-1]]",
        		calcValue("[6,0,-6]"));

        valueTest("5*[4,1,2,-1]",
        		calcValue("[20,5,10,-5]"));
        valueTest("[4,1,2,-1]*5",
        		calcValue("[20,5,10,-5]"));
    }
    
    @Test
    public void testDiv() throws Exception {
        // Dividing by 0.2 is the same as multiplying by 5, so the expected values match those in
        // testMul.
        valueTest("[[-2,2,3],[-1,1,3],[2,0,-1]]/0.2",
        		calcValue("[[-10,10,15],[-5,5,15],[10,0,-5]]"));
        valueTest("[[4,1],[2,-0]]/0.2",
        		calcValue("[[20,5],[10,0]]"));
        valueTest("[4,1,2,-1]/0.2",
        		calcValue("[20,5,10,-5]"));
    }
    
    @Test
    public void testMod() throws Exception {
    	try
    	{
    		// Vector modulo must throw a JepException. Assertions.fail throws an assertion error,
    		// which this catch does not trap, so reaching fail fails the test.
    		valueTest("[4,1,2,1] % 2", calcValue("[0,1,0,1]"));
    		Assertions.fail("Mod of vector should not work");
    	}
    	catch (JepException e)
    	{
    		if (PRINT_RESULTS)	System.out.println("Matrix testMod failed as expected");
    	}
    }
    
    @Test
    public void testDet() throws Exception {
        // Worked 3x3 determinant: -2(1*-1 - 3*0) - 2(-1*-1 - 3*2) + 3(-1*0 - 1*2) = 2+10-6 = 6.
        // For the 2x2 case, 4*(-1) - 1*2 = -6.
        valueTest("det([[-2,2,3],[-1,1,3],[2,0,-1]])", 6.0);
        valueTest("det([[4,1],[2,-1]])", -6.0);
    }
    
    @Test
    public void testTrace() throws Exception {
        // The trace sums the diagonal: -2+1-1 = -2, and 4-1 = 3.
        valueTest("trace([[-2,2,3],[-1,1,3],[2,0,-1]])", -2.0);
        valueTest("trace([[4,1],[2,-1]])", 3.0);
    }
    
    @Test
    public void testTrans() throws Exception {
        valueTest("trans([[-2,2,3],[-1,1,3],[2,0,-1]])",
        		calcValue("[[-2,-1,2],[2,1,0],[3,3,-1]]"));
        valueTest("trans([[4,1],[2,-1]])",
        		calcValue("[[4,2],[1,-1]]"));
    }

    @Test
    public void testId() throws Exception {
        valueTest("id(3)",
        		calcValue("[[1,0,0],[0,1,0],[0,0,1]]"));
        valueTest("id(2)",
        		calcValue("[[1,0],[0,1]]"));
        // id(r,c) gives r rows and c columns with ones on the leading diagonal, so a non-square
        // result has a row or column of zeros.
        valueTest("id(2,3)",
        		calcValue("[[1,0,0],[0,1,0]]"));
        valueTest("id(3,2)",
        		calcValue("[[1,0],[0,1],[0,0]]"));
        valueTest("zeroVec(3)",
        		calcValue("[0,0,0]"));
        valueTest("zeroVec(2)",
        		calcValue("[0,0]"));
        valueTest("zeroMat(2,3)",
        		calcValue("[[0,0,0],[0,0,0]]"));
        valueTest("zeroMat(3,2)",
        		calcValue("[[0,0],[0,0],[0,0]]"));
        		
    }
    
    @Test
    public void testSize() throws Exception {
        // size returns [rows, columns] as a vector.
        valueTest("size([[1,0,0],[0,1,0],[0,0,1]])",
        		calcValue("[3,3]"));
        valueTest("size([[1,0],[0,1]])",
        		calcValue("[2,2]"));
        valueTest("size([[1,0,0],[0,1,0]])",
        		calcValue("[2,3]"));
        valueTest("size([[1,0],[0,1],[0,0]])",
        		calcValue("[3,2]"));
    }

    @Test
    public void testMatrixArrayAccess() throws Exception {
    	printTestHeader("Testing multidim array access");
    	valueTestString("b=[[1,2,3],[4,5,6]]", "[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0]]");
    	// Indices start at one, so b[2][3] is row 2, column 3, which is 6.
    	valueTest("b[2][3]",6.0);
    	
    	valueTestString("x=[[1,2],[3,4]]", "[[1.0, 2.0], [3.0, 4.0]]");
    	valueTest("x[2][1]",3.0);
    }

    @Test
    public void testMatrixSetElement() throws Exception {
    	printTestHeader("Testing multidim array access");
    	valueTestString("b=[[1,2,3],[4,5,6]]", "[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0]]");
    	
    	valueTestString("x=[[1,2],[3,4]]", "[[1.0, 2.0], [3.0, 4.0]]");
    	// Assigning to an element returns the assigned value and changes x in place, as the next
    	// check shows.
    	valueTest("x[2][1]=5",5.0);
    	valueTestString("x", "[[1.0, 2.0], [5.0, 4.0]]");

    	
    	valueTestString("x=[[1,2,3],[4,5,6],[7,8,9]]", "[[1.0, 2.0, 3.0], [4.0, 5.0, 6.0], [7.0, 8.0, 9.0]]");
    	valueTest("x[2][3]=-1",-1.0);
    	valueTestString("x", "[[1.0, 2.0, 3.0], [4.0, 5.0, -1.0], [7.0, 8.0, 9.0]]");
    }


	@Override
	@Test
	public void testMultiDimArrayPrint() throws Exception {
		printTestHeader("Testing printing of multidim array printing");
		// Indices are written with .0 because numbers parse as Double, so printing the parsed tree
		// reproduces the text exactly.
		String expr = "x[2.0][1.0]";
		Node node = jep.parse(expr);
		Assertions.assertEquals(expr,jep.toString(node));		
	} 

    
    /**
     * Disabled with an empty body, so the inherited depth-3 version does not run here.
     */
    @Override
    @Test  @Disabled("Test for Tensors not relevant for Matrix package")
    public void testDepth3ArrayAccess() {}
    
    @Override
    @Test  @Disabled("Test for Tensors not relevant for Matrix package")
    public void testDepth3ArrayAccessShiftZero() {}	
	
	@Override
	@Test
	public void testEleUnit() throws Exception {
        // Assumes the default performer is an Ele; setShiftZeroElePfmc replaces it only in
        // testEleUnitShiftZero.
        Ele ele = (Ele) jep.getOperatorTable().getEle().getPFMC();
    	NodeFactory nf = jep.getNodeFactory();
    	
    	MatrixI v = buildMatrix(new Object[]{11.,12.},new Object[]{13.,14.});
    	
    	// A one-element index selects a whole row, [1] gives [11,12]. Two elements select one
    	// entry, [1,2] gives 12. Three indices on a 2D matrix must throw an EvaluationException.
    	VectorI o1 = buildVector(1.);
		Object ob = ele.eval(new Object[]{v,o1});
		myAssertEquals("Ele[vec]",buildVector(11.,12.),ob);
    	
    	VectorI o2 = buildVector(1.,2.);
		Object oc = ele.eval(new Object[]{v,o2});
		myAssertEquals("Ele[vec]",12.,oc);

    	VectorI o3 = buildVector(1.,2.,1.);
		try {
			ele.eval(new Object[]{v,o3});
			Assertions.fail("Ele[vec] error should have been thrown");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)System.out.println("Ele[vec] expected exception caught "+e);
		}
    	
		// Do set tests :
		final Variable var = jep.addVariable("x", v);
		/* Set value */
		ASTFunNode n1 = nf.buildFunctionNode("ELE",ele,nf.buildVariableNode(var),
				nf.buildConstantNode(o2)); // n1 = ELE(x,[1,2])
		// Sets through the node ELE(x,[1,2]) with the Jep's evaluator, so entry (1,2) of the
		// matrix held in x becomes 15.
		ele.set(jep.getEvaluator(), n1, 15.0);
		myAssertEquals("Ele[vec]",buildMatrix(new Object[]{11.,15.},new Object[]{13.,14.}),var.getValue());
		
		/* Set vector */
		ASTFunNode n2 = nf.buildFunctionNode("ELE",ele,nf.buildVariableNode(var),
				nf.buildConstantNode(o1)); // n2 = ELE(x,[1])
		// Setting with a one-element index writes a whole row: row 1 becomes the vector [1,2].
		ele.set(jep.getEvaluator(), n2, o2);
		myAssertEquals("Ele[vec]",buildMatrix(new Object[]{1.,2.},new Object[]{13.,14.}),var.getValue());
		
	}

	@Test
	public void testEleUnitShiftZero() throws Exception {
		// Must run before the performer is fetched, otherwise the one-based Ele would be tested.
		setShiftZeroElePfmc();
        Ele ele = (Ele) jep.getOperatorTable().getEle().getPFMC();
    	NodeFactory nf = jep.getNodeFactory();
    	
    	MatrixI v = buildMatrix(new Object[]{11.,12.},new Object[]{13.,14.});
    	
    	// The same cases as testEleUnit with every index lowered by one: [0] is the first row and
    	// [0,1] is entry 12.
    	VectorI o1 = buildVector(0.);
		Object ob = ele.eval(new Object[]{v,o1});
		myAssertEquals("Ele[vec]",buildVector(11.,12.),ob);
    	
    	VectorI o2 = buildVector(0.,1.);
		Object oc = ele.eval(new Object[]{v,o2});
		myAssertEquals("Ele[vec]",12.,oc);

    	VectorI o3 = buildVector(0.,1.,0.);
		try {
			ele.eval(new Object[]{v,o3});
			Assertions.fail("Ele[vec] error should have been thrown");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)System.out.println("Ele[vec] expected exception caught "+e);
		}
    	
		// Do set tests :
		final Variable var = jep.addVariable("x", v);
		/* Set value */
		ASTFunNode n1 = nf.buildFunctionNode("ELE",ele,nf.buildVariableNode(var),
				nf.buildConstantNode(o2)); // n1 = ELE(x,[0,1])
		ele.set(jep.getEvaluator(), n1, 15.0);
		myAssertEquals("Ele[vec]",buildMatrix(new Object[]{11.,15.},new Object[]{13.,14.}),var.getValue());
		
		/* Set vector */
		ASTFunNode n2 = nf.buildFunctionNode("ELE",ele,nf.buildVariableNode(var),
				nf.buildConstantNode(o1)); // n2 = ELE(x,[0])
		// The vector written here is o2, which is [0,1], so row 1 becomes [0,1].
		ele.set(jep.getEvaluator(), n2, o2);
		myAssertEquals("Ele[vec]",buildMatrix(new Object[]{0.,1.},new Object[]{13.,14.}),var.getValue());
	}
	
	@Override
	protected void valueTest(String expr, Object expected) throws JepException {
		Node node = jep.parse(expr);
		// Dimensions are computed from the tree before evaluation, then must equal both the
		// evaluated value's dimensions and the expected value's. A wrong result shape therefore
		// fails even when the values would compare as equal.
		Dimensions dims = dimv.visit(node);
		
		Object value = calcValue(node);
		
		Dimensions valDims = DimensionVisitor.getDimByValue(value);
		Dimensions expDims = DimensionVisitor.getDimByValue(expected);
	    Assertions.assertEquals(valDims, dims);
		Assertions.assertEquals(expDims, dims);
		
        myAssertEquals(expr, expected, value);
	}

	@Override
    protected void valueTestString(String expr, String expected) throws Exception
    {
        Node n = jep.parse(expr);
        // Only the static and evaluated dimensions are compared here, because the expected value
        // is a string.
        Dimensions dims = dimv.visit(n);

        Object ob = calcValue(n);

		Dimensions obDims = DimensionVisitor.getDimByValue(ob);

		Assertions.assertEquals(obDims, dims);

        // A null result is passed as it is, since toString cannot be called on it.
        if(ob==null) myAssertEquals(expr,expected,null);
        else myAssertEquals(expr,expected,ob.toString());
    }

}
