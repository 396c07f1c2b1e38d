/*
 * Checks that Jep parsing and variable tables stay consistent when many threads use them at once.
 * Generator methods build lists of equation strings, and parse_equations hands each one to an
 * Executor as its own task, counting failures in an AtomicInteger, storing nodes in a concurrent
 * map and queue, and waiting on a CountDownLatch before asserting counts and turning each node
 * back into its text. Tests differ in the variable table, in whether the parser is shared or made
 * per task, and in whether the executor is a thread pool or runs tasks inline. setUp rebuilds the
 * jep field before each test, and tests then swap its components. Tests disabled when
 * SkipKnownFailures is true each run threads against either a plain VariableTable or one shared
 * StandardConfigurableParser.
 */
package com.brarovel.jeptests.system;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.parallelparse.ConcurrentVariableTable;
import com.brarovel.jep.misc.parallelparse.MultipleEquationParser;
import com.brarovel.jep.misc.parallelparse.MultipleEquationParsingJep;
import com.brarovel.jep.misc.parallelparse.ParallelConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.parser.StandardParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfEnvironmentVariable;

public class ParallelParsingTest {

	/**
	 * Passed to matrix_equations, which makes n*n+2*n equations: with 200 that is 40000+400 =
	 * 40400 parse tasks per call.
	 */
	private static final int numberOfRows = 200;
	/**
	 * Pool size for the parallel parse tests; several methods declare a local of the same name
	 * that hides this field.
	 */
	private static final int numberOfThreads = 50;
	
	Jep jep;
	
	@BeforeEach
	public void setUp() {
		// Default pairing: a ParallelConfigurableParser wrapping a StandardConfigurableParser,
		// with a ConcurrentVariableTable; tests needing other parts swap them with setComponent.
		jep = new Jep(new ParallelConfigurableParser(
				new StandardConfigurableParser()),
				new ConcurrentVariableTable());
	}
	
	/*
	 * Tests for parallel parsing with changing variable table
	 */
	
	/**
	 * Turns out that non concurrent variable tables fail...
	 * @throws InterruptedException
	 */
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_VT_AddVariable_parallel() throws InterruptedException {
		VariableTable vt = new VariableTable();
		VariableFactory vf = new com.brarovel.jep.VariableFactory();
		vt.setVariableFactory(vf);
		check_addVariable(vt);
	}

	@Test
	public void test_CVT_AddVariable_parallel() throws InterruptedException {
		VariableTable vt = new ConcurrentVariableTable();
		VariableFactory vf = new com.brarovel.jep.VariableFactory();
		vt.setVariableFactory(vf);
		check_addVariable(vt);
	}
	
	/**
	 * Turns out that non concurrent variable tables fail...
	 * @throws InterruptedException
	 */
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_VT_AddConstant_parallel() throws InterruptedException {
		VariableTable vt = new VariableTable();
		VariableFactory vf = new com.brarovel.jep.VariableFactory();
		vt.setVariableFactory(vf);
		check_addConstants(vt);
	}
	
	@Test
	public void test_CVT_AddConstant_parallel() throws InterruptedException {
		VariableTable vt = new ConcurrentVariableTable();
		VariableFactory vf = new com.brarovel.jep.VariableFactory();
		vt.setVariableFactory(vf);
		check_addConstants(vt);
	}
	
	/**
	 * Task j adds var j, x j, x(199-j) and var(199-j), so task j and task 199-j add the same four
	 * names; for j=0 that is var0, x0, x199, var199, matching j=199. Every name is added twice,
	 * yet the table must end with 400 distinct entries.
	 */
	private void check_addVariable(VariableTable vt) throws InterruptedException {
		int numberOfThreads = 200;
		// Only 10 threads serve the 200 tasks, so tasks queue but still overlap in time.
		ExecutorService service = Executors.newFixedThreadPool(10);
		CountDownLatch latch = new CountDownLatch(numberOfThreads);
		for (int i=0;i<numberOfThreads;++i) {
			final int j = i;
			service.execute(() -> {
				String varName = "var"+j;
				vt.addVariable(varName);
				String varName2 = "x"+j;
				String varName3 = "x"+(numberOfThreads-j-1);
				String varName4 = "var"+(numberOfThreads-j-1);
				try {
					// A JepException is printed, not counted; countDown sits after the try so a
					// caught exception still releases the latch.
					vt.addVariable(varName2, j);
					vt.addVariable(varName3, j);
					vt.addVariable(varName4);
				} catch (JepException e) {
					System.err.println(e);
				}
				latch.countDown();
			});
		};
		// Blocks until all 200 tasks have counted down, so the size check sees every addition.
		latch.await();
		service.shutdown();
		assertEquals(2*numberOfThreads, vt.size());
	}
	
