package com.brarovel.jep;

import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;

/**
 * A visitor of the nodes of a tree, called through {@code Node.jjtAccept}.
 */
public interface ParserVisitor {
	Object visit(ASTConstant node, Object data) throws JepException;

	Object visit(ASTFunNode node, Object data) throws JepException;

	Object visit(ASTVarNode node, Object data) throws JepException;

	Object visit(ASTOpNode node, Object data) throws JepException;
}
