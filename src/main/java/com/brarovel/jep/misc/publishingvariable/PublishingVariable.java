package com.brarovel.jep.misc.publishingvariable;

import com.brarovel.jep.Variable;

import java.util.concurrent.SubmissionPublisher;

/**
 * A variable which publishes each change of its value to a {@link SubmissionPublisher}.
 * Nothing is published while the publisher is null.
 */
public class PublishingVariable extends Variable {

	private static final long serialVersionUID = 330L;

	private transient SubmissionPublisher<VariableTableAction> publisher;

	/**
	 * @param name the name of the variable
	 * @param value the initial value
	 * @param publisher the publisher, may be null
	 */
	protected PublishingVariable(String name, Object value, SubmissionPublisher<VariableTableAction> publisher) {
		super(name, value);
		this.publisher = publisher;
	}

	/**
	 * Sets the value and publishes a VARIABLE_VALUE_CHANGED action.
	 * A constant is not changed and nothing is published.
	 * Exceptions from the publisher, such as IllegalStateException when it is closed, reach the caller.
	 */
	@Override
	public boolean setValue(Object object) {
		Object oldValue = getValue();
		if (!super.setValue(object)) {
			return false;
		}
		SubmissionPublisher<VariableTableAction> pub = publisher;
		if (pub != null) {
			pub.submit(new VariableTableAction(VariableTableAction.Action.VARIABLE_VALUE_CHANGED, getName(), oldValue, object));
		}
		return true;
	}

	/**
	 * @return the publisher, or null if there is none
	 */
	public SubmissionPublisher<VariableTableAction> getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher the publisher, may be null
	 */
	public void setPublisher(SubmissionPublisher<VariableTableAction> publisher) {
		this.publisher = publisher;
	}
}
