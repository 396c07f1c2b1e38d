package com.brarovel.extensions.fastreal;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.reals.RealNaryFunction;
import com.brarovel.jep.reals.RealNullaryFunction;
import com.brarovel.jep.reals.RealUnaryFunction;

import java.util.Arrays;
import java.util.Stack;

/**
 * A fast evaluator for expressions on real numbers.
 * An expression is compiled into an {@link RpCommandList} of commands on a stack of doubles,
 * which can then be evaluated many times.
 * Booleans are represented by 1.0 and 0.0.
 * <pre>
 * Jep jep = new Jep();
 * RpEval rpe = new RpEval(jep);
 * RpCommandList list = rpe.compile(jep.parse("a x^2 + b"));
 * int xRef = rpe.getVarRef("x");
 * rpe.setVarValue(xRef, 3.0);
 * double val = rpe.evaluate(list);
 * </pre>
 * Values set through references stay in the evaluator until {@link #updateJepVariables()} is
 * called. Values changed in the Jep variables are read at the next evaluation.
 * @see RpConstants for the commands
 */
public final class RpEval extends AbstractEval {
	private static final long serialVersionUID = 330L;

	private final ScalarStore store;

	/** The list being compiled. */
	private transient RpCommandList curCommandList;

	/** The stack for calling functions through their run method. */
	private final Stack<Object> stack = new Stack<Object>();

	/**
	 * The value each variable had when last exchanged with its Jep variable, indexed by reference,
	 * NaN when none. A Jep value differing from it is read at the next evaluation.
	 */
	private double[] jepValues = new double[0];

	private static final double LOG10 = Math.log(10);

	/**
	 * Constructor
	 * @param jep the Jep instance whose variables and functions are used
	 */
	public RpEval(Jep jep) {
		super(jep);
		store = new ScalarStore();
	}

	/** Constructor for light-weight instances */
	private RpEval(ScalarStore store) {
		super();
		this.store = store;
	}

	/**
	 * Compiles an expression.
	 * @param node the top node of the expression
	 * @return the list of commands
	 * @throws JepException if the expression cannot be compiled
	 */
	public RpCommandList compile(Node node) throws JepException {
		curCommandList = new RpCommandList();
		int nVars = store.jepVarIndex.length;
		store.reset();
		this.visit(node, null);
		store.alloc();
		recordJepValues(nVars);
		return curCommandList;
	}

	/*======================================================================*/
	/* Compilation */

	private void addConstant(Object val) throws ParseException {
		double d;
		if(val instanceof Number)
			d = ((Number) val).doubleValue();
		else if(val instanceof Boolean)
			d = ((Boolean) val) ? 1.0 : 0.0;
		else
			throw new ParseException("RpEval: only constants of double type allowed, found "+val);
		short ref = store.addConstant(d);
		store.incStack();
		curCommandList.addCommand(RpConstants.CONST, ref);
	}

	@Override
	public Void visit(ASTConstant node, Void data) throws ParseException {
		addConstant(node.getValue());
		return null;
	}

	@Override
	public Void visit(ASTVarNode node, Void data) throws ParseException {
		Variable var = node.getVar();
		// constants are compiled as their values
		if(var.isConstant()) {
			addConstant(var.getValue());
			return null;
		}
		short ref = (short) store.addVar(var);
		store.incStack();
		curCommandList.addCommand(RpConstants.VAR, ref);
		return null;
	}

	/**
	 * Adds the command of a binary operator, after its arguments have been visited.
	 * An operator with more than two arguments is applied repeatedly.
	 */
	private void binaryCommand(short command, int nc) throws ParseException {
		if(nc < 2)
			throw new ParseException("RpEval: binary operator must have two children, but it has "+nc);
		for(int i=1;i<nc;i++) {
			store.decStack();
			curCommandList.addCommand(command);
		}
	}

