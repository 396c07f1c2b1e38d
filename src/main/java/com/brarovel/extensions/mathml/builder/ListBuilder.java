package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.parser.Node;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fragment builder for list nodes
 */
public class ListBuilder implements MathMLFragmentBuilder {
	
	/**
	 * When false, every list becomes a plain list element.
	 */
	boolean useMatrixVector = true;
	final Operator list;
	
	/**
	 * Initialise a builder using the list operator of a Jep instance.
	 * @param j the Jep instance whose operator table supplies the list operator
	 */
	public ListBuilder(Jep j) {
		list = j.getOperatorTable().getList();
	}
	
	/**
	 * Test a node to see whether it represents a matrix.
	 * @param n a node
	 * @return true if the node is a matrix
	 */
	protected boolean isMatrix(Node n) {
		// A matrix needs every child to be a list, all of one length, with no list inside a row.
		// For example, [[1,2],[3,4]] passes, but [[1,2],[3]] and [[[1]]] do not. An empty list
		// passes, giving an empty matrix.
		if(!useMatrixVector) return false;
		int cols = -1;
		for(int i=0; i<n.jjtGetNumChildren(); i++) {
			Node child = n.jjtGetChild(i);
			if(!list.equals(child.getOperator())) {
				return false;
			}
			if(i==0) {
				cols = child.jjtGetNumChildren();
			} else {
				if(cols!=child.jjtGetNumChildren())
					return false;
			}
			// if child element is a list then no
			for(int j=0; j<child.jjtGetNumChildren(); j++)
			{
				if(list.equals(child.jjtGetChild(j).getOperator()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Determine whether a node is a vector
	 * @param n a JEP node
	 * @return true if the node is a list with all non-list child nodes
	 */
	protected boolean isVector(Node n) {
		if(!useMatrixVector) return false;
		for(int i=0; i<n.jjtGetNumChildren(); i++) {
			Node child = n.jjtGetChild(i);
			// Any list child fails the vector test, so a nested list that is not a matrix falls
			// through to a plain list element.
			if(list.equals(child.getOperator())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Build a MathML fragment from a list node
	 * @param n The JEP node
	 * @param d The w3c Document for the MathML
	 * @param db A reference to the MathMLDocumentBuilder
	 * @return A MathML fragment <em>parent</em> arg0 [arg1 [...]]
	 * @throws JepException if an error occurs
	 */
	@Override
	public  Element build(Node n, Document d, MathMLDocumentBuilder db)
			throws JepException {
		// Matrix is tested before vector. This only matters for an empty list, which passes both
		// tests.
		if(isMatrix(n)) {
			Element e = db.createElement("matrix", d);
			for(int i=0; i<n.jjtGetNumChildren(); i++) {
				Node child = n.jjtGetChild(i);
				// matrixrow
				Element row = db.createElement("matrixrow",d);
				for(int j=0; j<child.jjtGetNumChildren(); j++) {
					Element arg = db.buildChild(child.jjtGetChild(j), d);
					row.appendChild(arg);
				}
				e.appendChild(row);
			}
			return e;
		} else if(isVector(n)) {
			Element e = db.createElement("vector", d);
			for(int i=0; i<n.jjtGetNumChildren(); i++)
			{
				Node child = n.jjtGetChild(i);
				Element childEle = db.buildChild(child, d);
				e.appendChild(childEle);
			}
			return e;
		} else {
			Element e = db.createElement("list", d);
			for(int i=0; i<n.jjtGetNumChildren(); i++) {
				Element arg = db.buildChild(n.jjtGetChild(i), d);
				e.appendChild(arg);
			}
			
			return e;
		}
	}

	/**
	 * Whether matrix and vector elements are produced
	 * @return the useMatrixVector
	 */
	public boolean isUseMatrixVector() {
		return useMatrixVector;
	}

	/**
	 * Set whether matrix and vector elements are produced instead of list elements
	 * @param useMatrixVector if true enable
	 */
	public void setUseMatrixVector(boolean useMatrixVector) {
		this.useMatrixVector = useMatrixVector;
	}
}
