package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.Assign;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * An assignment operator which, when preprocessed, can also store the right hand side
 * as the equation of the variable on the left hand side.
 * Evaluation is a normal assignment.
 */
public class XAssign extends Assign implements CommandVisitorI, JepComponent {
	private static final long serialVersionUID = 330L;

	/** If set the equation is stored in the variable when preprocessed. */
	final boolean useEquation;
	transient Jep jep;

	/** Constructor which stores equations. */
	public XAssign() {
		this(true);
	}

	/**
	 * Constructor.
	 * @param useEquation whether preprocessing stores the equation in the variable
	 */
	public XAssign(boolean useEquation) {
		super();
		this.useEquation = useEquation;
	}

	/** @return whether equations are stored */
	public boolean isUseEquation() {
		return useEquation;
	}

	/**
	 * Stores the equation of the left hand side, when useEquation is set.
	 * An existing equation is never cleared. Returns the assignment with its processed children.
	 */
	@Override
	public Node process(Node node, Node[] children) throws ParseException {
		Node lhs = children[0];
		if (useEquation) {
			if (lhs instanceof ASTVarNode && lhs.getVar() instanceof XVariable) {
				((XVariable) lhs.getVar()).setEquation(children[1]);
			} else if (lhs instanceof ASTFunNode && lhs.getPFMC() instanceof SymbolicLValueI) {
				((SymbolicLValueI) lhs.getPFMC()).setEqn(jep, lhs, children[1]);
			}
		}
		return TreeUtils.setChildrenIfNeeded(node, children);
	}

	@Override
	public void init(Jep j) {
		this.jep = j;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new XAssign(useEquation);
	}
}
