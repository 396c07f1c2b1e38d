package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;

/**
 * Matrix negation operator.
 * The eval method calls the field neg method.
 * 
 */
public class MatrixNeg extends UnaryFunction implements MatrixFunctionI
{
	private static final long serialVersionUID = 340L;
	
	final FieldI mfield;
	
	/**
	 * Construct unary minus operator to operate on a field.
	 */
	public MatrixNeg(FieldI mfield)
	{
		this.mfield=mfield;
	}
	
    /** 
     * 
     * Performs the unary numeric negation operation <B>-<B>.
     * @param o the element
     * @return the negation of the element.
     */
    public Object umin(Object o) throws EvaluationException {
    	// A null from the field means the operand type is unsupported. It is reported as a bad
    	// parameter at position 0.
    	Object res = mfield.neg(o);
    	if(res!=null) return res;
    	throw new IllegalParameterException(this,0,o);
    }
    
    @Override
	public Object eval(Object o) throws EvaluationException {
		return umin(o);
	}

    /** Negation retains dimensions */
    public Dimensions calcDims(Dimensions... dims) throws ParseException {
    	// Check number of args
    	int n=dims.length;
    	if(n!=1)
    		throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),this.getName(), n));
    	// Negation keeps shape, so the single argument's dimensions are returned unchanged.
    	return dims[0];
    }
}
