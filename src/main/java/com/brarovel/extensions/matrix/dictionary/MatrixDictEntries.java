/*
 * Converts a matrix, vector, list or map into a two-column matrix of key and value rows made by
 * the matrix factory. The null value fills every place where no value exists. Matrices and vectors
 * are handled here, and any other input goes to the inherited Entries.eval. The list and map
 * overloads override those of Entries, so their result is a factory matrix.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.misc.dictionary.Entries;

import java.util.List;
import java.util.Map;

/**
 * {@inheritDoc }
 * @see Entries
 */
public class MatrixDictEntries extends Entries {

  private static final long serialVersionUID = 410L;
  protected MatrixFactoryI mf;
  
  public MatrixDictEntries(Object nullValue, MatrixFactoryI mf) {
    super(nullValue);
    this.mf=mf;
  }

  /** {@inheritDoc } */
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
    return super.eval(param); 
  }
  
  protected MatrixI eval(MatrixI mat) throws EvaluationException {
    int r = mat.getNRows();
    int c = mat.getNCols();
    // The column count decides the shape. Exactly two columns are already key and value, so the
    // matrix is duplicated. One column gets nullValue as every value. More than two columns keeps
    // only the first two, so a 3x4 matrix becomes 3x2. Zero columns raises an error.
    if(c==2) {
      return mf.duplicate(mat);
    } else if (c==1) {
      Object[][] arr = new Object[r][2];
      for(int i=0; i<r; i++) {
        arr[i][0] = mat.getEle(i, 0);
        arr[i][1] = nullValue;
      }
      return mf.newMatrix(arr);
    } else if(c>2){
      Object[][] arr = new Object[r][2];
      for(int i=0; i<r; i++) {
        arr[i][0] = mat.getEle(i, 0);
        arr[i][1] = mat.getEle(i,1);
      }
      return mf.newMatrix(arr);
    } else {
      throw new EvaluationException(JepMessages.format("matrix.dictionary.MatrixMustHaveMoreThanOneColumn", mat));
    }
  }
  
  protected MatrixI eval(VectorI vec) throws EvaluationException {
    // Each vector element becomes a key paired with nullValue, so a vector of 3 elements yields a
    // 3x2 matrix.
    Object[][] arr = new Object[vec.getNEles()][2];
    int pos=0;
    for(Object key:vec) {
      arr[pos][0] = key;
      arr[pos][1] = nullValue;
      pos++;
    }
    return mf.newMatrix(arr);
  }
  
  @Override
  protected MatrixI eval(Map<Object, Object> map) throws EvaluationException {
    // Rows follow the map's own entry iteration order, for example insertion order for a
    // LinkedHashMap.
    Object[][] arr = new Object[map.size()][2];
    int pos=0;
    for(Map.Entry<Object, Object> entry:map.entrySet()) {
      arr[pos][0] = entry.getKey();
      arr[pos][1] = entry.getValue();
      pos++;
    }
    return mf.newMatrix(arr);
  }
  
  @Override
  protected MatrixI eval(List<Object> list) throws EvaluationException {
    Object[][] arr = new Object[list.size()][2];
    int pos=0;
    for(Object obj:list) {
      // Each list element must itself be a list: its first item is the key and its second, if
      // present, the value. Any items after the second are ignored. A non-list element or an empty
      // entry list ends the whole call with an EvaluationException.
      try {
        @SuppressWarnings("unchecked")
        List<Object> entry = (List<Object>)obj;
        Object key = entry.get(0);
        arr[pos][0] = key;
        if(entry.size()>1) {
          arr[pos][1] = entry.get(1);
        } else {
          arr[pos][1] = nullValue;
        }
        pos++;
      } catch (ClassCastException excp) {
        throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists",obj));
      } catch (IndexOutOfBoundsException e) {
        throw new EvaluationException(JepMessages.format("misc.dictionary.MustHaveMoreThanOneColumn",obj));
      }
    }
    return mf.newMatrix(arr);
  }

}
