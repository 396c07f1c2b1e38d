package com.brarovel.extensions.field;

import com.brarovel.jep.EvaluationException;

/**
 * Converts between an integer and the field element represented by that integer.
 */
public interface IntegerConvertor {
    /**
     * Cast the object to an integer.
     * @param o the object to cast
     * @return the object as an integer
     * @throws EvaluationException if conversion is not possible
     */
    public Integer convertToInt(Object o) throws EvaluationException;
    
    /**
     * Generates the field element corresponding to the specified integer 
     * @param n the integer
     * @return the field element
     * @throws EvaluationException on error
     */
    public Object convertFromInt(Integer n) throws EvaluationException;
}
