package com.brarovel.jeptests.system.perf.tests;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealEvaluator;

/**
 * Times the repeated evaluation of one expression, with the standard evaluator or the
 * RealEvaluator. Parsing is not timed. Run by a PerfRunner.
 */
public class EvalPerfTest {

	private final String name;
	private final String expression;
	private final int count;
	private final boolean real;
	private Object result;

	/**
	 * Construct a test.
	 * @param name name printed with the time
	 * @param expression the expression to evaluate
	 * @param count number of evaluations
	 * @param real true to evaluate with the RealEvaluator, false with the standard one
	 */
	public EvalPerfTest(String name, String expression, int count, boolean real) {
		this.name = name;
		this.expression = expression;
		this.count = count;
		this.real = real;
	}

	/**
	 * Parses the expression then evaluates it count times.
	 * @return the time of the evaluations in nanoseconds
	 * @throws JepException if the expression does not parse or evaluate
	 */
	public long run() throws JepException {
		Jep jep = new Jep();
		if(real) {
			jep.setComponent(new RealEvaluator());
		}
		Node node = jep.parse(expression);
		long t0 = System.nanoTime();
		for(int i=0; i<count; ++i) {
			result = jep.evaluate(node);
		}
		return System.nanoTime() - t0;
	}

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @return the number of evaluations */
	public int getCount() {
		return count;
	}

	/** @return the value of the last evaluation */
	public Object getResult() {
		return result;
	}
}
