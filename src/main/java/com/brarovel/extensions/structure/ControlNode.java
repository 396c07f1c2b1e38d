package com.brarovel.extensions.structure;

import com.brarovel.jep.Evaluator;

/**
 * A parse tree node representing control statements such as break and
 * continue.
 */
public class ControlNode extends StructureNode {

    final Object code;

    /** The node id */
    public static final int CONTROL_ID	  =6;

    /**
     * Creates a new ControlNode.
     */
    public ControlNode(Object code) {
        super(CONTROL_ID);
        this.code = code;
    }


    /**
     * Gets the code associated with this control value.
     * @return the code
     */
    public Object getCode() {
        return code;
    }

    /**
     * Returns the control code.
     * @return the code.
     */
    @Override
    public Object eval(Evaluator ev) {
        return code;
    }

    /**
     * Returns a description of the node
     * @return the description.
     */
    @Override
    public String toString() {
        return "ControlNode("+code+")";
    }


}
