/*
 * Exercises the structured-statement extension of the expression engine: each test parses a
 * script, checks the root node's type and child count, evaluates the tree and compares the result
 * or variable values. setUp builds a fresh engine before every test from the structured parser, a
 * structured evaluator given the standard evaluator, and Java-style operators, so variables from
 * one test do not carry into the next. testPrimes also installs matrix components, functions and
 * operators on that same engine before parsing, because its script uses zeroVec and vector
 * indexing.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.structure.IfNode;
import com.brarovel.extensions.structure.LoopNode;
import com.brarovel.extensions.structure.SequenceNode;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardEvaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** tests for Structured extension. */
public class StructureTest {
	
	/**
	 * Rebuilt before each test; within a test, values set with addVariable are read by scripts
	 * parsed and evaluated later on the same engine.
	 */
	Jep jep;
	
	@BeforeEach
	public void setUp() {
		StandardStructuredParser parser = new StandardStructuredParser();
		// The structured parser yields SequenceNode, IfNode and LoopNode trees, and the tests
		// evaluate those trees through this evaluator.
		StructuredEvaluator peval=new StructuredEvaluator(new StandardEvaluator());
		// Supplies the Java-style operators the scripts rely on, such as ++, +=, % and ==.
		JavaOperatorTable ops = new JavaOperatorTable();
		jep = new Jep(parser,peval,ops);
	}
	
	@Test
	public void testSequence() throws Exception
	{
		// A single statement with a trailing semicolon stays a plain operator node and is not
		// wrapped in a sequence; its value is the assigned 5.0.
		Node n2 = jep.parse("x=5;");
		assertTrue(n2 instanceof ASTOpNode);
		Object o2 = jep.evaluate(n2);
		assertEquals(5.0, o2);
		
		// Two statements give a two-child SequenceNode whose value is the last statement's: x=5
		// then ++x gives 6.0.
		Node n3 = jep.parse("x=5; ++x;");
		assertTrue(n3 instanceof SequenceNode);
		assertEquals(2,n3.jjtGetNumChildren());
		Object o3 = jep.evaluate(n3);
		assertEquals(6.0, o3);
		
		// A braced block of two statements still yields one two-child sequence.
		Node n4 = jep.parse("{x=5; ++x;}");
		assertTrue(n4 instanceof SequenceNode);
		assertEquals(2,n4.jjtGetNumChildren());
		Object o4 = jep.evaluate(n4);
		assertEquals(6.0, o4);
		
		// Two blocks of one statement each count as the two children.
		Node n6 = jep.parse("{x=5;} {++x;}");
		assertTrue(n6 instanceof SequenceNode);
		assertEquals(2,n6.jjtGetNumChildren());
		Object o6 = jep.evaluate(n6);
		assertEquals(6.0, o6);
		
		// A newline between statements parses the same as a space.
		Node n9 = jep.parse("x=5;\n++x;");
		assertTrue(n9 instanceof SequenceNode);
		assertEquals(2,n9.jjtGetNumChildren());
		Object o9 = jep.evaluate(n9);
		assertEquals(6.0, o9);
	}
	
	@Test
	public void testSequence2() throws Exception
	{
		// The semicolon after the final statement is optional.
		Node n5 = jep.parse("x=5; ++x");
		assertTrue(n5 instanceof SequenceNode);
		assertEquals(2,n5.jjtGetNumChildren());
		Object o5 = jep.evaluate(n5);
		assertEquals(6.0, o5);
		
		// Semicolons inside braces are optional too.
		Node n8 = jep.parse("{x=5} {++x}");
		assertTrue(n8 instanceof SequenceNode);
		assertEquals(2,n8.jjtGetNumChildren());
		Object o8 = jep.evaluate(n8);
		assertEquals(6.0, o8);
	}
	
