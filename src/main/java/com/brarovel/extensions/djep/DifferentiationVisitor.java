package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericVisitor;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Symbolic differentiation of expression trees, using the rules registered for
 * each function and operator. The result is not cleaned.
 */
public class DifferentiationVisitor implements GenericVisitor<Node, String, ParseException>, JepComponent {
    private static final long serialVersionUID = 330L;

    protected NodeFactory nf;
    protected TreeUtils tu;
    protected transient DJep djep;
    /** The rules, keyed by the name of their function or operator. */
    protected final Map<String, DiffRulesI> diffRules = new LinkedHashMap<>();

    /** Constructor, init must be called before use. */
    public DifferentiationVisitor() {
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
        TreeUtils t = jep instanceof XJep xj ? xj.getTreeUtils() : null;
        if (t == null) t = jep.getAdditionalComponent(TreeUtils.class);
        if (t == null) t = new TreeUtils(jep.getNumberFactory());
        tu = t;
        if (jep instanceof DJep dj) djep = dj;
    }

    /** A new visitor sharing the rules, init must be called before use. */
    @Override
    public JepComponent getLightWeightInstance() {
        DifferentiationVisitor dv = new DifferentiationVisitor();
        dv.diffRules.putAll(diffRules);
        return dv;
    }

    /**
     * Adds a rule, replacing any rule with the same name.
     * @param rule the rule
     */
    public void addDiffRule(DiffRulesI rule) {
        diffRules.put(rule.getName(), rule);
    }

    /**
     * Prints the rules, one a line.
     * @param out the stream
     */
    public void printDiffRules(PrintStream out) {
        for (DiffRulesI rule : diffRules.values()) {
            out.println(rule.toString());
        }
    }

    /**
     * Differentiates the tree.
     * @param node the tree
     * @param varName the variable with respect to which it is differentiated
     * @return the derivative, not cleaned
     * @throws ParseException if a function or operator has no rule
     */
    public Node differentiate(Node node, String varName) throws ParseException {
        return visit(node, varName);
    }

    /** The derivative of a constant is zero. */
    @Override
    public Node visit(ASTConstant node, String varName) throws ParseException {
        return nf.buildConstantNode(tu.getZero());
    }

    /**
     * The derivative of the variable itself is one; a variable with an equation gives its
     * partial derivative; any other variable gives zero.
     */
    @Override
    public Node visit(ASTVarNode node, String varName) throws ParseException {
        Variable var = node.getVar();
        if (node.getName().equals(varName)) return nf.buildConstantNode(tu.getOne());
        if (var instanceof DVariable dvar && dvar.hasEquation() && djep != null) {
            PartialDerivative pd = dvar.findDerivative(varName, djep);
            return nf.buildVariableNode(pd);
        }
        return nf.buildConstantNode(tu.getZero());
    }

    @Override
    public Node visit(ASTFunNode node, String varName) throws ParseException {
        return applyRule(node, node.getName(), varName);
    }

    @Override
    public Node visit(ASTOpNode node, String varName) throws ParseException {
        return applyRule(node, node.getOperator().getName(), varName);
    }

    /**
     * Differentiates the children and applies the rule for the node; the rule gets copies
     * of the children.
     */
    protected Node applyRule(ASTFunNode node, String name, String varName) throws ParseException {
        DiffRulesI rule = diffRules.get(name);
        if (rule == null)
            throw new ParseException("Sorry I don't know how to differentiate " + name);
        List<Node> dlist = visitChildren(node, varName);
        Node[] dchildren = dlist.toArray(new Node[dlist.size()]);
        Node[] children = TreeUtils.getChildrenAsArray(node);
        for (int i = 0; i < children.length; ++i) children[i] = copy(children[i]);
        try {
            return rule.differentiate(node, varName, children, dchildren);
        } catch (ParseException e) {
            throw e;
        } catch (JepException e) {
            throw new ParseException(e);
        }
    }

    private Node copy(Node node) throws ParseException {
        return djep != null ? djep.deepCopy(node) : node;
    }

    @Override
    public ParseException makeException(String message) {
        return new ParseException(message);
    }
}
