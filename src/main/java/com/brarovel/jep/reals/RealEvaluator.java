package com.brarovel.jep.reals;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.Stack;

/**
 * Evaluator version which makes use of
 * double valued RealXXXFunction classes.
 *
 */
public class RealEvaluator implements Evaluator {

	private static final long serialVersionUID = 300L;

	/**
	 * Transient and recreated in readObject; only the run(stack) fallback in visitFunction uses
	 * it.
	 */
	private transient Stack<Object> stack = new Stack<>();


	/**
	 * Evaluate the expression tree.
	 * Clears the stack first to give consistent results.
	 * Throws an EvaluationException if something goes wrong.
	 * The result is returned as a Double.
	 *
	 * @return the result
	 * @param node the node to evaluate
	 * @throws EvaluationException if something goes wrong when evaluating the node
	 */
	@Override
	public Object evaluate(Node node) throws EvaluationException {
		// Clearing first means values left by an earlier failed evaluation cannot leak into this
		// one; eval below does not clear.
		stack.clear();
		double res = visit(node);
		// Booleans have already become 1.0 or 0.0 in fromObject, so the result is always a Double.
		return Double.valueOf(res);
	}

	/**
	 * Evaluate the expression tree and return the result as a double value
	 *
	 * @param node the node to evaluate
	 * @return the result of evaluation
	 * @exception EvaluationException if something goes wrong during evaluation
	 */
	@Override
	public Object eval(Node node) throws EvaluationException {
		double res = visit(node);
		return Double.valueOf(res);
	}

	/** {@inheritDoc} */
	@Override
	public void init(Jep jep) {
	}

	/**
	 * Any node other than a constant, variable or function node throws an EvaluationException
	 * naming its class.
	 */
	protected double visit(Node node) throws EvaluationException {
		if (node instanceof ASTConstant) return visitConstant((ASTConstant)node);
		else if (node instanceof ASTVarNode) return visitVariable((ASTVarNode)node);
		else if (node instanceof ASTFunNode) return visitFunction((ASTFunNode)node);
		else throw new EvaluationException(MessageFormat.format
			(JepMessages.getString("IllegalNodeTypeEncountered"), //$NON-NLS-1$
					node.getClass().getSimpleName()));
	}

	/**
	 * Children are evaluated left to right; zero children give an empty array.
	 */
	protected double[] visitChildren(ASTFunNode node) throws EvaluationException {
		double[] res = new double[node.jjtGetNumChildren()];
		for(int i=0;i<res.length;++i) {
			res[i] = visit(node.jjtGetChild(i));
		}
		return res;
	}

