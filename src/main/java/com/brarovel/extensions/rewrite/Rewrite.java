/*
 * Function command that rewrites its single argument with a RewriteVisitor, always with cleaning
 * turned on. The visitor comes from the XJep constructor, is passed in directly, or is set by
 * init. The no-argument constructor leaves it null until init runs.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Performs a simple rewrite. Expects a single argument.
 */
public class Rewrite extends PostfixMathCommand implements CommandVisitorI, JepComponent {

	private static final long serialVersionUID = 320L;
	private RewriteVisitor rv;

	public Rewrite(XJep jep) {
		super(1);
		this.rv = jep.getRewriteVisitor();
	}
	
	public Rewrite() {
		super(1);
	}
	
	public Rewrite(RewriteVisitor rv) {
		super(1);
		this.rv = rv;
	}
	
	@Override
	public Node process(Node topNode, Node[] children) throws ParseException {
		// Hands only the first child to the visitor; the declared argument count is 1.
		return rv.rewrite(children[0], true);
	}

	@Override
	public void init(Jep jep) {
		// The cast requires an XJep; any other Jep type fails with ClassCastException.
		this.rv = ((XJep)jep).getRewriteVisitor();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The lightweight copy has no visitor until init is called on it.
		return new Rewrite();
	}

}
