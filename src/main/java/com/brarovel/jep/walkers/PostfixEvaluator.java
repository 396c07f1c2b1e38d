package com.brarovel.jep.walkers;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Stack;

/**
 * Tree evaluator with support of callback functions.
 *
 *
 */
public class PostfixEvaluator extends PostfixTreeWalker
		implements Evaluator {

	private static final long serialVersionUID = 300L;

	protected transient Stack<Object> stack = new Stack<Object>();

	/** 
	 * {@inheritDoc} 
	 */
	@Override
	public Object evaluate(Node node) throws EvaluationException {
		// clear leftover items from earlier run
		stack.clear(); // should be empty anyway
		try {
			walk(node);
		} catch(EvaluationException e) {
			throw e;
		} catch (JepException e) {
			throw new EvaluationException(e);
		}
		
		Object res = stack.pop();	
		return res;
	}

	
	/** {@inheritDoc} */
	@Override
	protected void visit(ASTFunNode node, int nchildren, int depth) throws EvaluationException {
		PostfixMathCommandI pfmc = node.getPFMC();
		pfmc.setCurNumberOfParameters(nchildren);
		
		// check for callback evaluation
		if(pfmc instanceof CallbackEvaluationI) {
			Object val = ((CallbackEvaluationI) pfmc).evaluate(node, this);
			stack.push(val);
		} else {
			pfmc.run(stack);
		}
	}

	@Override
	protected void visit(ASTOpNode node, int nchildren, int depth) throws EvaluationException {
		this.visit((ASTFunNode)node, nchildren, depth);
	}

	@Override
	protected void visit(ASTVarNode node, int nchildren, int depth) {
		stack.push(node.getVar().getValue());
	}

	@Override
	protected void visit(ASTConstant node, int nchildren, int depth) {
		stack.push(node.getValue());		
	}
	
	/** The children of nodes whose function implements <code>CallbackEvaluationI</code>
	 * are not examined by the walker; the callback visits them itself using {@link #eval(Node)}.
	 */
	@Override
	protected boolean suppressExaminingChildren(Node child) {
		if(child instanceof ASTFunNode) {
			return child.getPFMC() instanceof CallbackEvaluationI;
		} else {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object eval(Node node) throws EvaluationException {
		try {
			walkSubEquations(node);
		} catch (JepException e) {
			throw new EvaluationException(e.getMessage());
		}
		Object res = stack.pop();
		return res;
	}
	
	
	/**
	 * Method required to add the evaluator to the JepComponent list of supported
	 * components.
	 * @param jep the parent Jep
	 */
	public void init(Jep jep) {
	}
	
	public JepComponent getLightWeightInstance() {
		return new PostfixEvaluator();
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		stack = new Stack<Object>();
	}
	
}