	@Override
	public Void visit(ASTOpNode node, Void data) throws ParseException {
		Operator op = node.getOperator();
		int nc = node.jjtGetNumChildren();

		if(op == opSet.getAssign()) {
			Variable var = node.jjtGetChild(0).getVar();
			if(var == null)
				throw new ParseException("RpEval: the left hand side of an assignment must be a variable");
			visit(node.jjtGetChild(1), data);
			short ref = (short) store.addVar(var);
			curCommandList.addCommand(RpConstants.ASSIGN, ref);
			return null;
		}

		if(op == opSet.getPower()) {
			if(nc != 2)
				throw new ParseException("RpEval: binary operator must have two children, but it has "+nc);
			visit(node.jjtGetChild(0), data);
			Node rhs = node.jjtGetChild(1);
			// a constant integer power is computed by multiplication; -32768 has no positive short
			// and takes the general power
			if(rhs instanceof ASTConstant && rhs.getValue() instanceof Number) {
				Number num = (Number) rhs.getValue();
				double dval = num.doubleValue();
				short sval = num.shortValue();
				if(dval == sval && sval != Short.MIN_VALUE) {
					if(sval >= 0) {
						curCommandList.addCommand(RpConstants.POWN, sval);
					} else {
						curCommandList.addCommand(RpConstants.POWN, (short) -sval);
						curCommandList.addCommand(RpConstants.RECIP);
					}
					return null;
				}
			}
			visit(rhs, data);
			binaryCommand(RpConstants.POW, nc);
			return null;
		}

		visitChildren(node, data);

		if(op == opSet.getAdd()) binaryCommand(RpConstants.ADD, nc);
		else if(op == opSet.getSubtract()) binaryCommand(RpConstants.SUB, nc);
		else if(op == opSet.getMultiply()) binaryCommand(RpConstants.MUL, nc);
		else if(op == opSet.getDivide()) binaryCommand(RpConstants.DIV, nc);
		else if(op == opSet.getMod()) binaryCommand(RpConstants.MOD, nc);
		else if(op == opSet.getAnd()) binaryCommand(RpConstants.AND, nc);
		else if(op == opSet.getOr()) binaryCommand(RpConstants.OR, nc);
		else if(op == opSet.getLT()) binaryCommand(RpConstants.LT, nc);
		else if(op == opSet.getLE()) binaryCommand(RpConstants.LE, nc);
		else if(op == opSet.getGT()) binaryCommand(RpConstants.GT, nc);
		else if(op == opSet.getGE()) binaryCommand(RpConstants.GE, nc);
		else if(op == opSet.getNE()) binaryCommand(RpConstants.NE, nc);
		else if(op == opSet.getEQ()) binaryCommand(RpConstants.EQ, nc);
		else if(op == opSet.getUMinus()) curCommandList.addCommand(RpConstants.UMINUS);
		else if(op == opSet.getNot()) curCommandList.addCommand(RpConstants.NOT);
		else if(op == opSet.getUPlus()) {
			// nothing to do
		}
		else
			throw new ParseException("RpEval: Sorry unsupported operator: "+node.getName());
		return null;
	}

	/**
	 * The number of arguments of a built-in function, -1 for if which takes three or four.
	 */
	private static int builtInArgs(short code) {
		if(code == 21) return 2;
		if(code == RpConstants.IF) return -1;
		return 1;
	}

	@Override
	public Void visit(ASTFunNode node, Void data) throws ParseException {
		int nc = node.jjtGetNumChildren();
		PostfixMathCommandI pfmc = node.getPFMC();

		short code = getUserFunction(node.getName(), pfmc);
		if(code >= RpConstants.FIRST_CUSTOM_FUNCTION) {
			if(pfmc instanceof CallbackEvaluationI)
				throw new ParseException("RpEval: Sorry function '"
						+ node.getName() + "' not supported: it implements CallbackEvaluationI.");
			if(!pfmc.checkNumberOfParameters(nc))
				throw new ParseException("RpEval: miss match between expected number of arguments "
						+pfmc.getNumberOfParameters()+" and actual number of arguments "+nc);
		} else {
			int n = builtInArgs(code);
			if(n == -1 ? (nc != 3 && nc != 4) : nc != n)
				throw new ParseException("RpEval: miss match between expected number of arguments "
						+n+" and actual number of arguments "+nc+" of "+node.getName());
		}

		visitChildren(node, data);
		for(int i=0;i<nc;i++)
			store.decStack();
		store.incStack();
		curCommandList.addCommand((short) (RpConstants.FUN + nc), code);
		return null;
	}

	/*======================================================================*/
	/* Evaluation */

