package com.brarovel.jep;

import com.brarovel.jep.parser.Node;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Represents a variable in an expression.
 * Can be used to hold a value.
 * 
 */
public class Variable implements Serializable {

    /** 
     * Serial version id.
     */
    private static final long serialVersionUID = 300L;

    protected final String name;
    private Object value;
    private boolean isConstant = false;
    private boolean validValue = false;

    protected Variable(String name) {
        super();
        this.name = name;
        this.value = null;
        this.validValue = false;
    }

    /** 
     * Creates a variable with the given name and assigned value.
     * @param name the name of the variable
     * @param object the value
     */
    protected Variable(String name, Object object) {
        this.name = name;
        this.value = object;
        // A null initial value leaves the variable without a valid value.
        this.validValue = (object != null);
    }

    /** 
     * Creates a copy of the given variable.
     * @param var the variable being copied
     */
    protected Variable(Variable var) {
        this(var.getName(), var.getValue());
        // Constancy is applied only after the value is set, because the constructors assign
        // without the constant check. Validity follows from the value being non-null, and hooks
        // are not copied.
        setIsConstant(var.isConstant());
    }


    /** 
     * @return the name of the variable
     */
    public String getName() {
        return name;
    }

    /** 
     * @return true if the variable is constant
     */
    public boolean isConstant() {
        return isConstant;
    }

    /** 
     * Makes the variable a constant or not.
     * @param b true to make the variable a constant
     */
    public void setIsConstant(boolean b) {
        isConstant = b;
    }

    /** 
     * @return the current assigned value
     */
    public Object getValue() {
        return value;
    }

    /** 
     * @return true if the variable has a current assigned value
     */
    public boolean hasValidValue() {
        return validValue;
    }

    /** 
     * assigns a value to the variable.
     * @param object the value assigned.
     * @return true if the value is assigned
     * false if the variable is constant.
     */
    public boolean setValue(Object object) {
        // setValueRaw reports a rejection, so the result is inverted here: true means the value
        // was stored, and false means the variable is constant and kept its old value.
        if (setValueRaw(object)) {
            return false;
        }
        return true;
    }

    /** 
     * Sets the value unless the variable is a constant.
     * @param object the value
     * @return false normally, true if the variable is a constant
     */
    protected boolean setValueRaw(Object object) {
        if (isConstant) {
            return true;
        }
        // Any assignment, null included, marks the value valid. Only the constructors tie validity
        // to a non-null value.
        validValue = true;
        value = object;
        return false;
    }

    /** 
     * Used by {@link Node}s with hooks to retrieve values.
     */
    protected Node.HookKey[] keys = null;
    
    /** 
     * Used by {@link Node}s with hooks to store values.
     */
    protected Object[] keyVals = null;
    
    /** 
     * returns the index of the hook, -1 if it doesn't exist
     * @param key the hook key to search for
     * @return the index
     */
    private int getHookIndex(Node.HookKey key) {
        if (keys == null) {
            return -1;
        }
        for (int i = 0; i < keys.length; ++i) {
            // Keys are matched by identity rather than equals, so only the same HookKey instance
            // finds its slot.
            if (keys[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** 
     * Retrieves a hook value from the variable
     * @param key of the hook to retieve
     * @return the object or null if the object doesn't exist
     */
    public Object getHook(Node.HookKey key) {
        int index = getHookIndex(key);
        if (index < 0) {
            // A stored null value cannot be told apart from a missing key here.
            return null;
        }
        return keyVals[index];
    }

    /** 
     * Sets a hook value in the variable. Returns the previous value (if any).
     * @param key the key
     * @param value the value
     * @return the previous value of the object or null
     */
    public Object setHook(Node.HookKey key, Object value) {
        if (keys == null) {
            keys = new Node.HookKey[1];
            keyVals = new Object[1];
            keys[0] = key;
            keyVals[0] = value;
            return null;
        }
        int index = getHookIndex(key);
        if (index >= 0) {
            Object old = keyVals[index];
            keyVals[index] = value;
            return old;
        }

        Node.HookKey[] oldkeys = keys;
        Object[] oldvals = keyVals;

        int oldlen = oldkeys.length;

        // keys and keyVals are parallel arrays of equal length. Each new key grows both by one and
        // goes at the end.
        keys = new Node.HookKey[oldlen+1];
        keyVals = new Object[oldlen+1];
        System.arraycopy(oldkeys, 0, keys, 0, oldlen);
        System.arraycopy(oldvals, 0, keyVals, 0, oldlen);

        keys[oldlen] = key;
        keyVals[oldlen] = value;

        return null;
    }

    /** 
     * @return a collection of all hook keys
     */
    public Collection<Node.HookKey> hookKeys() {
        if (keys == null) return Collections.emptyList();
        // The list is fixed-size and backed by the current keys array. Adding or removing a hook
        // replaces that array, so an earlier list does not see the change.
        return Arrays.asList(keys );
    }


    /** 
     * removes a hook value from the variable
     * @param key the hooks key
     * @return the previous value
     */
    public Object removeHook(Node.HookKey key) {
        if (keys == null) {
            return null;
        }

        int index = getHookIndex(key);
        if (index < 0) {
            return null;
        }

        Object res = keyVals[index];

        Node.HookKey[] oldkeys = keys;
        Object[] oldvals = keyVals;

        int oldlen = oldkeys.length;
        
        // Removing the only hook resets both arrays to null, so a null keys array always means
        // there are no hooks, never an empty array.
        if (oldlen==1) {
            keys=null;
            keyVals=null;
            return res;
        }

        keys = new Node.HookKey[oldlen-1];
        keyVals = new Object[oldlen-1];
        // Example: with four hooks and index 1, one entry is copied from before the index and
        // 4-1-1 = 2 entries from after it.
        System.arraycopy(oldkeys, 0, keys, 0, index);
        System.arraycopy(oldvals, 0, keyVals, 0, index);
        System.arraycopy(oldkeys, index+1, keys, index, oldlen-index-1);
        System.arraycopy(oldvals, index+1, keyVals, index, oldlen-index-1);

        return res;
    }

    public String toString() {
        // A missing or null value prints the null form, even for a constant.
        if (!hasValidValue() || getValue()==null) {
            return MessageFormat.format(JepMessages.getString("Variable.ToStringNullValue"), getName());
        }
        if (isConstant) {
            return MessageFormat.format(JepMessages.getString("Variable.ToStringConstant"), getName(), getValue().toString());
        }
        return MessageFormat.format(JepMessages.getString("Variable.ToString"), getName(), getValue().toString());
    }

    /**
     * Sets whether or not the value of the variable has been set, or is valid.
     * @param val true if the value is set false otherwise
     */
    public void setValidValue(boolean val) {
        // Constants keep their validity flag, so this call has no effect on them.
        if (!isConstant()) {
            validValue = val;
        }
    }

}
