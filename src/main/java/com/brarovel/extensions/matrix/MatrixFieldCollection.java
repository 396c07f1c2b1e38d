package com.brarovel.extensions.matrix;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

/**
 * Implements a MatrixFieldI by combining a collection of MatrixFieldI.
 * Each method call is then implemented by the first matrix field that returns a non null result.
 * 
 */
public class MatrixFieldCollection extends FieldCollection
implements MatrixFieldI
{
	
	private static final long serialVersionUID = 350L;

	/**
	 * Each matrix method below asks the members of fields in turn.
	 */
	public MatrixFieldCollection(FieldI... inputFields) {
		super(inputFields);
	}


	/**
	 * @param a object representing a matrix
	 * @return determinant of the matrix
	 * @throws EvaluationException if arguments are not properly represented
	 */
	@Override
	public Object det(Object a) throws EvaluationException {
		// Only members that implement MatrixFieldI are asked; other FieldI members are skipped.
		// The first non-null result wins, and null means no member handled the arguments. An
		// exception from a member is not caught, so it ends the search before later members are
		// tried. The methods below follow the same pattern.
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).det(a);
				if(o!=null) return o;
			}
		}
		return null;
	}

	/**
	 * @param a object representing a matrix
	 * @return transpose
	 * @throws EvaluationException if arguments are not properly represented
	 */
	@Override
	public Object trans(Object a) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).trans(a);
				if(o!=null) return o;
			}
		}
		return null;
	}
	
	/**
	 * Multiply two matrices.
	 * @param a left multiplicand
	 * @param b right multiplicand
	 * @return product of a and b
	 * @throws EvaluationException if arguments are not properly represented
	 */
	@Override
	public Object dot(Object a, Object b) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).dot(a,b);
				if(o!=null) return o;
			}
		}
		return null;
	}

	/**
	 * Cross product of two column vectors.
	 * @param a left multiplicand
	 * @param b right multiplicand
	 * @return product of a and b
	 * @throws EvaluationException if arguments are not properly represented
	 */
	@Override
	public Object cross(Object a, Object b) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).cross(a,b);
				if(o!=null) return o; 
			}
		}
		return null;
	}

	/**
	 * @param a an object representing a matrix
	 * @return the trace (sum of diagonal elements) of the matrix
	 * @throws EvaluationException if arguments are not properly represented
	 */
	@Override
	public Object trace(Object a) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).trace(a);
				if(o!=null) return o;
			}
		}
		return null;
	}

	/**
	 * @param a an object representing a matrix
	 * @return the inverse matrix
	 * @throws EvaluationException if the argument is not properly represented
	 */
	@Override
	public Object inv(Object a) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).inv(a);
				if(o!=null) return o;
			}
		}
		return null;
	}

	/**
	 * @param a the matrix on the left side of the equation a.x=b 
	 * @param b the matrix on the right side of the equation a.x=b
	 * @return x via least squares if overdetermined
	 * @throws EvaluationException if the equation does not have a solution
	 */
	@Override
	public Object solve(Object a, Object b) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof MatrixFieldI) {
				Object o = ((MatrixFieldI)f).solve(a,b);
				if(o!=null) return o;
			}
		}
		return null;
	}

	/**
	 * @param o an object representing a number
	 * @return an integer representing the object
	 * @throws EvaluationException if the object does not represent an integer
	 */
	@Override
	public Integer convertToInt(Object o) throws EvaluationException {
		// Members are chosen by IntegerConvertor rather than MatrixFieldI, so a plain field that
		// converts integers also takes part here.
		for(FieldI f:fields) {
			if(f instanceof IntegerConvertor) {
				Integer i = ((IntegerConvertor)f).convertToInt(o);
				if(i!=null) return i;
			}
		}
		return null;
	}

	/**
	 * @param i a Java int
	 * @return an Object of the field type representing the integer
	 * @throws EvaluationException if could not handle the integer  
	 */
	@Override
	public Object convertFromInt(Integer i) throws EvaluationException {
		for(FieldI f:fields) {
			if(f instanceof IntegerConvertor) {
				Object o = ((IntegerConvertor)f).convertFromInt(i);
				if(o!=null) return o;
			}
		}
		return null;
	}

	

	/**
	 * This does nothing, and the member fields are not initialised through it.
	 */
	@Override
	public void init(Jep jep) {}


	@Override
	public JepComponent getLightWeightInstance() {
		// Returns this same instance, so every light-weight copy shares the collection and its
		// members.
		return this;
	}

}
