/*
 * Evaluates matrix expressions over double matrices with a compile-then-run evaluator instead of
 * the standard tree evaluation. initialise builds a Jep from a double matrix field, a matrix
 * operator table and a matrix function table that has eight names removed. It then creates a
 * dimension visitor and an MrpEval on that same Jep. For each expression, processEquation runs the
 * dimension pass, compiles the tree to a command list, evaluates that list, and prints and returns
 * the result. Monitor and evaluator changes are disabled.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealVariableTable;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jepexamples.consoles.Console;

/**
 * Console evaluating matrix expressions with the fastmatrix package.
 */
public class MrpEvalConsole extends Console {

	private MrpEval mrpe;
	private DimensionVisitor dimV;
	private MatrixFactoryI mfact;
	private DoubleMatrixField mfield;


	public MrpEvalConsole() {
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}

	@Override
	public void initialise() {
		DoubleNumberFactory df = new DoubleNumberFactory();

		mfact = new DoubleMatrixFactory();
		mfield = new DoubleMatrixField(mfact);
		// The function table is built from the matrix factory and field, and the names removed
		// below are no longer available in this console.
		FunctionTable f = new MatrixFunctionTable(mfact, mfield);
		f.remove("re");
		f.remove("im");
		f.remove("arg");
		f.remove("cmod");
		f.remove("complex");
		f.remove("polar");
		f.remove("conj");
		f.remove("str");
		MatrixOperatorTable ot = new MatrixOperatorTable(mfact,mfield);
		StandardConfigurableParser p = new StandardConfigurableParser();
		jep = new Jep(p, f, ot, df, new RealVariableTable(false));
		dimV = new DimensionVisitor(jep);
		// Built after the Jep because it takes the Jep as an argument; setIndexShift replaces it.
		mrpe = new MrpEval(jep, mfact);
	}

    public static void main(String s[]) {
		new MrpEvalConsole().run(s);
	}
    
    @Override
    public Object processEquation(Node node) throws JepException {
    	// The dimension pass runs on the tree before the same node is compiled.
    	dimV.visit(node);
    	MrpCommandList cmds = mrpe.compile(node);
    	// Returns an MrpRes, which is both printed and returned.
    	MrpRes r =  mrpe.evaluate(cmds);
    	println(r);
    	return r;
    }

	@Override
	public void printIntroText() {
		println("FastMatrix console, evaluation using the fastmatrix package.");
	}
	
	@Override
	public void setIndexShift(int i) {
		jep.getOperatorTable().getEle().setPFMC(new MatrixEle(mfact, mfield,i==0));
		// The element operator and the compiler both get the new shift, so element access stays
		// the same in the parsed tree and in the compiled commands.
		mrpe = new MrpEval(jep, mfact,i);
	}


	@Override
	public void setMonitor(String[] tokens){
		println("setMonitor disabled");
	}

	@Override
	public void setEvaluator(Evaluator mev) {
	}

}
