package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;

/**
* 
* MatrixSize function.<br>
* 
* Returns a vector of rows and columns for a matrix, the number of elements
* for a vector and one for a scalar. Sizes are converted using an IntegerConvertor.
*
*/
public class MatrixSize extends UnaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final MatrixFactoryI mfact;
	final IntegerConvertor conv;
	
	/** Construct size function from a matrix factory and integer convertor
	 */
	public MatrixSize(MatrixFactoryI mfact, IntegerConvertor conv) {
		this.mfact = mfact;
		this.conv=conv;
	}
	
	
	/** Calculate the size of the argument.
	 */   
	public Object eval(Object o1) throws EvaluationException
	{
		if(o1 instanceof  MatrixI) {
			int nrows = ((MatrixI)o1).getNRows();
			int ncols = ((MatrixI)o1).getNCols();
			// A matrix gives a two-element vector of rows then columns, each passed through the
			// convertor. For example, 2x3 gives [2, 3].
			return mfact.newVector(conv.convertFromInt(nrows),conv.convertFromInt(ncols));
		} else if(o1 instanceof VectorI) {
			int nElements = ((VectorI)o1).getNEles();
			// A vector gives its element count as a single converted value, not as a vector.
			return conv.convertFromInt(nElements);
		} else {
			// Anything else counts as size one. It is built with the factory's element value
			// rather than the convertor.
			return mfact.elementValue(1.0);
		}
	}
	
	
    /**
     * Calculate and check the dimensions as per {@link MatrixFunctionI}.
     * @throws ParseException if dimensions are wrong
     */
    public Dimensions calcDims(Dimensions... dims) throws ParseException {
    	int nArgs=dims.length;
    	
    	// check the number of arguments
    	if(nArgs!=1)
    		throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),getName(),1,nArgs));
    	
    	// determine the result dimensions
    	Dimensions res = Dimensions.valueOfVecOrScalar(dims[0].order());
    	return res;
    }
	
}
