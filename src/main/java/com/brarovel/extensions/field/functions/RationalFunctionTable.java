/*
 * Builds a function table for rational numbers. Ten entries are generic functions that take the
 * field: abs, avg, binom, mod, pow, signum, sum, vsum, min and max. Four rounding names share
 * RationalRound, which differs only by RoundingMode, and numerator and denominator are typed unary
 * functions on Rational. shallowCopy keeps the runtime type.
 */
package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;

import java.math.RoundingMode;
import java.util.Map;

/**
 * Extended version of {@link FunctionTable} which 
 * adds functions that apply to fields.
 *
 */
public class RationalFunctionTable extends FunctionTable {

	/** Versioning */
	private static final long serialVersionUID = 350L;

	/**
	 * Constructor.
	 * @param field the corresponding field
	 */
	public RationalFunctionTable(FieldI field) 
	{
		// Each lambda captures the same field, so every function built here works in the caller's
		// field.
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.abs"), 
			() -> new FieldAbs(field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.avg"), 
			() -> new Mean(field));	
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.binom"), 
			() -> new FieldBinomial(field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.mod"), 
			() -> new FieldMod(field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.pow"), 
			() -> new FieldPower(field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.signum"), 
			() -> new FieldSignum(field));
		// sum and vsum both get an ElementSum, but each lambda creates its own instance.
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.sum"), 
			() -> new ElementSum(field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.vsum"), 
			() -> new ElementSum(field));	
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.min"), 
			() -> new ElementMinMax(ElementMinMax.Type.MIN, field));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.max"), 
			() -> new ElementMinMax(ElementMinMax.Type.MAX, field));
		
		// ceil, floor, round and rint differ only in their RoundingMode. Under the standard
		// RoundingMode rules, a half such as 5/2 goes to 3 with HALF_UP and to 2 with HALF_EVEN.
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.ceil"), 
			() -> new RationalRound(RoundingMode.CEILING));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.floor"), 
			() -> new RationalRound(RoundingMode.FLOOR));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.round"), 
			() -> new RationalRound(RoundingMode.HALF_UP));
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.rint"), 
			() -> new RationalRound(RoundingMode.HALF_EVEN));		
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.numerator"), 
			() -> {
				// The argument is typed to Rational, and the numerator is returned directly
				// instead of being rewrapped as it is in the complex table.
				UnaryFunction uf = UnaryFunction.instanceOf(Rational.class, 
						q -> q.getNumerator());
				uf.setDescription(ExtMessages.getString("RationalFunctionTable.numerator.description")); //$NON-NLS-1$
				return uf;
			});
		addFunctionIfSet(
			ExtMessages.getString("RationalFunctionTable.denominator"), 
			() -> {
				UnaryFunction uf = UnaryFunction.instanceOf(Rational.class, 
						q -> q.getDenominator());
				uf.setDescription(ExtMessages.getString("RationalFunctionTable.denominator.description")); //$NON-NLS-1$
				return uf;
			});
	}

	/**
	 * Constructor for use by shallowCopy.
	 * @param h hashTable of functions to use.
	 */
	protected RationalFunctionTable(Map<String, PostfixMathCommandI> h) {
		// Used by shallowCopy: only stores the given map, so no functions are re-created.
		super(h);
	}

	/**
	 * Override shallowCopy() to return an instance of RationalFunctionTable.
	 * @return a shallow copy of the function table.
	 * @see com.brarovel.jep.FunctionTable#shallowCopy()
	 */
	@Override
	public FunctionTable shallowCopy() {
		// Building the copy through this class's constructor keeps the result a
		// RationalFunctionTable, not a plain FunctionTable.
		Map<String, PostfixMathCommandI> h = this.threadSafeMapCopy();
		return new RationalFunctionTable(h);
	}

}
