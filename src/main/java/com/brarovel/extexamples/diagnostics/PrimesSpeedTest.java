/*
 * Counts the primes up to a limit in many ways with the Jep expression parser and its extensions,
 * and times each way against a plain Java trial-division loop. Each nested config builds its own
 * Jep instance around a chosen evaluator in its constructor. Its doPrimes then defines helper
 * names and a run expression, brackets the main evaluation with startClock and stopClock, and
 * stores the count in nprimes. main reads the command line, picks one evaluator type for every
 * config, registers the configs and runs either all of them through doAll or one named config
 * through doOne. The static PRINT_CALL_COUNTS flag is shared by all configs and turns on printing
 * of parsed trees and MonitoringEvaluator call statistics.
 */
package com.brarovel.extexamples.diagnostics;

import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.MonitoringChainingOp;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.stream.StreamEvaluator;
import com.brarovel.extensions.stream.StreamFunctionSet;
import com.brarovel.extensions.stream.StreamListProcessor;
import com.brarovel.extensions.stream.StreamOperatorTable;
import com.brarovel.extensions.stream.dictionary.StreamDictComponents;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.functions.ExpandingEle;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.standard.UncheckedEvaluator;
import com.brarovel.jepexamples.diagnostics.SpeedTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A speed test using evaluating primes in different ways.
 */
@SuppressWarnings("javadoc")
public class PrimesSpeedTest extends SpeedTest {

	/**
	 * When true, both clock methods cast the evaluator to MonitoringEvaluator, doPrimes prints
	 * parsed trees, and the footer adds call ratios. main sets it only together with a monitoring
	 * evaluator type and clears it again for -unchecked, which keeps those casts valid.
	 */
	static boolean PRINT_CALL_COUNTS = false;
	
	/**
	 * Selects the evaluator built in the PrimeEvaluationConfig constructor. MONITOR_TIME and
	 * CALL_TREE build the same timed MonitoringEvaluator, and the two NO_TIME constants build the
	 * same untimed one; each pair differs only in whether stopClock also prints the call tree.
	 */
	enum EvalatorType {
		FAST, MONITOR_TIME, MONITOR_NO_TIME, UNCHECKED, CALL_TREE, CALL_TREE_NO_TIME
	}

	/**
	 * The constructor builds ev from type before any subclass constructor runs, so subclasses can
	 * build jep around getEvaluator(). doPrimes must call startClock before stopClock, because the
	 * reported time is endTime minus startTime and the memory figure is endMemory minus
	 * startMemory.
	 */
	abstract static class PrimeEvaluationConfig extends EvaluationConfig {
		/**
		 * Count of primes from the last doPrimes call, read when the result line is printed.
		 */
		int nprimes;
		long startTime;
		long endTime;
		/**
		 * Used heap in bytes, totalMemory minus freeMemory, taken at each clock call.
		 */
		long startMemory;
		long endMemory;
		/**
		 * Evaluator calls in the last timed run; set only while PRINT_CALL_COUNTS is on, and read
		 * by the call-ratio table.
		 */
		int numCalls;

		EvalatorType type;
		Evaluator ev;

		public Evaluator getEvaluator() {
			return ev;
		}

		public PrimeEvaluationConfig(String name,EvalatorType type) {
			super(name);
			this.type = type;
			// depending on the type construct a evaluator
			Evaluator ev0=null;
			// A null type throws NullPointerException at this switch; the default branch covers
			// any constant that has no case here.
			switch (type) {
			case FAST:
				ev0 = new FastEvaluator();
				break;
			case MONITOR_TIME:
			case CALL_TREE:
				ev0 = new MonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
				break;
			case MONITOR_NO_TIME:
			case CALL_TREE_NO_TIME:
				ev0 = new MonitoringEvaluator(MonitoringEvaluator.Type.DO_NOT_MEASURE_TIME);
				break;
			case UNCHECKED:
				ev0 = new UncheckedEvaluator();
				break;
			default:
				throw new IllegalArgumentException("Unknown evaluator type: " + type);
			}
			ev = ev0;
		}

		/**
		 * Method that records the time before starting the execution
		 */
		void startClock() {
			long et,em;

			Runtime r = Runtime.getRuntime();
			// Collecting garbage first lowers the baseline to live data. It runs before nanoTime
			// is read, so the collection itself is not timed.
			r.gc();
			long fm = r.freeMemory();
			long tm = r.totalMemory();

			// Clears counts left by the set-up expressions that doPrimes evaluates before
			// startClock, so the table printed by stopClock covers only the timed run.
			if(PRINT_CALL_COUNTS) {
				((MonitoringEvaluator) ev).clear();
			}

			em = tm - fm;

			// record the time
			et = System.nanoTime();
			startTime = et;
			startMemory = em;

		}

		/**
		 * Method that records the time after completing the execution
		 */
		void stopClock() {

			long et, em;

			// record the time
			et = System.nanoTime();

			// The end time is read before the memory readings and any table printing, so neither
			// counts toward the run. No collection happens here, so endMemory includes garbage
			// made by the run, and if a collection ran during the run the difference can be
			// negative.
			Runtime r = Runtime.getRuntime();
			long fm = r.freeMemory();
			long tm = r.totalMemory();
			em = tm - fm;

			endTime = et;
			endMemory = em;

			// Prints the call table, keeps the call count for PrimeOutputter, and clears the
			// monitor so later set-up evaluation starts again from zero.
			if(PRINT_CALL_COUNTS) {
				MonitoringEvaluator me = (MonitoringEvaluator) ev;
				System.out.println(me.justifiedCallTable());
				numCalls = me.getNumCalls();
				
				// Only the two call-tree types also print the tree.
				switch (type) {
				case CALL_TREE:
				case CALL_TREE_NO_TIME:
					System.out.println(me.justifiedCallTree());
					break;
				default:
					break;				
				}
				me.clear();
			}

		}

		/**
		 * Evaluate primes up to given limit
		 * @param limit
		 * @throws JepException
		 */
		public abstract void doPrimes(PrimesSpeedTest tester,int limit) throws JepException;

	}


