package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.misc.javaops.TernaryConditional;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Map;

/**
 * 
 * Adds lambda, sendto, ternary and range operators to the standard table.
 * 
 *
 */
public class LambdaOperatorTable extends StandardOperatorTable2 {

	/**
	 * For serialization
	 */
	private static final long serialVersionUID = 300L;

	/** Define our keys for the operators*/
	public enum LambdaOperators implements EmptyOperatorTable.OperatorKey {
		/**
		 * Keys for the operators this table adds; the range operator uses the standard
		 * SpecialOperators.RANGE key.
		 */
		TERNARY, LAMBDA_DEF, SENDTO
	}

	/**
	 * Creates a new standard operator table and then adds lambda
	 * lambda, sendto, ternary and range operators to it.
	 * @param lambdaSymbol
	 * @param rangeSymbol
	 * @param sendToSymbol
	 * @param ternaryOp
	 */
	public LambdaOperatorTable(String lambdaSymbol, String rangeSymbol, String sendToSymbol, boolean ternaryOp) {
		// must add the operators the end of the standard operators
		super.setBasicPfmcs();
		// The overrides below are empty, so these explicit super calls are the only place the
		// standard operators get added, and they are added before the lambda operators.
		super.setSpecialPfmcs();
		super.setPsudoPfmcs();
		addLambdaOperators(lambdaSymbol, rangeSymbol, sendToSymbol, ternaryOp, null);
	}
	
	/**
	 * Creates a new standard operator table and then adds lambda
	 * lambda, sendto, ternary and range operators to it.
	 * @param lambdaSymbol
	 * @param rangeSymbol
	 * @param sendToSymbol
	 * @param ternaryOp
	 * @param field null => LambdaRange else FieldRange 
	 */
	public LambdaOperatorTable(String lambdaSymbol, String rangeSymbol, String sendToSymbol, boolean ternaryOp, FieldI field) {
		// must add the operators the end of the standard operators
		super.setBasicPfmcs();
		super.setSpecialPfmcs();
		super.setPsudoPfmcs();
		addLambdaOperators(lambdaSymbol, rangeSymbol, sendToSymbol, ternaryOp, field);
	}
	
	/**
	 * The range operator is added only if rangeSymbol is non-null, the ternary only if ternaryOp
	 * is true, and sendto only if sendToSymbol is non-null. The lambda operator is always added.
	 */
	private void addLambdaOperators(String lambdaSymbol, String rangeSymbol, String sendToSymbol, boolean ternaryOp, FieldI field) {

		// add range operator to the list operators
		if (rangeSymbol!=null) {
			// A null field gives a LambdaRange, whose results are Doubles; otherwise a FieldRange
			// built on that field.
			RangeOperator ro = new RangeOperator(rangeSymbol, 
					ExtMessages.getString("LambdaOperatorTable.LeftListBracket"), //$NON-NLS-1$
					ExtMessages.getString("LambdaOperatorTable.RightListBracket"), //$NON-NLS-1$
					field==null ? new LambdaRange() : new FieldRange(field), 
							16386);
			// The range is registered among the list operators, so it is parsed inside the list
			// brackets, as in [1:5].
			addOperator(SpecialOperators.RANGE,ro,this.getList());
		}

		//ternary operator
		if (ternaryOp) {
			TernaryOperator to = new TernaryOperator(
					ExtMessages.getString("LambdaOperatorTable.TernaryOpName"), //$NON-NLS-1$
					ExtMessages.getString("LambdaOperatorTable.TernaryOpSym1"), //$NON-NLS-1$
					ExtMessages.getString("LambdaOperatorTable.TernaryOpSym2"), //$NON-NLS-1$
					new TernaryConditional(), 
					32775);
			// Ternary, sendto and lambda are each placed relative to the assignment operator.
			insertOperator(LambdaOperators.TERNARY,to,getAssign());
		}

		// sendto operator
		if(sendToSymbol!=null)
		{
			Operator opSendTo = new Operator(sendToSymbol,new SendTo(),6);
			insertOperator(LambdaOperators.SENDTO,opSendTo,getAssign());
		}

		// lambda operator
		Operator opFn = new Operator(lambdaSymbol, new LambdaFunGenerator(), Operator.BINARY);
		insertOperator(LambdaOperators.LAMBDA_DEF, opFn, getAssign());
	}

	/**
	 * Copy constructor.
	 * @param ot another table which the standard operators are copied from.
	 * @param lambdaSymbol
	 * @param rangeSymbol
	 * @param sendToSymbol
	 * @param ternaryOp
	 */
	public LambdaOperatorTable(OperatorTable2 ot, String lambdaSymbol, String rangeSymbol, String sendToSymbol, boolean ternaryOp) {
		// The standard operators come from ot, so the set*Pfmcs calls are not repeated here. Range
		// always uses LambdaRange.
		super(ot);
		addLambdaOperators(lambdaSymbol, rangeSymbol, sendToSymbol, ternaryOp, null);
	}



	/** Copy constructor used by shallowCopy.
	 * @param m map of operators to copy
	 */
	protected LambdaOperatorTable(Map<EmptyOperatorTable.OperatorKey, Operator> m) {
		// The map already holds every operator, including the lambda ones, so nothing is added.
		super(m);
	}		
	/**
	 * Copy constructor.
	 * @param ot another table which the standard operators are copied from.
	 * @param lambdaSymbol
	 * @param rangeSymbol
	 * @param sendToSymbol
	 * @param ternaryOp
	 * @param field null for LambdaRange, else FieldRange
	 */
	public LambdaOperatorTable(OperatorTable2 ot, String lambdaSymbol, String rangeSymbol, String sendToSymbol, boolean ternaryOp, FieldI field) {
		super(ot);
		addLambdaOperators(lambdaSymbol, rangeSymbol, sendToSymbol, ternaryOp, field);
	}

	/**
	 * Builds a new table from a thread-safe copy of the operator map, without running
	 * addLambdaOperators again.
	 */
	public OperatorTableI shallowCopy() {
		Map<EmptyOperatorTable.OperatorKey, Operator> m = threadSafeMapCopy();
		return new LambdaOperatorTable(m);
	}

	/**
	 * Empty so that adding the standard operators happens only through the explicit super calls in
	 * the constructors.
	 */
	@Override
	protected void setBasicPfmcs() {
		// leave this one blank as the builtin operators should be added to the end
	}

	@Override
	protected void setSpecialPfmcs() {
		// leave this one blank as the builtin operators should be added to the end
	}

	@Override
	protected void setPsudoPfmcs() {
		// leave this one blank as the builtin operators should be added to the end
	}

	public Operator getLambdaDef() {
		return getOperator(LambdaOperators.LAMBDA_DEF);
	}
	
	public Operator getSendTo() {
		return getOperator(LambdaOperators.SENDTO);
	}
	
	/**
	 * This operator is only present when the table was built with ternaryOp true.
	 */
	public TernaryOperator getTernary() {
		return (TernaryOperator) getOperator(LambdaOperators.TERNARY);
	}
}
