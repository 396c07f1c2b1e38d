/*
 * Supplies the element operations of a generic matrix of plain objects by forwarding each one to a
 * FieldI that is fixed at construction. Every arithmetic, comparison and logical override passes
 * its operands straight to the matching field method, so result types, rounding and exceptions all
 * come from that field. Zero and one also come from the field. Conversion to and from int works
 * only when the field also implements IntegerConvertor. The init method does no setup, and the
 * light-weight instance is this same object.
 */
package com.brarovel.extensions.matrix.objectmat;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

public class FieldMatrixField extends GenericMatrixField<Object> {

	private static final long serialVersionUID = 330L;
	
	/**
	 * Never reassigned after construction, so one field governs every operation of this instance
	 * and of its light-weight instance.
	 */
	final FieldI field;
	
	public FieldMatrixField(MatrixFactoryI fact,FieldI fld) {
		// The cast throws ClassCastException when the factory passed in is any MatrixFactoryI
		// other than a GenericMatrixFactory.
		super((GenericMatrixFactory) fact);
		this.field = fld;
	}

	@Override
	protected Object addEle(Object arg1, Object arg2) throws EvaluationException {
		return field.add(arg1, arg2);
	}

	@Override
	protected Object subEle(Object arg1, Object arg2) throws EvaluationException {
		return field.sub(arg1, arg2);
	}

	@Override
	protected Object negEle(Object arg1) throws EvaluationException {
		return field.neg(arg1);
	}

	@Override
	protected Object mulEle(Object arg1, Object arg2) throws EvaluationException {
		return field.mul(arg1, arg2);
	}

	@Override
	protected Object divEle(Object arg1, Object arg2) throws EvaluationException {
		return field.div(arg1, arg2);
	}

	@Override
	protected Boolean eqEle(Object arg1, Object arg2) throws EvaluationException {
		return field.eq(arg1, arg2);
	}

	@Override
	protected Boolean neEle(Object arg1, Object arg2) throws EvaluationException {
		return field.ne(arg1, arg2);
	}

	@Override
	protected Object modEle(Object arg1, Object arg2) throws EvaluationException {
		return field.mod(arg1, arg2);
	}

	@Override
	protected Object powEle(Object arg1, Object arg2) throws EvaluationException {
		return field.pow(arg1, arg2);
	}

	@Override
	protected Boolean ltEle(Object arg1, Object arg2) throws EvaluationException {
		return field.lt(arg1,arg2);
	}

	@Override
	protected Boolean leEle(Object arg1, Object arg2) throws EvaluationException {
		return field.le(arg1,arg2);
	}

	@Override
	protected Boolean gtEle(Object arg1, Object arg2) throws EvaluationException {
		return field.gt(arg1,arg2);
	}

	@Override
	protected Boolean geEle(Object arg1, Object arg2) throws EvaluationException {
		return field.ge(arg1,arg2);
	}

	@Override
	protected Boolean andEle(Object arg1, Object arg2) throws EvaluationException {
		return field.and(arg1, arg2);
	}

	@Override
	protected Boolean orEle(Object arg1, Object arg2) throws EvaluationException {
		return field.or(arg1, arg2);
	}

	@Override
	protected Boolean notEle(Object arg1) throws EvaluationException {
		return field.not(arg1);
	}

	@Override
	public Object getOne() {
		return field.getOne();
	}

	@Override
	public Object getZero() {
		return field.getZero();
	}

	@Override
	public Integer convertToInt(Object val) throws EvaluationException {
		// A field without IntegerConvertor gives null rather than an exception, so null here means
		// the value could not be converted.
		if(field instanceof IntegerConvertor) {
			return ((IntegerConvertor)field).convertToInt(val);
		}
		return null;
	}

	@Override
	public Object convertFromInt(Integer i) throws EvaluationException {
		// Same rule as convertToInt: with no IntegerConvertor the result is null.
		if(field instanceof IntegerConvertor) {
			return ((IntegerConvertor)field).convertFromInt(i);
		}
		return null;
	}

	@Override
	public void init(Jep j) {
		// not required
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Returning this means every light-weight copy shares the same field object.
		return this;
	}
}
