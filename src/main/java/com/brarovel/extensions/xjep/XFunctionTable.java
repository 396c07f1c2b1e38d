/*
 * Builds a function table that starts from the standard functions and adds symbolic extension
 * commands such as rewrite, compare, expand, simplify and substitution. The copy constructor
 * re-registers every entry of a given table, replacing Random and ThreadSafeRandom commands with
 * new DirtyRandom and DirtyThreadSafeRandom objects, and then adds the extension commands.
 * shallowCopy instead passes a copied map to a protected constructor, so the extension commands
 * are not added a second time. Each extension name is read from ExtMessages and paired with a
 * supplier that creates the command.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.polynomials.Coeffs;
import com.brarovel.extensions.polynomials.Compare;
import com.brarovel.extensions.polynomials.Expand;
import com.brarovel.extensions.polynomials.Simplify;
import com.brarovel.extensions.polynomials.SymbolicEquals;
import com.brarovel.extensions.rewrite.Rewrite;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Random;
import com.brarovel.jep.misc.threadsafeeval.ThreadSafeRandom;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.util.Map;

/**
 * Sub-class of {@link StandardFunctionTable} which
 * uses {@link DirtyRandom} versions of the random functions.
 * 
 * Also adds some of the commands in the {@link com.brarovel.extensions } extensions
 *
 */
public class XFunctionTable extends StandardFunctionTable {

    private static final long serialVersionUID = 400L;

    /**
     * Constructor
     */
    public XFunctionTable() {
        super();
        addXFunctions();
    }

    /**
     * Copy constructor
     * @param ft - the function table to copy
     */
    public XFunctionTable(FunctionTable ft) {
    	super();
    	// Every entry of ft is re-added under its own key; only the two random types get a fresh
    	// object, and all other commands are shared as the same instance.
    	for (Map.Entry<String, PostfixMathCommandI> xx : ft.entrySet()) {
    		if (xx.getValue() instanceof Random) {
    			addFunction(xx.getKey(),new DirtyRandom());
    		} else if (xx.getValue() instanceof ThreadSafeRandom) {
    			addFunction(xx.getKey(),new DirtyThreadSafeRandom());
    		} else {
    			addFunction(xx.getKey(), xx.getValue());
    		}
    	}
    	// Runs after the copy loop, so the extension commands are registered last.
    	addXFunctions();
    }


    // Used to implement shallowCopy and avoid double initialisation.
    protected XFunctionTable(Map<String, PostfixMathCommandI> map) {
    	// Leaves the map's entries as they are; addXFunctions is not called here.
    	super(map);
    }


    
    @Override
    public FunctionTable shallowCopy() {
    	Map<String, PostfixMathCommandI> map = threadSafeMapCopy();
    	return new XFunctionTable(map);
    }
    
    /**
     * Add the new commands not in the {@link StandardFunctionTable} 
     */
    protected void addXFunctions() {
    	// Each call passes a supplier rather than a finished command, so a command object is
    	// created only when the supplier is invoked.
    	addFunctionIfSet(ExtMessages.getString("XFunctionTable.rand"),
    			()->new DirtyRandom());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.clean"),
        		()->new Clean());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.eqn"),
        		()->new ExtractEqn(ExtractEqn.Type.TOP));
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.eval"),
        		()->new Eval());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.rewrite"),
        		()->new Rewrite());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.compare"),
        		()->new Compare(false));
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.expandcompare"),
        		()->new Compare(true));
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.symequals"),
        		()->new SymbolicEquals(false));
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.expand"),
        		()->new Expand());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.simplify"),
        		()->new Simplify());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.coeffs"),
        		()->new Coeffs());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.subst"),
        		()->new Subst());
        // substAll uses ExtractEqn's no-argument constructor, while eqn above passes Type.TOP.
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.substAll"),
        		()->new ExtractEqn());
        addFunctionIfSet(ExtMessages.getString("XFunctionTable.preprocess"),
        		()->new Preprocess());
        
    }

}
