package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/** Common class for returning the minimum or maximum values of some collection. 
 * <p> For an array of length 0 the behaviour depends on the zero length error
 * behaviour: either an exception is thrown or NaN is returned.
 *
 */
public class MinMax extends ArrayFunctionBase {
	private static final long serialVersionUID = 310L;

	/** The comparator used to make the comparisons */
	protected final Comparative comp;

	/** Whether the function finds the minimum or the maximum */
	public enum MinMaxType { MIN, MAX }

	/** Constructor
	 * @param type MIN for the minimum, MAX for the maximum
	 */
	public MinMax(MinMaxType type) {
		this(type==MinMaxType.MIN);
	}

	/** Constructor
	 * @param isMin true if minimum, false if maximum
	 */
	public MinMax(boolean isMin) {
		// comparison id 0 selects the minimum, 1 the maximum
		comp = new Comparative(isMin?0:1);
	}

	/** Constructor, implements either a minimum or
	 * maximum function depending on the Comparative object.
	 * @param comp specifies whether to find a minimum or a maximum
	 * */
	public MinMax(Comparative comp) {
		this.comp = comp;
		this.numberOfParameters = -1;
	}

	@Override
	protected Object calc(java.util.List<Object> v) throws EvaluationException {
		return minmax(v);
	}

	public Object minmax(java.util.List<Object> vals) throws EvaluationException {
		// An empty list is settled here: EXCEPTION throws and NAN returns NaN, both before
		// vals.get(0) is reached.
		if(vals.size() == 0) {
			switch (zeroLengthErrorBehaviour) {
			case EXCEPTION:
				throwAtLeastOneExcep();
				break;
			case NAN:
				return NaN;
			default:
				break;
			}
		}
		Object extreme = vals.get(0);
		// Starts from the first element. A later element replaces the current extreme only when
		// comp.compare reports true for it against the extreme, so the result is always one of the
		// inputs, unchanged.
		for(int i=1; i<vals.size(); ++i) {
			if(comp.compare(vals.get(i), extreme)) {
				extreme = vals.get(i);
			}
		}

		return extreme;
	}

	/** Returns the comparative object used to calculate the min/max.
	 *  */
	public Comparative getComp() {
		return comp;
	}
}
