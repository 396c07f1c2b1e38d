/*
 * Tests that DimensionVisitor works out the shape of parsed expressions (scalar, vector length, or
 * matrix rows and columns) and stores it as a hook under DIM_KEY on nodes and variables. Each test
 * parses text with an XJep built on double-matrix components, visits the tree, and compares the
 * result with Dimensions constants. A dimension recorded by an earlier assignment in the same test
 * is used by later parses in that test. Further cases check that bad element access or assignment
 * throws, that definitions reading their own target throw, and that hooks survive Java
 * serialization.
 */
package com.brarovel.exttests.matrix;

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
import com.brarovel.jep.Jep;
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

public class DimensionVisitorTest {
	/**
	 * Printing is turned off when the environment variable DO_NOT_PRINT_TESTS is set to any value;
	 * only the nested test reads this flag.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;
	private static final Dimensions TWO_BY_TWO = Dimensions.valueOf(2,2);
	protected XJep jep;
	protected DimensionVisitor dimv;
	protected DoubleMatrixComponents dmc;

	/**
	 * A new jep and visitor are built before each test, so variables and their DIM_KEY hooks from
	 * one test never reach another.
	 */
	@BeforeEach
	public void setUp() {
		dmc = new DoubleMatrixComponents();
		jep = new XJep(dmc,new StandardConfigurableParser());
		// Registering MatrixIf under "if" is what test_if_with_vector_args relies on to give
		// if(cond,A,B) a vector shape.
		jep.addFunction("if",new MatrixIf());
		// The visitor is bound to this jep and reads its variables when resolving names.
		dimv = new DimensionVisitor(jep);
	}

	@Test
	public void testVectorOperations() throws JepException {
		// Visiting the assignment records THREE on U, which the later parses of U.U and U+U depend
		// on.
		Node node = jep.parse("U=[x,x^2,x^3]");
		Dimensions dim = dimv.visit(node);
		assertEquals(Dimensions.THREE, dim);

		// A dot product of two length-3 vectors reduces to a scalar.
		node = jep.parse("U.U");
		dim = dimv.visit(node);

		assertEquals(Dimensions.SCALAR, dim);

		// Element-wise addition keeps the operands' shape.
		node = jep.parse("U+U");
		dim = dimv.visit(node);

		assertEquals(Dimensions.THREE, dim);
	}

	@Test
	public void testMatrixOperations() throws JepException {
		Node node = jep.parse("M=[[x,x^2],[x^3,x^4]]");
		Dimensions dim = dimv.visit(node);

		assertEquals(TWO_BY_TWO, dim);

		node = jep.parse("M+M");
		dim = dimv.visit(node);
		assertEquals(TWO_BY_TWO, dim);

		// A 2x2 matrix times a 2x2 matrix gives 2x2.
		node = jep.parse("M*M");
		dim = dimv.visit(node);
		assertEquals(TWO_BY_TWO, dim);
	}

	// the dimensions of id depend on the values of its arguments
	// ie the constant 2 and 3
	@Test
	public void test_dimension_which_depend_on_constant_arguments() throws JepException {
		Node node = jep.parse("id(2,3)");
		Dimensions dim = dimv.visit(node);
		assertEquals(Dimensions.valueOf(2,3),dim);
		
		// Swapping the arguments swaps the result, so argument order carries into the order used
		// by Dimensions.valueOf.
		node = jep.parse("id(3,2)");
		dim = dimv.visit(node);
		assertEquals(Dimensions.valueOf(3,2),dim);
	}

	@Test
	public void testSettingGettingVariableDimensions() {
		Variable v = jep.addVariable("v");
		// The static setter stores the shape on the variable itself, with no parse or visit
		// needed.
		DimensionVisitor.setVariableDimensions(v,Dimensions.THREE);
		assertEquals(Dimensions.THREE, DimensionVisitor.getDimensions(v));		
	}
	
