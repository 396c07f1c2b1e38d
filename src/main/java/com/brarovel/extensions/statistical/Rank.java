package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Rank returns the rank of a value in a set of values
 */
public class Rank extends BinaryFunction implements JepComponent, MatrixFunctionI {
	private static final long serialVersionUID = 330L;

	/**
	 * The different types of rounding allowed
	 */
	public enum Type {
		/**
		 * value is an exact match for item in list then return rank
		 */
		COMPETITION, 
		/**
		 * like competition ranking, but where ties are resolved by using the
		 * smallest existing index in the set (ie. ranking is dense)
		 */
		DENSE, 
		/**
		 * value gets the mean of the ranks that it would have if it were listed
		 * exactly once
		 */
		FRACTIONAL
	}

	final FieldI fm;
	/**
	 * Set in init; eval needs it for every result, including the -1 for a missing value.
	 */
	transient NumberFactory numf;
	final Type type;
	boolean descending = true;

	/**
	 * Rank
	 * 
	 * @param type  {@link Type}
	 * @param fm    {@link FieldI}
	 */
	public Rank(Type type, boolean descending, FieldI fm) {
		this.fm = fm;
		this.type = type;
		this.descending = descending;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n > 0;
	}

	@Override
	public Object eval(Object x, Object data) throws EvaluationException {
		Processor proc = new Processor();
		proc.doArg(data);
		// for dense ordering consider only the unique values
		Collection<Object> c;
		// The HashSet removes duplicates by equals and hashCode, not by fm.eq.
		if (type == Type.DENSE)
			c = new HashSet<>(proc.data);
		else
			c = proc.data;

		int lessThan = 0;
		int greaterThan = 0;
		int nequal = 0;
		for (Object o : c) {
			// Anything neither less nor greater under the field counts as equal to x.
			if (fm.lt(o, x))
				lessThan++;
			else if (fm.gt(o, x))
				greaterThan++;
			else
				nequal++;
		}
		// -1 signals that x does not occur in the data.
		if (nequal == 0)
			return numf.getMinusOne();
		try {
			switch (type) {
				case COMPETITION:
				case DENSE:
					// Descending gives rank 1 to the largest value. Example: data 5,3,3,1 with x=3
					// has one greater and one smaller value, so the rank is 2 either way.
					if (descending)
						return numf.createNumber(greaterThan + 1);
					else
						return numf.createNumber(lessThan + 1);
				case FRACTIONAL:
					if (descending)
						return numf.createNumber(greaterThan + (1 + (double) nequal) / 2.0);
					else
						return numf.createNumber(lessThan + (1 + (double) nequal) / 2.0);
			}
		} catch (ParseException e) {
			throw new EvaluationException(e);
		}
		return null;
	}

	@Override
	public void init(Jep jep) {
		this.numf = jep.getNumberFactory();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new Rank(type, descending, fm);
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		return getDescription(getClass().getName() + "." + type + ".description");
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) {
		// always return a scalar
		return Dimensions.SCALAR;
	}

	static class Processor extends ArgumentExpander {
		int neles = 0;
		final List<Object> data = new ArrayList<>();

		@Override
		protected void doSingleArg(Object o) {
			neles++;
			data.add(o);
		}
	}

}
