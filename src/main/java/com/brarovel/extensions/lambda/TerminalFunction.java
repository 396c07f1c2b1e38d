/*
 * Calls inner with the elements of one list argument as its separate arguments, so f([2,3]) runs
 * inner with the two arguments 2 and 3. init fetches the ListProcessor and forwards to inner, and
 * it must run before eval.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;
import java.util.Stack;

/**
 * A function which has the effect of treating the arguments as a list, which is then passed as args to inner.
 */
public class TerminalFunction extends UnaryFunction implements JepComponent {
    private static final long serialVersionUID = 410L;
    final PostfixMathCommandI inner;
    private ListProcessor lp = null;

    public TerminalFunction(PostfixMathCommandI inner){
        this.inner = inner;
    }

    @Override
    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
        if( inner instanceof JepComponent jc) {
            jc.init(jep);
        }
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // If inner is not a component, or its lightweight copy is itself, this instance is reused.
        // Otherwise a new wrapper is made around the copy, and it has no list processor until its
        // own init.
        PostfixMathCommandI ninner =inner;
        if( inner instanceof JepComponent jc )
            ninner = (PostfixMathCommandI)jc.getLightWeightInstance();
        if( ninner == inner) return this;
        return new TerminalFunction(ninner);
    }

    @Override
    public Object eval(Object arg) throws EvaluationException {
        Iterable<Object> source;
        try {
            source = lp.fromArgs(arg);
        } catch(NullPointerException ex) {
            if( lp == null ) {
                throw new EvaluationException("List processor not set");
            }
            throw ex;
        }

        Stack<Object> stack = new Stack<>();
        // Elements are pushed in order, so the first is deepest and the last is on top.
        for(var o: source ) stack.add(o);

        // The number of elements becomes the argument count of the call, and inner must accept it.
        if (!inner.checkNumberOfParameters(stack.size())) {
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), stack.size()));
        }
        inner.setCurNumberOfParameters(stack.size());
        inner.run(stack);
        // The result is whatever inner leaves on top of the stack.
        Object rv = stack.pop();
        return rv;
    }

    public Object getInner() {
        return inner;
    }

    @Override
    public String getDescription()
    {
        if( description!=null ) return description;
        // Fills the message template keyed by this class name plus .description with inner's own
        // description.
        return MessageFormat.format(getDescription(getClass().getName() + ".description"), inner.getDescription());
    }
}
