package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Map;

/**
 * Extended {@link StandardOperatorTable2} with bitwise operators.
 * 
 */
public class BitwiseOperatorTable extends StandardOperatorTable2 {

	private static final long serialVersionUID = 300L;

	/**
	 * Keys for the added operators, looked up by the getters below.
	 */
	public enum BitwiseOperators implements EmptyOperatorTable.OperatorKey {
	    BITAND,BITOR,BITXOR,BITCOMP,LSHIFT,RSHIFT,URSHIFT
	}
	
	/** 
	 * A table with C/Java like syntax.
	 * 
	 * @param powerSymbol the symbol for the power operator
	 * @param xorSymbol the symbol for the xor operator
	 */
	public BitwiseOperatorTable(String powerSymbol, String xorSymbol) {
		// This class overrides these three methods as empty, so the superclass versions are called
		// explicitly to install the standard functions.
		super.setBasicPfmcs();
		super.setSpecialPfmcs();
		super.setPsudoPfmcs();
		addBitOperators(powerSymbol, xorSymbol);
		// Must run after addBitOperators, because the getters it uses find only operators added
		// there.
		setBitPfmcs();
	}
	
	/** Table of bitwise operators created from another table.
	 * 
	 * @param oldTable existing table
	 * @param powerSymbol the symbol for the power operator
	 * @param xorSymbol the symbol for the xor operator
	 */
	public BitwiseOperatorTable(OperatorTable2 oldTable, String powerSymbol, String xorSymbol) {
		// The operators come from oldTable; only the bitwise operators and their functions are
		// added here.
		super(oldTable);
		addBitOperators(powerSymbol, xorSymbol);
		setBitPfmcs();
	}
	

	/** Constructor for shallowCopy
	 * 
	 * @param map Map of operator keys to operator objects
	 */
	protected BitwiseOperatorTable(
			Map<EmptyOperatorTable.OperatorKey, Operator> map) {
		// Reuses the operators in the map as they are; neither addBitOperators nor setBitPfmcs
		// runs, so the copy keeps whatever functions the map already holds.
		super(map);
	}

	/**
	 * Empty functions, setting of functions done later in 
	 * {@link #setBitPfmcs()} 
	 */
	@Override
	protected void setBasicPfmcs() {
	}

	/**
	 * Empty function, setting of functions done later in {@link #setBitPfmcs()}
	 */
	@Override
	protected void setSpecialPfmcs() {
	}
	
	/**
	 * Empty function, setting of functions done later in {@link #setBitPfmcs()}
	 */
	@Override
	protected void setPsudoPfmcs() {
	}

	/**
	 * Add in the bitwise operators to the standard list.
	 * 
	 * @param powerSymbol the symbol for the power operator
	 * @param xorSymbol the symbol for the xor operator
	 */
	protected void addBitOperators(String powerSymbol, String xorSymbol) {
		Operator BITCOMP_OP = new Operator("~",null,513);
		Operator LSHIFT_OP = new Operator("<<",null,6);
		Operator RSHIFT_OP = new Operator(">>",null,6);
		Operator URSHIFT_OP = new Operator(">>>",null,6);
		Operator BITAND_OP = new Operator("&",null,6);
		Operator BITOR_OP = new Operator("|",null,6);
		// The symbol "XOR" is replaced by xorSymbol at the end of this method.
		Operator BITXOR_OP = new Operator("XOR",null,null,6);
		
		addOperator(BitwiseOperators.BITCOMP,BITCOMP_OP,getNot());
		
		// The three shift operators are placed relative to LT and then to LSHIFT, so the order of
		// these calls matters.
		insertOperator(BitwiseOperators.LSHIFT,LSHIFT_OP,getLT());
		addOperator(BitwiseOperators.RSHIFT,RSHIFT_OP,LSHIFT_OP);
		addOperator(BitwiseOperators.URSHIFT,URSHIFT_OP,LSHIFT_OP);

		// BITOR is inserted relative to AND, and then BITXOR and BITAND relative to the operator
		// just inserted; later calls depend on the earlier ones.
		insertOperator(BitwiseOperators.BITOR,BITOR_OP,getOperator(OperatorTable2.BasicOperators.AND));
		insertOperator(BitwiseOperators.BITXOR,BITXOR_OP,BITOR_OP);
		insertOperator(BitwiseOperators.BITAND,BITAND_OP,BITXOR_OP);
		
		// Setting both symbols lets the caller move power off a symbol so that xor can use it; the
		// two arguments should differ.
		getPower().setSymbol(powerSymbol);
		getBitXor().setSymbol(xorSymbol);
	}

	/**
	 * Set the functions for the bitwise operators.
	 * Must be called after
	 * {@link #addBitOperators(String, String)}.
	 */
	protected void setBitPfmcs() {
		getBitComp().setPFMC(new BitComp());
		getBitOr().setPFMC(new BitOr());
		getBitXor().setPFMC(new BitXor());
		getBitAnd().setPFMC(new BitAnd());
		getLShift().setPFMC(new LShift());
		getRShift().setPFMC(new RShift());
		getURShift().setPFMC(new URShift());
	}

	public Operator getBitAnd(){
		return getOperator(BitwiseOperators.BITAND);
	}

	public Operator getBitOr(){
		return getOperator(BitwiseOperators.BITOR);
	}

	public Operator getBitXor(){
		return getOperator(BitwiseOperators.BITXOR);
	}

	public Operator getBitComp(){
		return getOperator(BitwiseOperators.BITCOMP);
	}
	
	public Operator getLShift(){
		return getOperator(BitwiseOperators.LSHIFT);
	}

	public Operator getRShift(){
		return getOperator(BitwiseOperators.RSHIFT);
	}

	public Operator getURShift(){
		return getOperator(BitwiseOperators.URSHIFT);
	}

	
	@Override
	public OperatorTableI shallowCopy() {
		Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
		BitwiseOperatorTable copy = new BitwiseOperatorTable(map);
		return copy;
	}

	
}