	/**
	 * Baseline with no expression evaluation: doPrimes does not use the jep created here and runs
	 * trial division in Java between the clock calls.
	 */
	static class JavaConfig extends PrimeEvaluationConfig {

		public JavaConfig(String name, EvalatorType type) {
			super(name,type);
			jep = new Jep();
		}

		@Override
		public String description() {
			return "Standard Java implementation by trial division";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			startClock();
			List<Integer> primes = new ArrayList<>();
			primes.add(2);
			// Only odd candidates are tested, with 2 seeded above. With a limit below 3 the loop
			// never runs and nprimes is 1.
			for(int i=3; i<=limit; i+=2) {
				boolean isPrime = true;
				// primes stays in ascending order, so the loop stops at the first factor whose
				// square exceeds i. For i=9: 2*2<=9 and 9%2!=0, then 3*3<=9 and 9%3==0, so 9 is
				// rejected. For i=11: neither 2 nor 3 divides it, and 5*5>11 ends the loop, so 11
				// is added.
				for(int factor: primes) {
					if(factor*factor <= i) {
						if(i%factor==0) {
							isPrime=false;
							break;
						}
					}
					else {
						break;
					}
				}
				if(isPrime) {
					primes.add(i);
				}
			}
			stopClock();
			nprimes=primes.size();
		}
	}

	/**
	 * Runs the same trial division as a script in the structured language, with a
	 * StructuredEvaluator wrapping the chosen evaluator.
	 */
	static class StructuredConfig extends PrimeEvaluationConfig {

		public StructuredConfig(String name,EvalatorType type) {
			super(name,type);
			StandardStructuredParser p = new StandardStructuredParser();
			Evaluator e = getEvaluator();
			com.brarovel.jep.Evaluator se =  new StructuredEvaluator(e);
			JavaOperatorTable ot = new JavaOperatorTable("^","^^");		
			jep = new Jep(p,se,ot);
			// Removes any existing entry named i, so the script's loop counter i starts as a plain
			// variable created by its own assignment.
			jep.getVariableTable().remove("i");
			// The script counts the primes with count, which the standard function table lacks.
			jep.addFunction("count", new Count(new DoubleField()));

			// set method of creating new lists to Expandable Vector
			jep.getOperatorTable().getEle().setPFMC(new ExpandingEle(0.0));
			// Runs after the function and ele changes, so reinitialisation happens with them in
			// place.
			jep.reinitializeComponents();
		}

		@Override
		public String description() {
			return "Implementation using the  StandardStructuredParser";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {

			// Setting N and parsing happen before startClock, so only evaluation of the script is
			// timed. The script indexes primes from 1: j runs from 1 to size, and primes[size+1] =
			// i writes one past the current end, which relies on the ExpandingEle set in the
			// constructor. The script's value is the final count(primes), which becomes nprimes.
			jep.setVariable("N", limit);
			Node primesNode = jep.parse(
					"primes = [2];\n" +
							"for(i=3;i<=N;i+=2) {\n" +
							"  isPrime = true;\n" +
							"  size = count(primes);\n" +
							"  for(j=1;j<=size;j++) {\n"+
							"\t if(primes[j]^2>i)\n"+
							"\t\tbreak;\n"+
							"\t if(i%primes[j]==0) {\n"+
							"\t\tisPrime = false;\n"+
							"\t\tbreak;\n"+
							"\t }\n"+
							"  }\n"+
							"  if(isPrime) {\n"+
							"\t primes[size+1] = i;\n"+
							"  }\n"+
							"}\n"+
							"count(primes);");

			// The print visitor cannot visit structure nodes, so the tree prints through toString.
			if(PRINT_CALL_COUNTS) System.out.println(primesNode);
			startClock();
			Object result = jep.evaluate(primesNode);
			stopClock();
			nprimes = ((Number) result).intValue();
		}

	}

	/**
	 * Shared set-up for the lambda variants: the operator table gets the symbols the scripts use,
	 * => for lambdas and .. for ranges, and the parser is told that .. forms a range such as
	 * [2..N].
	 */
	static abstract class LambdaConfig extends PrimeEvaluationConfig {

		public LambdaConfig(String name,EvalatorType type) {
			super(name,type);
			LambdaOperatorTable ot = new LambdaOperatorTable("=>","..","->",true);
			ConfigurableParserWithRange p = new ConfigurableParserWithRange("..");
			StandardListProcessor lp = new StandardListProcessor();
			LambdaFunctionSet lfs = new LambdaFunctionSet();
			Evaluator e = getEvaluator();
			jep = new Jep(ot,p,lp,lfs,e);
		}


	}


	static class LambdaRecursiveConfig extends LambdaConfig {

		public LambdaRecursiveConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Lambda expressions using recursive PrimeBuilder";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			// The definitions are evaluated before startClock, so only the PrimeBuild run is
			// timed. RmMul keeps x when p does not divide it or when x is p, so p stays and its
			// other multiples go. PrimeBuild sieves with seq[n] and recurses with n+1 until
			// seq[n]^2 > N. For N=20: n=1 removes the even numbers except 2, n=2 removes 9 and 15,
			// and n=3 finds 25 > 20 and returns [2,3,5,7,11,13,17,19], so nprimes is 8.
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeRmMul = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq)");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			Node nodePrimeBuild = jep.parse("PrimeBuild = [seq,n] => seq[n]^2 > N ? seq : apply(PrimeBuild,apply(RmMul,seq[n],seq),n+1)");
			jep.evaluate(nodePrimeBuild);
			if(PRINT_CALL_COUNTS) jep.println(nodePrimeBuild);
			Node nodeRun = jep.parse("apply(PrimeBuild,candidates,1)");

			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	static class LambdaItConfig extends LambdaConfig {

		public LambdaItConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Lambda expressions using iteration";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			// startClock comes before N is set and the definitions are parsed, so here the timed
			// span also includes this set-up.
			startClock();
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeRmMul = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq)");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			// iterate starts from the pair [candidates,1]. Each step sieves with seq[i] and
			// increments i, and iteration continues while the square of the previously used prime,
			// seq[i-1] (or seq[1] on the first check), is below N. last() gives the final pair,
			// and the outer apply with [[seq,n]]=>seq unpacks the list from it.
			Node nodeRun = jep.parse("apply([[seq,n]]=>seq,last(iterate([candidates,1], [[seq,i]]=>[apply(RmMul,seq[i],seq),i+1], [[seq,i]]=>seq[i>1?i-1:1]^2<N )))");
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	static class LambdaReduceConfig extends LambdaConfig {

		public LambdaReduceConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Lambda expressions using reduce";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {

			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeRmMul = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq)");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			// reduce starts from candidates and folds in each n of [2..sqrt(N)], removing the
			// multiples of n other than n itself. A composite n such as 4 removes nothing new: its
			// multiples are also multiples of a smaller prime factor, which was processed earlier,
			// so the result is still the primes.
			Node nodeRun = jep.parse("reduce(candidates,[seq,n]=>apply(RmMul,n,seq), [2..sqrt(N)]);");

			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	/**
	 * Same set-up as LambdaConfig, but with the chained operator table and function set. When the
	 * evaluator is a MonitoringEvaluator, the chaining operator's function is replaced with a
	 * MonitoringChainingOp built on that same monitor.
	 */
	abstract static class ChainedConfig extends PrimeEvaluationConfig {

