/*
 * Adapts Jep values to lists for the list functions, using java.util.Vector as the list type; it
 * holds no state, and init has nothing to set up.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * List processor used in standard Jep list operations.
 * Operates only over Iterables and Collections.
 */
public class StandardListProcessor implements ListProcessor {
    private static final long serialVersionUID = 400L;

    public StandardListProcessor(){
    }

    @Override
    public void init(Jep jep) {
    }

    @Override
    public Iterable<Object> fromArgs(Object obj) throws EvaluationException {
        if( obj instanceof Iterable ){
            return (Iterable<Object>)obj;
        }
        // A non-iterable value is treated as a one-element list.
        return Collections.singleton(obj);
    }

    @Override
    public List<Object> makeList(){
        return new Vector<Object>();
    }
    @Override
    public Object fromList(List<Object> items) throws EvaluationException {
        // A Vector, such as one created by makeList, is returned without copying; any other list
        // is copied into a new Vector.
        if( items instanceof Vector) {
            return items;
        }
        Vector<Object> vector = new Vector<Object>(items);
        return vector;
    }

    @Override
    public Object fromCollection( Collection<Object> items ) throws EvaluationException {
        // Always copies into a new Vector, whatever collection type comes in.
        return new Vector<Object>(items);
    }

    public JepComponent getLightWeightInstance() {
        return new StandardListProcessor();
    }

}
