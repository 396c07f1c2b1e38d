/*
 * A Variable whose value is held in an AtomicReference, so a write on one thread is seen by reads
 * on other threads. A constant refuses writes: setValue returns false and leaves the value
 * untouched.
 */
package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.Variable;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicVariable extends Variable {
	
	private static final long serialVersionUID = 420L;

	AtomicReference<Object> value = new AtomicReference<Object>();
	
	protected AtomicVariable(String name) {
		super(name);
	}

	public AtomicVariable(String name, Object val) {
		super(name);
		value.set(val);
		setValidValue(true);
	}
	
	@Override
	public Object getValue() {
		return value.get();
	}
	
	@Override
	public boolean setValue(Object val) {
		if(isConstant())
			return false;
		value.set(val);
		setValidValue(true);
		return true;
	}
	
}
