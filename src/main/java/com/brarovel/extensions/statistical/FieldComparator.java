/*
 * Orders objects by a field's comparison, with increasing choosing the direction. A field that is
 * an AbstractComparativeField is asked once through cmp; any other field is tried with eq, gt and
 * lt in turn.
 */
package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.AbstractComparativeField;
import com.brarovel.jep.EvaluationException;

import java.io.Serializable;
import java.util.Comparator;

public class FieldComparator implements Comparator<Object>,Serializable {
  private static final long serialVersionUID = 330L;

  private final FieldI field;
  private final AbstractComparativeField cf;
  boolean increasing=true;
  
  public FieldComparator(FieldI fm,boolean increasing) {
	this.field=fm;
	this.increasing=increasing;
	if(fm instanceof AbstractComparativeField)
	  cf=(AbstractComparativeField)fm;
	else
	  cf=null;
  }
  
  public int compare(Object o1, Object o2) {
	try {
	  if(cf!=null) {
		Integer res = cf.cmp(o1, o2);
		if(res!=null)
		  return increasing ? res : -res;
	  } else {
		// A null or false answer from one test falls through to the next.
		Boolean b = field.eq(o1, o2);
		if(b!=null && b) return 0;
		b = field.gt(o1, o2);
		if(b!=null && b) return increasing ? 1 : -1;
		b = field.lt(o1, o2);
		if(b!=null && b) return increasing ? -1 : 1;
	  }
	  // Reached when cmp gives null or no test answers true.
	  throw new IllegalArgumentException("Cannot compare "+o1+" and "+o2);
	} catch (EvaluationException e) {
	  // Evaluation errors are rethrown unchecked, since compare cannot throw checked exceptions.
	  throw new IllegalArgumentException(e);
	}
  }
}
