package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.If;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Test all the standard functions to ensure they support {@link Number}-type arguments, rather than just <code>double</code>s.
 * For any new functions, please add a test case here.
 */
public class FunctionsSupportNumberTypeArguments {

	/**
	 * Printing is on unless the DO_NOT_PRINT_TESTS environment variable is set, whatever its
	 * value.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	private FunctionTable ft;
	
	/**
	 * A Number subclass the library cannot know about, so a function has to read it through the
	 * Number methods rather than cast it to Double. Its equals is not overridden, so results
	 * returned as MyNumber are converted before comparison. The int and long values truncate
	 * toward zero, so 0.5 gives 0 and -1.0 gives -1.
	 */
	static class MyNumber extends Number {
		private static final long serialVersionUID = 410L;
		double val;
		
		public MyNumber(double val) {
			this.val = val;
		}
		
		public int intValue() {
			return (int)val;
		}
		
		public long longValue() {
			return (long)val;
		}
		
		public float floatValue() {
			return (float)val;
		}
		
		public double doubleValue() {
			return val;
		}
		
		public String toString() {
			return Double.toString(val);
		}
	}

	
	@BeforeEach
	public void setUp() throws Exception {
		ft = new StandardFunctionTable();	
	}

	@Test
	public void test() {
		double[] testVals = {-1.0,0.0,0.5,1.0,5.0};
	
		// One stack is shared by every run, so it is cleared before each push to keep leftovers
		// from a failed run out of the next call.
		Stack<Object> params = new Stack<Object>();
		// Every function in the standard table is visited, so a new function taking one or two
		// arguments is covered without a new case.
		for(Map.Entry<String,PostfixMathCommandI> fn : ft.entrySet()) {
			PostfixMathCommandI pfmc = fn.getValue();
			boolean found = false;

			// Functions with one parameter (x)
			if(pfmc.checkNumberOfParameters(1)) {
				// Only default number of parameters for UnaryFunction nodes
				pfmc.setCurNumberOfParameters(1);
				found = true;

				for (double d : testVals) {
					// d is the double with primitive type
					MyNumber n = new MyNumber(d); // n is the double in custom class type
					
					Object withDouble, withCustomNumClass;
					
					// Test with a double
					params.clear();
					params.add(d);
					try {
						fn.getValue().run(params);
						withDouble = params.pop();
					} catch (EvaluationException ex) {
						// The failure is kept as text. For IllegalParameterException only the
						// class-name prefix has to match. Any other failure must match its full
						// text.
						withDouble = ex.toString();
					}
					
					// Test with the custom Number class
					params.clear();
					params.add(n);
					try {
						fn.getValue().run(params);
						withCustomNumClass = params.pop();
						
						// If the result is a MyNumber instance, convert it back to a double so that the comparison works (as the equals(Object obj) method is not overridden in MyNumber)
						if (withCustomNumClass instanceof MyNumber)
							withCustomNumClass = Double.valueOf(((MyNumber) withCustomNumClass).doubleValue());
						
					} catch (EvaluationException ex) {
						withCustomNumClass = ex.toString();
					}
					
					if (withDouble instanceof String) {
						if (((String) withDouble).startsWith("com.brarovel.jep.functions.IllegalParameterException")) {
							Assertions.assertTrue(((String) withCustomNumClass).startsWith("com.brarovel.jep.functions.IllegalParameterException"));
						}
						else
							Assertions.assertEquals(withCustomNumClass,withDouble);
					}
					else
						Assertions.assertEquals(withCustomNumClass,withDouble);

				}
			}
			else if(pfmc.checkNumberOfParameters(2)) {
				// Functions with two parameters (x and y) arguments

				if (PRINT_RESULTS) {
					// Print some useful feedback
					String msg = "Testing " + fn.getKey()+"(x,y)";
					System.out.println(msg);
				}

				pfmc.setCurNumberOfParameters(2);
				found = true;
				for (double d1 : testVals) {
					for (double d2 : testVals) {
						// d1 and d2 are doubles 
						// n1, n2 are MyNumbers
						MyNumber n1 = new MyNumber(d1); 
						MyNumber n2 = new MyNumber(d2);
						
						Object withDouble, withCustomNumClass;

						// Test for doubles
						params.clear();
						// The arguments are pushed in order, first d1 and then d2.
						params.add(d1);
						params.add(d2);
						try {
							fn.getValue().run(params);
							withDouble = params.pop();
						} catch (EvaluationException ex) {
							// Here the exception object itself is kept, and only its class is
							// compared below.
							withDouble = ex;
						}

						// Test for the MyNumber NumberClass
						params.clear();
						params.add(n1);
						params.add(n2);
						try {
							fn.getValue().run(params);
							withCustomNumClass = params.pop();

							// If the result is a MyNumber instance, convert it back to a double so that the comparison works (as the equals(Object obj) method is not overridden in MyNumber)
							if (withCustomNumClass instanceof MyNumber)
								withCustomNumClass = Double.valueOf(((MyNumber) withCustomNumClass).doubleValue());

						} catch (EvaluationException ex) {
							withCustomNumClass = ex;
						}

						if (withDouble instanceof Exception) {
							// Both runs must fail with the same exception type
							Assertions.assertEquals(withDouble.getClass(),withCustomNumClass.getClass());
						}
						else
							Assertions.assertEquals(withCustomNumClass,withDouble);
					}
				}
			}
			// This is reached only when neither one nor two arguments are accepted.
			if (!found) {
				// Functions not taking one or two parameters are skipped
				if (PRINT_RESULTS)
					System.out.println("Skipped " + fn.getKey());
			}
		}
	}
	
	
	/**
	 * Testing the if(x,y,z) function
	 * @throws JepException
	 */
	@Test
	public void testIfWithCustomNumbers() throws JepException {
		if (PRINT_RESULTS) {
			// Print some useful feedback
			String msg = "Testing if(x,y,z)";
			System.out.println(msg);
		}
		if (PRINT_RESULTS) {
			// Print some useful feedback
			String msg = "Testing if(x,y,z,w)";
			System.out.println(msg);
		}
		
		Jep jep = new Jep();
		
		Evaluator eval = jep.getEvaluator();
		NodeFactory nf = jep.getNodeFactory();
		
		// The constant nodes hold the raw values, so MyNumber reaches the if function unconverted.
		If ifFn = (If) jep.getFunctionTable().getFunction("if");
		
		double[] testVals = {-1.0,0.0,0.5,1.0,5.0};
		// The three results are distinct, so the returned value shows which branch was taken.
		double a = 7;
		double b = 11;
		double c = 13;
		MyNumber aN = new MyNumber(a);
		MyNumber bN = new MyNumber(b);
		MyNumber cN = new MyNumber(c);
		
		
		for (double x : testVals) {
			MyNumber xN = new MyNumber(x);
			// Test for three parameters (x, y, z)
			Object withAllDoubles = ifFn.evaluate(nf.buildFunctionNode("if", ifFn,nf.buildConstantNode(x),nf.buildConstantNode(a),nf.buildConstantNode(b)), eval);
				Object withCustomNumClass = ifFn.evaluate(nf.buildFunctionNode("if", ifFn,nf.buildConstantNode(xN),nf.buildConstantNode(aN),nf.buildConstantNode(bN)), eval);

				// If the result is a MyNumber instance, convert it back to a double so that the comparison works (as the equals(Object obj) method is not overridden in MyNumber)
			if (withCustomNumClass instanceof MyNumber)
				withCustomNumClass = Double.valueOf(((MyNumber) withCustomNumClass).doubleValue());
			Assertions.assertEquals(withAllDoubles,withCustomNumClass);

			// Test for four parameters (w, x, y, z)
			withAllDoubles = ifFn.evaluate(nf.buildFunctionNode("if", ifFn,nf.buildConstantNode(x),nf.buildConstantNode(a),nf.buildConstantNode(b),nf.buildConstantNode(c)), eval);
			withCustomNumClass = ifFn.evaluate(nf.buildFunctionNode("if", ifFn,nf.buildConstantNode(xN),nf.buildConstantNode(aN),nf.buildConstantNode(bN),nf.buildConstantNode(cN)), eval);

			if (withCustomNumClass instanceof MyNumber)
				withCustomNumClass = Double.valueOf(((MyNumber) withCustomNumClass).doubleValue());
			Assertions.assertEquals(withAllDoubles,withCustomNumClass);

		}
	}

	

}