		public ChainedConfig(String name,EvalatorType type) {
			super(name,type);
			ChainedOperatorTable ot = new ChainedOperatorTable("=>","..","->",true);
			ConfigurableParserWithRange p = new ConfigurableParserWithRange("..");
			StandardListProcessor lp = new StandardListProcessor();
			ChainableFunctionSet lfs = new ChainableFunctionSet();
			Evaluator e = getEvaluator();
			if(e instanceof MonitoringEvaluator) {
				MonitoringEvaluator me = (MonitoringEvaluator) e;
				ot.getChainingOp().setPFMC(new MonitoringChainingOp(me));
			}
			jep = new Jep(ot,p,lp,lfs,e);
		}

	}

	static class ChainedIterateConfig extends ChainedConfig {

		public ChainedIterateConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Chained expressions using iterate";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			// The OverloadResolver is initialised with this jep and applied with visit to the run
			// tree before that tree is evaluated; the chRmMul definition is evaluated without a
			// visit. define registers chRmMul with a description and the category string
			// 'Function,Chained', and the run expression calls it in the form seq .
			// chRmMul(seq[i]).
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeRmMul = jep.parse("define('chRmMul', [p,seq] => filter(x=> x%p!=0 || x==p, seq), 'chained rm mul', 'Function,Chained')");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			// The same iteration as LambdaItConfig, written as a left-to-right chain: iterate,
			// then last(), then the unpacking apply.
			Node nodeRun = jep.parse("iterate([candidates,1], [[seq,i]]=>[seq . chRmMul(seq[i]), i+1], [[seq,i]]=>(seq[i>1?i-1:1])^2<N ). last() . apply([[seq,n]]=>seq)");
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);
			or.visit(nodeRun);
			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	static class ChainedReduceConfig extends ChainedConfig {

		public ChainedReduceConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Chained expressions using reduce";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);

			// isComposite(n,primes) is true when some prime other than n divides n. It is visited
			// and evaluated, and then reinitializeComponents runs before the run expression is
			// parsed.
			Node nodeDef = jep.parse("define('isComposite', [n,primes] => primes . anyMatch(p=>n%p ==0 && p!=n),'true if multiple of any prime')");
			or.visit(nodeDef);
			jep.evaluate(nodeDef);
			jep.reinitializeComponents();
			if(PRINT_CALL_COUNTS) jep.println(nodeDef);

			// reduce starts from the empty list and appends each candidate that no earlier prime
			// divides. For 2 with [] the result is [2], and 3 gives [2,3]. 4 is divided by 2, so
			// [2,3] stays, and 5 gives [2,3,5]. Each candidate is checked against every prime
			// found so far, with no square-root cut-off.
			Node nodeRun = jep.parse("candidates . reduce([], [pr,n] => isComposite(n,pr) ? pr : pr . append(n) )");
			or.visit(nodeRun);
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	/**
	 * Adds DictionaryComponents after the base Jep is built; the doPrimes script uses {}
	 * dictionaries, keys and put from it.
	 */
	static class ChainedDictConfig extends ChainedConfig {

		public ChainedDictConfig(String name,EvalatorType type) {
			super(name,type);			
			DictionaryComponents dc = new DictionaryComponents(
					DictionaryComponents.Type.MAP_MISSING_VALUES,false); 
			jep.setComponent(dc);
		}

		@Override
		public String description() {
			return "Chained expressions using a dictionary";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);

			Node nodePrimes = jep.parse("primes={}");
			jep.evaluate(nodePrimes);
			if(PRINT_CALL_COUNTS) jep.println(nodePrimes);


			// isComposite takes only n and reads the shared dictionary primes, whose keys are the
			// primes found so far, skipping a p equal to n.
			Node nodeDef = jep.parse("define('isComposite', n => keys(primes) . anyMatch(p=>n%p ==0 && p!=n),'true if multiple of any prime')");
			or.visit(nodeDef);
			jep.evaluate(nodeDef);
			jep.reinitializeComponents();
			if(PRINT_CALL_COUNTS) jep.println(nodeDef);

			// map visits the candidates in order. For a prime, put adds it as a key with value 0,
			// so later candidates are tested against it. The mapped values are discarded, and the
			// count is read from primes afterwards.
			Node nodeRun = jep.parse("candidates . map(n => isComposite(n) ? 0 : put(primes,n,0) )");
			or.visit(nodeRun);
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			jep.evaluate(nodeRun);
			stopClock();

			// Counting the keys happens after stopClock, so it is not timed.
			Node node = jep.parse("keys(primes).count()");
			Object result = jep.evaluate(node);
			
			if(PRINT_CALL_COUNTS) jep.println(node);
			nprimes = ((Number) result).intValue();
		}
	}

