/*
 * Reads and writes elements of vectors and matrices for the element operator. Index expressions
 * are converted to ints and shifted by the inherited indexShift, so user indices map to zero-based
 * storage. Reading accepts a single index, a row and column, or a one- or two-element index vector
 * that is unpacked into those forms. The set methods store values into the variable's current
 * vector or matrix, while setEqn splices an equation node into the variable's stored equation tree
 * instead. calcDims predicts the result shape from the operand shapes before evaluation.
 */
package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.xjep.SymbolicLValueI;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * A function that gets an element from a vector.
 */
public class MatrixEle extends Ele implements MatrixFunctionI, SymbolicLValueI {

	private static final long serialVersionUID = 340L;
	/**
	 * Factory used to build the row vector returned for matrix[row] and to convert assigned values
	 * with elementValue.
	 */
	final MatrixFactoryI mfact;
	/**
	 * Converter tried first for every index; asStrictInt is the fallback whenever it returns null.
	 */
	final IntegerConvertor conv;
	NodeFactory nf;
	
	/**
	 * Constructor for MatrixEle.
	 * @param conv  the integer convertor
	 * @param mfact the matrix factory
	 */
	public MatrixEle(MatrixFactoryI mfact, IntegerConvertor conv) {
		super();
		this.mfact = mfact;
		this.conv = conv;
	}

    /**
     * Constructor.
     * @param mfact     the matrix factory
     * @param conv      the integer convertor
     * @param javaIndex true if using java indicies
     */
    public MatrixEle(MatrixFactoryI mfact, IntegerConvertor conv, boolean javaIndex) {
        super(javaIndex);
        this.mfact = mfact;
        this.conv = conv;
    }

	/**
	 * Convert the object to an integer first using conv and then asStrictInt.
	 * @param pos the parameter index used for error messages
	 * @param val the argument 
	 * @return the integer value
	 * @throws EvaluationException if the argument could not be converted.
	 */
	int getIntValue(int pos, Object val) throws EvaluationException  {
        // try first with conv
        Integer size = conv.convertToInt(val);
        //if this fails resort to default.
        if(size==null) {
        	size = asStrictInt(pos, val);
        }
        return size;
	}
	
