package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.StreamSupport;

/**
 * Creates a looping stream from a list or stream
 * The first time the stream is the elements from th list or stream,
 * after that it is a repeating stream of the elements
 *  
 *
 */
public class StreamLoop extends UnaryFunction implements JepComponent {
    private static final long serialVersionUID = 410;
    StreamListProcessor lp;

    public StreamLoop() {
    }

    @Override
    public Object eval(Object arg) throws EvaluationException {
        Iterable<Object> iter = lp.fromArgs(arg);
        LoopingIterable li = new LoopingIterable(iter);
        // The iterator's hasNext always returns true, so the stream never ends and must be limited
        // downstream.
        return StreamSupport.stream(li.spliterator(), false);
    }

    @Override
    public void init(Jep j) {
        lp = j.getAdditionalComponent(StreamListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new StreamLoop();
    }
    
    /**
     * The first pass reads the source and records each element; after that the recorded list is
     * replayed in a cycle.
     */
    static class LoopingIterable implements Iterable<Object> { 

        /**
         * List of values appended while we iterate through the underlying iterator
         */
        List<Object> list;
        Iterator<?> iter;
        /**
         * Provide a list or stream as an argument.
         * @param iterable the source of the elements
         */
        LoopingIterable(Iterable<Object> iterable) {
            this.iter = iterable.iterator();
            this.list = new ArrayList<>();
        }

        @Override
        public Iterator<Object> iterator() {
            return new Iterator<>(){
                int index = 0;
                @Override
                public boolean hasNext() {
                    return true;
                }

                @Override
                public Object next() {
                    // The source is read lazily, and index counts the elements emitted so far.
                    if(iter.hasNext()) {
                        Object obj = iter.next();
                        list.add(obj);
                        index++;
                        return obj;
                    } else {
                        // For example, with source a, b, c the output is a, b, c, then index 3 % 3
                        // = 0 gives a again, then b, c, and so on. An empty source makes the
                        // modulo divide by zero and throw ArithmeticException.
                        return list.get((index++)%list.size());
                    }
                }
                
            };
        }
    }

}
