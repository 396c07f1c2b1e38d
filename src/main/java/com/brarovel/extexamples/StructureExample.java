/*
 * Evaluates a series of loop and conditional programs with a Jep built from a structured parser
 * and an evaluator wrapping FastEvaluator, printing each source text and then its result. All
 * programs share one variable table, so tot and i keep their values between evaluations unless a
 * program or an addVariable call resets them. After the first program the operator table is
 * swapped for JavaOperatorTable, which the later programs need for operators such as ++, += and %.
 */
package com.brarovel.extexamples;

import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

public class StructureExample {

	public static void main(String[] args) {
		StandardStructuredParser sp = new StandardStructuredParser();
		StructuredEvaluator se = new StructuredEvaluator(new FastEvaluator());
		
		Jep jep = new Jep(sp,se);
		// Removes the predefined "i" from the variable table so the loops can use i as an ordinary
		// counter.
		jep.getVariableTable().remove("i");
		
		Node n;
		Object res;
		
		try {
			System.out.println("for(i=1;i<=10;i=i+1) tot=tot+i;");
			n = jep.parse("for(i=1;i<=10;i=i+1) tot=tot+i;");
			// tot is added after parsing but before evaluation, so the first sum starts from 0.0.
			jep.addVariable("tot",0.0);
			res = jep.evaluate(n);
			System.out.println(res);
			System.out.println();
			
			// Replacing the operator table affects only the parses after this point; the first
			// program was already parsed.
			jep.setComponent(new JavaOperatorTable());
			System.out.println("tot=0;for(i=1;i<=10;++i)    tot+=i;");
			n = jep.parse("tot=0;for(i=1;i<=10;++i)    tot+=i;");
			res = jep.evaluate(n);	
			System.out.println(res);
			System.out.println();
			
			System.out.println("for(i=1;i<=10;i=i+1) {  if( i%2 ==0) {tot=tot+i;}}");
			n = jep.parse("for(i=1;i<=10;i=i+1) {  if( i%2 ==0) {tot=tot+i;}}");
			// Resets tot to 0.0, because the previous program left its sum in it.
			jep.addVariable("tot",0.0);
			res = jep.evaluate(n);
			System.out.println(res);
			System.out.println();
			
			System.out.println("x=0; tot=0;\nwhile(x++<100) {\n  tot+=x;\n}");
			n =jep.parse("x=0; tot=0;\nwhile(x++<100) {\n  tot+=x;\n}");
			res = jep.evaluate(n);
			System.out.println(res);
			System.out.println();
			
			System.out.println("tot=0;\nfor(i=1;i<=20;i=i+1) {\n  if( i%2 ==0) continue;\n  if( i>=10) break;\n  tot+=i;\n}tot;");
			n=jep.parse("tot=0;\nfor(i=1;i<=20;i=i+1) {\n  if( i%2 ==0) continue;\n  if( i>=10) break;\n  tot+=i;\n}tot;\n");
			res=jep.evaluate(n);
			System.out.println(res);
		} catch (JepException e) {
			// A parse or evaluation error skips all remaining programs, and only its message is
			// printed.
			System.out.println(e.getMessage());
		}
		
		
	}
	
}
