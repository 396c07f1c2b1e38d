/*
 * Lazily applies a one-argument Jep function to each element of a list, vector, iterable or stream
 * and returns the mapped stream. The function object is the first argument. Its parameter count is
 * set to 1, and a Mapper then adapts it to java.util.function.Function, running it on the Mapper's
 * own operand stack.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Apply a function to a stream or list
 *
 *
 */
public class StreamMap extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400;
    StreamListProcessor lp;

    public StreamMap() {
    }

    @Override
    public Object eval(Object arg1, Object arg2) throws EvaluationException {
        PostfixMathCommandI fun = asType(PostfixMathCommandI.class,0, arg1);
        Stream<Object> str = lp.argAsStream(arg2);
        
        // Set before mapping, because the function runs later, while the stream is consumed, with
        // exactly one operand on the stack.
        fun.setCurNumberOfParameters(1);
        // Stream.map only builds a lazy pipeline, so errors raised by the function appear during
        // consumption as JepRuntimeException.
        try {
            Stream<Object> s =  str.map(new Mapper(fun));
            return s;
        } catch(Exception e) {
        	throw new EvaluationException(e);
        }      
    }

    @Override
    public void init(Jep j) {
        lp = j.getAdditionalComponent(StreamListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new StreamMap();
    }    
    
    
    static class Mapper implements Function<Object,Object>  {
        final PostfixMathCommandI fun;
        /**
         * One stack per Mapper, reused for every element; each apply pushes one operand, run
         * replaces it with the result, and the pop leaves the stack as it was.
         */
        final Stack<Object> stack = new Stack<>();
        
        public Mapper(PostfixMathCommandI fun) {
            this.fun = fun;
        }

        @Override
        public Object apply(Object t) {
            stack.push(t);
            Object o;
            try {
                fun.run(stack);
                o = stack.pop();
            } catch (EvaluationException e) {
            	// Function.apply cannot throw checked exceptions, so the EvaluationException is
            	// wrapped in the unchecked JepRuntimeException.
            	throw new JepRuntimeException(e);
            }
            return o;
        }
    }

}
