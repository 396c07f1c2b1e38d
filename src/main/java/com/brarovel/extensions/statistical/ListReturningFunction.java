package com.brarovel.extensions.statistical;

import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.io.Serial;
import java.util.List;
import java.util.Stack;

/**
 * A component containing methods for functions that return a list. 
 * This component is an internal base class from which list returning
 * functions are derived.
 * It allows a result to be created as a lambda list, matrix, or just
 * an array depending on which additional components the Jep
 * instance it is initialized in supports. 
 */
public abstract class ListReturningFunction
extends NaryFunction
implements JepComponent, MatrixFunctionI {
	
	@Serial
	private static final long serialVersionUID = 400L;

	/**
	 * The constructors without a factory leave this null, and convertToList then skips the vector
	 * branch.
	 */
	final MatrixFactoryI mfac;
	
	/**
	 * Both transient fields are set only by init, so after deserialization they stay null until
	 * init runs again.
	 */
	protected transient PostfixMathCommandI listFun;
	
	protected transient ListProcessor lp;
	
	public ListReturningFunction() {
		super();
		mfac = null;
	}
	
	public ListReturningFunction(MatrixFactoryI mfac) {
		super();
		this.mfac = mfac;
	}
	
	public ListReturningFunction(int nparames) {
		super(nparames);
		mfac = null;
	}
	
	public ListReturningFunction(MatrixFactoryI mfac, int nparames) {
		super(nparames);
		this.mfac = mfac;
	}
	
	/**
	 * Convert a list to either:
	 * <ul>
	 * <li> the object returned by running the {@link ListProcessor} if available,
	 * <li> a vector if a {@link MatrixFactoryI} instance was provided to the constructor, 
	 *      {@link MatrixFactoryI#newVector(Object...)} will be called.
	 * <li> the object returned by running the "list" operator as an n-ary function,
	 * <li> the object returned by running the "list" operator,
	 * <li> an array.
	 * </ul>
	 * @param al the list to convert
	 * @return the converted object
	 */
	public Object convertToList(List<Object> al) 
	throws EvaluationException {
		// The order of precedence is: ListProcessor, then matrix factory, then list operator, then
		// a plain array.
		if(lp != null) {
			return lp.fromCollection(al);
		} else if(mfac!=null) {
			// if we have a matrix factory create a vector
			return mfac.newVector(al.toArray());
		} else if(listFun!=null) {
			if(listFun instanceof NaryFunction) {
				NaryFunction nf = (NaryFunction) listFun;
				// An NaryFunction can be evaluated straight from the array without building a
				// stack.
				return  nf.eval(al.toArray());
			} else {
				Stack<Object> s = new Stack<>();
				// Elements are pushed in list order, as the list operator would receive its
				// arguments. The parameter count must be set before run.
				s.addAll(al);
				listFun.setCurNumberOfParameters(al.size());
				listFun.run(s);
				return s.pop();
			}		
		} else {
			return al.toArray();
		}
	}
	
	@Override
	public void init(Jep j) {
		Operator lst = j.getOperatorTable().getList();
		// If the operator table has no list operator, listFun stays null and the result falls
		// through to an array unless lp or mfac is available.
		if(lst!=null) listFun = lst.getPFMC();
		else listFun = null;
		lp = j.getAdditionalComponent(ListProcessor.class);
	}
	
}
