/*
 * Helper types for tests in this package. MyVal is a small immutable-style number with add, sub
 * and neg. StringNeg and StringMul are string commands taking one and two stack arguments.
 * DotDotFun builds an inclusive range of Doubles, and SequenceFun returns its argument.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Stack;
import java.util.Vector;

public class CommonClasses {

	/**
	 * Operations return new instances. Equality uses == on value, so NaN never equals itself and 0.0
	 * equals -0.0.
	 */
	static class MyVal {
		double value;
		public MyVal(double val) {
			this.value = val;
		}
		
		public MyVal add(MyVal other) {
			return new MyVal(value+other.value);
		}
		
		public MyVal sub(MyVal other) {
			return new MyVal(value-other.value);
		}
		
		public MyVal neg() {
			return new MyVal(-value);
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof MyVal) {
				MyVal v2 = (MyVal) obj;
				return value==v2.value;
			} else {
				return false;
			}
		}
		
		@Override
		public String toString() {
			// For example, new MyVal(2.5) prints as MyVal(2.5).
			return "MyVal("+Double.toString(value)+")";
		}
		
	}
	
	/**
	 * Reverses its string argument, so "abc" becomes "cba"; a non-String argument fails the cast
	 * with ClassCastException.
	 */
	static class StringNeg extends PostfixMathCommand implements JepComponent {

		private static final long serialVersionUID = 420L;
		Jep myJep;

		public StringNeg() {
			super(1);
		}
		
		@Override
		public void run(Stack<Object> s) throws EvaluationException {
			String st = (String) s.pop();
			StringBuilder sb = new StringBuilder();
			for(int i=st.length()-1; i>=0; i--) {
				sb.append(st.charAt(i));
			}
			s.push(sb.toString());
		}

		@Override
		public void init(Jep jep) {
			this.myJep = jep;
		}

		@Override
		public JepComponent getLightWeightInstance() {
			// A fresh instance, so the copy does not share the stored Jep.
			return new StringNeg();
		}
		
	}
	

	static class StringMul extends PostfixMathCommand implements JepComponent {

		private static final long serialVersionUID = 1L;
		Jep myJep;

		public StringMul() {
			super(2);
		}
		
		@Override
		public void run(Stack<Object> s) throws EvaluationException {
			// The count is on top of the stack, so it is popped before the string.
			Object p2 = s.pop();
			String st = (String) s.pop();
			int val = asInt(2, p2);
			StringBuilder sb = new StringBuilder();
			// Repeats the string val times, so "ab" and 3 give "ababab"; a count of zero or less
			// gives "".
			for(int i=0; i<val; i++)
				sb.append(st);
			s.push(sb.toString());
		}
		
		@Override
		public void init(Jep jep) {
			this.myJep = jep;
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return new StringMul();
		}
		

	}

	/**
	 * The binary function a..b giving the list of numbers a, a+1, ..., b.
	 */
	static class DotDotFun extends BinaryFunction {
		private static final long serialVersionUID = 1L;

		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			int lo = asInt(0, l);
			int hi = asInt(1, r);
			Vector<Object> res = new Vector<>();
			// Inclusive on both ends, so 2..4 gives [2.0, 3.0, 4.0]; if lo is greater than hi the
			// list is empty.
			for(int i=lo; i<=hi; i++)
				res.add(Double.valueOf(i));
			return res;
		}
	}

	/**
	 * Passes its single argument, a sequence, through unchanged.
	 */
	static class SequenceFun extends UnaryFunction {
		private static final long serialVersionUID = 1L;

		@Override
		public Object eval(Object arg) throws EvaluationException {
			return arg;
		}
	}
}
