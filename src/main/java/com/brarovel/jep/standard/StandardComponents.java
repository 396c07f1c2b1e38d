package com.brarovel.jep.standard;

import java.util.function.Supplier;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.Parser;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.StandardParser;

/** Class that bundles together all the standard components.
 * 
 */
public class StandardComponents extends ComponentSet {

	/** Create a ComponentSet with all components defined. */
	public StandardComponents() {
		// The order matters: varFac must be set before the variable table, which is built from it.
		numFac = createDefaultNumberFactory();
		varFac = createDefaultVariableFactory();
		nodeFac = createDefaultNodeFactory();
		funTab = createDefaultFunctionTable();
		// This uses the varFac created just above, so a later call to setVariableFactory does not
		// change which factory this table was built with.
		varTab = createDefaultVariableTable(varFac);
		opTab = createDefaultOperatorTable();
		parser = createDefaultParser();
		evaluator = createDefaultEvaluator();
		pv = createDefaultPrintVisitor();
	}
	
	/** Create a ComponentSet with all components defined.
	 * Any null components are replaced with default values. 
	 * @param j The Jep to start from
	 */
	public StandardComponents(Jep j) {
		// Only the components that are still null after super(j) are replaced below; anything
		// already set is kept.
		super(j);
		if(numFac==null)
			numFac = createDefaultNumberFactory();
		if(varFac==null)
			varFac = createDefaultVariableFactory();
		if (nodeFac==null)
			nodeFac = createDefaultNodeFactory();
		if (funTab==null)
			funTab = createDefaultFunctionTable();
		if (varTab==null)
			varTab = createDefaultVariableTable(varFac);
		if (opTab==null)
			opTab = createDefaultOperatorTable();
		if (parser==null)
			parser = createDefaultParser();
		if (evaluator==null)
			evaluator = createDefaultEvaluator();
		if (pv==null)
			pv = createDefaultPrintVisitor();
	}
	
	/** Create a ComponentSet by selectively replacing components.
	 * Mainly for example only!
	 * @param components the components to use, other values are defaults. 
	 */
	public StandardComponents(JepComponent... components) {
		// static methods for creating defaults components
		Supplier<NumberFactory> nfs = StandardComponents::createDefaultNumberFactory;
		Supplier<VariableFactory> vfs = StandardComponents::createDefaultVariableFactory;
		Supplier<NodeFactory> nodefs = StandardComponents::createDefaultNodeFactory;
		Supplier<FunctionTable> fts = StandardComponents::createDefaultFunctionTable;
		Supplier<OperatorTableI> ots = StandardComponents::createDefaultOperatorTable;
		Supplier<Evaluator> evs = StandardComponents::createDefaultEvaluator;
		Supplier<Parser> ps = StandardComponents::createDefaultParser;
		Supplier<PrintVisitor> pvs = StandardComponents::createDefaultPrintVisitor;
		// Each component type is looked up among the arguments, and the matching default supplier
		// is the fallback.
		NumberFactory nf = findOrElse(components, NumberFactory.class, nfs);
		setNumberFactory(nf);
		
		// This must be resolved before the VariableTable, whose default is built from it.
		VariableFactory vf = findOrElse(components, VariableFactory.class, vfs);
		setVariableFactory(vf);
		
		NodeFactory nodef = findOrElse(components, NodeFactory.class, nodefs);
		setNodeFactory(nodef);
		
		// need the VariableFactory to build the default variable table
		VariableTable vt = findOrElse(components, VariableTable.class, () -> createDefaultVariableTable(vf));
		setVariableTable(vt);
		
		FunctionTable ft = findOrElse(components, FunctionTable.class, fts);
		setFunctionTable(ft);
		
		OperatorTableI ot = findOrElse(components, OperatorTableI.class, ots);
		setOperatorTable(ot);
		
		Evaluator ev = findOrElse(components, Evaluator.class, evs);
		setEvaluator(ev);
		
		Parser p = findOrElse(components, Parser.class, ps);
		setParser(p);
		
		PrintVisitor pv = findOrElse(components, PrintVisitor.class, pvs);
		setPrintVisitor(pv);
	}
	
	/** create a default NumberFactory.
	 * @return the default NumberFactory.
	 */
	public static NumberFactory createDefaultNumberFactory() {return new DoubleNumberFactory();}
	
	/** create a default VariableFactory.
	 * @return the default VariableFactory.
	 */
	public static VariableFactory createDefaultVariableFactory() {return new VariableFactory();}

	/** create a default NodeFactory.
	 * @return the default NodeFactory.
	 */
	public static NodeFactory createDefaultNodeFactory() {return new NodeFactory();}
	
	/** create a default FunctionTable.
	 * @return the default FunctionTable.
	 */
	public static FunctionTable createDefaultFunctionTable() {return new StandardFunctionTable();}
	
	/** create a default VariableTable.
	 * @param vf The VariableFactory to use to create variables in the table.
	 * @return the default VariableTable.
	 */
	public static VariableTable createDefaultVariableTable(VariableFactory vf) {return new StandardVariableTable(vf);}
	
	/** create a default OperatorTable.
	 * @return the default OperatorTable.
	 */
	public static OperatorTableI createDefaultOperatorTable() {return new StandardOperatorTable2();}
	
	/** create a default Parser.
	 * @return the default Parser.
	 */
	public static Parser createDefaultParser() {return new StandardParser();}
	
	/** create a default Evaluator.
	 * @return the default Evaluator.
	 */
	public static Evaluator createDefaultEvaluator() {return new FastEvaluator();}
	
	/** create a default PrintVisitor.
	 * @return the default PrintVisitor.
	 */
	public static PrintVisitor createDefaultPrintVisitor() {return new PrintVisitor();}

}
