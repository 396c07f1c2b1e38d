/*
 * Adapts the stream list processor to a matrix field, so a matrix counts as a sequence of its rows
 * and streams are collected into matrix or vector objects made by the MatrixFactoryI. fromArgs and
 * argAsStream add a MatrixI case that goes through MatrixListProcessor.MatrixRowsIterable. List
 * conversion keeps maps, matrices and vectors as they are. It turns a stream into a vector, or
 * into a matrix when the first element is a vector.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.lambda.MatrixListProcessor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StreamMatrixListProcessor extends StreamListProcessor {
    private static final long serialVersionUID = 410;
    final static boolean DEBUG = false;
    private MatrixFieldI field;
    final MatrixFactoryI mf;
    
    public StreamMatrixListProcessor(MatrixFactoryI mf,MatrixFieldI field) {
        this.field=field;
        this.mf = mf;
    }
    
    @Override
    public void init(Jep j) {
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The factory gets its own lightweight instance, while the field object is shared with the
        // copy.
        return new StreamMatrixListProcessor((MatrixFactoryI)mf.getLightWeightInstance(),field);
    }

    @Override
    public Iterable<Object> fromArgs(Object arg) throws EvaluationException {
        if(arg instanceof List) return (List<Object>) arg;
        if(arg instanceof VectorI) return (VectorI) arg;
        if(arg instanceof Stream) return ((Stream<Object>) arg)::iterator;
        // Wraps the matrix, together with mf, in MatrixListProcessor.MatrixRowsIterable.
        if(arg instanceof MatrixI) return new MatrixListProcessor.MatrixRowsIterable((MatrixI)arg,mf);
        throw new EvaluationException("Cannot convert arg {"+arg+"} to an iterable");
    }
    
    @Override
    public Stream<Object> argAsStream(Object arg) throws EvaluationException {
        if(arg instanceof Stream) return (Stream<Object>)arg;
        if(arg instanceof List) return ((List<Object>)arg).stream();
        if(arg instanceof VectorI) return ((VectorI)arg).stream();
        // Tested before the general Iterable branch, so a matrix is always streamed through
        // MatrixRowsIterable.
        if(arg instanceof MatrixI) return StreamSupport.stream(new MatrixListProcessor.MatrixRowsIterable((MatrixI)arg,mf).spliterator(),false);
        if(arg instanceof Iterable) return StreamSupport.stream(((Iterable<Object>)arg).spliterator(), false);

        return Stream.<Object>of(arg);
    }

    /**
     * With required=true the helper may still return a MatrixI, VectorI or Map rather than a List.
     * Such results are streamed and collected into a Vector; for example, a Map is not iterable,
     * so it becomes a one-element Vector holding the map.
     */
    @Override
    public List<?> argToList(Object arg) throws EvaluationException {
    	Object o = argToListOrElement(arg,true);
    	if(o == null || o instanceof List) return (List<?>)o;
    	return new Vector<Object>(argAsStream(o).toList());
    }
    
    @Override
    public Object argToListOrElement(Object arg) throws EvaluationException {
        return argToListOrElement(arg,false);
    }
    

    /**
     * Unlike the parent, only lists and general iterables become Vectors element by element; maps,
     * matrices and vectors pass through untouched and streams go to streamToList.
     */
    private Object argToListOrElement(Object arg,boolean required) throws EvaluationException {
        
        if(arg instanceof List) {
            List<Object> al = (List<Object>)arg;
            Vector<Object> out = new Vector<Object>(al.size());
            for (Object obj : al) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        } else if(arg instanceof Stream) {
        	return streamToList(arg);
        } else if(arg instanceof Map) {
            return (Map<?,?>)arg;
        } else if (arg instanceof MatrixI) {
            MatrixI m = (MatrixI)arg;
            return m;
        } else if(arg instanceof VectorI) {
            VectorI vec = (VectorI)arg;
            return vec;
        } else if(arg instanceof Iterable) {
            Vector<Object> out = new Vector<Object>();
            for (Object obj : ((Iterable<Object>)arg)) {
                out.add(argToListOrElement(obj,false));
            }
            return out;
        }
        if(required) {
            List<Object> out = new Vector<Object>(Arrays.asList(arg));
            return out;
        }
        return arg;
    }
    
    /**
     * The first converted element decides the shape of the result. If it is a VectorI of m
     * elements, the result is an n by m matrix from mf.identity, filled row by row. Otherwise it
     * is an n-element vector from mf.zeroVec. For example, [1,2],[3,4] gives a 2 by 2 matrix and
     * 7, 8, 9 a vector of length 3. Later elements must be of the same kind as the first, and an
     * empty stream returns null.
     */
    private Object streamToList(Object arg) throws EvaluationException {
        // Collecting first reads the whole stream and fixes n before any output object is made.
        List<Object> al = ((Stream<Object>)arg).toList();
        int i=0;
        int n = al.size();
        // the output object
        MatrixI mat = null;
        VectorI vec = null;
        for(Object obj:al) {
        	Object oi = argToListOrElement(obj, false);
        	if(i==0) {
        		if(oi instanceof VectorI) {
        			int m = ((VectorI)oi).getNEles();
        			// Row values are written over this identity start matrix, one row per element.
        			mat = mf.identity(n, m);
        		} else {
        			vec = mf.zeroVec(n);
        		}
        	}
        	if(oi instanceof VectorI) {
        		VectorI v = (VectorI)oi;
        		for(int yi = 0;yi<v.getNEles();yi++) {
        			mat.setEle(i,yi,v.getEle(yi));
        		}
        	} else {
        		vec.setEle(i,oi);
        	}
			// i is the row or element index, advancing once per stream element.
			i++;
        }
        if(mat!=null) return mat;
        return vec;
    }
    
    @Override
    public List<Object> makeList() {
        return new Vector<>();
    }

    @Override
    public Object fromList(List<Object> l) throws EvaluationException {
        return new Vector<>(l);
    }
    
    @Override
    public Object fromCollection(Collection<Object> l) throws EvaluationException {
        return new Vector<>(l);
    }
    
}