	/**
	 * Evaluates a list of commands.
	 * @param comList the commands from {@link #compile(Node)}
	 * @return the value
	 * @throws EvaluationException if a function cannot be evaluated
	 */
	public double evaluate(RpCommandList comList) throws EvaluationException {
		if(jep != null)
			readChangedJepValues();
		store.reset();
		int n = comList.getNumCommands();
		RpCommand[] commands = comList.commands;
		for(int i=0;i<n;i++) {
			RpCommand com = commands[i];
			switch(com.command) {
			case RpConstants.CONST: store.pushConstant(com.aux1); break;
			case RpConstants.VAR: store.pushVariable(com.aux1); break;
			case RpConstants.ADD: store.add(); break;
			case RpConstants.SUB: store.sub(); break;
			case RpConstants.MUL: store.mul(); break;
			case RpConstants.DIV: store.div(); break;
			case RpConstants.MOD: store.mod(); break;
			case RpConstants.POW: store.pow(); break;
			case RpConstants.AND: store.and(); break;
			case RpConstants.OR: store.or(); break;
			case RpConstants.NOT: store.not(); break;
			case RpConstants.LT: store.lt(); break;
			case RpConstants.LE: store.le(); break;
			case RpConstants.GT: store.gt(); break;
			case RpConstants.GE: store.ge(); break;
			case RpConstants.NE: store.ne(); break;
			case RpConstants.EQ: store.eq(); break;
			case RpConstants.ASSIGN: store.assign(com.aux1); break;
			case RpConstants.UMINUS: store.neg(); break;
			case RpConstants.POWN: store.powN(com.aux1); break;
			case RpConstants.RECIP: store.reciprocal(); break;
			case RpConstants.FUN + 1: unaryFunction(com.aux1); break;
			case RpConstants.FUN + 2: binaryFunction(com.aux1); break;
			case RpConstants.FUN + 3: 
			case RpConstants.FUN + 4:
				if(com.aux1 == RpConstants.IF) {
					ifFunction(com.command - RpConstants.FUN);
					break;
				}
				store.pushDouble(customFunction(com.aux1, com.command - RpConstants.FUN));
				break;
			default:
				// functions with no or more than four arguments
				store.pushDouble(customFunction(com.aux1, com.command - RpConstants.FUN));
			}
		}
		return store.popDouble();
	}

	private void unaryFunction(short code) throws EvaluationException {
		if(code >= RpConstants.FIRST_CUSTOM_FUNCTION) {
			store.pushDouble(customFunction(code, 1));
			return;
		}
		double val = store.popDouble();
		double result;
		switch(code) {
		case 1: result = Math.sin(val); break;
		case 2: result = Math.cos(val); break;
		case 3: result = Math.tan(val); break;
		case 4: result = Math.asin(val); break;
		case 5: result = Math.acos(val); break;
		case 6: result = Math.atan(val); break;
		case 7: result = Math.sinh(val); break;
		case 8: result = Math.cosh(val); break;
		case 9: result = Math.tanh(val); break;
		case 10: result = Math.log(val+Math.sqrt(1+val*val)); break;
		case 11: result = Math.log(val+Math.sqrt(val*val-1)); break;
		case 12: result = Math.log((1+val)/(1-val))/2.0; break;
		case 13: result = Math.abs(val); break;
		case 14: result = Math.exp(val); break;
		case 15: result = Math.log(val)/LOG10; break;
		case 16: result = Math.log(val); break;
		case 17: result = Math.sqrt(val); break;
		case 18: result = 1.0/Math.cos(val); break;
		case 19: result = 1.0/Math.sin(val); break;
		case 20: result = 1.0/Math.tan(val); break;
		default: result = Double.NaN;
		}
		store.pushDouble(result);
	}

	private void binaryFunction(short code) throws EvaluationException {
		if(code == 21) { // atan2
			double r = store.popDouble();
			double l = store.popDouble();
			store.pushDouble(Math.atan2(l, r));
			return;
		}
		store.pushDouble(customFunction(code, 2));
	}

	/**
	 * if(cond,onTrue,onFalse) and if(cond,onTrue,onFalse,onZero):
	 * a positive condition chooses onTrue, a NaN condition gives NaN.
	 */
	private void ifFunction(int nc) {
		double onZero = nc == 4 ? store.popDouble() : 0.0;
		double onFalse = store.popDouble();
		double onTrue = store.popDouble();
		double cond = store.popDouble();
		double result;
		if(nc == 4) {
			if(cond != cond) result = cond;
			else if(cond > 0) result = onTrue;
			else if(cond < 0) result = onFalse;
			else result = onZero;
		} else {
			if(cond != cond) result = cond;
			else if(cond > 0) result = onTrue;
			else result = onFalse;
		}
		store.pushDouble(result);
	}

