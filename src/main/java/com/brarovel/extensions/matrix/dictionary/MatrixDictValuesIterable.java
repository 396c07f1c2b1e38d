/*
 * Returns the values of a matrix, vector, list or map as an Iterable read lazily, in the same
 * entry order as the keys iterable. Each iterator() call creates a fresh cursor over the held
 * container. Matrix rows give column 1, and list entries give their second element. Entries
 * without a value yield the nullValue given at construction. Read failures are wrapped in
 * JepRuntimeException because Iterator.next cannot throw checked exceptions.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatrixDictValuesIterable extends UnaryFunction {

    private static final long serialVersionUID = 410L;
    /**
     * The inner iterators read this field, which is why they are inner classes rather than static
     * nested ones.
     */
    protected final Object nullValue;
    protected final MatrixFactoryI mf;


    public MatrixDictValuesIterable(Object nullVal, MatrixFactoryI mf) {
        this.nullValue = nullVal;
        this.mf = mf;
    }

    @Override
    public Object eval(Object r) throws EvaluationException {
        if(r instanceof MatrixI) {
            return eval((MatrixI)r);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r);
        }
        else if(r instanceof Map) {
            return eval((Map)r);
        }
        else if(r instanceof List) {
            return eval((List)r);
        }
        else
        throw new IllegalParameterException(this,0,r);
    }
    
    /**
     * Rows are read only as the iterator advances, not when the Iterable is created.
     */
    protected Iterable<Object> eval(MatrixI m) throws EvaluationException {
        return new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return new MatrixIterator(m);
            }
        };
    }

    protected Iterable<Object> eval(VectorI v) throws EvaluationException {
        return new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return new VectorIterator(v);
            }
        };
    }

    protected Iterable<Object> eval(List<Object> l) throws EvaluationException {
        return new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return new ListIterator(l);
            }
        };
    }

    protected Iterable<Object> eval(Map<Object,Object> m) throws EvaluationException {
        return new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return m.values().iterator();
            }
        };
    }

    
    class MatrixIterator implements Iterator<Object> {
        private MatrixI m;
        int pos = 0;
  
        public MatrixIterator(MatrixI m) {
            this.m = m;
        }

        @Override
        public boolean hasNext() {
            // The row count is read on every call, so it is taken at iteration time.
            return pos < m.getNRows();
        }

        @Override
        public Object next() {
            try {
                // The column count is also checked per call. For example, for [[a,1],[b,2]] the
                // iterator yields 1, then 2.
                Object o = m.getNCols()>1 ?
                        m.getEle(pos, 1) : nullValue;
                ++pos;
                return o;
            } catch (EvaluationException e) {
                // The checked EvaluationException is wrapped because Iterator.next cannot declare
                // it.
                throw new JepRuntimeException(e);
            }
        }
    }

    class VectorIterator implements Iterator<Object> {
        private VectorI v;
        int pos = 0;

        public VectorIterator(VectorI v) {
            this.v = v;
        }

        @Override
        public boolean hasNext() {
            return pos < v.getNEles();
        }

        @Override
        public Object next() {
            // No vector element is read: each position yields nullValue, and only the cursor
            // moves.
            Object o = nullValue;
            ++pos;
            return o;
        }
    }

    class ListIterator implements Iterator<Object> {
        private Iterator<Object> itt;

        public ListIterator(List<Object> l) {
            itt = l.iterator();
        }

        @Override
        public boolean hasNext() {
            return itt.hasNext();
        }

        @Override
        public Object next() {
            Object o = itt.next();
            try {
                List l = (List)o;       
                // For example, [[a,1],[b]] yields 1, then nullValue. A non-list entry throws only
                // when next reaches it.
                return (l.size()>1) ?
                        l.get(1) : nullValue;
            } catch (ClassCastException e) {
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o)));
            }
            catch (IndexOutOfBoundsException e) {
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o)));
            }
        }

    }
}
