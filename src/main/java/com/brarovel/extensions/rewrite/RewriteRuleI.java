/*
 * Contract for rules on function and operator nodes. The visitor passes the node and its already
 * rewritten children, and calls apply only after test returns true for the same arguments.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

public interface RewriteRuleI extends JepComponent{
	public boolean test(ASTFunNode topNode, List<Node> children) throws ParseException;
	public Node apply(ASTFunNode topNode, List<Node> children) throws ParseException;
}
