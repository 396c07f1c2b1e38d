package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * A function which can be used on the lhs of "set" or "=".
 * <p>
 * A new version of the {@link List} function which allows assignments.
 * The signature of this function <code>list(v1,v2,v3...)</code> refers to the fact
 * that the children are assumed to be variable nodes. The list is used to set the 
 * values of the referenced children.
 * <p>
 * The usage is:
 * <pre>
 * list(v1,v2,...)=list(1,2,...); # set v1=1, v2=2, ...
 * set(list(v1,v2,...),list(1,2,...)); # set v1=1, v2=2, ...
 * set(list(v1,v2,...),v); # set v1=v.get(0), v2=v.get(1), ...;
 * </pre>
 * The children are not evaluated; each must be a variable node or an assignable element such as v[2].
 * 
 */

public class AssignableList extends List implements LValueI {

	private static final long serialVersionUID = 1L;

	@Override
	public void set(Evaluator pv, Node node, Object value)
	throws EvaluationException {
		// The value must be a java.util.List; any other type throws ClassCastException.
		java.util.List<?> list = (java.util.List<?>)value;
		int nchild = node.jjtGetNumChildren();
		int nrhs = list.size();
		// The sizes must match exactly; no variables are set when they differ.
		if(nchild!=nrhs)
			throw new EvaluationException("Number of children ("+nchild+") does not match number of elements in list ("+nrhs+")");
		// Variables are set in order, so a child that cannot be assigned leaves the earlier children
		// already assigned.
		for(int i=0; i<nchild;++i) {
			Node child = node.jjtGetChild(i);
			if(child.getPFMC() instanceof LValueI lvalue) {
				lvalue.set(pv, child, list.get(i));
				continue;
			}
			if(!(child instanceof ASTVarNode))
				throw new EvaluationException("Child "+i+" is not a variable node: "+child);
			Variable var = child.getVar();
			var.setValue(list.get(i));
		}
	}
}
