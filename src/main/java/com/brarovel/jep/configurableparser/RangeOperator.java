/*
 * An operator for ranges that keeps its own opening and closing bracket strings and prints range
 * nodes with them.
 */
package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.parser.Node;

public class RangeOperator extends Operator implements PrintVisitor.PrintRulesI {

    private static final long serialVersionUID = 400L;
    final String left,right;
    
    public RangeOperator(String name, String leftBracket, String rightBracket, PostfixMathCommandI pfmc, int flags) {
        super(name,pfmc,flags);
        left = leftBracket;
        right = rightBracket;
    }

    /**
     * With brackets [ and ], name .. and children a and b, this prints [a..b]; the node must have
     * two children.
     */
    public void append(Node node, PrintVisitor pv) throws JepException {
        pv.append(left);
        pv.printNoBrackets(node.jjtGetChild(0));
        pv.append(name);
        pv.printNoBrackets(node.jjtGetChild(1));
        pv.append(right); 
    }
    
    public String getLeftBracket() {
        return left;
    }
    
    public String getRightBracket() {
        return right;
    }
}