	static class ChainedRecursiveConfig extends ChainedConfig {

		public ChainedRecursiveConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Chained expressions using recursive method";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			// The same recursion as LambdaRecursiveConfig, but PrimeBuild takes n first and the
			// list second, and its step is written as seq . chRmMul(seq[n]) .
			// chained(PrimeBuild,n+1). The PrimeBuild tree is visited before it is evaluated, and
			// the run calls apply(PrimeBuild,1,candidates) to match that argument order.
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeRmMul = jep.parse("define('chRmMul', [p,seq] => filter(x=> x%p!=0 || x==p, seq), 'chained rm mul', 'Function,Chained')");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			Node nodePrimeBuild = jep.parse("PrimeBuild = [n,seq] => seq[n]^2 > N ? seq : seq  . chRmMul(seq[n])    . chained(PrimeBuild,n+1)");
			if(PRINT_CALL_COUNTS) jep.println(nodePrimeBuild);
			or.visit(nodePrimeBuild);
			jep.evaluate(nodePrimeBuild);
			Node nodeRun = jep.parse("apply(PrimeBuild,1,candidates)");

			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	/**
	 * Like ChainedConfig, but with the stream operator table, function set and list processor.
	 * This Jep constructor takes the evaluator before the function set.
	 */
	abstract static class StreamConfig extends PrimeEvaluationConfig {

		public StreamConfig(String name,EvalatorType type) {
			super(name,type);
			StreamOperatorTable ot = new StreamOperatorTable("=>","..","->",true);
			ConfigurableParserWithRange p = new ConfigurableParserWithRange("..");
			StreamFunctionSet lfs = new StreamFunctionSet(); 
			StreamListProcessor lp = new StreamListProcessor();
			Evaluator e = getEvaluator();
			if(e instanceof MonitoringEvaluator) {
				MonitoringEvaluator me = (MonitoringEvaluator) e;
				ot.getChainingOp().setPFMC(new MonitoringChainingOp(me));
			}
			// The wrap comes after the monitoring check, because instanceof must see the
			// MonitoringEvaluator itself rather than the StreamEvaluator around it. The
			// MonitoringChainingOp therefore holds the unwrapped monitor.
			e = new StreamEvaluator(e);
			jep = new Jep(ot,p,lp,e,lfs);
		}

	}

	static class StreamSendToConfig extends StreamConfig {

		public StreamSendToConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using sendTo";
		}


		/**
		 * bprimes starts empty and collects the primes. PrimeBuilder keeps a candidate n when no
		 * prime in bprimes, taken while p^2<=N, divides it. map then appends n to bprimes and
		 * assigns the result back with ->, and last() yields the last list produced, which is the
		 * result. Everything before startClock is set-up and is not timed.
		 */
		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodebprimes = jep.parse("bprimes=[]");
			jep.evaluate(nodebprimes);
			if(PRINT_CALL_COUNTS) jep.println(nodebprimes);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeprimeBuilder = jep.parse("PrimeBuilder = seq=>seq"
					+ " . filter(n=>"
					+ "     bprimes      . while(p=>p^2<=N)"
					+ "\t     . noneMatch(p=>n%p==0))"
					+ " . map(n=>append(bprimes,n)->bprimes) . last()");
			or.visit(nodeprimeBuilder);
			jep.evaluate(nodeprimeBuilder);
			if(PRINT_CALL_COUNTS) jep.println(nodeprimeBuilder);
			Node nodeRun = jep.parse("apply(PrimeBuilder,candidates)");
			or.visit(nodeRun);
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	static class StreamItDictConfig extends StreamConfig {

		public StreamItDictConfig(String name,EvalatorType type) {
			super(name,type);			
			StreamDictComponents dc = new StreamDictComponents(
					DictionaryComponents.Type.MAP_MISSING_VALUES,false); 
			jep.setComponent(dc);
		}

		@Override
		public String description() {
			return "Stream expressions using iterate and dictionaries";
		}	


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			// The same dictionary sieve as version 1 of ChainedItDictConfig, built on stream
			// components. In chRmMul, toList() collects the matching keys before map calls remove,
			// so the removals happen after the key sequence has been read. count() returns how
			// many keys were removed.
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);

			Node nodeCandidates = jep.parse("candidates = [2..N]");
			or.visit(nodeCandidates);
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);

			Node nodeDict = jep.parse("dict = treeMap(candidates)");
			or.visit(nodeDict);
			jep.evaluate(nodeDict);
			if(PRINT_CALL_COUNTS) jep.println(nodeDict);
				
			Node nodeChRm = jep.parse("define('chRmMul', [p,dict] => keys(dict) . filter(x=> x%p==0 && x!=p) . toList() . map(x=>remove(dict,x)) . count(), 'chained rm mul')");
			or.visit(nodeChRm);
			jep.evaluate(nodeChRm);
			if(PRINT_CALL_COUNTS) jep.println(nodeChRm);
			jep.reinitializeComponents();

			// iterate takes n from 1 upward and keeps going while sieving with the n-th remaining
			// key removes something, so the sieving happens as a side effect of the test. While
			// the n-th key p has p*p <= N, p*p is still present, since p is its only prime factor,
			// so something is removed. Once p*p > N nothing is left to remove, and the loop stops
			// exactly there. The remaining size of dict is then the prime count.
			Node nodePrimes = jep.parse("iterate(1, n=>n+1, n=> chRmMul(keys(dict) . skip(n-1) .first(), dict) > 0) . last()");
			or.visit(nodePrimes);
			if(PRINT_CALL_COUNTS) jep.println(nodePrimes);


			startClock();
			jep.evaluate(nodePrimes);
			stopClock();
			
