/*
 * Folds a list left to right with the binary inner function, optionally seeded with a start value.
 * For inner addition on [1,2,3], the result is ((0+1)+2)+3 = 6 with start 0, or (1+2)+3 = 6
 * without a start. init sets the ListProcessor and forwards to inner, and must run before eval.
 * When there is no start value, the zero-length helper decides what an empty list gives.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.text.MessageFormat;

/**
 * A function which has the effect of treating the arguments as a list,
 * the elements of which provide the arguments to inner in an inject/foldl
 */
public class TerminalNaryBinaryFunction extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
    private static final long serialVersionUID = 410L;
    final NaryBinaryFunction inner;
    final Object startVal;
    /**
     * Kept separately from startVal so that a null start value still counts as given.
     */
    final boolean hasStartVal;
    private ListProcessor lp = null;

    ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

    public TerminalNaryBinaryFunction(NaryBinaryFunction inner, Object startVal){
        this.inner = inner;
        this.startVal = startVal;
        this.hasStartVal = true;
    }

    public TerminalNaryBinaryFunction(NaryBinaryFunction inner){
        this.inner = inner;
        this.startVal = null;
        this.hasStartVal = false;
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
        PostfixMathCommandI ninner =inner;
        if( inner instanceof JepComponent jc )
            ninner = (PostfixMathCommandI)jc.getLightWeightInstance();
        // Always builds a new instance, keeping the seed if one was given. Inner's copy must still
        // be a NaryBinaryFunction.
        TerminalNaryBinaryFunction nmf = hasStartVal
                ? new TerminalNaryBinaryFunction((NaryBinaryFunction) ninner, startVal)
                : new TerminalNaryBinaryFunction((NaryBinaryFunction) ninner);
        // Copies the configured empty-list behaviour and value, so the lightweight copy acts the
        // same on empty input.
        nmf.zeroLengthHelper.setZeroLengthBehaviourAndValue(this.zeroLengthHelper);
        return nmf;
    }

    @Override
    public Object eval(Object s) throws EvaluationException {
        Iterable<Object> source;
        try {
            source = lp.fromArgs(s);
        } catch(NullPointerException ex) {
            if( lp == null ) {
                throw new EvaluationException(getName() + ": list processor not set");
            }
            throw ex;
        }
        int n = 0;
        Object obj = null;
        for (var o : source) {
            // The first element either combines with the seed or becomes the accumulator itself. A
            // one-element list without a seed therefore returns that element and never calls
            // inner.
            if (n == 0) {
                if (hasStartVal) {
                    obj = inner.eval(startVal, o);
                } else {
                    obj = o;
                }
            } else {
                obj = inner.eval(obj, o);
            }
            n++;
        }
        // Empty input gives the seed if one is present, otherwise the result of the zero-length
        // behaviour.
        if (n == 0) {
            if (!hasStartVal) {
                return zeroLengthResultOrException(getName());
            } else {
                obj = startVal;
            }
        }
        return obj;
    }


    public Object getInner() {
        return inner;
    }

    public Object getStartVal() {
        return startVal;
    }

    @Override
    public ZeroLengthBehaviourI getZeroLengthHelper() {
        return zeroLengthHelper;
    }

    @Override
    public String getDescription()
    {
        if( description!=null ) return description;
        return MessageFormat.format(getDescription(getClass().getName() + ".description"), inner.getDescription());
    }
}
