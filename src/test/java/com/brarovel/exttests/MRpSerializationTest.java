/*
 * Checks that the matrix reverse-Polish evaluator (MrpEval), its compiled command lists
 * (MrpCommandList) and its variable references (MrpVarRef) survive Java serialization and still
 * evaluate correctly afterwards. Each test parses an expression with Jep, runs the
 * DimensionVisitor on the tree, compiles it with an MrpEval and checks a first result. It then
 * writes the objects to a byte array, reads them back, changes variable values on the copies and
 * checks the new result. Some tests also serialize the Jep instance itself and rebind the copied
 * evaluator with init before evaluating. The valueTest helpers do the same round trip for single
 * expressions, using the shared evaluator built in setUp.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.extensions.matrix.functions.MatrixCross;
import com.brarovel.extensions.matrix.functions.MatrixDot;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.javaops.PostDec;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.JepTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MRpSerializationTest {

	/**
	 * Printing is on unless the environment variable DO_NOT_PRINT_TESTS is defined; its value is
	 * never looked at, only whether getenv finds it.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;
	
	Jep jep;
	/**
	 * Evaluator bound to jep that the valueTest helpers compile with; the helpers evaluate only on
	 * serialized copies of it, never on it directly.
	 */
	MrpEval oldrpe;
	MrpEval newrpe;
	DimensionVisitor dv;
	MatrixFactoryI mfac;
	MatrixFieldI mfield;
	
	/**
	 * JUnit runs this before every test, so each test starts with a fresh Jep, visitor and
	 * evaluator, and functions or variables added by one test never reach another.
	 */
	@BeforeEach
	public void setUp() throws JepException
	{
		DoubleMatrixComponents dmc = new DoubleMatrixComponents();
		mfac = dmc.getMatrixFactory();
		mfield = dmc.getMatrixField();
		
		// Jep is built from the double-matrix components, so parsed vector and matrix literals use
		// the same factory and field as mfac and mfield.
		jep = new Jep(dmc);
		dv = new DimensionVisitor(jep);
		oldrpe = new MrpEval(jep);
		// Round-tripping a freshly built evaluator makes every test fail early if an MrpEval bound
		// to this Jep cannot be serialized.
		newrpe = serialize_deserialize(oldrpe);
	}
	
	/**
	 * Produces a copy of e by writing it to an in-memory stream and reading it back, so the copy
	 * shares no objects with the original. Any failure, such as a non-serializable member or a
	 * missing class, is wrapped in a JepException so the calling test fails with it.
	 */
	@SuppressWarnings("unchecked")
	public <E> E serialize_deserialize(E e) throws JepException	{
        try {
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(e);
            out.close();
            // Get the bytes of the serialized object
            byte[] buf = bos.toByteArray();
            if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
            
            
            // Deserialize from a byte array
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            ObjectInputStream o1 = new ObjectInputStream(bis);
            // The cast to E is erased at run time, so a wrong type only shows up as a
            // ClassCastException at the caller's assignment.
            E e1 = (E)o1.readObject();
            o1.close();
            return e1;
        } catch(Exception e1) {
        	throw new JepException(e1);
        }
	}
	
	@Test
	public void test_simple_with_var() throws JepException, IOException, ClassNotFoundException {
		MrpEval rpe = new MrpEval(jep);
		String str = "1+2*x/4";
		Node n = jep.parse(str);
		// Dimensions are computed on the parse tree before compiling; every test here keeps that
		// order.
		dv.visit(n);
		MrpCommandList mty = rpe.compile(n);
		// With x = 3 the expression gives 1 + 2*3/4 = 1 + 1.5 = 2.5. updateFromJepVariables copies
		// the value set on Jep into the evaluator before evaluating.
		jep.setVariable("x", 3.0);
		rpe.updateFromJepVariables();
		assertEquals(2.5,rpe.evaluate(mty).doubleValue(), 1e-9, str);
		
		MrpVarRef x = rpe.getVarRef("x");
		
		// All three objects go into one stream, so references shared between the evaluator, the
		// command list and the variable reference stay shared after reading.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.writeObject(x);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream o1 = new ObjectInputStream(bis);
        // Objects must be read back in the same order they were written.
        MrpEval re1r = (MrpEval) o1.readObject();
        MrpCommandList mty1 =(MrpCommandList) o1.readObject();
        MrpVarRef x1 = (MrpVarRef) o1.readObject();
        o1.close();

		// The value is set directly through the deserialized reference: 1 + 2*5/4 = 3.5, so the
		// copied command list reads the variable slot of the copied evaluator.
		re1r.setVarValue(x1, 5.0);
        if(PRINT_RESULTS) System.out.println(mty1.toString());
		assertEquals(3.5, re1r.evaluate(mty1).doubleValue(), 1e-9, str);
	}

	@Test
	public void test_simple_with_functions() throws JepException, IOException, ClassNotFoundException {

		MrpEval rpe = new MrpEval(jep);
		// lg(8) is expected to give 3. The test checks that a built-in function call survives the
		// round trip with no variables involved.
		String str = "lg(8)";
		Node n = jep.parse(str);
		dv.visit(n);
		MrpCommandList mty = rpe.compile(n);
		rpe.updateFromJepVariables();
		assertEquals(3.0, rpe.evaluate(mty).doubleValue(), 1e-9, str);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream o1 = new ObjectInputStream(bis);
        MrpEval re1r = (MrpEval) o1.readObject();
        MrpCommandList mty1 =(MrpCommandList) o1.readObject();
        o1.close();
        if(PRINT_RESULTS) System.out.println(mty1);

		assertEquals(3.0, re1r.evaluate(mty1).doubleValue(), 1e-9, str);
        
	}
	
	@SuppressWarnings("deprecation")
	@Test
	public void testSpecialFunctions() throws Exception {
		// Functions are registered on jep before any valueTest call, so the shared oldrpe, which
		// is bound to the same jep, can compile calls to them.
		jep.addFunction("Pi",new JepTest.PiFun());
		jep.addFunction("Square",new JepTest.Square());
		jep.addFunction("Diff",new JepTest.Diff());
		jep.addFunction("Product",new JepTest.Product());
		jep.addFunction("postDec",new PostDec());
		
		jep.addFunction("mypi", new MyNullary());
		jep.addFunction("cube", new MyUnary());
		jep.addFunction("myadd", new MyBinary());
		jep.addFunction("mysum", new MyNaryBinary());
		jep.addFunction("mysum2", new MyNary());

		jep.addFunction("nary", new JepTest.AddFractionsNary());
		jep.addFunction("stack", new JepTest.AddFractionsStack());

		jep.addFunction("dot",new MatrixDot(mfield));
		jep.addFunction("cross",new MatrixCross(mfield));
		
		valueTest("Pi()",Math.PI);
		valueTest("Square(2)",4);
		valueTest("Diff(5,2)",3);
		
		valueTest("Product(1)",1);
		valueTest("Product(1,2)",2);
		valueTest("Product(1,2,3)",6);
		valueTest("Product(1,2,3,4)",24);
		valueTest("Product(1,2,3,4,5)",120);

		// max takes a variable number of arguments; each count from one to five is compiled and
		// round-tripped separately.
		valueTest("max(1)",1);
		valueTest("max(1,2)",2);
		valueTest("max(1,2,3)",3);
		valueTest("max(1,2,3,4)",4);
		valueTest("max(1,2,3,4,5)",5);

		valueTest("mypi()",Math.PI);
		valueTest("cube(3)",27);
		valueTest("myadd(4,2)",6);
		
		// mysum combines its arguments two at a time: 1+2+3+4+5 = 15 for five arguments.
		valueTest("mysum(1)",1);
		valueTest("mysum(1,2)",3);
		valueTest("mysum(1,2,3)",6);
		valueTest("mysum(1,2,3,4)",10);
		valueTest("mysum(1,2,3,4,5)",15);

		valueTest("mysum2(1)",1);
		valueTest("mysum2(1,2)",3);
		valueTest("mysum2(1,2,3)",6);
		valueTest("mysum2(1,2,3,4)",10);
		valueTest("mysum2(1,2,3,4,5)",15);
		
		valueTest("nary(nary(1,2,3,4),nary(5,6,7,8),nary(9,10,11,12),nary(13,14,15,16))",1.7052320379663126,1e-6);
		valueTest("stack(stack(1,2,3,4),stack(5,6,7,8),stack(9,10,11,12),stack(13,14,15,16))",1.7052320379663126,1e-6);

		
		// dot of [1,2] and [3,4] is 1*3 + 2*4 = 11.
		valueTest("dot([1,2],[3,4])",11);
		// The cross product of [1,2,3] and [4,5,6] is (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6, -3).
		// The vector overload of valueTest is used, which also copies jep.
		valueTest("cross([1,2,3],[4,5,6])", (DoubleVector)mfac.newVector(Integer.valueOf(-3),Integer.valueOf(6),Integer.valueOf(-3)));
		
		// The test passes only if one of these three calls throws a JepException. If none does,
		// fail() throws an assertion error, which is not a JepException and is not caught.
		try {
			valueTest("x=6.0",6.0);
			valueTest("postDec(x)",6.0);
			valueTest("x",5.0);
			fail();
		} catch(JepException e) {
			assertFalse(false);
		}
		
	}

	/**
	 * Returns its mutable field x, which starts at pi. The tests change x after compiling to see
	 * which function instance an evaluator actually calls.
	 */
	public static class MyNullary extends NullaryFunction {
		private static final long serialVersionUID = 1L;
		double x = Math.PI;
		public Object eval() {
			return x;
		}
	}
	
	public static class MyUnary extends UnaryFunction {
		private static final long serialVersionUID = 1L;
		public Object eval(Object x) throws EvaluationException {
			// asDouble takes the argument's position, 0 here, along with the value; cube(3)
			// returns 3*3*3 = 27.
			double y = asDouble(0,x);
			return y*y*y;
		}
	}
	
	public static class MyBinary extends BinaryFunction {
		private static final long serialVersionUID = 1L;
		public Object eval(Object x, Object y) throws EvaluationException {
			return asDouble(0,x)+asDouble(1,y);
		}
	}

	public static class MyNaryBinary extends NaryBinaryFunction {
		private static final long serialVersionUID = 1L;
		/**
		 * Accepts any positive number of arguments, while eval itself only adds two values at a
		 * time.
		 */
		public boolean checkNumberOfParameters(int number) {
			return number>0; // accept 1,2,,,
		}
		
		public Object eval(Object x, Object y) throws EvaluationException {
			return asDouble(0,x)+asDouble(1,y);
		}
	}

	public static class MyNary extends NaryFunction {
		private static final long serialVersionUID = 1L;
		/**
		 * Returns false for zero arguments; eval reads param[0] before its loop without checking
		 * the length.
		 */
		public boolean checkNumberOfParameters(int number) {
			return number>0; // accept 1,2,,,
		}
		
		public Object eval(Object[] param) throws EvaluationException {
			double res = asDouble(0,param[0]);
			// Adds the remaining arguments in order, passing each one's position to asDouble.
			for(int i=1; i<param.length; ++i) {
				res += asDouble(i,param[i]);
			}
			
			return res;
		}
	}

	@Test
	public void test_serialization_preserves_variables() throws Exception {
		MyNullary pi = new MyNullary();
		// fun() returns 1 here, so with x = 3 the expression gives 1 + 6/4 = 2.5.
		pi.x = 1;
		jep.addFunction("fun", pi);
		
		MrpEval rpe = new MrpEval(jep);
		String str = "fun()+2*x/4";
		Node n = jep.parse(str);
		dv.visit(n);
		// x is set on Jep before compiling and there is no updateFromJepVariables call, yet the
		// first evaluate still gives 2.5.
		jep.setVariable("x", 3.0);
		MrpCommandList mty = rpe.compile(n);
		MrpVarRef x = rpe.getVarRef("x");
		assertEquals(2.5,rpe.evaluate(mty).doubleValue(), 1e-9, str);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.writeObject(x);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream o1 = new ObjectInputStream(bis);
        MrpEval re1r = (MrpEval) o1.readObject();
        MrpCommandList mty1 =(MrpCommandList) o1.readObject();
        MrpVarRef x1 = (MrpVarRef) o1.readObject();
        o1.close();

		re1r.setVarValue(x1, 5.0);
		// Only the original function object is changed. The copy still gives 1 + 2*5/4 = 3.5, so
		// the deserialized command list holds its own copy of fun with x = 1.
		pi.x = 10.0; // change value of pi
        if(PRINT_RESULTS) System.out.println(mty1);
		assertEquals(3.5, re1r.evaluate(mty1).doubleValue(), 1e-9, str);
		
		// getVariable maps the reference back to a Jep Variable. The name must survive, and
		// looking up "x" on the copy must give a reference equal to the one read from the stream.
		Variable x2 = re1r.getVariable(x1);
		assertEquals("x", x2.getName());
		assertEquals(re1r.getVarRef("x"), x1);
	}

	@Test
	public void test_serialization_preserves_vector_variables() throws Exception {
		
		MrpEval rpe = new MrpEval(jep);
		String v = "y";
		Variable y = jep.addVariable(v);
		// Dimensions are attached to y before getVarRef, so the reference is created as a
		// three-element vector slot.
		DimensionVisitor.setVariableDimensions(y, Dimensions.THREE);
		MrpVarRef y1 = rpe.getVarRef(v);
		// 2 y then gives 2*(5, 6, 7) = (10, 12, 14).
		rpe.setVarValue(y1,5.0,6,7);
		
		String str = "2 y";
		Node n = jep.parse(str);
		dv.visit(n);
		MrpCommandList mty = rpe.compile(n);
		MrpVarRef y2 = rpe.getVarRef("y");
		MrpRes res = rpe.evaluate(mty);
		assertArrayEquals(new double[] { 10.0,12.0,14.0 }, res.toArrayVec(), 1E-9, str);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.writeObject(y2);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream o1 = new ObjectInputStream(bis);
        MrpEval re1r = (MrpEval) o1.readObject();
        MrpCommandList mty1 =(MrpCommandList) o1.readObject();
        MrpVarRef y3 = (MrpVarRef) o1.readObject();
        o1.close();

		// After the round trip the slot takes (1, 2, 3), so the result is (2, 4, 6).
		re1r.setVarValue(y3,1,2,3);
        if(PRINT_RESULTS) System.out.println(mty1);
		MrpRes res1 = re1r.evaluate(mty1);
		assertArrayEquals(new double[]{2,4,6}, res1.toArrayVec(), 1E-9, str);
		
		Variable y4 = re1r.getVariable(y3);
		assertEquals("y", y4.getName());
		assertEquals(re1r.getVarRef("y"), y3);
	}
	
	@Test
	public void test_serialization_preserves_matrix_variables() throws Exception {
		
		MrpEval rpe = new MrpEval(jep);
		String v = "y";
		Variable y = jep.addVariable(v);
		Dimensions twobytwo = Dimensions.valueOf(2,2);
		DimensionVisitor.setVariableDimensions(y, twobytwo);
		MrpVarRef y1 = rpe.getVarRef(v);
		// 2 y on [[1,2],[3,4]] flattens row by row to 2, 4, 6, 8.
		rpe.setVarValue(y1,new double[][] {{1,2},{3,4}});
		
		String str = "2 y";
		Node n = jep.parse(str);
		dv.visit(n);
		MrpCommandList mty = rpe.compile(n);
		MrpVarRef y2 = rpe.getVarRef("y");
		MrpRes res = rpe.evaluate(mty);
		assertArrayEquals(new double[] { 2, 4, 6, 8 }, res.toFlattenedArray(), 1E-9, str);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.writeObject(y2);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream o1 = new ObjectInputStream(bis);
        MrpEval re1r = (MrpEval) o1.readObject();
        MrpCommandList mty1 =(MrpCommandList) o1.readObject();
        MrpVarRef y3 = (MrpVarRef) o1.readObject();
        o1.close();

        // The reference read from the stream keeps its 2x2 dimensions.
        assertEquals(twobytwo, y3.getDims());
		// [[4,3],[2,1]] doubled and flattened row by row gives 8, 6, 4, 2.
		re1r.setVarValue(y3,new double[][] {{4,3},{2,1}});
        if(PRINT_RESULTS) System.out.println(mty1);
		MrpRes res1 = re1r.evaluate(mty1);
		assertArrayEquals(new double[]{8,6,4,2}, res1.toFlattenedArray(), 1E-9, str);
		
		Variable y4 = re1r.getVariable(y3);
        // Hook keys of the original and the copied variable are printed side by side. The
        // dimension hook must be among those on the copy, as the check two lines below shows.
        if(PRINT_RESULTS) System.out.println(y.hookKeys());
        if(PRINT_RESULTS) System.out.println(y4.hookKeys());
		assertEquals("y", y4.getName());
		assertEquals(twobytwo, DimensionVisitor.getDimensions(y4));
		assertEquals(re1r.getVarRef("y"), y3);
	}
	

	@Test
	public void test_serialization_preserves_variables_with_jep() throws Exception {
		MyNullary pi = new MyNullary();
		pi.x = 1;
		jep.addFunction("fun", pi);
		MrpEval oldrpe = new MrpEval(jep);
		String str = "fun()+2*x/4";
		Node n = jep.parse(str);
		dv.visit(n);
		MrpCommandList mty = oldrpe.compile(n);
		// Here x is set after compiling, so updateFromJepVariables is called to pull it into the
		// evaluator before evaluating.
		jep.setVariable("x", 3.0);
		oldrpe.updateFromJepVariables();
		assertEquals(2.5,oldrpe.evaluate(mty).doubleValue(), 1e-9, str);
		MrpVarRef x = oldrpe.getVarRef("x");
		
	    
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        // Jep is written first in the same stream, so objects shared between it and the evaluator
        // keep their links on reading.
        out.writeObject(jep);
        out.writeObject(oldrpe);
        out.writeObject(mty);
        out.writeObject(x);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream in = new ObjectInputStream(bis);
        Jep newjep = (Jep) in.readObject();
        MrpEval newrpe = (MrpEval) in.readObject();
        MrpCommandList newmty =(MrpCommandList) in.readObject();
        MrpVarRef newx = (MrpVarRef) in.readObject();
        in.close();
        // init binds the copied evaluator to the copied Jep; everything below depends on that
        // binding.
        newrpe.init(newjep);

		newrpe.setVarValue(newx, 5.0);
		// The function in the copied Jep's table is a different object from pi (assertNotSame).
		MyNullary newpi = (MyNullary) newjep.getFunctionTable().getFunction("fun");
		assertNotSame(pi,newpi);
		// Setting newpi.x to 11 gives 11 + 2*5/4 = 13.5. Unlike the test without Jep, the rebound
		// evaluator calls the function instance held by the copied Jep.
		newpi.x = 11; // change value of pi
        if(PRINT_RESULTS) System.out.println(newmty);
		assertEquals(13.5, newrpe.evaluate(newmty).doubleValue(), 1e-9, str);
		
		Variable newxv = newrpe.getVariable(newx);
		assertEquals("x", newxv.getName());
		// The Variable found through the evaluator is the very object the copied Jep holds, not an
		// equal copy.
		assertSame(newjep.getVariable("x"),newxv);
		assertEquals(newx, newrpe.getVarRef("x"));
	}

	@Test
	public void test_serialization_preserves_matrix_variables_with_jep() throws Exception {
		MyNullary pi = new MyNullary();
		pi.x = 1;
		jep.addFunction("fun", pi);
		MrpEval rpe = new MrpEval(jep);
		String v = "y";
		DimensionVisitor.setVariableDimensions(jep.addVariable(v), Dimensions.THREE);
		MrpVarRef y = rpe.getVarRef(v);
		// The mixed int and double arguments still give (2, 4, 6) for 2 y.
		rpe.setVarValue(y, 1.0, 2, 3.0);
		
		String str = "2 y";
		Node n = jep.parse(str);
		dv.visit(n);
		MrpCommandList mty = rpe.compile(n);
		MrpRes res = rpe.evaluate(mty);
		assertArrayEquals(new double[] { 2,4,6 }, res.toFlattenedArray(), 1E-9, str);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(jep);
        out.writeObject(rpe);
        out.writeObject(mty);
        out.writeObject(y);
        out.close();
        // Get the bytes of the serialized object
        byte[] buf = bos.toByteArray();
        if(PRINT_RESULTS) System.out.println("Serialize: "+buf.length);
        
        
        // Deserialize from a byte array
        ByteArrayInputStream bis = new ByteArrayInputStream(buf);
        ObjectInputStream in = new ObjectInputStream(bis);
        Jep newjep = (Jep) in.readObject();
        MrpEval newrpe = (MrpEval) in.readObject();
        MrpCommandList newmty =(MrpCommandList) in.readObject();
        MrpVarRef newy = (MrpVarRef) in.readObject();
        in.close();
        newrpe.init(newjep);

		newrpe.setVarValue(newy, 5.0, 6.0, 7.0);
        if(PRINT_RESULTS) System.out.println(newmty);
		MrpRes nres = newrpe.evaluate(newmty);
		// toArray yields boxed values. assertArrayEquals on Object arrays compares with equals, so
		// the elements must be Double 10.0, 12.0, 14.0 and not integers.
		Object[] tres = newrpe.convertToVector(nres).toArray(new Object[3]);
		assertArrayEquals(new Object[] { 10.0,12.0,14.0 }, tres);
	}

	
	private void valueTest(String expr, double val) throws JepException {
		// Uses a tolerance of 1e-9 for exact-valued expressions.
		valueTest(expr, val, 1e-9);
	}
	
	/**
	 * Compiles with oldrpe, then copies the command list and the evaluator in separate streams, so
	 * the two copies share no objects. The copied evaluator is used without init, so the functions
	 * the expression calls must travel inside the serialized objects.
	 */
	private void valueTest(String expr, double val, double err) throws JepException {
		Node n = jep.parse(expr);
		dv.visit(n);
		MrpCommandList mcl = serialize_deserialize(oldrpe.compile(n));
		MrpEval rpe = serialize_deserialize(oldrpe);
		double cval = rpe.evaluate(mcl).doubleValue();
		assertEquals(val, cval, err);
	}

	
	private void valueTest(String expr, DoubleVector val) throws JepException {
		Node n = jep.parse(expr);
		dv.visit(n);
		// The expression is compiled before jep is copied, so the copied Jep already contains
		// anything the compilation added.
		MrpCommandList mcl = oldrpe.compile(n);
		Jep jepred = serialize_deserialize(jep);
		mcl = serialize_deserialize(mcl);
		MrpEval rpe = serialize_deserialize(oldrpe);
		// Binds the copied evaluator to the copied Jep before evaluating, as the tests that
		// serialize Jep do.
		rpe.init(jepred);
		MrpRes res = rpe.evaluate(mcl);
		DoubleVector tres = (DoubleVector) rpe.convertToVector(res);
		// The raw result and the result converted through the Jep matrix factory must both match
		// the expected vector.
		assertArrayEquals(val.toArray(), res.toArrayVec(), 1E-9);
		assertArrayEquals(val.toArray(), tres.toArray(), 1E-9);
	}
}
