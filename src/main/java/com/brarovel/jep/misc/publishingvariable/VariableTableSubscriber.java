/*
 * Receives VariableTableAction items from a Flow publisher and turns each one into a call on a
 * hook method chosen by the item's action type. Every hook here is empty, so a subclass overrides
 * only the events it needs. onSubscribe stores the subscription and asks for numRequests items,
 * and each onNext asks for numRequests more after its hook returns, so items keep arriving with no
 * further calls. cancel goes through the stored subscription, so onSubscribe must have run first.
 */
package com.brarovel.jep.misc.publishingvariable;

import java.util.concurrent.Flow;

public class VariableTableSubscriber implements Flow.Subscriber<VariableTableAction> {

	private Flow.Subscription subscription;
	/**
	 * Demand added by each request call; the default of 1 pulls items one at a time.
	 */
	private int numRequests = 1;

	public VariableTableSubscriber() {}
	
	/**
	 * @param numRequests the number of items to request on each subscription
	 */
	public VariableTableSubscriber(int numRequests) {
		this.numRequests = numRequests;
	}


	/* (non-Javadoc)
	 * @see java.util.concurrent.Flow.Subscriber#onSubscribe(java.util.concurrent.Flow.Subscription)
	 */
	@Override
	public void onSubscribe(Flow.Subscription subscription) {
		this.subscription = subscription;
		subscription.request(numRequests);
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Flow.Subscriber#onNext(java.lang.Object)
	 */
	@Override
	public void onNext(VariableTableAction item) {
		switch(item.getAction()) {
		case ADD_VARIABLE: variableAdded(item.getName(),item.getNewValue()); break;
		case ADD_CONSTANT: constantAdded(item.getName(),item.getNewValue()); break;
		case REMOVE_VARIABLE: variableRemoved(item.getName()); break;
		case VARIABLE_VALUE_CHANGED: variableChanged(item.getName(),item.getOldValue(),item.getNewValue()); break;
		case CLEAR_TABLE: tableCleared(); break;
		case CLEAR_NON_CONSTANT: clearNonConstants(); break;
		case ERROR: variableError(item.getName()); break;
		case COMPLETE: variableComplete(item.getName()); break;
		default: break;
		}
		// Flow demand is cumulative, so with numRequests 3 the outstanding demand starts at 3 and
		// becomes 3-1+3=5 after the first item. This request also runs for actions that fall to
		// the default branch.
		subscription.request(numRequests);
	}


	/* (non-Javadoc)
	 * @see java.util.concurrent.Flow.Subscriber#onError(java.lang.Throwable)
	 */
	@Override
	public void onError(Throwable throwable) {
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Flow.Subscriber#onComplete()
	 */
	@Override
	public void onComplete() {
	}

	protected void variableChanged(String name, Object oldValue, Object newValue) {}

	protected void variableAdded(String name, Object value) {}

	protected void variableRemoved(String name) {}

	protected void tableCleared() {}

	protected void clearNonConstants() {}
	
	
	public void variableError(String name) {}
	
	public void variableComplete(String name) {}
	
	protected void constantAdded(String name, Object value) {}
	/**
	 * Allows unsubscribing from further notifications.
	 * @see Flow.Subscription#cancel()
	 */
	public void cancel()
	{
		subscription.cancel();
	}

}
