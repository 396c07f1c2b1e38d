package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.rewrite.matrix.AddVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.CrossProductRule;
import com.brarovel.extensions.rewrite.matrix.DotProductRule;
import com.brarovel.extensions.rewrite.matrix.MultiplyVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.ScalarDivisionRule;
import com.brarovel.extensions.rewrite.matrix.ScalarMultiplicationRule;
import com.brarovel.extensions.rewrite.matrix.SubtractVectorMatrixRule;
import com.brarovel.extensions.xjep.XEvaluator;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XMonitoringEvaluator;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jepexamples.EgMessages;
import com.brarovel.jepexamples.consoles.Console;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A console for demonstrating the XJep symbolic extension.
 * 
 * <p>Enables the extended functions and operators built
 * into Jep XJep.
 * Also implements preprocessing to pick up additional symbol
 * operators.
 */
public class XJepConsole extends Console {
	
	XJep xjep;
	
	/**
	 * Constructor sets the messages
	 */
	public XJepConsole() {
		// use localized messages
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	/**
	 * Sets up the XJep instance.
	 * <p>Adds matrix and vector rules to the rewrite visitor.
	 * Adds common constants to the variable table.
	 * Changes the maximum number of decimal places.
	 */
	@Override
	public void initialise() {
		jep = xjep = new XJep();
		xjep.addStandardConstants();
		
		// add common matrix and vector rules
		RewriteVisitor rw = xjep.getRewriteVisitor();
		rw.add(new AddVectorMatrixRule());
		rw.add(new SubtractVectorMatrixRule());
		rw.add(new ScalarMultiplicationRule());
		rw.add(new ScalarDivisionRule());
		rw.add(new MultiplyVectorMatrixRule());
		rw.add(new DotProductRule());
		rw.add(new CrossProductRule());
		
		// change formatting to avoid scientific notation
		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		// Output shows between 0 and 15 fraction digits, so 2.0 prints as "2" and 0.125 as
		// "0.125", with no exponent form.
		df.setMaximumFractionDigits(15);
		
		DecimalFormatSymbols s = df.getDecimalFormatSymbols();
		// These replace the locale's infinity and NaN symbols with plain words.
		s.setInfinity("Infinity");
		s.setNaN("NaN");
		df.setDecimalFormatSymbols(s);
		
		jep.getPrintVisitor().setNumberFormat(df);
		
		jep.reinitializeComponents();
	}
	
	/**
	 * Process equations.
	 * @param node already parsed
	 * @throws JepException on error
	 */
	@Override
	public Object processEquation(Node node) throws JepException
	{
		Evaluator ev = jep.getEvaluator();
		if(ev instanceof MonitoringEvaluator) {
			((MonitoringEvaluator)ev).clear();
		}
		
		Node processed = xjep.preprocess(node);
		
		print("Processed:\t");
		println(jep.toString(processed));
		
		try {
			// The monitor is cleared again so the recorded calls cover evaluate alone, not
			// anything done during preprocess.
			if(ev instanceof MonitoringEvaluator) {
				((MonitoringEvaluator)ev).clear();
			}
			
			Object res = jep.evaluate(processed);
	
			print("Value:\t\t");
			println(res);
			
			return res;
		} catch(EvaluationException evex) {
			// can still show the processed version
			if(evex.getMessage().startsWith("Cannot find value of")) {
				println("Value cannot be calculated");
				return null;
			}
			else throw evex;
		}
	}
	
	@Override
	public void setMonitor(String[] args)
	{
		FastEvaluator fev = null;
		
		if(args.length>1)
		{
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Off"))) {
				fev=new XEvaluator();
			}
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Calls"))) {
				fev=new XMonitoringEvaluator(MonitoringEvaluator.Type.DO_NOT_MEASURE_TIME);
			}
			if(args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Times"))) {
				fev=new XMonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
			}
		} else {
			// With no option given, monitoring with timing is switched on.
			fev = new XMonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
		}
		
		// unrecognised option
		if(fev == null) {
			// An option that matches none of the three commands leaves the current evaluator in
			// place.
			return;
		}
		
		// Both evaluator kinds get setForce(true), and a further evaluator type would need its own
		// branch here.
		if(fev instanceof XMonitoringEvaluator) {
			((XMonitoringEvaluator) fev).setForce(true);
		} else if(fev instanceof XEvaluator) {
			((XEvaluator) fev).setForce(true);
		}
		
		fev.setTrapNullValues(false);
		setEvaluator(fev);
	}
	

	@Override
	public String getPrompt() {
		int n = history.size()+1;
		// With history shown, three earlier entries give the prompt "4 XJep > ".
		String s = showHistory?(""+n+" "):"";
		
		return s+"XJep > ";
	}
	
	/**
	 * Extra message for the XJep
	 */
	@Override
	public void printIntroText() {
		println("XJep Console");
		printStdHelp();
		println("Symbolic operators: 'clean(eqn)', 'simplify(eqn)', 'expand(eqn)',\n"+
				"\t'compare(l,r)', 'ecompare(l,r)', 'coeffs(eqn,x)', 'subst(eqn,sub)'");
	}
	
	@Override
	public void printHelp() {
		super.printHelp();
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.XJepConsole.HelpMessages"));
	}
		
	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args)
	{
		XJepConsole jc = new XJepConsole();
		jc.run(args);
	}
}
