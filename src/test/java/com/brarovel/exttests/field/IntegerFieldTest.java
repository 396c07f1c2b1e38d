/*
 * Tests IntegerField on its own and through a FunctionTable of statistical and ad hoc functions,
 * all built on one IntegerField. testAllFun wraps the table in a Jep. It then calls each function
 * by hand on a raw stack for every arity from 0 to 3 that the function accepts, pushing 3 and -5
 * as arguments. It prints the popped result or the failure and makes no assertions. An exception
 * inside a call is caught and printed, so only testSimpleSum checks a value.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.IntegerNumberFactory;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests IntegerField and IntegerNumberFactory
 * 
 * The user defined functions/operators (pow,avg,etc) are not very robust, 
 * no attempt is made to recover from errors, this is for testing, not real use.
 * This highlights the fact that the user-defined operators/functions 
 * should check stack depths before proceeding.
 * EvaluationExceptions should be thrown to indicate how these are performed.
 *
 */
public class IntegerFieldTest {
	//This variable can be modified to turn on/off printing of test outputs
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	/**
	 * Recreated by setUp before each test, so no test sees state left by another.
	 */
	private FieldI f;

	@BeforeEach
	public void setUp() {
		f = new IntegerField();
	}

	@Test
	public void testSimpleSum() throws Exception{
		// The ints are autoboxed to Integer, and assertEquals compares with Integer 3 by equals,
		// so the sum must come back as an Integer, not a Long or Double.
		Object sum = f.add(1, 2);
		Assertions.assertEquals(Integer.valueOf(3), sum);
	}

	@Test
	public void testAllFun() {
		final IntegerField integerField = new IntegerField();
		// A raw Stack, because run pops and pushes plain Objects of any type.
		@SuppressWarnings("rawtypes")
		Stack stack = new Stack();
		FunctionTable ft = new FunctionTable();
		ft.addFunction("avg", new Mean(integerField));
		ft.addFunction("sum", new ElementSum(integerField));
		ft.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN, integerField));
		ft.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX, integerField));
		// pow and mod delegate to the same integerField instance that the statistical functions
		// were built with.
		ft.addFunction("pow", new BinaryFunction(){
			private static final long serialVersionUID = 1L;
			@Override
			public Object eval(Object o1, Object o2) throws EvaluationException {
				return integerField.pow(o1, o2);
			}});
		ft.addFunction("mod", new BinaryFunction(){
			private static final long serialVersionUID = 1L;
			@Override
			public Object eval(Object o1, Object o2) throws EvaluationException {
				return integerField.mod(o1, o2);
			}});
		ft.addFunction("abs", new UnaryFunction(){
			private static final long serialVersionUID = 1L;
			@Override
			public Object eval(Object o) {
				// The cast throws ClassCastException for any non-Integer argument, which the loop
				// below catches and prints. Integer.MIN_VALUE stays negative, because -i overflows
				// back to itself.
				int i = (Integer)o;
				return i>=0?i:-i;
			}});
		ft.addFunction("signum", new UnaryFunction(){
			private static final long serialVersionUID = 1L;
			@Override
			public Object eval(Object o) {
				int i = (Integer)o;
				// Maps positive values to 1, zero to 0 and negatives to -1; for example, -5 gives
				// -1.
				return i>=0?(i>0?1:0):-1;
			}});

		FieldOperatorTable fot = new FieldOperatorTable(integerField);
		Jep j = new Jep(fot, new IntegerNumberFactory(), ft);
		j.reinitializeComponents();
		
		Integer three = 3;
		Integer minusFive = -5;

		// Each entry is tried once for each arity it accepts, so a function taking a variable
		// number of arguments can be run up to four times.
		for(Map.Entry<String,PostfixMathCommandI>ent:ft.entrySet()) {
			PostfixMathCommandI pfmc = ent.getValue();
			// checkNumberOfParameters asks whether the function accepts this many arguments, and
			// setCurNumberOfParameters tells run how many to pop. The stack is cleared first so
			// values left by an earlier failed call are not read as arguments.
			if(pfmc.checkNumberOfParameters(0)) {
				pfmc.setCurNumberOfParameters(0);
				stack.clear();
				try {
					pfmc.run(stack);
					// A result that is not an Integer, or an empty stack, throws here and is
					// reported as a failure rather than failing the test.
					int i = (Integer)stack.pop();
					
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"()="+i);
				}catch(Exception e) {
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"() failed:"+e);
				}
			}
			if(pfmc.checkNumberOfParameters(1)) {
				pfmc.setCurNumberOfParameters(1);
				stack.clear();
				stack.push(three);
				try {
					pfmc.run(stack);
					int i = (Integer)stack.pop();
					
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3)="+i);
				}catch(Exception e) {
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3) failed:"+e);
				}
			}
			if(pfmc.checkNumberOfParameters(2)) {
				pfmc.setCurNumberOfParameters(2);
				stack.clear();
				// -5 is pushed first and 3 second, so 3 is on top when run pops.
				stack.push(minusFive);
				stack.push(three);
				try {
					pfmc.run(stack);
					int i = (Integer)stack.pop();
					
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3,-5)="+i);
				}catch(Exception e) {
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3,-5) failed:"+e);
				}
			}
			if(pfmc.checkNumberOfParameters(3)) {
				pfmc.setCurNumberOfParameters(3);
				stack.clear();
				// Three values are pushed, -5, -5 and then 3, with 3 on top of the stack.
				stack.push(minusFive);
				stack.push(minusFive);
				stack.push(three);
				try {
					pfmc.run(stack);
					int i = (Integer)stack.pop();
					
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3,-5,3)="+i);
				}catch(Exception e) {
					if(PRINT_RESULTS)
						System.out.println(ent.getKey()+"(3,-5,3) failed:"+e);
				}
			}
		}
		
	}

}
