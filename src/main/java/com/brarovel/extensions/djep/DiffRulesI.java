package com.brarovel.extensions.djep;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * A rule for differentiating a function or operator.
 * Rules are registered with {@link DJep#addDiffRule(DiffRulesI)} under their name.
 */
public interface DiffRulesI extends JepComponent {
    /**
     * Returns the derivative of a node.
     * @param node the node of the function or operator
     * @param var the name of the variable with respect to which it is differentiated
     * @param children the children of the node
     * @param dchildren the derivatives of the children
     * @return the top node of the derivative
     * @throws JepException on error
     */
    public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws JepException;

    /** @return the name of the function or operator the rule is for */
    public String getName();

    /** @return a description of the rule */
    @Override
    public String toString();
}