			Node node = jep.parse("size(dict)");
			Object result = jep.evaluate(node);
			if(PRINT_CALL_COUNTS) jep.println(node);
			nprimes = ((Number) result).intValue();
		}
	}

	static class ChainedItDictConfig extends ChainedConfig {
		/**
		 * Chooses which script doPrimes runs. Only 1 and 2 have a branch; any other value leaves
		 * nprimes unchanged.
		 */
		int version = 1;

		public ChainedItDictConfig(String name,EvalatorType type) {
			super(name,type);	
			DictionaryComponents dc = new DictionaryComponents(
					DictionaryComponents.Type.MAP_MISSING_VALUES,false); 
			jep.setComponent(dc);
		}

		@Override
		public String description() {
			return "Chained expressions using iterate and dictionaries";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);

			Node nodeCandidates = jep.parse("candidates = [2..N]");
			or.visit(nodeCandidates);
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);

			// treeMap(candidates) builds a map keyed by the candidates. keys(dict) . skip(n-1) .
			// first() relies on the keys coming back in ascending order to give the n-th smallest
			// remaining key.
			if(version==1) {
				Node nodeDict = jep.parse("dict = treeMap(candidates)");
				or.visit(nodeDict);
				jep.evaluate(nodeDict);
				if(PRINT_CALL_COUNTS) jep.println(nodeDict);
				
				Node nodeChRm = jep.parse("define('chRmMul', [p,dict] => keys(dict) . filter(x=> x%p==0 && x!=p) . map(x=>remove(dict,x)) . count(), 'chained rm mul')");
				or.visit(nodeChRm);
				jep.evaluate(nodeChRm);
				if(PRINT_CALL_COUNTS) jep.println(nodeChRm);
				jep.reinitializeComponents();

				// For N=20: n=1 takes key 2 and removes the nine keys 4, 6, ..., 20, and n=2 takes
				// 3 and removes 9 and 15. n=3 takes 5, whose multiples 10, 15 and 20 are already
				// gone, so chRmMul returns 0 and iteration stops. size(dict) then counts
				// 2,3,5,7,11,13,17,19, giving 8.
				Node nodePrimes = jep.parse("iterate(1, n=>n+1, n=> chRmMul(keys(dict) . skip(n-1) .first(), dict) > 0)");
				or.visit(nodePrimes);
				if(PRINT_CALL_COUNTS) jep.println(nodePrimes);

				startClock();
				jep.evaluate(nodePrimes);
				stopClock();
				
				Node node = jep.parse("size(dict)");
				Object result = jep.evaluate(node);
				if(PRINT_CALL_COUNTS) jep.println(node);
				nprimes = ((Number) result).intValue();
			}
			else if(version==2) {
				// captureFirst pairs each element with the first one. For keys 2,3,4, accumulate
				// turns the seed [-1,0] into [2,2], [2,3], [2,4], because a is negative only
				// before the first element arrives.
				Node nodeFirst = jep.parse("define('captureFirst', seq=>seq. accumulate([-1,0], [[a,b],y]=>a<0 ? [y,y] : [a,y]), 'Capture first element, produces seqence [[first,x1], [first,x2] ...]', 'Function,Chained' )");
				or.visit(nodeFirst);
				jep.evaluate(nodeFirst);
				if(PRINT_CALL_COUNTS) jep.println(nodeFirst);

				// rmMul removes every x divisible by p, including p itself because p%p is 0, and
				// returns p. The conditional remove(dict,x)?p:p, like put(primes,p)?p:p below,
				// yields p either way, so each runs only for its side effect.
				Node nodeRmMul = jep.parse("define('rmMul', seq => seq . filter([[p,x]]=>x%p==0) . map([[p,x]]=>remove(dict,x)?p:p) . last(), 'rm all multiples of p, returns p', 'Function,Chained')");
				or.visit(nodeRmMul);
				jep.evaluate(nodeRmMul);
				if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);

				jep.reinitializeComponents();


				// In this version startClock comes before dict and primes are built, so their
				// construction is timed, and stopClock comes after size(primes) is read.
				startClock();
				
				Node nodeDict = jep.parse("dict = treeMap(candidates)");
				or.visit(nodeDict);
				jep.evaluate(nodeDict);
				if(PRINT_CALL_COUNTS) jep.println(nodeDict);

				Node nodePrimes = jep.parse("primes = treeMap()");
				or.visit(nodePrimes);
				jep.evaluate(nodePrimes);
				if(PRINT_CALL_COUNTS) jep.println(nodePrimes);

				// Each step takes the smallest key p, removes it and its multiples from dict, puts
				// p into primes, and continues while p*p <= N. For N=20: 2 goes with the even
				// keys, 3 with 9 and 15, then 5 alone, and 25 > 20 stops. The next expression
				// moves the keys still in dict (7, 11, 13, 17, 19) into primes, giving size 8.
				Node nodeIterate = jep.parse("iterate(1,x=>x+1,x=>keys(dict) . captureFirst() . rmMul() . apply(p=> put(primes,p) ? p : p) .apply(p=>p*p<=N) )");
				or.visit(nodeIterate);
				jep.evaluate(nodeIterate);
				if(PRINT_CALL_COUNTS) jep.println(nodeIterate);

				Node nodeKeys = jep.parse("keys(dict) . map(p=>put(primes,p)) . last()");
				or.visit(nodeKeys);
				jep.evaluate(nodeKeys);
				if(PRINT_CALL_COUNTS) jep.println(nodeKeys);

				Node node = jep.parse("size(primes)");
				or.visit(node);
				Object result = jep.evaluate(node);
				if(PRINT_CALL_COUNTS) jep.println(node);
				stopClock();
				nprimes = ((Number) result).intValue();
			}
		}


	}

	static class StreamRecursiveConfig extends StreamConfig {
		public StreamRecursiveConfig(String name,EvalatorType type) {
			super(name,type);
		}
	
		@Override
		public String description() {
			return "Stream expressions using recursive PrimeBuilder";
		}
	
	
		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
	
			jep.setVariable("N", limit);
			// RmMul ends with toList(), so each step produces a list that lst[n] can index.
			// PrimeBuild wraps its body in apply(lst=>..., seq) to bind the incoming value as lst
			// before indexing. The N=20 trace given for LambdaRecursiveConfig applies and ends at
			// n=3 with eight primes.
			Node nodeRmMul = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq).toList()");
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);
			
			Node nodeGetEle = jep.parse("define('getEle', [i,seq] => seq.skip(i-1).first(), 'get element i from seq', 'Function,Chained')");
			or.visit(nodeGetEle);
			jep.evaluate(nodeGetEle);
			if(PRINT_CALL_COUNTS) jep.println(nodeGetEle);
	
			Node nodePrimeBuild = jep.parse("PrimeBuild = [n,seq] => apply(lst=> (lst[n])^2 > N ? lst: lst . chained(RmMul,lst[n]). chained(PrimeBuild,n+1),seq)");
			if(PRINT_CALL_COUNTS) jep.println(nodePrimeBuild);
			or.visit(nodePrimeBuild);
			jep.evaluate(nodePrimeBuild);
			
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
	
			Node nodeRun = jep.parse("apply(PrimeBuild,1,candidates)");	
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);
	
			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	static class StreamIterateConfig extends StreamConfig {

		public StreamIterateConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using iterate";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);

			Node nodeRmMul = jep.parse("define('rmMul', [p,seq] => seq . filter(x=> x%p!=0 || x==p) . toList(),'rm muls', 'Function,Chained')");
			or.visit(nodeRmMul);
			jep.evaluate(nodeRmMul);
			if(PRINT_CALL_COUNTS) jep.println(nodeRmMul);

			// getEle(i,seq) returns the i-th element counting from 1: skip(i-1) drops i-1 elements
			// and first() takes the next, so getEle(3) on [2,3,5,7] gives 5.
			Node nodeGetEle = jep.parse("define('getEle', [i,seq] => seq.skip(i-1).first(), 'get element i from seq', 'Function,Chained')");
			or.visit(nodeGetEle);
			jep.evaluate(nodeGetEle);
			if(PRINT_CALL_COUNTS) jep.println(nodeGetEle);

			// The same loop as LambdaItConfig, with getEle in place of seq[i] and rmMul called in
			// chained form.
			Node nodeRun = jep.parse("iterate([candidates,1], [[seq,i]]=>[seq.rmMul(seq.getEle(i)),i+1], [[seq,i]]=>(seq.getEle(i>1?i-1:1))^2<N ) . last() . apply([[seq,n]]=>seq)");
			or.visit(nodeRun);
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	static class StreamTrialConfig extends StreamConfig {
		public StreamTrialConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using trial division";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			// iterate carries the pair [n,pp] from [2,[]]. Each step moves to n+1 and appends n to
			// pp when no p in pp with p^2<N divides it; otherwise pp is kept. It runs while n<N.
			// For N=20: [2,[]] gives [3,[2]], then [4,[2,3]], and since 4%2==0 the next pair is
			// [5,[2,3]]. Each branch starts from clone(pp) and ends in toList(). last() and the
			// final chained lambda take pp out of the pair.
			Node nodePrimes = jep.parse("iterate("+
					"  [2,[]], "+
					" [[n,pp]]=>"+
					"    [n+1,"+
					"     clone(pp)"+
					"       . while(p=>p^2<N)"+
					"       . noneMatch(p=>n%p==0)"+
					"      ? clone(pp) . append(n) . toList()"+
					"      : clone(pp) . toList()]," +
					"   [[n,pp]]=>n<N)"
					+ " . last() . chained([[n,pp]]=>pp)");
			or.visit(nodePrimes);
			if(PRINT_CALL_COUNTS) jep.println(nodePrimes);
			startClock();
			Object result = jep.evaluate(nodePrimes);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}

	}

	static class StreamReduceConfig extends StreamConfig {
		
		public StreamReduceConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using reduce";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			
			// Unlike the chained version, isComposite has no p!=n test. n is tested before it is
			// appended, so the list never holds n during its own test.
			Node nodeDef = jep.parse("define('isComposite', [n,primes] => primes . anyMatch(p=>n%p ==0),'true if multiple of any prime')");
			or.visit(nodeDef);
			jep.evaluate(nodeDef);
			jep.reinitializeComponents();
			if(PRINT_CALL_COUNTS) jep.println(nodeDef);

			// pr . apply(lst=>...) binds the accumulated list as lst. The step returns lst
			// unchanged for a composite n, or lst with n appended.
			Node nodeRun = jep.parse("candidates . reduce([], [pr,n] => pr . apply(lst=>isComposite(n,lst) ? lst : lst . append(n)))");
			or.visit(nodeRun);
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
			
			// look at what we have in context
			for(Variable v : jep.getVariableTable().getVariables()) {
				String vs = v.toString();
				if(vs.length()>40)
					vs = vs.substring(0, 40);
				System.out.println(vs);
			}
		}

	}

	static class StreamReduce2Config extends StreamConfig {

		public StreamReduce2Config(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using reduce";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeDef = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq).toList()");
			jep.evaluate(nodeDef);
			if(PRINT_CALL_COUNTS) jep.println(nodeDef);
			
			// The same sieve as LambdaReduceConfig in chained order: the range [2..sqrt(N)] is the
			// chained input, candidates is the starting value, and each n removes its multiples
			// through RmMul.
			Node nodeRun = jep.parse("[2..sqrt(N)] . reduce(candidates,[seq,n]=>seq. chained(RmMul,n));");
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	static class StreamFoldConfig extends StreamConfig {

		public StreamFoldConfig(String name,EvalatorType type) {
			super(name,type);
		}

		@Override
		public String description() {
			return "Stream expressions using fold";
		}


		@Override
		public void doPrimes(PrimesSpeedTest tester,int limit) throws JepException {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			jep.setVariable("N", limit);
			Node nodeCandidates = jep.parse("candidates = [2..N]");
			jep.evaluate(nodeCandidates);
			if(PRINT_CALL_COUNTS) jep.println(nodeCandidates);
			Node nodeDef = jep.parse("RmMul = [p,seq] => filter(x=> x%p!=0 || x==p, seq).toList()");
			jep.evaluate(nodeDef);
			if(PRINT_CALL_COUNTS) jep.println(nodeDef);
			
			// seq2 puts the whole candidate list first, then candidates[i] for i from 1. The list
			// starts at 2 and is indexed from 1, so candidates[i] is i+1, and the elements after
			// the first are 2, 3, 4 and so on up to about sqrt(N)+1.
			Node nodeSeq2 = jep.parse("seq2 = map(i=> i==0 ? candidates : candidates[i],[0..sqrt(N)])");
			jep.evaluate(nodeSeq2);
			if(PRINT_CALL_COUNTS) jep.println(nodeSeq2);

			// fold starts from the first element of seq2, the full list, and sieves it with each
			// following number. As in the reduce variants, composite numbers remove nothing new.
			Node nodeRun = jep.parse("fold([seq,n]=>seq. chained(RmMul,n),seq2);");
			if(PRINT_CALL_COUNTS) jep.println(nodeRun);

			startClock();
			Object result = jep.evaluate(nodeRun);
			stopClock();
			@SuppressWarnings("unchecked")
			List<Object> resLst = (List<Object>) result;
			nprimes = resLst.size();
		}
	}

	/**
	 * Set from -shuffle; when true, doAll runs the configs in random order.
	 */
	private boolean shuffle;

	/**
	 * Construct using the given outputter 
	 * @param outputter
	 */
	public PrimesSpeedTest(Outputter outputter) {
		super(outputter);
		// Adds the extensions' message bundle to JepMessages before any config is built.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}

	/**
	 * Measure evaluation with different expressions
	 * @param numItts
	 */
	public void doAll(int numItts) {
		String[] columns = {"primes to "+numItts};
		outputter.printOutputHeader(this,columns,new String[0]);
		// times is indexed by each config's position in configs, not by run order, so a shuffled
		// run still reports each time in its own column.
		long[] times = new long[configs.size()];

		List<Integer> indices = new ArrayList<>();
		for(int i=0; i<configs.size(); ++i) {
			indices.add(i);
		}

		// Collections.shuffle uses its default random source, so the order differs from run to
		// run.
		if(shuffle) Collections.shuffle(indices);

		for(Integer i: indices) {		
			PrimeEvaluationConfig ec = (PrimeEvaluationConfig) configs.get(i);
			try {
				if(PRINT_CALL_COUNTS)  System.out.println("\n"+ec.getName()+"\t"+ec.description());
				ec.doPrimes(this,numItts);
				// Memory is shown in whole megabytes by integer division: 5,000,000 bytes gives
				// 5,000,000/1024 = 4882, then 4882/1024 = 4 MB.
				times[i] = ec.endTime - ec.startTime;
				System.out.println(ec.getName()+" found "+ ec.nprimes+" primes in "+
						times[i]/1.0e9+" seconds, using "+
						(ec.endMemory-ec.startMemory)/1024/1024+" MB");
			} catch (JepException e) {
				System.out.println(e);
			}
			// This sits outside the try, so a config that threw still adds its entry, which stays
			// 0, to the inherited totalTimes.
			totalTimes[i] += times[i];
		}
		outputter.printOutputTimes(this,columns,new String[0],times);
	}

	/**
	 * Measure evaluation with single expressions
	 * @param numItts
	 */
	public void doOne(int numItts,PrimeEvaluationConfig ec) {
		String[] columns = {"primes to "+numItts};
		outputter.printOutputHeader(this,columns,new String[0]);

		long[] times  = new long[1];
		// Only one config runs, so its time goes in slot 0 of times and of the inherited
		// totalTimes, whichever config was chosen.
		int i=0;
		try {
			if(PRINT_CALL_COUNTS)  System.out.println("\n"+ec.getName()+"\t"+ec.description());
			ec.doPrimes(this,numItts);
			times[i] = ec.endTime - ec.startTime;
			System.out.println(ec.getName()+" found "+ ec.nprimes+" primes in "+
					times[i]/1.0e9+" seconds, using "+
					(ec.endMemory-ec.startMemory)/1024/1024+" MB");
		} catch (JepException e) {
			System.out.println(e);
		}
		totalTimes[i] += times[i];

	}

	/**
	 * Main program.
	 * Reads arguments and runs tester
	 * @param argv
	 */
	public static void main(String[] argv) {

		System.out.println("JEP Primes Speed Test");

		System.out.println("Options: maxvalue [-monitor|-montime|-unchecked] [-calltree] [-pause] [-shuffle] [-config=<name>]");

		int i;
		boolean pause = false;
		String configName = null;
		boolean monitor = false;
		boolean unchecked = false;
		boolean shuffle = false;
		boolean monTime = false;
		boolean calltree = false;
		// argv[0] is the limit and is parsed separately below, so options are read from index 1.
		// Unknown options are ignored, and a later -config= replaces an earlier one.
		for(i=1; i<argv.length; ++i) {
			if( argv[i].equals("-pause")) {
				pause = true;
			}
			else if (argv[i].equals("-monitor")){
				monitor = true;
			}
			else if (argv[i].equals("-unchecked")){
				unchecked = true;
			}
			else if (argv[i].equals("-shuffle")){
				shuffle = true;
			}
			else if (argv[i].equals("-montime")){
				monTime = true;
			}
			else if (argv[i].equals("-calltree")){
				calltree = true;
			}
			else if(argv[i].startsWith("-config=")) {
				int si = "-config=".length();
				configName = argv[i].substring(si);
			}
		}

	
		// The type stays FAST unless an option changes it. -montime is checked after -monitor, so
		// it wins when both are given, and -calltree changes the choice only when one of them is
		// present. For example, -monitor -calltree gives CALL_TREE_NO_TIME, while -monitor
		// -montime -calltree gives CALL_TREE.
		EvalatorType evalatorType = EvalatorType.FAST;
		if(monitor) {
			PRINT_CALL_COUNTS=true;
			if(calltree) evalatorType = EvalatorType.CALL_TREE_NO_TIME;
			else evalatorType = EvalatorType.MONITOR_NO_TIME;
		}
		if(monTime) {
			PRINT_CALL_COUNTS=true;
			if(calltree) evalatorType = EvalatorType.CALL_TREE;
			else evalatorType = EvalatorType.MONITOR_TIME;
		}
		// -unchecked overrides both monitoring choices and resets PRINT_CALL_COUNTS.
		if(unchecked) {
			evalatorType = EvalatorType.UNCHECKED;
			PRINT_CALL_COUNTS=false;
		}


		PrimesSpeedTest tester = new PrimesSpeedTest(new PrimeOutputter());
		// Default limit, used when there are no arguments. A first argument that is not an integer
		// makes parseInt throw NumberFormatException.
		tester.num_itts = 104740; 
		if(argv.length>=1) {
			tester.num_itts = Integer.parseInt(argv[0]);
		}
		tester.shuffle = shuffle;

		tester.addConfig(new JavaConfig("Java",evalatorType));
		tester.addConfig(new StructuredConfig("Struct",evalatorType));

		tester.addConfig(new LambdaItConfig("LaItt",evalatorType));
		tester.addConfig(new LambdaRecursiveConfig("LaRec",evalatorType));
		// The slower variants are added only below these limits. When -config= names a config,
		// they are all added, so the named one can be found.
		if(tester.num_itts<2000000|| configName!=null) 
			tester.addConfig(new LambdaReduceConfig("LaRed",evalatorType));

		tester.addConfig(new ChainedIterateConfig("ChItt",evalatorType));
		tester.addConfig(new ChainedItDictConfig("ChIDic",evalatorType));
		tester.addConfig(new ChainedRecursiveConfig("ChRec",evalatorType));
		if(tester.num_itts<100000 || configName!=null)
		tester.addConfig(new ChainedReduceConfig("ChRed",evalatorType));

		if(tester.num_itts<100000 || configName!=null) 
		tester.addConfig(new ChainedDictConfig("ChDic",evalatorType));

		tester.addConfig(new StreamIterateConfig("StItt",evalatorType));
		tester.addConfig(new StreamRecursiveConfig("StRec",evalatorType));
		if(tester.num_itts<100000 || configName!=null)
		tester.addConfig(new StreamReduceConfig("StRed",evalatorType));
		if(tester.num_itts<100000 || configName!=null)
		tester.addConfig(new StreamSendToConfig("StSend",evalatorType));
		
		if(tester.num_itts<100000 || configName!=null)
			tester.addConfig(new StreamTrialConfig("StTrl",evalatorType));
		tester.addConfig(new StreamItDictConfig("StIDic",evalatorType));
		

		// The inherited init runs after all configs are added and before any run; fini runs only
		// after doAll.
		tester.init();
		
		if(pause) {
			System.out.println("Press enter to continue");
			// Any exception from reading System.in is ignored, and the program carries on.
			try { System.in.read();	}
			catch(Exception ignore){}
		}

		// Names are matched exactly, such as ChIDic. If no config has the given name, nothing
		// runs.
		if(configName !=null) {
			for(EvaluationConfig lc : tester.configs) {
				if(lc.getName().equals(configName)) {
					tester.doOne(tester.num_itts, (PrimeEvaluationConfig)lc);
					break;
				}
			}
		}
		else {
			tester.doAll(tester.num_itts);
			tester.fini();
		}


		if(pause) {
			System.out.println("Press enter to continue");
			try { System.in.read();	}
			catch(Exception ignore){}
		}
	}

	/**
	 * Modify the default output to give some memory statistics
	 */
	static class PrimeOutputter extends Outputter {

		/**
		 * Row i, column j shows config i's memory change divided by config j's; 300 MB against 150
		 * MB prints 2.00. A zero divisor prints Inf. A change can also be negative, because no
		 * collection separates the end reading from the run.
		 */
		public void printMemRatios(SpeedTest tester) {
			System.out.println();
			System.out.println("======= Memory Ratios =======");
			System.out.print("\t");
			for(int i=0; i<tester.configs.size(); ++i) {
				System.out.print(tester.configs.get(i).getName()+"\t");
			}
			System.out.println();
			for(int i=0; i<tester.configs.size(); ++i) {
				System.out.print(tester.configs.get(i).getName()+"\t");
				for(int j=0; j<tester.configs.size(); ++j) {
					long mi = ((PrimeEvaluationConfig) tester.configs.get(i)).endMemory - ((PrimeEvaluationConfig)tester.configs.get(i)).startMemory;
					long mj = ((PrimeEvaluationConfig) tester.configs.get(j)).endMemory - ((PrimeEvaluationConfig)tester.configs.get(j)).startMemory;
					if(mj!=0) {
						System.out.printf("%.2f\t",((double)mi/ (double)mj));
					}
					else {
						System.out.print("Inf\t");
					}
				}
				System.out.println();
			}	

		}

		/**
		 * Same layout as the memory table, but it compares numCalls, which is filled only while
		 * PRINT_CALL_COUNTS is on; printFooter calls this only then.
		 */
		public void printCallRatios(SpeedTest tester) {
			System.out.println();
			System.out.println("======= Call Ratios =======");
			System.out.print("\t");
			for(int i=0; i<tester.configs.size(); ++i) {
				System.out.print(tester.configs.get(i).getName()+"\t");
			}
			System.out.println();
			for(int i=0; i<tester.configs.size(); ++i) {
				System.out.print(tester.configs.get(i).getName()+"\t");
				for(int j=0; j<tester.configs.size(); ++j) {
					long mi = ((PrimeEvaluationConfig) tester.configs.get(i)).numCalls;
					long mj = ((PrimeEvaluationConfig) tester.configs.get(j)).numCalls;
					if(mj!=0) {
						System.out.printf("%.2f\t",((double)mi/ (double)mj));
					}
					else {
						System.out.print("Inf\t");
					}
				}
				System.out.println();
			}	

		}

		/**
		 * Modify the default footer to give memory statistics
		 * @param tester
		 * @param times
		 */
		@Override
		public void printFooter(SpeedTest tester,long[] times) {
			// Prints the inherited time-ratio table, then the memory table, then call ratios when
			// call counts were collected.
			System.out.println();
			printRatios(tester, times);
			printMemRatios(tester);
			if(PRINT_CALL_COUNTS) printCallRatios(tester);
		}

	}

}
