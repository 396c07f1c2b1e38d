/*
 * Lets a lambda definition be registered in chained form. Options parsed from the argument string
 * pick one of three wrappers around the lambda, and any other definition falls through to the
 * parent's handling. Each wrapper lets the chaining operator feed its left-hand value into the
 * lambda as an argument.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.lambda.Define;
import com.brarovel.extensions.lambda.LambdaFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.parser.Node;

import java.util.Stack;
import java.util.function.Predicate;

public class ChainedDefine extends Define {

	private static final long serialVersionUID = 410L;

	protected void buildFunctionFromOptions(String fid, LambdaFunction lfun, String args) {
		String isChained = getProp(ExtMessages.getString("com.brarovel.extensions.chained.ChainedDefine.Chained"), args); //$NON-NLS-1$
		String isChainable = getProp(ExtMessages.getString("com.brarovel.extensions.chained.ChainedDefine.Chainable"), args); //$NON-NLS-1$
		String isBSwapped = getProp(ExtMessages.getString("com.brarovel.extensions.chained.ChainedDefine.BinarySwapped"), args); //$NON-NLS-1$

		// The options are tested in this order, so if several are given, chained wins over
		// chainable, and chainable wins over binary-swapped.
		if( isChained!=null) {
			ChainedGeneralFunction newpfmc = new ChainedGeneralFunction(lfun);
			ft.addFunction(fid, newpfmc);
		} else if(isChainable!=null) {
			ChainedGeneralFunction cfun = new ChainedGeneralFunction(lfun);
			// Decides for each call node whether the chained form applies. It holds when the call
			// has one argument fewer than the lambda: a three-parameter lambda written with two
			// arguments gives 2 == 3-1, and the chained value supplies the third.
			Predicate<Node> numchildren = n->{
				int clen = n.jjtGetNumChildren();
				int nopams = lfun.getNumberOfParameters();
				return clen == nopams-1;
			};
			ChainableGeneralFunction newpfmc = 
					new ChainableGeneralFunction(cfun,lfun, numchildren);
			ft.addFunction(fid, newpfmc);
		} else if(isBSwapped!=null) {
			BinaryFunction bfun = BinaryFunction.instanceOf( (x,y)-> {
				Stack<Object> stack = new Stack<Object>();
				stack.push(x);stack.push(y);
				try {
					lfun.run(stack);
				} catch (EvaluationException e) {
					throw new JepRuntimeException(e);
				}
				return stack.pop();
			});
			ChainableBinaryFunctionSwapped newpfmc = 
					new ChainableBinaryFunctionSwapped(bfun);
			ft.addFunction(fid, newpfmc);
		} else {
			super.buildFunctionFromOptions(fid, lfun, args);
		}
	}

	public JepComponent getLightWeightInstance() {
		return new ChainedDefine();
	}	

}
