package com.brarovel.jep.misc.boundvariable;

import java.lang.reflect.Field;

/**
 * Variable delegation to a member on a class.
 *
 */
public class FieldVariableBinding implements VariableBinding {
	
	private static final long serialVersionUID = 350L;

	/* the object of the field */
	protected final Object obj;

	/* The name of the field */
	protected final String fieldName;

	/* The actual field */
	protected Field field;
	
	/** Delegate to the given field name on the given object.
	 * 
	 * @param obj - the object containing the field 
	 * @param fieldName - the name of the field
	 * @throws SecurityException 
	 * @throws NoSuchFieldException 
	 */
	public FieldVariableBinding(Object obj, String fieldName) 
	throws SecurityException, NoSuchFieldException {
		this.obj=obj;
		this.fieldName = fieldName;
		Class<?> cls = obj.getClass();
		// getField finds only public fields, including inherited ones; a null obj throws
		// NullPointerException here.
		field = cls.getField(fieldName);
	}

	/** Delegate to the given field on the given object.
	 * 
	 * @param obj - the object containing the field 
	 * @param field - the field
	 */
	public FieldVariableBinding(Object obj, Field field) {
		this.obj=obj;
		this.field = field;
		this.fieldName = field.getName();
	}
	
	
	/** 
	 * Use {@link Field#get} to get the value from {@link #obj} using {@link #field}.
	 * @see Field#get(Object)
	 * @return getting the value using a field.
	 */
	@Override
	public Object getValue() 
	throws IllegalArgumentException, IllegalAccessException {
		// Each call reads the field's current value; nothing is cached.
		Object val = field.get(obj);
		return val;
	}

	
	/**
	 * Use {@link Field#set} to set the value on {@link #obj} using {@link #field}.
	 * @see Field#set(Object, Object)
	 */
	@Override
	public void setValue(Object value) throws IllegalArgumentException,
			IllegalAccessException {
		field.set(obj, value);
	}

}
