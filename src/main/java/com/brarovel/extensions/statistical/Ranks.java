package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Ranks returns the ranks of a set of values
 * This is like {@link Rank} but instead it ranks all the values in the set
 * rather than just one to make it easier to extract the positions from their
 * corresponding values.
 * Tied values share the same rank, except for ORDINAL ranking. 
 */
public class Ranks extends ListReturningFunction {
	private static final long serialVersionUID = 330L;
	
	/** The different types of rounding allowed*/
	public enum Type {
		/** value is an exact match for item in list 
		 * then return rank */
		COMPETITION, 
		/** like competition ranking, but where ties are resolved
		 * by using the smallest existing index in the set 
		 * (ie. ranking is dense)*/
		DENSE, 
		/** return the index in the list, 
		 * ties are ordered by original order (ie. is rank)*/
		ORDINAL, 
		/** value gets the mean of the ranks that it would have
		 *  if it were listed exactly once */
		FRACTIONAL,  
	}
	final FieldI fm;
	final FieldComparator fc;
	final Type type;
	boolean descending = true;

	/**
	 * @param type {@link Type}, 
	 * @param fm {@link FieldI}
	 */
	public Ranks(Type type, boolean descending, FieldI fm) {
		this.fm = fm;
		// The direction is inverted from descending, so the first element after sorting always
		// gets rank 1.
		this.fc = new FieldComparator(fm, !descending);
		this.type = type;
		this.descending = descending;
	}

	/**
	 * @param type {@link Type}
	 * @param descending true if descending order
	 * @param fm {@link FieldI}
	 * @param mfac {@link MatrixFactoryI}
	 */
	public Ranks(Type type, boolean descending, FieldI fm, MatrixFactoryI mfac) {
		super(mfac);
		this.fm = fm;
		this.fc = new FieldComparator(fm,!descending);
		this.type = type;
		this.descending = descending;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public Object eval(Object[] data) throws EvaluationException {		
		Processor proc = new Processor();
		proc.doArg(data);

		// Collections.sort is stable, so ORDINAL gives tied values their original argument order.
		Collections.sort(proc.data);
		// rank is the 1-based position in the sorted list; lrank is the rank last given out.
		Object rank = fm.getOne();
		Object lrank = fm.getZero();
		
		Object last = null;
		
		List<SortElement> ties = new ArrayList<Ranks.SortElement>();
		
		for(SortElement se : proc.data) {
			switch(type) {
			case COMPETITION:
				// A new value takes its position as its rank, and ties repeat it. Example:
				// descending 7,5,5,2 gives 1,2,2,4.
				if(last==null || !fm.eq(se.data,last)) {
					lrank = rank;
				}
				se.rank = lrank;
				last = se.data;
				break;
			case DENSE:
				if(last==null || !fm.eq(se.data,last)) {
					// The rank advances only on a new value. Example: 7,5,5,2 gives 1,2,2,3.
					lrank = fm.add(lrank, fm.getOne());
				}
				se.rank = lrank;
				last = se.data;				
				break;
			// Every element keeps its own position, so last is not tracked. Example: 7,5,5,2 gives
			// 1,2,3,4.
			case ORDINAL:
				se.rank = rank;
				break;
			case FRACTIONAL:
				// A change of value closes the previous run of ties, which is then averaged.
				// Example: 7,5,5,2 gives 1,2.5,2.5,4.
				if(last==null || !fm.eq(se.data,last)) {
					setTiesToAverage(ties);
					ties.clear();
				}
				ties.add(se);
				se.rank = rank;
				last = se.data;				
				break;
			}
			rank = fm.add(rank, fm.getOne());
		}
		
		// The final run of ties is never closed inside the loop, so it is averaged here.
		if(type== Type.FRACTIONAL)
			setTiesToAverage(ties);

		// put back into original order
		List<Object> data2 = new ArrayList<>();
		// orig holds the same SortElement objects as the sorted list, so ranks set there read back
		// in argument order.
		for(SortElement se: proc.orig) {
			data2.add(se.rank);
		}

		// convert to vector/tensor as appropriate
		return convertToList(data2);
	}
	
	void setTiesToAverage(List<SortElement> ties) throws EvaluationException {
		// An empty list or a single entry keeps its rank, and no division is done.
		if(ties.size()<=1) return;
		Object lrank = fm.getZero();
		Object ntie = fm.getZero();
		Iterator<SortElement> itt = ties.iterator();
		for(;itt.hasNext();) {
			SortElement se = itt.next();
			lrank = fm.add(lrank, se.rank);
			ntie = fm.add(ntie, fm.getOne());
		}
		// The count is built with field arithmetic, so the mean stays in the field's type.
		// Example: positions 2 and 3 give 2.5.
		lrank = fm.div(lrank, ntie);
		for(itt = ties.iterator();itt.hasNext();) {
			SortElement se = itt.next();
			se.rank = lrank;
		}
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) {
		// The result vector is as long as the total element count of all the arguments.
		int len = 0;
		for(Dimensions d:dims) {
			len += d.numEles();
		}
		Dimensions dm = Dimensions.valueOfVec(len);
		return dm;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new Ranks(type, descending, fm, this.mfac );
	}

	@Override
	public String getDescription() {
		if(description!=null) return description;
		return getDescription(getClass().getName()+"."+type+".description");
	}
	
	class SortElement implements Comparable<SortElement> {
		final Object data;
		Object rank;
		public SortElement(Object data, Object rank) {
			super();
			this.data = data;
			this.rank = rank;
		}
		@Override
		public int compareTo(SortElement other) {
			return fc.compare(this.data, other.data);
		}
		
		@Override
		public String toString() {
			return "("+data+","+rank+")";
		}
		
	}
	
	class Processor extends ArgumentExpander {
		final List<SortElement> data = new ArrayList<>();
		final List<SortElement> orig = new ArrayList<>();

		@Override
		protected void doSingleArg(Object o) {		
			// The placeholder -1 is replaced for every element before eval reads the ranks.
			SortElement se = new SortElement(o, -1);
			orig.add(se);
			data.add(se);
		}
	}

}
