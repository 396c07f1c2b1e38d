package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepMessages;

import java.util.Iterator;
import java.util.List;

/**
 * Provides an Iterator like interface for lookahead of elements in an Iterator object,
 * keeping the previous element and the next two elements available.
 * 
 *  prev()    peekNext()    nextnext()
 *  1   |   2    |    3      |    4   ...
 * 
 * after consume()	    
 *  1   |   2    |    3      |    4  ...		
 *      prev()   peekNext()   nextnext()	
 * 
 * @param <E> the type of the element being iterated
 *
 */
public class Lookahead2Iterator<E> {
	
	/**
	 * Null after the no-argument constructor until setInputIterator is called; consume before that
	 * throws NullPointerException.
	 */
	Iterator<E> it;
	E prev = null;
	E next = null;
	/**
	 * Null marks the end of input, so a null element in the source cannot be told apart from the
	 * end.
	 */
	E nextnext = null;
	
	public Lookahead2Iterator() {
	}
	
	public Lookahead2Iterator(List<E> input) {
		it = input.iterator();
		if(it.hasNext()) 
			next = it.next();
		if(it.hasNext()) 
			nextnext = it.next();
	}
	
	public void setInputIterator(Iterator<E> input) {
		it = input;
		prev = null;
		next = null;
		nextnext = null;
		// Primes the window with up to two elements from the new input.
		if(it.hasNext()) 
			next = it.next();
		if(it.hasNext()) 
			nextnext = it.next();
	}
	
	public Lookahead2Iterator(Iterator<E> input) {
		it = input;
		if(it.hasNext()) 
			next = it.next();
		if(it.hasNext()) 
			nextnext = it.next();
	}
	
	public E peekNext() {
		return next;
	}

	public E nextnext() {
		return nextnext;
	}
	
	public E prev() {
		return prev;
	}
			
	public void consume() {
		// Shifts the window by one; once the input runs out nextnext becomes null, and further
		// calls move the nulls forward.
		prev = next;
		next = nextnext;
		if(it.hasNext())
			nextnext = it.next();
		else
			nextnext = null;
	}
	
	@Override
	public String toString() {
		return JepMessages.getString("Lookahead2Iterator.next")+next+JepMessages.getString("Lookahead2Iterator.nextnext")+nextnext;
	}
}
