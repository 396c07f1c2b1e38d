package com.brarovel.extensions.field;

import com.brarovel.jep.EvaluationException;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator with arguments from a field.
 * Converts an instance of a <code>FieldI</code> into
 * a <code>Comparator&lt;Object&gt;</code>.
 * 
 */
public class FieldComparator implements Comparator<Object>, Serializable {

	private static final long serialVersionUID = 330L;

	private final FieldI field;
    final private AbstractComparativeField cf;

    final boolean increasing;

    /**
     * Constructor checks type of Field and stores reference to an 
     * <code>AbstractComparativeField</code> if possible.
     * @param f the field
     * @param increasing <code>true</code> if the comparator should be increasing
     */
    public FieldComparator(FieldI f, boolean increasing) {
        this.field = f;
        this.increasing=increasing;
        // When the field can order values directly, its cmp is used instead of up to three
        // separate relational calls.
        if( f instanceof AbstractComparativeField ) {
            cf = (AbstractComparativeField)f;
        } else {
            cf = null;
        }
    }

    /**
     * Constructor for increasing comparator
     * @param f the field
     */
    public FieldComparator(FieldI f) {
        this(f, true);
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        try {
            if(cf!=null) {
                Integer result = cf.cmp(o1, o2);
                if(result!=null) {
                    // Negating cmp reverses the order for a decreasing comparator. A null from cmp
                    // does not fall back to the eq, gt and lt tests but ends in the exception
                    // below.
                    return increasing ? result : -result;
                }
            } else {
                // check for equality first
                Boolean r = field.eq(o1,o2);
                if(r!=null && r)
                    return 0;
                r = field.gt(o1, o2);
                if(r!=null && r)
                    return increasing ? 1 : -1;
                r = field.lt(o1, o2);
                if(r!=null && r)
                    return increasing ? -1 : 1; 
            }
        } catch(EvaluationException e) {
            // compare cannot throw checked exceptions, so evaluation failures are wrapped in an
            // unchecked one, which aborts any sort using this comparator.
            throw new IllegalArgumentException(e);
        }
        // Reached when no test gave a definite true answer, for example when the field does not
        // handle these types.
        throw new IllegalArgumentException("Cannot compare "+o1+" and "+o2);
    }


}
