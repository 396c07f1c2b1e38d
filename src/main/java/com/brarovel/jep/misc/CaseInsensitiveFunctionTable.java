package com.brarovel.jep.misc;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.Map;

/**
 * {@link FunctionTable} where functions are not case sensitive.
 * All functions are looked up and added using their lower-case
 * names, and when adding functions the {@link PostfixMathCommandI#setName(String)}
 * method is called with the name supplied.  This may be different
 * from the identifier used to find or look up the function.
 * 
 */
public class CaseInsensitiveFunctionTable extends FunctionTable {

    private static final long serialVersionUID = 300L;

    public CaseInsensitiveFunctionTable() {
        super();
    }

    protected CaseInsensitiveFunctionTable(Map<String, PostfixMathCommandI> tbl) {
        super(tbl);
    }

    @Override
    public PostfixMathCommandI getFunction(String name) {
        // Lookups must lower-case too, or they would miss the keys stored by addFunction.
        return table.get(name.toLowerCase());
    }

    @Override
    public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc) {
        // The caller's spelling, not the lower-cased key, is given to the command as its name.
        if (pfmc != null)
            pfmc.setName(name);
        // Names differing only by case collide: adding "Sin" after "sin" replaces the earlier
        // command and returns it.
        return table.put(name.toLowerCase(), pfmc);
    }

    @Override
    public boolean containsKey(String key) {
        return super.containsKey(key.toLowerCase());
    }

    @Override
    public FunctionTable shallowCopy() {
        // Builds the subclass so the copy stays case-insensitive.
        Map<String, PostfixMathCommandI> newMap = threadSafeMapCopy();
        return new CaseInsensitiveFunctionTable(newMap);
    }

}
