package com.brarovel.jep.standard;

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

import java.text.MessageFormat;
import java.util.Stack;

/**
 * The default evaluator. It walks the tree recursively and returns the value of each node,
 * calling the eval methods of UnaryFunction, BinaryFunction, NaryBinaryFunction, NaryFunction and
 * NullaryFunction directly. Functions implementing CallbackEvaluationI evaluate their own
 * arguments; other functions are run on a stack holding their arguments. It makes the same checks as the
 * StandardEvaluator: the number of arguments, and null values and, when trapped, NaN and
 * infinite values.
 * <p>
 * An instance must be used by one thread at a time; each thread can have its own instance, made
 * with {@link #getLightWeightInstance()} or the constructor, and initialised with
 * {@link #init(Jep)}.
 */
public class FastEvaluator implements Evaluator {
	private static final long serialVersionUID = 330L;

	/** Are null values trapped? */
	protected boolean trapNullValues = true;
	/** Are NaN values trapped? */
	protected boolean trapNaN = false;
	/** Are infinite values trapped? */
	protected boolean trapInfinity = false;

	/** Default constructor. */
	public FastEvaluator() {
	}

	/** Nothing needs initialising. */
	@Override
	public void init(Jep jep) {
		// nothing
	}

	/** A new evaluator with the same trapping settings. */
	@Override
	public JepComponent getLightWeightInstance() {
		FastEvaluator fe = new FastEvaluator();
		fe.trapNullValues = trapNullValues;
		fe.trapNaN = trapNaN;
		fe.trapInfinity = trapInfinity;
		return fe;
	}

	/** Evaluates a whole expression. */
	@Override
	public Object evaluate(Node node) throws EvaluationException {
		return nodeAccept(node);
	}

	/** Evaluates a sub-expression, as called by callback functions. */
	@Override
	public Object eval(Node node) throws EvaluationException {
		return nodeAccept(node);
	}

	/**
	 * Evaluates a node according to its type.
	 * @param node the node
	 * @return its value
	 * @throws EvaluationException on error
	 */
	protected Object nodeAccept(Node node) throws EvaluationException {
		if (node instanceof ASTFunNode)
			return visitFun(node);
		if (node instanceof ASTVarNode)
			return visitVar(node);
		if (node instanceof ASTConstant)
			return visitConstant(node);
		throw new EvaluationException(MessageFormat.format(JepMessages.getString("IllegalNodeTypeEncountered"), //$NON-NLS-1$
				node.getClass().getSimpleName()));
	}

	/**
	 * The value of a constant node.
	 * @param node the node
	 * @return its value
	 * @throws EvaluationException if the value is trapped
	 */
	protected Object visitConstant(Node node) throws EvaluationException {
		Object o = node.getValue();
		if (trapNullValues && o == null)
			throw new EvaluationException(JepMessages.getString("standard.StandardEvaluator.NullConstantValue")); //$NON-NLS-1$
		if (trapNaN && isNaN(o))
			throw new EvaluationException(JepMessages.getString("standard.StandardEvaluator.NaNConstantValue")); //$NON-NLS-1$
		if (trapInfinity && isInfinite(o))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.InfiniteConstantValue"), o.toString())); //$NON-NLS-1$
		return o;
	}

	/**
	 * The value of a variable node.
	 * @param node the node
	 * @return the value of its variable
	 * @throws EvaluationException if the variable has no value or the value is trapped
	 */
	public Object visitVar(Node node) throws EvaluationException {
		Variable var = node.getVar();
		if (!var.hasValidValue()) {
			String message = MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNoValueSet"), var.getName()); //$NON-NLS-1$
			throw new EvaluationException(message);
		}
		Object val = var.getValue();
		if (trapNullValues && val == null)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNullValue"), var.getName())); //$NON-NLS-1$
		if (trapNaN && isNaN(val))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.FastEvaluator.NaNValueForVariable"), var.getName())); //$NON-NLS-1$
		if (trapInfinity && isInfinite(val))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.FastEvaluator.InfiniteValueForVariable"), val.toString(), var.getName())); //$NON-NLS-1$
		return val;
	}

