/*
 * Command-line entry point that registers two EvalPerfTest runs on the same long arithmetic
 * expression, with the same count argument of 1000. The runs differ only in the final boolean
 * flag, which the names label Standard and Real. Both runs are then handed to a PerfRunner, whose
 * run call starts them.
 */
package com.brarovel.jeptests.system.perf.tests;

import com.brarovel.jeptests.system.perf.PerfRunner;

public class CurVerRunner {
	
	public static void main(String[] args) {
		PerfRunner pr = new PerfRunner();

		pr.addTest(new EvalPerfTest("Standard Eval",
				"1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7",
				1000, false));
		pr.addTest(new EvalPerfTest("Real Eval",
				"1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7+1+2*(3+4*5-6)-7",
				1000, true));
		
		pr.run();
	}

}
