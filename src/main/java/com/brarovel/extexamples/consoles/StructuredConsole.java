package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jepexamples.consoles.Console;

/**
 * A console for demonstrating the structured extension.
 * <p>Extends the base console by replacing the default Jep evaluator with 
 * a structured evaluator wrapping a base evaluator.
 * It also offers three functions: 'print', 'println' and 'printf' which print to the
 * displayed Console.
 * When a monitoring evaluator is set, calls are monitored and 
 * the call table and call tree can be displayed.
 */
public class StructuredConsole extends Console {
	
	/**
	 * Monitoring structured evaluator.
	 */
	MonitoringEvaluator mev;
	/**
	 * Default constructor.
	 */
	public StructuredConsole() {
		// add the localised message bundle
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	/**
	 * Creates a jep instance with the standard structured parser.
	 * An evaluator with a structured wrapper.
	 * A java operator table.
	 * 'print', 'println' and 'printf' functions added.
	 */
	@Override
	public void initialise() {
		// Create a standard structured parser
		StandardStructuredParser pcc = new StandardStructuredParser();
		
		// Create the base evaluator
		FastEvaluator base = new FastEvaluator();
		base.setTrapNullValues(false);
		
		// create a structured evaluator to wrap it
		StructuredEvaluator sev = new StructuredEvaluator(base); 
			
		// use the java operator table
		JavaOperatorTable pt = new JavaOperatorTable("^", "^^");
		
		jep = new Jep(pcc,sev,pt);
		
		// remove the constant i
		jep.getVariableTable().remove("i");
		
		// add print, println and printf functions
		jep.addFunction("print", new PrintFunction());
		// println uses the same ", " separator and ends with a newline.
		jep.addFunction("println", new PrintFunction(", ", "\n"));
		jep.addFunction("printf", new PrintfFunction());
		
		// remove the standard "if" function
		jep.getFunctionTable().remove("if");
		
		// This runs after all the table edits above so the components see the final tables.
		jep.reinitializeComponents();	
	}
	
	
	@Override
	public void setEvaluator(Evaluator eval) {
		// Preprocess to monitor structure calls
		if(eval instanceof MonitoringEvaluator) {
			MonitoringEvaluator m = (MonitoringEvaluator) eval;
			// This matches the null-value setting given to the base evaluator in initialise.
			m.setTrapNullValues(false);
			// A monitoring evaluator is wrapped in a structured evaluator so structured statements
			// still run. mev keeps the inner monitor so showCalls and showTree read its records.
			eval = new StructuredEvaluator(m);
			mev = m;
		} else {
			// Any other evaluator is used as passed, and mev is cleared. That makes showCalls,
			// showTree and the per-equation clear do nothing.
			mev = null;
		}
		
		super.setEvaluator(eval);
	}
	
	/**
	 * Override to print the call details to StructuredConsole.this
	 */
	@Override
	public void showCalls() {
		if(mev!=null)
			print(mev.justifiedCallTable());
	}

	/**
	 * Override to print the call details to StructuredConsole.this
	 */
	@Override
	public void showTree() {
		if(mev!=null)
			print(mev.justifiedCallTree());
	}
	
	
	/**
	 * Override the processEquation method of console to: clear the
	 * <code>MonitoringEvaluator</code> between calls.
	 * @param node to process
	 * @return value of expression
	 * @throws JepException on error
	 */
	@Override
	public Object processEquation(Node node) throws JepException
	{
		// Clearing here makes the call table and tree describe only this equation.
		if(mev!=null) mev.clear();
		return super.processEquation(node);
	}
	
	@Override
	public void printHelp() {
		super.printHelp();
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.StructuredConsole.HelpMessages"));
	}
	
	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args)
	{
		StructuredConsole jc = new StructuredConsole();
		jc.run(args);
	}
	
	/**
	 * Description of the expressions and variables/constants
	 */
	@Override
	public void printIntroText() {
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.StructuredConsole.IntroText"));
		printStdHelp();
	}
	
	/**
	 * Variable length print function.
	 * <p>Takes any number of arguments of type object and prints
	 * them to the console, separated by the separator and
	 * followed by the terminator.
	 *
	 */
	public class PrintFunction extends NaryFunction
	{
		/**
		 * serial id
		 */
		private static final long serialVersionUID = 350L;
		
		/**
		 * Separator between items
		 */
		final String sep;
		/**
		 * Separator at end of sequence - usually \n for println
		 */
		final String term;
		
		/**
		 * Constructor
		 */
		public PrintFunction(String sep, String term)
		{
			this.sep=sep;
			this.term=term;
		}
		
		/**
		 * Print with ", " separators and no terminator.
		 */
		public PrintFunction()
		{
			this.sep=", ";
			this.term="";
		}
		
		/**
		 * Evaluate
		 */
		@Override
		public Object eval(Object[] args)
		{
			int len = args.length;
			for (int i=0;i<len;++i)
			{
				// The separator goes only between items, so print(1,2,3) writes "1, 2, 3" and then
				// the terminator. With no arguments only the terminator is written.
				if(i>0) {
					 print(sep);
				}
				print(args[i]);
			}
			print(term);
			// return "" so can be used in jep eval method
			return "";
		}
	}
	
	/**
	 * Formatted print function.
	 * <p>The first argument is the format string, the remaining
	 * arguments are formatted with String.format and printed
	 * to the console.
	 *
	 */
	public class PrintfFunction extends NaryFunction {
		/**
		 * serial id
		 */
		private static final long serialVersionUID = 350L;
		
		/**
		 * Separator between items
		 */
		final String sep;
		/**
		 * Separator at end of sequence
		 */
		final String term;
		
		/**
		 * Constructor
		 */
		public PrintfFunction(String sep, String term) {
			this.sep=sep;
			this.term=term;
		}
		
		/**
		 * Uses ", " separators and no terminator.
		 */
		public PrintfFunction() {
			this.sep=", ";
			this.term="";
		}
		
		/**
		 * Evaluate
		 */
		@Override
		public Object eval(Object[] args) {
			// The first argument is the format and must be a String, or the cast fails. With no
			// arguments the array size is -1 and the allocation throws. For example,
			// printf("%d-%d", 1, 2) formats rest {1, 2} into "1-2".
			Object[] rest = new Object[args.length-1];
			System.arraycopy(args, 1, rest, 0, args.length-1);
			String out = String.format((String)args[0], rest);
			print(out);
			// return "" so can be used in jep eval method
			return "";
		}
	}

}
