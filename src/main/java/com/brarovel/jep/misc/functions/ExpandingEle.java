package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.List;

/**
 * Element access whose assignment grows the list.
 * Reading works as in {@link Ele}. Assigning to a single index changes the
 * variable's list in place: one past the end appends the value, and a larger index
 * pads the list with the fill value first. An index below the first one is an error.
 */
public class ExpandingEle extends Ele {

	private static final long serialVersionUID = 330L;

	/** Value used to pad the list */
	protected final Object fill;

	/**
	 * Indices start at 1.
	 * @param fill value used to pad the list
	 */
	public ExpandingEle(Object fill) {
		super();
		this.fill = fill;
	}

	/**
	 * @param fill value used to pad the list
	 * @param javaIndex if true indices start at 0
	 */
	public ExpandingEle(Object fill, boolean javaIndex) {
		super(javaIndex);
		this.fill = fill;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set(Evaluator pv, Node node, Object value) throws EvaluationException {
		Node lhsNode = node.jjtGetChild(0);
		// Several indices and non-variables are handled as in Ele.
		if (node.jjtGetNumChildren() != 2 || !(lhsNode instanceof ASTVarNode)) {
			super.set(pv, node, value);
			return;
		}
		Variable var = getVariable(pv, (ASTVarNode) lhsNode);
		Object oldVarVal = var.getValue();
		if (!(oldVarVal instanceof List<?>)) {
			super.set(pv, node, value);
			return;
		}
		Object rhs = pv.eval(node.jjtGetChild(1));
		if (rhs instanceof List<?> l && l.size() == 1)
			rhs = l.get(0);
		int index = asStrictInt(2, rhs) - indexShift;
		if (index < 0) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), index + indexShift));
		}
		List<Object> list = (List<Object>) oldVarVal;
		while (list.size() < index) {
			list.add(fill);
		}
		if (index == list.size())
			list.add(value);
		else
			list.set(index, value);
	}
}
