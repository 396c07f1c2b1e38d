/*
 * Builds an interactive console for the extended expression library on top of FieldConsole.
 * initialise picks a matrix factory and matrix field for the current number type, stacks matrix,
 * Java-style, assignment and chaining operator tables, configures a parser that accepts lists and
 * ranges, and assembles an MDJep with differentiation, tree utilities and polynomial creation.
 * processEquation then takes each parsed command through preprocessing, cleaning, overload
 * resolution and evaluation. The mfact/mfield pair set by initialise is shared by the statistical
 * functions, setIndexShift and the list processor, so initialise must run before them. Evaluator
 * changes go through setEvaluator, which keeps structured commands working and rewires chaining
 * for monitoring.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.MonitoringChainingOp;
import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DPolynomialCreator;
import com.brarovel.extensions.djep.DPrintVisitor;
import com.brarovel.extensions.djep.DVariableFactory;
import com.brarovel.extensions.djep.DVariableTable;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.functions.FieldFactorial;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BigIntegerField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexFieldWithRealOrder;
import com.brarovel.extensions.field.implementations.ExactIntegerField;
import com.brarovel.extensions.field.implementations.FixedPointField;
import com.brarovel.extensions.field.implementations.RationalDivisionPrintRule;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.lambda.MatrixListProcessor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.extensions.matrix.dictionary.MatrixDictComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.matrixdiff.MDJep;
import com.brarovel.extensions.matrixdiff.MatrixDifferentiationVisitor;
import com.brarovel.extensions.rewrite.RewriteRuleI;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.rewrite.matrix.AddVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.CrossProductRule;
import com.brarovel.extensions.rewrite.matrix.DotProductRule;
import com.brarovel.extensions.rewrite.matrix.MultiplyVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.ScalarDivisionRule;
import com.brarovel.extensions.rewrite.matrix.ScalarMultiplicationRule;
import com.brarovel.extensions.rewrite.matrix.SubtractVectorMatrixRule;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementProduct;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.extensions.statistical.Median;
import com.brarovel.extensions.statistical.Mode;
import com.brarovel.extensions.statistical.Percentile;
import com.brarovel.extensions.statistical.Rank;
import com.brarovel.extensions.statistical.Ranks;
import com.brarovel.extensions.statistical.SortElements;
import com.brarovel.extensions.statistical.Variance;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StructureNode;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.extensions.structure.fieldJavaOps.FieldPostDec;
import com.brarovel.extensions.structure.fieldJavaOps.FieldPostInc;
import com.brarovel.extensions.structure.fieldJavaOps.FieldPreDec;
import com.brarovel.extensions.structure.fieldJavaOps.FieldPreInc;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.extensions.xjep.XEvaluator;
import com.brarovel.extensions.xjep.XFunctionTable;
import com.brarovel.extensions.xjep.XMonitoringEvaluator;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;
import com.brarovel.jep.configurableparser.matchers.ListGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jepexamples.EgMessages;
import com.brarovel.jepexamples.consoles.Console;

public class ExtensionsConsole extends FieldConsole {

	/**
	 * Static, so every console instance shares it; the "verbose on" and "verbose off" commands
	 * toggle it, and processEquation prints each stage of processing while it is true.
	 */
	static boolean verbose = false;
	static final boolean evaluate = true;

	public ExtensionsConsole() {
		super();
		// Default number type; initialise switches on this value to choose the fields and matrix
		// classes.
		this.type = FieldConsole.Type.DOUBLE;
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}

	/**
	 * Print stream handed to the differentiation visitor by the "rules" command.
	 */
	final Console.JepPrintStream jps = new Console.JepPrintStream();
	
	/**
	 * MatrixFactory instance
	 */
	MatrixFactoryI mfact = null;

	/**
	 * default MatrixField instance
	 */
	MatrixFieldI mfield = null;
	
	MatrixFieldCollection mfc;

	@Override
	public void initialise() {
		println("Setting field "+type.name());

		// A new variable table, factory and field collection on every call, so running initialise
		// again discards earlier variables and fields.
		varTab = new DVariableTable();
		varFac = new DVariableFactory();
		varTab.setVariableFactory(varFac);
		fields = new FieldCollection();

		try {
			// Each case calls the init helper for its type, then builds a matching matrix factory
			// and field. Most cases wrap the matrix field in a MatrixFieldCollection together with
			// a BooleanField; INTEGER, COMPLEX and MIXED leave it unwrapped.
			switch (type) {
				case STANDARD: 
					{
						initStandard();
						mfact = new ObjectMatrixFactory();
						mfield = new SimpleMatrixField(mfact);
						mfield = new MatrixFieldCollection(mfield,new BooleanField());
					}
					break;

				case INTEGER:
					{
						initInteger();
						mfact = new ObjectMatrixFactory();
						mfield = new FieldMatrixField(mfact,fields);									
					}
					break;

				case EXACTINT: {
					initExactInteger();
					// The cast depends on initExactInteger having left an ExactIntegerField in
					// baseField; any other class throws here and is caught by the outer catch.
					ExactIntegerField eif = (ExactIntegerField) baseField;
					mfact = new GenericMatrixFactory<>(eif);
					mfield = new GenericFieldMatrixField<>((GenericMatrixFactory)mfact, eif);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());							
				}
				break;

				case COMPLEX: {
					initComplex();
					mfact = new ComplexMatrixFactory();
					mfield = new ComplexMatrixField((ComplexMatrixFactory)mfact);
				}
				break;

				case DOUBLE: {
					initDouble();
					mfact = new DoubleMatrixFactory(true);
					mfield = new DoubleMatrixField(mfact, true);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());
				}					
				break;

				case RATIONAL: {
					initRational();
					// The RATIONAL, BIGDEC, FIXED and BIGINT cases follow one pattern: a generic
					// factory and a generic matrix field, both built from baseField cast to that
					// type's field class.
					mfact = new GenericMatrixFactory<>((RationalField)baseField);
					mfield = new GenericFieldMatrixField<>((GenericMatrixFactory)mfact,(RationalField)baseField);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());									
				}
				break;

				case BIGDEC: {
					initBigDec();
					mfact = new GenericMatrixFactory<>((BigDecimalField)baseField);
					mfield = new GenericFieldMatrixField<>((GenericMatrixFactory)mfact,(BigDecimalField)baseField);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());									
				}
				break;

				case FIXED: {
					initFixed();
					mfact = new GenericMatrixFactory<>((FixedPointField)baseField);
					mfield = new GenericFieldMatrixField<>((GenericMatrixFactory)mfact,(FixedPointField)baseField);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());							
				}
				break;

				case MIXED: {
					initMixed();
					// Unlike the other ObjectMatrixFactory cases, MIXED gives its factory the
					// field collection as well.
					mfact = new ObjectMatrixFactory(fields);
					mfield = new FieldMatrixField(mfact,fields);
				}
				break;
				
				case BIGINT: {
					initBigInt();
					mfact = new GenericMatrixFactory<>((BigIntegerField)baseField);
					mfield = new GenericFieldMatrixField<>((GenericMatrixFactory)mfact,(BigIntegerField)baseField);
					mfield = new MatrixFieldCollection(mfield,new BooleanField());							
				}
				break;

				// NONE leaves mfact and mfield null, and they are passed on as null to every table
				// and component built below.
				case NONE:
					break;	
			}

			// matrix operators
			MatrixOperatorTable mopt = new MatrixOperatorTable(mfact, mfield);

			// Java style operators on top of the matrix operators
			JavaOperatorTable jot = new JavaOperatorTable(mopt, "^", "^^^");
			// The increment and decrement operators get field-aware commands, so ++ and -- work
			// through the field collection of the current number type.
			jot.getPostDec().setPFMC(new FieldPostDec(fields));
			jot.getPostInc().setPFMC(new FieldPostInc(fields));
			jot.getPreDec().setPFMC(new FieldPreDec(fields));
			jot.getPreInc().setPFMC(new FieldPreInc(fields));

			// assignment as an additional operator node
			XOperatorTable xot = new XOperatorTable(jot,":=");

			// Chaining operators & binary operator ranges
			cot = new ChainedOperatorTable(xot, "=>",".." ,"->", false, mfield);

			// The following is for parsing list and range expressions
			StandardStructuredParser ssp = new StandardStructuredParser();
			// ".." must be registered as a symbol token before the grammar matcher below calls
			// getSymbolToken(".."), or that lookup has no token to find.
			ssp.getSymbolTokenMatcher().add(new SymbolToken(".."));
			// single quoted strings, as in define('**',...) of the chained help examples
			ssp.addSingleQuoteStrings();
			// Identifiers are matched with Java identifier rules.
			ssp.replaceTokenMatcher(IdentifierTokenMatcher.class, IdentifierTokenMatcher.javaIdentifierMatcher());
			// The plain list grammar is replaced by one that also accepts a range written with
			// ".." between the brackets.
			ssp.replaceGrammarMatcher(ListGrammarMatcher.class, new ListOrRangeGrammarMatcher(
					ssp.getSymbolToken("["),  // opening bracket
					ssp.getSymbolToken("]"),  // closing bracket
					ssp.getSymbolToken(","),  // argument separator 
					ssp.getSymbolToken("..") // range operator
					));

			// Base evaluator; setMonitor applies the same force and null-trapping settings to
			// every replacement evaluator so behaviour stays alike after a swap.
			XEvaluator pfmc = new XEvaluator();
			pfmc.setForce(true);
			pfmc.setTrapNullValues(false);	

			// attach the evaluator to the structured
			// evaluator, to process the commands if etc.
			StructuredEvaluator sev = new StructuredEvaluator(pfmc);

			// Differentiation and Tree processing
			MatrixDifferentiationVisitor mdv = new MatrixDifferentiationVisitor(mfact);
			// The tree utilities and the polynomial creator are both bound to the matrix field
			// chosen above.
			FieldTreeUtils ftu = new FieldTreeUtils(mfield);

			DPolynomialCreator dpc = new DPolynomialCreator(mfield);

			// Add matrix functions and operators
			funTab =  new MatrixFunctionTable(new XFunctionTable(funTab),mfact,mfield);


			// From here on jep is an MDJep; later code casts it to DJep and MDJep and depends on
			// that.
			jep = new MDJep(	
					numf, 						// NumberFactory
					varTab,			// DVariableTable
					cot,	// Operator Table
					funTab, 				// Function Table
					ssp,	                // Parser
					sev,		            // Evaluator
					mdv,		            // symbolic differentiation supported
					ftu,	                // Tree utility
					dpc);				    // Polynomial creation	and simplification

			jep.setAllowUndeclared(true);
			jep.setAllowAssignment(true);
			// With implicit multiplication on, an input such as 2x parses as 2*x.
			jep.setImplicitMul(true);		
			((DJep)jep).addStandardDiffRules();

			// Kept in a field so resolveOverloads can run it on every tree before evaluation.
			or = new OverloadResolver();
			MDJep mdjep = (MDJep) jep;
			// COMPLEX gets only the core statistical functions; every other type, NONE included,
			// also gets median, rank, mode and the percentiles.
			switch(type) {
				case STANDARD:
				case INTEGER:
				case EXACTINT:				
				case DOUBLE:							
				case RATIONAL:
				case BIGDEC:
				case MIXED:
				case BIGINT:
				case NONE:
					addStatisticalFunctions(true);				
					break;	
				case COMPLEX:
					addStatisticalFunctions(false);
					break;
			}
			jep.tryAddConstant("true", Boolean.TRUE);
			jep.tryAddConstant("false", Boolean.FALSE);

			// Rewrite rules for vector and matrix forms; the "rewriterules" console command lists
			// the rules it finds.
			RewriteVisitor visitor = mdjep.getRewriteVisitor();
			visitor.add(new AddVectorMatrixRule());
			visitor.add(new SubtractVectorMatrixRule());
			visitor.add(new ScalarMultiplicationRule());
			visitor.add(new ScalarDivisionRule());
			visitor.add(new MultiplyVectorMatrixRule());
			visitor.add(new DotProductRule());
			visitor.add(new CrossProductRule());
			
			// remove conditional as if clashes with structured if
			funTab.remove("if");
			
			// Factorial for complex numbers uses a complex field with a real ordering; every other
			// type uses baseField directly.
			if(type==FieldConsole.Type.COMPLEX){
				jep.addFunction("factorial", new FieldFactorial( new ComplexFieldWithRealOrder()));
			} else {
				jep.addFunction("factorial", new FieldFactorial(baseField));
			}			
			// print joins its arguments with ", " and adds nothing after them; println uses the
			// same separator and ends with a newline.
			jep.addFunction("print", new PrintFunction());
			jep.addFunction("println", new PrintFunction(", ", "\n"));
			jep.addFunction("printf", new PrintfFunction());

			// Output defaults to 15 significant places. BIGDEC and MIXED with a limited precision
			// follow the precision of the MathContext instead.
			int pr = 15;
			// Example: BIGDEC with a MathContext precision of 30 gives pr = 30; a precision of 0,
			// meaning unlimited, keeps 15.
			if((type==FieldConsole.Type.BIGDEC || type==FieldConsole.Type.MIXED) && mc.getPrecision()>0)
				pr = mc.getPrecision();

			setFormat(pr);
			
			// Division nodes are printed with RationalDivisionPrintRule.
			jep.getPrintVisitor().addSpecialRule(jep.getOperatorTable().getDivide(), new RationalDivisionPrintRule());

			// List processing builds its results through the same matrix factory, with baseField.
			MatrixListProcessor listProc = new MatrixListProcessor(mfact,baseField);
			jep.setComponents(
					new ChainableFunctionSet(mfield),
					listProc);

			// The command registered as "while" is taken out and added back under the name
			// "filterWhile", which frees the name "while".
			PostfixMathCommandI whilePF = funTab.remove("while");
			funTab.addFunction("filterWhile", whilePF);

			// Dictionary support, set to allow null values, built on the shared matrix factory and
			// field.
			jep.setComponent(new MatrixDictComponents(MatrixDictComponents.Type.ALLOW_NULL_VALUES,false,mfact,mfield));

		} catch (Exception e) {
			// Any exception only prints a message, and the steps after the failing one are
			// skipped, so the console can be left partly configured.
			println("Initialization error");
			println(e.toString());
		}
	}

	/**
	 * Registers the element-wise statistics over mfield. When betaFuncs is false, only the nine
	 * core functions are added.
	 */
	void addStatisticalFunctions(boolean betaFuncs) {
			funTab.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN,mfield));
			funTab.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX,mfield));
			funTab.addFunction("sum", new ElementSum(mfield));
			funTab.addFunction("count", new Count(mfield));
			funTab.addFunction("product", new ElementProduct(mfield));
			funTab.addFunction("sort", new SortElements(true,mfield));
			funTab.addFunction("mean", new Mean(mfield));
			// Population forms: for 2,4,4,4,5,5,7,9 the mean is 5, var gives 32/8 = 4 and sd gives
			// 2.
			funTab.addFunction("sd", new Variance(Variance.Type.POPSD,mfield));
			funTab.addFunction("var", new Variance(Variance.Type.POPVAR,mfield));
	
		if(betaFuncs) {
			funTab.addFunction("median", new Median(mfield));
			// Competition ranking: equal values share a rank and the following rank is skipped, so
			// ranks run 1, 2, 2, 4.
			funTab.addFunction("rank", new Rank(Rank.Type.COMPETITION,true,mfield));
			funTab.addFunction("ranks", new Ranks(Ranks.Type.COMPETITION,true,mfield));
			funTab.addFunction("mode", new Mode(mfield));			
			// Four percentile methods are registered under separate names, so a user picks a
			// method by calling a different function.
			funTab.addFunction("percentile", new Percentile(mfield, Percentile.Type.INCLUSIVE));
			funTab.addFunction("percentileE", new Percentile(mfield, Percentile.Type.EXCLUSIVE));
			funTab.addFunction("percentileM", new Percentile(mfield, Percentile.Type.MID));
			funTab.addFunction("percentileN", new Percentile(mfield, Percentile.Type.NEAREST));
		}
	}

	@Override
	public void printIntroText() {
		println("Jep Extensions: with differentiation, symbolic operations,");
		println(" structured programming, statistical functions and matrix support");	
		printStdHelp();
	}

	@Override
	public void printHelp() {
		// Base help first, then one section per extension, each read from the message bundle.
		super.printHelp();
		println("");
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.DiffHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.PreProcessHelp"));		
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.StructureHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.LambdaHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.MatrixHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.StatsHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.RewriteHelp"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.ExtensionConsole.DictionaryHelp"));
	}

	@Override
	public SPEC_ACTION testSpecialCommands(String cmd) {
		// Prints the differentiation rules through jps. BREAK marks the command as handled.
		if(cmd.equals("rules")) {
			((DJep)jep).getDifferentiationVisitor().printDiffRules(jps);
			return SPEC_ACTION.BREAK;
		}

		// Splits on whitespace, so "verbose on" sets the flag and "verbose off" clears it; a bare
		// "verbose" or any other word leaves it unchanged. Any command that begins with "verbose"
		// is consumed here.
		if(cmd.startsWith("verbose")) {
			String[] vals = cmd.split("\\s+");
			if(vals.length > 1) {
				if(vals[1].equals("on"))
					verbose = true;
				if(vals[1].equals("off"))
					verbose = false;
			}
			return SPEC_ACTION.BREAK;
		}

		// Matched case-insensitively; prints each rule held by the rewrite component.
		if(cmd.toLowerCase().startsWith("rewriterules")) {
			RewriteVisitor rv = jep.getAdditionalComponent(RewriteVisitor.class);
			for(RewriteRuleI rr: rv.getRules())
				println(rr.toString());			
			return SPEC_ACTION.BREAK;
		}

		// Anything not matched above goes to the base console.
		return super.testSpecialCommands(cmd);
	}

	@Override
	public void setIndexShift(int val) {
		// Installs a new element-access command. Its third argument is true only when val is 0, so
		// a shift of 1 passes false.
		jep.getOperatorTable().getEle().setPFMC(new MatrixEle(mfact, mfield, (val==0)));
	}


	/**
	 * Read from the message bundle once, when the class loads.
	 */
	private static final String DEFINE_COMMAND = ExtMessages.getString("ChainableFunctionSet.define");


	@Override
	public boolean finaliseCommand(String command, Node top, Object result){
		// Commands that begin with the define keyword refresh the components, so the new
		// definition is in place before the base finalisation runs.
		if(command.startsWith(DEFINE_COMMAND)) {
			// a definition changes the components, so refresh them
			jep.reinitializeComponents();
		}

		return super.finaliseCommand(command, top, result);

	}

	/** The monitoring evaluator if any. 
	 * Used for the show calls and tree
	 */
	private XMonitoringEvaluator mev;

	/**
	 * Kept so setEvaluator can replace the chaining operator's command when monitoring is switched
	 * on.
	 */
	private ChainedOperatorTable cot;

	private OverloadResolver or;
	
	/**
	 * Non-structure trees go through preprocess and then clean. Structure nodes skip both and are
	 * evaluated as parsed.
	 */
	@Override
	public Object processEquation(Node top) throws JepException{

		DJep djep = (DJep) jep;
		Node nodeToEvaluate = top;

		// Clearing the monitor makes the call table and tree show only this command.
		if(mev!=null)
			mev.clear();

		if(!(top instanceof StructureNode)) {
			if(verbose) {
				print("Parsed:\t\t");
				println(djep.toString(top));
			}
			Node preprocessedTop = djep.preprocess(top);
			if(verbose) {
				print("Processed:\t");
				println(djep.toString(preprocessedTop));				
			}
			// get a node to evaluate
			Node cleanedTop = djep.clean(preprocessedTop);
			nodeToEvaluate = cleanedTop;
			if(verbose) {
				println("Cleaned:\t"+djep.toString(cleanedTop));
			} else {
				// Without verbose, the compiled form is still printed.
				println("Compiled:\t" + djep.toString(cleanedTop));
			}
			
			if(verbose) {				
				print("Expanded:\t");
				// Switches the print modes for one fully bracketed print, then sets them back to
				// fixed values that assume full brackets and variable equations off and partial
				// equations on.
				djep.getPrintVisitor().setMode(PrintVisitor.FULL_BRACKET, true);
				djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_PARTIAL_EQNS, false);
				djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_VARIABLE_EQNS, true);
				println(djep.toString(cleanedTop));
				djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_PARTIAL_EQNS, true);
				djep.getPrintVisitor().setMode(PrintVisitor.FULL_BRACKET, false);
				djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_VARIABLE_EQNS, false);
			}

		}		

		try {
			//and evaluate
			if(mev!=null) mev.clear();
			
			// Overloads are resolved on the tree that is about to be evaluated, after cleaning.
			resolveOverloads(nodeToEvaluate);
						
			Object res = djep.evaluate(nodeToEvaluate);
			print("Value:\t\t");
			println(res);
			return res;
		} catch (EvaluationException e) {
			// if a variable has not been initialised
			if(e.getMessage().startsWith("Cannot find value of")) {
				// An unset variable is reported by matching the message prefix and gives a null
				// result instead of an error.
				println(e.getMessage());
				return null;
			}
			// Every other evaluation error goes to the caller.
			throw e;
		}
	}	



	/**
	 * Runs the overload resolver on a tree. It does not know structure nodes, so for those it is
	 * run on each child expression.
	 */
	private void resolveOverloads(Node node) throws JepException {
		// The resolver cannot handle structure nodes, so it recurses into their children and skips
		// null ones; any other node is handed to the resolver whole.
		if(node instanceof StructureNode) {
			for(int i=0; i<node.jjtGetNumChildren(); i++)
				if(node.jjtGetChild(i)!=null)
					resolveOverloads(node.jjtGetChild(i));
		} else {
			or.visit(node);
		}
	}

	/**
	 * With no argument, monitoring with timing is turned on. The off, calls and times words come
	 * from the message bundle and are compared ignoring case. An unrecognised word leaves ev null,
	 * and the method returns with the evaluator unchanged.
	 */
	@Override
	public void setMonitor(String[] args) {
		FastEvaluator ev = null;
		if (args.length>1) {
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Off"))) {
				ev = new XEvaluator();
			}
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Calls"))) {
				ev = new XMonitoringEvaluator(MonitoringEvaluator.Type.DO_NOT_MEASURE_TIME);
			}
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Times"))) {
				ev = new XMonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
			}
		} else {
			ev = new XMonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
		}
		// A monitoring evaluator is also stored in mev, which showCalls, showTree and
		// processEquation read.
		if(ev instanceof XMonitoringEvaluator) {
			XMonitoringEvaluator pfmc = (XMonitoringEvaluator) ev; 
			pfmc.setForce(true);
			mev = pfmc;
		} else if(ev instanceof XEvaluator) {
			XEvaluator pfmc = (XEvaluator) ev;
			pfmc.setForce(true);
		}

		if(ev==null)
			return;
		ev.setTrapNullValues(false);
		setEvaluator(ev);

	}

	@Override
	public void setEvaluator(Evaluator pfmc) {
		// Every evaluator is wrapped in a StructuredEvaluator so structured commands still run. A
		// monitoring evaluator also replaces the chaining operator's command, so chained calls are
		// recorded.
		StructuredEvaluator sev = new StructuredEvaluator(pfmc);
		if(pfmc instanceof MonitoringEvaluator) {
			MonitoringChainingOp mcop = new MonitoringChainingOp((MonitoringEvaluator)pfmc);
			cot.getChainingOp().setPFMC(mcop);
		}
		super.setEvaluator(sev);
	}


	@Override
	public void showCalls() {
		// Prints nothing unless a monitoring evaluator has been set.
		if(mev!=null)
			print(mev.justifiedCallTable());
	}
	
	@Override
	public void showTree() {
		if(mev!=null) 
			print(mev.justifiedCallTree());
	}
	
	//----------------------------------------------------------
	// Matrix printing

	String toString(MatrixI mat) {
		// Rows are nested in brackets: a 2x2 matrix of 1,2,3,4 prints as "[[1, 2], [3, 4]]". An
		// element whose read throws is left empty, but its separator is still written.
		StringBuilder sb = new StringBuilder("[");
			for(int r=0; r<mat.getNRows();r++) {
				sb.append("[");
				for(int c=0; c<mat.getNCols(); c++) {
					try {
						sb.append(toString(mat.getEle(r, c)));
					} catch (EvaluationException e) {
					}
					if(c<mat.getNCols()-1) sb.append(", ");
				}
				sb.append("]");
				if(r<mat.getNRows()-1) sb.append(", ");
			}
		sb.append(']');
		return sb.toString();
	}

	String toString(VectorI mat) {
		// Same layout with one level of brackets: a three-element vector prints as "[1, 2, 3]".
		StringBuilder sb = new StringBuilder("[");
			for(int c=0; c<mat.getNEles(); c++) {
				try {
					sb.append(toString(mat.getEle(c)));
				} catch (EvaluationException e) {
				}
				if(c<mat.getNEles()-1) sb.append(", ");
			}
		sb.append(']');
		return sb.toString();
	}


	
	@Override
	public String toString(Object obj) {
		
		// Variables print through the print visitor. Matrices and vectors use the helpers above.
		// NaN and the infinities skip decimalFormat. Finite doubles and complex numbers use
		// decimalFormat when it is set. Everything else falls back to the base console.
		if(obj instanceof XVariable) {
			XVariable var = (XVariable) obj;
			return var.toString(jep.getPrintVisitor());
		}
		
		if(obj instanceof MatrixI) {
			return toString((MatrixI) obj);
		} 
		if(obj instanceof VectorI) {
			return toString((VectorI) obj);
		} 
		if(obj instanceof Double) {			
			Double dbl = (Double) obj;
			if(!Double.isFinite(dbl))
				return super.toString(obj);
			if(decimalFormat!=null) 
				return decimalFormat.format(obj);
		}
		if(obj instanceof Complex) {
			Complex cplx = (Complex) obj;
			if(decimalFormat!=null) {
				return cplx.toString(decimalFormat);
			}
		}
		// otherwise
		return super.toString(obj);
	}
	
	
	//----------------------------------------------------------
	// Main
	
	public static void main(String[] args) {

		// Builds the console and hands the command-line arguments to run.
		ExtensionsConsole jepc = new ExtensionsConsole(); 
		jepc.run(args);
	}
	
	
	//-----------------------------------------------------------------
	// printf commands
	
	public class PrintFunction extends NaryFunction {

		private static final long serialVersionUID = 350L;
		final String sep;
		final String term;
		/**
		 * Separator is written between arguments and terminator after the last one.
		 */
		public PrintFunction(String separator, String terminator) {
			sep = separator;
			term = terminator;
		}
		public PrintFunction() {
			sep = ", ";
			term = "";
		}
		
		@Override
		public Object eval(Object[] pf) {
			// Example: print(1, 2) writes "1, 2" and println(1, 2) writes "1, 2" and a newline.
			// The empty string is returned as the call's value.
			int nvals = pf.length;
			for(int i=0; i<nvals; i++ ) {
				if(i>0) ExtensionsConsole.this.print(sep);
				Object obj = pf[i];
				ExtensionsConsole.this.print(obj);
			}
			ExtensionsConsole.this.print(term);
			return "";
		}
	};
	
	public class PrintfFunction extends NaryFunction {

		private static final long serialVersionUID = 350L;
		final String sep;
		final String term;
		public PrintfFunction(String separator, String terminator) {
			sep = separator;
			term = terminator;
		}
		public PrintfFunction() {
			sep = ", ";
			term = "";
		}
		
		@Override
		public Object eval(Object[] pf) {
			// The first argument is the format string and the rest fill it through String.format:
			// printf("%.2f", 3.14159) writes "3.14". The empty string is returned as the call's
			// value.
			Object[] vals = new Object[pf.length-1];
			System.arraycopy(pf, 1, vals, 0, pf.length-1);
			
			String str = String.format((String) pf[0], vals);			
			ExtensionsConsole.this.print(str);
			return "";
		}
	};
}
