package com.brarovel.jep.misc.publishingvariable;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;

import java.util.concurrent.SubmissionPublisher;

/**
 * A variable factory creating {@link PublishingVariable}s which publish to a given publisher.
 */
public class PublishingVariableFactory extends VariableFactory {

	private static final long serialVersionUID = 330L;

	private transient SubmissionPublisher<VariableTableAction> publisher;

	/**
	 * @param publisher the publisher given to new variables, may be null
	 */
	public PublishingVariableFactory(SubmissionPublisher<VariableTableAction> publisher) {
		this.publisher = publisher;
	}

	@Override
	public Variable createVariable(String name, Object val) {
		return new PublishingVariable(name, val, publisher);
	}

	public SubmissionPublisher<VariableTableAction> getPublisher() {
		return publisher;
	}

	public void setPublisher(SubmissionPublisher<VariableTableAction> publisher) {
		this.publisher = publisher;
	}

	/**
	 * @return a new factory with no publisher
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		PublishingVariableFactory vf = new PublishingVariableFactory(null);
		vf.setDefaultValue(defaultValue);
		return vf;
	}
}
