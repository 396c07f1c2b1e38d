package com.brarovel.jep;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A set of {@code JepComponents} used to build a complete Jep object.
 * 
 * The base set of components are the following:
 * <ul>
 * <li>{@link NumberFactory}</li>
 * <li>{@link VariableFactory}</li>
 * <li>{@link NodeFactory}</li>
 * <li>{@link VariableTable}</li>
 * <li>{@link FunctionTable}</li>
 * <li>{@link OperatorTableI}</li>
 * <li>{@link Parser}</li>
 * <li>{@link Evaluator}</li>
 * <li>{@link PrintVisitor}</li>
 * </ul>
 * 
 * Any other components are kept in the {@code auxComps} field.
 */
public class ComponentSet {


    protected NumberFactory numFac;
    protected VariableFactory varFac;
    protected NodeFactory nodeFac;
    protected VariableTable varTab;
    protected FunctionTable funTab;
    protected OperatorTableI opTab;
    protected Parser parser;
    protected Evaluator evaluator;
    protected PrintVisitor pv;
    /**
     * Starts as an empty array rather than null, so copying and toArray work before anything is
     * added.
     */
    protected JepComponent[] auxComps = new JepComponent[0];


    public ComponentSet() {
    }


    public ComponentSet(Jep j) {
	this.numFac = j.getNumberFactory();
	this.varFac = j.getVariableFactory();
	this.nodeFac = j.getNodeFactory();
	this.varTab = j.getVariableTable();
	this.funTab = j.getFunctionTable();
	this.opTab = j.getOperatorTable();
	this.parser = j.getParser();
	this.evaluator = j.getEvaluator();
	this.pv = j.getPrintVisitor();

	List<JepComponent> list  = j.getAdditionalComponents();
	auxComps = list.toArray(auxComps);
    }

    public ComponentSet(JepComponent[] components) {
	addComponents(components);
    }

    /**
     * Each component fills the first slot whose type it matches, and a later component of the same
     * type replaces an earlier one. Anything unmatched is appended to auxComps.
     */
    public void addComponents(JepComponent[] components) {
	for(JepComponent comp: components) {
	    if(comp instanceof NumberFactory) {
		this.numFac = (NumberFactory) comp;
	    } else if (comp instanceof VariableFactory) {
		this.varFac = (VariableFactory) comp;
	    } else if (comp instanceof NodeFactory) {
		this.nodeFac = (NodeFactory) comp;
	    } else if (comp instanceof VariableTable) {
		this.varTab = (VariableTable) comp;
	    } else if (comp instanceof FunctionTable) {
		this.funTab = (FunctionTable) comp;
	    } else if (comp instanceof OperatorTableI) {
		this.opTab = (OperatorTableI) comp;
	    } else if (comp instanceof Parser) {
		this.parser = (Parser) comp;
	    } else if (comp instanceof Evaluator) {
		this.evaluator = (Evaluator) comp;
	    } else if (comp instanceof PrintVisitor) {
		this.pv = (PrintVisitor) comp;
            } else if(comp instanceof ComponentSubset) {
                // Subsets are flattened recursively, so their parts are placed as if passed
                // directly.
                addComponents(((ComponentSubset)comp).getParts());
	    } else {
		addAuxComponent(comp);
	    }
	}
    }

    /**
     * Return the ordered set of components.
     * The first components returned are the base components:
     * NumberFactory, VariableFactory, NodeFactory, VariableTable, FunctionTable,
     * OperatorTable, Parser, Evaluator and PrintVisitor
     * 
     * @return the base components followed by the additional components
     */
    public JepComponent[] getComponents() {
        // base always holds nine entries in fixed order, and unset slots are null.
        JepComponent[] base = getBaseComponents();
	JepComponent[] res = new JepComponent[base.length + auxComps.length];
	System.arraycopy(base, 0, res, 0, base.length);
	System.arraycopy(auxComps, 0, res, base.length, auxComps.length);
	return res;
    }

    /**
     * Return the base components:
     * NumberFactory, VariableFactory, NodeFactory, VariableTable, FunctionTable,
     * OperatorTable, Parser, Evaluator and PrintVisitor
     * 
     * @return the base components
     */
    public JepComponent[] getBaseComponents() {

        return new JepComponent[] { numFac, varFac, nodeFac, varTab, funTab,
                    opTab, parser, evaluator, pv };
    }

    /**
     * Return additional components that are a part of this component set.
     * The same as getAuxComps().
     * @return the additional components
     */
    public JepComponent[] getAuxComponents() {
	// Returns the field itself, so changes to the returned array change this set.
	return auxComps;
    }


    public NumberFactory getNumberFactory() {
	return numFac;
    }

    public NodeFactory getNodeFactory() {
	return nodeFac;
    }

    public VariableFactory getVariableFactory() {
	return varFac;
    }

    public VariableTable getVariableTable() {
	return varTab;
    }

    public FunctionTable getFunctionTable() {
	return funTab;
    }

    public OperatorTableI getOperatorTable() {
	return opTab;
    }

    public Parser getParser() {
	return parser;
    }

    public Evaluator getEvaluator() {
	return evaluator;
    }

    public PrintVisitor getPrintVisitor() {
	return pv;
    }

    public void setNodeFactory(NodeFactory nodeFac) {
	this.nodeFac = nodeFac;
    }

    public void setNumberFactory(NumberFactory numFac) {
	this.numFac = numFac;
    }

    public void setVariableFactory(VariableFactory varFac) {
	this.varFac = varFac;
    }

    public void setFunctionTable(FunctionTable funTab) {
	this.funTab = funTab;
    }

    public void setVariableTable(VariableTable varTab) {
	this.varTab = varTab;
    }


    public void setOperatorTable(OperatorTableI operatorTableI) {
	this.opTab = operatorTableI;
    }

    public void setEvaluator(Evaluator evaluator) {
	this.evaluator = evaluator;
    }

    public void setParser(Parser parser) {
	this.parser = parser;
    }

    public void setPrintVisitor(PrintVisitor pv) {
	this.pv = pv;
    }


    /**
     * Grows the array by one on each call and keeps the order of addition.
     */
    public void addAuxComponent(JepComponent comp) {
	JepComponent[] tmp = new JepComponent[auxComps.length+1];
	System.arraycopy(auxComps, 0, tmp, 0, auxComps.length);
	tmp[auxComps.length] = comp;

	auxComps = tmp;
    }

    public JepComponent[] getAuxComps() {
        return auxComps;
    }

    public void setAuxComps(JepComponent[] auxComps) {
        this.auxComps = auxComps;
    }


    /**
     * Returns the first replacement that is an instance of cl. Otherwise it returns the
     * lightweight instance of the supplied component. The orElse argument is evaluated eagerly, so
     * sup.get() always runs, even when a match is found.
     */
    protected static <T extends JepComponent> T findOrElse(JepComponent[] replacements, Class<T> cl, Supplier<T> sup) {
	return Stream.of(replacements)
		.filter(cl::isInstance)
		.map(cl::cast)
		.findFirst()
		.orElse(cl.cast(sup.get().getLightWeightInstance()));
    }


}
