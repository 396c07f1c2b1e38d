package com.brarovel.jep.misc.publishingvariable;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.misc.DecoratingVariableTable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SubmissionPublisher;

/**
 * A variable table which publishes the changes to the table to a {@link SubmissionPublisher}:
 * the addition of a new variable or constant, the removal of a variable, and the clearing of the table.
 * Changes to the values of variables are published by the variables themselves,
 * see {@link PublishingVariable} and {@link PublishingVariableFactory}.
 * <p>
 * It can store the variables itself, or decorate another table, see {@link #decoratorInstance(VariableTable, SubmissionPublisher)}.
 * Nothing is published while the publisher is null.
 */
public class PublishingVariableTable extends DecoratingVariableTable {

	private static final long serialVersionUID = 330L;

	private transient SubmissionPublisher<VariableTableAction> publisher;

	/** Set while a constant is added, so that the variable added for it is not published as well. */
	private transient boolean addingConstant = false;

	/**
	 * A table storing its own variables.
	 * @param publisher the publisher, may be null
	 */
	public PublishingVariableTable(SubmissionPublisher<VariableTableAction> publisher) {
		super();
		this.publisher = publisher;
	}

	private PublishingVariableTable(VariableTable base, SubmissionPublisher<VariableTableAction> publisher) {
		super(base, true);
		this.publisher = publisher;
	}

	/**
	 * A table which decorates another table, where the variables are stored.
	 * @param base the table to decorate
	 * @param publisher the publisher, may be null
	 * @return the new table
	 */
	public static PublishingVariableTable decoratorInstance(VariableTable base, SubmissionPublisher<VariableTableAction> publisher) {
		return new PublishingVariableTable(base, publisher);
	}

	/**
	 * A publisher delivering to its subscribers asynchronously, using the common pool.
	 * @return the new publisher
	 */
	public static SubmissionPublisher<VariableTableAction> createDefaultPublisher() {
		return new SubmissionPublisher<>();
	}

	/**
	 * A publisher delivering to its subscribers in the thread that submits, before submit returns.
	 * @return the new publisher
	 */
	public static SubmissionPublisher<VariableTableAction> createCurrentThreadPublisher() {
		return new SubmissionPublisher<>(Runnable::run, java.util.concurrent.Flow.defaultBufferSize());
	}

	private void publish(VariableTableAction.Action action, String name, Object oldValue, Object newValue) {
		SubmissionPublisher<VariableTableAction> pub = publisher;
		if (pub != null) {
			pub.submit(new VariableTableAction(action, name, oldValue, newValue));
		}
	}

	private static void detach(Variable var) {
		if (var instanceof PublishingVariable pv) {
			pv.setPublisher(null);
		}
	}

	@Override
	public Variable addVariable(String name) {
		Variable existing = getVariable(name);
		Variable var = super.addVariable(name);
		if (existing == null && var != null && !addingConstant) {
			publish(VariableTableAction.Action.ADD_VARIABLE, var.getName(), null, var.getValue());
		}
		return var;
	}

	@Override
	public Variable addVariable(String name, Object val) throws JepException {
		Variable existing = getVariable(name);
		Variable var = super.addVariable(name, val);
		if (existing == null && var != null && !addingConstant) {
			publish(VariableTableAction.Action.ADD_VARIABLE, var.getName(), null, var.getValue());
		}
		return var;
	}

	@Override
	public Variable addConstant(String name, Object val) throws JepException {
		Variable existing = getVariable(name);
		Variable var;
		addingConstant = true;
		try {
			var = super.addConstant(name, val);
		} finally {
			addingConstant = false;
		}
		if (existing == null && var != null) {
			publish(VariableTableAction.Action.ADD_CONSTANT, var.getName(), null, var.getValue());
		}
		return var;
	}

	@Override
	public Variable remove(String name) {
		Variable var = super.remove(name);
		if (var != null) {
			detach(var);
			publish(VariableTableAction.Action.REMOVE_VARIABLE, var.getName(), null, var.getValue());
		}
		return var;
	}

	@Override
	public Variable remove(Variable var) {
		// Removal is by name, as in VariableTable, so it is published once by remove(String).
		return remove(var.getName());
	}

	@Override
	public void clear() {
		List<Variable> vars = new ArrayList<>(getVariables());
		super.clear();
		vars.forEach(PublishingVariableTable::detach);
		publish(VariableTableAction.Action.CLEAR_TABLE, null, null, null);
	}

	@Override
	public void removeNonConstants() {
		List<Variable> vars = new ArrayList<>();
		for (Variable var : getVariables()) {
			if (!var.isConstant())
				vars.add(var);
		}
		super.removeNonConstants();
		vars.forEach(PublishingVariableTable::detach);
		publish(VariableTableAction.Action.CLEAR_NON_CONSTANT, null, null, null);
	}

	/**
	 * @return the publisher, or null if there is none
	 */
	public SubmissionPublisher<VariableTableAction> getPublisher() {
		return publisher;
	}

	/**
	 * Sets the publisher of the table. The variables keep their publishers,
	 * see {@link #setPublisherForAllVariables(SubmissionPublisher)}.
	 * @param publisher the publisher, may be null
	 */
	public void setPublisher(SubmissionPublisher<VariableTableAction> publisher) {
		this.publisher = publisher;
	}

	/**
	 * Sets the publisher of every {@link PublishingVariable} in the table.
	 * @param publisher the publisher, may be null
	 */
	public void setPublisherForAllVariables(SubmissionPublisher<VariableTableAction> publisher) {
		for (Variable var : getVariables()) {
			if (var instanceof PublishingVariable pv) {
				pv.setPublisher(publisher);
			}
		}
	}

	/**
	 * @return a new table with no publisher, decorating a light-weight copy of the base table if there is one
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		VariableTable base = getBase();
		return base != null
				? new PublishingVariableTable((VariableTable) base.getLightWeightInstance(), null)
				: new PublishingVariableTable(null);
	}
}
