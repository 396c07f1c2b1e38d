/*
 * Rewrites an expression tree bottom-up. A function or operator node first has its children
 * rewritten and is rebuilt if any child changed, then cleaned when simp is set. Its rules are then
 * tried in list order, and the first match's result is cleaned and visited again. Rewriting
 * therefore repeats until no rule matches. Constants and variables go through their own rule lists
 * the same way. Rules must be registered before init, because init passes the Jep instance only to
 * rules already in the lists.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericDeepCopyVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies rules to the expression tree. If simplification is enabled the
 * results of each rewrite are cleaned before further rewriting.
 */
public class RewriteVisitor extends GenericDeepCopyVisitor<Void> {

	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable; list order sets priority, since only the first matching rule fires.
	 */
	final public List<RewriteRuleI> rules = new ArrayList<RewriteRuleI>();
	
	private final List<VariableRuleI> variableRules = new ArrayList<VariableRuleI>();
	private final List<ConstantRuleI> constantRules = new ArrayList<ConstantRuleI>();
	/**
	 * Set on each rewrite call and read by every visit method during that traversal.
	 */
	private boolean simp=false;
	/**
	 * Looked up in init; it must be present whenever rewrite is called with simp true.
	 */
	ExpressionCleaner cleaner;
	private Jep jep;


	public RewriteVisitor(){}
	
	public RewriteVisitor(Jep jep) {
		init(jep);
	}
	
	/**
	 * @param jep the jep instance to use
	 */
	@Override
	public void init(Jep jep) {
		// Rules added after this call are not initialised by add and need their own init.
		super.init(jep);
		this.jep = jep;
		cleaner = this.jep.getAdditionalComponent(ExpressionCleaner.class);
		if(rules!=null) {
			for(RewriteRuleI r:rules) r.init(this.jep);
		}
		if(constantRules!=null) {
			for(ConstantRuleI r:constantRules) r.init(this.jep);
		}
		if(variableRules!=null) {
			for(VariableRuleI r:variableRules) r.init(this.jep);
		}
	}


		
	/**
	 * bottom-up rewriting
	 * 
	 * @param topNode node to rewrite
	 * @param simp whether to clean the results of each rewrite
	 * @return a transformed node
	 */
	public Node rewrite(Node topNode, boolean simp) throws ParseException {

		this.simp = simp;

		//nothing to do without rules
		if(rules.size()==0 && constantRules.size()==0 && variableRules.size()==0) {
			return topNode;
		}

		if(topNode==null) {
			throw new IllegalArgumentException("topNode parameter is null");
		}
		return visit( topNode, null);
	}

	@Override
	public Node visit(ASTOpNode topNode, Void data) throws ParseException {
		return visitFun(topNode);
	}

	@Override
	public Node visit(ASTFunNode topNode, Void data) throws ParseException {
		return visitFun(topNode);
	}


	public Node visitFun(ASTFunNode topNode) throws ParseException {
		// Children are rewritten first, so rules always see fully rewritten subtrees.
		List<Node> rewrittenChildren = visitChildren(topNode,null);
		if(childrenHaveChanged(topNode,rewrittenChildren)) {
			topNode = (ASTFunNode)copyChildrenIfNeeded(topNode, rewrittenChildren);			
			if(simp) {
				Node clean = cleaner.clean(topNode);
				// Cleaning can reduce the node to a variable or constant; then rules are skipped
				// and the cleaned node is returned.
				if (clean instanceof ASTFunNode ) {
					topNode = (ASTFunNode)clean;
					rewrittenChildren = new ArrayList<Node>();
					// The children list is refreshed so that rules see the cleaned node's
					// children, not the pre-cleaning ones.
					for(int i=0;i<topNode.jjtGetNumChildren();++i) rewrittenChildren.add(topNode.jjtGetChild(i));
				}
				else {
					return clean;  //may have reduced function to a variable or constant
				}
			}
		}
		for( RewriteRuleI rule: rules) {

			if( rule.test(topNode, rewrittenChildren)) {

				Node replacement = rule.apply(topNode, rewrittenChildren);

				// A rule returning the very same node ends rewriting here instead of re-visiting
				// it without end.
				if(topNode==replacement) {
					return topNode;
				}
				if(simp) {
					replacement = cleaner.clean(replacement);
				}
				// The replacement is visited again in full. Rules must eventually stop matching,
				// because two rules that undo each other would recurse until the stack overflows.
				replacement = this.visit(replacement, null);

				return replacement;
			}			
		}
		return topNode;
	}


	@Override
	public Node visit(ASTConstant node, Void data) throws ParseException {
		// There is no identity check for constants, so a constant rule must return something its
		// own test rejects, as SmallNumberRule does by returning 0.0.
		for( ConstantRuleI rule: constantRules) {
			if(rule.test(node)) {
				Node replacement = rule.apply(node);
				if(simp) {
					replacement = cleaner.clean(replacement);
				}
				replacement = this.visit(replacement, data);
				return replacement;
			}
		}
		return node;
	}

	@Override
	public Node visit(ASTVarNode node, Void data) throws ParseException {
		for( VariableRuleI rule: variableRules) {
			if(rule.test(node)) {
				Node replacement = rule.apply(node);

				// Returning the same variable node stops rewriting, as for function nodes.
				if(node==replacement) {
					return node;
				}
				if(simp) {
					replacement = cleaner.clean(replacement);
				}
				replacement = this.visit(replacement, data);
				return replacement;
			}
		}
		return node;
	}
	
	/**
	 * Only appends; the rule is not initialised here.
	 */
	public boolean add(RewriteRuleI r) {
		return rules.add(r);
	}

	public List<RewriteRuleI> getRules() {
		return rules;
	}
	
	public interface VariableRuleI extends JepComponent{
		public boolean test(ASTVarNode node) throws ParseException;
		public Node apply(ASTVarNode node) throws ParseException;
	}
	
	
	public interface ConstantRuleI extends JepComponent{
		public boolean test(ASTConstant node) throws ParseException;
		public Node apply(ASTConstant node) throws ParseException;
	}
	
	public boolean add(VariableRuleI r) {
		return this.variableRules.add(r);
	}

	public boolean add(ConstantRuleI r) {
		return this.constantRules.add(r);
	}
	
	public List<VariableRuleI> getVariableRules() {
		return variableRules;
	}

	public List<ConstantRuleI> getConstantRules() {
		return constantRules;
	}
	
	public void clear() {
		this.rules.clear();
		this.variableRules.clear();
		this.constantRules.clear();
	}

	private static final boolean DEBUG = false;

	/**
	 * The lightweight copy starts with empty rule lists and no Jep until init.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		return new RewriteVisitor();
	}
}