	/**
	 * Calls a custom function with its arguments from the stack.
	 */
	private double customFunction(short code, int nc) throws EvaluationException {
		PostfixMathCommandI pfi = customFunctionCommands.get(code - RpConstants.FIRST_CUSTOM_FUNCTION);
		switch(nc) {
		case 0:
			if(pfi instanceof RealNullaryFunction)
				return ((RealNullaryFunction) pfi).evaluate();
			break;
		case 1:
			if(pfi instanceof RealUnaryFunction)
				return ((RealUnaryFunction) pfi).evaluate(store.popDouble());
			if(pfi instanceof UnaryFunction)
				return toDouble(((UnaryFunction) pfi).eval(store.popDouble()));
			break;
		case 2:
			if(pfi instanceof RealBinaryFunction) {
				double r = store.popDouble();
				return ((RealBinaryFunction) pfi).evaluate(store.popDouble(), r);
			}
			if(pfi instanceof BinaryFunction) {
				double r = store.popDouble();
				return toDouble(((BinaryFunction) pfi).eval(store.popDouble(), r));
			}
			if(pfi instanceof NaryBinaryFunction) {
				double r = store.popDouble();
				return toDouble(((NaryBinaryFunction) pfi).eval(store.popDouble(), r));
			}
			break;
		default:
		}
		if(pfi instanceof RealNaryFunction) {
			double[] args = new double[nc];
			for(int i=nc-1;i>=0;i--)
				args[i] = store.popDouble();
			return ((RealNaryFunction) pfi).evaluate(args);
		}
		store.popN(nc, stack);
		pfi.setCurNumberOfParameters(nc);
		pfi.run(stack);
		return toDouble(stack.pop());
	}

	private static double toDouble(Object res) throws EvaluationException {
		if(res instanceof Number)
			return ((Number) res).doubleValue();
		if(res instanceof Boolean)
			return ((Boolean) res) ? 1.0 : 0.0;
		throw new EvaluationException("RpEval: result must be a Double "+res);
	}

	/*======================================================================*/
	/* Variables */

	/**
	 * Records the values of the Jep variables from reference from onwards as exchanged.
	 */
	private void recordJepValues(int from) {
		int n = store.jepVarIndex.length;
		if(jepValues.length < n) {
			int old = jepValues.length;
			jepValues = Arrays.copyOf(jepValues, n);
			Arrays.fill(jepValues, old, n, Double.NaN);
		}
		for(int i=from;i<n;i++) {
			Variable v = store.jepVarIndex[i];
			if(v != null && v.hasValidValue() && v.getValue() instanceof Number)
				jepValues[i] = ((Number) v.getValue()).doubleValue();
		}
	}

	/**
	 * Reads the values of Jep variables which have changed since last exchanged.
	 */
	private void readChangedJepValues() {
		int n = store.jepVarIndex.length;
		if(jepValues.length < n)
			recordJepValues(n);
		for(int i=0;i<n;i++) {
			Variable v = store.jepVarIndex[i];
			if(v != null && v.hasValidValue() && v.getValue() instanceof Number) {
				double d = ((Number) v.getValue()).doubleValue();
				if(Double.compare(d, jepValues[i]) != 0) {
					store.setVarValue(i, d);
					jepValues[i] = d;
				}
			}
		}
	}

	/**
	 * Gets the reference of a variable.
	 * @param v the Jep variable
	 * @return the reference
	 * @throws JepException if the variable cannot be added, as in a light-weight instance without a Jep
	 */
	public int getVarRef(Variable v) throws JepException {
		int nVars = store.jepVarIndex.length;
		int ref = store.addVar(v);
		recordJepValues(nVars);
		return ref;
	}

	/**
	 * Gets the reference of a variable.
	 * @param name the name of the variable
	 * @return the reference
	 * @throws JepException if there is no such variable
	 */
	public int getVarRef(String name) throws JepException {
		if(jep == null) {
			for(int i=0;i<store.jepVarIndex.length;i++) {
				Variable v = store.jepVarIndex[i];
				if(v != null && name.equals(v.getName()))
					return i;
			}
			throw new JepException("No variable with name '"+name+"'");
		}
		Variable var = jep.getVariable(name);
		if(var == null)
			throw new JepException("No variable with name '"+name+"'");
		return getVarRef(var);
	}

	/**
	 * Sets the value of a variable in the evaluator.
	 * @param ref the reference of the variable
	 * @param val the value
	 */
	public void setVarValue(int ref, double val) {
		store.setVarValue(ref, val);
	}

	/**
	 * Gets the value of a variable in the evaluator.
	 * @param ref the reference of the variable
	 * @return the value
	 */
	public double getVarValue(int ref) {
		return store.getVarValue(ref);
	}

