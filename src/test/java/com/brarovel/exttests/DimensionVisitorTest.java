/*
 * Tests that a dimension visitor works out the shape of parsed expressions (scalar, vector length,
 * or rows by columns) and records it on variables and nodes under DimensionVisitor.DIM_KEY. Before
 * each test, setUp builds a new parser with double-based matrix components and a matrix if
 * function, then binds a visitor to it, so no variables carry over between tests. Within a test,
 * visiting an assignment stores dimensions on the assigned variable, and later expressions in that
 * test read them, so the order of statements matters. Shape mismatches are checked with
 * assertThrows, and serialization tests confirm that stored dimensions survive a byte round trip.
 */
package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixIf;
import com.brarovel.extensions.matrixdiff.DDimensionVisitor;
import com.brarovel.extensions.matrixdiff.MDJep;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.SerializableExpression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfEnvironmentVariable;

@SuppressWarnings("javadoc")
public class DimensionVisitorTest {

	/**
	 * Expected result for the 2x2 matrices built in these tests, such as [[x,x^2],[x^3,x^4]] and
	 * the matrix variable m.
	 */
	private static final Dimensions TWO_BY_TWO = Dimensions.valueOf(2,2);
	/**
	 * Rebuilt by setUp before every test, so variables and their dimension hooks never leak from
	 * one test to another.
	 */
	protected XJep jep;
	protected DimensionVisitor dimv;
	protected DoubleMatrixComponents dmc;
	

	/**
	 * The visitor is created last so it is bound to the parser after the matrix if function has
	 * replaced the default one.
	 */
	@BeforeEach
	protected void setUp() {
		dmc = new DoubleMatrixComponents();
		//--- To work with matricies and vectors
		jep = new XJep(dmc,
				new StandardConfigurableParser());
		//-- attach a matrix version of the if function
		jep.addFunction("if", new MatrixIf());

		dimv = new DimensionVisitor(jep);		
	}

	@Test
	public void testVectorOperations() throws JepException {
		Node n1;
		Dimensions d1;

		// Visiting this assignment stores THREE on U; the next two parses only give vector results
		// because this visit ran first.
		n1 = jep.parse("U=[x,x^2,x^3]");
		d1 = dimv.visit(n1);
		assertEquals(Dimensions.THREE, d1);
		
		// A dot product of a 3-vector with itself collapses to a scalar, while U+U below keeps the
		// operands' shape.
		n1 = jep.parse("U.U");
		d1 = dimv.visit(n1);
		assertEquals(Dimensions.SCALAR, d1);
		
		n1 = jep.parse("U+U");
		d1 = dimv.visit(n1);
		assertEquals(Dimensions.THREE, d1);
		
	}

	@Test
	public void testMatrixOperations() throws JepException {
		Node n1;
		Dimensions d1;
		
		n1 = jep.parse("M=[[x,x^2],[x^3,x^4]]");
		d1 = dimv.visit(n1);
		assertEquals(TWO_BY_TWO, d1);

		n1 = jep.parse("M+M");
		d1 = dimv.visit(n1);
		assertEquals(TWO_BY_TWO, d1);

		// Matrix product takes rows from the left operand and columns from the right, so 2x2 times
		// 2x2 gives 2x2.
		n1 = jep.parse("M*M");
		d1 = dimv.visit(n1);
		assertEquals(TWO_BY_TWO, d1);

	}

	@Test
	public void test_dimension_which_depend_on_constant_arguments() throws JepException {
		Node n1;
		Dimensions d1;

		// Here the shape comes from the values of the constant arguments, not from their
		// dimensions: id(2,3) gives 2x3 and swapping them gives 3x2.
		n1 = jep.parse("id(2,3)");
		d1 = dimv.visit(n1);
		assertEquals(Dimensions.valueOf(2, 3), d1);

		n1 = jep.parse("id(3,2)");
		d1 = dimv.visit(n1);
		assertEquals(Dimensions.valueOf(3, 2), d1);
	}

	@Test
	public void testSettingGettingVariableDimensions() {
		Variable var = jep.addVariable("v");
		// Dimensions are attached straight to the variable, with no value and no expression
		// visited.
		DimensionVisitor.setVariableDimensions(var, Dimensions.THREE);
		assertEquals(Dimensions.THREE, DimensionVisitor.getDimensions(var));
	}
	
