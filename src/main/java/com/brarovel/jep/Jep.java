package com.brarovel.jep;

import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.StandardComponents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Provides access to all the components necessary to parse and evaluate
 * mathematical expressions. <br>
 *
 */
public class Jep implements Serializable {

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 301L;

    /** the number factory. */
    protected NumberFactory numFac;

    /** the variable factory. */
    protected VariableFactory varFac;

    /** the node factory. */
    protected NodeFactory nodeFac;

    /** the variable table. */
    protected VariableTable varTab;

    /** the function table. */
    protected FunctionTable funTab;

    /** the operator table. */
    protected OperatorTableI opTab;

    /** the print visitor. */
    protected PrintVisitor pv;

    /** the last parsed expression. */
    protected transient Node lastRootNode = null;

    /** the parser. */
    protected Parser parser;

    /** the evaluator. */
    protected Evaluator evaluator;

    /** non standard components. */
    protected final List<JepComponent> additionalComponents
    	= new ArrayList<>();

    /** implicit multiplication allowed?. */
    protected boolean implicitMul = true;
    /** Unregistered variables allowed?. */
    protected boolean allowUndeclared = true;
    /** Assignment allowed?. */
    protected boolean allowAssignment = true;

    /**
     * Default constructor. Creates a JEP instance with all the required standard
     * implementation components
     */
    public Jep() {
	// Uses the standard component set; any component it lacks is filled in by
	// addDefaultComponents.
	this(new StandardComponents());
    }

    /**
     * Creates a JEP instance with all the required
     * components given in the ComponentSet compSet.
     *
     * @param compSet non null component set
     */
    public Jep(ComponentSet compSet) {
	// Expands the set into its components and delegates, so defaults and initialization are
	// handled the same way as for an explicit list.
	this(compSet.getComponents());
    }

    /**
     * Create a new instance with a specified set of components. Any missing
     * required components will be supplied with defaults.
     *
     * @see #setComponent(JepComponent)
     * @param components the components to use
     */
    public Jep(JepComponent... components) {
	// Order matters: caller components are stored first so defaults only fill the gaps, and
	// reinitializeComponents must run last because it calls init on every required field and would
	// fail on any left null.
	for (JepComponent comp : components) {
	    setComponentInternal(comp);
	}
	addDefaultComponents();
	reinitializeComponents();
    }

    /**
     * Sets a particular JepComponent. This must be one of the required
     * components or an additional JepComponent. All components are
     * reinitialized afterwards.
     *
     * @param component one component
     * @see #reinitializeComponents()
     */
    public void setComponent(JepComponent component) {
	// Replaces the matching slot or appends an additional component, then re-runs init on every
	// component so cached cross references, such as NodeFactory's evaluator and variable table,
	// follow the change.
	setComponentInternal(component);
	reinitializeComponents();
    }

    /**
     * Sets several JepComponents. All components are reinitialized afterwards.
     *
     * @param components array of components
     * @see #reinitializeComponents()
     */
    public void setComponents(JepComponent... components) {
	// All components are stored before a single reinitialization, so init runs once, after every
	// slot has been updated.
	for (JepComponent comp : components) {
	    setComponentInternal(comp);
	}
	reinitializeComponents();
    }

    /**
     * Add any missing components as defaults.
     */
    protected void addDefaultComponents() {
	// Each required slot is filled only if it is still null, so components supplied by the caller
	// are never overwritten.
	if (numFac == null) {
	    setComponentInternal(StandardComponents.createDefaultNumberFactory());
	}

	if (varFac == null) {
	    setComponentInternal(StandardComponents.createDefaultVariableFactory());
	}

	if (nodeFac == null) {
	    setComponentInternal(StandardComponents.createDefaultNodeFactory());
	}

	if (funTab == null) {
	    setComponentInternal(StandardComponents.createDefaultFunctionTable());
	}

	// The default variable table is built with varFac, which is why the variable factory is
	// resolved above this check.
	if (varTab == null) {
	    setComponentInternal(StandardComponents.createDefaultVariableTable(varFac));
	}

	if (opTab == null) {
	    setComponentInternal(StandardComponents.createDefaultOperatorTable());
	}

	if (parser == null) {
	    setComponentInternal(StandardComponents.createDefaultParser());
	}

	if (evaluator == null) {
	    setComponentInternal(StandardComponents.createDefaultEvaluator());
	}

	if (pv == null) {
	    setComponentInternal(StandardComponents.createDefaultPrintVisitor());
	}
    }

