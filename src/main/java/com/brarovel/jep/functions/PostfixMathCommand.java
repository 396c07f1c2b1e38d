package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;

import java.text.MessageFormat;
import java.util.Stack;

/**
 * <p>
 * The base class of all functions. The evaluator calls
 * {@link com.brarovel.jep.functions.PostfixMathCommand#setCurNumberOfParameters(int) setCurNumberOfParameters(int)}
 * and then
 * {@link com.brarovel.jep.functions.PostfixMathCommand#run(Stack) run(Stack)}.
 * </p>
 * <p>
 * Sub-classes implement checks on the parameters and throw an exception
 * if they are incorrect, for example when a parameter is not a Number.
 * </p>
 * <p>
 * The arguments are taken from the stack, the last argument being on top,
 * and the result is pushed back onto the stack.
 * </p>
 */
public abstract class PostfixMathCommand implements PostfixMathCommandI {
	private static final long serialVersionUID = 330L;
	/** a constant for Double.NaN */
	public static final Double NaN = Double.NaN;

	/**
	 * This variable represents the number of parameters that a function really
	 * takes. If it is -1 a variable number of parameters is expected.
	 */
	protected int numberOfParameters;


	/** the actual number of parameters used
	 * @see #setCurNumberOfParameters(int)
	 */
	protected transient int curNumberOfParameters;

	/** Name of the Function */
	public String name;

	/** Description of the function, or null to use the one in the message bundle */
	protected String description = null;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Creates a new PostfixMathCommand object with 0 as numberOfParameters.
	 * This is the default constructor. The constructor with
	 * numberOfParameters as a value should be preferred if the
	 * numberOfParameters is known beforehand.
	 */
	public PostfixMathCommand() {
		// A numberOfParameters of 0 accepts exactly zero arguments in checkNumberOfParameters.
		// Subclasses that take arguments must change it, as Round does by setting -1.
		numberOfParameters = 0;
		curNumberOfParameters = 0;
	}

	/**
	 * Creates a new PostfixMathCommand object for the specified
	 * number of parameters.
	 * 
	 * @param nParam
	 *            specifies the number of parameters that a function takes. Set
	 *            nParam to -1 if you want to specify that the number of given
	 *            parameters should be checked by checkNumberOfParameters
	 */
	public PostfixMathCommand(int nParam) {
		// Setting the current count too lets fixed-arity functions run without a separate
		// setCurNumberOfParameters call. With -1 it stays -1 until the evaluator sets it.
		numberOfParameters = nParam;
		curNumberOfParameters = nParam;
	}

	/**
	 * Returns the number of parameters that the function takes. It returns -1
	 * if the function can take an arbitrary number of parameters.
	 * 
	 * @return  The number of expected parameters. -1 if it is has optional
	 * parameters and the number is decided at parse time
	 */
	@Override
	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	/**
	 * Sets the current number of parameters that the
	 * function is called with. This is set before the run
	 * method is invoked.
	 * 
	 * @param n number of parameter for current call
	 */
	@Override
	public void setCurNumberOfParameters(int n) {
		// This is a per-call value. Being transient, it is not serialized and reads 0 after
		// deserialization until it is set again.
		curNumberOfParameters=n;
	}

	/**
	 * Checks that function is called with an appropriate number of parameters.
	 * 
	 * <p>
	 * If numberOfParameters is set to -1 it returns true and
	 * expects that the sub-class will implement the correct checks. If it is
	 * set to another value it returns true if n is equal to the
	 * numberOfParameters, false if not.
	 * 
	 * @param n   number of parameters
	 * @return true if n is the correct
	 *         number of parameter
	 */
	@Override
	public boolean checkNumberOfParameters(int n) {
		// -1 accepts any count here; subclasses override this to narrow it, as Round allows only 1
		// or 2.
		if (numberOfParameters == -1) {
			return true;
		}
		if (numberOfParameters == n) {
			return true;
		}
		return false;
	}

