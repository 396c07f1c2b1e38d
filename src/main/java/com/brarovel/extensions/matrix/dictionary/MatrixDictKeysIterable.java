/*
 * Returns the keys of a matrix, vector, list or map as an Iterable that reads them lazily. No
 * vector is built up front: each element is read only when next is called. Each iterator() call
 * creates a fresh cursor over the container reference it holds, so the result can be walked more
 * than once and reflects the container's contents at walk time. Matrix keys are column 0 of each
 * row, and list keys are the first element of each entry. Read failures surface as
 * JepRuntimeException, because Iterator.next cannot throw checked exceptions.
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

public class MatrixDictKeysIterable extends UnaryFunction {

    private static final long serialVersionUID = 410L;
    protected final MatrixFactoryI mf;

    public MatrixDictKeysIterable(MatrixFactoryI mf) {
        this.mf = mf;
    }

    @Override
    public Object eval(Object r) throws EvaluationException {
        // Types are tried in this order: matrix, vector, map, list. Anything else is rejected as
        // parameter 0.
        if(r instanceof MatrixI) {
            return eval((MatrixI)r);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r);
        }
        else if(r instanceof Map)
            return eval((Map) r);
        else if(r instanceof List)
            return eval((List) r);
        else
            throw new IllegalParameterException(this,0,r);
    }


    /**
     * Nothing is read here. Rows are fetched only as the returned iterator advances.
     */
    protected Iterable<Object> eval(MatrixI m) throws EvaluationException {
        return new Iterable<Object>() {
            public Iterator<Object> iterator() {
                // A new MatrixIterator per call keeps separate traversals from sharing one
                // position.
                return new MatrixIterator(m);
            }
        };
    }

    protected Iterable<Object> eval(VectorI v) throws EvaluationException {
        return new Iterable<Object>() {
            public Iterator<Object> iterator() {
                return new VectorIterator(v);
            }
        };
    }

    protected Iterable<Object> eval(List<Object> l) throws EvaluationException {
        return new Iterable<Object>() {
            public Iterator<Object> iterator() {
                return new ListIterator(l);
            }
        };
    }

    protected Iterable<Object> eval(Map<Object,Object> m) throws EvaluationException {
        return new Iterable<Object>() {
            public Iterator<Object> iterator() {
                return m.keySet().iterator();
            }
        };
    }

    /**
     * The cursor pos is the index of the next row to read, starting at 0.
     */
    class MatrixIterator implements Iterator<Object> {
        private MatrixI m;
        int pos = 0;

        public MatrixIterator(MatrixI m) {
            this.m = m;
        }

        public boolean hasNext() {
            // The row count is read on every call, so it is taken at iteration time, not when the
            // Iterable was created.
            return pos < m.getNRows();
        }

        public Object next() {
            try {
                // The element is read before pos is incremented, so a failed read leaves the
                // cursor where it was.
                Object e = m.getEle(pos, 0);
                ++pos;
                return e;
            } catch (EvaluationException e) {
                // The checked EvaluationException is wrapped because Iterator.next cannot declare
                // it.
                throw new JepRuntimeException(e);
            }
            catch (IndexOutOfBoundsException e) {
                // An index error from getEle is reported with the same entries-should-be-lists
                // message used for lists.
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", m)));
            }
        }
    }

    class VectorIterator implements Iterator<Object> {
        private VectorI v;
        int pos = 0;

        public VectorIterator(VectorI v) {
            this.v = v;
        }

        public boolean hasNext() {
            // Every element of a vector is a key, so the traversal covers getNEles positions.
            return pos < v.getNEles();
        }

        public Object next() {
            try {
                Object e = v.getEle(pos);
                ++pos;
                return e;
            }
            catch (IndexOutOfBoundsException e) {
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", v)));
            } catch (EvaluationException e) {
                throw new JepRuntimeException(e);
            }
        }
    }

    class ListIterator implements Iterator<Object> {
        /**
         * Delegates to the list's own iterator, so end-of-list behaviour comes from it.
         */
        private Iterator<Object> itt;

        public ListIterator(List<Object> l) {
            itt = l.iterator();
        }

        public boolean hasNext() {
            return itt.hasNext();
        }

        public Object next() {
            Object o = itt.next();
            try {
                // For example, [[a,1],[b]] yields a, then b. A non-list entry or an empty entry
                // throws only when next reaches it.
                return ((List)o).get(0);
            } catch (ClassCastException e) {
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o)));
            }
            catch (IndexOutOfBoundsException e) {
                throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o)));
            }
        }

    }
}
