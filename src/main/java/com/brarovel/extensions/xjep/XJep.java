package com.brarovel.extensions.xjep;

import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.DeepCopyVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An extended Jep with symbolic operations: preprocessing of commands,
 * cleaning, polynomial simplification and expansion, substitution,
 * rewriting and equations stored in variables.
 * The auxiliary components are taken from the additional components,
 * see {@link XComponents} for the default set.
 */
public class XJep extends Jep {
	private static final long serialVersionUID = 330L;

	/* The auxiliary components. No initialisers, they are set while the Jep constructor runs. */
	protected TreeUtils tu;
	protected ExpressionCleaner cleaner;
	protected DeepCopyVisitor copier;
	protected SubstitutionVisitor subv;
	protected CommandVisitor commandv;
	protected PolynomialCreator polyv;
	protected EquationExtractor<?> extractor;
	protected RewriteVisitor rewritev;

	/** Constructor with the default {@link XComponents}. */
	public XJep() {
		this(new XComponents());
	}

	/**
	 * Constructor with the given components, defaults for the others.
	 * @param comps the components
	 */
	public XJep(JepComponent... comps) {
		this(new XComponents(comps));
	}

	/**
	 * Constructor with a set of components.
	 * @param compSet the components
	 */
	public XJep(ComponentSet compSet) {
		super(compSet);
	}

	/**
	 * The kinds of auxiliary components of which only one is kept.
	 * @param comp a component
	 * @return its kind, null if it is not one of them
	 */
	protected Class<?> getXComponentKind(JepComponent comp) {
		if (comp instanceof TreeUtils) return TreeUtils.class;
		if (comp instanceof ExpressionCleaner) return ExpressionCleaner.class;
		if (comp instanceof SubstitutionVisitor) return SubstitutionVisitor.class;
		if (comp instanceof CommandVisitor) return CommandVisitor.class;
		if (comp instanceof PolynomialCreator) return PolynomialCreator.class;
		if (comp instanceof RewriteVisitor) return RewriteVisitor.class;
		if (comp instanceof EquationExtractor) return EquationExtractor.class;
		if (comp instanceof DeepCopyVisitor) return DeepCopyVisitor.class;
		return null;
	}

	/**
	 * A new auxiliary component replaces one of the same kind.
	 */
	@Override
	protected void setComponentInternal(JepComponent comp) {
		Class<?> kind = getXComponentKind(comp);
		if (kind != null) {
			additionalComponents.removeIf(c -> c != comp && kind.isInstance(c));
		}
		super.setComponentInternal(comp);
	}

	/**
	 * Captures the auxiliary components in their fields.
	 * @param comp the component
	 */
	protected void setXComponentInternal(JepComponent comp) {
		if (comp instanceof TreeUtils) tu = (TreeUtils) comp;
		if (comp instanceof ExpressionCleaner) cleaner = (ExpressionCleaner) comp;
		if (comp instanceof SubstitutionVisitor) subv = (SubstitutionVisitor) comp;
		if (comp instanceof CommandVisitor) commandv = (CommandVisitor) comp;
		if (comp instanceof PolynomialCreator) polyv = (PolynomialCreator) comp;
		if (comp instanceof RewriteVisitor) rewritev = (RewriteVisitor) comp;
		if (comp instanceof EquationExtractor) extractor = (EquationExtractor<?>) comp;
		else if (comp instanceof DeepCopyVisitor) copier = (DeepCopyVisitor) comp;
	}

	/**
	 * Captures the additional components, in list order, then initialises all components.
	 */
	@Override
	public void reinitializeComponents() {
		for (JepComponent comp : additionalComponents) {
			setXComponentInternal(comp);
		}
		super.reinitializeComponents();
	}

	public TreeUtils getTreeUtils() { return tu; }
	public ExpressionCleaner getExpressionCleaner() { return cleaner; }
	public SubstitutionVisitor getSubstitutionVisitor() { return subv; }
	public PolynomialCreator getPolynomialCreator() { return polyv; }
	public RewriteVisitor getRewriteVisitor() { return rewritev; }

	/**
	 * Runs the commands in the tree: each function or operator implementing
	 * {@link CommandVisitorI} processes its node, bottom up.
	 * @param node the tree
	 * @return the processed tree
	 * @throws ParseException on error
	 */
	public Node preprocess(Node node) throws ParseException {
		return commandv.process(node);
	}

	/** Cleans the tree with the {@link ExpressionCleaner}. */
	public Node clean(Node node) throws ParseException {
		return cleaner.clean(node);
	}

