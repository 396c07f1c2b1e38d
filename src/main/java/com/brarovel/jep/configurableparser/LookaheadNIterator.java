package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepMessages;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

/**
 * Provides an Iterator like interface for lookahead of elements in an Iterator object.
 * Similar to {@link Lookahead2Iterator} but allows arbitrary amounts of lookahead
 * using {@link #lookahead(int)}.
 * 
 *  prev()    peekNext()    nextnext()
 *  1   |   2    |    3      |    4   ...
 * 
 * after consume()	    
 *  1   |   2    |    3      |    4  ...		
 *      prev()   peekNext()   nextnext()	
 * 
 *
 * @param <E> the type of the element being iterated
 */
public class LookaheadNIterator<E> extends Lookahead2Iterator<E> {

	int N;
	/**
	 * This class keeps its own window and iterator itt; all accessors and consume are overridden
	 * to use these, not the inherited fields.
	 */
	E prev1 = null;
	E next1 = null;
	E nextnext1 = null;
	/**
	 * Elements read past nextnext by lookahead, in input order; consume drains it before reading
	 * itt.
	 */
	final Queue<E> queue = new ArrayDeque<E>();
	Iterator<E> itt;


	/**
	 * The superclass no-argument constructor leaves its own iterator null; only itt is used here.
	 */
	public LookaheadNIterator(Iterator<E> input) {
		itt = input;
		if (itt.hasNext())
			next1 = itt.next();
		if (itt.hasNext())
			nextnext1 = itt.next();
	}


	@Override
	public void setInputIterator(Iterator<E> input) {
		itt = input;
		queue.clear();
		prev1 = next1 = nextnext1 = null;
		if (itt.hasNext())
			next1 = itt.next();
		if (itt.hasNext())
			nextnext1 = itt.next();
	}


	@Override
	public E peekNext() {
		return next1;
	}

	@Override
	public E nextnext() {
		return nextnext1;
	}

	/**
	 * n counts from the next element: 0 is peekNext, 1 is nextnext, and n of 2 or more is queue
	 * position n-2. Returns null if the input ends first.
	 */
	public E lookahead(int n) {
		if (n == 0) {
			return this.peekNext();
		}
		if (n == 1) {
			return this.nextnext();
		}
		int qpos = n - 2;
		// Reads only what the queue lacks: n=4 with an empty queue gives qpos 2 and reads 3
		// elements; qadd is 0 or less when the element is already queued.
		int qadd = qpos - queue.size() + 1;
		// add qadd elements to queue
		for (int i = 0; i < qadd; i++) {
			if (itt.hasNext()) {
				E e = itt.next();
				queue.add(e);
			} else {
				// Elements read before running out stay queued for consume.
				return null;
			}
		}
		Iterator<E> qitt = queue.iterator();
		for (int i = 0; i < qpos; i++) {
			qitt.next();
		}
		return qitt.next();
	}

	@Override
	public E prev() {
		return prev1;
	}

	@Override
	public void consume() {
		prev1 = next1;
		next1 = nextnext1;
		if (!queue.isEmpty()) {
			// Queued elements come before fresh input so the order is kept.
			nextnext1 = queue.remove();
		} else {
			if (itt.hasNext())
				nextnext1 = itt.next();
			else
				nextnext1 = null;
		}
	}

	@Override
	public String toString() {
		return JepMessages.getString("Lookahead2Iterator.next")+next1
		+JepMessages.getString("Lookahead2Iterator.nextnext")+nextnext1;
	}
}
