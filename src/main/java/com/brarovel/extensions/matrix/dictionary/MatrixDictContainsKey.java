/*
 * Answers whether a matrix, vector, list or map holds a key, choosing the search by the runtime
 * type of the first argument. Matrices are searched down their first column only, and vectors over
 * every element. Both of these compare through the overridden equals, which uses the field's eq.
 * Lists and maps are passed to the overloads inherited from ContainsKey.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.misc.dictionary.ContainsKey;

import java.util.List;
import java.util.Map;

/**
 * Tests whether a matrix, vector, list or map contains a given key,
 * comparing keys with the field's equality.
 * For matrices, only the first column is considered as
 * the 'key'.
 */
public class MatrixDictContainsKey extends ContainsKey {

  private static final long serialVersionUID = 410L;
  protected FieldI mf;
  
  public MatrixDictContainsKey(FieldI field) {
    this.mf=field;
  }
  
  @Override
  public Object eval(Object param, Object key) throws EvaluationException {
    if(param instanceof MatrixI) {
      MatrixI mat = (MatrixI) param;
      return eval(mat,key);
    }
    if(param instanceof VectorI) {
      return eval((VectorI)param, key);
    }
    if(param instanceof List ) {
      @SuppressWarnings("unchecked")
      List<Object> list = (List<Object>)param;
      return eval(list,key);
    }
    if(param instanceof Map) {
      @SuppressWarnings("unchecked")
      Map<Object,Object> map = (Map<Object,Object>)param;
      return eval(map,key);
    }
    // Null and any other type are rejected as an illegal parameter at position 0.
    throw new IllegalParameterException(this, 0, param);    
  }
  
  protected Object eval(MatrixI mat,Object key) throws EvaluationException {
    int r = mat.getNRows();
    // The scan stops at the first matching row. Later columns are never read, and a matrix with no
    // rows returns false.
    for(int i=0; i<r; i++) {
      if(equals(key,mat.getEle(i, 0)))
        return true;
    }
    return false;
  }

  protected Object eval(VectorI vec,Object key) throws EvaluationException {
    int r = vec.getNEles();
    for(int i=0; i<r; i++) {
      if(equals(key,vec.getEle(i)))
        return true;
    }
    return false;
  }

  @Override
  protected boolean equals(Object key1,Object key2) throws EvaluationException {
    // Key equality follows the field's eq rather than Object.equals, so matching uses the field's
    // own arithmetic.
    return mf.eq(key1, key2);
  }
  
}