	/**
	 * The stack contains the parameter(s) that the function should act on.
	 * This default implementation always throws an exception.
	 * 
	 * @param stack the arguments stack
	 * @throws EvaluationException if there is problem like wrong type of argument
	 */
	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		// Subclasses that take arguments must override run, because reaching this method always
		// throws.
		throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.RunMethodShouldNotHaveBeenCalled"),getName()));
	}

	/**
	 * Returns the description of the function: the one set by {@link #setDescription(String)},
	 * or else the message with key <code>getClass().getName()+".description"</code>.
	 * Anonymous classes, such as those made by the instanceOf methods, use the key of their super class.
	 * @return the description
	 */
	@Override
	public String getDescription() {
		if(description!=null)
			return description;
		Class<?> c = getClass();
		while(c.isAnonymousClass())
			c = c.getSuperclass();
		return getDescription(c.getName()+".description");
	}

	/**
	 * Gets a description from the message bundles.
	 * @param key the message key
	 * @return the message, or the key wrapped in exclamation marks if it is missing
	 */
	protected String getDescription(String key) {
		return JepMessages.getString(key);
	}

	/**
	 * Gets the description for one kind of the function, with key
	 * <code>getClass().getName()+"."+type+".description"</code>.
	 * @param type the kind, such as a mode or an operation name
	 * @return the description
	 */
	protected String getDescriptionWithType(String type) {
		return getDescription(getClass().getName()+"."+type+".description");
	}

	/**
	 * Sets the description, which takes precedence over the message bundle.
	 * @param description the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/** Returns the argument cast to a type, or throws an exception if it is not of that type.
	 * @param type the required class
	 * @param position parameter position of argument to be used in any possible exception
	 * @param value the argument
	 * @return the argument as type T
	 * @throws IllegalParameterException if the value is not an instance of type
	 */
	protected <T> T asType(Class<T> type, int position, Object value) throws IllegalParameterException {
		if(!type.isInstance(value))
			throw new IllegalParameterException(this,position,type,value);
		return type.cast(value);
	}

	/** returns a string if an instance of a string or throws an exception if it is some
	 * other type
	 * @param position parameter position of argument to be used in any possible exception
	 * @param value the argument
	 * @return the argument as a string
	 * @throws IllegalParameterException if the value is not a string
	 */
	protected String asString(int position, Object value) throws IllegalParameterException {
		if(!(value instanceof String))
			throw new IllegalParameterException(this,position, String.class,value);
		return (String)value;
	}

	/** Gets a value as an integer.  If it is not a Number it throws an exception.
	 * @param position parameter position of argument to be used in any possible exception
	 * @param value the argument
	 * @return int corresponding to arguments
	 * @throws IllegalParameterException if the value is not a number
	 */
	protected int asInt(int position, Object value) throws IllegalParameterException {
		if(!(value instanceof Number))
			throw new IllegalParameterException(this,position,Number.class,value);
		// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A Double outside the int range
		// saturates, and NaN gives 0.
		return ((Number)value).intValue();
	}

	/** Gets a value as an integer.  If it is not a Number or does not have an exact integer value it throws an exception.
	 * @param position parameter position of argument to be used in any possible exception
	 * @param value the argument
	 * @return int corresponding to arguments
	 * @throws IllegalParameterException if the value is not an integer
	 */
	protected int asStrictInt(int position, Object value) throws IllegalParameterException {
		if(!(value instanceof Number))
			throw new IllegalParameterException(this,position,JepMessages.getString("functions.PostfixMathCommand.AnInteger"),value);
		// 2.0 passes and 2.5 fails. Out-of-range values also fail, because the saturated or
		// wrapped int no longer equals the double. NaN fails because it equals nothing.
		int i = ((Number)value).intValue();
		double d = ((Number)value).doubleValue();
		if(d!=i)
			throw new IllegalParameterException(this,position,JepMessages.getString("functions.PostfixMathCommand.AnInteger"),value);
		return i;
	}

	/** Gets a value as a long.  If it is not a Number it throws an exception.
	 * @param position parameter position of argument to be used in any possible exception
	 * @param value the argument
	 * @return long corresponding to arguments
	 * @throws EvaluationException if the value is not a number
	 */
	protected long asLong(int position, Object value) throws EvaluationException {
		if(!(value instanceof Number))
			throw new IllegalParameterException(this,position,Number.class,value);
		// Truncates fractions like asInt; a Double beyond the long range saturates.
		return ((Number)value).longValue();
	}

	/** returns a Number as a double or throws an exception 
	 * @throws EvaluationException if the value is not a number */
	protected double asDouble(int position, Object value) throws EvaluationException {
		if(!(value instanceof Number))
			throw new IllegalParameterException(this,position,Number.class,value);
		// Long values above 2^53 lose exactness when widened.
		return ((Number)value).doubleValue();
	}

	/**
	 * Get argument as boolean.
	 * 
	 * @param pos argument position
	 * @param value object to be converted to boolean
	 * @param allowNumbers if true then numbers evaluate to false for zero and true for non-zero numbers
	 * @return convert object to boolean such that true if non-zero
	 * @throws EvaluationException if the value cannot be converted
	 */
	protected boolean asBool(int pos, Object value, boolean allowNumbers) throws EvaluationException {
		// Null and Strings are never converted; they reach one of the exceptions below.
		if(value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else {
			// An Integer is compared exactly. Other Numbers go through doubleValue, where NaN
			// counts as true because NaN != 0.
			if(allowNumbers && value instanceof Integer) {
				if(((Integer)value).intValue()!= 0) return true;
				else return false;
			} else if(allowNumbers && value instanceof Number) {
				if(((Number)value).doubleValue()!= 0) return true;
				else return false;
			} else if(!allowNumbers) {
				// The message names only Boolean when numbers are disallowed, and
				// boolean-or-number otherwise.
				throw new IllegalParameterException(this,pos,Boolean.class,value);
			} else {
				throw new IllegalParameterException(this,pos,JepMessages.getString("functions.PostfixMathCommand.ABooleanOrNumber"),value);
			}
		}
	}

	/** Return all values as array for multi-arm functions */
	protected Object[] asArray(Stack<Object> stack) {
		Object[] res = new Object[curNumberOfParameters];
		// Same order as NaryFunction.run: the top of the stack becomes the last element.
		for(int i=curNumberOfParameters-1; i>=0; --i)
			res[i] = stack.pop();
		return res;
	}
		
	/**
	 * Builds a string representation of a function name and its arguments
	 * @param e function arguments
	 * @return string
	 */
	protected String toString(Object... e) {
		StringBuilder sb = new StringBuilder(getName());
		sb.append(JepMessages.getString("functions.PostfixMathCommand.LeftBracket"));		
		for(int i=0; i<e.length; ++i) {
			if(i>0)
				sb.append(JepMessages.getString("functions.PostfixMathCommand.Comma"));
			// String arguments are wrapped in the quote text so they read apart from numbers and
			// names. Other values use their own string form, and null prints as null.
			if(e[i] instanceof String) {
				sb.append(JepMessages.getString("functions.PostfixMathCommand.Quote"));
				sb.append(e[i]);
				sb.append(JepMessages.getString("functions.PostfixMathCommand.Quote"));
			}
			else
				sb.append(e[i]);
		}
		sb.append(JepMessages.getString("functions.PostfixMathCommand.RightBracket"));
		return sb.toString();
	}
	
	@Override
	public String toString() {
		String res = getName();
		// Falls back to the simple class name, such as Power, when no name has been set.
		if(res!=null)
			return res;
		else
			return getClass().getSimpleName();
	}

}
