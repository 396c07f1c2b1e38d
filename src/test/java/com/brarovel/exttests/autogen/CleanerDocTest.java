package com.brarovel.exttests.autogen;

import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Test;

/**
 * These tests have no assertions. They pass if parsing and cleaning complete without throwing.
 */
public class CleanerDocTest {
	 /** Cleaning an expression with a Jep instance set up with an ExpressionCleaner.
	  */
	 @Test
	 public void test1() throws Exception {
		 Jep jep = new Jep();
		 // TreeUtils is set as a component before the ExpressionCleaner.
		 jep.setComponent(new TreeUtils());
		 ExpressionCleaner c = new ExpressionCleaner();
		 jep.setComponent(c);
		 Node node = jep.parse("1*x^1+0");
		 jep.println(node);
		 Node res = c.clean(node);
		 jep.println(res);
	 }
	 
	 
	 /** Constructing an ExpressionCleaner for a Jep instance.
	  */
	 @Test
	 public void test2() throws Exception {
		 { // place in block so jep does not mix with next block
			 com.brarovel.jep.Jep jep = new com.brarovel.jep.Jep();
			 // Here the TreeUtils is built from this Jep's number factory.
			 new ExpressionCleaner(jep, new TreeUtils(jep.getNumberFactory()));
		 }
	 }
	
	 @Test
	 public void test3() throws Exception {
		 // XJep provides clean directly, with no components set up by hand.
		 XJep jep = new XJep();
		 Node node = jep.parse("1*x^1+0");
		 jep.println(node);
		 Node res = jep.clean(node);
		 jep.println(res);
	 }
}