	@Test
	public void testIf() throws Exception {
		jep.addVariable("x", 5.);
		Node n0 = jep.parse("if(x==5) {y=6;}");
		assertTrue(n0 instanceof IfNode);
		// The two children are the condition and the then-branch.
		assertEquals(2,n0.jjtGetNumChildren());
		Object o0 = jep.evaluate(n0);
		
		// An if evaluates to the value of the branch it runs.
		assertEquals(6.0,o0);
		assertEquals(6.0,jep.getVariableValue("y"));
		
		// The same tree is re-evaluated without reparsing; only the variable changes.
		jep.addVariable("x", 6.);
		o0 = jep.evaluate(n0);
		// A false condition with no else branch evaluates to null.
		assertNull(o0);
		
		jep.addVariable("x", 5.);
		Node n1 = jep.parse("if(x==5) y=6;");
		assertTrue(n1 instanceof IfNode);
		assertEquals(2,n1.jjtGetNumChildren());
		Object o1 = jep.evaluate(n1);
		assertEquals(6.0,o1);
		assertEquals(6.0,jep.getVariableValue("y"));

		jep.addVariable("x", 6.);
		o1 = jep.evaluate(n1);
		assertNull(o1);
		
		jep.addVariable("x", 5.);
		Node n2 = jep.parse("if(x==5) {y=6;} else {y=7;}");
		assertTrue(n2 instanceof IfNode);
		// An else branch adds a third child.
		assertEquals(3,n2.jjtGetNumChildren());
		Object o2 = jep.evaluate(n2);
		assertEquals(6.0,o2);
		assertEquals(6.0,jep.getVariableValue("y"));
		
		jep.addVariable("x", 6.);
		o2 = jep.evaluate(n2);
		assertEquals(7.0,o2);
		assertEquals(7.0,jep.getVariableValue("y"));
		
		{
			int x=4;
			int y;
			if(x==5) { y=6;} else {y=7;}
			if(x==5) { y=6;} else {y=7;}
			if(x==5) { y=6;} else {y=7;}
		}
		
		jep.addVariable("x", 5.);
		Node n3 = jep.parse("if(x==5) y=6; else y=7;");
		assertTrue(n3 instanceof IfNode);
		assertEquals(3,n3.jjtGetNumChildren());
		Object o3 = jep.evaluate(n3);
		assertEquals(6.0,o3);
		assertEquals(6.0,jep.getVariableValue("y"));
		
		jep.addVariable("x", 6.);
		o3 = jep.evaluate(n3);
		assertEquals(7.0,o3);
		assertEquals(7.0,jep.getVariableValue("y"));
		
		jep.addVariable("x", 5.);
		// Works with no semicolons at all, before else or at the end.
		Node n4 = jep.parse("if(x==5) y=6 else y=7");
		assertTrue(n4 instanceof IfNode);
		assertEquals(3,n4.jjtGetNumChildren());
		Object o4 = jep.evaluate(n4);
		assertEquals(6.0,o4);
		assertEquals(6.0,jep.getVariableValue("y"));
		
		jep.addVariable("x", 6.);
		o4 = jep.evaluate(n4);
		assertEquals(7.0,o4);
		assertEquals(7.0,jep.getVariableValue("y"));
	}
	
	@Test
	public void testIf2() throws Exception {
		jep.addVariable("x", 5.);
		// Without braces the if takes only y=6, so z=8 is a separate statement and the result is
		// 8.0 whichever branch runs.
		Node n5 = jep.parse("if(x==5) y=6; z=8;");
		assertTrue(n5 instanceof SequenceNode);
		assertTrue(n5.jjtGetChild(0) instanceof IfNode);
		assertEquals(2,n5.jjtGetNumChildren());
		Object o5 = jep.evaluate(n5);
		assertEquals(8.0,o5);
		
		jep.addVariable("x", 6.);
		o5 = jep.evaluate(n5);
		assertEquals(8.0,o5);
		
		jep.addVariable("x", 5.);
		Node n6 = jep.parse("if(x==5) {y=6;} z=8;");
		assertTrue(n6 instanceof SequenceNode);
		assertTrue(n6.jjtGetChild(0) instanceof IfNode);
		assertEquals(2,n6.jjtGetNumChildren());
		Object o6 = jep.evaluate(n6);
		assertEquals(8.0,o6);
		
		jep.addVariable("x", 6.);
		o6 = jep.evaluate(n6);
		assertEquals(8.0,o6);
		
	}
	
