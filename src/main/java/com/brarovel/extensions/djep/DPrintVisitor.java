package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * A print visitor which can print partial derivatives and variables as their equations.
 */
public class DPrintVisitor extends PrintVisitor {
    private static final long serialVersionUID = 330L;

    /** Mode: partial derivatives are printed as their equations. On by default. */
    public static final int PRINT_PARTIAL_EQNS = 16;
    /** Mode: variables with equations are printed as their equations. Off by default. */
    public static final int PRINT_VARIABLE_EQNS = 32;

    /** Constructor, with PRINT_PARTIAL_EQNS on. */
    public DPrintVisitor() {
        super();
        setMode(PRINT_PARTIAL_EQNS, true);
    }

    /**
     * Prints a variable, or its equation if the mode for it is set.
     * The equation is bracketed where it would need brackets as an argument of the parent operator.
     */
    @Override
    public Object visit(ASTVarNode node, Object data) throws JepException {
        Variable var = node.getVar();
        Node eqn = null;
        if (var instanceof PartialDerivative pd) {
            if (getMode(PRINT_PARTIAL_EQNS)) eqn = pd.getEquation();
        } else if (var instanceof XVariable xv) {
            if (getMode(PRINT_VARIABLE_EQNS)) eqn = xv.getEquation();
        }
        if (eqn == null) return super.visit(node, data);
        if (needsBrackets(node, eqn))
            printBrackets(eqn);
        else
            printNoBrackets(eqn);
        return null;
    }

    /**
     * Brackets are needed when the equation, put in the place of the variable, would need them
     * as an argument of the parent operator.
     */
    private boolean needsBrackets(Node node, Node eqn) {
        Node parent = node.jjtGetParent();
        if (!(parent instanceof ASTOpNode) || parent.getOperator() == null) return false;
        if (parent.jjtGetNumChildren() > 0 && parent.jjtGetChild(0) == node)
            return testLeft(parent.getOperator(), eqn);
        return testRight(parent.getOperator(), eqn);
    }

    /** A new visitor with the same rules, names, modes and format. */
    @Override
    public JepComponent getLightWeightInstance() {
        return copySettingsTo(new DPrintVisitor());
    }
}
