/*
 * Gives the last element of a list, vector, iterable or stream by reading the whole sequence
 * through the StreamListProcessor fetched in init, so init must run before eval. An empty sequence
 * is handed to the zero-length handling, and lightweight copies take over this instance's
 * zero-length setting.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Returns the last element of a list, or for a stream will run until the end
 */
public class StreamLast extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
    private static final long serialVersionUID = 410;
    StreamListProcessor lp;
    
    ZeroLengthBehaviourI.ZeroLengthErrorBehaviour zeroLengthErrorBehaviour = ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.EXCEPTION;
    Object zeroLengthValue=null;
    ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();
    
    @Override
    public Object eval(Object arg) throws EvaluationException {
        Stream<Object> str = lp.argAsStream(arg);
        Object o = null;
        // A separate flag is needed because the last element may itself be null, so a null o
        // cannot mean the sequence was empty.
        boolean some=false;
        // The input must be finite, because this loop only stops when the iterator is exhausted.
        for(Iterator<Object> itt = str.iterator(); itt.hasNext();) {
            o = itt.next();
            some=true;
        }
        if(some) return o;
        // Reached only when no element was read.
        return zeroLengthResultOrException(getName());
    }

    @Override
    public void init(Jep j) {
        lp = j.getAdditionalComponent(StreamListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
    	StreamLast l = new StreamLast();
    	// Copies the configured zero-length behaviour and value so the copy treats empty input the
    	// same way.
    	l.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
        return l;
    }

    @Override
    public ZeroLengthBehaviourI getZeroLengthHelper() {
        return zeroLengthHelper;
    }
}
