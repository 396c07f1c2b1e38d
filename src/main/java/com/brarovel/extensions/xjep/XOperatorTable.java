package com.brarovel.extensions.xjep;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Map;

/**
 * A sub-class of StandardOperatorTable2 that replaces
 * the built in assignment operator with an {@link XAssign} version,
 * optionally adding a separate assignment symbol.
 *
 */
public class XOperatorTable extends StandardOperatorTable2 {

	public static final EmptyOperatorTable.OperatorKey XASSIGN = new EmptyOperatorTable.OperatorKey(){};
	
	private static final long serialVersionUID = 340L;

	/**
	 * Constructor
	 */
	public XOperatorTable() {
		super();
		// The overrides below are empty, so the base versions are invoked explicitly through
		// super.
		super.setBasicPfmcs();
		super.setSpecialPfmcs();
		super.setPsudoPfmcs();
		setXPfmcs();
	}
	
	/**
	 * Constructor
	 * @param assignSymbol the preferred assignment operator
	 */
	public XOperatorTable(String assignSymbol) {
		super();
		super.setBasicPfmcs();
		super.setSpecialPfmcs();
		super.setPsudoPfmcs();
		setXPfmcs(assignSymbol);
	}

	public XOperatorTable(OperatorTable2 ot) {
		// Built from ot, then the ASSIGN operator's command is replaced by an XAssign.
		super(ot);
		setXPfmcs();
	}
	
	public XOperatorTable(OperatorTable2 ot, String assignSymbol) {
		super(ot);
		setXPfmcs(assignSymbol);
	}

	@Override
	protected void setBasicPfmcs() {
	}

	@Override
	protected void setSpecialPfmcs() {
	}

	@Override
	protected void setPsudoPfmcs() {
	}

	
	protected void setXPfmcs() {
		{
			XAssign assignOp = new XAssign();
			Operator op =  getOperator(SpecialOperators.ASSIGN);
			op.setPFMC(assignOp);
		}
	}
	
	protected void setXPfmcs(String assignSymbol) {
		{
			// if we have a different symbol then
			// add that symbol and 
			// change behaviour of default
			XAssign assignOp = new XAssign();
			// The new assignment operator gets precedence 10 and is added under the XASSIGN key,
			// relative to the existing ASSIGN operator.
			Operator op =  new Operator(assignSymbol, assignOp, 10);
			addOperator(XOperatorTable.XASSIGN, op,getOperator(SpecialOperators.ASSIGN));
			
			// The default assignment symbol stays available but gets an XAssign(false) command
			// instead of the plain XAssign.
			getOperator(SpecialOperators.ASSIGN).setPFMC(new XAssign(false));
		}
	}

	/**
	 * XASSIGN is added only by the constructors that take an assignSymbol.
	 */
	public Operator getXAssign(){
		return getOperator(XOperatorTable.XASSIGN);
	}

	@Override
	public OperatorTableI shallowCopy() {
	    Map<EmptyOperatorTable.OperatorKey, Operator> map = threadSafeMapCopy();
	    return new XOperatorTable(map);
	}

	protected XOperatorTable(Map<EmptyOperatorTable.OperatorKey, Operator> map) {
        super(map);
    }
    
}