	/**
	 * One thread per task; each task adds two names no other task uses, e.g. j=3 gives var3=30.0
	 * and x3=60.0, so 200 tasks give 400 entries.
	 */
	private void check_addConstants(VariableTable vt) throws InterruptedException {
		int numberOfThreads = 200;
		ExecutorService service = Executors.newFixedThreadPool(numberOfThreads);
		CountDownLatch latch = new CountDownLatch(numberOfThreads);
		for (int i=0;i<numberOfThreads;++i) {
			final int j = i;
			service.execute(() -> {
				String varName = "var"+j;
				String varName2 = "x"+j;
				try {
					vt.addConstant(varName, 10d*j);
					vt.addConstant(varName2, 20d*j);
				} catch (JepException e) {
					System.err.println(e);
				}
				latch.countDown();
			});
		};
		latch.await();
		service.shutdown();
		assertEquals(2*numberOfThreads, vt.size());
	}
	
	/**
	 * Generate some equations
	 * @param nrows
	 * @return the equations of the first nrows rows of Pascal's triangle
	 */
	List<String> binomal_equations(int nrows) {
		List<String> equations = new ArrayList<>();
		String eqn11 = "x1_1=1.0";
		equations.add(eqn11);
		
		for (int i=2;i<=nrows;++i) {
			String eqni1 = "x"+i+"_"+1+"="+"x"+(i-1)+"_"+1;
			equations.add(eqni1);
			for (int j=2;j<i;++j) {
				String eqnij = "x"+i+"_"+j+"="+"x"+(i-1)+"_"+(j-1)+"+"+"x"+(i-1)+"_"+(j);
				equations.add(eqnij);
			}
			String eqnii = "x"+i+"_"+i+"="+"x"+(i-1)+"_"+(i-1);
			equations.add(eqnii);
		}
		return equations;
	}
	
	/**
	 * Three blocks: n*n constants w via atan2, n values v as dot products of two 2-vectors, then n
	 * sums x of -w*v terms, n*n+2*n equations in all. Each left-hand name is distinct and every
	 * right-hand name is defined by an earlier equation, so the variable count equals the equation
	 * count.
	 */
	List<String> matrix_equations(int n) {
		List<String> equations = new ArrayList<>();
		for (int i=1;i<=n;++i) {
			for (int j=1;j<=n;++j) {
				String eqnij = "w"+i+"_"+j+"="+"atan2("+i+".0,"+j+".0)";
				equations.add(eqnij);
			}
		}

		for (int i=1;i<=n;++i) {
			String eqni = "v"+i+"="+"["+i+".0,"+n+".0].[1.0,2.0]";
			equations.add(eqni);
		}

		for (int i=1;i<=n;++i){
			StringBuilder eqn = new StringBuilder();
			eqn.append("x"+i+"=");
			for (int j=1;j<=n;++j){
				// Each term carries its own minus, so the first reads as unary minus and later
				// ones as subtraction, e.g. x1=-w1_1*v1-w1_2*v2.
				String eqnij = "-w"+i+"_"+j+"*v"+j;
				eqn.append(eqnij);
			}
			equations.add(eqn.toString());

		}
		return equations;
	}

	@Test
	public void test_binomal_equations() throws InterruptedException {
		// Five rows give 5*6/2 = 15 equations.
		int n = 5;
		List<String> equations = binomal_equations(n);
		String[] expected = {
			"x1_1=1.0" ,
			"x2_1=x1_1" ,
			"x2_2=x1_1" ,
			"x3_1=x2_1" ,
			"x3_2=x2_1+x2_2" ,
			"x3_3=x2_2" ,
			"x4_1=x3_1" ,
			"x4_2=x3_1+x3_2" ,
			"x4_3=x3_2+x3_3" ,
			"x4_4=x3_3" ,
			"x5_1=x4_1" ,
			"x5_2=x4_1+x4_2" ,
			"x5_3=x4_2+x4_3" ,
			"x5_4=x4_3+x4_4" ,
			"x5_5=x4_4",
		};
		assertEquals(expected.length, equations.size());
		assertEquals(n*(n+1)/2, equations.size());
		for (int i=0;i<expected.length;++i) {
			assertEquals(expected[i], equations.get(i));
		}
	}
	
