/*
 * Checks that doubles held in Jep variables are not seen half-written when several threads assign
 * and read them. setUp builds a Jep on AtomicVariableFactory and fills its table with 255
 * constants whose eight bytes all repeat one byte, so a value mixing two constants shows unequal
 * 32-bit halves, which checkVariableValue and checkValue detect. The parallel tests parse
 * assignments from build_equations into shared variables x0..x7 and evaluate them across a thread
 * pool. test_atomicVariable hammers one variable directly, and test_StandardVariableTable reruns
 * that check on a plain table and factory.
 */
package com.brarovel.jeptests.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.misc.threadsafeeval.AtomicVariableFactory;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.opentest4j.AssertionFailedError;

class AtomicVariableTest {

	/**
	 * Recreated by setUp before each test; vt is the table the assertions inspect.
	 */
	Jep jep;
	VariableTable vt;

	@BeforeEach
	void setUp() throws Exception {
		jep = new Jep(new AtomicVariableFactory());
		vt = jep.getVariableTable();
		setVariables();
	}

	void setVariables() throws JepException {
		// Clearing first leaves exactly the 255 constants, which the size checks of 255 + 8 rely
		// on.
		jep.getVariableTable().clear();
		for (int i = 0; i < 255; i++) {
			// fill all 8 bytes of a long with the byte i
			long value = i;
			for (int j = 0; j < 7; j++) {
				// Shifts in one more copy of i per pass: for i = 1 the seven passes give
				// 0x0101010101010101, so both 32-bit halves are 0x01010101.
				value = (value << 8) + i;
			}
			// reinterpret the 8 copies of i as the bits of a double
			double d = Double.longBitsToDouble(value);
			var name = "c" + i;
			jep.addVariable(name, d);
		}
	}

	@Test
	void test_constants() {
		for (int i = 0; i < 255; i++) {
			String name = "c" + i;
			Variable v = jep.getVariable(name);
			checkVariableValue(v);
		}
	}

	/**
	 * Check the variable has not been truncated.
	 * 
	 * @param v
	 */
	private void checkVariableValue(Variable v) {
		// A value torn between two writes could pair the upper half of one constant with the lower
		// half of another, and since each constant repeats one byte such a mix has unequal halves.
		double dval = (double) v.getValue();
		long lval = Double.doubleToLongBits(dval);
		int low = (int) lval;
		int high = (int) (lval >> 32);
		assertEquals(low, high);
	}

	/**
	 * Same test as checkVariableValue but returns a flag, for use inside pool tasks where a thrown
	 * assertion would not reach JUnit.
	 */
	private boolean checkValue(Double dval) {
		long lval = Double.doubleToLongBits(dval);
		int low = (int) lval;
		int high = (int) (lval >> 32);
		if (low == high)
			return true;
		return false;
	}

	/**
	 * Compares every element with the first; an empty vector passes because the loop never runs.
	 */
	private void checkVectorHasEqualElements(Vector<Object> vec) {
		for (Object ele : vec) {
			assertEquals(vec.get(0), ele);
		}
	}

	Vector<Object> buildVector(double val, int n) {
		var vec = new Vector<Object>();
		for (int i = 0; i < n; i++) {
			vec.add(val);
		}
		return vec;
	}

	@Test
	void test_vector() {
		var vec = buildVector(1.0, 10);
		checkVectorHasEqualElements(vec);
		vec = buildVector(1.0, 100);
		checkVectorHasEqualElements(vec);
		vec = buildVector(2.0, 1000);
		checkVectorHasEqualElements(vec);
		vec = buildVector(3.0, 10000);
		checkVectorHasEqualElements(vec);
		vec = buildVector(4.0, 100000);
		checkVectorHasEqualElements(vec);
	}

	/**
	 * Load the variables into the variable table in parallel
	 * 
	 * @throws InterruptedException
	 * @throws JepException
	 */
	@Test
	void test_parallel_vector_assignment() throws InterruptedException, JepException {
		int N = 255;
		// Row i holds the parsed assignments for task i, all parsed on the test thread before any
		// task starts; row 0 is empty since 0 has no set bits.
		var exprs = new Node[N][];
		// build equations
		for (int i = 0; i < N; i++) {
			var equations = build_equations(i);
			exprs[i] = new Node[equations.size()];
			for (int j = 0; j < equations.size(); j++) {
				var expr = equations.get(j);
				var node = jep.parse(expr);
				exprs[i][j] = node;
			}
		}

		var nt = 10;
		var executor = Executors.newFixedThreadPool(nt);
		var counter = new CountDownLatch(N);
		for (int i = 0; i < N; i++) {
			final int threadId = i;
			executor.execute(() -> {
				// Each task has its own evaluator initialised from the shared jep, so only the
				// variables are shared between threads.
				var eval = new FastEvaluator();
				eval.init(jep);
				try {
					for (int j = 0; j < exprs[threadId].length; j++) {
						var node = exprs[threadId][j];
						eval.evaluate(node);
					}
				} catch (JepException e) {
					// Errors are only printed and the latch is still counted down, so await
					// returns even if an evaluation fails.
					System.err.println(e);
				}
				counter.countDown();
			});
		}
		counter.await();
		executor.shutdown();
		// check variables have not been truncated
		var num = vt.size();
		// The 255 constants plus x0..x7: task indices stop at 254, whose set bits lie in 0..7, so
		// no x8 is assigned.
		assertEquals(255 + 8, num);
		for (int i = 0; i < 8; i++) {
			var name = "x" + i;
			var v = vt.getVariable(name);
			// Each x holds whichever constant was written last; any one passes as long as its
			// halves match.
			checkVariableValue(v);
		}

		System.out.println(vt.toString());
	}

