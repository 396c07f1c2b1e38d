/*
 * Constant rule that replaces a Double constant whose magnitude is below the tolerance with 0.0.
 * Zero itself is excluded, so the replacement does not match again when the visitor revisits it.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;

public class SmallNumberRule implements RewriteVisitor.ConstantRuleI {
	private static final long serialVersionUID = 400L;

	protected NodeFactory nf;
	
	double tolerance;
	
	public SmallNumberRule(double tolerance) {
		this.tolerance = tolerance;
	}
	
	@Override
	public void init(Jep jep) {
		this.nf = jep.getNodeFactory();
	}

	@Override
	public boolean test(ASTConstant node) {
		if(node.getValue() instanceof Double) {
			
			Double value = (Double)node.getValue();
			//ignore zero
			if(value==0) {
				return false;
			}
			return Math.abs(value)<tolerance;
		}
		return false;
	}

	@Override
	public Node apply(ASTConstant node) throws ParseException {
		return nf.buildConstantNode(0.0);
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		// The copy keeps the tolerance; its node factory is set by init.
		return new SmallNumberRule(tolerance);
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}
	
}
