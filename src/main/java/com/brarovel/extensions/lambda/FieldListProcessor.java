/*
 * Compares a value against the field's zero and returns 0, a negative or a positive int. Fields
 * with a three-way comparison use it directly. Other fields are asked for equality and then
 * less-than. Any null answer raises an EvaluationException.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.jep.EvaluationException;

/**
 * Specialized version of ListProcessor to reduce reduantant function calls.
 *
 */
class FieldListProcessor extends StandardListProcessor {
	
	private static final long serialVersionUID = 400L;
	
	final FieldI field;
    final AbstractComparativeField acf;
    final Object zero;
    
    public FieldListProcessor(FieldI field) {
        this.field=field;
        if(field instanceof AbstractComparativeField) {
            this.acf=(AbstractComparativeField) field;
        } else {
            this.acf=null;
        }
        // The zero is fetched once here, so each later comparison reuses it instead of asking the
        // field again.
        this.zero = field.getZero();
    }

    public int compareResult(Object val) throws EvaluationException {
        if(acf!=null) {
            // The null check runs before the Integer is unboxed on return, so a missing answer
            // gives an EvaluationException instead of a NullPointerException.
            Integer cmp = acf.cmp(val, zero);
            if(cmp==null) throw new EvaluationException("Bad result of comparison function "+val);
            return cmp;
        } else {
        	Boolean eq = field.eq(val, zero);
        	if(eq==null) throw new EvaluationException("Bad result of comparison function "+val);
        	if(eq) return 0;
        	// For a value below zero, eq gives false and lt gives true, so the result is -1.
        	Boolean lt = field.lt(val, zero);
        	if(lt==null) throw new EvaluationException("Bad result of comparison function "+val);
        	return lt ? -1 : 1;
        }
    }
	
}