    /**
     * Sets each of the components.
     * @param compSet contains required components
     */
    protected void setComponentsInternal(ComponentSet compSet) {
	// Unlike setComponents, this does not reinitialize the components.
	for (JepComponent comp : compSet.getComponents()) {
	    setComponentInternal(comp);
	}
    }

    /**
     * Sets a JepComponent, checking that it implements a required interface.
     * @param comp the component to set
     */
    protected void setComponentInternal(JepComponent comp) {
	// The first matching interface wins: an object implementing several required interfaces fills
	// only the earliest slot in this chain. A later component of the same kind replaces the
	// earlier one.
	if (comp instanceof NumberFactory) {
	    numFac = (NumberFactory) comp;
	} else if (comp instanceof VariableFactory) {
	    varFac = (VariableFactory) comp;
	} else if (comp instanceof NodeFactory) {
	    nodeFac = (NodeFactory) comp;
	} else if (comp instanceof VariableTable) {
	    varTab = (VariableTable) comp;
	} else if (comp instanceof FunctionTable) {
	    funTab = (FunctionTable) comp;
	} else if (comp instanceof OperatorTableI) {
	    opTab = (OperatorTableI) comp;
	} else if (comp instanceof Parser) {
	    parser = (Parser) comp;
	} else if (comp instanceof Evaluator) {
	    evaluator = (Evaluator) comp;
	} else if (comp instanceof PrintVisitor) {
	    pv = (PrintVisitor) comp;
	} else if (comp instanceof ComponentSubset) {
	    // A subset is unpacked recursively, so its parts land in their own slots or in the
	    // additional list.
	    for (JepComponent jc : ((ComponentSubset)comp).getParts()) {
		setComponentInternal(jc);
	    }
	} else if (comp != null){
	    additionalComponents.add(comp);
	}
    }

    /**
     * Reinitializes all the components.
     * This can be necessary after a de-serialization to
     * set the crossed reference between components.
     */
    public void reinitializeComponents() {
	// Every required field is dereferenced, so all of them must be non-null; after construction
	// addDefaultComponents guarantees this. Additional components are initialized after the
	// required ones.
	numFac.init(this);
	nodeFac.init(this);
	varFac.init(this);
	varTab.init(this);
	funTab.init(this);
	opTab.init(this);
	parser.init(this);
	evaluator.init(this);
	pv.init(this);
	for (JepComponent comp : additionalComponents) {
	    comp.init(this);
	}
    }

    /**
     * ReadObject method.
     * Ensures that all the components are initialized after deserialization.
     *
     * @param stream see ObjectInputStream
     * @throws IOException see ObjectInputStream
     * @throws ClassNotFoundException see ObjectInputStream
     */
    private void readObject(ObjectInputStream stream)
	    throws IOException, ClassNotFoundException
    {
	// lastRootNode is transient, so it is null after deserialization until the next parse. The
	// variable table is pointed at this instance's variable factory before init restores the
	// transient cross references in components such as NodeFactory.
	stream.defaultReadObject();
	varTab.setVariableFactory(varFac);
	reinitializeComponents();
    }

    /**
     * Returns the NumberFactory.
     * @return the NumberFactory
     */
    public NumberFactory getNumberFactory() {
	return this.numFac;
    }

    /**
     * Returns the NodeFactory.
     * @return the NodeFactory
     */
    public NodeFactory getNodeFactory() {
	return this.nodeFac;
    }

    /**
     * Returns the VariableFactory.
     * @return the VariableFactory
     */
    public VariableFactory getVariableFactory() {
	return this.varFac;
    }

    /**
     * Returns the FunctionTable.
     * @return the FunctionTable
     */
    public FunctionTable getFunctionTable() {
	return this.funTab;
    }

    /**
     * Returns the OperatorTable.
     * @return the OperatorTable
     */
    public OperatorTableI getOperatorTable() {
	return this.opTab;
    }

    /**
     * Returns the OperatorTable as an OperatorTable2, the class of the standard tables.
     * @return the OperatorTable
     * @throws ClassCastException if the table is not an OperatorTable2
     */
    public OperatorTable2 getOperatorTable2() {
	return (OperatorTable2) this.opTab;
    }

    /**
     * Returns the VariableTable.
     * @return the VariableTable
     */
    public VariableTable getVariableTable() {
	return this.varTab;
    }

    /**
     * Returns the Parser.
     * @return the Parser
     */
    public Parser getParser() {
	return this.parser;
    }

