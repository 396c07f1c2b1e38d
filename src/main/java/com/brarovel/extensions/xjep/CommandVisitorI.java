package com.brarovel.extensions.xjep;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

/**
 * Interface defining the special actions performed during the preprocess
 * stage. Functions and operators implementing it are run by the {@link CommandVisitor}.
 */
public interface CommandVisitorI {
	/**
	 * Performs the specified action on an expression tree.
	 * @param node the top node of the tree
	 * @param children the children of the node after they have been preprocessed
	 * @return top node of the results, which replaces the node in the tree
	 * @throws ParseException on error
	 */
	public Node process(Node node, Node[] children) throws ParseException;
}
