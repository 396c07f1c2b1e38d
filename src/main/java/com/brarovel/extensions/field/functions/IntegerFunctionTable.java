package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.Map;

/**
 * Extended version of {@link FunctionTable} which 
 * adds functions that apply to fields.
 *
 */
public class IntegerFunctionTable extends FunctionTable {

	/** Versioning */
	private static final long serialVersionUID = 350L;

	/**
	 * Constructor.
	 * @param field the corresponding field
	 */
	public IntegerFunctionTable(FieldI field) 
	{
		// Each name comes from an ExtMessages key, and each function is passed as a supplier that
		// gets the same field.
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.abs"), 
			() -> new FieldAbs(field));
		// avg, sum, vsum, min and max come from the statistical package and use the field for
		// their arithmetic.
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.avg"), 
			() -> new Mean(field));		
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.binom"), 
			() -> new FieldBinomial(field));
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.mod"), 
			() -> new FieldMod(field));
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.pow"), 
			() -> new FieldPower(field));		
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.signum"), 
			() -> new FieldSignum(field));
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.sum"), 
			() -> new ElementSum(field));
		// vsum is a second name for the same function and gets its own ElementSum instance.
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.vsum"), 
			() -> new ElementSum(field));
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.min"), 
			() -> new ElementMinMax(ElementMinMax.Type.MIN, field));
		addFunctionIfSet(
			ExtMessages.getString("IntegerFunctionTable.max"), 
			() -> new ElementMinMax(ElementMinMax.Type.MAX, field));	
	}

	/**
	 * Constructor for use by shallowCopy.
	 * @param h hashTable of functions to use.
	 */
	protected IntegerFunctionTable(Map<String, PostfixMathCommandI> h) {
		super(h);
	}

	/**
	 * Override shallowCopy() to return an instance of IntegerFunctionTable.
	 * @return a shallow copy of the function table.
	 * @see com.brarovel.jep.FunctionTable#shallowCopy()
	 */
	@Override
	public FunctionTable shallowCopy() {
		// Entries are not rebuilt, so the copy shares the function instances and their field.
		Map<String, PostfixMathCommandI> h = this.threadSafeMapCopy();
		return new IntegerFunctionTable(h);
	}
}