    /**
     * Returns the Evaluator.
     * @return the Evaluator
     */
    public Evaluator getEvaluator() {
	return this.evaluator;
    }

    /**
     * Returns the Print Visitor.
     * @return the PrintVisitor
     */
    public PrintVisitor getPrintVisitor() {
	return this.pv;
    }

    /**
     * Returns the list of non-standard/additional components.
     * @return the list of non-standard components
     */
    public List<JepComponent> getAdditionalComponents() {
	// The live list is returned, not a copy; components added to it directly are not initialized
	// until reinitializeComponents runs.
	return this.additionalComponents;
    }

    /**
     * Find the component that implements the interface cl.
     *
     * @param cl the required interface or class
     * @param <T> type of required interface
     * @return the implementation amongst additional components
     * @throws IllegalStateException whenever multiple components
     *  of class cl are found
     */
    public <T> T getAdditionalComponent(Class<T> cl) {
	// Matches subclasses and implementing classes too. Returns null when nothing matches and
	// throws when more than one component does.
	T res = null;
	for (JepComponent comp : additionalComponents) {
	    if (cl.isInstance(comp)) {
		if (res != null)
		    throw new IllegalStateException("Multiple components of class "+cl.getName()+" found");
		res = cl.cast(comp);
	    }
	}
	return res;
    }

    /**
     * Find the component that has the exact class cl.
     *
     * @param cl the required class
     * @param <T> type of the required class
     * @return the implementation amongst additional components
     * @throws IllegalStateException whenever multiple components
     *  of class cl are found
     */
    public <T> T getAdditionalComponentExact(Class<T> cl) {
	T res = null;
	for (JepComponent comp : additionalComponents) {
	    // Uses exact class equality, so subclasses of cl are not matched.
	    if (cl.equals(comp.getClass())) {
		if (res != null)
		    throw new IllegalStateException("Multiple components of class "+cl.getName()+" found");
		res = cl.cast(comp);
	    }
	}
	return res;
    }

    /**
     * Adds a variable to the variable table.
     *
     * @param name name of new variable
     * @return the variable returned by the variable table
     */
    public Variable addVariable(String name) {
	return varTab.addVariable(name);
    }

    /**
     * Adds a variable with the given name and value.
     *
     * @param name name of the variable
     * @param value value of the variable
     * @return the new Variable
     * @throws JepException on failure
     */
    public Variable addVariable(String name, Object value)
	    throws JepException
    {
	return varTab.addVariable(name, value);
    }

    /**
     * Same as addVariable but does not require
     * explicit exception handling.
     *
     * @param name name of the variable
     * @param value value of the variable
     * @return the new Variable (or null if failure to set)
     */
    public Variable setVariable(String name, Object value) {
	// Any JepException is swallowed and reported only as a null return.
	try {
	    return addVariable(name, value);
	} catch (JepException ignored) {
	    return null;
	}
    }

    /**
     * Adds a variable with a double value.
     *
     * @param name     The variables name.
     * @param value The variables value.
     * @return the new Variable
     * @throws JepException on failure
     */
    public Variable addVariable(String name, double value) throws JepException {
	// The value is boxed as a Double directly rather than going through the number factory.
	return addVariable(name, Double.valueOf(value));
    }

    /**
     * Adds a variable with a complex value.
     *
     * @param name     The variables name.
     * @param re  The variables real part.
     * @param im  The variables imaginary part.
     * @return the new Variable
     * @throws JepException on failure
     */
    public Variable addVariable(String name, double re, double im)
	    throws JepException
    {
	// Stored as a Complex regardless of the configured number factory.
	return varTab.addVariable(name, new Complex(re, im));
    }

    /**
     * Adds a constant.
     *
     * @param name     The constants name.
     * @param value The constants value.
     * @return the new Variable
     * @throws JepException on failure
     */
    public Variable addConstant(String name, Object value)
	    throws JepException
    {
	return varTab.addConstant(name, value);
    }

    /**
     * Adds a constant.
     *
     * @param name  The constants name.
     * @param value The constants value.
     * @return true if worked
     */
    public boolean tryAddConstant(String name, Object value) {
	// If the name already exists, nothing is changed and the result reports whether the existing
	// value equals the requested one. For example, an existing 2.0 with a request of 2.0 gives
	// true, and a request of 3.0 gives false.
	Variable var = varTab.getVariable(name);
	if (var != null) {
	    Object cur = var.getValue();
	    return value.equals(cur);
	}
	try {
	    varTab.addConstant(name, value);
	    return true;
	} catch (JepException ignored) {
	    return false;
	}
    }

