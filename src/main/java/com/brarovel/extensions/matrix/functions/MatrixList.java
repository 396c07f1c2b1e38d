/*
 * Builds a vector from scalar arguments, or a matrix whose rows are vector arguments, using the
 * factory mf to create the result and convert each element. eval works on an argument array, while
 * run pops curNumberOfParameters values off the evaluation stack. calcDims predicts the result
 * dimensions before evaluation, using the same scalar-versus-vector split as eval and run.
 */
package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;
import java.util.Stack;

/**
 * Takes a list of scalars as parameters and returns a vector with this as contents.
 * Alternatively takes a list of vectors as parameters and returns a matrix with this as rows.
 */
public class MatrixList extends NaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 330L;
	
	final MatrixFactoryI mf;
	
	/** Constructor */
	public MatrixList(MatrixFactoryI mf) {
		super(-1);
		this.mf=mf;
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		// Any count of zero or more is accepted; with no arguments both eval and run return an
		// empty vector from mf.newVector().
		return n>=0;
	}

	@Override
	public Object eval(Object[] vals) throws EvaluationException {
		int n = vals.length;
		if(vals.length==0) {
			return mf.newVector();
		}
		else if(vals[0] instanceof MatrixI) {
			throw new IllegalParameterException(this, 0, VectorI.class, vals[0]);
		}
		else if(vals[0] instanceof VectorI) {
			// The first vector fixes the column count, and every later vector must have the same
			// length. For example, [1,2],[3,4] gives a 2x2 matrix, while [1,2],[3] throws
			// EvaluationException.
			int colCount = ((VectorI)vals[0]).getNEles();
			Object[][] data=new Object[n][colCount];
			for(int i=0;i<n;++i) {
				if(!(vals[i] instanceof VectorI))
					throw new IllegalParameterException(this, i,VectorI.class, vals[i]);
				VectorI vec=(VectorI)vals[i];
				if(vec.getNEles()!=colCount) {
					throw new EvaluationException("Lengths of vectors do not match "+colCount+", "+vec.getNEles());
				}
				for(int j=0;j<colCount;++j) {
					data[i][j]=mf.elementValue( ((VectorI)vals[i]).getEle(j));
				}
			}
			return mf.newMatrix(data);
		} else {
			Object[] data=new Object[n];
			for(int i=0;i<n;++i) {
				// In the scalar branch, a vector or matrix at any position is rejected.
				if(vals[i] instanceof VectorI || vals[i] instanceof MatrixI) {
					throw new IllegalParameterException(this, i,vals[i]);
				}
				data[i]= mf.elementValue( vals[i]);
			}
			return mf.newVector(data);
		}
	}

	@Override
	public void run(Stack<Object> inS) throws EvaluationException {
		int n = curNumberOfParameters;
		if(n==0) {
			inS.push(mf.newVector());
			return;
		}
		int i=n-1;
		// Arguments were pushed in order, so the first pop yields the last argument. Its type
		// alone decides whether a matrix or a vector is built.
		Object o = inS.pop();
		if(o instanceof VectorI) {
			VectorI lastVector = (VectorI)o;
			int colCount = lastVector.getNEles();
			Object[][] data=new Object[n][colCount];
			// Row n-1 is filled first because the rows are popped from last to first.
			for(int j=0;j<colCount;++j)
				data[i][j]=mf.elementValue(lastVector.getEle(j));
			--i;
			for(;i>=0;--i) {
				o = inS.pop();
				if(!(o instanceof VectorI))
					throw new IllegalParameterException(this, i,DoubleVector.class, o);
				VectorI curVector = (VectorI)o;
				if(curVector.getNEles()!=colCount) {
					throw new EvaluationException("Lengths of vectors do not match "+colCount+", "+curVector.getNEles());
				}
				for(int j=0;j<colCount;++j) {
					data[i][j]=mf.elementValue(curVector.getEle(j));
				}
			}
			inS.push(mf.newMatrix(data));
		} else {
			Object[] data = new Object[n];
			data[i]=mf.elementValue(o);
			--i;
			for(;i>=0;--i) {
				o = inS.pop();
				data[i] = mf.elementValue(o);
			}
			inS.push(mf.newVector(data));
		}
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		int n=dims.length;
		if(n<=0) {
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), this.getName(), n));
		}
		Dimensions ddims  = dims[0];
		for(int i=1;i<n;++i) {
			// Every argument must match the first argument's dimensions, otherwise a
			// DimensionMismatch ParseException is thrown.
			if(!ddims.equalsDim(dims[i]))
				throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), ddims,dims[i]));
		}
		// For example, three scalars give a length-3 vector, and two vectors of length 4 give a
		// 2x4 matrix.
		if(ddims.is0D())
			return Dimensions.valueOfVec(n);
		else if(ddims.is1D())
			return Dimensions.valueOf(n,ddims.getFirstDim());
		else
			return Dimensions.valueOf(n, ddims);
	}
}
