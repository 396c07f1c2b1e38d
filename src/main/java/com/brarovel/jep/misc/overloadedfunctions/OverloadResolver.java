package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.DoNothingVisitor;

/**
 * Sets the approriate function from an overloaded function or operator
 * 
 * This needs to be run after the original parse and after any twiddling of the tree by other walkers.
 * 
 * For each node if it is an {@link ASTOpNode} or {@link ASTFunNode} and the underlying operator or 
 * PFMC is overloaded then the appropiate overload is selected and set on the node.
 */
public class OverloadResolver  extends DoNothingVisitor implements JepComponent {
    
    private static final long serialVersionUID = 410L;

    @Override
    public Node visit(Node node) throws JepException {
        // The result is the same node, modified in place.
        return super.visit(node);
    }

    @Override
    public Object visit(ASTOpNode node, Object data) throws JepException {
        Operator o = node.getOperator();
        if(o instanceof OverloadedOperator op) {
            // Children are resolved first, so the predicate sees already resolved operators and
            // functions below this node.
            visitChildren(node, data);
            // The operator is replaced on the node itself. Later evaluation uses op1 or op2
            // directly instead of the runtime dispatch.
            Operator resolved=op.getOpFor(node);
            node.setOperator(resolved);
            return node;
        } else if(node.getPFMC() instanceof OverloadedFunctionByStructure opfmc) {
            // An ordinary operator with an overloaded function keeps its operator; only the
            // node's function is replaced.
            visitChildren(node, data);
            node.setFunction(node.getName(), opfmc.getFunctionFor(node));
            return node;
        } else {
            return super.visit(node, data);
        }
    }

    @Override
    public Object visit(ASTFunNode node, Object data) throws JepException {
        PostfixMathCommandI pfmc = node.getPFMC();
        if(pfmc instanceof OverloadedFunctionByStructure opfmc) {
            visitChildren(node, data);
            PostfixMathCommandI resolved=opfmc.getFunctionFor(node);
            node.setFunction(node.getName(), resolved);
            return node;
        } else if(pfmc instanceof AlternateFunctions altpfmc) {
            visitChildren(node, data);
            // This is the same first-match-by-count rule used by AlternateFunctions at evaluation
            // time.
            PostfixMathCommandI resolved=altpfmc.getFunctionForNArgs(node.jjtGetNumChildren());
            node.setFunction(node.getName(), resolved);
            return node;
        } else {
            return super.visit(node, data);
        }
    }
}
