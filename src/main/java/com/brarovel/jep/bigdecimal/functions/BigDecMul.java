package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.MessageFormat;

/**
 * Implements multiplication of any number of BigDecimal arguments.
 * The default behaviour is to use the {@link BigDecimal#multiply(BigDecimal)} method,
 * alternatively you can set a math context which uses the {@link BigDecimal#multiply(BigDecimal, MathContext)}
 * method. If a scale is given it is applied once, to the final product, so
 * 0.001*0.001*1000*1000 with scale 2 gives 1.00.
 */
public class BigDecMul extends NaryFunction {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means exact multiplication; otherwise each product is rounded to this context.
	 */
	MathContext mc;

	/**
	 * Scale of the final product, or null to keep the scale of the product.
	 */
	Integer scale = null;

	/**
	 * Construct a BigDecimal multiplication operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecMul(MathContext mc) {
		this.mc = mc;
	}

	/**
	 * Construct a BigDecimal multiplication operator whose result has a fixed scale,
	 * rounded with the rounding mode of the math context.
	 * @param mc a {@link MathContext} object, or null for exact products rounded HALF_UP to the scale.
	 * @param scale the scale of the final product
	 */
	public BigDecMul(MathContext mc, int scale) {
		this.mc = mc;
		this.scale = scale;
	}

	/**
	 * Multiplies all the arguments, left to right; at least one is required.
	 */
	@Override
	public Object eval(Object[] args) throws EvaluationException {
		BigDecimal res = null;
		for(int i=0; i<args.length; ++i) {
			BigDecimal val = BigDecAdd.toBigDec(args[i]);
			if(val==null) throw new IllegalParameterException(this,i,BigDecimal.class,args[i]);
			if(res==null)
				res = val;
			else if(mc!=null)
				res = res.multiply(val, mc);
			else
				res = res.multiply(val);
		}
		if(res==null) throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AtLestOneArgumentIsRequired"), getName()));
		if(scale!=null)
			res = res.setScale(scale, mc!=null ? mc.getRoundingMode() : RoundingMode.HALF_UP);
		return res;
	}

	public MathContext getMathContext() {
		return mc;
	}

	public void setMathContext(MathContext mc) {
		this.mc = mc;
	}
}
