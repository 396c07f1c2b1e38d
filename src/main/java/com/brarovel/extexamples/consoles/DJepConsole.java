package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DPolynomialCreator;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.rewrite.matrix.AddVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.CrossProductRule;
import com.brarovel.extensions.rewrite.matrix.DotProductRule;
import com.brarovel.extensions.rewrite.matrix.MultiplyVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.ScalarDivisionRule;
import com.brarovel.extensions.rewrite.matrix.ScalarMultiplicationRule;
import com.brarovel.extensions.rewrite.matrix.SubtractVectorMatrixRule;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The XJep console on a {@link DJep} with the standard differentiation rules,
 * so that <code>diff(f,x)</code> can be used.
 * Equations are stored by both <code>=</code> and <code>:=</code>.
 */
public class DJepConsole extends XJepConsole {

	/**
	 * Sets up the DJep instance as {@link XJepConsole#initialise()} sets up its XJep,
	 * and adds the standard differentiation rules.
	 */
	@Override
	public void initialise() {
		XOperatorTable ot = new XOperatorTable(":=");
		ot.getAssign().setPFMC(new XAssign());
		DJep djep = new DJep(ot, new StandardConfigurableParser());
		jep = xjep = djep;
		djep.addStandardConstants();
		djep.addStandardDiffRules();
		// simplify and expand see through partial derivatives, such as the result of diff(f,x)
		djep.setComponent(new DPolynomialCreator());

		RewriteVisitor rw = djep.getRewriteVisitor();
		rw.add(new AddVectorMatrixRule());
		rw.add(new SubtractVectorMatrixRule());
		rw.add(new ScalarMultiplicationRule());
		rw.add(new ScalarDivisionRule());
		rw.add(new MultiplyVectorMatrixRule());
		rw.add(new DotProductRule());
		rw.add(new CrossProductRule());

		DecimalFormat df = new DecimalFormat();
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(15);
		DecimalFormatSymbols s = df.getDecimalFormatSymbols();
		s.setInfinity("Infinity");
		s.setNaN("NaN");
		df.setDecimalFormatSymbols(s);
		jep.getPrintVisitor().setNumberFormat(df);

		jep.reinitializeComponents();
	}

	@Override
	public String getPrompt() {
		int n = history.size()+1;
		String s = showHistory?(""+n+" "):"";
		return s+"DJep > ";
	}

	@Override
	public void printIntroText() {
		println("DJep Console");
		printStdHelp();
		println("Symbolic operators: 'diff(eqn,x)', 'clean(eqn)', 'simplify(eqn)', 'expand(eqn)',\n"+
				"\t'compare(l,r)', 'ecompare(l,r)', 'coeffs(eqn,x)'");
	}

	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		DJepConsole jc = new DJepConsole();
		jc.run(args);
	}
}
