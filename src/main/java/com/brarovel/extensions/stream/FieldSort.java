/*
 * Sorts a stream-like argument using field ordering, built either from an
 * AbstractComparativeField's cmp result or from separate less-than and greater-than tests on a
 * FieldI. Exactly one of acf and field is set by the chosen constructor, and
 * getLightWeightInstance uses that to rebuild the same kind of comparator. The stream comes from
 * the StreamListProcessor set by init.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Comparator;
import java.util.stream.Stream;

public class FieldSort extends UnaryFunction implements JepComponent {

  private static final long serialVersionUID = 410L;

  StreamListProcessor lp;

  final Comparator<Object> comp;

  FieldI field;
  
  AbstractComparativeField acf;

  public FieldSort(AbstractComparativeField acf) {
    this.acf = acf;
    this.comp = (a,b)-> {
      try {
        return acf.cmp(a,b);
      } catch (EvaluationException e) {
        // An error aborts the sort instead of comparing the pair as equal.
        throw new IllegalStateException(e);
      }
    };
  }

  public FieldSort(FieldI field) {
    this.field = field;
    // If neither test returns Boolean.TRUE, for example when both return false or a non-Boolean,
    // the pair is treated as equal.
    this.comp = (a,b)-> {
      try {
        return 
            Boolean.TRUE==field.lt(a, b) ? -1 :
              Boolean.TRUE==field.gt(a, b) ? 1 : 0;
      } catch (EvaluationException e) {
        throw new IllegalStateException(e);
      }
    };
  }
  
  @Override
  public void init(Jep jep) {
    lp = jep.getAdditionalComponent(StreamListProcessor.class);
  }

  
  @Override
  public Object eval(Object arg) throws EvaluationException {
    Stream<Object> s = lp.argAsStream(arg); 
    Stream<Object> res = s.sorted(comp);
    return res;
  }

  @Override
  public JepComponent getLightWeightInstance() {
    // A null acf means the FieldI constructor was used.
    if (acf == null) {
      return new FieldSort(field);
    }
    return new FieldSort(acf);
  }

}
