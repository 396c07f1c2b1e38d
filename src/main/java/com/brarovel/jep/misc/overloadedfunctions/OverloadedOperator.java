package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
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