	/**
	 * Gets the Jep variable of a reference.
	 * @param ref the reference of the variable
	 * @return the variable, or null if there is none
	 */
	public Variable getVariable(int ref) {
		return store.getJepVariable(ref);
	}

	/**
	 * Copies the values of the variables into the Jep variables.
	 */
	public void updateJepVariables() {
		store.updateJepVariables();
		recordJepValues(0);
	}

	/**
	 * Copies the values of the Jep variables into the evaluator.
	 * @throws EvaluationException if a value is not a number
	 */
	public void updateFromJepVariables() throws EvaluationException {
		store.updateFromJepVariables();
		recordJepValues(0);
	}

	/**
	 * Removes the links to the Jep variables so that the evaluator can be garbage collected.
	 */
	public void cleanUp() {
		store.cleanUp();
		jepValues = new double[0];
	}

	@Override
	protected Object getConstantValue(short cn) {
		return store.getConstant(cn);
	}

	/**
	 * Links this evaluator with a Jep instance, taking its variables by name.
	 */
	@Override
	public void init(Jep j) {
		super.init(j);
		for(int i=0;i<store.jepVarIndex.length;i++) {
			Variable old = store.jepVarIndex[i];
			if(old == null) continue;
			Variable v = j.getVariable(old.getName());
			if(v == null)
				v = j.addVariable(old.getName());
			if(v != old) {
				store.varRefs.remove(old);
				store.varRefs.put(v, i);
				store.jepVarIndex[i] = v;
			}
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return getLightWeightInstance(null);
	}

	/**
	 * A copy using the variables of another Jep instance, for use in another thread.
	 * @param j the Jep instance, or null for a copy with no links to Jep variables
	 * @return the copy
	 */
	public RpEval getLightWeightInstance(Jep j) {
		RpEval copy = new RpEval(j == null ? store.duplicate() : store.duplicate(j));
		copy.functionHash.putAll(functionHash);
		duplicateCustomFunctions(copy, j);
		copy.jepValues = jepValues.clone();
		if(j != null)
			copy.init(j);
		return copy;
	}

	/*======================================================================*/
	/* Printing */

	private static String commandToString(RpCommand com, String funName, String var) {
		switch(com.command) {
		case RpConstants.CONST: return "Constant\tnum "+com.aux1;
		case RpConstants.VAR: return "Variable\t"+(var != null ? var : "num "+com.aux1);
		case RpConstants.ADD: return "ADD";
		case RpConstants.SUB: return "SUB";
		case RpConstants.MUL: return "MUL";
		case RpConstants.DIV: return "DIV";
		case RpConstants.MOD: return "MOD";
		case RpConstants.POW: return "POW";
		case RpConstants.AND: return "AND";
		case RpConstants.OR: return "OR";
		case RpConstants.NOT: return "NOT";
		case RpConstants.LT: return "LT";
		case RpConstants.LE: return "LE";
		case RpConstants.GT: return "GT";
		case RpConstants.GE: return "GE";
		case RpConstants.NE: return "NE";
		case RpConstants.EQ: return "EQ";
		case RpConstants.ASSIGN: return "Assign\t"+(var != null ? var : "num "+com.aux1);
		case RpConstants.UMINUS: return "UMinus";
		case RpConstants.POWN: return "Power x^"+com.aux1;
		case RpConstants.RECIP: return "RECIP";
		default:
			return "Function "+funName+"\targs "+(com.command - RpConstants.FUN);
		}
	}

	/**
	 * A command with function names as in the static table and variables by reference.
	 * @param com the command
	 * @return the string
	 */
	public static String staticToString(RpCommand com) {
		return commandToString(com, staticGetFunction(com.aux1), null);
	}

	/**
	 * A command with the function and variable names of this evaluator.
	 * @param com the command
	 * @return the string
	 */
	public String toString(RpCommand com) {
		String var = null;
		if(com.command == RpConstants.VAR || com.command == RpConstants.ASSIGN) {
			Variable v = store.getJepVariable(com.aux1);
			if(v != null) var = v.getName();
		}
		return commandToString(com, getFunction(com.aux1), var);
	}

	/**
	 * The commands with the function and variable names of this evaluator.
	 * @param cl the commands
	 * @return one line per command
	 */
	public String toString(RpCommandList cl) {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<cl.getNumCommands();i++) {
			sb.append(toString(cl.getCommand(i)));
			sb.append(ls);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return store.toString();
	}
}