	@Test
	public void testFor() throws Exception
	{
		jep.addVariable("x",0.);
		// A for loop becomes a four-child LoopNode; the result is the last body value, 0+1+...+10
		// = 55.0.
		Node n05 = jep.parse("for(j=0;j<=10;++j) x+=j;");
		assertTrue(n05 instanceof LoopNode);
		assertEquals(4,n05.jjtGetNumChildren());
		Object o05 = jep.evaluate(n05);
		assertEquals(55.0,o05);
		
		jep.addVariable("x",0.);
		Node n07 = jep.parse("for(j=0;j<=10;++j) {x+=j;}");
		assertTrue(n07 instanceof LoopNode);
		assertEquals(4,n07.jjtGetNumChildren());
		Object o07 = jep.evaluate(n07);
		assertEquals(55.0,o07);
		
		jep.addVariable("x",0.);
		jep.addVariable("j",0.);
		// An empty init clause still leaves four children, so j must be preset here.
		Node n10 = jep.parse("for(;j<=10;++j) {x+=j;}");
		assertTrue(n10 instanceof LoopNode);
		assertEquals(4,n10.jjtGetNumChildren());
		Object o10 = jep.evaluate(n10);
		assertEquals(55.0,o10);
	}
	
	@Test
	public void testWhile() throws Exception
	{	
		jep.addVariable("x", 0.);
		// A while loop also produces a four-child LoopNode; x runs 0,2,4,6,8,10, and the last body
		// value, 10.0, is returned.
		Node n05 = jep.parse("while(x<10) x+=2;");
		assertTrue(n05 instanceof LoopNode);
		assertEquals(4,n05.jjtGetNumChildren());
		Object o05 = jep.evaluate(n05);
		assertEquals(10.,o05);
	}
	
	@Test
	public void testBreak() throws Exception {
		jep.addVariable("x",0.);
		// Break at j==5 leaves the loop after summing 0+1+2+3+4, so x is 10.0; the loop's return
		// value is not checked.
		Node n1 = jep.parse("for(j=0;j<=10;++j) {if(j==5) break; x+=j;}");
		assertTrue(n1 instanceof LoopNode);
		assertEquals(4,n1.jjtGetNumChildren());
		jep.evaluate(n1);
		
		Object x1 = jep.getVariableValue("x");
		assertEquals(10., x1);
		
		jep.addVariable("x",0.);
		// An empty condition still parses; this loop ends only through break.
		Node n2 = jep.parse("for(j=0;;++j) {if(j==5) break; x+=j;}");
		assertTrue(n2 instanceof LoopNode);
		assertEquals(4,n2.jjtGetNumChildren());
		jep.evaluate(n2);
		
		Object x2 = jep.getVariableValue("x");
		assertEquals(10., x2);
	}
	
	@Test
	public void testContinue() throws Exception
	{	
		jep.getVariableTable().remove("i");
		jep.addVariable("x",0.);
		// Continue skips only j==5, giving 55-5 = 50.0.
		Node n1 = jep.parse("for(j=0;j<=10;++j) {if(j==5) continue; x+=j;}");
		assertTrue(n1 instanceof LoopNode);
		assertEquals(4,n1.jjtGetNumChildren());
		jep.evaluate(n1);
		Object x1 = jep.getVariableValue("x");
		assertEquals(50., x1);
		
		// Odd i are summed, 1+3+5+7+9 = 25; the trailing "tot;" makes the sequence's value tot
		// rather than the loop's.
		Node n2 = jep.parse("tot=0;\n"
	    		+ "for(i=1;i<=10;i=i+1) {\n"
	    		+ "  if( i%2 ==0) continue;\n"
	    		+ "  tot+=i;\n"
	    		+ "}tot;\n");
	    Object o2 = jep.evaluate(n2);
	    assertEquals(25.,o2);
	    
	}
	
