/*
 * Operator table that adds a chaining operator on top of the lambda operator table by overloading
 * the dot operator. Every constructor calls addChainingOperator after the parent constructor has
 * built its operators, and this includes the one shallowCopy uses. So each copy carries the
 * chaining entries too.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;

import java.util.Map;

public class ChainedOperatorTable extends LambdaOperatorTable {

	private static final long serialVersionUID = 300L;
	
	public ChainedOperatorTable(String listSep, String setSep, String mapSep, boolean useEqualsInMapAndSet) {
		super(listSep, setSep, mapSep, useEqualsInMapAndSet);
		addChainingOperator();
	}

	public ChainedOperatorTable(String listSep, String setSep, String mapSep, boolean useEqualsInMapAndSet,
			FieldI f) {
		super(listSep, setSep, mapSep, useEqualsInMapAndSet, f);
		addChainingOperator();
	}

	private void addChainingOperator() {
		PostfixMathCommandI chainingOpFunction = new ChainingOpPfmc();
		// Attaches ChainingOpPfmc to the dot operator, guarded by a test that holds only when the
		// function of the dot's second operand implements ChainedFunctionI. The entries go under
		// the two ChainedOperators keys that getChainingOp and getOverloadedChainingOp read back.
		OverloadedOperator.extendOperator(this, chainingOpFunction, getDot(), 
				n->n.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI, 
				ChainedOperators.OVERLOADED_CHAINED, ChainedOperators.CHAINED, 
				OperatorTable2.SpecialOperators.DOT);
	}
	
	public ChainedOperatorTable(OperatorTable2 toCopy, String listDelimiters, String setDelimiters, String mapDelimiters,
			boolean useEqualsInMapAndSet) {
		super(toCopy, listDelimiters, setDelimiters, mapDelimiters, useEqualsInMapAndSet);
		addChainingOperator();
	}

	public ChainedOperatorTable(OperatorTable2 toCopy, String listDelimiters, String setDelimiters, String mapDelimiters,
			boolean useEqualsInMapAndSet, FieldI f) {
		super(toCopy, listDelimiters, setDelimiters, mapDelimiters, useEqualsInMapAndSet, f);
		addChainingOperator();
	}

	protected ChainedOperatorTable(Map<EmptyOperatorTable.OperatorKey, Operator> map) {
		super(map);
		addChainingOperator();
	}
	
	/**
	 * Keys for the chaining entries in the operator map.
	 */
	public enum ChainedOperators implements EmptyOperatorTable.OperatorKey {
		CHAINED,
		OVERLOADED_CHAINED;
	}

	public Operator getChainingOp() {
		return getOperator(ChainedOperators.CHAINED);
	}

	public Operator getOverloadedChainingOp() {
		return getOperator(ChainedOperators.OVERLOADED_CHAINED);
	}

	@Override
	public OperatorTableI shallowCopy() {
		// The copied map is passed to the protected constructor, which still calls
		// addChainingOperator on it.
		Map<EmptyOperatorTable.OperatorKey, Operator> map = threadSafeMapCopy();
        return new ChainedOperatorTable(map);
	}
}
