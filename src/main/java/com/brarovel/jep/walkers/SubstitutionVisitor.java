package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * A visitor for substituting variables with Node expressions.
 *
 */
public class SubstitutionVisitor extends DoNothingVisitor {

	private static final long serialVersionUID = 340L;

	private String[] names;
	private Node[] replacements;
	/**
	 * The no-arg constructor leaves this null. init must run before the equation-based substitute
	 * methods can match an assignment.
	 */
	protected Operator assign;
	protected final DeepCopyVisitor dcv;

	/**
	 * Uses a DoNothingVisitor with the specified constructor.
	 * 
	 * @param j
	 *          the Jep instance
	 */
	public SubstitutionVisitor(Jep j) {
		super(j);
		assign = ot.getAssign();
		dcv = new DeepCopyVisitor(j);
	}

	/**
	 * No-arg constructor.
	 */
	public SubstitutionVisitor() {
		super();
		// This copier has no Jep yet; init passes one on.
		dcv = new DeepCopyVisitor();
	}

	@Override
	public void init(Jep j) {
		super.init(j);
		assign = ot.getAssign();
		dcv.init(j);
	}

	/**
	 * Construct a new expression in which the specified variable is replaced with
	 * the replacement node.
	 * 
	 * @param orig
	 * @param name
	 * @param replacement
	 * @return replacement of the original Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, String name, Node replacement)
			throws ParseException {
		// The arrays are kept in fields for visit to read, so one instance cannot run two
		// substitutions at the same time.
		this.names = new String[] { name };
		this.replacements = new Node[] { replacement };

		Node res;
		try {
			// Null data: the replacement depends only on the names and replacements fields.
			res = visitNode(orig, null);
		} catch (ParseException e) {
			// A ParseException is rethrown as it is, so it is not wrapped twice; any other
			// JepException is wrapped to fit the declared throws clause.
			throw e;
		} catch (JepException e) {
			throw new ParseException(e);
		}
		return res;
	}

	/**
	 * Substitute based on equation.
	 * 
	 * @param orig
	 *          the original Node
	 * @param sub
	 *          the substitution equation e.g. 'x=3'
	 * @return the substituted Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, Node sub) throws ParseException {
		// Accepts only a two-child assignment such as 'x=3'. The operator is compared by reference
		// with assign, so assign must come from the same Jep. The cast runs only after instanceof
		// has passed.
		if (sub.jjtGetNumChildren() != 2 || !(sub instanceof ASTOpNode)
				|| ((ASTOpNode) sub).getOperator() != assign) {
			throw new ParseException(
					JepMessages
							.getString("walkers.SubstitutionVisitor.SubstitutionEquationShouldBeOfTheForm")); //$NON-NLS-1$
		}
		// The left side must be a bare variable, so 'x+1=3' is rejected.
		Node var = sub.jjtGetChild(0);
		if (!(var instanceof ASTVarNode)) {
			throw new ParseException(
					JepMessages
							.getString("walkers.SubstitutionVisitor.SubstitutionEquationShouldBeOfTheForm")); //$NON-NLS-1$
		}
		return substitute(orig, ((ASTVarNode) var).getName(), sub.jjtGetChild(1));
	}

	/**
	 * Substitute based on set of equations.
	 * 
	 * @param orig
	 *          the original Node
	 * @param subs
	 *          the substitution equation array of the form 'x=3'
	 * @return the substituted Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, Node[] subs) throws ParseException {
		String[] varNames = new String[subs.length];
		Node[] replacements = new Node[subs.length];

		// Every equation is checked before any substitution starts, so one bad entry throws and
		// the tree is never visited.
		for (int i = 0; i < subs.length; ++i) {
			Node sub = subs[i];
			if (sub.jjtGetNumChildren() != 2 || !(sub instanceof ASTOpNode)
					|| ((ASTOpNode) sub).getOperator() != assign) {
				throw new ParseException(
						JepMessages
						.getString("walkers.SubstitutionVisitor.SubstitutionEquationShouldBeOfTheForm")); //$NON-NLS-1$
			}
			Node var = sub.jjtGetChild(0);
			if (!(var instanceof ASTVarNode)) {
				throw new ParseException(
						JepMessages
						.getString("walkers.SubstitutionVisitor.SubstitutionEquationShouldBeOfTheForm")); //$NON-NLS-1$
			}
			varNames[i] = ((ASTVarNode) var).getName();
			replacements[i] = sub.jjtGetChild(1);
		}
		return substitute(orig, varNames, replacements);
	}

	/**
	 * Construct a new expression in which the specified variables are replaced
	 * with the replacement nodes.
	 * 
	 * @param orig
	 * @param names
	 * @param replacements
	 * @return replacement of the original Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, String[] names, Node[] replacements)
			throws ParseException {
		// Parallel arrays are stored by reference, not copied. Replacements must be at least as
		// long as names, and names must not contain null, or visit fails.
		this.names = names;
		this.replacements = replacements;

		Node res;
		try {
			res = visitNode(orig, null);
		} catch (ParseException e) {
			throw e;
		} catch (JepException e) {
			throw new ParseException(e);
		}
		return res;
	}

	/**
	 * Construct a new expression in which the specified variables are replaced
	 * with the replacement node.
	 * 
	 * @param orig
	 * @param names
	 * @param values
	 * @return replacement of the original Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, String[] names, Object[] values)
			throws ParseException {
		// The length comes from values, so values should line up index by index with names.
		Node[] nodes = new Node[values.length];
		for (int i = 0; i < values.length; ++i) {
			nodes[i] = nf.buildConstantNode(values[i]);
		}
		return substitute(orig, names, nodes);
	}

	/**
	 * Construct a new expression in which the specified variables are replaced
	 * with the replacement node.
	 * 
	 * @param orig
	 * @param name
	 * @param value
	 * @return replacement of the original Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, String name, Object value)
			throws ParseException {
		Node replacement = nf.buildConstantNode(value);
		return substitute(orig, name, replacement);
	}

	/**
	 * Construct a new expression in which the specified variables are renamed
	 * with the given names.
	 * 
	 * @param orig
	 * @param oldNames
	 * @param newNames
	 * @return renaming of the original Node
	 * @throws ParseException
	 */
	public Node substitute(Node orig, String[] oldNames, String[] newNames)
			throws ParseException {
		// Renaming builds a variable node for each new name; visit copies it at each occurrence.
		Node[] nodes = new Node[newNames.length];
		for (int i = 0; i < newNames.length; ++i) {
			nodes[i] = nf.buildVariableNode(newNames[i]);
		}
		return substitute(orig, oldNames, nodes);
	}

	@Override
	public Object visit(ASTVarNode node, Object data) throws JepException {
		// On duplicate names the first match wins: with names {x,x} and replacements {1,2}, x
		// becomes 1.
		for (int i = 0; i < names.length; ++i) {
			if (names[i].equals(node.getName())) {
				// Each occurrence gets its own copy. Without it, an expression such as x*x would
				// share one replacement subtree between two parents.
				return dcv.deepCopy(replacements[i]);
			}
		}
		// Unmatched variables are returned as the same node, not a copy.
		return node;
	}

}