	@Test
	public void testSetVariableDimensionsAndOperation() throws JepException {
		Variable v = jep.addVariable("v");
		DimensionVisitor.setVariableDimensions(v,Dimensions.THREE);
		assertEquals(Dimensions.THREE, DimensionVisitor.getDimensions(v));
		// v has neither a value nor an equation, so the dimension set by hand is all the visitor
		// has to go on.
		Node n = jep.parse("v+v");
		Dimensions dim = dimv.visit(n);
		assertEquals(Dimensions.THREE, dim);		
	}
	
	@Test
	public void test_visit_variable_with_equation() throws JepException {
		XVariable v = (XVariable) jep.addVariable("v");
		Node n = jep.parse("[1,2,3]");		
		v.setEquation(n);
		// Visiting a variable follows its equation, and the next asserts show the result is stored
		// on both the variable and the equation node.
		Dimensions dim = dimv.visit(v);
		assertEquals(Dimensions.THREE,dim);
		assertEquals(Dimensions.THREE,DimensionVisitor.getDimensions(v));
		assertEquals(Dimensions.THREE,DimensionVisitor.getDimensions(n));
	}

	@Test
	public void test_if_with_vector_args() throws JepException {
		// A and B get values through evaluate rather than dimensions through visit, yet the
		// assertion below expects the visitor to resolve them as length 3.
		jep.evaluate(jep.parse("A=[1,2,3]"));
		jep.evaluate(jep.parse("B=[1,2,3]"));
		Node n = jep.parse("if(1,A,B)");
		Dimensions dim = dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);
	}

	
	
	@Test
	public void test_visit_variable_with_no_equation_throws() {
		XVariable v = (XVariable) jep.addVariable("v");
				
		// A variable with no equation and no dimension makes visit throw ParseException.
		assertThrows(ParseException.class, ()-> dimv.visit(v),
				"Expected dimv.visit(var) to throw, but it didn't"
				);
	}

	@Test
	public void test_ele() throws JepException {
		Node n = jep.parse("A=[1,2,3]");		
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);
		// One index into a length-3 vector yields a scalar; this needs the THREE recorded for A
		// just above.
		n = jep.parse("A[1]");
		dim =  dimv.visit(n);
		assertEquals(Dimensions.SCALAR,dim);
	}

	@Test
	public void test_ele_when_variable_has_no_dim_throws() throws JepException {
		Node n = jep.parse("A[1]");
		// A was never assigned in this fresh jep, so its shape is unknown and indexing it throws.
		assertThrows(JepException.class, ()-> dimv.visit(n));
	}
	
	@Test
	public void test_set_ele_when_variable_has_no_dim_throws() throws JepException {
		Node n = jep.parse("A[1]=5");
		assertThrows(JepException.class, ()-> dimv.visit(n));
	}
	
	@Test
	public void test_set_ele_with_non_scaler_index_throws() throws JepException {
		Node n = jep.parse("A=[1,2,3]");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);
		// The index is the vector [1,2] rather than a scalar, which visit rejects.
		Node n2 = jep.parse("A[[1,2]]=5");
		assertThrows( JepException.class, ()-> dimv.visit(n2));
	}

	@Test
	public void test_set_ele_with_scaler_variable_throws() throws JepException {
		Node n = jep.parse("A=5");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.SCALAR,dim);
		// A is a scalar, so it cannot be indexed at all.
		Node n2 = jep.parse("A[1]=5");
		assertThrows( JepException.class, ()-> dimv.visit(n2));
	}

	@Test
	public void test_set_ele_with_get_ele_on_rhs() throws JepException {		
		Node n = jep.parse("A=[1,2,3]");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);	
		n = jep.parse("A[1]=A[2]");
		// calcDims is used here instead of visit; both sides are single elements of a length-3
		// vector, so the result is a scalar.
		Dimensions dim2 = dimv.calcDims(n);
		assertEquals(Dimensions.SCALAR,dim2);	
	}

	@Test
	public void test_set_ele_vec_with_wrong_dim_throws() throws JepException {
		Node n = jep.parse("A=[1,2,3]");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);
		// Two indices are one more than a vector allows.
		Node n2 = jep.parse("A[1][2]=5");
		assertThrows( JepException.class, ()-> dimv.visit(n2));
		// An element of a vector holds a scalar, not a length-2 vector.
		Node n3 = jep.parse("A[1]=[3,4]");
		assertThrows( JepException.class, ()-> dimv.visit(n3));
	}
	
	@Test
	public void test_set_ele_vec_matches_rhsdim() throws JepException {
		Node n = jep.parse("A=[1,2,3]");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.THREE,dim);
		n = jep.parse("A[2]=6");		
		dim =  dimv.visit(n);
		assertEquals(Dimensions.SCALAR,dim);		
		// Even after a valid scalar write to an element, writing a vector into an element still
		// throws.
		Node n2 = jep.parse("A[1]=[3,4]"); 
		assertThrows( JepException.class, ()-> dimv.visit(n2));
	}
	
	@Test 
	public void test_chained_assignment() throws JepException {
		// Each variable in the chain is expected to receive the shape of the right-hand side.
		Node n = jep.parse("a=b=c=5");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.SCALAR,dim);	
		assertEquals(Dimensions.SCALAR,jep.getVariable("a").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.SCALAR,jep.getVariable("b").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.SCALAR,jep.getVariable("c").getHook(DimensionVisitor.DIM_KEY));

		n = jep.parse("u=v=w=[5,6]");
		dim =  dimv.visit(n);
		assertEquals(Dimensions.TWO,dim);	
		assertEquals(Dimensions.TWO,jep.getVariable("u").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.TWO,jep.getVariable("v").getHook(DimensionVisitor.DIM_KEY));
		assertEquals(Dimensions.TWO,jep.getVariable("w").getHook(DimensionVisitor.DIM_KEY));

		
		// Each right-hand side reads a variable that the same chain assigns, which has no known
		// shape yet, so visit throws.
		Node n2 = jep.parse("x=y=z=5+x");
		assertThrows(JepException.class,()->dimv.visit(n2));		
		Node n3 = jep.parse("x=y=z=5+y");
		assertThrows(JepException.class,()->dimv.visit(n3));		
		Node n4 = jep.parse("x=y=z=5+z");
		assertThrows(JepException.class,()->dimv.visit(n4));		
	}
	
	@Test
	public void test_set_ele_mat_matches_rhsdim() throws JepException {
		Node n = jep.parse("B=[[1,2],[3,4]]");
		Dimensions dim =  dimv.visit(n);
		assertEquals(Dimensions.valueOf(2,2),dim);	
		// B[1] is a row of length 2, so a scalar does not fit, while [5,6] below does.
		Node n2 = jep.parse("B[1]=5");
		assertThrows(JepException.class,()-> dimv.visit(n2));
		n = jep.parse("B[1]=[5,6]");
		dim = dimv.visit(n);
		assertEquals(Dimensions.TWO,dim);
		Node n3 = jep.parse("B[1]=[[5,6],[7,8]]");
		assertThrows(JepException.class,()-> dimv.visit(n3));
		// Two indices into a 2x2 matrix reach a single scalar element.
		n = jep.parse("B[1][2]=6");
		dim = dimv.visit(n);
		assertEquals(Dimensions.SCALAR,dim);
		Node n4 = jep.parse("B[1][2]=[5,6]");
		assertThrows(JepException.class,()-> dimv.visit(n4));
	}
	
	@Test
	public void test_serialization_of_node_with_dimensions() throws JepException, IOException, ClassNotFoundException {
		// These variables get values but are never visited; the shapes of m and v come from those
		// values.
		jep.addVariable("m", dmc.getMatrixFactory().newMatrix(new Object[][] {{1.,2.},{3.,4.}}));	
		jep.addVariable("v", dmc.getMatrixFactory().newVector(3.,4.));
		Node n = jep.parse("m*v");
		dimv.visit(n);

		// A 2x2 matrix times a length-2 vector gives length 2, and the child nodes carry their own
		// hooks.
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(n));
		assertEquals(TWO_BY_TWO,DimensionVisitor.getDimensions(n.jjtGetChild(0)));
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(n.jjtGetChild(1)));
		
		SerializableExpression sexpr = new SerializableExpression(n);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(sexpr);
		oos.close();

		byte[] buffer = bos.toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		ObjectInputStream ois = new ObjectInputStream(bis);
		sexpr =  (SerializableExpression) ois.readObject();

		// toNode rebuilds the tree against this jep, and the asserts check that every hook came
		// back.
		Node n2 = sexpr.toNode(jep);
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(n2));
		assertEquals(TWO_BY_TWO,DimensionVisitor.getDimensions(n2.jjtGetChild(0)));
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(n2.jjtGetChild(1))); 
	}
	
	@Test
	public void test_serialization_of_variable_with_dimensions() throws JepException, IOException, ClassNotFoundException {		
		Variable m = jep.addVariable("m", dmc.getMatrixFactory().newMatrix(new Object[][] {{1.,2.},{3.,4.}}));	
		Variable v = jep.addVariable("v", dmc.getMatrixFactory().newVector(3.,4.));

		// calcVariableDimensionsByValue reads each value and stores the matching shape on the
		// variable.
		dimv.calcVariableDimensionsByValue(m);
		dimv.calcVariableDimensionsByValue(v);
		
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(v));
		assertEquals(TWO_BY_TWO,DimensionVisitor.getDimensions(m));		
		
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		// The variables themselves are written, and their hooks are checked again on the copies
		// read back.
		oos.writeObject(m);
		oos.writeObject(v);
		oos.close();

		byte[] buffer = bos.toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		ObjectInputStream ois = new ObjectInputStream(bis);
		m =  (Variable) ois.readObject();
		v =  (Variable) ois.readObject();
		
		assertEquals(Dimensions.TWO,DimensionVisitor.getDimensions(v));
		assertEquals(TWO_BY_TWO,DimensionVisitor.getDimensions(m));	
	}
	
	
	@Test 
	public void self_referential_equations_should_be_trapped() throws ParseException {
		Node n = jep.parse("y = y+1");
		// y's equation refers to y, so its shape cannot be settled and visit must throw.
		jep.preprocess(n);
		assertThrows( JepException.class, ()->dimv.visit(n));

	}
	@Test 
	public void self_referential_equations_should_be_trapped_withMDJep() throws ParseException {
		// The same self-reference check is repeated with MDJep and DDimensionVisitor.
		MDJep jep = new MDJep();
		DDimensionVisitor dimv2 = new DDimensionVisitor(jep);
		Node n = jep.parse("y = y+1");
		jep.preprocess(n);
		assertThrows( JepException.class, ()->dimv2.visit(n));
	}
	
	@Nested
	public class VisitTest {
		
		@Test
		public void test_variable_with_no_values_are_assumed_to_be_scalars() throws ParseException {
			// A plain Jep is used; the free variable x has no value, and the visit is expected to
			// treat it as a scalar without any warnings.
			Jep jep = new Jep();
			DimensionVisitor dv = new DimensionVisitor(jep);
			Node n1 = jep.parse("y=x+1");
			dv.visit(n1);
			if(PRINT_RESULTS) dv.getWarnings().forEach(System.out::println);
			assertEquals(0, dv.getWarnings().size());
			assertEquals(Dimensions.SCALAR, jep.getVariable("y").getHook(DimensionVisitor.DIM_KEY));
			assertEquals(Dimensions.SCALAR, n1.getHook(DimensionVisitor.DIM_KEY));
		}
		
	}
}
