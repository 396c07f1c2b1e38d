/*
 * Orders objects by asking a FieldI whether a is less than b, then greater than b; a pair that is
 * neither counts as equal, and evaluation errors become IllegalArgumentException.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;

import java.util.Comparator;

public class FieldComparator implements Comparator<Object> {
  FieldI field;
  
  @Override
  public int compare(Object a, Object b) {
    try {
      return 
          Boolean.TRUE==field.lt(a, b) ? -1 :
            Boolean.TRUE==field.gt(a, b) ? 1 : 0;
    } catch (EvaluationException e) {
      e.printStackTrace();
      throw new IllegalArgumentException(e);
    }
  }

}
