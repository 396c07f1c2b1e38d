/*
 * Tests variable tables and factories that publish their changes. A PublishingVariableTable and a
 * PublishingVariableFactory share one SubmissionPublisher and turn table edits and variable value
 * changes into VariableTableAction items, which recording subscribers store as strings. Each test
 * starts from the fresh publisher and Jep built in init, subscribes a recorder, performs table or
 * variable operations and then checks the queued strings in order. With the default publisher,
 * every check is preceded by waitForQuiesence; tests that switch to a current-thread publisher
 * check right away, because their assertions show delivery completes before the triggering call
 * returns. Further tests cover constants, clearing, lightweight copies, decorators, mirroring into
 * a second table, and completion and error signals.
 */
package com.brarovel.jeptests.unit.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.misc.CaseInsensitiveVariableTable;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.misc.NullParser;
import com.brarovel.jep.misc.publishingvariable.PublishingVariable;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableFactory;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableTable;
import com.brarovel.jep.misc.publishingvariable.VariableTableAction;
import com.brarovel.jep.misc.publishingvariable.VariableTableSubscriber;
import com.brarovel.jep.misc.publishingvariable.VariableTableUpdater;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.StandardVariableTable;
import com.brarovel.jep.walkers.ImportationVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Flow;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SubmissionPublisher;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

public class PublishingVariableTest {
	public static final boolean PRINT_RESULTS = true;
	
	/**
	 * Prefixes that MyVariableTableSubscriber puts in front of each recorded event; the expected
	 * strings in the tests are built from the same fields, so changing a prefix changes both sides
	 * together.
	 */
	String TBL_CLEAR = "table cleared";
	String VAR_ADD = "variable added ";
	String VAR_DEL = "variable deleted ";
	String VAR_CHANGED = "variable changed ";
	String TBL_CLEAR_NON_CONST = "table cleared non-constants";
	String CONST_ADD = "constant added ";

	/**
	 * Replaced by init before every test, so variables and subscriptions from one test are not
	 * seen by the next.
	 */
	Jep jep;
	
	/**
	 * The same publisher is handed to both the table and the factory, so table events (add,
	 * remove, clear) and value changes made through variables reach the same subscribers, each
	 * subscriber getting items in the order they were submitted.
	 */
	private SubmissionPublisher<VariableTableAction> pub;

	@BeforeEach
	void init(TestInfo info) {
		// orElseThrow is safe to use here because every test in this class is a method, so the
		// Optional is present.
		var name = info.getTestMethod().orElseThrow().getName();
        System.out.println("Starting test " + name);

        // Tests that need delivery on the calling thread replace this publisher with
        // createCurrentThreadPublisher and call reinitializeComponents or setComponents.
        pub = PublishingVariableTable.createDefaultPublisher();
		jep = new Jep(new PublishingVariableTable(pub), new PublishingVariableFactory(pub));
	}

	@AfterEach
	void fini(TestInfo info) {
		var name = info.getTestMethod().orElseThrow().getName();
        System.out.println("Finished test " + name);

        // Builds another fresh publisher and Jep, the same pair init makes; the previous publisher
        // is dropped without being closed.
        pub = PublishingVariableTable.createDefaultPublisher();
		jep = new Jep(new PublishingVariableTable(pub), new PublishingVariableFactory(pub));
	}

	@Test
	public void testBasicSubscriber() throws Exception {
		System.out.println("testVariableTableSubscriber");;
		var subscriber = new BasicSubscriber();
		pub.subscribe(subscriber);

        System.out.println("Step 1");
		// Adding a variable with no value publishes ADD_VARIABLE with both the old and the new
		// value printed as null.
		jep.addVariable("x");
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#1");
		// An action's toString gives the action kind, the name, the old value and the new value,
		// separated by spaces.
		assertEquals( "ADD_VARIABLE x null null",subscriber.messages.take(), "#2");
		
		System.out.println("Step 2");
		// setVariable on an existing variable publishes a change from null to 5.0, not a second
		// add.
		jep.setVariable("x", 5.0);
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#3");
		assertEquals( "VARIABLE_VALUE_CHANGED x null 5.0",subscriber.messages.take(), "#4");
		
		System.out.println("Step 3");
		// The previous value 5.0 is carried as the old value of this change.
		jep.setVariableValue("x", 7.0);
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#5");
		assertEquals( "VARIABLE_VALUE_CHANGED x 5.0 7.0",subscriber.messages.take(), "#6");
		
		System.out.println("Step 4");
		// Parsing alone adds y to the table, so its ADD_VARIABLE arrives before any evaluation and
		// the value is still null.
		var n = jep.parse("y=5");
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#7");
		assertEquals( "ADD_VARIABLE y null null",subscriber.messages.take(), "#8");
		
		System.out.println("Step 5");
		// Evaluating the assignment sets y, publishing a change from null to 5.0.
		jep.evaluate(n);
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#9");
		assertEquals( "VARIABLE_VALUE_CHANGED y null 5.0",subscriber.messages.take(), "#10");

		System.out.println("Step 6");
		// The variable holds the same publisher as the table, and that publisher's one subscriber
		// is this test's recorder.
		var x1 = (PublishingVariable) jep.getVariable("x");
		assertEquals(1, x1.getPublisher().getSubscribers().size(), "#11");
		
		System.out.println("Step 7");
		// Removing the Variable object publishes REMOVE_VARIABLE, which reports the last value 7.0
		// in the old-value position and null as the new value.
		jep.getVariableTable().remove(x1);
		waitForQuiesence();
		assertEquals( 1, subscriber.messages.size(), "#12");
		assertEquals( "REMOVE_VARIABLE x null 7.0",subscriber.messages.take(), "#13");

        System.out.println("Step 8");
        // Adding with an initial value gives one ADD_VARIABLE carrying 11.0 as its new value, with
        // no separate change event.
        jep.addVariable("z", 11.0);
        waitForQuiesence();

        assertEquals( 1, subscriber.messages.size(), "#14");
        assertEquals( "ADD_VARIABLE z null 11.0", subscriber.messages.take(), "#15");

		// check unsubscribe ...
		subscriber.cancel();
        // The subscription was cancelled just above, so this change of z to 12.0 must leave the
        // queue empty.
        jep.setVariableValue("z", 12.0);
        waitForQuiesence();

        assertEquals( 0, subscriber.messages.size(), "#16");
				
		System.out.println("testBasicSubscriber finished");
	}
	
