package com.brarovel.jepexamples.diagnostics;

import com.brarovel.jep.Jep;
import com.brarovel.jep.Variable;
import com.brarovel.jep.bigdecimal.BigDecComponents;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealComponents;
import com.brarovel.jep.reals.RealEvaluator;
import com.brarovel.jep.standard.UncheckedEvaluator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares the speed of different evaluators. Each configuration added with
 * {@link #addConfig(EvaluationConfig)} evaluates the same expressions {@link #num_itts} times,
 * with the variables cycling through {@link #NUM} sample values, and the time of each
 * configuration is printed by the {@link Outputter}.
 * <pre>
 * SpeedTest st = new SpeedTest(new SpeedTest.Outputter());
 * st.addConfig(new SpeedTest.JepConfig("Jep"));
 * st.addConfig(new SpeedTest.RealConfig("Real"));
 * st.init();
 * SpeedTest.runTests(st);
 * st.fini();
 * </pre>
 */
public class SpeedTest {

	/** Number of iterations of each expression. */
	public int num_itts = 100000;

	/** Number of sample values of each variable. */
	public final int NUM = 10;

	/** Prints the results. */
	protected Outputter outputter;

	/** The configurations, in the order they were added. */
	public List<EvaluationConfig> configs = new ArrayList<>();

	/** Total time of each configuration over all tests, indexed as configs. */
	protected long[] totalTimes;

	/**
	 * Construct using the given outputter
	 * @param outputter prints the results
	 */
	public SpeedTest(Outputter outputter) {
		this.outputter = outputter;
	}

	/**
	 * Adds a configuration to be timed.
	 * @param config the configuration
	 */
	public void addConfig(EvaluationConfig config) {
		config.st = this;
		configs.add(config);
	}

	/**
	 * Called once all configurations are added: clears the total times and lists the
	 * configurations.
	 */
	public void init() {
		totalTimes = new long[configs.size()];
		for(EvaluationConfig ec : configs) {
			System.out.println(ec.getName()+"\t"+ec.description());
		}
	}

	/**
	 * Called after the tests: prints the total times through the outputter.
	 */
	public void fini() {
		outputter.printFooter(this, totalTimes);
	}

	/**
	 * Times every configuration on the given expressions and adds the times to the totals.
	 * @param exprs the expressions, all evaluated in each iteration
	 * @param vnames names of the variables
	 * @param vals vals[j] holds the NUM sample values of variable j
	 */
	public void doAll(String[] exprs, String[] vnames, double[][] vals) {
		outputter.printOutputHeader(this, exprs, vnames);
		long[] times = new long[configs.size()];
		for(int i=0; i<configs.size(); ++i) {
			times[i] = configs.get(i).doEval(exprs, vnames, vals);
			totalTimes[i] += times[i];
		}
		outputter.printOutputTimes(this, exprs, vnames, times);
	}

	/**
	 * Runs the standard set of expressions over all configurations of the tester.
	 * Only arithmetic operators are used, so that every number type can evaluate them.
	 * @param st the tester, with its configurations added and init() called
	 */
	public static void runTests(SpeedTest st) {
		System.out.println("Times in microseconds for "+st.num_itts+" iterations");
		String[] xy = {"x","y"};
		String[] xyz = {"x","y","z"};
		double[][] vals = new double[xyz.length][st.NUM];
		// x takes the values 1.1 ... 2.0, y 2.1 ... 3.0 and z 3.1 ... 4.0, so no value is zero
		for(int j=0; j<xyz.length; ++j) {
			for(int k=0; k<st.NUM; ++k) {
				vals[j][k] = j + 1 + (k + 1) / 10.0;
			}
		}
		st.doAll(new String[]{"x+y"}, xy, vals);
		st.doAll(new String[]{"x*y-x/y"}, xy, vals);
		st.doAll(new String[]{"x^2+y^2"}, xy, vals);
		st.doAll(new String[]{"(x+y+z)*(x-y-z)/(x*y*z+1)"}, xyz, vals);
		st.doAll(new String[]{"x+y","x*y","x/y"}, xy, vals);
	}

	/**
	 * Prints the results as tab separated tables, one column per configuration.
	 */
	public static class Outputter {

		/** Default constructor. */
		public Outputter() {
		}

		/**
		 * Prints the expressions of a test, then the names of the configurations.
		 * @param tester the tester
		 * @param exprs the expressions
		 * @param vnames the variables names
		 */
		public void printOutputHeader(SpeedTest tester, String[] exprs, String[] vnames) {
			System.out.println();
			for(String expr : exprs) {
				System.out.println(expr);
			}
			printNames(tester);
		}

		/**
		 * Prints the time of each configuration for one test.
		 * @param tester the tester
		 * @param exprs the expressions
		 * @param vnames the variables names
		 * @param times the time of each configuration
		 */
		public void printOutputTimes(SpeedTest tester, String[] exprs, String[] vnames, long[] times) {
			for(long time : times) {
				System.out.print(time+"\t");
			}
			System.out.println();
		}

		/**
		 * Prints the total times then their ratios.
		 * @param tester the tester
		 * @param times total time of each configuration
		 */
		public void printFooter(SpeedTest tester, long[] times) {
			System.out.println();
			System.out.println("======= Total Times =======");
			printNames(tester);
			printOutputTimes(tester, new String[0], new String[0], times);
			printRatios(tester, times);
		}

		/**
		 * Prints a table of the time of each configuration divided by the time of each other.
		 * @param tester the tester
		 * @param times the time of each configuration
		 */
		public void printRatios(SpeedTest tester, long[] times) {
			System.out.println();
			System.out.println("======= Time Ratios =======");
			System.out.print("\t");
			printNames(tester);
			for(int i=0; i<tester.configs.size(); ++i) {
				System.out.print(tester.configs.get(i).getName()+"\t");
				for(int j=0; j<tester.configs.size(); ++j) {
					if(times[j]!=0) {
						System.out.printf("%.2f\t",((double) times[i] / (double) times[j]));
					}
					else {
						System.out.print("Inf\t");
					}
				}
				System.out.println();
			}
		}

		void printNames(SpeedTest tester) {
			for(EvaluationConfig ec : tester.configs) {
				System.out.print(ec.getName()+"\t");
			}
			System.out.println();
		}
	}

	/**
	 * One way of evaluating: subclasses set jep, and override getValue when their numbers are not
	 * Doubles, or doEval when they do not evaluate with jep.
	 */
	public abstract static class EvaluationConfig {
		private final String name;
		/** The Jep instance which parses and evaluates. */
		protected Jep jep;
		/** Slow configurations run num_itts/div iterations; the time is scaled back by div. */
		protected int div = 1;
		/** The tester, set by addConfig. */
		protected SpeedTest st;

		/**
		 * Construct with a short name.
		 * @param name the name, used as the column heading
		 */
		public EvaluationConfig(String name) {
			this.name = name;
		}

		/**
		 * Gets the name.
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * A description of the configuration.
		 * @return the description
		 */
		public abstract String description();

		/**
		 * Converts a sample value into the number type of the configuration.
		 * @param x the sample value
		 * @return the value given to the variable, here a Double
		 */
		public Object getValue(double x) {
			return Double.valueOf(x);
		}

		/**
		 * Times the evaluation of the expressions: in each of num_itts/div iterations the
		 * variables get their next sample value and every expression is evaluated. Parsing and
		 * the conversion of the values are not timed.
		 * @param exprs the expressions
		 * @param vnames names of the variables
		 * @param vals vals[j] holds the sample values of variable j
		 * @return the time in microseconds, scaled to num_itts iterations
		 */
		public long doEval(String[] exprs, String[] vnames, double[][] vals) {
			long time = 0;
			try {
				Variable[] vars = new Variable[vnames.length];
				Object[][] values = new Object[vnames.length][st.NUM];
				for(int i=0; i<vnames.length; ++i) {
					for(int k=0; k<st.NUM; ++k) {
						values[i][k] = getValue(vals[i][k]);
					}
					vars[i] = jep.addVariable(vnames[i], values[i][0]);
				}

				Node[] nodes = new Node[exprs.length];
				for(int i=0; i<exprs.length; ++i) {
					nodes[i] = jep.parse(exprs[i]);
				}

				int n = st.num_itts / div;
				long t0 = System.nanoTime();
				for(int i=0; i<n; ++i) {
					for(int j=0; j<vars.length; ++j) {
						vars[j].setValue(values[j][i%st.NUM]);
					}
					for(int j=0; j<nodes.length; ++j) {
						jep.evaluate(nodes[j]);
					}
				}
				long t1 = System.nanoTime();
				time = (t1-t0) * div;
			} catch(Exception x) {
				System.out.println("Error: "+getName()+"\t"+x);
			}
			return time / 1000;
		}
	}

	/**
	 * The standard Jep with its FastEvaluator.
	 */
	public static class JepConfig extends EvaluationConfig {
		/**
		 * Construct with a name.
		 * @param name the name
		 */
		public JepConfig(String name) {
			super(name);
			jep = new Jep();
		}

		@Override
		public String description() {
			return "Standard Jep, FastEvaluator";
		}
	}

	/**
	 * The standard Jep with the UncheckedEvaluator.
	 */
	public static class UncheckedConfig extends EvaluationConfig {
		/**
		 * Construct with a name.
		 * @param name the name
		 */
		public UncheckedConfig(String name) {
			super(name);
			jep = new Jep(new UncheckedEvaluator());
		}

		@Override
		public String description() {
			return "Standard Jep, UncheckedEvaluator";
		}
	}

	/**
	 * The real components with the RealEvaluator.
	 */
	public static class RealConfig extends EvaluationConfig {
		/**
		 * Construct with a name.
		 * @param name the name
		 */
		public RealConfig(String name) {
			super(name);
			jep = new Jep(new RealComponents());
			jep.setComponent(new RealEvaluator());
		}

		@Override
		public String description() {
			return "RealComponents, RealEvaluator";
		}
	}

	/**
	 * The big decimal components, with values rounded to a MathContext.
	 */
	public static class BDConfig extends EvaluationConfig {
		final MathContext mc;

		/**
		 * Construct with a name and a MathContext.
		 * @param name the name
		 * @param mc the MathContext of numbers and arithmetic
		 */
		public BDConfig(String name, MathContext mc) {
			super(name);
			jep = new Jep(new BigDecComponents(mc));
			div = 10;
			this.mc = mc;
		}

		@Override
		public Object getValue(double x) {
			return new BigDecimal(Double.toString(x), mc);
		}

		@Override
		public String description() {
			return "BigDecComponents, FastEvaluator";
		}
	}
}
