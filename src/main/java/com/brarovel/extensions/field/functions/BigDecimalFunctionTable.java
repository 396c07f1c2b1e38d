package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.bigdecimal.BigDecFunctionTable;

import java.math.MathContext;
import java.util.Map;

/**
 * Extended function table for BigDecimal evaluation. 
 * Extends {@link BigDecFunctionTable} by adding functions 
 * that act on the elements of a field.
 * 
 *
 */
public class BigDecimalFunctionTable extends BigDecFunctionTable 
{

	/** Versioning */
	private static final long serialVersionUID = 350L;

	/**
	 * Constructor.
	 * @param ctxt the MathContext to used for the table
	 * @param field the field to use for the field functions
	 */
	public BigDecimalFunctionTable(MathContext ctxt, FieldI field)
	{
		// The base BigDecimal table is built first, and the field-based entries below are
		// registered after it.
		super(ctxt);
		
		// FieldSqrt always gets 10 iterations here, whatever the MathContext precision.
		addFunctionIfSet(
			ExtMessages.getString("BigDecimalFunctionTable.sqrt"), 
			() -> new FieldSqrt(field, 10));
		
		addFunctionIfSet(
			ExtMessages.getString("BigDecimalFunctionTable.pow"), 
			() -> new FieldPower(field));
				
		addFunctionIfSet(
			ExtMessages.getString("BigDecimalFunctionTable.binom"), 
			() -> new FieldBinomial(field));
	}
	
	/**
	 * Constructor for copying.
	 * @param ctxt MathContext
	 * @param h The hash table of functions
	 */
	protected BigDecimalFunctionTable(MathContext ctxt, Map<String,PostfixMathCommandI> h)
	{
		// The map is used as given, so the functions in it keep the field they were built with.
		super(ctxt, h);
	}
	
	/**
	 * Constructor.
	 * @param ctxt the MathContext to used for the table
	 * @param field the field to use for the field functions
	 * @param numItts passed on to the {@link BigDecFunctionTable} constructor
	 */
	public BigDecimalFunctionTable(MathContext ctxt, FieldI field, int numItts)
	{
		// numItts only goes to the base table; the field sqrt below still uses a fixed 10
		// iterations.
		super(ctxt, numItts);

		addFunctionIfSet(
				ExtMessages.getString("BigDecimalFunctionTable.sqrt"), 
				() -> new FieldSqrt(field, 10));
			
		addFunctionIfSet(
				ExtMessages.getString("BigDecimalFunctionTable.pow"), 
				() -> new FieldPower(field));
					
		addFunctionIfSet(
				ExtMessages.getString("BigDecimalFunctionTable.binom"), 
				() -> new FieldBinomial(field));
	}	
	

	/**
	 * Override shallowCopy to return a {@link BigDecimalFunctionTable}.
	 *
	 * @return FunctionTable
	 * @see com.brarovel.jep.FunctionTable#shallowCopy()
	 */
	@Override
	public FunctionTable shallowCopy() {
		// The copy keeps this table's MathContext; no field is needed because the copied entries
		// already hold theirs.
		return new BigDecimalFunctionTable(getMathContext(),
				this.threadSafeMapCopy()
				);
	}

}
