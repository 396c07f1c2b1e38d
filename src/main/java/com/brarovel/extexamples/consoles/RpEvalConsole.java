/*
 * Evaluates real-valued expressions by compiling each parsed tree into a command list with RpEval
 * and running that list. initialise builds a Jep from a real function table and a real variable
 * table and ties RpEval to it. Monitor and evaluator settings are disabled.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealFunctionTable;
import com.brarovel.jep.reals.RealVariableTable;
import com.brarovel.jepexamples.consoles.Console;

/**
 * Console to demonstrate the rpeval extension.
 */
public class RpEvalConsole extends Console {

	private RpEval rpe;
	
	@Override
	public void initialise() {
		RealFunctionTable f = new RealFunctionTable();
		jep = new Jep(f, new RealVariableTable(false));
		// Created from the Jep built on the line above.
		rpe = new RpEval(jep);
	}

	
    public static void main(String s[]) {
		new RpEvalConsole().run(s);
	}
    
    @Override
    public Object processEquation(Node node) throws JepException {
    	RpCommandList cmds = rpe.compile(node);
    	// The result is a Double, and it is both printed and returned to the caller.
    	Double res = rpe.evaluate(cmds);
    	println(res);
    	return res;
    }

	@Override
	public void printIntroText() {
		println("FastReal console, evaluation using the fastreal package.");
	}

	
	@Override
	public void setMonitor(String[] tokens){
		println("setMonitor disabled");
	}
	
	@Override
	public void setEvaluator(Evaluator mev) {
	}

}
