package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Factorial function for any Field element.
 * <p>
 * This should only be used if multiplication in the field is 
 * commutative and the elements have order.
 * </p>
 *
 */
public class FieldFactorial extends UnaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;

    /** For Field operations */
	final FieldI f;
	
	/** 1 element */
	final Object one;

	/** copy of the required results */
	final SortedMap<Object, Object> knownValues;
	
	/**
	 * Constructor.
	 * @param f the field instance to use
	 */
	public FieldFactorial(FieldI f)
	{
		// Keys are ordered by the field comparator rather than by equals, so lookups and lastKey
		// follow field order.
		this.knownValues = new TreeMap<>(new FieldComparator(f, true));
		this.f = f;
		this.one = f.getOne();
		// The table starts with 0!=1 and 1!=1, so every argument above 0 has a known value below it.
		this.knownValues.put(f.getZero(), one);
		this.knownValues.put(one, one);
	}
	
	/**
	 * The factorial evaluation
	 * @param x the input
	 * @return x!
	 */
	@Override
	public Object eval(Object x) throws EvaluationException
	{
		// Results persist between calls, so repeated or smaller arguments are a single lookup.
		Object r = this.knownValues.get(x);
		if(r!=null)
			return r;

		// Work resumes from the largest value already known below x. With {0,1} cached, eval(4) computes
		// 2, 6 and 24 and stores all three.
		SortedMap<Object, Object> below = this.knownValues.headMap(x);
		// A negative argument gives 1, as the plain Factorial does.
		if(below.isEmpty())
			return one;
		Object from = below.lastKey();
		r = this.knownValues.get(from);
		from = f.add(from, one);

		while(f.le(from,x)) {
			r = f.mul(r, from);
			this.knownValues.put(from, r);
			from = f.add(from, one);
		}
		
		return r;
	}
}
