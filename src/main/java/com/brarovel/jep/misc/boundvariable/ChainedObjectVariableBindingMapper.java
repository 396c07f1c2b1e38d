package com.brarovel.jep.misc.boundvariable;

import java.util.HashMap;
import java.util.Map;

/** Variable delegation mapper based on a list of properties from the object names.
 * Each is separated by the string passed in the constructor.
 * So the initial name is looked up in the map, subsequent names are looked up in successive fields.
 * So for e.g. x.y.z the name x is looked up in the map, the name y is looked up 
 * as a field on the object referred to by x. The name z is looked up as a field
 * of y.
 * <p>
 * Example:
 * <pre>
 * ChainedObjectVariableBindingMapper vm = new ChainedObjectVariableBindingMapper("\\.");
 * vm.put("this", this);
 * vm.put("opts", options);
 * BoundVariableFactory bvf = new BoundVariableFactory(vm);
 * jep.setVariableFactory(bvf);
 * jep.parse("opts.debug > 2");
 * </pre>
 *
 */
public class ChainedObjectVariableBindingMapper implements VariableBindingMapper {
	private static final long serialVersionUID = 350L;

	/** delimiter used to split the names */
	final String sep;
	
	/** Map containing the definitions */
	final Map<String,Object> baseObjects = new HashMap<String,Object>();

	/** Create an ChainedObjectVariableBindingMapper which looks up variables like a chain of property descriptors using sep
	 * to split the names.
	 * 
	 * @param sep regular expression delimiter used to split variable names
	 */
	public ChainedObjectVariableBindingMapper(String sep) {
		this.sep = sep;
	}
	
	/**
	 * Add a base name definition.
	 * 
	 * @param name the initial name
	 * @param o the object associated with this name.
	 * @return The previous value (possibly null).
	 */
	public Object put(String name, Object o) {
		return baseObjects.put(name, o);
	}

	@Override
	public VariableBinding mapVariableName(String s) {
		// sep is a regular expression, e.g. "\\." for a literal dot; a limit of -1 keeps trailing
		// empty parts, so "x." gives ["x", ""].
		String[] parts = s.split(sep,-1);
		// A name without a separator is not mapped, and null is returned.
		if (parts.length<2) return null;		
		
		Object o = baseObjects.get(parts[0]);
		// Any failure returns null, so the variable is created unbound: an unknown base name (o is
		// null), a missing or non-public field, or an empty part.
		try {
			int pos = 1;
			// Every part except the last is resolved to an object; the last part becomes the bound
			// field.
			while(pos<parts.length-1) {
				o = o.getClass().getField(parts[pos]).get(o);
				++pos;
			}
			return new FieldVariableBinding(o,parts[pos]);
		} catch(Exception e) {
			return null;
		}
	}

}
