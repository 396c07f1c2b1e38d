package com.brarovel.jep.misc.publishingvariable;

import java.io.Serializable;

/**
 * An action on a variable table or one of its variables, as published to the subscribers.
 */
public class VariableTableAction implements Serializable {

	private static final long serialVersionUID = 330L;

	/** The kinds of action */
	public enum Action {
		ADD_VARIABLE,
		ADD_CONSTANT,
		REMOVE_VARIABLE,
		VARIABLE_VALUE_CHANGED,
		CLEAR_TABLE,
		CLEAR_NON_CONSTANT,
		ERROR,
		COMPLETE
	}

	private final Action action;
	private final String name;
	private final Object oldValue;
	private final Object newValue;

	/**
	 * @param action the kind of action
	 * @param name the name of the variable, null for actions on the whole table
	 * @param oldValue the value before the action
	 * @param newValue the value after the action
	 */
	public VariableTableAction(Action action, String name, Object oldValue, Object newValue) {
		this.action = action;
		this.name = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Action getAction() {
		return action;
	}

	public String getName() {
		return name;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	/** The action, name, old value and new value separated by spaces, e.g. "VARIABLE_VALUE_CHANGED x 5.0 7.0". */
	@Override
	public String toString() {
		return action + " " + name + " " + oldValue + " " + newValue;
	}
}
