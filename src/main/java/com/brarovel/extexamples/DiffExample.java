/*
 * Runs a console demonstration of symbolic differentiation on one DJep instance: each expression
 * is parsed and printed, then passed through differentiate or preprocess and then clean, with
 * every intermediate tree printed. The equation y=x^5 is preprocessed before diff(y,x) is parsed,
 * so the later preprocess call can refer to y. The last two sections change modes on the shared
 * print visitor, and every later println uses the changed mode.
 */
package com.brarovel.extexamples;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DPrintVisitor;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

public class DiffExample {
	public static void main(String argv[]) {
		DJep jep = new DJep();
		// Registers the differentiation rules on this instance before any differentiate or
		// preprocess call below.
		jep.addStandardDiffRules();
		try {
			System.out.println("Expression");
			Node node = jep.parse("sin(x^2)");
			jep.println(node);

			System.out.println("Differentiate");
			Node diff = jep.differentiate(node, "x");
			jep.println(diff);

			System.out.println("Clean");
			Node simp = jep.clean(diff);
			jep.println(simp);
			
			System.out.println();
			System.out.println("Expression");
			node =jep.parse("diff(cos(x^3),x)");
			jep.println(node);
			
			System.out.println("Preprocess");
			// Here the diff call is part of the parsed text, so preprocess rather than an explicit
			// differentiate call produces the derivative tree.
			diff =jep.preprocess(node);
			jep.println(diff);

			System.out.println("Clean");
			simp = jep.clean(diff);
			jep.println(simp);
			
			System.out.println();
			System.out.println("Expression");
			node = jep.parse("y=x^5");
			jep.println(node);
			// The returned tree is discarded; the call is made for its effect on y, which
			// diff(y,x) below refers to.
			jep.preprocess(node);

			System.out.println("Expression");
			node = jep.parse("diff(y,x)");
			jep.println(node);
			
			System.out.println("Preprocess-Clean");
			diff=jep.preprocess(node);
			simp=jep.clean(diff);
			jep.println(simp);
			
			// print mode PRINT_PARTIAL_EQNS
			System.out.println("PRINT_PARTIAL_EQNS = false");
			jep.getPrintVisitor().setMode(DPrintVisitor.PRINT_PARTIAL_EQNS, false);
			jep.println(simp);
			
			
			System.out.println();
			System.out.println("Expression");
			node = jep.parse("y");
			jep.println(node);
			
			// print mode PRINT_VARIABLE_EQNS
			System.out.println("PRINT_VARIABLE_EQNS = true");
			jep.getPrintVisitor().setMode(DPrintVisitor.PRINT_VARIABLE_EQNS, true);
			jep.println(node);

		} catch (JepException e) {
			// Any parse or differentiation failure ends the remaining steps with a fixed message,
			// and the exception text is not shown.
			System.out.println("Error with parsing");
		}

	}
}