	@Test
	public void testSetVariableDimensionsAndOperation() throws JepException {
		Variable var = jep.addVariable("v");
		DimensionVisitor.setVariableDimensions(var, Dimensions.THREE);
		assertEquals(Dimensions.THREE, DimensionVisitor.getDimensions(var));
		
		// v has no value, so v+v can only get THREE from the dimensions stored in the test above.
		Node node = jep.parse("v+v");
		Dimensions resdim =  dimv.visit(node);
		assertEquals(Dimensions.THREE, resdim);
		
	}
	
	@Test
	public void test_visit_variable_with_equation() throws JepException {
		XVariable var = (XVariable) jep.addVariable("v");
		Node vareqn = jep.parse("[1,2,3]");
		var.setEquation(vareqn);
		// Visiting a variable that has an equation works from that equation and stores the result
		// on both the variable and the equation node.
		Dimensions resdim =  dimv.visit(var);
		assertEquals(Dimensions.THREE, resdim);
		Dimensions vardim = DimensionVisitor.getDimensions(var);
		assertEquals(Dimensions.THREE, vardim);
		Dimensions nodedim = DimensionVisitor.getDimensions(vareqn);
		assertEquals(Dimensions.THREE, nodedim);
	} 
	
	@Test
	public void test_if_with_vector_args() throws JepException {
		// These are evaluated, not visited, so A and B hold vector values; the visit of if(1,A,B)
		// still resolves both branches to THREE.
		jep.evaluate(jep.parse("A=[1,2,3]"));
		jep.evaluate(jep.parse("B=[1,2,3]"));
		Node node = jep.parse("if(1,A,B)");
		Dimensions resdim =  dimv.visit(node);
		assertEquals(Dimensions.THREE, resdim);
	}
	
	@Test
	public void test_visit_variable_with_no_equation_throws() {
		XVariable var = (XVariable) jep.addVariable("v");
		// The variable has no equation and no stored dimensions, so visiting it throws
		// ParseException.
		assertThrows(ParseException.class, () -> {
			dimv.visit(var);
		}, "Expected dimv.visit(var) to throw, but it didn't");
	}
	
	@Test
	public void test_ele() throws JepException {
		Node vecnode = jep.parse("A=[1,2,3]");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.THREE, resdim);
		