    /**
     * Make variable but don't set value if variable already exists.
     * @param name name of new var
     * @param value the initial value to assign
     * @return an optional, empty if it already exists
     */
    public Optional<Variable> makeVariable(String name, Object value) {
	// Returns empty both when the name already exists and when adding fails, so the result does
	// not tell the two cases apart.
	Variable vbl = getVariable(name);
	if (vbl == null) {
	    try {
		vbl = addVariable(name, value);
		return Optional.of(vbl);
	    } catch (JepException ignored) {
	    }
	}
	return Optional.empty();
    }

    /**
     * Add standard constants 'pi' and 'e'.
     * @return true if worked
     */
    public boolean addStandardConstants() {
	try {
	    // The values go through the number factory, so their type follows the configured factory.
	    // This is not atomic: if pi is added but e fails, pi stays in the table and the method
	    // returns false.
	    varTab.addConstant("pi", numFac.createNumber(Math.PI));
	    varTab.addConstant("e", numFac.createNumber(Math.E));
	    return true;
	} catch (JepException ignored) {
	    return false;
	}
    }

    /**
     * Gets a Variable from the variable table.
     *
     * @param name The name of the Variable.
     * @return  The Variable object.
     */
    public Variable getVariable(String name) {
	return varTab.getVariable(name);
    }

    /**
     * Returns the value of a variable, null if it does not exist.
     * @param name the variable name
     * @return value the value of the variable
     */
    public Object getVariableValue(String name) {
	Variable var = varTab.getVariable(name);
	return var != null ? var.getValue() : null;
    }

    /**
     * Sets the value of a variable.
     * @param name name of the variable
     * @param value value to set variable to
     * @return true if successful
     */
    public boolean setVariableValue(String name, Object value) {
	// An unknown name returns false without creating a variable; otherwise the result is whatever
	// setValue reports.
	Variable var = varTab.getVariable(name);
	if (var == null)
	    return false;
	return var.setValue(value);
    }

    /**
     * Sets the preference to allow or disallow assignments statements.
     * @param value true to allow assignment (default)
     */
    public void setAllowAssignment(boolean value) {
	this.allowAssignment = value;
	// NOT_IN_PARSER on the assignment operator is set when assignment is disallowed
	opTab.getAssign().setFlag(Operator.NOT_IN_PARSER,!value);
	// All components are reinitialized after the operator flag changes, as with setComponent.
	reinitializeComponents();
    }

    /**
     * Is assignment allowed within the expression?
     *
     * @return true if allowed
     */
    public boolean getAllowAssignment() {
	return allowAssignment;
    }

    /**
     * Allow (default) or disallow undeclared variables.
     *
     * @param value true by default
     */
    public void setAllowUndeclared(boolean value) {
	// The value is only stored here. NodeFactory reads it each time it checks an undeclared name
	// during parsing, so no reinitialization is needed.
	this.allowUndeclared = value;
    }

    /**
     * Are undeclared variables allowed?
     *
     * @return true if allowed
     */
    public boolean getAllowUndeclared() {
	return allowUndeclared;
    }

    /**
     * Set to false to disable the assumption of multiplication if there is an omission.
     *
     * @param value the new value
     */
    public void setImplicitMul(boolean value) {
	// The value is only stored; no component is reinitialized.
	this.implicitMul = value;
    }

    /**
     * Returns the default value used when creating new anonymous undeclared variables.
     * Only relevant if undeclared variables are allowed.
     * @return the current default value
     */
    public Object getDefaultValue() {
	// Delegates to the variable factory, so replacing that factory also replaces the default
	// value.
	return varFac.getDefaultValue();
    }

    /**
     * Sets the default value used when creating new anonymous undeclared variables.
     * Only relevant if undeclared variables are allowed.
     * @param defaultValue the new default value
     */
    public void setDefaultValue(Object defaultValue) {
	varFac.setDefaultValue(defaultValue);
    }

    /**
     * Did we allow multiplication by ommission?
     *
     * @return true if allowed
     */
    public boolean getImplicitMul() {
	return implicitMul;
    }

