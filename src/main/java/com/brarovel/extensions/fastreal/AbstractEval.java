package com.brarovel.extensions.fastreal;

import com.brarovel.jep.walkers.GenericVisitor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An abstract class to provide some commonality for evaluators.
 * When intended for general use with scripts or batch processing, it
 * may be an idea to ensure there is are appropriate methods
 * for basic processing.
 * 
 * <p>
 * <ul>
 * <li>public void performAnaysis()
 * <li>public void optimise()
 *     with no exceptions
 * <li>public Object eval() 
 *     with no exceptions
 * <li>public void init(Jep);
 * </ul>
 */
public abstract class AbstractEval implements GenericVisitor<Void, Void, ParseException>, JepComponent {
	private static final long serialVersionUID = 330L;

	/** A map from function names to function IDs */
	protected final Map<String,Short> functionHash = new HashMap<String,Short>();

	/** Holds the custom functions for index>=23 */
	protected final List<PostfixMathCommandI> customFunctionCommands;

	/**
	 * Constructor
	 * @param jep the Jep instance
	 */
	public AbstractEval(Jep jep) {
		// Runs the no-argument constructor first so the built-in function IDs exist before the Jep
		// links are set.
		this();
		this.opSet = jep.getOperatorTable();
		this.jep = jep;
	}

	/**
	 * Constructor
	 */
	protected AbstractEval() {
		// Built-in IDs 1 to 22 must match staticGetFunction. ID 0 is unused and custom IDs start
		// at 23.
		functionHash.put("sin", 	(short)1);
		functionHash.put("cos", 	(short)2);
		functionHash.put("tan", 	(short)3);
		functionHash.put("asin", 	(short)4);
		functionHash.put("acos", 	(short)5);
		functionHash.put("atan", 	(short)6); 
		functionHash.put("sinh", 	(short)7);
		functionHash.put("cosh",	(short)8);
		functionHash.put("tanh", 	(short)9);
		functionHash.put("asinh", 	(short)10);
		functionHash.put("acosh", 	(short)11);
		functionHash.put("atanh", 	(short)12);
		functionHash.put("abs", 	(short)13);
		functionHash.put("exp", 	(short)14);
		functionHash.put("log", 	(short)15);
		functionHash.put("ln", 		(short)16);
		functionHash.put("sqrt", 	(short)17);
		functionHash.put("sec", 	(short)18);
		functionHash.put("cosec", 	(short)19);
		functionHash.put("cot", 	(short)20);
		functionHash.put("atan2",	(short)21);
		functionHash.put("if",      (short)22);

		customFunctionCommands = new ArrayList<PostfixMathCommandI>();
	}

	/*======================================================================*/

	/**
	 * Get a user function
	 * @param name the function name
	 * @param comm the command to associate with the name
	 * @return the index
	 */
	protected short getUserFunction(String name, PostfixMathCommandI comm) {
		Short found = functionHash.get(name);
		// A name that is already registered keeps its ID. The command passed in is then ignored.
		if(found!=null) 	return found;
		else {
			// A custom function's ID minus 23 is its index in customFunctionCommands. For example,
			// the third custom function gets 25 and sits at index 2.
			found = (short)(23+customFunctionCommands.size());
			functionHash.put(name, found);
			customFunctionCommands.add(comm);
			return found;
		}
	}

	/**
	 * Value of the constant with index i
	 * @param cn the index
	 * @return the constant value
	 */
	protected abstract Object getConstantValue(short cn);

	/*======================================================================*/

	/**
	 * Get the function name with a particular ID.
	 * @param fn the ID of the function
	 * @return the function name
	 */
	public String getFunction(int fn) {
		// This is a linear scan over the map. It reflects renamed and custom functions, and
		// returns null when no name has this ID.
		for(Map.Entry<String, Short> entry:functionHash.entrySet()) {
			String name = entry.getKey();
			int code = entry.getValue();
			if(code==fn) {
				return name;
			}
		}
		return null;
	}

	/** 
	 * Returns a function name 
	 * @param fn the ID of the function
	 * @return the function name
	 */
	public static String staticGetFunction(int fn) {
		// Only the fixed built-ins are covered here, under their original names. Any other ID is
		// shown as "FUN#" followed by the number.
		switch (fn) {
		case 1:
			return "sin";
		case 2:
			return "cos";
		case 3:
			return "tan";
		case 4:
			return "asin";
		case 5:
			return "acos";
		case 6:
			return "atan";
		case 7:
			return "sinh";
		case 8:
			return "cosh";
		case 9:
			return "tanh";
		case 10:
			return "asinh";
		case 11:
			return "acosh";
		case 12:
			return "atanh";
		case 13:
			return "abs";
		case 14:
			return "exp";
		case 15:
			return "log";
		case 16:
			return "ln";
		case 17:
			return "sqrt";
		case 18:
			return "sec";
		case 19:
			return "cosec";
		case 20:
			return "cot";
		case 21:
			return "atan2";
		case 22:
			return "if";
		default:
			return "FUN#"+fn;
		}    
	}

	/**
	 * These fields are transient, so init must be called after deserialization to restore them.
	 */
	protected transient OperatorTableI opSet;
	protected transient Jep jep;


	/*
	 * (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
	 */
	@Override
	public void init(Jep jep) {
		this.jep = jep;
		this.opSet = this.jep.getOperatorTable();

		for(PostfixMathCommandI pfmc: customFunctionCommands) {
			if(pfmc instanceof JepComponent) {
				((JepComponent) pfmc).init(this.jep);
			}
		}
	}

	/**
	 * Utility method for setting up a duplicates custom functions.
	 */	
	protected void duplicateCustomFunctions(AbstractEval copy, Jep jep) {
		// Order is preserved so that the ID-minus-23 indexing still holds in the copy.
		// JepComponent commands get their own light-weight instance, and all other commands are
		// shared. With a null jep, the copies are not initialised.
		for(PostfixMathCommandI pfmc: customFunctionCommands) {
			if(pfmc instanceof JepComponent) {
				PostfixMathCommandI newPfmc = (PostfixMathCommandI)((JepComponent) pfmc).getLightWeightInstance();
				if(jep != null) {
					((JepComponent) newPfmc).init(jep);
				}
				copy.customFunctionCommands.add(newPfmc);
			}
			else {
				copy.customFunctionCommands.add(pfmc);
			}
		}
	}
	
	public void chargeFunctionName(String oldName, String newName) throws JepException  {
		// The ID is kept, so compiled commands still reach the function under its new name. An
		// existing mapping for newName is replaced.
		Short fn = functionHash.remove(oldName);
		if(fn==null) {
			throw new JepException("No function named "+oldName+" exists");
		}
		functionHash.put(newName, fn);
	}
	
	/**
	 * Create an exception.  
	 * @param message the message to associate with the exception
	 * @return the exception instance
	 */
	@Override
	public ParseException makeException(String message) {
		return new ParseException(message);
	}

	protected static final String ls = System.getProperty("line.separator");
	
}
