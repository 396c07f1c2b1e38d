/*
 * Adapts the comparison operators to vector and matrix operands by passing each test to a matrix
 * field and turning the field's Boolean into a primitive. A null answer from the field marks
 * operands it cannot compare and becomes an IllegalParameterException naming both operands.
 * Dimension checking accepts exactly two operands and reports a scalar result.
 */
package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.Comparative;
import com.brarovel.jep.functions.IllegalParameterException;

import java.text.MessageFormat;

/**
 * An extension for vector and matrix operations.
 * For comparing vectors and matrices.
 */
public class MatrixCmp extends Comparative implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	/**
	 * Field that performs every comparison; a null from any of its methods is treated here as
	 * operands it cannot handle.
	 */
	final MatrixFieldI mfield;

	
	/**
	 * Create extension with field.
	 * @param mfact	the field
	 * @param id	the jjtree id
	 * @param tolerance the tolerance
	 */
	public MatrixCmp(MatrixFieldI mfact, int id, double tolerance) {
		super(id, tolerance);
		mfield = mfact;
	}

	/**
	 * Create extension with field.
	 * @param mfact	the field
	 * @param id_in	the jjtree id
	 */
	public MatrixCmp(MatrixFieldI mfact, int id_in) {
		super(id_in);
		mfield = mfact;
	}

	@Override
	public boolean eq(Object l, Object r) throws EvaluationException {
		Boolean res = mfield.eq(l,r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res.booleanValue();
	}
	
	@Override
	public boolean ne(Object l, Object r) throws EvaluationException {
		// Inequality reuses the field's equality test and negates it, so a null answer still
		// raises the exception before any negation happens.
		Boolean res = mfield.eq(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return !res.booleanValue();
	}

	@Override
	public boolean ge(Object l, Object r) throws EvaluationException {
		Boolean res = mfield.ge(l,r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res.booleanValue();
	}

	@Override
	public boolean gt(Object l, Object r) throws EvaluationException {
		Boolean res = mfield.gt(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res.booleanValue();
	}

	@Override
	public boolean le(Object l, Object r) throws EvaluationException {
		Boolean res = mfield.le(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res.booleanValue();
	}

	@Override
	public boolean lt(Object l, Object r) throws EvaluationException {
		Boolean res = mfield.lt(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res.booleanValue();
	}

	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		int length = inDims.length;
		// Exactly two operands are required whatever their shapes, and even comparing two
		// 3-vectors yields one scalar truth value.
		if(length!=2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), length));
		return Dimensions.SCALAR;
	}
}
