package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryBinaryFunction;

import java.text.MessageFormat;

/**
 * Matrix multiplication operator.
 * Uses the element field to calculate element products and sums.
 * Functions are provided for all possible combinations of 
 * matrix, vector and scalar.
 * 
 */
public class MatrixMul extends NaryBinaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final FieldI mfield;
	
	/** Construction of multiplication operator from field
	 * 
	 * @param mfield field to provide element functions
	 */
	public MatrixMul(FieldI mfield) {
		this.mfield = mfield;
	}
	
	/** Calculate product, either using the field
	 * {@link FieldI#mul(Object, Object)} or throw {@link IllegalParameterException} if needed.
	 * 
	 * @param p1 first object
	 * @param p2 second object
	 * @return product object
	 * @throws EvaluationException if inappropriate or arithmetic exception
	 */
	public Object mul(Object p1, Object p2) throws EvaluationException
	{
		Object o = mfield.mul(p1,p2);
		if(o!=null) return o;
		throw new IllegalParameterException(this,p1,p2);
	}
	
	/**
	 * Determine dimensions by matrix multiplication rules.
	 * n.b. assumes associative law holds.
	 */
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		int n=dims.length;
		if(n<=0)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), this.getName(), n));

		// Dimensions are folded from the right, so a*b*c is checked as a*(b*c). For example, 2x3,
		// 3x4 and a length-4 vector reduce to a length-3 vector and then a length-2 vector.
		Dimensions res = dims[n-1];
		for(int i=n-2;i>=0;--i) 
			res = calcMultiplyDim(dims[i],res);
		return res;
	}
	
	/**
	 * Calculation of dimensions of the product of matrix/vector/scalar a*b
	 * @param d1 dimensions of a
	 * @param d2 dimensions of b
	 * @return dims of a*b
	 * @throws ParseException if dimensions don't match
	 */
	public Dimensions calcMultiplyDim(Dimensions d1, Dimensions d2) throws ParseException {
		switch(d1.order()) {
		case 0:
			return d2; // scalar times vec/mat - just multiply elementwise

		case 1:
			// vector times:
			switch(d2.order()) {
			case 2:	//  a*mat is equivalent to a'*mat
				// The vector length must equal the matrix row count. The result has the column
				// count, so length 3 times 3x4 gives length 4.
				if(d1.getLastDim()==d2.getFirstDim()) {
					return Dimensions.valueOfVec(d2.getLastDim());
				}	
				break;
			case 1: // a * b' : outer product
				// Two vectors always give an outer product with no length match required; lengths
				// 2 and 3 give 2x3.
				return Dimensions.valueOf(d1.getFirstDim(), d2.getFirstDim());
			case 0: // resort to elementwise multiplication
				return d1;
			}
			break;

		case 2: // matrix*
			switch(d2.order()) {
			case 2: // mat*mat
				// The inner sizes must agree, so 2x3 times 3x4 gives 2x4.
				if(d1.getLastDim()==d2.getFirstDim()) {
					return Dimensions.valueOf(d1.getFirstDim(), d2.getLastDim());
				} 
				break;
			case 1: // mat*vec
				if(d1.getLastDim()==d2.getFirstDim()) {
					return Dimensions.valueOfVec(d1.getFirstDim());
				}
				break;
			case 0: // resort to elementwise multiplication
				return d1;
			}
			break;
		// Orders above 2 combine only with a scalar on the right.
		default:
			if(d2.order()==0)
				return d1;
		}
		// Reached when inner sizes differ or no combination of orders applies.
		throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(),d1,d2));
	}
	
	/**
	 * Calculate product
	 */
	@Override
	public Object eval(Object p1, Object p2) throws EvaluationException {
		return mul(p1,p2);
	}
}
