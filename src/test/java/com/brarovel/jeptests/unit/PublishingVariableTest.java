/*
 * Tests how a publishing variable table and its publishing variables report changes to
 * subscribers. Each test drives a Jep through adds, value changes, parses, evaluations and
 * removals, then checks the strings that subscribers appended to the shared `actions` list (table
 * events) or `messages` list (raw per-variable items). Most steps are followed by a wait for the
 * common fork-join pool to go idle, so that notifications handed to that pool are recorded before
 * the assertions run; tests built on the current-thread publisher factory assert straight away.
 * Later tests swap components, mirror one table into a second Jep's table through an updater, pair
 * each mirrored update with an evaluation on another thread, and combine the publishing table with
 * a case-insensitive table in both decorator orders. The lists are cleared after each check, so
 * every assertion sees only the events caused by the step just before it.
 */
package com.brarovel.jeptests.unit;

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
import com.brarovel.jep.misc.publishingvariable.MultiVariableSubscriber;
import com.brarovel.jep.misc.publishingvariable.PublishingVariable;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableFactory;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableTable;
import com.brarovel.jep.misc.publishingvariable.VariableTableAction;
import com.brarovel.jep.misc.publishingvariable.VariableTableSubscriber;
import com.brarovel.jep.misc.publishingvariable.VariableTableUpdater;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardVariableTable;
import com.brarovel.jep.walkers.ImportationVisitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Flow;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Semaphore;
import java.util.concurrent.SubmissionPublisher;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PublishingVariableTest {
	
	/**
	 * Plain Flow subscriber that records the toString of every item it receives in `messages`. It
	 * asks for one item at a time, so demand has to be renewed on each delivery; under Flow rules,
	 * without the request in onNext no item after the first would arrive.
	 */
	private class VariableSubscriber implements Flow.Subscriber<VariableTableAction> {
		Flow.Subscription subscription;

		@Override
		public void onSubscribe(Flow.Subscription subscription) {
			this.subscription=subscription;
			// Initial demand of one; the subscription is kept so that onNext can ask for more and
			// cancel can end it.
			subscription.request(1);
		}

		@Override
		public void onNext(VariableTableAction item) {
			messages.add(item.toString());
			// Renews demand for the next item only after this one has been recorded.
			subscription.request(1);
		}

		@Override
		public void onError(Throwable throwable) {
			messages.add(throwable.toString());
		}

		@Override
		public void onComplete() {
			messages.add("complete");
		}

		/**
		 * Lets a test unsubscribe. After the publisher has processed the cancel, the variable's
		 * subscriber count drops by one, as the variable-subscriber tests check.
		 */
		public void cancel() {
			subscription.cancel();
		}
	}
	
	/**
	 * Filled by VariableSubscriber and by EvaluationRunable. Each test empties it after checking
	 * it, so a count such as 1 refers only to the latest step.
	 */
	private final List<String> messages = new ArrayList<String>(); 
	
	
	/**
	 * Prefixes for the expected entries. An entry is the prefix followed by the name and values
	 * separated by spaces; for example, a change of x from null to 5.0 is recorded as VAR_CHANGED
	 * + "x null 5.0".
	 */
	String TBL_CLEAR = "table cleared";
	String VAR_ADD = "variable added ";
	String VAR_DEL = "variable deleted ";
	String VAR_CHANGED = "variable changed ";
	String TBL_CLEAR_NON_CONST = "table cleared non-constants";
	String CONST_ADD = "constant added ";
	/**
	 * Table subscriber that turns each table callback into one string in `actions`. With
	 * watchValues false, value changes are dropped, while additions, removals and clears are still
	 * recorded.
	 */
	class MyVariableTableSubscriber extends VariableTableSubscriber {
		private boolean watchValues=true;

		public MyVariableTableSubscriber(boolean watchValues) {
			this.watchValues=watchValues;
		}

		@Override
		protected void tableCleared() {
			actions.add(TBL_CLEAR);
		}

		@Override
		protected void variableChanged(String name, Object oldValue, Object newValue) {
			// Guarded so that the not-watching tests can expect zero entries after setVariable,
			// setVariableValue and evaluate.
			if(watchValues) {
				actions.add(VAR_CHANGED+name+" "+oldValue+" "+newValue);
			}
		}
		
		@Override
		protected void variableAdded(String name, Object value) {
			actions.add(VAR_ADD+name+" "+value);
		}

		@Override
		protected void constantAdded(String name, Object value) {
			actions.add(CONST_ADD+name+" "+value);
		}

		@Override
		protected void variableRemoved(String name) {
			actions.add(VAR_DEL+name);
		}

		@Override
		public void clearNonConstants() {
			actions.add(TBL_CLEAR_NON_CONST);
		}
	}
	
	/**
	 * Receives every MyVariableTableSubscriber entry, in the order the callbacks run.
	 */
	List<String> actions = new ArrayList<>();
	Jep jep; 
	@BeforeEach
	public void setUp() throws Exception {
		// Builds a fresh Jep for each test, with the default publishing table and factory. Tests
		// that need other components replace them later.
		jep = new Jep(new PublishingVariableTable(),new PublishingVariableFactory());
	}
	
	@Test
	public void testVariableTableSubscriber() throws Exception {
		// Expected sequence: addVariable gives "x null"; setVariable changes it from null to 5.0;
		// setVariableValue changes it from 5.0 to 7.0. Parsing "y=5" alone already adds y with a
		// null value, and evaluation then changes y from null to 5.0.
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value using setVariable
		jep.setVariable("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();
		
		// change its value using setVariableValue
		jep.setVariableValue("x", 7d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();
		
		// create a new variable from a parse tree
		Node n = jep.parse("y=5");
		// Parsing alone is enough to create y in the table, which is why an add is expected before
		// any evaluation.
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();

		// change a value from an evaluate
		jep.evaluate(n);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"y null 5.0",actions.get(0));
		actions.clear();
		
		// check the subscribers
		PublishingVariable var_x = (PublishingVariable) jep.getVariable("x");
		// The single subscriber here is the table's own subscription, made when x was added
		// (subscribe_to_a_variable sees a count of 1 before anything else subscribes). It is not
		// the test's table subscriber.
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		
		// remove the variale
		jep.getVariableTable().remove(var_x);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_DEL+"x",actions.get(0));
		actions.clear();
		
		//check the subscriber got removed as well
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
	}
	
	@Test
	public void testVariableTableUnSubscriber() throws Exception {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		PublishingVariableTable pvt = (PublishingVariableTable)jep.getVariableTable(); 
		pvt.subscribe(vo);
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value using setVariable
		jep.setVariable("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();
		
		// unsubscribe
		vo.cancel();
		
		// change its value using setVariableValue
		jep.setVariableValue("x", 7d);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
	}

	@Test
	public void test_removing_a_variable_remove_the_subscriber() throws InterruptedException {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		actions.clear();
		
		PublishingVariable var_x = (PublishingVariable) jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		
		// create a second variable
		PublishingVariable var_y = (PublishingVariable) jep.addVariable("y");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();
		Assertions.assertEquals(1,var_y.getPublisher().getSubscribers().size());

		// remove one with a String
		jep.getVariableTable().remove("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_DEL+"x",actions.get(0));
		actions.clear();
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
		
		// remove with with the instance
		jep.getVariableTable().remove(var_y);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_DEL+"y",actions.get(0));
		actions.clear();
		Assertions.assertEquals(0,var_y.getPublisher().getSubscribers().size());
	}

	
	@Test
	public void testVariableTableListener_not_watchingValues() throws Exception {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(false);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		actions.clear();
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value using setVariable
		jep.setVariable("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
		actions.clear();
		
		jep.setVariableValue("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
		actions.clear();
		
		Node n = jep.parse("y=5");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();

		jep.evaluate(n);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
	}

	@Test
	public void test_clear() throws InterruptedException {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		
		// create a variable
		PublishingVariable var_x = (PublishingVariable) jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();

		// clear everything
		jep.getVariableTable().clear();
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(TBL_CLEAR,actions.get(0));
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
		Assertions.assertEquals(0,jep.getVariableTable().size());
	}

	@Test
	public void test_remove_non_constant() throws JepException {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		
		// create a variable and a constant
		PublishingVariable var_x = (PublishingVariable) jep.addVariable("x");
		PublishingVariable var_y = (PublishingVariable) jep.addConstant("y", 5d);
		waitForQuiesence();
		Assertions.assertEquals(2, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		Assertions.assertEquals(CONST_ADD+"y 5.0",actions.get(1));
		Assertions.assertEquals(1,var_y.getPublisher().getSubscribers().size());
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		
		actions.clear();

		// remove the non-constants
		jep.getVariableTable().removeNonConstants();
		waitForQuiesence();
		// removeNonConstants is reported as one entry. Only constant y remains in the table and
		// keeps its subscription, while x loses its subscription.
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(TBL_CLEAR_NON_CONST,actions.get(0));
		actions.clear();
		Assertions.assertEquals(1,jep.getVariableTable().size());
		Assertions.assertEquals(1,var_y.getPublisher().getSubscribers().size());
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
	}
	
	
	@Test
	public void subscribe_to_a_variable() throws InterruptedException {
		// test subscribing to an existing variable
		PublishingVariable var_x = (PublishingVariable)( jep.addVariable("x"));
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		
		//add a subscriber to the variable
		VariableSubscriber var_sub = new VariableSubscriber();
		var_x.subscribe(var_sub);
		Assertions.assertEquals(2,var_x.getPublisher().getSubscribers().size());
		
		// and to the table
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		// Subscribing to the table adds no subscriber to the variable; the table relays changes
		// through the subscription it already holds.
		Assertions.assertEquals(2,var_x.getPublisher().getSubscribers().size());
		
		// provide values
		var_x.setValue(5d);
		// After one setValue, both paths fire once: the raw item through the variable subscriber
		// and the formatted entry through the table subscriber.
		waitForQuiesence();
		Assertions.assertEquals(1,messages.size());
		Assertions.assertEquals("VARIABLE_VALUE_CHANGED x null 5.0",messages.get(0));
		messages.clear();
		Assertions.assertEquals(1,actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();
		
		// change the value
		var_x.setValue(7d);
		waitForQuiesence();
		Assertions.assertEquals(1,messages.size());
		Assertions.assertEquals("VARIABLE_VALUE_CHANGED x 5.0 7.0",messages.get(0));
		messages.clear();
		Assertions.assertEquals(1,actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();

		// cancel subscription
		var_sub.cancel();
		waitForQuiesence();
		// After cancel and a wait, only the table's subscription is left.
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());

	}

	
	/**
	 * Blocks until the common fork-join pool has no running tasks, or until 1000 ms pass. The
	 * boolean result is not checked, so after a timeout the test simply carries on to its
	 * assertions.
	 */
	private void waitForQuiesence() {
		ForkJoinPool.commonPool().awaitQuiescence(1000, TimeUnit.MILLISECONDS);
	}

	@Test
	public void test_subscribe_to_a_variable_with_StandardVariableTable() throws InterruptedException {
		jep.setComponent(new StandardVariableTable());
		jep.reinitializeComponents();

		// test the addition of listeners to variables 
		PublishingVariable var_x = (PublishingVariable)( jep.addVariable("x"));
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
		
		//add a listener to the variable
		VariableSubscriber var_sub = new VariableSubscriber();
		var_x.subscribe(var_sub);
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		
		// don't add a listener to the table
		
		// provide values
		var_x.setValue(5d);
		waitForQuiesence();
		Assertions.assertEquals(1,messages.size());
		Assertions.assertEquals("VARIABLE_VALUE_CHANGED x null 5.0",messages.get(0));
		messages.clear();
		
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		var_sub.cancel();
		waitForQuiesence();
		// Cancelling the only direct subscriber brings the count back to 0.
		Assertions.assertEquals(0,var_x.getPublisher().getSubscribers().size());
	}

	@Test
	public void test_dont_watchVarables_with_StandardVariableFactory() throws InterruptedException, ParseException, JepException {
		jep.setComponent(new PublishingVariableTable(new SubmissionPublisher<VariableTableAction>(), false, 1));
		jep.setComponent(new VariableFactory());
		jep.reinitializeComponents();

		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(false);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		actions.clear();
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value using setVariable
		jep.setVariable("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
		actions.clear();
		
		jep.setVariableValue("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
		actions.clear();
		
		Node n = jep.parse("y=5");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();

		jep.evaluate(n);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
	}

	@Test
	public void custom_publisher_with_current_thread_executor() throws InterruptedException {
		
		Supplier<SubmissionPublisher<VariableTableAction>> pubfac = PublishingVariableFactory.getCurrentThreadPublisherFactory();
		// One factory supplies the table's publisher here and, through the factory constructor
		// below, each variable's publisher.
		SubmissionPublisher<VariableTableAction> pub = pubfac.get();
		jep.setComponent(new PublishingVariableTable(pub, true, 1));
		jep.setComponent(new PublishingVariableFactory(pubfac));
		jep.reinitializeComponents();

		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		Assertions.assertEquals(0, actions.size());
		
		// add a variable
		PublishingVariable var_x = (PublishingVariable) jep.addVariable("x");
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value
		var_x.setValue(5d);
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();

		// add a listener to the variable
		VariableSubscriber var_sub = new VariableSubscriber();
		var_x.subscribe(var_sub);
		Assertions.assertEquals(2,var_x.getPublisher().getSubscribers().size());
		
		// change the value
		var_x.setValue(7d);
		Assertions.assertEquals(1,messages.size());
		Assertions.assertEquals("VARIABLE_VALUE_CHANGED x 5.0 7.0",messages.get(0));
		messages.clear();
		Assertions.assertEquals(1,actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();
	}

	
	@Test
	public void custom_publisher_with_current_thread_executor_for_variables() throws InterruptedException {
	
		Supplier<SubmissionPublisher<VariableTableAction>> pubfac = PublishingVariableFactory.getCurrentThreadPublisherFactory();
		jep.setComponent(new PublishingVariableFactory(pubfac));
		jep.reinitializeComponents();

		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		waitForQuiesence();
		Assertions.assertEquals(0, actions.size());
		
		// add a variable
		PublishingVariable var_x = (PublishingVariable) jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// change its value
		var_x.setValue(5d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();

		// add a listener to the variable
		VariableSubscriber var_sub = new VariableSubscriber();
		var_x.subscribe(var_sub);
		Assertions.assertEquals(2,var_x.getPublisher().getSubscribers().size());
		
		// change the value
		var_x.setValue(7d);
		Assertions.assertEquals(1,messages.size());
		Assertions.assertEquals("VARIABLE_VALUE_CHANGED x 5.0 7.0",messages.get(0));
		messages.clear();
		waitForQuiesence();
		Assertions.assertEquals(1,actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();
	}

	@Test
	public void attempt_to_set_a_value_of_a_constant() throws JepException {
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		((PublishingVariableTable)jep.getVariableTable()).subscribe(vo);
		
		PublishingVariable var_x = (PublishingVariable) jep.addConstant("x", 5d);
		waitForQuiesence();
		Assertions.assertEquals(1,var_x.getPublisher().getSubscribers().size());
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(CONST_ADD+"x 5.0",actions.get(0));
		actions.clear();
		
		// add a subscriber to the variable
		VariableSubscriber var_sub = new VariableSubscriber();
		var_x.subscribe(var_sub);

		// change the value
		boolean bool = var_x.setValue(7d);
		waitForQuiesence();
		Assertions.assertEquals(0,messages.size());
		Assertions.assertEquals(0,actions.size());
		Assertions.assertEquals(false, bool);
	}
	
	@Test
	public void test_lightWeightInstance() {
		PublishingVariableTable orig_vt = (PublishingVariableTable) jep.getVariableTable();
		PublishingVariableFactory orig_vf = (PublishingVariableFactory) jep.getVariableFactory();
		
		PublishingVariableTable lw_vt = (PublishingVariableTable) orig_vt.getLightWeightInstance();
		
		Assertions.assertInstanceOf(PublishingVariableTable.class, lw_vt);
		
		Assertions.assertNotSame(orig_vt,lw_vt);
		Assertions.assertNotSame(orig_vt.getPublisher(),lw_vt.getPublisher());
	
		PublishingVariableFactory lw_vf = (PublishingVariableFactory) orig_vf.getLightWeightInstance();
		Assertions.assertInstanceOf(PublishingVariableFactory.class, lw_vf);
		Assertions.assertNotSame(orig_vf,lw_vf);
		Assertions.assertSame(orig_vf.getPublisherFactory(), lw_vf.getPublisherFactory());
	}
	
	@Test
	public void keep_a_second_variable_table_updated() throws JepException {
		PublishingVariableTable orig_vt = (PublishingVariableTable) jep.getVariableTable();
		Variable orig_x = jep.addVariable("x",5d);

		Jep jep2 = new Jep(NullParser.NULL_PARSER,PrintVisitor.NULL_PRINT_VISITOR);
		VariableTable copy_vt = jep2.getVariableTable();
		copy_vt.copyVariablesFrom(orig_vt);
		Variable copy_x = copy_vt.getVariable("x");
		Assertions.assertNotNull(copy_x);
		Assertions.assertEquals("x",copy_x.getName());
		Assertions.assertEquals(5d,copy_x.getValue());
		
		orig_vt.subscribe(new VariableTableUpdater(copy_vt));
		orig_x.setValue(7d);
		waitForQuiesence();
		// copy_x was fetched before the updater subscribed, yet it shows 7.0. The updater
		// therefore sets the value on the existing copied variable instead of replacing it.
		Assertions.assertEquals(7d,copy_x.getValue());
		
		orig_vt.addVariable("y",9d);
		waitForQuiesence();
		Variable copy_y = copy_vt.getVariable("y");
		Assertions.assertNotNull(copy_y);
		Assertions.assertEquals("y",copy_y.getName());
		Assertions.assertEquals(9d,copy_y.getValue());
		
		orig_vt.remove("x");
		waitForQuiesence();
		copy_x = copy_vt.getVariable("x");
		// A removal in the original is mirrored as a removal, so lookup in the copy now returns
		// null.
		Assertions.assertEquals(null,copy_x);
	}
	
	/**
	 * Updater that makes each change or addition wait for a ready permit from the evaluating
	 * thread. It applies the update to the copy table, then releases doWork so that exactly one
	 * evaluation follows each update. If interrupted, it prints the trace and skips both the
	 * update and the doWork release.
	 */
	static class SignallingTableUpdator extends VariableTableUpdater {

		Semaphore doWork; 
		Semaphore ready;
		
		public SignallingTableUpdator(VariableTable vt,Semaphore ready, Semaphore doWork) {
			super(vt);
			this.doWork=doWork;
			this.ready=ready;
		}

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
	 * Worker that evaluates a node in a child Jep once per doWork permit and records the resulting
	 * y in `messages`. Each round begins by releasing ready, which lets the updater apply the next
	 * published change.
	 */
	final class EvaluationRunable implements Runnable {
		Jep jep;
		Node node;
		Semaphore doWork;
		CountDownLatch latch;
		Semaphore ready;
		
		public EvaluationRunable(Jep jep, Node node,Semaphore ready, Semaphore doWork, CountDownLatch latch) {
			super();
			this.jep = jep;
			this.node = node;
			this.doWork = doWork;
			this.latch = latch;
			this.ready = ready;
		}
		
		@Override
		public void run() {
			// The count is checked before each round. After the fourth countDown the loop ends
			// without releasing ready again.
			while(latch.getCount()>0) {
				try {
					ready.release();
					doWork.acquire();
					jep.evaluate(node);	
					messages.add("y "+jep.getVariableValue("y"));
					latch.countDown();	
				} catch (InterruptedException | EvaluationException e) {
					// On interrupt or evaluation failure, the latch is counted down to zero so
					// that the test thread waiting on it is not blocked for ever.
					while(latch.getCount()>0) {
						latch.countDown();
					}
					return;
				}
			}
		}
	}
	
	
	@Test
	public void keep_a_second_variable_table_updated_in_a_separate_thread() throws JepException {
		PublishingVariableTable orig_vt = (PublishingVariableTable) jep.getVariableTable();
		Variable orig_x = jep.addVariable("x",5d);

		Jep childJep = new Jep(new LightWeightComponentSet(jep, new VariableTable(),new VariableFactory()));
		Assertions.assertEquals(VariableTable.class, childJep.getVariableTable().getClass());
		Assertions.assertEquals(VariableFactory.class, childJep.getVariableFactory().getClass());
	
		VariableTable copy_vt = childJep.getVariableTable();
		copy_vt.copyVariablesFrom(orig_vt);
		
		Semaphore doWork = new Semaphore(0);
		Semaphore ready = new Semaphore(0);
		Node node = jep.parse("y=x^2");
		CountDownLatch latch  = new CountDownLatch(4);
		
		Node childNode = new ImportationVisitor(childJep).deepCopy(node);
		
		VariableTableUpdater upd = new SignallingTableUpdator(copy_vt,ready,doWork);
		// Subscribes after parsing, so adding y to the parent table produces no event for the
		// updater; only the four value changes of x will reach it.
		orig_vt.subscribe(upd);
		
		Runnable method = new EvaluationRunable(childJep, childNode,ready,doWork,latch);
		ExecutorService ex = Executors.newSingleThreadExecutor();
		ex.execute(method);
		ex.shutdown();
		
		// Each change is published to the single updater, and each is applied only once the worker
		// signals ready. The four evaluations therefore see x = 7, 9, 11, 13 in that order.
		orig_x.setValue(7d);
		orig_x.setValue(9d);
		waitForQuiesence();
		orig_x.setValue(11d);
		orig_x.setValue(13d);
		
		// block until all 4 updates have been published and the 4 evaluations completed 
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The last update sets x to 13, so y = 13^2 = 169.0. The messages hold the four squares in
		// publication order: 49, 81, 121, 169.
		Assertions.assertEquals(169d,childJep.getVariableValue("y"));
		Assertions.assertEquals(4,messages.size());
		Assertions.assertEquals("y 49.0",messages.get(0));
		Assertions.assertEquals("y 81.0",messages.get(1));
		Assertions.assertEquals("y 121.0",messages.get(2));
		Assertions.assertEquals("y 169.0",messages.get(3));
		messages.clear();
	}
	
	@Test
	public void test_package_info_examples() {
		PublishingVariableTable vt = new PublishingVariableTable();
		Jep jep = new Jep(vt,new PublishingVariableFactory());
		VariableTableSubscriber vts = new VariableTableSubscriber() {
			@Override
			protected void variableChanged(String name, Object oldValue, Object newValue) {
				System.out.println("variableChanged "+name+" "+newValue);
			}
			@Override
			protected void variableAdded(String name, Object value) {
				System.out.println("variableAdded "+name+" "+value);
			}
		};
		
		vt.subscribe(vts);
		
		
		// The original stream is kept so that the finally block can restore it, even when parsing
		// or evaluation throws.
		PrintStream oldOut = System.out;
		String output = "";
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos))
		{
			System.setOut(ps);
			
			jep.setVariable("x", 5d);
			Node n = jep.parse("y=x^2");
			jep.evaluate(n);
		
			waitForQuiesence();
			output = baos.toString();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JepException e1) {
			e1.printStackTrace();
		} finally {
			System.setOut(oldOut);
		}
		
		System.out.println("OUTPUT[\n"+output+"]");
		
		// Lines are split on "\n" and then trimmed, which also removes a trailing "\r" where
		// println writes "\r\n".
		String[] lines = output.split("\n");
		Assertions.assertEquals(3, lines.length);
		// setVariable on a new name is reported as an addition carrying 5.0, not as a change. y is
		// added as null when parsed and then changed to 5^2 = 25.0.
		Assertions.assertEquals("variableAdded x 5.0",lines[0].trim());			
		Assertions.assertEquals("variableAdded y null",lines[1].trim());			
		Assertions.assertEquals("variableChanged y 25.0",lines[2].trim());			
		
		// Cancelled so that the second phase prints only the multi-variable reports.
		vts.cancel();
		
		// A single callback subscribed to both x and y publishers. Setting x to 7 and
		// re-evaluating gives exactly two reports: x from 5.0 to 7.0, and y from 25.0 to 49.0.
		MultiVariableSubscriber mvs = new MultiVariableSubscriber(item->{System.out.println("report "+item);});
		mvs.subscribeTo(jep.getVariable("x"));
		mvs.subscribeTo(jep.getVariable("y"));

		oldOut = System.out;
		output = "";
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos))
		{
			System.setOut(ps);
			
			jep.setVariable("x", 7d);
			Node n = jep.parse("y=x^2");
			jep.evaluate(n);
		 
			waitForQuiesence();
			output = baos.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			System.setOut(oldOut);
		}
		
		lines = output.split("\n");
		System.out.println(output);
		Assertions.assertEquals(2, lines.length);			
		String expect1 = "report VARIABLE_VALUE_CHANGED x 5.0 7.0";
		String expect2 = "report VARIABLE_VALUE_CHANGED y 25.0 49.0";
		// The two reports come from separate variable publishers, so either order is accepted.
		Assertions.assertTrue((lines[1].trim().equals(expect1) && lines[0].trim().equals(expect2))
				|| lines[0].trim().equals(expect1) && lines[1].trim().equals(expect2));			
	}

	@Test
	public void decorated_CaseInsensitiveVariableTable() throws Exception {
		CaseInsensitiveVariableTable civt = new CaseInsensitiveVariableTable();
		PublishingVariableTable pvt = PublishingVariableTable.decoratorInstance(civt);
		jep.setComponent(pvt);
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		pvt.subscribe(vo);
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// add a constant
		jep.addConstant("Z", 3d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(CONST_ADD+"z 3.0",actions.get(0));
		actions.clear();

		
		// change its value using setVariable
		jep.setVariable("X", 5d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();
		
		// change its value using setVariableValue
		jep.setVariableValue("x", 7d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();
		
		// create a new variable from a parse tree
		Node n = jep.parse("Y=X+z");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();

		// change a value from an evaluate
		jep.evaluate(n);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"y null 10.0",actions.get(0));
		actions.clear();
		
		// remove the variable
		jep.getVariableTable().remove("Y");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_DEL+"y",actions.get(0));
	}

	@Test
	public void CaseInsensitiveVariableTable_decerator() throws Exception {
		PublishingVariableTable pvt = new PublishingVariableTable();
		CaseInsensitiveVariableTable civt = CaseInsensitiveVariableTable.decoratorInstance(pvt);
		jep.setComponent(civt);
		MyVariableTableSubscriber vo = new MyVariableTableSubscriber(true);
		pvt.subscribe(vo);
		
		// add a variable
		jep.addVariable("x");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"x null",actions.get(0));
		actions.clear();
		
		// add a constant
		jep.addConstant("Z", 3d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(CONST_ADD+"z 3.0",actions.get(0));
		actions.clear();

		
		// change its value using setVariable
		jep.setVariable("X", 5d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x null 5.0",actions.get(0));
		actions.clear();
		
		// change its value using setVariableValue
		jep.setVariableValue("x", 7d);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"x 5.0 7.0",actions.get(0));
		actions.clear();
		
		// create a new variable from a parse tree
		Node n = jep.parse("Y=X+z");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_ADD+"y null",actions.get(0));
		actions.clear();

		// change a value from an evaluate
		jep.evaluate(n);
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_CHANGED+"y null 10.0",actions.get(0));
		actions.clear();
		
		// remove the variable
		jep.getVariableTable().remove("Y");
		waitForQuiesence();
		Assertions.assertEquals(1, actions.size());
		Assertions.assertEquals(VAR_DEL+"y",actions.get(0));
	}

}