		// Indexing a 3-vector with a single index selects one element, so the result is scalar.
		Node node = jep.parse("A[1]");
		resdim =  dimv.visit(node);
		assertEquals(Dimensions.SCALAR, resdim);
	}

	@Test
	public void test_ele_when_variable_has_no_dim_throws() throws JepException {
		// A is never assigned in this test, so its dimensions are unknown and indexing it throws.
		// Compare the nested test, where an unvalued x in plain arithmetic is taken as scalar.
		Node node = jep.parse("A[1]");
		assertThrows(JepException.class, () ->
			dimv.visit(node) );
	}

	@Test
	public void test_set_ele_when_variable_has_no_dim_throws() throws JepException {
		Node node = jep.parse("A[1]=5");
		assertThrows(JepException.class, () ->
			dimv.visit(node) );
	}

	@Test
	public void test_set_ele_with_non_scaler_index_throws() throws JepException {
		Node vecnode = jep.parse("A=[1,2,3]");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.THREE, resdim);
		
		// The index [1,2] is itself a vector, and element assignment needs a scalar index, so this
		// throws.
		Node node = jep.parse("A[[1,2]]=5");
		assertThrows(JepException.class, () ->
			dimv.visit(node) );
	}

	@Test
	public void test_set_ele_with_scaler_variable_throws() throws JepException {
		Node vecnode = jep.parse("A=5");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.SCALAR, resdim);
		
		// A was recorded as SCALAR above, and indexing a scalar throws.
		Node node = jep.parse("A[1]=5");
		assertThrows(JepException.class, () ->
			dimv.visit(node) );
	}

	@Test
	public void test_set_ele_with_get_ele_on_rhs() throws JepException {
		Node vecnode = jep.parse("A=[1,2,3]");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.THREE, resdim);
		
		Node node = jep.parse("A[1]=A[2]");
		//should work after first run
		resdim =  dimv.calcDims(node);
		assertEquals(Dimensions.SCALAR, resdim);
	}

	@Test
	public void test_set_ele_vec_with_wrong_dim_throws() throws JepException {
		Node vecnode = jep.parse("A=[1,2,3]");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.THREE, resdim);
		
		// A is one-dimensional, so the second index has nothing to select. Below, A[1] is a scalar
		// slot, so a 2-vector on the right does not fit.
		Node node = jep.parse("A[1][2]=5");
		assertThrows(JepException.class, () ->
			dimv.visit(node) );
		
		Node matnode = jep.parse("A[1]=[3,4]");
		assertThrows(JepException.class, () ->
			dimv.visit(matnode) );
	}

	@Test
	public void test_set_ele_vec_matches_rhsdim() throws JepException {
		Node vecnode = jep.parse("A=[1,2,3]");
		Dimensions resdim =  dimv.visit(vecnode);
		assertEquals(Dimensions.THREE, resdim);
		
		Node node4 = jep.parse("A[2]=6");
		// Assigning a scalar into one element of the vector yields SCALAR.
		resdim =  dimv.visit(node4);
		assertEquals(Dimensions.SCALAR, resdim);

		Node matnode = jep.parse("A[1]=[3,4]");
		assertThrows(JepException.class, () ->
			dimv.visit(matnode) );
	}
	
	@Test
	public void test_chained_assignment() throws JepException {
		
		//---- should work with scalers
		Node scalernode = jep.parse("a=b=c=5");
		// The chain assigns right to left, c=5 first, and each variable in it is given the same
		// dimensions as the right-hand side.
		Dimensions resdim = dimv.visit(scalernode);
		assertEquals(Dimensions.SCALAR, resdim );
		assertEquals(Dimensions.SCALAR, jep.getVariable("a").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.SCALAR, jep.getVariable("b").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.SCALAR, jep.getVariable("c").getHook(DimensionVisitor.DIM_KEY));
		
		// --- should work with vectors
		Node vecnode = jep.parse("u=v=w=[5,6]");
		resdim = dimv.visit(vecnode);
		assertEquals(Dimensions.TWO, resdim );
		assertEquals(Dimensions.TWO, jep.getVariable("u").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.TWO, jep.getVariable("v").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.TWO, jep.getVariable("w").getHook(DimensionVisitor.DIM_KEY));
		
		// The right-hand side reads a variable that the same chain assigns. Each of the three
		// positions is checked and each must throw.
		Node n1 = jep.parse("x=y=z=5+x");		
		assertThrows(JepException.class, () ->
			dimv.visit(n1));

		Node n2 = jep.parse("x=y=z=5+y");		
		assertThrows(JepException.class, () ->
			dimv.visit(n2));
		Node n3 = jep.parse("x=y=z=5+z");		
		assertThrows(JepException.class, () ->
			dimv.visit(n3));

	}
	
	@Test
	public void test_set_ele_mat_matches_rhsdim() throws JepException {
		Node matnode = jep.parse("B=[[1,2],[3,4]]");
		Dimensions resdim =  dimv.visit(matnode);
		assertEquals(Dimensions.valueOf(2,2), resdim);
	
		// For the 2x2 B, B[1] selects a row, which is a 2-vector. A scalar or a 2x2 matrix on the
		// right throws, and [5,6] fits. B[1][2] selects one element, so only a scalar fits.
		Node node1 = jep.parse("B[1]=5");
		assertThrows(JepException.class, () ->
			dimv.visit(node1) );

		Node node2 = jep.parse("B[1]=[5,6]");
		resdim =  dimv.visit(node2);
		assertEquals(Dimensions.TWO, resdim);
	
		Node node3 = jep.parse("B[1]=[[5,6],[7,8]]");
		assertThrows(JepException.class, () ->
			dimv.visit(node3) );

		Node node4 = jep.parse("B[1][2]=6");
		resdim =  dimv.visit(node4);
		assertEquals(Dimensions.SCALAR, resdim);
	
		Node node5 = jep.parse("B[1][2]=[5,6]");
		assertThrows(JepException.class, () ->
			dimv.visit(node5) );
	}
	
	@Test
	public void test_serialization_of_node_with_dimensions() throws JepException, IOException, ClassNotFoundException {
		// The variables get matrix and vector values directly. Visiting m*v works from those
		// values: 2x2 times a 2-vector gives a 2-vector, and each child node keeps its own
		// dimensions.
		jep.addVariable("m",
				dmc.getMatrixFactory().newMatrix(new Object[][] {{1.0,2.0},{3.0,4.0}}));
		jep.addVariable("v", dmc.getMatrixFactory().newVector(3.0, 4.0));
		Node n = jep.parse("m*v");
		dimv.visit(n);
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(n));
		assertEquals(TWO_BY_TWO, DimensionVisitor.getDimensions(n.jjtGetChild(0)));
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(n.jjtGetChild(1)));
		// The node is wrapped, written to bytes, read back and rebuilt against the same parser.
		// The assertions then check that the dimension hooks were restored on the root and on both
		// children.
		SerializableExpression se = new SerializableExpression(n);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(se);
		oos.close();
		byte[] bytes = baos.toByteArray();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		SerializableExpression se2 = (SerializableExpression) ois.readObject();
		Node n2 = se2.toNode(jep);
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(n2));
		assertEquals(TWO_BY_TWO, DimensionVisitor.getDimensions(n2.jjtGetChild(0)));
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(n2.jjtGetChild(1)));

	}
	
	@Test
	public void test_serialization_of_variable_with_dimensions() throws JepException, IOException, ClassNotFoundException {
		Variable m = jep.addVariable("m",
				dmc.getMatrixFactory().newMatrix(new Object[][] {{1.0,2.0},{3.0,4.0}}));
		Variable v = jep.addVariable("v", dmc.getMatrixFactory().newVector(3.0, 4.0));
		// Sets each variable's dimensions from its current value, without parsing or visiting any
		// expression.
		dimv.calcVariableDimensionsByValue(m);
		dimv.calcVariableDimensionsByValue(v);
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(v));
		assertEquals(TWO_BY_TWO, DimensionVisitor.getDimensions(m));
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// Variables are serialized directly and must be read back in the same order they were
		// written.
		oos.writeObject(m);
		oos.writeObject(v);
		oos.close();
		byte[] bytes = baos.toByteArray();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Variable m2 = (Variable) ois.readObject();
		Variable v2 = (Variable) ois.readObject();
		
		assertEquals(Dimensions.TWO, DimensionVisitor.getDimensions(v2));
		assertEquals(TWO_BY_TWO, DimensionVisitor.getDimensions(m2));
	}
	
	/**
	 * Nested tests use the enclosing instance's fields, and JUnit runs the outer setUp before each
	 * one.
	 */
	@Nested
	class TestVisit{	
		@Test
		void test_variable_with_no_values_are_assumed_to_be_scalars() throws ParseException {
			String s1 = "y=x+1";
			Node n1 = jep.parse(s1);
			dimv.visit(n1);
			// Warnings are only printed and never asserted.
			dimv.getWarnings().forEach(System.out::println);

			// x has neither a value nor dimensions, yet the visit succeeds by treating it as
			// scalar. y and the root node both receive SCALAR.
			assertEquals(Dimensions.SCALAR, jep.getVariable("y").getHook(DimensionVisitor.DIM_KEY));
			assertEquals(Dimensions.SCALAR, n1.getHook(DimensionVisitor.DIM_KEY));
		}
		
	}
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	void self_referential_equations_should_be_trapped() throws ParseException{
		String s1 = "y = y+1";
		Node n1 = jep.parse(s1);
		// The expression is preprocessed before visiting. It must throw because the dimensions of
		// y would depend on y itself.
		jep.preprocess(n1);
		assertThrows(JepException.class, ()->dimv.visit(n1));
	}
	
	
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	void self_referential_equations_should_be_trapped_withMDJep() throws ParseException{
		// These locals hide the fields, so this test uses its own differentiating parser and the
		// matching visitor subclass, not the fixtures from setUp.
		MDJep jep = new MDJep();
		DDimensionVisitor dimv = new DDimensionVisitor(jep);
		String s1 = "y = y+1";
		Node n1 = jep.parse(s1);
		jep.preprocess(n1);
		assertThrows(JepException.class, ()->dimv.visit(n1));
	}
}
