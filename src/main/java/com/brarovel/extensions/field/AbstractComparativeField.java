package com.brarovel.extensions.field;

import com.brarovel.jep.EvaluationException;

import java.util.Comparator;

/**
 * Field for values that can be compared directly for relational operators.
 * Subclasses should implement a method <code>cmp(Object ob1, Object ob2)</code>
 * to compare two objects. The remaining relational operators
 * will then be implemented in terms of this.
 */
public abstract class AbstractComparativeField implements FieldI {
    /**
     * eq, ne, gt, ge, lt and le are all derived from cmp, so a subclass only has to define the
     * ordering once.
     */
    private static final long serialVersionUID = 350L;

    /**
     * Compares two objects and returns an integer value
     * -1, 0, 1 or null according to the ordering.
     * @param ob1 the first argument
     * @param ob2 the second argument
     * @return 0 if the two objects are equal, 1 if the first is greater than the second, -1 if the first is less than the second, null if the values aren't valid.
     * @throws EvaluationException if there is an exception during the evaluation
     */
    public abstract Integer cmp(Object ob1, Object ob2) throws EvaluationException;

    /* (non-Javadoc)
	 * @see com.brarovel.extensions.field.FieldI#eq(java.lang.Object, java.lang.Object)
	 */
    public Boolean eq(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        // A null from cmp means the values are not handled here; it is passed on unchanged so a
        // FieldCollection can try its next field.
        if(i==null) return null;
        // Only the sign of cmp is tested in these methods, so any negative or positive value
        // behaves like -1 or 1.
        return ( i == 0 );
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#ne(java.lang.Object, java.lang.Object)
     */
    public Boolean ne(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        if(i==null) return null;
        return ( i != 0 );
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#gt(java.lang.Object, java.lang.Object)
     */
    public Boolean gt(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        if(i==null) return null;
        return ( i > 0 );
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#ge(java.lang.Object, java.lang.Object)
     */
    public Boolean ge(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        if(i==null) return null;
        return ( i >= 0 );
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#lt(java.lang.Object, java.lang.Object)
     */
    public Boolean lt(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        if(i==null) return null;
        return ( i < 0 );
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#le(java.lang.Object, java.lang.Object)
     */
    public Boolean le(Object ob1, Object ob2) throws EvaluationException {
        Integer i = cmp(ob1, ob2);
        if(i==null) return null;
        return ( i <= 0 );
    }

    /**
     * Make comparator.
     *
     * @return the comparator based on this field
     */
    public Comparator<Object> makeComparator() {
        // Operands that cmp rejects compare as equal, so a sort does not abort. A null from cmp is
        // unboxed here and throws NullPointerException.
        return (a,b) -> {
            try {
                return cmp(a,b);
            } catch (EvaluationException e) {
                return 0;
            }
        };
    }

}
