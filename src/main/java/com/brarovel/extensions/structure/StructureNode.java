package com.brarovel.extensions.structure;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.SimpleNode;

/**
 * Base class for parse tree nodes used in structured parsing.
 */
public abstract class StructureNode extends SimpleNode {

    /**
     * Evaluates the node.
     * @param ev evaluator to which the results of subnodes should be passed
     * @return the value
     * @throws EvaluationException for problems during the evaluation process
     */
    public abstract Object eval(Evaluator ev) throws EvaluationException;

    /**
     * Creates a node
     * @param id the type id
     */
    public StructureNode(int id) {
        super(id);
    }

    @Override
    public Variable getVar() {
        return null;
    }

    @Override
    public PostfixMathCommandI getPFMC() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public Operator getOperator() {
        return null;
    }

    /**
     * Throws an Evaluation exception if the condition is not boolean or a number
     * @param val the value of the condition
     * @return the result of the test
     * @throws EvaluationException if the value is neither a boolean nor a number
     */
    protected static boolean testCondition(Object val) throws EvaluationException {
        boolean cond = false;
        if(val instanceof Number) {
            Number n = (Number) val;
            cond = n.doubleValue()!=0;
        } else if(val instanceof Boolean) {
            cond = (Boolean) val;
        } else {
            EvaluationException ee = new EvaluationException("Result of condition is not boolean or a number");
            throw ee;
        }
        return cond;
    }
}
