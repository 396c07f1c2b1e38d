package com.brarovel.jep;

import java.io.Serializable;
import java.util.Stack;

/**
 * The interface of every function and operator. The evaluator calls
 * {@link #setCurNumberOfParameters(int)} and then {@link #run(Stack)}, which pops the
 * arguments (the last on top) and pushes the result.
 */
public interface PostfixMathCommandI extends Serializable {
	/** The number of parameters of a function that takes any number of them. */
	int VARIABLE_NUMBER_OF_PARAMETERS = -1;

	void run(Stack<Object> aStack) throws EvaluationException;

	int getNumberOfParameters();

	void setCurNumberOfParameters(int n);

	boolean checkNumberOfParameters(int n);

	String getName();

	void setName(String name);

	String getDescription();
}
