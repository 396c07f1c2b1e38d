package com.brarovel.jep.misc;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;

import java.util.Collection;
import java.util.Set;

/**
 * Decorates an existing VariableTable.  If created as a simple constructor then
 * all data is stored on the parent from the superclass.  If constructed as a decorator
 * class then all data is stored and fetch from the stored VariableTable.
 */
public class DecoratingVariableTable extends VariableTable 
{
    private static final long serialVersionUID = 300L;

    /**
     * When non-null, every delegating method below goes to base and the inherited storage is left
     * unused; when null, the inherited VariableTable holds the data.
     */
    private final VariableTable base;
    
    protected DecoratingVariableTable() {
        super();
        base = null;
    }

    protected DecoratingVariableTable(VariableTable tbl) {
        // tbl goes only to the VariableTable constructor and is not kept as a base, so all methods
        // act on the inherited storage.
        super(tbl);
        base = null;
    }
    
    /**
     * The implicit super() still builds this table's own storage, which stays empty while base is
     * set; flag only tells this constructor apart from the one above.
     */
    protected DecoratingVariableTable(VariableTable tbl, boolean flag) {
        base = tbl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable addVariable(String name) {
        return base!=null ? base.addVariable(name) : super.addVariable(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable addVariable(String name, Object val) throws JepException {
        return base!=null ? base.addVariable(name,val) : super.addVariable(name,val);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable addConstant(String name, Object val) throws JepException {
        return base!=null ? base.addConstant(name,val) : super.addConstant(name,val);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable getVariable(String name) {
        return base!=null ? base.getVariable(name) : super.getVariable(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable remove(String name) {
        return base!=null ? base.remove(name) : super.remove(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        if (base!=null) base.clear(); else super.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return base!=null ? base.isEmpty() : super.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Variable> getVariables() {
        return base!=null ? base.getVariables() : super.getVariables();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Variable remove(Variable var) {
        return base!=null ? base.remove(var) : super.remove(var);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(String key) {
        return base!=null ? base.containsKey(key) : super.containsKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsVariable(Variable vbl) {
        return base!=null ? base.containsVariable(vbl) : super.containsVariable(vbl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNonConstants() {
        if (base!=null) base.removeNonConstants(); else super.removeNonConstants();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVariableFactory(VariableFactory vf) {
        // The factory is set on whichever table actually stores the variables, so variables
        // created through either path use it.
        if (base!=null) base.setVariableFactory(vf); else super.setVariableFactory(vf);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VariableFactory getVariableFactory() {
        return base!=null ? base.getVariableFactory() : super.getVariableFactory();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> keySet() {
        // Returns the base table's own key set when decorating, not one held by this table.
        return base!=null ? base.keySet() : super.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Variable> values() {
        return base!=null ? base.values() : super.values();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return base!=null ? base.size() : super.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // When decorating, the text shows the base table's contents, since this table's own
        // storage is empty.
        return base!=null ? base.toString() : super.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyConstantsFrom(VariableTable vt) {
        super.copyConstantsFrom(vt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyVariablesFrom(VariableTable vt) {
        if (base!=null) base.copyVariablesFrom(vt); else super.copyVariablesFrom(vt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearValues() {
    	if (base!=null) base.clearValues(); else super.clearValues(); 
    }
    
    /**
     * @return the base VariableTable that is being decorated or null if there is none
     * 
     */
    public VariableTable getBase() {
        return base;
    }

    /**
     * @return the JepComponent
     */
    @Override
    public JepComponent getLightWeightInstance() {
        // Mirrors the construction mode: a decorator stays a decorator over a light-weight base,
        // while a plain table becomes a fresh empty one.
        return base!=null 
                ? new DecoratingVariableTable((VariableTable) base.getLightWeightInstance(),false)
                : new DecoratingVariableTable();
    }
    
    @Override
    public void init(Jep j) {
        // Both parts are initialised because the inherited storage exists even in decorator mode.
        // The base goes first: super.init sets the factory through setVariableFactory, which
        // is passed on to the base and would stop a StandardVariableTable adding its constants.
        if (base!=null) base.init(j);
        super.init(j);
    }
}
