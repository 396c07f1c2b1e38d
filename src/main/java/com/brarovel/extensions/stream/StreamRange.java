package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Iterator;
import java.util.stream.StreamSupport;

/**
 * Creates a stream between two numerical values.
 * 
 * Both arguments are converted to doubles.
 *
 * @see FieldStreamRange
 */
public class StreamRange extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 1L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		double l = asDouble(0, left);
		double r = asDouble(1, right);
		// The stream is sequential and lazy, so values are only generated as a consumer pulls
		// them.
		return StreamSupport.stream(new RangeIterable(l, r).spliterator(), false);
	}

	/**
	 * Iterable that generates a sequence of doubles.
	 */
	static class RangeIterable implements Iterable<Object> {

		private double l;
		private double r;

		/**
		 * Constructor. Sets the range of values
		 *
		 * @param l first element
		 * @param r last element
		 */
		public RangeIterable(double l, double r) {
			this.l = l;
			this.r = r;
		}

		@Override
		public Iterator<Object> iterator() {
			// Steps by 1 from l while the value stays at or below r. For example, l=1.5 and r=4
			// gives 1.5, 2.5, 3.5, and l greater than r gives an empty stream.
			return(new Iterator<Object>() {
				// Each call to iterator() starts again from l.
				int n = 0;

				@Override
				public boolean hasNext() {
					return l + n <= r;
				}

				@Override
				public Object next() {
					double o = l + n;
					n++;
					return o;
				}
			});
		}

	}

	@Override
	public void init(Jep jep) {
		// no operation
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamRange();
	}

}
