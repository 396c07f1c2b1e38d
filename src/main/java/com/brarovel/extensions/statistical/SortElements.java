package com.brarovel.extensions.statistical;

import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * SortElements sorts a list of arguments (scalars, Vectors or Tensors) 
 * into increasing or decreasing order.  
 * The returned object is a vector or tensor as the argument is
 *
 */
public class SortElements extends ListReturningFunction {
	private static final long serialVersionUID = 330L;

	final FieldI fm;
	final FieldComparator fc;
	boolean increasing = true;

	/**
	 * @param increasing if the first value is to be the lowest value (false means the first value will be largest)
	 * @param fm {@link FieldI}
	 */
	public SortElements(boolean increasing, FieldI fm) {
		this.fm = fm;
		// true sorts in increasing order, with the lowest value first.
		this.fc = new FieldComparator(fm,increasing);
		this.increasing = increasing;
	}

	/**
	 * @param increasing if the first value is to be the lowest value (false means the first value will be largest)
	 * @param fm {@link FieldI}
	 * @param mfac {@link MatrixFactoryI}
	 */
	public SortElements(boolean increasing, FieldI fm, MatrixFactoryI mfac) {
		super(mfac);
		this.fm = fm;
		this.fc = new FieldComparator(fm,increasing);
		this.increasing = increasing;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n>0;
	}

	@Override
	public Object eval(Object[] data) throws EvaluationException {		
		Processor proc = new Processor();
		proc.doArg(data);

		// List.sort is stable, so equal elements keep their argument order.
		proc.items.sort(fc);
		
		// convert to vector/tensor as appropriate
		return convertToList(proc.items);
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) {
		// The result length is the sum of the element counts of all the arguments, since each one
		// is flattened into the list.
		int len = 0;
		for(Dimensions d:dims) {
			len += d.numEles();
		}
		Dimensions dm = Dimensions.valueOfVec(len);
		return dm;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new SortElements(increasing, fm);
	}
	
	static class Processor extends ArgumentExpander {
		int neles = 0;
		final List<Object> items = new ArrayList<>();
		
		@Override
		protected void doSingleArg(Object o) {
			items.add(o);
			neles++;
		}
	}

}