	@Test
	public void test_matrix_equations() throws InterruptedException {
		// With n=2: 4 w, 2 v and 2 x, 8 = 2*2+2*2.
		int n = 2;
		List<String> equations = matrix_equations(n);
		String[] expected = {
			"w1_1=atan2(1.0,1.0)",
			"w1_2=atan2(1.0,2.0)",
			"w2_1=atan2(2.0,1.0)",
			"w2_2=atan2(2.0,2.0)",
			"v1=[1.0,2.0].[1.0,2.0]",
			"v2=[2.0,2.0].[1.0,2.0]",
			"x1=-w1_1*v1-w1_2*v2",
			"x2=-w2_1*v1-w2_2*v2",
		};
		assertEquals(expected.length, equations.size());
		assertEquals(n*n+2*n, equations.size());
		for (int i=0;i<expected.length;++i) {
			assertEquals(expected[i], equations.get(i));
		}
	}


	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_VT_PCP_parallel_parse() throws InterruptedException {

		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);

		jep.setComponent(new VariableTable());
		jep.reinitializeComponents();

		// The supplier returns the same parallel parser each time, so every task shares one parser
		// and the plain table.
		parse_equations(matrix_equations(numberOfRows), service, ()->jep.getParser());
	}


	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_CVT_new_SCP_parallel_parse() throws InterruptedException {

		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);

		parse_equations(matrix_equations(numberOfRows),
				service,
				()-> {
													// Each task makes and inits its own parser, so only
													// jep's variable table is shared between threads.
													Parser q = new StandardConfigurableParser();
													q.init(jep);
													return q;
												}
											);
	}
	
	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_CVT_new_CP_parallel_parse() throws InterruptedException {

		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);

		jep.setComponent(new StandardConfigurableParser());
		jep.reinitializeComponents();

		try {
			parse_equations(matrix_equations(numberOfRows),service,
													()-> {
														// A fresh ConfigurableParser per task, built from
														// jep and the StandardConfigurableParser just
														// installed.
														Parser q = new ConfigurableParser(
																jep,(ConfigurableParser)jep.getParser()
																);
														return q; 
													}
												  );
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	@Test
	public void test_CVT_new_SP_parallel_parse() throws InterruptedException {

		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);

		jep.setComponent(new StandardParser());
		jep.reinitializeComponents();

		try {
			parse_equations(matrix_equations(numberOfRows),service, 
												() -> {
													// A fresh StandardParser per task, each sharing
													// jep's concurrent table.
													Parser q = new StandardParser();
													q.init(jep);
													return q;
												}
			  									);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	
	@Test
	public void test_CVT_single_SP_serial_parse() throws InterruptedException {

		// Runs each task on the calling thread, so parsing is serial and the latch is already at
		// zero before await.
		Executor service = (c) -> c.run();

		jep.setComponent(new StandardParser());
		jep.reinitializeComponents();

		try {
			parse_equations(matrix_equations(numberOfRows),service, 
												() -> {
													// One shared StandardParser, safe to reuse here only
													// because tasks run one after another.
													return jep.getParser();
												}
			  									);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_CVT_single_SCP_parallel_parse() throws InterruptedException {

		
		// One StandardConfigurableParser with no parallel wrapper shared by 50 threads.
		jep.setComponent(new StandardConfigurableParser());
		jep.reinitializeComponents();

		
		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);
		
		parse_equations(matrix_equations(numberOfRows),service, ()->jep.getParser());
	}
	
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_VT_new_SCP_parallel_parse() throws InterruptedException {

		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);

		// Fresh parser per task but a plain VariableTable shared by all of them.
		jep.setComponent(new VariableTable());
		jep.reinitializeComponents();
		
		parse_equations(matrix_equations(numberOfRows),
				service,
				()-> {
					Parser q = new StandardConfigurableParser();
					q.init(jep);
					return q;
				}
			  );
	}
	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_CVT_PCP_parallel_parse() throws InterruptedException {
		
		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);
		
		// Default setUp parts: shared parallel parser with the concurrent table.
		parse_equations(matrix_equations(numberOfRows),
					service,
					()->jep.getParser()
					);
	}
	
	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_CVT_PCP_serial_parse() throws InterruptedException {
		
		Executor service = (c) -> c.run();
		
		// Serial run of the same pairing, as a baseline for the parallel one.
		parse_equations(matrix_equations(numberOfRows),
					service,
					()->jep.getParser()
			);
	}
	
	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_VT_PCP_serial_parse() throws InterruptedException {
		
		Executor service = (c) -> c.run();
		
		// change to default vt, keep pcp
		jep.setComponent(new VariableTable());
		jep.reinitializeComponents();
		
		Supplier<Parser> parserSupplier = ()->jep.getParser();
		
		parse_equations(matrix_equations(numberOfRows),
					service,
					parserSupplier);
	}
	
	/**
	 * testing shared variable table and configurablePasrsers
	 * @throws InterruptedException
	 */
	@Test
	public void test_VT_single_SCP_serial_parse() throws InterruptedException {
		
		Executor service = (c) -> c.run();
		
		// change to default vt and standard configurable parser
		jep.setComponents(new VariableTable(), new StandardConfigurableParser());
		jep.reinitializeComponents();
		
		Supplier<Parser> parserSupplier = ()->jep.getParser();
		
		parse_equations(matrix_equations(numberOfRows),
					service,
					parserSupplier);
	}
	
	@Test
	public void test_VT_single_SP_serial_parse() throws InterruptedException {
		
		Executor service = (c) -> c.run();
		
		// change to default vt and standard parser
		jep.setComponents(new VariableTable(), new StandardParser());
		jep.reinitializeComponents();
		
		Supplier<Parser> parserSupplier = ()->jep.getParser();
		
		parse_equations(matrix_equations(numberOfRows),
					service,
					parserSupplier);
	}
	
	/**
	 * The heart of the test routine
	 * 
	 * @param equations
	 * @param service
	 * @param parserSupplier
	 * @throws InterruptedException
	 */
	private void parse_equations(List<String>equations, 
								Executor service, 
								Supplier<Parser> parserSupplier
								) throws InterruptedException {
		
		// One task per equation, not per thread; a pool runs them on its fixed threads.
		int numberOfThreads = equations.size();
		
		// Emptied first so the size check counts only variables made by these parses.
		jep.getVariableTable().clear();
		
		CountDownLatch latch = new CountDownLatch(numberOfThreads);
		AtomicInteger failures = new AtomicInteger();
		// The map keyed by equation index lets the node for equation i be checked against its
		// text; the queue catches lost adds.
		ConcurrentHashMap<Integer, Node> nodes3 = new ConcurrentHashMap<>();
		ConcurrentLinkedQueue<Node> nodes2 = new ConcurrentLinkedQueue<>();
		for (int i=0;i<numberOfThreads;++i) {
			final int j = i;
			String eqn = equations.get(j);
			service.execute(() -> {
				try {
					Parser p = parserSupplier.get();
					Node node = p.parse(new StringReader(eqn));
					nodes3.put(j,node);
					nodes2.add(node);
				} catch (JepException e) {
					failures.incrementAndGet();
				} catch (Exception e) {
					System.err.println(e);
					failures.incrementAndGet();
				}
				latch.countDown();
			});
		}; // for
		// The inline executor has nothing to shut down; shutdown lets queued tasks finish but does
		// not wait, hence the await after.
		if (service instanceof ExecutorService) {
			((ExecutorService) service).shutdown();
		}
		
		latch.await();
		
		assertEquals(0,failures.get(),"JepExceptions caught");
		// Holds because each equation defines one distinct left-hand variable and uses only names
		// the list defines.
		assertEquals(numberOfThreads, 
				jep.getVariableTable().size(),"VariableTable size");
		assertEquals(numberOfThreads, nodes2.size(),"Node list size");
		assertEquals(numberOfThreads, nodes3.size(),"Node map size");
		
		for (int i=0;i<numberOfThreads;++i) {
			// Each node printed by jep must reproduce its source exactly, e.g.
			// "v1=[1.0,200.0].[1.0,2.0]".
			assertEquals(equations.get(i),jep.toString(nodes3.get(i)));
		}		
	}


	/**
	 * Generate some equations
	 * @param nrows
	 * @return one sequence of equations per row, each using its own variable letter
	 */
	List<String> equation_sequences(int nrows) {
		List<String> equations = new ArrayList<>();
		
		List<String> binomials = binomal_equations(nrows);
		for (int i=1;i<=nrows;++i) {
			StringBuilder sb = new StringBuilder(); 
			
			binomials.subList(0,i*(i+1)/2).forEach(
					e->sb.append(e).append("; ")
					);
			String eqns = sb.toString();
			
			char letter = (char)('A'+(i-1));
			String rep = eqns.replaceAll("x",""+letter );
			equations.add(rep);
		}
		return equations;
	}

	@Test
	public void test_equation_sequences() {
		int n = 3;
		List<String> equations = equation_sequences(n);
		String[] expected = {
			"A1_1=1.0; ",
			"B1_1=1.0; B2_1=B1_1; B2_2=B1_1; ",
			"C1_1=1.0; C2_1=C1_1; C2_2=C1_1; C3_1=C2_1; C3_2=C2_1+C2_2; C3_3=C2_2; ",
		};
		assertEquals(expected.length, equations.size());
		for (int i=0;i<expected.length;++i) {
			assertEquals(expected[i], equations.get(i));
		}
	}
	
	@Test
	public void test_parallel_parse_equation_sequences() throws InterruptedException {
		
		// Ten sequences use letters A to J, one task each.
		List<String> equations = equation_sequences(10);

		int numberOfThreads = equations.size();
		
		// The cast holds only while jep keeps the ParallelConfigurableParser set in setUp.
		ParallelConfigurableParser paser = (ParallelConfigurableParser) jep.getParser();
		
		jep.getVariableTable().clear();
		
		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);
		
		CountDownLatch latch = new CountDownLatch(numberOfThreads);
		AtomicInteger failures = new AtomicInteger();
		ConcurrentHashMap<Integer, Node> nodes3 = new ConcurrentHashMap<>();
		ConcurrentLinkedQueue<Node> nodes2 = new ConcurrentLinkedQueue<>();
		
		int neqn = 0;
		for (int i=0;i<numberOfThreads;++i) {
			final int j = i;
			String eqn = equations.get(j);
			
			// Each equation ends in "; ", so semicolons count equations: 1+3+...+55 = 220 for ten
			// rows.
			neqn += eqn.chars().filter(c->c==';').count();
			
			service.execute(() -> {
				try {
					// Each task gets its own MultipleEquationParser over its string;
					// continueParsing yields one node per equation and null when the string is
					// used up.
					MultipleEquationParser rp = paser.newMultipleEquationParser(new StringReader(eqn));
					int k=0;
					Node node;
					while((node=rp.continueParsing())!=null) {
						// Key j+100*m for the m-th node of sequence j, e.g. j=2, m=2 gives 202;
						// keys stay unique since j is below 10 and k steps by 100.
						nodes3.put(k+j,node);
						nodes2.add(node);
						k+=100;
					}
				} catch (JepException e) {
					failures.incrementAndGet();
				} catch (ConcurrentModificationException e) {
					failures.incrementAndGet();
				}
				latch.countDown();
			});
		}; // for
		service.shutdown();
		
		latch.await();
		
		assertEquals(0,failures.get(),"JepExceptions caught");
		// Separate letters keep every defined variable distinct, so the table must hold all 220.
		assertEquals(neqn, jep.getVariableTable().size(),"VariableTable size");
		assertEquals(neqn, nodes2.size(),"Node list size");
		assertEquals(neqn, nodes3.size(),"Node map size");
		
	}
	
	@Test
	public void test_package_info() throws InterruptedException {
		// A separate local jep; its parse method is called straight from pool threads.
		Jep jep = new MultipleEquationParsingJep(new com.brarovel.jep.misc.parallelparse.ParallelConfigurableParser(
			new StandardConfigurableParser()),
			new ConcurrentVariableTable());
		
		// z=x+y may be parsed before x or y, so only failures and node count are checked, not
		// values.
		List<String> equations = 
				new ArrayList<>(List.of("x=1","y=2","z=x+y"));
		
		ExecutorService service = 
				Executors.newFixedThreadPool(numberOfThreads);
		
		CountDownLatch latch = new CountDownLatch(equations.size());
		ConcurrentLinkedQueue<Node> nodes = new ConcurrentLinkedQueue<>();
		AtomicInteger failures = new AtomicInteger();
		
		for (String eqn: equations) {
			service.execute(() -> {
				try {
					Node node1 = jep.parse(eqn);
					nodes.add(node1);
				} catch (ParseException e) {
					failures.incrementAndGet();
				}
				latch.countDown();		
			});
		};
		latch.await();

		service.shutdown();
		for (Node node: nodes) {
			// Nodes print in completion order, which can differ from run to run.
			jep.println(node);
		}
		assertEquals(0,failures.get(),"JepExceptions caught");
		assertEquals(equations.size(), nodes.size(),"Node list size");
	}
}
