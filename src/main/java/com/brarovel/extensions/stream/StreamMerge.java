/*
 * Combines two sequences element by element with a two-argument Jep function, producing a lazy
 * stream of results that ends as soon as either input runs out. The function is the first
 * argument. The sequences are the second and third arguments, taken in reverse order when swapped
 * is set. MergeIterable holds both streams and the function, and each MergeIterator it creates
 * evaluates the function on its own stack for every pair.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Iterator;
import java.util.Stack;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StreamMerge extends NaryFunction implements JepComponent {
    private static final long serialVersionUID = 400;
    StreamListProcessor lp;

    boolean swapped = false;
    public StreamMerge() {
        // Fixed at three arguments: the function and the two sequences.
        super(3);
    };

    public StreamMerge(boolean swapped) {
    	super(3);
        this.swapped = swapped;
    };


    @Override
    public void init(Jep j) {
        lp = j.getAdditionalComponent(StreamListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new StreamMerge(swapped);
    }
    
    @Override
    public Object eval(Object[] args) throws EvaluationException {
        PostfixMathCommandI fun = asType(PostfixMathCommandI.class, 0,args[0]);
        // With swapped, the third argument supplies the left operand, so merge(f,a,b) computes
        // f(b_i, a_i).
        Stream<Object> stream1 = lp.argAsStream(args[swapped?2:1]);
        Stream<Object> stream2 = lp.argAsStream(args[swapped?1:2]);
        MergeIterable something = new MergeIterable(stream1,stream2,fun);
        // Nothing is evaluated until the returned stream is consumed.
        return StreamSupport.stream(something.spliterator(), false);
    }
    
    static class MergeIterator implements Iterator<Object> {

        PostfixMathCommandI fun;
        Iterator<Object> i1;
        Iterator<Object> i2;
        Stack<Object> stack = new Stack<>();
        
        public MergeIterator(Iterator<Object> i1, Iterator<Object> i2, PostfixMathCommandI fun) {
            this.i1=i1;
            this.i2=i2;
            this.fun=fun;
        }
        
        @Override
        public boolean hasNext() {
            // The shorter input sets the length, so inputs of 3 and 5 elements give 3 results.
            return i1.hasNext() && i2.hasNext();
        }

        @Override
        public Object next() {
            Object o1 = i1.next();
            Object o2 = i2.next();
            // o1 is pushed first so it becomes the function's first parameter; run replaces both
            // operands with one result, which is popped.
            stack.push(o1);
            stack.push(o2);
            try {
                fun.run(stack);
                Object res = stack.pop();
                return res;
            } catch (EvaluationException e) {
            	// Iterator.next cannot throw checked exceptions, so evaluation errors surface as
            	// JepRuntimeException while the stream is consumed.
            	throw new JepRuntimeException(e);
            }
        }
    }
    
    static class MergeIterable implements Iterable<Object> {
        Stream<Object> s1;
        Stream<Object> s2;
        PostfixMathCommandI fun;
        
        public MergeIterable(Stream<Object> s1,Stream<Object> s2, PostfixMathCommandI fun) {
            this.s1 = s1;
            this.s2 = s2;
            this.fun=fun;
        }
        
        @Override
        public Iterator<Object> iterator() {
            return new MergeIterator(s1.iterator(),s2.iterator(), fun);
        }
    }

}
