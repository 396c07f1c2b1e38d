/*
 * Prints a two-operand operator node as left operand, operator symbol, right operand. Each operand
 * gets brackets when the print visitor's precedence test asks for them, or when its value is a
 * Rational.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.parser.Node;

public class RationalDivisionPrintRule implements PrintVisitor.PrintRulesI {

	private static final long serialVersionUID = 400L;

	public void append(Node node, PrintVisitor pv) throws JepException {
		Operator op=node.getOperator();
		if(pv.testLeft(op,node.jjtGetChild(0) )) pv.printBrackets(node.jjtGetChild(0));
		else if( node.jjtGetChild(0).getValue() instanceof Rational) pv.printBrackets(node.jjtGetChild(0));
		else pv.printNoBrackets(node.jjtGetChild(0));
		// Falls back to the plain parsing symbol when the operator has no separate print symbol.
		String sym=op.getPrintSymbol();
		if(sym==null)sym=op.getSymbol();
		pv.append(sym);
		if(pv.testRight(op,node.jjtGetChild(1) )) pv.printBrackets(node.jjtGetChild(1));
		else if( node.jjtGetChild(1).getValue() instanceof Rational) pv.printBrackets(node.jjtGetChild(1));
		else pv.printNoBrackets(node.jjtGetChild(1));
	}
}
