/*
 * Supplies element operations for matrices whose entries may be of any type by delegating to one
 * instance of each standard Jep function class, created once per object as final fields.
 * Arithmetic and comparisons return whatever those functions return, while the logical results are
 * cast to Boolean. Zero and one are the Double values 0.0 and 1.0, and convertFromInt always
 * produces a Double, so integers enter the matrix as doubles. convertToInt accepts only numbers,
 * or complex values with a zero imaginary part, that hold an exact integer.
 */
package com.brarovel.extensions.matrix.objectmat;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Comparative;
import com.brarovel.jep.functions.Divide;
import com.brarovel.jep.functions.Logical;
import com.brarovel.jep.functions.Modulus;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.Not;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.standard.Complex;

public class SimpleMatrixField extends GenericMatrixField<Object> {

	private static final long serialVersionUID = 330L;
	/**
	 * Each function object is built along with this field and reused for every element, rather
	 * than created per call.
	 */
	final Add add = new Add();
	final Subtract sub = new Subtract();
	final UMinus umin = new UMinus();
	final Multiply mul = new Multiply();
	final Modulus mod = new Modulus();
	final Divide div = new Divide();
	final Power pow = new Power();
	/**
	 * A single Comparative instance serves all six comparison methods below.
	 */
	final Comparative comp = new Comparative(5);
	final Logical and = new Logical(Logical.AND);
	final Logical or = new Logical(Logical.OR);
	final Not not = new Not();
	
	public SimpleMatrixField(MatrixFactoryI fact) {
		super((GenericMatrixFactory) fact);
	}

	@Override
	protected Object addEle(Object arg1, Object arg2) throws EvaluationException {
		return add.add(arg1, arg2);
	}

	@Override
	protected Object subEle(Object arg1, Object arg2) throws EvaluationException {
		return sub.sub(arg1, arg2);
	}

	@Override
	protected Object negEle(Object arg1) throws EvaluationException {
		return umin.umin(arg1);
	}

	@Override
	protected Object mulEle(Object arg1, Object arg2) throws EvaluationException {
		return mul.mul(arg1, arg2);
	}

	@Override
	protected Object divEle(Object arg1, Object arg2) throws EvaluationException {
		return div.div(arg1, arg2);
	}

	@Override
	protected Object modEle(Object arg1, Object arg2) throws EvaluationException {
		return mod.mod(arg1, arg2);
	}

	@Override
	protected Object powEle(Object arg1, Object arg2) throws EvaluationException {
		return pow.power(arg1, arg2);
	}

	@Override
	protected Boolean eqEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.eq(arg1,arg2);
	}

	@Override
	protected Boolean neEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.ne(arg1,arg2);
	}

	@Override
	protected Boolean ltEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.lt(arg1,arg2);
	}

	@Override
	protected Boolean leEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.le(arg1,arg2);
	}

	@Override
	protected Boolean gtEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.gt(arg1,arg2);
	}

	@Override
	protected Boolean geEle(Object arg1, Object arg2) throws EvaluationException {
		return comp.ge(arg1,arg2);
	}

	@Override
	protected Boolean andEle(Object arg1, Object arg2) throws EvaluationException {
		// The cast throws ClassCastException if the logical function returns anything other than a
		// Boolean.
		return (Boolean) and.eval(arg1, arg2);
	}

	@Override
	protected Boolean orEle(Object arg1, Object arg2) throws EvaluationException {
		return (Boolean) or.eval(arg1, arg2);
	}

	@Override
	protected Boolean notEle(Object arg1) throws EvaluationException {
		return (Boolean) not.eval(arg1);
	}

	@Override
	public Object getZero() {
		return 0d;
	}

	@Override
	public Object getOne() {
		return 1d;
	}

	@Override
	public Integer convertToInt(Object val) {
		// A number converts only when its int value equals its double value. For example, 3.0
		// gives 3, but 3.5 gives int 3 against 3.5 and falls through. A Double of 1e10 also fails,
		// because intValue clamps it to Integer.MAX_VALUE.
		if(val instanceof Number) {
			double v = ((Number)val).doubleValue();
			int r = ((Number)val).intValue();
			if(r==v) return r;
		}
		if(val instanceof Complex) {
			Complex c = (Complex) val;
			// A complex value counts as an integer only with a zero imaginary part and a real part
			// that survives the int round trip. For example, 4+0i gives 4, while 4+1i gives null.
			if(c.im()==0) {
				double v = c.re();
				int r =c.intValue();
				if(r==v) return r;
			}
		}
		return null;
	}

	@Override
	public Object convertFromInt(Integer i) {
		// A null Integer throws NullPointerException here.
		return i.doubleValue();
	}

	@Override
	public void init(Jep j) {
		// not required
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}
}