	@Test
	public void testVariableTableSubscriber() throws Exception {
		System.out.println("testVariableTableSubscriber");;
		// Same steps as testBasicSubscriber, but through VariableTableSubscriber, which dispatches
		// each action to a typed callback; the strings come from MyVariableTableSubscriber.
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);

        System.out.println("Step 1");
		jep.addVariable("x");
		waitForQuiesence();
		assertEquals(1, subscriber.actions.size(), "#1");
		assertEquals( VAR_ADD+"x null",subscriber.actions.take(), "#2");
		
		System.out.println("Step 2");
		jep.setVariable("x", 5.0);
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size(), "#3");
		assertEquals( VAR_CHANGED+"x null 5.0",subscriber.actions.take(), "#4");
		
		System.out.println("Step 3");
		jep.setVariableValue("x", 7.0);
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size(), "#5");
		assertEquals( VAR_CHANGED+"x 5.0 7.0",subscriber.actions.take(), "#6");
		
		System.out.println("Step 4");
		var n = jep.parse("y=5");
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size(), "#7");
		assertEquals( VAR_ADD+"y null",subscriber.actions.take(), "#8");
		
		System.out.println("Step 5");
		jep.evaluate(n);
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size(), "#9");
		assertEquals( VAR_CHANGED+"y null 5.0",subscriber.actions.take(), "#10");

		
		System.out.println("Step 6");
		var x1 = (PublishingVariable) jep.getVariable("x");
		assertEquals(1, x1.getPublisher().getSubscribers().size(), "#11");
		
		System.out.println("Step 7");
		jep.getVariableTable().remove(x1);
		waitForQuiesence();
		assertEquals(1, subscriber.actions.size(), "#12");
		assertEquals( VAR_DEL+"x",subscriber.actions.take(), "#13");
		// Removal also detaches the variable from its publisher, so the reference kept in x1 no
		// longer has one.
		assertNull(x1.getPublisher(), "#14");

        System.out.println("Step 8");
        jep.addVariable("z", 11.0);
        waitForQuiesence();

        assertEquals( 1, subscriber.actions.size(), "#15");
        assertEquals( VAR_ADD+"z 11.0", subscriber.actions.take(), "#15");

		// check unsubscribe ...
		subscriber.cancel();
        // After cancel the recorder's callbacks are no longer reached, so this change leaves its
        // queue empty.
        jep.setVariableValue("z", 12.0);
        waitForQuiesence();

        assertEquals( 0, subscriber.actions.size(), "#16");
				
		System.out.println("testVariableTableSubscriber finished");
	}
	
	@Test
	public void two_subscribers() throws Exception {
		// Each subscriber gets its own copy of every action, so both queues hold the single add.
		var s1 = new MyVariableTableSubscriber();
		var s2 = new MyVariableTableSubscriber();
		pub.subscribe(s1);
		pub.subscribe(s2);
		
		jep.addVariable("x");
		waitForQuiesence();
		assertEquals( 1, s1.actions.size());
		assertEquals( 1, s2.actions.size());
		assertEquals( VAR_ADD+"x null", s1.actions.take());
		assertEquals( VAR_ADD+"x null", s2.actions.take());
		
		System.out.println("two_subscribers finished");
	}
	
	/**
	 * Tagged so the one-million-variable run can be excluded from quick runs; the final count
	 * shows each addVariable produced exactly one action.
	 */
	@Tag("slow_tests")
	@Test
	public void testManyVariables() throws Exception {		
		var s = new MyVariableTableSubscriber();
		pub.subscribe(s);
		var M = 1000000;
		
		// Every name x0, x1, ... is new, so each iteration adds a variable rather than updating
		// one.
		for(int i=0;i<M;i++) {
			jep.addVariable("x"+i);
		}
		waitForQuiesence();
		assertEquals( M, s.actions.size());
		
		System.out.println("testManyVariables finished");
	}

	@Test
	public void testVariableTableUnSubscriber() throws Exception {
		var subscriber1 = new MyVariableTableSubscriber();
		pub.subscribe(subscriber1);
		
		jep.addVariable("x");
		waitForQuiesence();
		assertEquals( 1, subscriber1.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber1.actions.take());
		
		jep.setVariable("x", 5.0);
		waitForQuiesence();
		assertEquals( 1, subscriber1.actions.size());
		assertEquals( VAR_CHANGED+"x null 5.0",subscriber1.actions.take());
		subscriber1.actions.clear();
		
		// Cancelling stops delivery to this subscriber, so the later change of x to 7.0 is not
		// recorded.
		subscriber1.cancel();
		jep.setVariableValue("x", 7.0);
		waitForQuiesence();
		assertEquals( 0, subscriber1.actions.size());
		
		System.out.println("testVariableTableUnSubscriber finished");
	}
	
	@Test
	public void test_removing_a_variable_remove_the_subscriber() throws InterruptedException {
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);
		subscriber.actions.clear();

		// addVariable returns the created variable; the cast holds because the
		// PublishingVariableFactory made it.
		var x = (PublishingVariable)jep.addVariable("x");
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber.actions.take());
		subscriber.actions.clear();
		assertEquals(1, x.getPublisher().getSubscribers().size());
		
		var y = (PublishingVariable)jep.addVariable("y");
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_ADD+"y null",subscriber.actions.take());
		subscriber.actions.clear();
		assertEquals(1, y.getPublisher().getSubscribers().size());
		
		// Removing by name here and by Variable object below both publish a delete and clear the
		// variable's publisher.
		jep.getVariableTable().remove("x");
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_DEL+"x",subscriber.actions.take());
		subscriber.actions.clear();
		assertNull(x.getPublisher());
		
		jep.getVariableTable().remove(y);
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_DEL+"y",subscriber.actions.take());
		subscriber.actions.clear();
		assertNull(y.getPublisher());
		
		System.out.println("test_removing_a_variable_remove_the_subscriber finished");
	}
	
	@Test
	public void test_clear() throws InterruptedException {
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);

		var x = (PublishingVariable)jep.addVariable("x");
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber.actions.take());
		subscriber.actions.clear();

		// clear publishes one table-cleared action rather than one removal per variable, detaches
		// x and leaves the table at size 0.
		jep.getVariableTable().clear();
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( TBL_CLEAR,subscriber.actions.take());
		assertNull(x.getPublisher());
		assertEquals(0, jep.getVariableTable().size());
		
		System.out.println("test_clear finished");
	}
	
	@Test
	public void test_remove_non_constant() throws JepException, InterruptedException {
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);

		var x = (PublishingVariable)jep.addVariable("x");
		// addConstant publishes its own constant-added action, distinct from a variable add.
		var y = (PublishingVariable)jep.addConstant("y", 5.0);
		waitForQuiesence();
		assertEquals( 2, subscriber.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber.actions.take());
		assertEquals( CONST_ADD+"y 5.0",subscriber.actions.take());
		assertEquals(1, y.getPublisher().getSubscribers().size());
		assertEquals(1, x.getPublisher().getSubscribers().size());
		subscriber.actions.clear();

		// removeNonConstants publishes a single action; afterwards only the constant y remains
		// (size 1) and keeps its publisher, while x is detached.
		jep.getVariableTable().removeNonConstants();
		waitForQuiesence();
		assertEquals( 1, subscriber.actions.size());
		assertEquals( TBL_CLEAR_NON_CONST,subscriber.actions.take());
		subscriber.actions.clear();
		assertEquals(1, jep.getVariableTable().size());
		assertNotNull(y.getPublisher());
		assertNull(x.getPublisher());
		
		System.out.println("test_remove_non_constant finished");
	}
	
	/**
	 * The sleep gives the publisher time to hand the submitted items to its executor;
	 * awaitQuiescence then waits up to one second for common-pool tasks to go idle. Delivery not
	 * finished within these bounds makes the size checks after the call fail.
	 */
	private void waitForQuiesence() throws InterruptedException {
		Thread.sleep(100L);
		ForkJoinPool.commonPool().awaitQuiescence(1000, TimeUnit.MILLISECONDS);
	}
	
	@Test
	public void test_subscribe_to_an_individual_variable() throws InterruptedException {
		// A plain StandardVariableTable and a factory with a null publisher, so x starts out with
		// no publisher; reinitializeComponents makes the Jep use the new pair.
		jep.setComponents(new StandardVariableTable(), new PublishingVariableFactory(null));
		jep.reinitializeComponents();
		
		var x = (PublishingVariable)jep.addVariable("x");
		var pub2 = PublishingVariableTable.createDefaultPublisher();
		// Giving one variable its own publisher lets a subscriber watch just that variable; its
		// change arrives in the same changed-value form a table-level subscriber would see.
		x.setPublisher(pub2);
		var s = new MyVariableTableSubscriber();
		pub2.subscribe(s);		
		x.setValue(5.0);
		waitForQuiesence();		
		assertEquals( 1, s.actions.size());
		assertEquals( VAR_CHANGED+"x null 5.0",s.actions.take());
		
		System.out.println("test_subscribe_to_an_individual_variable finished");
	}
	
	@Test
	public void test_dont_watchVarables_with_StandardVariableFactory() throws InterruptedException, ParseException, JepException {
		// A plain VariableFactory makes ordinary variables: the publishing table still reports
		// adds, but value changes made through those variables publish nothing.
		jep.setComponent(new VariableFactory());
		jep.reinitializeComponents();
		
		var s = new MyVariableTableSubscriber();
		pub.subscribe(s);
		s.actions.clear();

		jep.addVariable("x");
		waitForQuiesence();		
		assertEquals( 1, s.actions.size());
		assertEquals( VAR_ADD+"x null",s.actions.take());
		s.actions.clear();
		
		jep.setVariable("x", 5.0);
		waitForQuiesence();		
		// No action, because x is a plain variable, so setting it does not publish.
		assertEquals( 0, s.actions.size());
		s.actions.clear();
		
		jep.setVariableValue("x", 5.0);
		waitForQuiesence();		
		assertEquals( 0, s.actions.size());
		s.actions.clear();
		
		var n = jep.parse("y=5");
		waitForQuiesence();
		// Parsing still adds y through the publishing table, so this add is reported.
		assertEquals( 1, s.actions.size());
		assertEquals( VAR_ADD+"y null",s.actions.take());
		s.actions.clear();

		jep.evaluate(n);
		waitForQuiesence();
		// Evaluation changes the plain variable y, which publishes nothing.
		assertEquals( 0, s.actions.size());

		
		
		System.out.println("test_dont_watchVarables_with_StandardVariableFactory finished");
	}
	
	@Test
	public void custom_publisher_with_current_thread_executor() throws InterruptedException, JepException {
		// With the current-thread publisher each action has been delivered by the time the
		// submitting call returns, so the assertions below need no waitForQuiesence.
		var pub2 = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub2));
		jep.setComponent(new PublishingVariableFactory(pub2));
		jep.reinitializeComponents();
		
		var subscriber = new MyVariableTableSubscriber();
		pub2.subscribe(subscriber);
		// Subscribing by itself produces no action; only later table operations do.
		assertEquals(0, subscriber.actions.size());
		
		var x = (PublishingVariable)jep.addVariable("x");
		assertEquals(1, x.getPublisher().getSubscribers().size());
		assertEquals(1, subscriber.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber.actions.take());
		subscriber.actions.clear();
		
		// The variable z also receives the shared publisher, which has this test's one subscriber.
		assertEquals(1, ((PublishingVariable)jep.addVariable("z", 11.0)).getPublisher().getSubscribers().size());
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_ADD+"z 11.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		x.setValue(5.0);
		assertEquals(1, subscriber.actions.size());
		assertEquals( VAR_CHANGED+"x null 5.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		x.setValue(7.0);
		assertEquals(1, subscriber.actions.size());
		assertEquals( VAR_CHANGED+"x 5.0 7.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		System.out.println("custom_publisher_with_current_thread_executor finished");
	}
	
	@Test
	public void custom_publisher_with_current_thread_executor_for_variables() throws InterruptedException {
		// Replaces the field as well, so later code in this test subscribes to the current-thread
		// publisher.
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);
		assertEquals(0, subscriber.actions.size());
		
		var x = (PublishingVariable)jep.addVariable("x");
		assertEquals( 1, subscriber.actions.size());
		assertEquals( VAR_ADD+"x null",subscriber.actions.take());
		subscriber.actions.clear();
		
		x.setValue(5.0);
		assertEquals(1, subscriber.actions.size());
		assertEquals( VAR_CHANGED+"x null 5.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		x.setValue(7.0);
		assertEquals(1, subscriber.actions.size());
		assertEquals( VAR_CHANGED+"x 5.0 7.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		System.out.println("custom_publisher_with_current_thread_executor_for_variables finished");
	}
	
	
	@Test
	public void attempt_to_set_a_value_of_a_constant() throws JepException, InterruptedException {
		var subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);
		
		var five = (PublishingVariable)jep.addConstant("x", 5.0);
		waitForQuiesence();
		assertEquals(1, five.getPublisher().getSubscribers().size());
		assertEquals( 1, subscriber.actions.size());
		assertEquals( CONST_ADD+"x 5.0",subscriber.actions.take());
		subscriber.actions.clear();
		
		// setValue on a constant returns false and publishes nothing.
		boolean ret = five.setValue(7.0);
		waitForQuiesence();
		assertEquals(0, subscriber.actions.size());
		assertEquals(false, ret);
		
		System.out.println("attempt_to_set_a_value_of_a_constant finished");
	}
	
	@Test
	public void test_lightWeightInstance() {
		PublishingVariableTable vt1 = (PublishingVariableTable)jep.getVariableTable();
		PublishingVariableFactory vf1 = (PublishingVariableFactory)jep.getVariableFactory();
		
		// A lightweight instance is a new table of the same class with no publisher attached; the
		// factory copy below behaves the same way.
		PublishingVariableTable vt2 = (PublishingVariableTable)vt1.getLightWeightInstance();
		assertInstanceOf(PublishingVariableTable.class, vt2);
		assertNotSame(vt1, vt2);
		assertNull(vt2.getPublisher());
		
		PublishingVariableFactory vf2 = (PublishingVariableFactory)vf1.getLightWeightInstance();
		assertInstanceOf(PublishingVariableFactory.class, vf2);
		assertNotSame(vf1, vf2);
		assertNull(vf2.getPublisher());
		
		System.out.println("test_lightWeightInstance finished");
	}
	
	@Test
	public void lightWeightComponentSet_has_new_instances_with_null_publishers() throws JepException {
		PublishingVariableTable vt1 = (PublishingVariableTable)jep.getVariableTable();
		PublishingVariableFactory vf1 = (PublishingVariableFactory)jep.getVariableFactory();
		
		Variable x1 = jep.addVariable("x", 7.0);

		// LightWeightComponentSet takes lightweight copies of jep's components; the new table
		// holds its own x, a new PublishingVariable with the same name and no publisher, separate
		// from jep's x.
		LightWeightComponentSet lwcs = new LightWeightComponentSet(jep);
		Jep jep2 = new Jep(lwcs);
		
		VariableTable vt2 = jep2.getVariableTable();
		VariableFactory vf2 = jep2.getVariableFactory();
		assertInstanceOf(PublishingVariableTable.class, vt2);
		assertNotSame(vt1, vt2);
		assertNull(((PublishingVariableTable)vt2).getPublisher());
		assertInstanceOf(PublishingVariableFactory.class, vf2);
		assertNotSame(vf1, vf2);
		assertNull(((PublishingVariableFactory)vf2).getPublisher());
		
		Variable x2 = vt2.getVariable("x");
		assertInstanceOf(PublishingVariable.class, x2);
		assertEquals("x",x2.getName());
		assertNotSame(x1, x2);
		assertNull(((PublishingVariable)x2).getPublisher());
		
		System.out.println("lightWeightComponentSet_has_new_instances_with_null_publishers finished");
	}
	
	
	@Test
	public void change_publisher() throws InterruptedException, JepException {
		PublishingVariableTable vt = (PublishingVariableTable)jep.getVariableTable();
		PublishingVariableFactory vf = (PublishingVariableFactory)jep.getVariableFactory();
		PublishingVariable x = (PublishingVariable)jep.addVariable("x", 5.0);
		
		assertEquals(pub, x.getPublisher());
		assertEquals(pub, vt.getPublisher());
		assertEquals(pub, vf.getPublisher());
		
		// Moving to a new publisher takes three calls: one for the table's own publisher, one for
		// the variables it already holds, and one for the factory that supplies variables created
		// later.
		SubmissionPublisher<VariableTableAction> pub2 = PublishingVariableTable.createCurrentThreadPublisher();
		vt.setPublisher(pub2);
		vt.setPublisherForAllVariables(pub2);
		vf.setPublisher(pub2);
		
		assertEquals(pub2, vt.getPublisher());
		assertEquals(pub2, vf.getPublisher());
		assertEquals(pub2, x.getPublisher());
		
		System.out.println("change_publisher finished");
	}
	
	@Test
	public void normal_operations_with_null_publishers() throws JepException {
		PublishingVariableTable vt = (PublishingVariableTable)jep.getVariableTable();
		PublishingVariableFactory vf = (PublishingVariableFactory)jep.getVariableFactory();

		// With both publishers null the table and factory still store variables and values, and
		// the new variable has no publisher.
		vt.setPublisher(null);
		vf.setPublisher(null);
					
		Variable x = jep.addVariable("x", 5.0);
		assertEquals(5.0, x.getValue());
		assertNull(((PublishingVariable)x).getPublisher());

		System.out.println("normal_operations_with_null_publishers finished");
	}
	
	@Test
	public void keep_a_second_variable_table_updated() throws JepException, InterruptedException {
		PublishingVariableTable vt1 = (PublishingVariableTable)jep.getVariableTable();

		Variable x = jep.addVariable("x", 5.0);
		
		// vt2 is a plain VariableTable in a Jep with NullParser and the null print visitor; it
		// changes only through the copy and the updater.
		VariableTable vt2 = new Jep(new VariableTable(), NullParser.NULL_PARSER, PrintVisitor.NULL_PRINT_VISITOR).getVariableTable();
		// Seeding is needed because a SubmissionPublisher delivers to a subscriber only the items
		// submitted after it subscribed, so x=5.0 would otherwise never reach vt2.
		vt2.copyVariablesFrom(vt1);
		var x2 = vt2.getVariable("x");
		assertNotNull(x2);
		assertEquals("x", x2.getName());
		assertEquals(5.0, x2.getValue());
		
		// VariableTableUpdater applies each received action to vt2.
		pub.subscribe(new VariableTableUpdater(vt2));

		x.setValue(7.0);
		waitForQuiesence();
		
		// The reference x2 now reads 7.0, so the updater changed the existing variable in vt2
		// instead of replacing it.
		assertEquals(7.0, x2.getValue());
		
		vt1.addVariable("y", 9.0);
		waitForQuiesence();
		
		var y2 = vt2.getVariable("y");
		assertNotNull(y2);
		assertEquals("y", y2.getName());
		assertEquals(9.0, y2.getValue());
		
		// y is removed from vt2 only; the change published for y then recreates it there with
		// 11.0, so the updater adds a variable missing from vt2 when a change for it arrives.
		vt2.remove("y");
		jep.setVariableValue("y", 11.0);
		waitForQuiesence();
		
		y2 = vt2.getVariable("y");
		assertNotNull(y2);
		assertEquals("y", y2.getName());
		assertEquals(11.0, y2.getValue());
		
		vt1.remove("x");
		waitForQuiesence();
		
		assertEquals(null, vt2.getVariable("x"));
		
		// A constant added to vt1 arrives in vt2 with an equal Complex value.
		vt1.addConstant("j", new Complex(0,1));
		waitForQuiesence();
		
		var j2 = vt2.getVariable("j");
		assertNotNull(j2);
		assertEquals("j", j2.getName());
		assertEquals(new Complex(0,1), j2.getValue());
		
		// removeNonConstants on vt1 removes y from vt2 and keeps the constant j; clear then
		// empties vt2 to size 0.
		vt1.removeNonConstants();
		waitForQuiesence();

		assertEquals(null, vt2.getVariable("y"));
		assertNotNull(vt2.getVariable("j"));
		
		vt1.clear();
		waitForQuiesence();
		
		assertEquals(null, vt2.getVariable("j"));
		assertEquals(0, vt2.size());
		
		System.out.println("keep_a_second_variable_table_updated finished");
	}
	
	/* Two semaphores make the table updater and the evaluation thread take turns,
	 * so each update of the second table has finished before the expression is evaluated again.
	 */
	@Test
	public void keep_a_second_variable_table_updated_in_a_separate_thread() throws JepException, InterruptedException {
		PublishingVariableTable vt1 = (PublishingVariableTable)jep.getVariableTable();

		Variable x1 = jep.addVariable("x", 5.0);
		
		// jep2 takes jep's other components as lightweight copies but uses a plain VariableTable
		// and VariableFactory, so its evaluations do not publish to pub; the class checks below
		// confirm the substitution.
		Jep jep2 = new Jep(new LightWeightComponentSet(jep, new VariableTable(), new VariableFactory()));
		
		assertEquals(VariableTable.class, jep2.getVariableTable().getClass());
		assertEquals(VariableFactory.class, jep2.getVariableFactory().getClass());
		
		VariableTable vt2 = jep2.getVariableTable();
		// Seeds vt2 with x=5.0, since the updater subscribes only later.
		vt2.copyVariablesFrom(vt1);
		
		// ready is released by the worker when it is idle and doWork by the updater once an update
		// is applied; both start at zero, so neither side proceeds until the other has signalled.
		final Semaphore doWork = new Semaphore(0);
		final Semaphore ready = new Semaphore(0);
		// Parsed with jep, so y is added to vt1 and that add is published before the updater below
		// subscribes.
		Node n1 = jep.parse("y=x^2");
		// Four counts, one for each expected evaluation; each x value set below triggers one
		// change and one evaluation.
		final CountDownLatch latch = new CountDownLatch(4);
		
		// Imports the equation into jep2, so evaluating it works on jep2's variables, the same
		// table the updater writes.
		n1 = new ImportationVisitor(jep2).importEqn(n1);
		
		// Subscribing after the parse keeps the add of y away from this subscriber, so each action
		// it handles pairs with one worker evaluation.
		pub.subscribe(new SignallingTableUpdator(vt2, ready, doWork));
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
		Runnable r1 = new EvaluationRunable(jep2, n1, ready, doWork, latch, messages);
		var executor = Executors.newSingleThreadExecutor();
		executor.execute(r1);
		
		// x=7 and x=9 give y=49 and y=81; x=11 and x=13 give 121 and 169. Each change waits in the
		// updater until the worker signals ready, so every value is evaluated once.
		x1.setValue(7.0);
		x1.setValue(9.0);
		waitForQuiesence();
		x1.setValue(11.0);
		x1.setValue(13.0);
		
		try {
			// Waits for the worker's fourth countdown; the worker's catch block counts the latch
			// down to zero, so this wait also ends if evaluation fails.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		executor.shutdown();

		// 169.0 is 13 squared, from the last value set.
		assertEquals(169.0, jep2.getVariableValue("y"));
		assertEquals(4, messages.size());
		assertEquals( "y 49.0",messages.take());
		assertEquals( "y 81.0",messages.take());
		assertEquals( "y 121.0",messages.take());
		assertEquals( "y 169.0",messages.take());
		messages.clear();
		System.out.println("keep_a_second_variable_table_updated_in_a_separate_thread finished");
	}
	
	@Test
	public void keep_a_second_variable_table_updated_in_current_thread_publisher() throws JepException, InterruptedException {
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		VariableTable vt2 = (new Jep()).getVariableTable();
		VariableTableUpdater updater = new VariableTableUpdater(vt2);
		pub.subscribe(updater);
		
		Variable x1 = jep.addVariable("x", 5.0);
		Variable x2 = vt2.getVariable("x");
		assertNotNull(x2);
		assertEquals("x", x2.getName());
		assertEquals(5.0, x2.getValue());
		
		x1.setValue(7.0);
		assertEquals(7.0, x2.getValue());
		
		jep.addConstant("i", new Complex(0,1));
		
		var i2 = vt2.getVariable("i");
		assertNotNull(i2);
		assertEquals("i", i2.getName());
		assertEquals(new Complex(0,1), i2.getValue());
		assertTrue(i2.isConstant());
		
		System.out.println("keep_a_second_variable_table_updated_in_current_thread_publisher finished");
	}
	
	/**
	 * Updater that hands work to an evaluation thread: for each added or changed variable it
	 * blocks until that thread releases ready, applies the update to its table and then releases
	 * doWork. Other actions are not overridden here.
	 */
	public static class SignallingTableUpdator extends VariableTableUpdater {

		Semaphore doWork;
		Semaphore ready;
		
		public SignallingTableUpdator(VariableTable vt, Semaphore ready, Semaphore doWork) {
			super(vt);
			this.doWork = doWork;
			this.ready = ready;
		}
		
		// waits until the worker is ready, updates the table, then lets the worker evaluate
		@Override
		protected void variableChanged(String name, Object oldValue, Object newValue) {
			try {
				ready.acquire();
				super.variableChanged(name, oldValue, newValue);
				doWork.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Same hand-off as variableChanged; in the test no add reaches it, since the subscription
		 * follows the parse.
		 */
		@Override
		protected void variableAdded(String name, Object value) {
			try {
				ready.acquire();
				super.variableAdded(name, value);
				doWork.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Worker loop: signals ready, waits for doWork, evaluates the node in its own Jep and queues
	 * y's value, until the latch reaches zero.
	 */
	final class EvaluationRunable implements Runnable {
		Jep jep;
		Node n;
		Semaphore doWork;
		CountDownLatch latch;
		Semaphore ready;
		public final LinkedBlockingQueue<String> messages;
		
		public EvaluationRunable(Jep jep, Node n, Semaphore ready, Semaphore doWork, CountDownLatch latch, 
				LinkedBlockingQueue<String> messages) {
			super();
			this.jep = jep;
			this.n = n;
			this.doWork = doWork;
			this.latch = latch;
			this.ready = ready;
			this.messages = messages;
		}
		@Override
		public void run() {
			try {
				while(latch.getCount()>0) {
					// Releasing before acquiring means the updater can apply the next change only
					// while this thread is waiting, so an update never overlaps an evaluation.
					ready.release();
					doWork.acquire();
					jep.evaluate(n);
					messages.add("y "+jep.getVariableValue("y"));
					latch.countDown();
				}		
			} catch (InterruptedException | EvaluationException e) {
				// On interrupt or evaluation failure the latch is drained so the test's await
				// returns, and the test then fails on its value checks instead of hanging.
				while(latch.getCount()>0) {
					latch.countDown();
				}
			}
			
		}
	}
	
	@Test
	public void close_publisher_if_a_variable_is_later_added_throws_an_IllegalStateException() throws InterruptedException, JepException {
		// Current-thread delivery lets the completion and the exception be checked right after the
		// calls.
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		BasicSubscriber subscriber = new BasicSubscriber();
		pub.subscribe(subscriber);
		
		jep.addVariable("x", 5.0);
		assertEquals( 1, subscriber.messages.size());
		assertEquals( "ADD_VARIABLE x null 5.0",subscriber.messages.take());
		
		// close delivers onComplete at once; afterwards setVariable tries to submit a change to
		// the closed publisher, and SubmissionPublisher.submit rejects that with
		// IllegalStateException.
		pub.close();
		
		assertEquals( 1, subscriber.messages.size());
		assertEquals( "complete",subscriber.messages.take());

		assertThrows(IllegalStateException.class, () -> {
			jep.setVariable("x", 7.0);
		});
		
		System.out.println("close_publisher_if_a_variable_is_later_added_throws_an_IllegalStateException finished");
	}
	
	@Test
	public void trigger_on_complete_with_VariableTableSubscriber() throws InterruptedException, JepException {
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		MyVariableTableSubscriber subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);
		
		jep.addVariable("x", 5.0);
		assertEquals(1, subscriber.actions.size());
		// The recorder's own prefix produces this text, the same as VAR_ADD+"x 5.0".
		assertEquals( "variable added x 5.0",subscriber.actions.take());
		
		pub.close();
		assertEquals(1, subscriber.actions.size());
		// VariableTableSubscriber passes onComplete through to the override, which records
		// "complete".
		assertEquals( "complete",subscriber.actions.take());
		
		System.out.println("trigger_on_complete_with_VariableTableSubscriber finished");
	}
	
	@Test
	public void trigger_on_error() throws InterruptedException, JepException {
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		BasicSubscriber subscriber = new BasicSubscriber();
		pub.subscribe(subscriber);
		
		jep.addVariable("x", 5.0);
		assertEquals( 1, subscriber.messages.size());
		assertEquals( "ADD_VARIABLE x null 5.0",subscriber.messages.take());
		
		// closeExceptionally delivers onError with the given exception, which BasicSubscriber
		// records through toString.
		pub.closeExceptionally(new JepException("test error"));
		
		assertEquals( 1, subscriber.messages.size());
		assertEquals( "com.brarovel.jep.JepException: test error",subscriber.messages.take());

		System.out.println("trigger_on_error finished");
	}
	
	@Test
	public void trigger_on_error_with_VariableTableSubscriber() throws InterruptedException, JepException {
		pub = PublishingVariableTable.createCurrentThreadPublisher();
		jep.setComponent(new PublishingVariableTable(pub));
		jep.setComponent(new PublishingVariableFactory(pub));
		jep.reinitializeComponents();
		
		MyVariableTableSubscriber subscriber = new MyVariableTableSubscriber();
		pub.subscribe(subscriber);
		
		jep.addVariable("x", 5.0);
		assertEquals( 1, subscriber.actions.size());
		assertEquals( "variable added x 5.0",subscriber.actions.take());
		
		// The same error reaches the typed subscriber's onError override.
		pub.closeExceptionally(new JepException("test error"));
		
		assertEquals( 1, subscriber.actions.size());
		assertEquals( "com.brarovel.jep.JepException: test error",subscriber.actions.take());

		System.out.println("trigger_on_error_with_VariableTableSubscriber finished");
	}
	
	@Test
	public void test_package_info_examples() throws InterruptedException{
		// Use the default publisher
		var pub = PublishingVariableTable.createDefaultPublisher();
		
		// create the table and factory with the publisher
		var vt = new PublishingVariableTable(pub);
		// The factory needs the same publisher as the table so that value changes of the variables
		// it creates reach the subscriber too.
		var vf = new PublishingVariableFactory(pub);
		
		// create a Jep instance
		var jep = new Jep(vt, vf);
		
		// create a subscriber and subscribe
		pub.subscribe(new VariableTableSubscriber() {
			// Only adds and changes are printed; the other callbacks are not overridden here.
			@Override
			protected void variableAdded(String name, Object value) {
	            System.out.println("variableAdded "+name+" "+ value);
			}
			@Override
			protected void variableChanged(String name, Object oldValue, Object newValue) {
	            System.out.println("variableChanged "+name+" "+ newValue);
			}
	    });

		// The output to System.out is captured here
		// It is not needed just to run the code 
		// It just makes it easier to test the output
		PrintStream ps1 = System.out;
		
		// Starts empty, so the checks below still run if capturing fails.
		String output = "";
		// Subscriber threads print to whatever System.out is at the moment they print, so the wait
		// inside this block must finish before the stream is restored.
		try (var baos = new ByteArrayOutputStream(); var ps2 = new PrintStream(baos)) {
			System.setOut(ps2);
			// set a new variable value 
			// This should generate a variableAdded event
			jep.setVariable("x", 5.0);
			
			// evaluate a parsed expression
			// This will result in the variable table being modified
			// and generate variableAdded and variableChanged events
			var node = jep.parse("y=x^2");
			// Evaluation only changes y, which parsing already added, so it yields a single
			// change.
			jep.evaluate(node);
			
			// The subscribers will operate on separate threads.
			// We need to wait here for events to be processed before 
			// processing the system.out 
			waitForQuiesence();

			output = baos.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JepException e) {
			e.printStackTrace();
		} 
		finally {
			// Restored in finally, so a failure does not leave System.out pointing at the closed
			// buffer.
			System.setOut(ps1);
		}
		System.out.println("OUTPUT[\n"+output+"]");
		// Check that the print messages follow the pattern
		// The order we expect is:
		//   1) a variableAdded when x is added with its value
		//   2) a variableAdded when y is added by parsing
		//   3) a variableChanged when y is changed by evaluation
		String[] lines = output.split("\n");
		// trim removes a trailing carriage return where println ends lines with \r\n; the last
		// line's 25.0 is x=5.0 squared.
		assertEquals(3,lines.length);
		assertEquals("variableAdded x 5.0",lines[0].trim());
		assertEquals("variableAdded y null",lines[1].trim());
		assertEquals("variableChanged y 25.0",lines[2].trim());
		System.out.println("test_package_info_examples finished");
	}

    @Test
    public void PublishingVariableTable_decorates_CaseInsensitiveVariableTable() throws Exception {
	    // Delegate a decorator.  Here a CaseInsensitiveVariableTable
	    var cvt = new CaseInsensitiveVariableTable();
	    // decoratorInstance wraps the case-insensitive table in a publishing one; the factory from
	    // init still carries pub, so variable value changes reach the same subscriber.
	    var pvt = PublishingVariableTable.decoratorInstance(cvt, pub);
	    jep.setComponent(pvt);

	    // subscribe a test subscriber
        var subscriber = new MyVariableTableSubscriber();
        pub.subscribe(subscriber);

        // test that case insensitive name are allowed

        // add non case-senitive variable
        jep.addVariable("x");
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_ADD+"x null",subscriber.actions.take());
        subscriber.actions.clear();

        // add non case sensitive constant
        jep.addConstant("Z", 3.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        // Names reach subscribers in lower case: Z is reported as z.
        assertEquals(CONST_ADD+"z 3.0", subscriber.actions.take());
        subscriber.actions.clear();

        // update case insensitive variable
        jep.setVariable("X", 5.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        // X names the same variable as x, so this is a change of x, not an add.
        assertEquals(VAR_CHANGED + "x null 5.0", subscriber.actions.take());
        subscriber.actions.clear();

        // update variable value
        jep.setVariableValue("x", 7.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_CHANGED + "x 5.0 7.0", subscriber.actions.take());
        subscriber.actions.clear();

        // parse case insensitive expression
        var node = jep.parse("Y=X+z");
        // Y=X+z resolves X to x and adds y; evaluation then gives 7.0 + 3.0 = 10.0.
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_ADD + "y null", subscriber.actions.take());
        subscriber.actions.clear();

        // update variable values
        jep.evaluate(node);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_CHANGED + "y null 10.0", subscriber.actions.take());
        subscriber.actions.clear();

        // remove a non case senstive variable
        jep.getVariableTable().remove("Y");
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_DEL + "y", subscriber.actions.take());


        // check that a lightweight copy returns the same type
        var lwi = pvt.getLightWeightInstance();
        assertInstanceOf( PublishingVariableTable.class, lwi);
        assertNotSame(pvt, lwi);
        assertNull(((PublishingVariableTable)lwi).getPublisher());
        assertInstanceOf( CaseInsensitiveVariableTable.class, ((PublishingVariableTable)lwi).getBase());
        assertNotSame(cvt, ((PublishingVariableTable)lwi).getBase());

        System.out.println("PublishingVariableTable_decorates_CaseInsensitiveVariableTable finished");
    }


    @Test
    public void CaseInsensitiveVariableTable_decorates_PublishingVariableTable() throws Exception {
        // delegate a decorator here a PublishingVariableTable
        var pub = PublishingVariableTable.createCurrentThreadPublisher();
        var pvt = new PublishingVariableTable(pub);
        var pvf = new PublishingVariableFactory(pub);
        // Here the case-insensitive table is outermost and the publishing table inner, yet events
        // still carry lower-case names, so names are lowered before the publishing table sees
        // them.
        var civt = CaseInsensitiveVariableTable.decoratorInstance(pvt);
        jep.setComponents(civt, pvf);

        // subscribe a test subscriber
        var subscriber = new MyVariableTableSubscriber();
        pub.subscribe(subscriber);

        // test that case insensitive name are allowed

        // add non case-senitive variable
        jep.addVariable("x");
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_ADD+"x null",subscriber.actions.take());
        subscriber.actions.clear();

        // add non case sensitive constant
        jep.addConstant("Z", 3.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(CONST_ADD+"z 3.0", subscriber.actions.take());
        subscriber.actions.clear();

        // update case insensitive variable
        jep.setVariable("X", 5.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_CHANGED + "x null 5.0", subscriber.actions.take());
        subscriber.actions.clear();

        // update variable value
        jep.setVariableValue("x", 7.0);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_CHANGED + "x 5.0 7.0", subscriber.actions.take());
        subscriber.actions.clear();

        // parse case insensitive expression
        var node = jep.parse("Y=X+z");
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_ADD + "y null", subscriber.actions.take());
        subscriber.actions.clear();

        // update variable values
        jep.evaluate(node);
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_CHANGED + "y null 10.0", subscriber.actions.take());
        subscriber.actions.clear();

        // remove a non case senstive variable
        jep.getVariableTable().remove("Y");
        waitForQuiesence();
        assertEquals(1, subscriber.actions.size());
        assertEquals(VAR_DEL + "y", subscriber.actions.take());


        // check that a lightweight copy returns the same type
        var lwi = civt.getLightWeightInstance();
        assertInstanceOf( CaseInsensitiveVariableTable.class, lwi);
        assertNotSame(civt, lwi);
        assertInstanceOf( PublishingVariableTable.class, ((CaseInsensitiveVariableTable)lwi).getBase());
        assertNotSame(pvt, ((CaseInsensitiveVariableTable)lwi).getBase());

        System.out.println("CaseInsensitiveVariableTable_decorates_PublishingVariableTable finished");
    }

    /**
     * Records each typed callback as a string in a blocking queue, built from the prefix fields so
     * tests compare against the same text; onComplete and onError record "complete" and the
     * throwable's toString.
     */
    public class MyVariableTableSubscriber extends VariableTableSubscriber {

        /**
         * A thread-safe queue, because with the default publisher callbacks run on other threads
         * while the test thread reads it.
         */
        LinkedBlockingQueue<String> actions = new LinkedBlockingQueue<>();

        @Override
        protected void tableCleared() {
            actions.add(TBL_CLEAR);
        }

        @Override
        protected void variableChanged(String name, Object oldValue, Object newValue) {
            actions.add(VAR_CHANGED + name + " " + oldValue + " " + newValue);
        }

        @Override
        protected void variableAdded(String name, Object value) {
            actions.add(VAR_ADD + name + " " + value);
        }

        @Override
        protected void constantAdded(String name, Object value) {
            actions.add(CONST_ADD + name + " " + value);
        }

        @Override
        protected void variableRemoved(String name) {
            actions.add(VAR_DEL + name);
        }

        @Override
        public void clearNonConstants() {
            actions.add(TBL_CLEAR_NON_CONST);
        }

        @Override
        public void onComplete() {
            actions.add("complete");
        }
        @Override
        public void onError(Throwable t) {
            actions.add(t.toString());
        }
    }

    /**
     * Plain Flow subscriber that records each VariableTableAction's toString, so tests see the
     * action kinds such as ADD_VARIABLE directly.
     */
    public class BasicSubscriber implements Flow.Subscriber<VariableTableAction> {

        Flow.Subscription subscription;
        public final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();


        @Override
        public void onSubscribe(Flow.Subscription sub) {
            this.subscription = sub;
            // Requests ten items up front and one more after each delivery, keeping ten items of
            // demand outstanding.
            sub.request(10);
        }

        @Override
        public void onNext(VariableTableAction item) {
            this.messages.add(item.toString());
            subscription.request(1);
        }

        @Override
        public void onError(Throwable throwable) {
            this.messages.add(throwable.toString());
        }

        @Override
        public void onComplete() {
            this.messages.add("complete");
        }
        /**
         * Valid only after onSubscribe has stored the subscription.
         */
        public void cancel() {
            subscription.cancel();
        }
    }
}