	@Test
	public void testPrimes() throws Exception
	{
		// The same factory and field collection are shared by every matrix component built below.
		DoubleMatrixFactory factory = new DoubleMatrixFactory();
		DoubleMatrixField mfield = new DoubleMatrixField(factory);
		MatrixFieldCollection fields = new MatrixFieldCollection();
		fields.addField(mfield);
		fields.addField( new BooleanField());
		
		MatrixComponents comps = new MatrixComponents(factory, fields);
		MatrixOperatorTable matOps = new MatrixOperatorTable(factory, fields);
		// Java-style operators are built on the matrix operator table so that the scripts' syntax
		// works alongside vector values.
		JavaOperatorTable javaOps = new JavaOperatorTable(matOps, "^", "^|");
		MatrixFunctionTable funs =  new MatrixFunctionTable(factory, fields);
		
		// Installed on the existing engine, so the parse below sees zeroVec and indexing.
		jep.setComponent(comps);
		jep.setComponent(funs);
		jep.setComponent(javaOps);
		
		jep.getVariableTable().remove("i");
		// Trial division by the primes found so far, with 1-based indexing: primes[1]=2 and j
		// starts at 2, skipping 2 because k starts at 3 and steps by 2. For k=3, np=1, so the
		// inner loop never runs and 3 is stored in primes[2]. The loop ends when np reaches n, so
		// all 215 slots are filled.
		Node n = jep.parse("n = 215; // number of primes to find\n" + 
				"primes = zeroVec(n); // list of primes\n" + 
				"primes[1]=2;\n" + 
				"np=1; // current number of primes\n" + 
				"k=3; // starting number\n" + 
				"while(np<n) {\n" + 
				"  isPrime = true; \n" + 
				"  for(j=2;j<=np;j+=1) {\n" + 
				"      if( k % primes[j] == 0) {\n" + 
				"          isPrime = false;\n" + 
				"          break;\n" + 
				"      }\n" + 
				"  }\n" + 
				"  if(isPrime) {\n" + 
				"      primes[np+1] = k;\n" + 
				"      np = np+1;\n" + 
				"  }\n" + 
				"  k+=2;" + 
				"}\n" + 
				"primes;");
		// The vector's string form is compared, so both the values and their formatting must
		// match.
		String s = jep.evaluate(n).toString();
		String expected="[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0, 101.0, 103.0, 107.0, 109.0, 113.0, 127.0, 131.0, 137.0, 139.0, 149.0, 151.0, 157.0, 163.0, 167.0, 173.0, 179.0, 181.0, 191.0, 193.0, 197.0, 199.0, 211.0, 223.0, 227.0, 229.0, 233.0, 239.0, 241.0, 251.0, 257.0, 263.0, 269.0, 271.0, 277.0, 281.0, 283.0, 293.0, 307.0, 311.0, 313.0, 317.0, 331.0, 337.0, 347.0, 349.0, 353.0, 359.0, 367.0, 373.0, 379.0, 383.0, 389.0, 397.0, 401.0, 409.0, 419.0, 421.0, 431.0, 433.0, 439.0, 443.0, 449.0, 457.0, 461.0, 463.0, 467.0, 479.0, 487.0, 491.0, 499.0, 503.0, 509.0, 521.0, 523.0, 541.0, 547.0, 557.0, 563.0, 569.0, 571.0, 577.0, 587.0, 593.0, 599.0, 601.0, 607.0, 613.0, 617.0, 619.0, 631.0, 641.0, 643.0, 647.0, 653.0, 659.0, 661.0, 673.0, 677.0, 683.0, 691.0, 701.0, 709.0, 719.0, 727.0, 733.0, 739.0, 743.0, 751.0, 757.0, 761.0, 769.0, 773.0, 787.0, 797.0, 809.0, 811.0, 821.0, 823.0, 827.0, 829.0, 839.0, 853.0, 857.0, 859.0, 863.0, 877.0, 881.0, 883.0, 887.0, 907.0, 911.0, 919.0, 929.0, 937.0, 941.0, 947.0, 953.0, 967.0, 971.0, 977.0, 983.0, 991.0, 997.0, 1009.0, 1013.0, 1019.0, 1021.0, 1031.0, 1033.0, 1039.0, 1049.0, 1051.0, 1061.0, 1063.0, 1069.0, 1087.0, 1091.0, 1093.0, 1097.0, 1103.0, 1109.0, 1117.0, 1123.0, 1129.0, 1151.0, 1153.0, 1163.0, 1171.0, 1181.0, 1187.0, 1193.0, 1201.0, 1213.0, 1217.0, 1223.0, 1229.0, 1231.0, 1237.0, 1249.0, 1259.0, 1277.0, 1279.0, 1283.0, 1289.0, 1291.0, 1297.0, 1301.0, 1303.0, 1307.0, 1319.0]";
		assertEquals(expected,s);
	}
	
}
