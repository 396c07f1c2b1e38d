package com.brarovel.jep;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * A table that maps names to PostfixMathCommands.
 * keys are CASE-SENSITIVE
 */

public class FunctionTable implements JepComponent
{
private static final long serialVersionUID = 1L;
	
	/**
	 * Key value maping between function names and PostfixMathCommandI objects
	 */
    protected final Map<String,PostfixMathCommandI> table;

    /**
     * Default Constructor.
     */
    public FunctionTable() {
        table = new HashMap<String,PostfixMathCommandI>();
    }

    /**
     * Constructor used by {@link #shallowCopy()}
     * 
     * @param oldMap the thread-safe map
     */
    protected FunctionTable(Map<String,PostfixMathCommandI> oldMap) {
    	// The given map becomes the table's storage directly, with no copy.
    	table = oldMap;
    }
    
    /** {@inheritDoc} */
    @Override
    public void init(Jep jep) {
    	// Only functions implementing JepComponent receive the Jep instance.
    	for(PostfixMathCommandI pfmc:table.values()) {
    		if(pfmc instanceof JepComponent)
    			((JepComponent)pfmc).init(jep);
    	}
    }
    
    /**
	 * Copies the functions from the given the function table to this function table.
	 *
	 * @param ft 	The FunctionTable to copy from
	 */
	public void copyFunctionsFrom(FunctionTable ft) {
		// The source table's JepComponent functions arrive as lightweight instances. addFunction
		// then renames each one to its key, and entries with an existing name replace the old
		// function.
		Map<String,PostfixMathCommandI> map = ft.threadSafeMapCopy();
		for(Map.Entry<String,PostfixMathCommandI> ele:map.entrySet()){
			addFunction(ele.getKey(),ele.getValue());
		}
	}

	 
    /**
     * Retrieve the function associated with the name.
     *
     * @param name Name of the function to be retrieved
     * @return The PostfixMathCommand object. Null is returned if the name is not found.
     */
    public PostfixMathCommandI getFunction(String name)
    {
        return table.get(name);
    }

    /**
     * Associates the specified function object with the specified name.
     * Also sets the name property of the PostfixMathCommand object
     *
     * @param name Hash table key of this function. CASE-SENSITIVE.
     * @param pfmc Function Object to be added.
     * @return the previous value associated with the name, or null
     */

    public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc) {
      // A null function may be stored. containsKey then returns true while getFunction returns
      // null.
      if(pfmc!=null) pfmc.setName(name);
      return table.put(name,pfmc);  // replace old
    }

    /**
     * Adds a function only if its name is set: not null, not empty and not the '!key!' text
     * that the message bundles give for a missing key. The function is only built if it is added.
     *
     * @param name the name of the function, usually from a message bundle
     * @param supplier builds the function
     * @return the function added, or null if the name is not set
     */
    public PostfixMathCommandI addFunctionIfSet(String name, Supplier<? extends PostfixMathCommandI> supplier) {
    	if(name==null || name.isEmpty() || (name.length()>1 && name.startsWith("!") && name.endsWith("!")))
    		return null;
    	PostfixMathCommandI pfmc = supplier.get();
    	addFunction(name, pfmc);
    	return pfmc;
    }
    
    /**
	 * Removes all mappings from this table.
	 *
	 */
	public void clear() {
		table.clear();
	}

	/**
	 * Returns a collection view of the mappings contained in this FunctionTable.
	 *
	 * @return Set all the mappings in the table
	 */
	public Set<Map.Entry<String,PostfixMathCommandI>> entrySet() {
		// This is a live view, so changes through it write through to the table.
		return table.entrySet();
	}
	
	/**
	 * Returns true if this table contains no mappings.
	 *
	 * @return true iff the map contains no mappings
	 */
	public boolean isEmpty() {
		return table.isEmpty();
	}

	/**
	 * Returns a set view of the keys contained in this table.
	 *
	 * @return Set view of the keys contained in this table.
	 */
	public Set<String> keySet() {
        	return table.keySet();
	}

	/**
	 * Returns the number of key-value mappings in this table.
	 *
	 * @return Number of key-value mappings.
	 */
	public int size() {
		return table.size();
	}

	/**
	 * Returns a collection view of the values contained in this map.
	 *
	 * @return Collection view of the values contained in this map.
	 */
	public Collection<PostfixMathCommandI> values() {
		return table.values();
	}

	/**
	 * Returns true if this table contains a mapping for the specified key.
	 *
	 * @param key key whose presence in this table is to be tested. CASE-SENSITIVE 
	 * @return true if this table contains a mapping for the specified key
	 */
	public boolean containsKey(String key) {
		return table.containsKey(key);
	}

	/**
	 * Returns true if this table maps one or more keys to the
	 * specified value.
	 *
	 * @param value value whose presence in this table is to be tested.
	 * @return true if this table maps one or more keys to the
	 *		specified value.
	 */
	public boolean containsValue(PostfixMathCommandI value) {
		return table.containsValue(value);
	}

	/**
	 * Removes the mapping for this key from this table if present. CASE-SENSITIVE
	 *
	 * @param key whose mapping is to be removed from the map
	 * @return previous value associated with specified key, or null
	 *			if there as no mapping for key.
	 */
	public PostfixMathCommandI remove(String key) {
		return table.remove(key);
	}
	
	/*  (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		// A shallow copy is returned, with lightweight instances of JepComponent functions.
		return shallowCopy();
	}
	
	/** 
	 * Returns a copy of the function table with all JepComponent objects replaced by
	 * thread-safe lightweight instances.
	 * 
	 *  Thread-safe light weight versions can be obtained but calling
	 *  getLightWeightInstance() on an object.
	 * @return the copy of the map
	 */
	public Map<String,PostfixMathCommandI> threadSafeMapCopy() {
		Map<String,PostfixMathCommandI> tbl = new HashMap<String, PostfixMathCommandI>();
		for(Map.Entry<String, PostfixMathCommandI> ent:table.entrySet()) {
			PostfixMathCommandI pfmc = ent.getValue();
			if(pfmc instanceof JepComponent) {
				// This assumes each lightweight instance of a JepComponent function is also a
				// PostfixMathCommandI.
				tbl.put(ent.getKey(), (PostfixMathCommandI) ((JepComponent)pfmc).getLightWeightInstance());
			} else {
				tbl.put(ent.getKey(),pfmc);
			}
		}
		return tbl; 
	}
	
	/**
	 * A new FunctionTable backed by {@link #threadSafeMapCopy()}, in which all
	 * JepComponent functions are replaced by their lightweight instances.
	 * @return the new FunctionTable
	 */
	public FunctionTable shallowCopy() {
		// The copy has its own map, so adding or removing names does not affect this table.
		// Functions that are not JepComponents are the same objects in both.
		Map<String, PostfixMathCommandI> newMap = threadSafeMapCopy();
		FunctionTable ft = new FunctionTable(newMap);
		return ft;
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder(JepMessages.getString("FunctionTable.ListStart")); //$NON-NLS-1$
    	int n = 0;
    	// The names are sorted into natural String order, which is case-sensitive, so the listing
    	// does not depend on HashMap order.
    	for(String fname:new TreeSet<String>(table.keySet())) {
    		// The separator goes before every name except the first.
    		if(n++!=0)
    			sb.append(JepMessages.getString("FunctionTable.ListSeparator")); //$NON-NLS-1$
    		sb.append(fname);
    	}
    	sb.append(JepMessages.getString("FunctionTable.ListEnd")); //$NON-NLS-1$
    	return sb.toString();
    }
    
	
}
