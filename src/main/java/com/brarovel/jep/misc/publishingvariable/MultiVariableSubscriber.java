package com.brarovel.jep.misc.publishingvariable;

import com.brarovel.jep.Variable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Flow;
import java.util.function.Consumer;

/**
 * Passes the actions on several variables to one consumer.
 * Each variable is subscribed to through its publisher, and only the actions naming that variable are passed on.
 */
public class MultiVariableSubscriber {

	private final Consumer<VariableTableAction> consumer;
	private final List<Flow.Subscription> subscriptions = new CopyOnWriteArrayList<>();

	/**
	 * @param consumer receives the actions on the subscribed variables
	 */
	public MultiVariableSubscriber(Consumer<VariableTableAction> consumer) {
		this.consumer = consumer;
	}

	/**
	 * Subscribes to the actions on a variable.
	 * @param var the variable, which must be a {@link PublishingVariable} with a publisher
	 * @return true if subscribed
	 */
	public boolean subscribeTo(Variable var) {
		if (var instanceof PublishingVariable pv && pv.getPublisher() != null) {
			pv.getPublisher().subscribe(new VariableSubscriber(pv.getName()));
			return true;
		}
		return false;
	}

	/**
	 * Cancels all subscriptions.
	 */
	public void cancel() {
		subscriptions.forEach(Flow.Subscription::cancel);
		subscriptions.clear();
	}

	private class VariableSubscriber implements Flow.Subscriber<VariableTableAction> {
		private final String name;
		private Flow.Subscription subscription;

		VariableSubscriber(String name) {
			this.name = name;
		}

		@Override
		public void onSubscribe(Flow.Subscription sub) {
			this.subscription = sub;
			subscriptions.add(sub);
			sub.request(1);
		}

		@Override
		public void onNext(VariableTableAction item) {
			if (name.equals(item.getName()))
				consumer.accept(item);
			subscription.request(1);
		}

		@Override
		public void onError(Throwable throwable) {
		}

		@Override
		public void onComplete() {
		}
	}
}
