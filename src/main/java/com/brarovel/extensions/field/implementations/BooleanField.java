/*
 * Supplies Boolean logic to the field interface: and, or and not act on Boolean operands, and eq
 * and ne compare two Booleans. Every arithmetic operation, every ordering test and both identity
 * elements return null. Throughout, null means the operation or the operand types are not handled
 * by this field.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;

/**
 * An implementation of FieldI for Boolean. All
 * numeric operations return null.
 *
 */
public final class BooleanField implements FieldI {
	private static final long serialVersionUID = 330L;
	
	
	/// {@inheritDoc}
	@Override
	public Boolean and(Object left, Object right){
  		// A false left operand gives false without inspecting right, so false AND 5 is false while
  		// true AND 5 is null; a non-Boolean left operand gives null.
  		if(left instanceof Boolean) {
  			boolean b = ((Boolean)left).booleanValue();
  			if(!b) return Boolean.FALSE;
  			else if(right instanceof Boolean)
  				return (Boolean) right;
  		}
  		return null;
	}
	
	/// {@inheritDoc}
	@Override
	public Boolean or(Object left, Object right){
  		// Mirrors and: a true left operand returns true whatever right is, and a false left
  		// operand returns right only when right is a Boolean.
  		if(left instanceof Boolean) {
  			boolean b = ((Boolean)left).booleanValue();
  			if(b) return Boolean.TRUE;
  			else if(right instanceof Boolean)
  				return (Boolean) right;
  		}
  		return null;
	}
	
	/// {@inheritDoc}
	@Override
	public Boolean not(Object value){
  		if(value instanceof Boolean) {
  			return ((Boolean)value).booleanValue()?Boolean.FALSE:Boolean.TRUE;
  		}
  		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object add(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object sub(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object neg(Object o) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object mul(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object div(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object mod(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object pow(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean eq(Object o1, Object o2) {
		// Both operands must be Boolean; comparing a Boolean with any other type yields null
		// rather than false.
		if(o1 instanceof Boolean && o2 instanceof Boolean) {
			return o1.equals(o2);
		}
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean ne(Object o1, Object o2) {
		if(o1 instanceof Boolean && o2 instanceof Boolean) {
			return !o1.equals(o2);
		}
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean gt(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean ge(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean lt(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Boolean le(Object o1, Object o2) {
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object getOne() {
		// No numeric one or zero exists for this field, so both identity methods return null.
		return null;
	}

	/// {@inheritDoc}
	@Override
	public Object getZero() {
		return null;
	}
}
