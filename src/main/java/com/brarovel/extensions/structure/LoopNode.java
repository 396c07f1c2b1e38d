package com.brarovel.extensions.structure;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

/**
 * Parse tree node for loops.
 * It can be used for for or while loops.
 */
public class LoopNode extends StructureNode {

    /** The node id */
    static final int LOOP_ID	  = 8;

    public enum ControlValues { BREAK, CONTINUE }

    /**
     * Creates a new loop node.
     */
    public LoopNode(Node initializer, Node condition, Node increment, Node body) {
        super(LOOP_ID);
        jjtOpen();
        jjtAddChild(initializer, 0);
        jjtAddChild(condition, 1);
        jjtAddChild(increment, 2);
        jjtAddChild(body, 3);
        jjtClose();
    }

    /**
     * Gets the first child
     * @return Node the node
     */
    public Node getInitializer() {
        return jjtGetChild(0);
    }

    /**
     * Gets the second child
     * @return Node the node
     */
    public Node getCondition() {
        return jjtGetChild(1);
    }

    /**
     * Gets the increment of the loop
     * @return the node
     */
    public Node getIncrement() {
        return jjtGetChild(2);
    }

    /**
     * Gets the body of the loop
     * @return the node
     */
    public Node getBody() {
        return jjtGetChild(3);
    }

    /**
     * Returns a description of the node
     * @return the description.
     */
    @Override
    public String toString() {
        return "LoopNode("+getInitializer()+","+getCondition()+","+getIncrement()+","+getBody()+")";
    }

    @Override
    public Object eval(Evaluator ev) throws EvaluationException {
        Node initialise = getInitializer();
        if(initialise!=null)
            ev.eval(initialise);

        Object ret = null;
        while(true) {
            boolean cond;
            Object res;
            Node condition = getCondition();
            if(condition!=null)
                res = ev.eval(condition);
            else
                res = true;
            
            cond = testCondition(res);
            if(!cond) break;
            res = ev.eval(getBody());

            if(ControlValues.BREAK.equals(res)) break;
            if(!ControlValues.CONTINUE.equals(res))
                ret = res;

            Node increment = getIncrement();
            if(increment!=null) {
                ev.eval(increment);
            }
        }
        return ret;
    }
}