	/**
	 * Calls evaluate on all the children of the ASTFunNode then applies the
	 * PostfixMathCommandI to the results.
	 *
	 * @param node the node to visit
	 * @throws EvaluationException if something goes wrong when visiting the node
	 * @return the result of applying the PostfixMathCommandI to the children.
	 */
	protected double visitFunction(ASTFunNode node)
	throws EvaluationException  {
		PostfixMathCommandI pfmc = node.getPFMC();
		try {

			// Dispatch on child count, then on the most specific interface: double-based Real
			// functions, then object-based ones, then CallbackEvaluationI, and last the generic
			// run(stack).
			switch(node.jjtGetNumChildren()) {
			case 0: {
				if(pfmc instanceof RealNullaryFunction) {
					double res =((RealNullaryFunction)pfmc).evaluate();
					return res;
				}
				if(pfmc instanceof RealNaryFunction) {
					double res = ((RealNaryFunction)pfmc).evaluate(new double[0]);
					return res;
				}
				if(pfmc instanceof NullaryFunction) {
					Object res = ((NullaryFunction)pfmc).eval();
					return fromObject(res);
				}
				// Children are not visited here; the callback receives the node itself and decides
				// what to evaluate.
				if(pfmc instanceof CallbackEvaluationI) {
					Object o = ((CallbackEvaluationI)pfmc).evaluate(node, this);
					return fromObject(o);
				}
				// With zero parameters run only pushes its result, which is popped as the return
				// value.
				pfmc.setCurNumberOfParameters(0);
				pfmc.run(stack);
				Object o = stack.pop();
				return fromObject(o);
			}
			case 1: {
				if(pfmc instanceof RealUnaryFunction) {
					double cval = visit(node.jjtGetChild(0));
					double res = ((RealUnaryFunction)pfmc).evaluate(cval);
					return res;
				}
				if(pfmc instanceof RealNaryFunction) {
					double cval = visit(node.jjtGetChild(0));
					double res = ((RealNaryFunction)pfmc).evaluate(new double[]{cval});
					return res;
				}
				if(pfmc instanceof UnaryFunction) {
					double cval = visit(node.jjtGetChild(0));
					Object res = ((UnaryFunction)pfmc).eval(cval);
					return fromObject(res);
				}
				if(pfmc instanceof NaryBinaryFunction) {
					double cval = visit(node.jjtGetChild(0));
					// a single argument is returned unchanged
					return cval;
				}
				if(pfmc instanceof NaryFunction) {
					double cval = visit(node.jjtGetChild(0));
					Object[] args = {cval};
					// The count is set before eval so the function sees the actual number of
					// arguments.
					pfmc.setCurNumberOfParameters(1);
					Object res = ((NaryFunction)pfmc).eval(args);
					return fromObject(res);
				}
				if(pfmc instanceof CallbackEvaluationI) {
					Object o = ((CallbackEvaluationI)pfmc).evaluate(node, this);
					return fromObject(o);
				}
				// Fallback: push the argument, then run pops it and pushes one result.
				double cval = visit(node.jjtGetChild(0));
				stack.push(cval);
				pfmc.setCurNumberOfParameters(1);
				pfmc.run(stack);
				Object o = stack.pop();
				return fromObject(o);
			}
			case 2: {
				if(pfmc instanceof RealBinaryFunction) {
					double l = visit(node.jjtGetChild(0));
					double r = visit(node.jjtGetChild(1));
					double res = ((RealBinaryFunction)pfmc).evaluate(l,r);
					return res;
				}
				if(pfmc instanceof RealNaryFunction) {
					double l = visit(node.jjtGetChild(0));
					double r = visit(node.jjtGetChild(1));
					double res = ((RealNaryFunction)pfmc).evaluate(new double[]{l,r});
					return res;
				}
				if(pfmc instanceof BinaryFunction) {
					double l = visit(node.jjtGetChild(0));
					double r = visit(node.jjtGetChild(1));
					Object res = ((BinaryFunction)pfmc).eval(l, r);
					return fromObject(res);
				}
				if(pfmc instanceof NaryBinaryFunction) {
					double l = visit(node.jjtGetChild(0));
					double r = visit(node.jjtGetChild(1));
					// NaryBinaryFunction receives boxed Doubles rather than primitives.
					Object res = ((NaryBinaryFunction)pfmc).eval(Double.valueOf(l), Double.valueOf(r));
					return fromObject(res);
				}
				if(pfmc instanceof NaryFunction) {
					double l = visit(node.jjtGetChild(0));
					double r = visit(node.jjtGetChild(1));
					Object[] args = {l, r};
					pfmc.setCurNumberOfParameters(2);
					Object res = ((NaryFunction)pfmc).eval(args);
					return fromObject(res);
				}
				if(pfmc instanceof CallbackEvaluationI) {
					Object o = ((CallbackEvaluationI)pfmc).evaluate(node, this);
					return fromObject(o);
				}
				double l = visit(node.jjtGetChild(0));
				double r = visit(node.jjtGetChild(1));
				// Left is pushed first so the right operand is on top when run pops.
				stack.push(l);
				stack.push(r);
				pfmc.setCurNumberOfParameters(2);
				pfmc.run(stack);
				Object o = stack.pop();
				return fromObject(o);
			}
			default: {
				// Three or more children; only n-ary and callback forms apply here.
				if(pfmc instanceof RealNaryFunction) {
					double[] vals = visitChildren(node);
					double res = ((RealNaryFunction)pfmc).evaluate(vals);
					return res;
				}
				if(pfmc instanceof NaryFunction) {
					double[] vals = visitChildren(node);
					// Each double is boxed into a Double for the object-based interface.
					Object[] args = new Object[vals.length];
					for(int i=0; i<vals.length; ++i)
						args[i] = vals[i];
					pfmc.setCurNumberOfParameters(vals.length);
					Object res = ((NaryFunction)pfmc).eval(args);
					return fromObject(res);
				}
				if(pfmc instanceof CallbackEvaluationI) {
					Object o = ((CallbackEvaluationI)pfmc).evaluate(node, this);
					return fromObject(o);
				}
				double[] vals = visitChildren(node);
				for(double val:vals) {
					stack.push(val);
				}
				pfmc.setCurNumberOfParameters(vals.length);
				pfmc.run(stack);
				Object o = stack.pop();
				return fromObject(o);
			}
			} // switch
		} catch(NullPointerException ex) {
			if(pfmc==null)
				throw new EvaluationException(MessageFormat.format
				(JepMessages.getString("real.RealEvaluator.PostfixMathCommandNotFound"),
						node.getName()));
			else
				throw ex;
		}
	}
	/**
	 * Returns the variables value,throws an exception if it isnt yet set.
	 * @param node the node to visit
	 * @throws EvaluationException if something goes wrong when visiting the node
	 * @return the value of the variable as a double.
	 */
	protected double visitVariable(ASTVarNode node)
	throws EvaluationException  {
		Variable var = node.getVar();
		// An unset variable and a variable set to null raise different messages.
		if (!var.hasValidValue()) {
			String message = MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNoValueSet"), //$NON-NLS-1$
					new Object[]{var.getName()});
		      throw new EvaluationException(message);
		    }
		Object o = var.getValue();
		if(o==null) throw new EvaluationException(MessageFormat.format
		(JepMessages.getString("real.RealEvaluator.NullVariableValue"),
				var.getName()));
		return fromObject(o);
	}

	/**
	 * Returns the value of the constant.
	 * @param node the node to visit
	 * @throws EvaluationException if something goes wrong when visiting the node
	 * @return the value of the constant as a double.
	 */
	protected double visitConstant(ASTConstant node)
	throws EvaluationException  {
		Object o = node.getValue();
		return fromObject(o);
	}


	/**
	 * Number becomes doubleValue (Integer 3 gives 3.0; a long above 2^53 loses precision), true
	 * and false become 1.0 and 0.0, and null or any other type throws.
	 */
	protected static double fromObject(Object o) throws EvaluationException {
		if(o instanceof Number)
			return ((Number)o).doubleValue();
		else if(o instanceof Boolean)
			return ((Boolean)o).booleanValue()?1.0:0.0;
		else if(o==null)
			throw new EvaluationException(JepMessages.getString("real.RealEvaluator.NullValue"));
		else
			throw new EvaluationException(MessageFormat.format
					(JepMessages.getString("real.RealEvaluator.CannotConvertToDouble"),
							o.toString(), o.getClass().getName()));
	}

	/**
	 * Create a new instance.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		// Each instance has its own stack, so lightweight copies never share evaluation state.
		return new RealEvaluator();
	}

	/** Re-initialize the stack after deserialization. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		stack = new Stack<>();
	}

}