	/** Simplifies the tree as a polynomial. */
	public Node simplify(Node node) throws ParseException {
		return polyv.simplify(node);
	}

	/** Expands the tree as a polynomial. */
	public Node expand(Node node) throws ParseException {
		return polyv.expand(node);
	}

	/** Returns a deep copy of the tree. */
	public Node deepCopy(Node node) throws ParseException {
		return copier.deepCopy(node);
	}

	/** Replaces the variable name by the replacement. */
	public Node substitute(Node orig, String name, Node replacement) throws ParseException {
		return subv.substitute(orig, name, replacement);
	}

	/** Substitutes an equation of the form <code>x=...</code>. */
	public Node substitute(Node orig, Node equation) throws ParseException {
		return subv.substitute(orig, equation);
	}

	/** Replaces each of the names by the matching replacement. */
	public Node substitute(Node orig, String[] names, Node[] replacements) throws ParseException {
		return subv.substitute(orig, names, replacements);
	}

	/**
	 * Replaces every constant variable, such as pi, by a constant node with its value.
	 * The shape of the tree is kept; the original tree is not changed.
	 * @param node the tree
	 * @return a new tree
	 * @throws ParseException on error
	 */
	public Node substituteConstantVariables(Node node) throws ParseException {
		return replaceConstants(deepCopy(node));
	}

	private Node replaceConstants(Node node) throws ParseException {
		if (node instanceof ASTVarNode && node.getVar() != null && node.getVar().isConstant()) {
			return nodeFac.buildConstantNode(node.getVar().getValue());
		}
		int n = node.jjtGetNumChildren();
		if (n == 0) return node;
		Node[] children = new Node[n];
		for (int i = 0; i < n; ++i) children[i] = replaceConstants(node.jjtGetChild(i));
		return TreeUtils.setChildrenIfNeeded(node, children);
	}

	/** Replaces the variables on the right hand side of an equation by their equations. */
	public Node replaceRHSVariablesByEquations(Node node) throws ParseException {
		return extractor.replaceRHSVariablesByEquations(node);
	}

	/**
	 * Works out the value of a variable from its equation, first working out
	 * the variables it depends on.
	 * @param name the name of the variable
	 * @param force if set the values are recalculated even when a valid value is stored
	 * @return the value
	 * @throws JepException if the variable cannot be found or evaluated
	 */
	public Object calcVarValue(String name, boolean force) throws JepException {
		Variable var = getVariable(name);
		if (var == null) throw new JepException("Variable " + name + " not found");
		if (var instanceof XVariable xv && xv.hasEquation() && (force || !xv.hasValidValue())) {
			for (XVariable dep : recursiveGetVarsInEquation(xv.getEquation(), new ArrayList<>())) {
				if (dep != xv && dep.hasEquation() && (force || !dep.hasValidValue())) {
					dep.setValue(evaluate(dep.getEquation()));
				}
			}
			Object val = evaluate(xv.getEquation());
			xv.setValue(val);
			return val;
		}
		return var.getValue();
	}

	/**
	 * @param node the tree
	 * @return the variables in the tree, in the order first met
	 */
	public Set<Variable> getVarsInEquation(Node node) {
		Set<Variable> vars = new LinkedHashSet<>();
		addVars(node, vars);
		return vars;
	}

	private static void addVars(Node node, Set<Variable> vars) {
		if (node instanceof ASTVarNode) vars.add(node.getVar());
		for (int i = 0; i < node.jjtGetNumChildren(); ++i) addVars(node.jjtGetChild(i), vars);
	}

	/**
	 * Adds the variables in the tree to the list, the variables their equations depend on
	 * coming before them. Each variable is added once.
	 * @param node the tree
	 * @param vars the list to add to
	 * @return the list
	 */
	public List<XVariable> recursiveGetVarsInEquation(Node node, List<XVariable> vars) {
		addVarsInEquation(node, vars, new HashSet<>());
		return vars;
	}

	/** The variables being expanded are kept in visiting, so an equation using its own variable ends. */
	private static void addVarsInEquation(Node node, List<XVariable> vars, Set<XVariable> visiting) {
		if (node instanceof ASTVarNode && node.getVar() instanceof XVariable xv) {
			if (!vars.contains(xv) && visiting.add(xv)) {
				if (xv.hasEquation()) addVarsInEquation(xv.getEquation(), vars, visiting);
				if (!vars.contains(xv)) vars.add(xv);
			}
		}
		for (int i = 0; i < node.jjtGetNumChildren(); ++i) addVarsInEquation(node.jjtGetChild(i), vars, visiting);
	}
}