	@Override
	public Object ele(Object vec, Object rhs) throws EvaluationException {
		// An index vector is unpacked, so [2] acts as the single index 2 and [2,3] as row 2,
		// column 3; vectors with more elements are rejected.
		if(rhs instanceof VectorI rv) {
			if(rv.getNEles()==1)
				return ele(vec,rv.getEle(0));
			else if(rv.getNEles()==2)
				return ele(vec,rv.getEle(0),rv.getEle(1));
            else throw new EvaluationException("Ele: too many arguments " + rhs);
		}
		// With an indexShift of 1, index 3 becomes slot 2; the error message adds the shift back
		// so the user sees the index they wrote.
		if(vec instanceof VectorI v) {
			//shift the 1 based index to the java based index
			int i=getIntValue(1, rhs)-indexShift;
			if(i>=v.getNEles() || i<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), i+indexShift));
			return v.getEle(i);
		}
		else if(vec instanceof MatrixI) {
			MatrixI m = (MatrixI) vec;
			//shift the 1 based index to the java based index
			int row=getIntValue(1, rhs)-indexShift;
			if(row>=m.getNRows() || row<0)
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.Ele.IndexOutOfRange"), row+indexShift));
			// A single index on a matrix copies that row slot by slot into a fresh vector of
			// getNCols elements, so writing to the result's slots leaves the matrix's slots
			// untouched.
			int nc = m.getNCols();
			VectorI res =  mfact.zeroVec(nc);
			for(int i=0;i<nc;i++)
				res.setEle(i, m.getEle(row, i));
			return res;
		}
		return null;
	}

	@Override
	public Object ele(Object mat, Object row, Object col) throws EvaluationException {
		if(mat instanceof MatrixI m) {
			//shift the 1 based index to the java based index
			int r=getIntValue(1,row)-indexShift;
			int c=getIntValue(2,col)-indexShift;
			if(r>=m.getNRows() || r<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), r+indexShift));
			if(c>=m.getNCols() || c<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), c+indexShift));
			return m.getEle(r, c);
		}
		return null;
	}

	/**
	 * This array form is not supported and always throws.
	 */
	@Override
	public Object ele(Object mat, Object[] args) throws EvaluationException {
		throw new EvaluationException("Should not have been called");
	}

	/**
	 * Special set function - requires special processing of internal nodes.
	 * The first child must be a variable.
	 */
	@Override
	public void set(Evaluator pv, Node node, Object value)
			throws EvaluationException {
		// Assignment such as a[2]=7 works on the variable's existing value, so the first child
		// must be a variable node rather than an expression.
		Node lhsNode = node.jjtGetChild(0);
		if(!(lhsNode instanceof ASTVarNode))
			throw new EvaluationException("Ele: lhs must be a variable");
		Variable var = lhsNode.getVar();  
		if(node.jjtGetNumChildren()==2) {
			Object rhs = pv.eval(node.jjtGetChild(1));
			// A number, or any value the converter accepts, is a single index selecting a vector
			// element or a matrix row.
			if(rhs instanceof Number || conv.convertToInt(rhs)!=null) { // a[2]=7
				int index=getIntValue(2, rhs)-indexShift;
				set(var,index,value);
			}
			else if (rhs instanceof VectorI vec) { //a=[1,2] a[a]=7
				// A one-element index vector acts as a single index, and a two-element one as row
				// and column.
				if(vec.getNEles()==1) {
					int ele = getIntValue(1, vec.getEle(0))-indexShift;
					set(var,ele,value);
				}
				else if(vec.getNEles()==2) {
					int row = getIntValue(1, vec.getEle(0))-indexShift;
					int col = getIntValue(2, vec.getEle(1))-indexShift;
					set(var,row,col,value);
				}
				else throw new EvaluationException("Ele: too many arguments " + rhs);
			}
			else throw new EvaluationException("Ele: rhs must be a number or vector");
		} else if (node.jjtGetNumChildren()==3) {
			// Three children mean a[row][col]; both index expressions are evaluated before either
			// is converted.
			Object rhs1 = pv.eval(node.jjtGetChild(1));
			Object rhs2 = pv.eval(node.jjtGetChild(2));
			int row = getIntValue(1, rhs1)-indexShift;
			int col = getIntValue(2, rhs2)-indexShift;
			set(var,row,col,value);
		}
		else
			throw new EvaluationException("Ele: too many arguments ");
	}

	private void set(Variable var, int row, int col, Object value) throws EvaluationException {
		// Row and column are checked against the matrix's own size, and the value passes through
		// elementValue before it is stored.
		Object varval = var.getValue();
		if(varval instanceof MatrixI m) {
			if(row>=m.getNRows() || row<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), row+indexShift));
			if(col>=m.getNCols() || col<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), col+indexShift));
			((MatrixI)varval).setEle(row,col,mfact.elementValue(value));
		}
		else
			throw new EvaluationException("Ele: variable must have a matrix value");
	}
	
	private void set(Variable var, int ele, Object value) throws EvaluationException {
		// On a vector this sets one element; on a matrix it replaces a whole row, which needs a
		// vector value whose length equals getNCols, e.g. a row of a 3x4 matrix needs a 4-element
		// vector.
		Object varval = var.getValue();
		if(varval instanceof VectorI v) {
			if(ele>=v.getNEles() || ele<0)
				throw new EvaluationException(MessageFormat.format(
							JepMessages.getString("functions.Ele.IndexOutOfRange"), ele+indexShift));
			((VectorI) varval).setEle(ele,mfact.elementValue(value));
		}
		else if (varval instanceof MatrixI m) {
			if(ele>=m.getNRows() || ele<0)
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.Ele.IndexOutOfRange"), ele+indexShift));
			if(value instanceof VectorI v){
				if(v.getNEles()!=m.getNCols())
					throw new EvaluationException("Mismatch in dimensions "+m.getDimensions()+" "+v.getDimensions());
				// Row entries are copied one by one without elementValue conversion, unlike the
				// single-element paths.
				for(int i=0;i<v.getNEles();i++)
					m.setEle(ele,i, v.getEle(i));
			}
			else
				throw new EvaluationException("Expected vector value of RHS found "+value);
		}
		else
			throw new EvaluationException("Ele: variable must have a vector value");
	}

	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		// Shapes: a vector with one scalar index gives a scalar; a matrix with a scalar gives a
		// row vector, e.g. 3x4 gives a 4-vector; a matrix with a vector index or with two scalar
		// indices gives a scalar.
		int nChild = inDims.length;
		if(nChild<2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), nChild));
		Dimensions ldims = inDims[0];
		Dimensions rdims = inDims[1];
		if(ldims.is0D()) 
			throw new ParseException("Element of operator can only be applied to vectors and matrices");
		else if(ldims.is1D()) {
			if(!rdims.is0D())
				throw new ParseException("Element of operator, for vectors only number arguments are allowed.");
			if(nChild!=2)
				throw new ParseException("Element of operator, vectors can only have a single argument.");
			return Dimensions.SCALAR;
		}
		else if(ldims.is2D()) {
			if(nChild==3){ // matrix[a][b]
                if(rdims.is0D() && inDims[2].is0D())
                    return Dimensions.SCALAR;
                else
                    throw new ParseException("Element of operator, matrix[a][b] both a,b must be scalars.");
			}
			else if(rdims.is0D()) { // matrix[a] row
				// getLastDim is the column count, so the row vector's length matches the matrix
				// width.
				Dimensions res = Dimensions.valueOfVec(ldims.getLastDim());
				return res;
			}
			else if(rdims.is1D()) {
				return Dimensions.SCALAR;
			}
			else
				throw new ParseException("Element of operator, for matrices the argument must be a number or vector.");
		}
		else throw new ParseException("Element of operator can only be applied to vectors and matrices");
	}

	@Override
	public void setEqn(Jep xjep, Node node, Node eqn) throws ParseException {
		// Rather than changing values, this rewrites the variable's equation tree so that the
		// chosen element later comes from eqn; index expressions are evaluated with the Jep
		// instance, and their evaluation failures are rethrown as ParseException.
		Node lhsNode = node.jjtGetChild(0);
		if(!(lhsNode instanceof ASTVarNode))
			throw new ParseException("SetEle: lhs must be a variable");
		// The cast needs the variable to be an XVariable, and it must already hold an equation to
		// edit.
		XVariable var = (XVariable) ((ASTVarNode) lhsNode).getVar();  
		if(!var.hasEquation())
			throw new ParseException("SetEle: variable must have an equation.");
		try {
		if(node.jjtGetNumChildren()==2) {
			Object rhs= xjep.evaluate(node.jjtGetChild(1));
			if(rhs instanceof Number || conv.convertToInt(rhs)!=null) { // a[2]=7
				int index=getIntValue(2, rhs)-indexShift;
				setEqn(var,index,eqn);
			}
			else if (rhs instanceof VectorI vec) { //a=[1,2] a[a]=7
				if(vec.getNEles()==1) {
					int ele = getIntValue(1, vec.getEle(0))-indexShift;
					setEqn(var,ele,eqn);
				}
				else if(vec.getNEles()==2) {
					int row = getIntValue(1, vec.getEle(0))-indexShift;
					int col = getIntValue(2, vec.getEle(1))-indexShift;
					setEqn(var,row,col,eqn);
				}
				else throw new ParseException("Ele: too many arguments " + rhs);
			}
			else throw new ParseException("Ele: rhs must be a number or vector");
		} else if (node.jjtGetNumChildren()==3) {
			Object rhs1 = xjep.evaluate(node.jjtGetChild(1));
			Object rhs2 = xjep.evaluate(node.jjtGetChild(2));
			int row = getIntValue(1, rhs1)-indexShift;
			int col = getIntValue(2, rhs2)-indexShift;
			setEqn(var,row,col,eqn);
		}
		else
			throw new ParseException("Ele: too many arguments ");
		}
		catch(EvaluationException e) { throw new ParseException(e); }
	} 
	/**
	 * Replaces the element at the given row and column of the variable's equation.
	 */
	private void setEqn(XVariable var, int row, int col, Node eqn) {
			// Row selects a child of the equation node, and eqn is placed at slot col among that
			// child's children.
			Node varEqn = var.getEquation().jjtGetChild(row);
			varEqn.jjtAddChild(eqn,col);
	}

	private void setEqn(XVariable var, int index, Node eqn) {
		// A single index places eqn directly at that child slot of the top equation node.
		Node varEqn = var.getEquation();
		varEqn.jjtAddChild(eqn, index);
	}
	
}