	@Test
	void test_checkVariableValue_fails_for_pi() throws JepException {
		var v = jep.addVariable("pi", Math.PI);
		assertEquals(Math.PI, (double) v.getValue(), 1e-6);
		// The halves of Math.PI differ, which shows the checker can fail.
		assertThrows(AssertionFailedError.class, () -> {
			checkVariableValue(v);
		});
	}

	/**
	 * For each set bit b of i, lowest first, emits "xb = c(i mod 255)"; for i = 5 (binary 101)
	 * this gives "x0 = c5" and "x2 = c5", and i = 0 gives an empty list.
	 */
	List<String> build_equations(int i) {
		var exprs = new ArrayList<String>();

		int bit = 0;
		int j = i;
		while (j != 0) {
			// check lsb
			if ((j & 1) == 1) {
				// The modulo keeps the constant name within c0..c254 when i is 255 or more.
				var expr = "x" + bit + " = c" + i % 255;
				exprs.add(expr);
			}
			// shift down
			j = j >> 1;
			bit++;
		}
		return exprs;
	}

	@Test
	void test_equations() throws JepException {
		var equations = build_equations(1);
		assertEquals(1, equations.size());
		assertEquals("x0 = c1", equations.get(0));
		equations = build_equations(2);
		assertEquals(1, equations.size());
		assertEquals("x1 = c2", equations.get(0));
		equations = build_equations(3);
		assertEquals(2, equations.size());
		assertEquals("x0 = c3", equations.get(0));
		assertEquals("x1 = c3", equations.get(1));
		// all eight low bits set
		equations = build_equations(255);
		assertEquals(8, equations.size());
		assertEquals("x0 = c0", equations.get(0));
		assertEquals("x1 = c0", equations.get(1));
		assertEquals("x2 = c0", equations.get(2));
		assertEquals("x3 = c0", equations.get(3));
		assertEquals("x4 = c0", equations.get(4));
		assertEquals("x5 = c0", equations.get(5));
		assertEquals("x6 = c0", equations.get(6));
		assertEquals("x7 = c0", equations.get(7));
		// only bit 8 set, constant index wraps modulo 255
		equations = build_equations(256);
		assertEquals(1, equations.size());
		assertEquals("x8 = c1", equations.get(0));
	}

	@Test
	void test_parallel_evaluation() throws InterruptedException, JepException {

		int N = 255;
		var exprs = new Node[N][];
		// build equations
		for (int i = 0; i < N; i++) {
			var equations = build_equations(i);
			exprs[i] = new Node[equations.size()];
			for (int j = 0; j < equations.size(); j++) {
				var expr = equations.get(j);
				var node = jep.parse(expr);
				exprs[i][j] = node;
			}
		}

		var nt = 10;
		var executor = Executors.newFixedThreadPool(nt);
		var counter = new CountDownLatch(N);
		for (int i = 0; i < N; i++) {
			final int threadId = i;
			executor.execute(() -> {
				var eval = new FastEvaluator();
				eval.init(jep);
				try {
					for (int j = 0; j < exprs[threadId].length; j++) {
						var node = exprs[threadId][j];
						eval.evaluate(node);
					}
				} catch (JepException e) {
					System.err.println(e);
				}
				counter.countDown();
			});
		}
		counter.await();
		executor.shutdown();
		// check variables have not been truncated
		var num = vt.size();
		assertEquals(255 + 8, num);
		for (int i = 0; i < 8; i++) {
			var name = "x" + i;
			var v = vt.getVariable(name);
			checkVariableValue(v);
		}

		System.out.println(vt.toString());
	}

	@Test
	void test_atomicVariable() throws InterruptedException {

		// Values in name order (c0, c1, c10, ...), taken before x is added, so the array holds one
		// entry per constant, 255 in all.
		var vals = vt.getVariables().stream().sorted((a, b) -> a.getName().compareTo(b.getName()))
				.mapToDouble(a -> (double) a.getValue()).toArray();
		System.out.println(Arrays.toString(vals));

		var v = vt.addVariable("x");

		var executor = Executors.newFixedThreadPool(20);

		int numberOfThreads = 255;
		int numberOfIterations = 1000;

		var counter = new CountDownLatch(numberOfThreads);
		var status = new AtomicInteger(0);
		for (int i = 0; i < numberOfThreads; i++) {
			final int threadId = i;

			executor.execute(() -> {
				for (int j = 0; j < numberOfIterations; j++) {
					// Each task writes its own constant, then reads back what may be another
					// task's write; either way the halves must match.
					v.setValue(vals[threadId]);
					double value = (double) v.getValue();
					if (!checkValue(value)) {
						// Failures are counted rather than asserted so they reach the test thread
						// through status.
						status.incrementAndGet();
						System.out.println("Error in thread " + threadId + " iteration " + j + " value " + value);
					}
				}
				counter.countDown();
			});
		}
		counter.await();
		executor.shutdown();
		assertEquals(0, status.get());
		checkVariableValue(v);
	}

	@Test
	void test_StandardVariableTable() throws InterruptedException, JepException {
		// vt is reassigned because test_atomicVariable reads the field rather than asking jep.
		vt = new VariableTable();
		jep.setComponents(vt, new VariableFactory());
		jep.reinitializeComponents();
		// Refills the new table with the constants before rerunning the same check.
		setVariables();
		test_atomicVariable();
	}

}
