package com.brarovel.extensions.structure;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

/**
 * Implementation of a programming-language style if construct.
 <pre>
             [IfNode]
           //    |    \
		[expression]..
 </pre>
 */
public class IfNode extends StructureNode {

    /** The node id */
    static final int IF_ID	  = 7;

    /**
     * Creates a new if node.
     */
    public IfNode(Node condition, Node trueNode, Node falseNode) {
        super(IF_ID);
        jjtOpen();
        jjtAddChild(condition, 0);
        jjtAddChild(trueNode, 1);
        if(falseNode!=null)
            jjtAddChild(falseNode, 2);
        jjtClose();
    }

    /**
     * Gets the condition
     * @return the condition
     */
    public Node getCondition() {
        return jjtGetChild(0);
    }



    /**
     * Gets the false node.
     * @return the false node or null
     */
    public Node getFalseNode() {
        if(jjtGetNumChildren()==3)
          return jjtGetChild(2);
        else
          return null;
    }

    /**
     * Gets the truenode
     * @return the true node
     */
    public Node getTrueNode() {
        return jjtGetChild(1);
    }

    @Override
    public Object eval(Evaluator ev) throws EvaluationException {
        Object res;
        boolean cond = testCondition(ev.eval(getCondition()));

        if(cond) {
            res = ev.eval(getTrueNode());
        }
        else if(getFalseNode()!=null)
        {
            res = ev.eval( getFalseNode());
        } else {
            res=null;
        }

        return res;
    }

    /**
     * Returns a description of the node
     * @return the description.
     */
    @Override
    public String toString() {
        if(getFalseNode()!=null) 	
            return "IfNode("+getCondition()+","+getTrueNode()+","+getFalseNode()+")";
        else
            return "IfNode("+getCondition()+","+getTrueNode()+")";
    }

}
