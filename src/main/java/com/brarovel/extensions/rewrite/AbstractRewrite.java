/*
 * Base class for tree rewrite rules. init takes the node factory, operator table, tree utilities
 * and deep-copy visitor from the Jep instance and stores them in protected fields, which
 * subclasses use in test and apply, so init must run before either is called. toString joins the
 * class's simple name with a message looked up under the full class name plus ".description".
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.walkers.DeepCopyVisitor;

public abstract class AbstractRewrite implements RewriteRuleI {

	private static final long serialVersionUID = 410L;

	protected NodeFactory nf;
	protected OperatorTableI opSet;
	protected TreeUtils tu;
	protected Jep jep;
	
	protected DeepCopyVisitor dcv;

	@Override
	public void init(Jep jep) {
		this.jep = jep;
		this.nf = jep.getNodeFactory();
		this.opSet = jep.getOperatorTable();
		this.tu = jep.getAdditionalComponent(TreeUtils.class);
		this.dcv = jep.getAdditionalComponentExact(DeepCopyVisitor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Returns null, so these rules offer no lightweight copy.
		return null;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName()+": "+ExtMessages.getString(this.getClass().getName()+".description");
	}

}
