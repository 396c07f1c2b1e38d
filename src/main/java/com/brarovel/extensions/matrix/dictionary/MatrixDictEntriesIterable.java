/*
 * Wraps a matrix, vector, list or map in a lazy Iterable whose iterator yields each entry as a
 * two-element key and value vector made by the matrix factory. No entries are built when eval
 * runs. Each iterator reads the source only as it advances, so malformed entries are found only
 * when they are reached. Iterator.next cannot throw checked exceptions, so EvaluationExceptions
 * from the factory or from bad entries are wrapped in JepRuntimeException.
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
import java.util.Set;

/**
 * Returns an iterable over the entries of a matrix, vector, list or map,
 * each entry given as a vector of key and value.
 * Missing values are replaced by the null value.
 */
public class MatrixDictEntriesIterable extends UnaryFunction {

  private static final long serialVersionUID = 410L;
  protected final Object nullValue;
  protected final MatrixFactoryI mf;
  
  public MatrixDictEntriesIterable(Object nullValue,MatrixFactoryI mf) {
    this.nullValue = nullValue;
    this.mf = mf;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object eval(Object param) throws EvaluationException {
    if(param instanceof MatrixI) {
      MatrixI mat = (MatrixI) param;
      return eval(mat);
    }
    if(param instanceof VectorI) {
      VectorI vec = (VectorI) param;
      return eval(vec);
    }
    if(param instanceof Map<?,?> ) {
      @SuppressWarnings("unchecked")
      Map<Object,Object> map = (Map<Object,Object>) param;
      return eval(map);
    }
    if(param instanceof List<?> ) {
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>) param;
      return eval(list);
    }
    // Null and any other type are rejected as an illegal parameter at position 0.
    throw new IllegalParameterException(this, 0, param);
  }

  protected Iterable<VectorI> eval(MatrixI mat) throws EvaluationException {
    return new Iterable<VectorI>() {
      @Override
      public Iterator<VectorI> iterator() {
        // Each call to iterator() builds a new cursor starting at row 0, so the returned Iterable
        // can be traversed more than once.
        return new MatrixIterator(mat);
      }
    };    
  }

  protected Iterable<VectorI> eval(VectorI vec) throws EvaluationException {
    return new Iterable<VectorI>() {
      @Override
      public Iterator<VectorI> iterator() {
        return new VectorIterator(vec);
      }
    };    
  }
  
  protected Iterable<VectorI> eval(List<Object> list) throws EvaluationException {
    return new Iterable<VectorI>() {
      @Override
      public Iterator<VectorI> iterator() {
        return new ListIterator(list);
      }
    };    
  }

  protected Iterable<VectorI> eval(Map<Object,Object> map) throws EvaluationException {
    return new Iterable<VectorI>() {
      @Override
      public Iterator<VectorI> iterator() {
        return new MapIterator(map.entrySet());
      }
    };
  }

  class MatrixIterator implements Iterator<VectorI> {
    private MatrixI mat;
    /**
     * Row index of the next entry. hasNext checks it against the row count read fresh on every
     * call.
     */
    int pos = 0;
    public MatrixIterator(MatrixI mat) {
      this.mat=mat;
    }
    @Override
    public boolean hasNext() {
      return pos < mat.getNRows();
    }
    @Override
    public VectorI next() {
      try {
        Object key = mat.getEle(pos, 0);
        // A one-column matrix gives nullValue as every value. Columns after the second are
        // ignored, so the row [k, v, w] yields the vector [k, v].
        Object value = (mat.getNCols()>1)? mat.getEle(pos,1) : nullValue;
        // pos advances only after both reads succeed, so a failed read leaves the cursor on the
        // same row.
        pos++;
        return mf.newVector(key,value);
      } catch (EvaluationException e) {
        throw new JepRuntimeException(e);
      }
    }
  }
  
  class VectorIterator implements Iterator<VectorI> {
    private VectorI vec;
    int pos = 0;
    public VectorIterator(VectorI vec) {
      this.vec=vec;
    }
    @Override
    public boolean hasNext() {
      return pos < vec.getNEles();
    }
    @Override
    public VectorI next() {
      try {
        Object key = vec.getEle(pos);
        // Vector elements act only as keys, so each entry pairs the element with nullValue.
        Object value =  nullValue;
        pos++;
        return mf.newVector(key,value);
      } catch (EvaluationException e) {
        throw new JepRuntimeException(e);
      }
    }
  }
  
  class ListIterator implements Iterator<VectorI> {
     
    private Iterator<Object> itt;
    
    public ListIterator(List<Object> list) {
      itt = list.iterator();
    }

    @Override
    public boolean hasNext() {
      return itt.hasNext();
    }
    @Override
    public VectorI next() {
      // Elements come from the list's own iterator, so calling next past the end throws its
      // NoSuchElementException.
      Object obj = itt.next();
      try {
        @SuppressWarnings("unchecked")
        List<Object> entry = (List<Object>) obj;
        Object key = entry.get(0);
        // Entries follow the same rules as MatrixDictEntries: the first item is the key, and the
        // second is the value, or nullValue if absent. An element that is not a list, or is an
        // empty list, throws a JepRuntimeException wrapping an EvaluationException when that entry
        // is reached.
        Object value = (entry.size() > 1) ? entry.get(1) : nullValue;
        return mf.newVector(key, value);
      } catch(ClassCastException e) {
         throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists",obj)));
      } catch (IndexOutOfBoundsException e) {
        throw new JepRuntimeException(new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists",obj)));
      } catch (EvaluationException e) {
        throw new JepRuntimeException(e);
      }
    }
      
  }  
  
  class MapIterator implements Iterator<VectorI> {
    private Iterator<Map.Entry<Object,Object>> itt;
    
    public MapIterator(Set<Map.Entry<Object,Object>> set) {
      itt = set.iterator();
    }

    @Override
    public boolean hasNext() {
      return itt.hasNext();
    }
    @Override
    public VectorI next() {
      Map.Entry<Object,Object> obj = itt.next();
      try {
        // Entry order follows the map's entrySet iteration, and the value is passed as stored,
        // even when it is null.
        return mf.newVector(obj.getKey(), obj.getValue());
      } catch (EvaluationException e) {
        throw new JepRuntimeException(e);
      }
    }
  }
  
}
