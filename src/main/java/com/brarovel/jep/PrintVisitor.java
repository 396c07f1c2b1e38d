package com.brarovel.jep;

import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Prints expression trees as strings.
 * <p>
 * The output has no spaces and the fewest brackets that the precedence and associativity of the
 * operators allow, e.g. <code>a*x^2.0+b*x+c</code>. Lists print as <code>[a,b]</code>, functions
 * as <code>f(a,b)</code> and strings in double quotes. Numbers use {@link Double#toString(double)}
 * unless a NumberFormat has been set with {@link #setNumberFormat(NumberFormat)}.
 * <p>
 * Printing can be changed with special rules for operators or functions
 * ({@link #addSpecialRule(Operator, PrintRulesI)}, {@link #addSpecialRule(String, PrintRulesI)}),
 * special names for variables ({@link #addSpecialVarName(String, String)}), the print symbol of an
 * operator ({@link Operator#setPrintSymbol(String)}), and the modes ({@link #setMode(int, boolean)}).
 * An Operator which implements {@link PrintRulesI} is printed by its own rule. {@link #init(Jep)}
 * sets the rules for the list and element operators of the operator table.
 */
public class PrintVisitor implements ParserVisitor, JepComponent {

	private static final long serialVersionUID = 330L;

	/**
	 * Mode: brackets around each argument of an operator which is itself an operator with more than
	 * one argument.
	 */
	public static final int FULL_BRACKET = 1;
	/** Mode: complex numbers are printed as a+b i. */
	public static final int COMPLEX_I = 2;

	/**
	 * A print visitor shared by light-weight instances which need one but never print.
	 * It is not bound to any Jep instance and has no rules for lists and elements.
	 */
	public static final PrintVisitor NULL_PRINT_VISITOR = new NullPrintVisitor();

	/**
	 * A rule to print a particular operator or function.
	 */
	public interface PrintRulesI extends Serializable {
		/**
		 * Prints the node, using the methods of the visitor to append text and print children.
		 * @param node the node to print
		 * @param pv the visitor to print with
		 * @throws JepException on error
		 */
		void append(Node node, PrintVisitor pv) throws JepException;
	}

	/**
	 * Prints the children of a node as a list: [a,b,c].
	 */
	public static class StdListPrintRule implements PrintRulesI {
		private static final long serialVersionUID = 330L;

		@Override
		public void append(Node node, PrintVisitor pv) throws JepException {
			pv.append("["); //$NON-NLS-1$
			for (int i = 0; i < node.jjtGetNumChildren(); ++i) {
				if (i > 0) pv.append(","); //$NON-NLS-1$
				pv.printNoBrackets(node.jjtGetChild(i));
			}
			pv.append("]"); //$NON-NLS-1$
		}
	}

	/** The text being built; replaced and restored by each {@link #toString(Node)} call. */
	protected transient StringBuilder sb = new StringBuilder();
	/** The bit field of modes. */
	protected int modes = 0;
	/** The maximum length of a line printed to a stream, no limit when not positive. */
	protected int maxLen = -1;
	/** Set while printing to a stream, when long lines are split. */
	private transient boolean splitLines = false;
	/** The format for Double, Float and BigDecimal values, null for their toString. */
	protected NumberFormat format = null;
	/** Rules for operators. */
	protected Map<Operator, PrintRulesI> opRules = new HashMap<>();
	/** Rules for functions, by name. */
	protected Map<String, PrintRulesI> funRules = new HashMap<>();
	/** Names printed for variables. */
	protected Map<String, String> varNames = new HashMap<>();
	/** The Jep instance, whose operator table gives the unary minus operator. */
	protected transient Jep jep;

	/** Creates a print visitor, which must be initialised with {@link #init(Jep)} to print lists. */
	public PrintVisitor() {
	}

	/**
	 * Keeps the instance and, unless rules were set for them, sets the rules which print the list
	 * operator of the operator table as [a,b] and the element operator as a[i].
	 */
	@Override
	public void init(Jep j) {
		this.jep = j;
		OperatorTableI ot = j.getOperatorTable();
		if (ot == null) return;
		Operator list = ot.getList();
		if (list != null && !opRules.containsKey(list))
			opRules.put(list, new StdListPrintRule());
		Operator ele = ot.getEle();
		if (ele != null && !opRules.containsKey(ele))
			opRules.put(ele, new EleRule());
	}

	/**
	 * Prints element access: the first child followed by each of the others in square brackets,
	 * a list as a[1,2] and other values as a[i].
	 */
	private static class EleRule implements PrintRulesI {
		private static final long serialVersionUID = 330L;

		@Override
		public void append(Node node, PrintVisitor pv) throws JepException {
			Node lhs = node.jjtGetChild(0);
			if (pv.testLeft(node.getOperator(), lhs)) pv.printBrackets(lhs);
			else pv.printNoBrackets(lhs);
			for (int i = 1; i < node.jjtGetNumChildren(); ++i) {
				Node child = node.jjtGetChild(i);
				if (child instanceof ASTOpNode && pv.getSpecialRule(child.getOperator()) instanceof StdListPrintRule)
					pv.printNoBrackets(child);
				else {
					pv.append("["); //$NON-NLS-1$
					pv.printNoBrackets(child);
					pv.append("]"); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * A new visitor with the same rules, names, modes and format.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		return copySettingsTo(new PrintVisitor());
	}

	/**
	 * Gives another visitor the rules, names, modes and format of this one.
	 * @param pv the visitor to set
	 * @return pv
	 */
	protected PrintVisitor copySettingsTo(PrintVisitor pv) {
		pv.modes = modes;
		pv.maxLen = maxLen;
		pv.format = format;
		pv.opRules.putAll(opRules);
		pv.funRules.putAll(funRules);
		pv.varNames.putAll(varNames);
		return pv;
	}

	/**
	 * Prints the tree to System.out.
	 * @param node the top node
	 */
	public void print(Node node) {
		print(node, System.out);
	}

	/**
	 * Prints the tree to a stream.
	 * @param node the top node
	 * @param out the stream
	 */
	public void print(Node node, PrintStream out) {
		out.print(toSplitString(node));
	}

	/**
	 * Prints the tree and a new line to System.out.
	 * @param node the top node
	 */
	public void println(Node node) {
		println(node, System.out);
	}

	/**
	 * Prints the tree and a new line to a stream.
	 * @param node the top node
	 * @param out the stream
	 */
	public void println(Node node, PrintStream out) {
		out.println(toSplitString(node));
	}

	/** The tree as a string, with lines longer than the maximum length split. */
	private String toSplitString(Node node) {
		splitLines = true;
		try {
			return toString(node);
		} finally {
			splitLines = false;
		}
	}

	/**
	 * The tree as a string.
	 * Can be called from inside a rule: the text being built is kept and restored afterwards.
	 * @param node the top node
	 * @return the string, null if the node is null
	 */
	public String toString(Node node) {
		if (node == null) return null;
		StringBuilder old = sb;
		sb = new StringBuilder();
		try {
			node.jjtAccept(this, null);
			return sb.toString();
		} catch (JepException e) {
			throw new JepRuntimeException(e);
		} finally {
			sb = old;
		}
	}

	/**
	 * Appends a string to the output.
	 * @param str the text
	 */
	public void append(String str) {
		if (sb == null) sb = new StringBuilder();
		sb.append(str);
	}

	/**
	 * Prints a node, for use by rules.
	 * @param node the node
	 * @return null
	 * @throws JepException on error
	 */
	public Object visit(Node node) throws JepException {
		return node.jjtAccept(this, null);
	}

	/**
	 * Prints a node in round brackets.
	 * @param node the node
	 * @throws JepException on error
	 */
	public void printBrackets(Node node) throws JepException {
		append("("); //$NON-NLS-1$
		node.jjtAccept(this, null);
		append(")"); //$NON-NLS-1$
	}

	/**
	 * Prints a node without brackets.
	 * @param node the node
	 * @throws JepException on error
	 */
	public void printNoBrackets(Node node) throws JepException {
		node.jjtAccept(this, null);
	}

	/**
	 * Prints a constant: strings in double quotes, Double, Float and BigDecimal values with the
	 * number format if one is set, complex numbers as (re, im) or with i in COMPLEX_I mode, others
	 * with toString.
	 */
	@Override
	public Object visit(ASTConstant node, Object data) throws JepException {
		append(formatValue(node.getValue()));
		return null;
	}

	/**
	 * The text of a constant value.
	 * @param val the value
	 * @return its text
	 */
	protected String formatValue(Object val) {
		if (val instanceof String)
			return "\"" + val + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		if (val instanceof Complex) {
			Complex c = (Complex) val;
			if (getMode(COMPLEX_I))
				return format == null ? c.toString(true, true) : c.toString(format, true);
			return format == null ? c.toString() : c.toString(format);
		}
		if (format != null && (val instanceof Double || val instanceof Float || val instanceof BigDecimal))
			return format.format(val);
		return String.valueOf(val);
	}

	/** Prints the name of the variable, or its special name. */
	@Override
	public Object visit(ASTVarNode node, Object data) throws JepException {
		String name = node.getName();
		String special = varNames.get(name);
		append(special != null ? special : name);
		return null;
	}

	/** Prints a function as name(arg1,arg2), unless there is a special rule for its name. */
	@Override
	public Object visit(ASTFunNode node, Object data) throws JepException {
		PrintRulesI rule = funRules.get(node.getName());
		if (rule != null) {
			rule.append(node, this);
			return null;
		}
		append(node.getName());
		append("("); //$NON-NLS-1$
		for (int i = 0; i < node.jjtGetNumChildren(); ++i) {
			if (i > 0) append(","); //$NON-NLS-1$
			printNoBrackets(node.jjtGetChild(i));
		}
		append(")"); //$NON-NLS-1$
		return null;
	}

	/**
	 * Prints an operator by its special rule, by itself if it implements PrintRulesI, or with its
	 * print symbol (its symbol if none) between or beside its arguments.
	 */
	@Override
	public Object visit(ASTOpNode node, Object data) throws JepException {
		Operator op = node.getOperator();
		PrintRulesI rule = opRules.get(op);
		if (rule != null) {
			rule.append(node, this);
			return null;
		}
		if (op instanceof PrintRulesI) {
			((PrintRulesI) op).append(node, this);
			return null;
		}
		int nchild = node.jjtGetNumChildren();
		String sym = op.getPrintSymbol();
		if (sym == null) sym = op.getSymbol();
		if (nchild == 0) {
			append(sym);
		} else if (nchild == 1) {
			Node child = node.jjtGetChild(0);
			if (op.isSuffix()) {
				printChild(testLeft(op, child), child);
				append(sym);
			} else {
				append(sym);
				printChild(testRight(op, child), child);
			}
		} else {
			Node child = node.jjtGetChild(0);
			printChild(testLeft(op, child), child);
			for (int i = 1; i < nchild; ++i) {
				append(sym);
				breakLongLine();
				child = node.jjtGetChild(i);
				printChild(testRight(op, child), child);
			}
		}
		return null;
	}

	private void printChild(boolean brackets, Node child) throws JepException {
		if (brackets) printBrackets(child);
		else printNoBrackets(child);
	}

	/**
	 * Starts a new line when printing to a stream and the current one is longer than the maximum
	 * length.
	 */
	private void breakLongLine() {
		if (!splitLines || maxLen <= 0) return;
		int start = sb.lastIndexOf("\n") + 1; //$NON-NLS-1$
		if (sb.length() - start > maxLen) sb.append('\n');
	}

	/**
	 * Operators which print their own brackets: lists, element access and operators which are
	 * print rules.
	 */
	private boolean printsOwnBrackets(Operator op) {
		PrintRulesI rule = opRules.get(op);
		return rule instanceof StdListPrintRule || rule instanceof EleRule || op instanceof PrintRulesI;
	}

	/**
	 * Does a negative number printed as an argument of this operator need brackets? It does if the
	 * operator binds tighter than unary minus, as in (-2.0)^x.
	 */
	private boolean negativeNeedsBrackets(Operator op, Node child) {
		if (!(child instanceof ASTConstant)) return false;
		Object val = child.getValue();
		if (!(val instanceof Number) || val instanceof Complex) return false;
		if (!formatValue(val).startsWith("-")) return false; //$NON-NLS-1$
		Operator um = (jep != null && jep.getOperatorTable() != null) ? jep.getOperatorTable().getUMinus() : null;
		if (um == null) return true;
		return op.getPrecedence() < um.getPrecedence();
	}

	/**
	 * Do brackets need adding around the left hand (or only, for suffix operators) argument?
	 * Not when the argument binds tighter than the operator. When both bind equally tightly, not
	 * for the same associative operator, as in a*b*c, nor when the operator is a composite of the
	 * argument's, as in a*b/c and a+b-c, nor for a left binding operator when either uses its
	 * binding for printing, as in a-b+c; otherwise brackets are needed, as in (a/b)*c and (a^b)^c.
	 * @param top the operator
	 * @param lhs the argument
	 * @return true if brackets are needed
	 */
	public boolean testLeft(Operator top, Node lhs) {
		if (!(lhs instanceof ASTOpNode)) return negativeNeedsBrackets(top, lhs);
		Operator lop = lhs.getOperator();
		if (lop == null || printsOwnBrackets(lop)) return false;
		if (getMode(FULL_BRACKET) && lhs.jjtGetNumChildren() > 1) return true;
		if (lop.getPrecedence() < top.getPrecedence()) return false;
		if (lop.getPrecedence() > top.getPrecedence()) return true;
		if (lhs.jjtGetNumChildren() == 1 && lop.isPrefix()) return false;
		if (top == lop && top.isAssociative()) return false;
		if (top.isComposite() && top.getRootOp() == lop) return false;
		if (top.useBindingForPrint() || lop.useBindingForPrint()) return !top.isLeftBinding();
		return true;
	}

	/**
	 * Do brackets need adding around a right hand (or only, for prefix operators) argument?
	 * Not when the argument binds tighter than the operator. When both bind equally tightly, not
	 * for the same associative operator, as in a+b+c, nor for an associative operator and a
	 * composite of it, as in a+b-c and a*b/c, nor for a right binding operator, as in a^b^c;
	 * otherwise brackets are needed, as in a-(b+c) and a/(b/c).
	 * @param top the operator
	 * @param rhs the argument
	 * @return true if brackets are needed
	 */
	public boolean testRight(Operator top, Node rhs) {
		if (!(rhs instanceof ASTOpNode)) return negativeNeedsBrackets(top, rhs);
		Operator rop = rhs.getOperator();
		if (rop == null || printsOwnBrackets(rop)) return false;
		if (getMode(FULL_BRACKET) && rhs.jjtGetNumChildren() > 1) return true;
		if (rop.getPrecedence() < top.getPrecedence()) return false;
		if (rop.getPrecedence() > top.getPrecedence()) return true;
		if (rhs.jjtGetNumChildren() == 1 && rop.isPrefix()) return false;
		if (top.isAssociative() && (top == rop || rop.isComposite() && rop.getRootOp() == top)) return false;
		return !top.isRightBinding();
	}

	/**
	 * Sets a rule to print an operator.
	 * @param op the operator
	 * @param rule the rule
	 */
	public void addSpecialRule(Operator op, PrintRulesI rule) {
		opRules.put(op, rule);
	}

	/**
	 * Sets a rule to print the functions with the given name.
	 * @param funName the function name
	 * @param rule the rule
	 */
	public void addSpecialRule(String funName, PrintRulesI rule) {
		funRules.put(funName, rule);
	}

	/**
	 * The rule for an operator.
	 * @param op the operator
	 * @return the rule, null if none was set
	 */
	public PrintRulesI getSpecialRule(Operator op) {
		return opRules.get(op);
	}

	/**
	 * Prints a variable under another name.
	 * @param var the name of the variable
	 * @param printName the text printed for it
	 */
	public void addSpecialVarName(String var, String printName) {
		varNames.put(var, printName);
	}

	/**
	 * Sets the format used for Double, Float and BigDecimal values, null for their toString.
	 * @param format the format
	 */
	public void setNumberFormat(NumberFormat format) {
		this.format = format;
	}

	/**
	 * Sets the maximum length of a line printed to a stream; longer output is split after operators.
	 * Strings from {@link #toString(Node)} are not split.
	 * @param maxLen the length, no limit if not positive
	 */
	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	/**
	 * Sets or clears a mode, such as {@link #FULL_BRACKET} or {@link #COMPLEX_I}.
	 * @param mode the bit of the mode
	 * @param flag true to set it
	 */
	public void setMode(int mode, boolean flag) {
		if (flag) modes |= mode;
		else modes &= ~mode;
	}

	/**
	 * Is the mode set?
	 * @param mode the bit of the mode
	 * @return true if it is set
	 */
	public boolean getMode(int mode) {
		return (modes & mode) != 0;
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		sb = new StringBuilder();
	}

	/**
	 * The shared visitor of {@link #NULL_PRINT_VISITOR}: it ignores init and is its own light-weight
	 * instance.
	 */
	private static final class NullPrintVisitor extends PrintVisitor {
		private static final long serialVersionUID = 330L;

		@Override
		public void init(Jep j) {
			// not bound to any instance
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return this;
		}
	}
}
