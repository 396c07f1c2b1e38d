package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.util.Stack;

public class CommonClasses {

	/**
	 * Operations return new instances. Equality uses == on val, so NaN never equals itself and 0.0
	 * equals -0.0.
	 */
	static class MyVal {
		double val;
		public MyVal(double val) {
			this.val = val;
		}
		
		public MyVal add(MyVal other) {
			return new MyVal(val+other.val);
		}
		
		public MyVal sub(MyVal other) {
			return new MyVal(val-other.val);
		}
		
		public MyVal neg() {
			return new MyVal(-val);
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof MyVal) {
				MyVal v2 = (MyVal) obj;
				return val==v2.val;
			} else {
				return false;
			}
		}
		
		@Override
		public String toString() {
			return "MyVal("+Double.toString(val)+")";
		}
		
	}
	
	static class StringNeg extends PostfixMathCommand implements JepComponent {

		private static final long serialVersionUID = 420L;
		Jep myJep;

		public StringNeg() {
			super(1);
		}
		
		@Override
		public void run(Stack<Object> s) throws EvaluationException {
			// Reverses its single string argument, so "abc" becomes "cba". A non-String argument
			// fails the cast.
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
			// The count is the second argument, so it is popped first: "ab" with 3 gives "ababab".
			// A count of 0 or less gives an empty string.
			Object p2 = s.pop();
			String st = (String) s.pop();
			int val = asInt(2, p2);
			StringBuilder sb = new StringBuilder();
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
	
}
