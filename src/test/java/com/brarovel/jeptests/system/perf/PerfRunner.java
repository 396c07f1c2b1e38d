package com.brarovel.jeptests.system.perf;

import com.brarovel.jeptests.system.perf.tests.EvalPerfTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs performance tests one after another and prints the time of each.
 * This is a program, not part of the unit tests.
 */
public class PerfRunner {

	private final List<EvalPerfTest> tests = new ArrayList<>();

	/**
	 * Adds a test, run in the order added.
	 * @param test the test
	 */
	public void addTest(EvalPerfTest test) {
		tests.add(test);
	}

	/**
	 * Runs each test and prints its name, the number of evaluations, the time and the value.
	 */
	public void run() {
		for(EvalPerfTest test : tests) {
			try {
				long time = test.run();
				System.out.printf("%s\t%d evaluations in %.3f ms, value %s%n",
						test.getName(), test.getCount(), time / 1.0e6, test.getResult());
			} catch (Exception e) {
				System.out.println(test.getName()+"\t"+e);
			}
		}
	}
}
