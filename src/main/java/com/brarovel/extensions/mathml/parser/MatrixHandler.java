/*
 * Turns MathML matrix, matrixrow, vector, list and set elements into list operator nodes, so a
 * matrix becomes a list of row lists. handle picks a branch by the frame's tag name. Each branch
 * converts every child with convertToNode, then builds one node from the inherited node factory
 * and operator table. Rows and matrices add shape checks: a matrixrow rejects any element that is
 * itself a list, and a matrix requires every element to be one. ParseExceptions from building are
 * rethrown as SAXParseExceptions that carry the locator.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Converts matrices to an AST tree
 *
 */
public class MatrixHandler extends AbstractHandler {

	@Override
	public Object handle(StackFrame frame, Locator loc)
			throws SAXParseException {
		if(frame.getName().equals("matrix")) return handleMatrix(frame, loc);
		if(frame.getName().equals("matrixrow")) return handleVector(frame, loc);
		if(frame.getName().equals("vector")) return handleList(frame, loc);
		if(frame.getName().equals("list")) return handleList(frame, loc);
		if(frame.getName().equals("set")) return handleList(frame, loc);
		// Tags other than the five above yield null instead of an error.
		return null;
	}

	public MatrixHandler(Jep jep) {
		super(jep);
	}

	private Object handleList(StackFrame frame, Locator loc) throws SAXParseException {
		Node[] eles = new Node[frame.getNumChildren()];
		int len = frame.getNumChildren();
		for(int i=0;i<len;++i) {
			eles[i] = convertToNode(frame,frame.getChild(i),loc);
		}
		try {
			// vector, list and set all take this path with no element checks, so nested lists are
			// accepted here.
			Node res = nf.buildOperatorNode(ot.getList(), eles);
			return res;
		} catch (ParseException e) {
			throw new SAXParseException(e.getMessage(),loc,e);
		}
	}
	
	private Object handleVector(StackFrame frame, Locator loc) throws SAXParseException {
		Node[] eles = new Node[frame.getNumChildren()];
		int len = frame.getNumChildren();
		for(int i=0;i<len;++i) {
			eles[i] = convertToNode(frame,frame.getChild(i),loc);
			// The check runs on each element as it is converted, so the first list child ends the
			// loop with an error.
			if(eles[i] instanceof ASTOpNode &&
					((ASTOpNode)eles[i]).getOperator().equals(ot.getList()) ) {
				throw new SAXParseException("Elements of at <"+frame.getName()+"> cannot be lists",loc);
			}
		}
		try {
			Node res = nf.buildOperatorNode(ot.getList(), eles);
			return res;
		} catch (ParseException e) {
			throw new SAXParseException(e.getMessage(),loc,e);
		}
	}
	
	private Object handleMatrix(StackFrame frame, Locator loc) throws SAXParseException {
		Node[] eles = new Node[frame.getNumChildren()];
		int len = frame.getNumChildren();
		for(int i=0;i<len;++i) {
			eles[i] = convertToNode(frame,frame.getChild(i),loc);
			// A row must be an ASTOpNode whose operator is the list operator. For example, a
			// converted <matrixrow> child passes, while a bare constant fails.
			if(!(eles[i] instanceof ASTOpNode) ||
					!((ASTOpNode)eles[i]).getOperator().equals(ot.getList()) ) {
				throw new SAXParseException("Elements of at <matrix> must be lists",loc);
			}
		}
		try {
			Node res = nf.buildOperatorNode(ot.getList(), eles);
			return res;
		} catch (ParseException e) {
			throw new SAXParseException(e.getMessage(),loc,e);
		}
	}
}