    /**
     * Adds a postfixmathcommand to the evaluation mechanism.
     * @param name command name
     * @param pfmc implementation
     * @return the value returned by the function table
     */
    public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc) {
	return funTab.addFunction(name, pfmc);
    }

    /**
     * Returns the node at the root of the parse tree.
     *
     * @return the root node
     */
    public Node getLastRootNode() {
	return lastRootNode;
    }

    /**
     * Parses an expression from a reader.
     *
     * @param reader the reader to read from
     * @return the node at the root of the parse tree
     * @throws ParseException on parsing error
     */
    public Node parse(Reader reader) throws ParseException {
	// lastRootNode is updated only if parsing succeeds; on a ParseException the previous tree
	// stays in place for evaluate().
	lastRootNode = parser.parse(reader);
	return lastRootNode;
    }

    /**
     * Parses an expression from a string.
     *
     * @param str the string to parse
     * @return the node at the root of the parse tree
     * @throws ParseException on parsing error
     */
    public Node parse(String str) throws ParseException {
	// A null string is reported as a ParseException, so callers handle it like any other parse
	// failure.
	if (str == null) {
	    throw new ParseException(JepMessages.getString("Jep.NullString"));
	}
	return parse(new StringReader(str));
    }

    /**
     * Helper method for parsing continuous streams of text.
     * @param str string to be parsed
     */
    public void initMultiParse(String str) {
	// Multi-parse never touches lastRootNode, so nodes returned by continueParsing must be passed
	// to evaluate(Node) explicitly.
	parser.restart(new StringReader(str));
    }

    /**
     * Helper method for parsing continuous streams of text.
     * @param reader reader to read from
     */
    public void initMultiParse(Reader reader) {
	parser.restart(reader);
    }

    /**
     * Helper method for parsing continuous streams of text.
     * @return parsed node
     * @throws ParseException on parsing error
     */
    public Node continueParsing() throws ParseException {
	return parser.continueParse();
    }

    /**
     * Evaluates the last parsed expression and converts the result to a double.
     * @return the result as a double
     * @throws EvaluationException if evaluation fails
     */
    public double evaluateD() throws EvaluationException {
	// Numbers convert through doubleValue and booleans to 1.0 or 0.0. For example, Integer 3 gives
	// 3.0 and true gives 1.0; any other result type throws.
	Object result = evaluate(lastRootNode);
	if (result instanceof Number) {
	    return ((Number) result).doubleValue();
	}
	if (result instanceof Boolean) {
	    return ((Boolean) result) ? 1.0 : 0.0;
	}
	throw new EvaluationException(
		MessageFormat.format(
			JepMessages.getString("Jep.ResultCouldNotBeConvertedToDoubleType"), 
			String.valueOf(result)));

    }

    /**
     * Evaluates the last parsed expression.
     *
     * @return the result of the evaluation
     * @throws EvaluationException if evaluation fails
     */
    public Object evaluate() throws EvaluationException {
	return evaluate(lastRootNode);
    }

    /**
     * Evaluates a tree.
     *
     * @param node     the root node to evaluate
     * @return the result of the evaluation
     * @throws EvaluationException if evaluation fails
     */
    public Object evaluate(Node node) throws EvaluationException {
	// With no node given, the result is null instead of an exception.
	if (node != null) {
	    return evaluator.evaluate(node);
	}
	return null;
    }

    /**
     * Print tree - for information/debugging only.
     *
     * @param node the node to print from
     * @param out the printstream to print to
     */
    public void print(Node node, PrintStream out) {
	pv.print(node,out);
    }

    /**
     * Print tree - for information/debugging only.
     * Use {@link #toString(Node)} to obtain a string instead.
     * @param node node to be printed
     */
    public void print(Node node) {
	pv.print(node);
    }

    /**
     * Prints the root node.
     * Use {@link #rootNodeToString()} to obtain a string instead.
     */
    public void print() {
	pv.print(lastRootNode);
    }

    /**
     * Print tree - for information/debugging only.
     *
     * @param node node to print from
     * @param out the printstream to print to
     */
    public void println(Node node, PrintStream out) {
	pv.println(node, out);
    }

    /**
     * Print tree - for information/debugging only.
     * Use {@link #toString(Node)} to obtain a string instead.
     * @param node node to be printed
     */
    public void println(Node node) {
	pv.println(node);
    }

    /**
     * Print root node - for information/debugging only.
     * Use {@link #rootNodeToString()} to obtain a string instead.
     */
    public void println() {
	pv.println(lastRootNode);
    }

    /**
     * String version of the expression.
     * @param node the node to be printed
     * @return String equivalent to tree structure
     */
    public String toString(Node node) {
	return pv.toString(node);
    }

    /**
     * The parsed root node as a string.
     * @return the root node as a string
     */
    public String rootNodeToString() {
	return pv.toString(lastRootNode);
    }

}
