/*
 * Variables are kept in a ConcurrentHashMap in place of the superclass storage, and every table
 * operation here reads or changes only that map. Variables are created through the superclass
 * factory vf. Adding goes through computeIfAbsent, so threads adding the same name at once share
 * one Variable.
 */
package com.brarovel.jep.misc.parallelparsing;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe variable table, so that variables can be added by several threads at once,
 * for example when equations are parsed in parallel.
 * The variables are stored in a {@link ConcurrentHashMap} in place of the table of the superclass.
 * 
 * @see ParallelConfigurableParser
 */
public class ConcurrentVariableTable extends VariableTable {

	private static final long serialVersionUID = 330L;

	/** The variables */
	protected final ConcurrentHashMap<String, Variable> ctable = new ConcurrentHashMap<>();

	public ConcurrentVariableTable() {
		super();
	}

	@Override
	public Variable addVariable(String name) {
		// computeIfAbsent runs the factory at most once per absent name, so two threads adding "x"
		// together both get back the same Variable.
		return ctable.computeIfAbsent(name, n -> vf.createVariable(n));
	}

	@Override
	public Variable addVariable(String name, Object value) throws JepException {
		// A one-element array lets the lambda report whether this call created the variable, since
		// a lambda cannot assign a local.
		boolean[] created = new boolean[1];
		Variable vbl = ctable.computeIfAbsent(name, n -> {
			created[0] = true;
			return vf.createVariable(n, value);
		});
		// A new variable already has its value from the factory, so setValue runs only on an
		// existing one, and its refusal becomes an exception.
		if (!created[0] && !vbl.setValue(value)) {
			throw new JepException(
				MessageFormat.format(
					JepMessages.getString("VariableTable.AttemptToSetTheValueOfAConstantVariable"), name)); //$NON-NLS-1$
		}
		return vbl;
	}

	@Override
	public Variable getVariable(String name) {
		return ctable.get(name);
	}

	@Override
	public void clear() {
		ctable.clear();
	}

	@Override
	public boolean isEmpty() {
		return ctable.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return ctable.keySet();
	}

	@Override
	public Collection<Variable> getVariables() {
		return ctable.values();
	}

	@Override
	public Variable remove(String varname) {
		return ctable.remove(varname);
	}

	@Deprecated
	@Override
	public Collection<Variable> values() {
		return ctable.values();
	}

	@Override
	public int size() {
		return ctable.size();
	}

	@Override
	public boolean containsKey(String key) {
		return ctable.containsKey(key);
	}

	@Override
	public boolean containsVariable(Variable vbl) {
		return ctable.containsValue(vbl);
	}

	@Override
	public void removeNonConstants() {
		// removeIf on the entry set removes from the map itself, leaving only constants.
		ctable.entrySet().removeIf(ent -> !ent.getValue().isConstant());
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The new table starts empty and keeps none of these variables.
		return new ConcurrentVariableTable();
	}
}
