package com.brarovel.extensions.field;

import com.brarovel.jep.EvaluationException;

import java.io.Serializable;

/**
 * Defines the basic operations of a field, a set of values with arithmetic, comparison and
 * logical operations.
 * Each method returns null when the field does not handle the types of its arguments,
 * so that a {@link FieldCollection} can try its next field.
 * Comparison and logical methods return a Boolean rather than a field element.
 */
public interface FieldI extends Serializable {
    /**
     * Add two elements.
     * @param l the left operand
     * @param r the right operand
     * @return the sum, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object add(Object l, Object r) throws EvaluationException;

    /**
     * Subtract two elements.
     * @param l the left operand
     * @param r the right operand
     * @return the difference, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object sub(Object l, Object r) throws EvaluationException;

    /**
     * Negate an element.
     * @param l the operand
     * @return the negated value, or null if the operand is not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object neg(Object l) throws EvaluationException;

    /**
     * Multiply two elements.
     * @param l the left operand
     * @param r the right operand
     * @return the product, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object mul(Object l, Object r) throws EvaluationException;

    /**
     * Divide two elements.
     * @param l the left operand
     * @param r the right operand
     * @return the quotient, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object div(Object l, Object r) throws EvaluationException;

    /**
     * The modulus of two elements.
     * @param l the left operand
     * @param r the right operand
     * @return the modulus, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object mod(Object l, Object r) throws EvaluationException;

    /**
     * Raise one element to the power of another.
     * @param l the base
     * @param r the exponent
     * @return the power, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Object pow(Object l, Object r) throws EvaluationException;

    /**
     * Equality test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean eq(Object l, Object r) throws EvaluationException;

    /**
     * Inequality test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean ne(Object l, Object r) throws EvaluationException;

    /**
     * Greater than test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean gt(Object l, Object r) throws EvaluationException;

    /**
     * Greater than or equal test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean ge(Object l, Object r) throws EvaluationException;

    /**
     * Less than test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean lt(Object l, Object r) throws EvaluationException;

    /**
     * Less than or equal test.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the comparison
     */
    public Boolean le(Object l, Object r) throws EvaluationException;

    /**
     * Logical and.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Boolean and(Object l, Object r) throws EvaluationException;

    /**
     * Logical or.
     * @param l the left operand
     * @param r the right operand
     * @return the result, or null if the operands are not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Boolean or(Object l, Object r) throws EvaluationException;

    /**
     * Logical not.
     * @param l the operand
     * @return the result, or null if the operand is not handled by this field
     * @throws EvaluationException on an error in the calculation
     */
    public Boolean not(Object l) throws EvaluationException;

    /**
     * The zero element of the field.
     * @return the zero, or null if the field has none
     */
    public Object getZero();

    /**
     * The unit element of the field.
     * @return the one, or null if the field has none
     */
    public Object getOne();
}
