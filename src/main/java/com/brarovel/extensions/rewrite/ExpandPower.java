/*
 * Expands (a+b)^n or (a-b)^n for a non-negative integer n into its binomial terms. test checks the
 * shape and the exponent, and apply builds the terms into an array and then chains them with the
 * base's own operator. Each a and b in the result is a deep copy, so no terms share subtrees.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.Binomial;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Expands non-negative integer powers of sums and differences.
 */
public class ExpandPower extends AbstractRewrite {

	private static final long serialVersionUID = 350L;

	public ExpandPower() {
	}

	@Override
	public boolean test(ASTFunNode topNode, List<Node> kids) {

		if (topNode.getOperator() == null)
			return false;

		Operator op = topNode.getOperator();

		if( opSet.getPower() == op ) {
			if ( kids.get(0).getOperator()==opSet.getAdd()) {
				// The exponent must be an integer that is positive or zero, so (a+b)^2.5 and
				// (a+b)^-1 are left alone.
				return tu.isInteger(kids.get(1)) && (tu.isPositive(kids.get(1)) || tu.isZero(kids.get(1)) );
			}
			if ( kids.get(0).getOperator()==opSet.getSubtract()) {
				return tu.isInteger(kids.get(1)) && (tu.isPositive(kids.get(1)) || tu.isZero(kids.get(1)) );
			}
		}
		return false;
	}

	@Override
	public Node apply(ASTFunNode topNode, List<Node> kids)
	throws ParseException {

		Operator kid0Op = kids.get(0).getOperator();
		int power=0;
		try {
			// Exponent evaluation failures are rethrown as ParseException, the only exception type
			// apply declares.
			power = tu.intValue(kids.get(1));
		} catch (EvaluationException e) {
			throw new ParseException(e.getMessage());
		}
		Node a = kids.get(0).jjtGetChild(0);
		Node b = kids.get(0).jjtGetChild(1);


		if(kid0Op!=opSet.getAdd() && kid0Op!=opSet.getSubtract()) {
			throw new ParseException("ExpandBrackets at least one child must be + or -");
		}

		// (a+b)^0 = 1
		if( power==0 ) {
			// Any base to the power 0 gives the constant 1.0.
			return nf.buildConstantNode(1.0);
		}
		// (a+b)^1 = (a+b)
		else if(power==1 ) {
			// Power 1 returns the original sum node unchanged.
			return kids.get(0);
		}
		else {
			// n=power, binom(a+b)^n = a^n + n*a^(n-1)*b + .. +  n*a*b^(n-1) + b^n

			Node[] x = new Node[power+1];
			// The first term is a^n. For n=2 the second term is 2*(a*b); for larger n it is
			// n*(a^(n-1)*b).
			x[0] = nf.buildOperatorNode(opSet.getPower(), dcv.deepCopy(a), nf.buildConstantNode((double)power));
			if(power==2) {
				x[1] = nf.buildOperatorNode(opSet.getMultiply(), 
						nf.buildConstantNode(2.0), 
						nf.buildOperatorNode(opSet.getMultiply(), 
								dcv.deepCopy(a), 
								dcv.deepCopy(b)
						)
				);
			}
			else{
				x[1] = nf.buildOperatorNode(opSet.getMultiply(), 
						nf.buildConstantNode((double)power), 
						nf.buildOperatorNode(opSet.getMultiply(),
								nf.buildOperatorNode(opSet.getPower(), dcv.deepCopy(a), 
										nf.buildConstantNode((double)power-1)), 
										dcv.deepCopy(b))
				);
			} 
			// For n>=3 the next-to-last term is n*(a*b^(n-1)). For n=2 that slot is x[1], which is
			// already filled.
			if(power>=3 ) {
				x[power-1] = nf.buildOperatorNode(opSet.getMultiply(), 
						nf.buildConstantNode((double)power), 
						nf.buildOperatorNode(opSet.getMultiply(),
								dcv.deepCopy(a),							
								nf.buildOperatorNode(opSet.getPower(), dcv.deepCopy(b), 
										nf.buildConstantNode((double)power-1))
						)
				);
			} 
			// The loop fills only the middle terms 2..n-2 with coefficients from
			// Binomial.binomDouble. For n=4 it builds x[2]=6*(a^2*b^2); for n=2 and n=3 it runs
			// zero times.
			x[power] = nf.buildOperatorNode(opSet.getPower(), dcv.deepCopy(b), nf.buildConstantNode((double)power));
			for(int i=2;i<=power-2;++i) {
				x[i] = nf.buildOperatorNode(
							opSet.getMultiply(),
							nf.buildConstantNode(Binomial.binomDouble(power, i)),
							nf.buildOperatorNode(
								opSet.getMultiply(),
								nf.buildOperatorNode(
										opSet.getPower(),
										dcv.deepCopy(a),
										nf.buildConstantNode((double)power-i)
								),
								nf.buildOperatorNode(
										opSet.getPower(),
										dcv.deepCopy(b),
										nf.buildConstantNode((double)i)
								)
							)
						);
			}

			// chain the terms right-nested with the sum/difference operator
			Node[] y = new Node[power+1];
			y[power] = x[power];
			for(int i=power-1; i>=0; --i) {
				// Right nesting with the base's operator also gives the correct signs for a
				// difference: (a-b)^3 becomes a^3-(3*(a^2*b)-(3*(a*b^2)-b^3)), which equals
				// a^3-3a^2b+3ab^2-b^3.
				y[i] = nf.buildOperatorNode(kid0Op, x[i],y[i+1]);
			}
			return y[0];	
		}
	}

}
