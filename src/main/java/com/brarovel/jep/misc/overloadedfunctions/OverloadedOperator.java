package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.parser.Node;

import java.util.function.Predicate;

/**
 * Represents two overloads of an operator and the underlying function being a {@link OverloadedFunctionByStructure}.
 * The operator that is selected is determined by a {@link Predicate} which can
 * take information from the {@link Node} e.g. the types or number of arguments
 * and select the appropriate operator definition to use.
 * <p>
 * The two overloaded operators share the symbol, flags and precedence of the base operator.
 */
public class OverloadedOperator extends Operator
{
	private static final long serialVersionUID = 410L;
	Operator op1;
	Operator op2;
    private OverloadedFunctionByStructure baseFun;

    /** An overloaded operator with two overloadings and a predicate to choose between them.
     * @param baseop Reference operator for shared properties such as precedence and symbol
     * @param pfmc1 first operation (not operator)
     * @param pfmc2 second operation
     * @param predicate predicate used to choose between the two operations
     * */
	public OverloadedOperator(Operator baseop, PostfixMathCommandI pfmc1, PostfixMathCommandI pfmc2, Predicate<Node> predicate)
	{
		// The PFMC cannot be built before super, so null is passed here and replaced just below.
		super(baseop.getName()+":base", 
				baseop.getSymbol(),
				null, 
				baseop.getFlags(), 
				baseop.getPrecedence()
		);
		// Runtime dispatch goes through this function, which applies the same predicate as
		// getOpFor.
		baseFun = new OverloadedFunctionByStructure(pfmc1, pfmc2, predicate);
		this.setPFMC(baseFun);
		// Both concrete operators copy the base symbol, flags and precedence. Swapping one in
		// leaves parsing and printing unchanged; only the ":op1" or ":op2" name differs.
		op1 = new Operator(baseop.getName()+":op1", baseop.getSymbol(), pfmc1, baseop.getFlags(), baseop.getPrecedence());
		op2 = new Operator(baseop.getName()+":op2", baseop.getSymbol(), pfmc2, baseop.getFlags(), baseop.getPrecedence());
	}

	/** An overloaded operator choosing between two existing operators.
	 * @param name name of the overloaded operator
	 * @param symbol symbol of the overloaded operator
	 * @param op1 operator used when the predicate is true
	 * @param op2 operator used when the predicate is false
	 * @param predicate predicate used to choose between the two operators
	 * @param flags flags of the overloaded operator
	 * @param precedence precedence of the overloaded operator
	 */
	public OverloadedOperator(String name, String symbol, Operator op1, Operator op2, Predicate<Node> predicate, int flags, int precedence)
	{
		super(name, symbol, null, flags, precedence);
		baseFun = new OverloadedFunctionByStructure(op1.getPFMC(), op2.getPFMC(), predicate);
		this.setPFMC(baseFun);
		this.op1 = op1;
		this.op2 = op2;
	}

	/**
	 * Extends an operator in the operator table of a Jep instance with an alternative
	 * operation, as {@link #extendOperator(EmptyOperatorTable, PostfixMathCommandI, Operator, Predicate, EmptyOperatorTable.OperatorKey, EmptyOperatorTable.OperatorKey, EmptyOperatorTable.OperatorKey)},
	 * and gives the new operators the special print rule of the base operator.
	 * @param jep the Jep instance whose operator table is changed
	 * @param altPfmc the alternative operation
	 * @param base the operator to extend
	 * @param p predicate which is true when the alternative should be used
	 * @param overloadedKey key for the overloaded operator
	 * @param altKey key for the alternative operator
	 * @param baseKey key for the base operator
	 * @return the overloaded operator
	 */
	public static OverloadedOperator extendOperator(Jep jep, PostfixMathCommandI altPfmc, Operator base, Predicate<Node> p,
			EmptyOperatorTable.OperatorKey overloadedKey, EmptyOperatorTable.OperatorKey altKey, EmptyOperatorTable.OperatorKey baseKey) {
		OverloadedOperator over = extendOperator((EmptyOperatorTable) jep.getOperatorTable(), altPfmc, base, p, overloadedKey, altKey, baseKey);
		PrintVisitor pv = jep.getPrintVisitor();
		PrintVisitor.PrintRulesI rule = pv.getSpecialRule(base);
		if(rule!=null) {
			pv.addSpecialRule(over, rule);
			pv.addSpecialRule(over.getOp1(), rule);
		}
		return over;
	}

	/**
	 * Extends an operator in an operator table with an alternative operation.
	 * Three operators share the symbol, print symbol, alternative symbols, flags and precedence of the base:
	 * the overloaded operator, which the parser produces, and which chooses with the predicate between
	 * the alternative operator (predicate true) and the base operator (predicate false).
	 * The alternative and base operators are marked {@link Operator#NOT_IN_PARSER}.
	 * @param ot the operator table
	 * @param altPfmc the alternative operation
	 * @param base the operator to extend
	 * @param p predicate which is true when the alternative should be used
	 * @param overloadedKey key for the overloaded operator
	 * @param altKey key for the alternative operator
	 * @param baseKey key for the base operator
	 * @return the overloaded operator
	 */
	public static OverloadedOperator extendOperator(EmptyOperatorTable ot, PostfixMathCommandI altPfmc, Operator base, Predicate<Node> p,
			EmptyOperatorTable.OperatorKey overloadedKey, EmptyOperatorTable.OperatorKey altKey, EmptyOperatorTable.OperatorKey baseKey) {
		int flags = base.getFlags();
		int prec = base.getPrecedence();
		Operator alt = new Operator(base.getName()+JepMessages.getString("misc.overloadedfunctions.OverloadedOperator.altSuffix"),
				base.getSymbol(), altPfmc, flags | NOT_IN_PARSER, prec);
		base.setFlag(NOT_IN_PARSER, true);
		OverloadedOperator over = new OverloadedOperator(base.getName()+JepMessages.getString("misc.overloadedfunctions.OverloadedOperator.overloadedSuffix"),
				base.getSymbol(), alt, base, p, flags, prec);
		String ps = base.getPrintSymbol();
		if(ps!=null) {
			alt.setPrintSymbol(ps);
			over.setPrintSymbol(ps);
		}
		if(base.getAltSymbols()!=null) {
			for(String s: base.getAltSymbols()) {
				alt.addAltSymbol(s);
				over.addAltSymbol(s);
			}
		}
		ot.removeOperator(base);
		ot.addOperator(overloadedKey, over);
		ot.addOperator(altKey, alt);
		ot.addOperator(baseKey, base);
		return over;
	}

	/**
	 * @return the first operator
	 */
	public Operator getOp1() {
		return op1;
	}

	/**
	 * @return the second operator
	 */
	public Operator getOp2() {
		return op2;
	}

	/**
	 * @param op2 the second operator to set
	 */
	public void setOp2(Operator op2) {
		this.op2 = op2;
	}

	/**
	 * @param op1 the first operator to set
	 */
	public void setOp1(Operator op1) {
		this.op1 = op1;
	}

    /** Get the overloaded function implementing the base node.
     * @return the overloaded function.
     */
    public OverloadedFunctionByStructure getBaseFun() {
        return baseFun;
    }
    
    public Operator getOpFor(Node n)  {
        // A true predicate selects op1, matching the choice of pfmc1 by baseFun at evaluation
        // time.
        return baseFun.getPredicate().test(n) ? op1 : op2;
    }
}
