package com.brarovel.extensions.field;

import com.brarovel.jep.EvaluationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collection of fields to allow one Field to support several types of 
 * objects.
 * When evaluating the {@link FieldI} methods are called in turn to
 * see if one handles them, if so the result is returned.
 *
 */
public class FieldCollection implements FieldI, IntegerConvertor {
	private static final long serialVersionUID = 330L;
	/**
	 * Order matters: every operation asks the fields in insertion order, and the first non-null
	 * answer wins.
	 */
	protected final List<FieldI> fields = new ArrayList<FieldI>();

    /**
     * no arg constructor to start with no fields.
     */
    public FieldCollection() {}

    /**
     * constructor adds initial fields.
     * @param fields fields
     */
    public FieldCollection(FieldI... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /**
     * add a field to the collection
     * @param f the field to add
     */
    public void addField(FieldI f) {
        // The same field may be added more than once; later copies are only reached if the earlier
        // one returned null.
        fields.add(f);
    }

    /**
     * remove a field from the collection
     * @param f the field to remove
     * @return <code>true</code> if a field was removed
     */
    public boolean removeField(FieldI f) {
        // Removes only the first occurrence of the field.
        return fields.remove(f);
    }

    /**
     * Remove all fields
     */
    public void clearFields() {
        fields.clear();
    }

    /**
     * Gets the set of field (copies to an array to prevent modifications)
     * @return the current collection of fields
     */
    public FieldI[] getFields() {
        // Returns a new array, so changing it does not alter the collection.
        return fields.toArray(new FieldI[0]);
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#add(java.lang.Object, java.lang.Object)
     */
    public Object add(Object ob1, Object ob2)
    throws EvaluationException {
        // Null means no field handled these arguments, which is also the result for an empty
        // collection. An exception from a field stops the search and later fields are not tried.
        for(FieldI f: fields) {
            Object res = f.add(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#sub(java.lang.Object, java.lang.Object)
     */
    public Object sub(Object ob1, Object ob2)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.sub(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#neg(java.lang.Object)
     */
    public Object neg(Object ob)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.neg(ob);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#mul(java.lang.Object, java.lang.Object)
     */
    public Object mul(Object ob1, Object ob2)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.mul(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#div(java.lang.Object, java.lang.Object)
     */
    public Object div(Object ob1, Object ob2)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.div(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#mod(java.lang.Object, java.lang.Object)
     */
    public Object mod(Object ob1, Object ob2)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.mod(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#pow(java.lang.Object, java.lang.Object)
     */
    public Object pow(Object ob1, Object ob2)
    throws EvaluationException {
        for(FieldI f: fields) {
            Object res = f.pow(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#eq(java.lang.Object, java.lang.Object)
     */
    public Boolean eq(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            // Boolean.FALSE is a real answer and ends the search; only null moves on to the next
            // field.
            Boolean res = f.eq(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#ne(java.lang.Object, java.lang.Object)
     */
    public Boolean ne(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.ne(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#gt(java.lang.Object, java.lang.Object)
     */
    public Boolean gt(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.gt(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#ge(java.lang.Object, java.lang.Object)
     */
    public Boolean ge(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.ge(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#lt(java.lang.Object, java.lang.Object)
     */
    public Boolean lt(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.lt(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#le(java.lang.Object, java.lang.Object)
     */
    public Boolean le(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.le(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#and(java.lang.Object, java.lang.Object)
     */
    public Boolean and(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.and(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#or(java.lang.Object, java.lang.Object)
     */
    public Boolean or(Object ob1, Object ob2) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.or(ob1, ob2);
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#not(java.lang.Object)
     */
    public Boolean not(Object ob1) throws EvaluationException {
        for(FieldI f: fields) {
            Boolean res = f.not(ob1);
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#getOne()
     */
    public Object getOne() {
        // The first field with a non-null one is used, regardless of the argument types later
        // combined with it.
        for(FieldI f: fields) {
            Object res = f.getOne();
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.FieldI#getZero()
     */
    public Object getZero() {
        for(FieldI f: fields) {
            Object res = f.getZero();
            if(res!=null) return res;
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.IntegerConvertor#convertToInt(java.lang.Object)
     */
    public Integer convertToInt(Object value) throws EvaluationException {
        for(FieldI f: fields) {
            // Fields that do not implement IntegerConvertor are skipped, so a collection with none
            // of them always returns null.
            if(f instanceof IntegerConvertor) {
                IntegerConvertor j = (IntegerConvertor)f;
                Integer result = j.convertToInt(value);
                if(result!=null) return result;
            }
        }
        return null;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.field.IntegerConvertor#convertFromInt(java.lang.Integer)
     */
    public Object convertFromInt(Integer v) throws EvaluationException {
        for(FieldI f: fields) {
            if(f instanceof IntegerConvertor) {
                IntegerConvertor j = (IntegerConvertor)f;
                Object result = j.convertFromInt(v);
                if(result!=null) return result;
            }
        }
        return null;
    }


}
