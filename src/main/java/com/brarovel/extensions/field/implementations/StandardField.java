package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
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

/**
 * Field using the standard Jep operations, with Double zero and one.
 * Delegates to the methods from {@link Add}, {@link Subtract},
 * {@link UMinus}, {@link Multiply}, {@link Divide},
 * {@link Modulus}, {@link Power}, {@link Comparative} for operations.
 */
public class StandardField implements FieldI, IntegerConvertor {
	private static final long serialVersionUID = 330L;

	Add add = new Add();
	Subtract sub = new Subtract();
	UMinus umin = new UMinus();
	Multiply mul = new Multiply();
	Modulus mod = new Modulus();
	Divide div = new Divide();
	Power pow = new Power();
	Comparative comp = new Comparative(5);
	// 0 selects logical and
	Logical and = new Logical(Logical.AND);
	// 1 selects logical or
	Logical or = new Logical(Logical.OR);
	Not not = new Not();

	public Object add(Object a, Object b) throws EvaluationException {
		return add.add(a, b);
	}

	public Object sub(Object a, Object b) throws EvaluationException {
		return sub.sub(a, b);
	}

	public Object neg(Object a) throws EvaluationException {
		return umin.umin(a);
	}

	public Object mul(Object a, Object b) throws EvaluationException {
		return mul.mul(a, b);
	}

	public Object div(Object a, Object b) throws EvaluationException {
		return div.div(a, b);
	}

	public Object mod(Object a, Object b) throws EvaluationException {
		return mod.mod(a, b);
	}

	public Object pow(Object a, Object b) throws EvaluationException {
		return pow.power(a, b);
	}

	public Boolean eq(Object a, Object b) throws EvaluationException {
		return comp.eq(a, b);
	}

	public Boolean ne(Object a, Object b) throws EvaluationException {
		return comp.ne(a, b);
	}

	public Boolean lt(Object a, Object b) throws EvaluationException {
		return comp.lt(a, b);
	}

	public Boolean le(Object a, Object b) throws EvaluationException {
		return comp.le(a, b);
	}

	public Boolean gt(Object a, Object b) throws EvaluationException {
		return comp.gt(a, b);
	}

	public Boolean ge(Object a, Object b) throws EvaluationException {
		return comp.ge(a, b);
	}

	public Boolean and(Object a, Object b) throws EvaluationException {
		// The result of eval is cast to Boolean, so any other result type throws
		// ClassCastException.
		return (Boolean)and.eval(a,b);
	}

	public Boolean or(Object a, Object b) throws EvaluationException {
		return (Boolean)or.eval(a,b);
	}

	public Boolean not(Object a) throws EvaluationException {
		return (Boolean)not.eval(a);
	}

	/**
	 * Zero and one are Doubles. This matches convertFromInt, which also yields Doubles.
	 */
	public Object getZero() {
		return 0.0;
	}

	public Object getOne() {
		return 1.0;
	}

	/*
	 * (non-Javadoc)
	 * @see IntegerConvertor#convertToInt(java.lang.Object)
	 */
	@Override
	public Integer convertToInt(Object obj) {
		if(obj instanceof Number) {
			double d = ((Number)obj).doubleValue();
			int i = ((Number)obj).intValue();
			if( i == d) return i;
		}
		// A Complex converts only when its imaginary part is exactly 0.0, and its real part then
		// passes the same whole-number test.
		if(obj instanceof Complex) {
			Complex c = (Complex)obj;
			if(c.im() == 0.0) {
				double r = c.re();
				int i = c.intValue();
				if( i == r) return i;
			}
		}
		return null;
	}

	public Object convertFromInt(Integer obj) {
		// 3 becomes 3.0, never an Integer.
		return obj.doubleValue();
	}

	/**
	 * @return the add
	 */
	public Add getAdd() {
		return add;
	}

	/**
	 * @param add the add to set
	 */
	public void setAdd(Add add) {
		this.add = add;
	}

	/**
	 * @return the sub
	 */
	public Subtract getSub() {
		return sub;
	}

	/**
	 * @param sub the sub to set
	 */
	public void setSub(Subtract sub) {
		this.sub = sub;
	}

	/**
	 * @return the umin
	 */
	public UMinus getUmin() {
		return umin;
	}

	/**
	 * @param umin the umin to set
	 */
	public void setUmin(UMinus umin) {
		this.umin = umin;
	}

	/**
	 * @return the mul
	 */
	public Multiply getMul() {
		return mul;
	}

	/**
	 * @param mul the mul to set
	 */
	public void setMul(Multiply mul) {
		this.mul = mul;
	}

	/**
	 * @return the mod
	 */
	public Modulus getMod() {
		return mod;
	}

	/**
	 * @param mod the mod to set
	 */
	public void setMod(Modulus mod) {
		this.mod = mod;
	}

	/**
	 * @return the div
	 */
	public Divide getDiv() {
		return div;
	}

	/**
	 * @param div the div to set
	 */
	public void setDiv(Divide div) {
		this.div = div;
	}

	/**
	 * @return the pow
	 */
	public Power getPow() {
		return pow;
	}

	/**
	 * @param pow the pow to set
	 */
	public void setPow(Power pow) {
		this.pow = pow;
	}

	/**
	 * @return the comp
	 */
	public Comparative getComp() {
		return comp;
	}

	/**
	 * @param comp the comp to set
	 */
	public void setComp(Comparative comp) {
		this.comp = comp;
	}

	/**
	 * @return the and
	 */
	public Logical getAnd() {
		return and;
	}

	/**
	 * @param and the and to set
	 */
	public void setAnd(Logical and) {
		this.and = and;
	}

	/**
	 * @return the or
	 */
	public Logical getOr() {
		return or;
	}

	/**
	 * @param or the or to set
	 */
	public void setOr(Logical or) {
		this.or = or;
	}

	/**
	 * @return the not
	 */
	public Not getNot() {
		return not;
	}

	/**
	 * @param not the not to set
	 */
	public void setNot(Not not) {
		this.not = not;
	}
	
	
}