	/**
	 * The value of a function or operator node.
	 * @param node the node
	 * @return the value of the function applied to its evaluated arguments
	 * @throws EvaluationException on error
	 */
	protected Object visitFun(Node node) throws EvaluationException {
		PostfixMathCommandI pfmc = node.getPFMC();
		if (pfmc == null)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NoFunctionClass"), node.getName())); //$NON-NLS-1$

		if (pfmc instanceof CallbackEvaluationI)
			return checkResult(node, ((CallbackEvaluationI) pfmc).evaluate(node, this));

		int nchild = node.jjtGetNumChildren();
		checkNumberOfChildren(node, pfmc, nchild);

		Object res;
		if (nchild == 1 && pfmc instanceof UnaryFunction) {
			res = ((UnaryFunction) pfmc).eval(nodeAccept(node.jjtGetChild(0)));
		} else if (nchild == 2 && pfmc instanceof BinaryFunction) {
			Object l = nodeAccept(node.jjtGetChild(0));
			Object r = nodeAccept(node.jjtGetChild(1));
			res = ((BinaryFunction) pfmc).eval(l, r);
		} else if (nchild == 2 && pfmc instanceof NaryBinaryFunction) {
			Object l = nodeAccept(node.jjtGetChild(0));
			Object r = nodeAccept(node.jjtGetChild(1));
			res = ((NaryBinaryFunction) pfmc).eval(l, r);
		} else if (pfmc instanceof NaryBinaryFunction) {
			res = ((NaryBinaryFunction) pfmc).eval(visitChildren(node, nchild));
		} else if (pfmc instanceof NaryFunction) {
			Object[] args = visitChildren(node, nchild);
			pfmc.setCurNumberOfParameters(nchild);
			res = ((NaryFunction) pfmc).eval(args);
		} else if (nchild == 0 && pfmc instanceof NullaryFunction) {
			res = ((NullaryFunction) pfmc).eval();
		} else {
			Object[] args = visitChildren(node, nchild);
			// a stack for this call alone, so functions evaluating others in run cannot upset it
			Stack<Object> stack = new Stack<>();
			for (Object arg : args)
				stack.push(arg);
			pfmc.setCurNumberOfParameters(nchild);
			pfmc.run(stack);
			res = stack.pop();
		}
		return checkResult(node, res);
	}

	/**
	 * Evaluates the children of a node, left to right.
	 */
	private Object[] visitChildren(Node node, int nchild) throws EvaluationException {
		Object[] args = new Object[nchild];
		for (int i = 0; i < nchild; ++i)
			args[i] = nodeAccept(node.jjtGetChild(i));
		return args;
	}

	/**
	 * Checks the number of arguments of a function, as the StandardEvaluator does: exactly the
	 * number it takes, or a number accepted by checkNumberOfParameters when it takes any number.
	 * @param node the node
	 * @param pfmc its function
	 * @param nchild the number of arguments
	 * @throws EvaluationException if the number is wrong
	 */
	protected void checkNumberOfChildren(Node node, PostfixMathCommandI pfmc, int nchild) throws EvaluationException {
		int expect = pfmc.getNumberOfParameters();
		if (expect != PostfixMathCommandI.VARIABLE_NUMBER_OF_PARAMETERS) {
			if (expect != nchild)
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.IncorrectNumberOfArgumentsExpected"), //$NON-NLS-1$
						node.getName(), nchild, expect));
		} else if (!pfmc.checkNumberOfParameters(nchild)) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.IncorrectNumberOfArguments"), //$NON-NLS-1$
					node.getName(), nchild));
		}
	}

	/**
	 * Checks the result of a function for trapped values.
	 * @param node the node
	 * @param o the result
	 * @return the result
	 * @throws EvaluationException if the result is trapped
	 */
	protected Object checkResult(Node node, Object o) throws EvaluationException {
		if (trapNullValues && o == null)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NullFunctionValue"), node.getName())); //$NON-NLS-1$
		if (trapNaN && isNaN(o))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NaNValueForFunction"), node.getName())); //$NON-NLS-1$
		if (trapInfinity && isInfinite(o))
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.InfiniteValueForFunction"), node.getName(), o.toString())); //$NON-NLS-1$
		return o;
	}

	private static boolean isNaN(Object o) {
		return o instanceof Double && ((Double) o).isNaN()
				|| o instanceof Float && ((Float) o).isNaN();
	}

	private static boolean isInfinite(Object o) {
		return o instanceof Double && ((Double) o).isInfinite()
				|| o instanceof Float && ((Float) o).isInfinite();
	}

	/**
	 * Are null values trapped?
	 * @return true if an exception is thrown when a variable, constant or function gives null
	 */
	public boolean isTrapNullValues() {
		return trapNullValues;
	}

	/**
	 * Sets whether null values are trapped.
	 * @param trapNullValues true to throw an exception when a variable, constant or function gives null
	 */
	public void setTrapNullValues(boolean trapNullValues) {
		this.trapNullValues = trapNullValues;
	}

	/**
	 * Are NaN values trapped?
	 * @return true if an exception is thrown when a variable, constant or function gives NaN
	 */
	public boolean isTrapNaN() {
		return trapNaN;
	}

	/**
	 * Sets whether NaN values are trapped.
	 * @param trapNaN true to throw an exception when a variable, constant or function gives NaN
	 */
	public void setTrapNaN(boolean trapNaN) {
		this.trapNaN = trapNaN;
	}

	/**
	 * Are infinite values trapped?
	 * @return true if an exception is thrown when a variable, constant or function gives infinity
	 */
	public boolean isTrapInfinity() {
		return trapInfinity;
	}

	/**
	 * Sets whether infinite values are trapped.
	 * @param trapInfinity true to throw an exception when a variable, constant or function gives infinity
	 */
	public void setTrapInfinity(boolean trapInfinity) {
		this.trapInfinity = trapInfinity;
	}
}
