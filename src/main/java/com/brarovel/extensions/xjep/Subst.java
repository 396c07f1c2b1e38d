/*
 * Implements a substitution command that rewrites parse trees while they are processed. The first
 * child is the target, and any further children are the substitutions applied to it. The work is
 * passed to the SubstitutionVisitor, which is taken from an XJep, together with the NodeFactory
 * and operator table used to build assignment nodes.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.SubstitutionVisitor;

import java.util.Arrays;

public class Subst extends PostfixMathCommand implements CommandVisitorI, JepComponent {
	private static final long serialVersionUID = 250L;
	protected SubstitutionVisitor subv = null;
	protected NodeFactory nf;
	protected OperatorTableI ot;

	public Subst(XJep xjep) {
		// An argument count of -1 lets the command take any number of arguments.
		super(-1);
		subv = xjep.getSubstitutionVisitor();
		nf = xjep.getNodeFactory();
		ot = xjep.getOperatorTable();
	}

	public Subst() {
		super(-1);
	}

	public Subst(SubstitutionVisitor subv) {
		super(-1);
		this.subv = subv;
	}

	@Override
	public Node process(Node node, Node[] children) throws ParseException {
		Node root = children[0];
		Variable var = root.getVar();
		// Only the children after the first are substitutions; the first is the target.
		Node[] kids = Arrays.copyOfRange(children, 1, children.length);
		// A target variable with its own equation is replaced by that equation before
		// substituting, so the arguments apply to the defining expression.
		if(var instanceof XVariable && ((XVariable) var).hasEquation()) {
			XVariable xvar = (XVariable) var;
			return subv.substitute(xvar.getEquation(), kids);
		} else {
			for(int i=0; i<kids.length; ++i) {
				if(kids[i] instanceof ASTVarNode
						&& kids[i].getVar() instanceof XVariable) {
					XVariable xvar = (XVariable) kids[i].getVar();
					if(xvar.hasEquation()) {
						// Each variable argument with an equation becomes an explicit assignment
						// node of the form var = equation, so the visitor receives a rule rather
						// than a bare variable.
						Node n = nf.buildOperatorNode(ot.getAssign(),nf.buildVariableNode(xvar),xvar.getEquation());
						kids[i] = n;
					}
				}
			}
			return subv.substitute(root, kids);
		}
	}

	@Override
	public void init(Jep jep) {
		if(jep instanceof XJep) {
			// For a Jep that is not an XJep, the visitor is left as it was.
			subv = ((XJep)jep).getSubstitutionVisitor();
		}
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
	}
	

	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance has no visitor, factory or table until init supplies them.
		return new Subst();
	}

	
}
