package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Comparator;

/**
 * Similar to the {@link StreamSort} function but sorts using a
 * comparison supplied when it is constructed. A comparison function must return a 
 * negative, zero or positive number depending on whether the 
 * left operand is smaller, equal to or larger than the right.
 */
public class StreamExternalSort extends UnaryFunction implements JepComponent {
	/**
	 * Copies made by getLightWeightInstance share this comparator, so every copy sorts the same
	 * way.
	 */
	private static final long serialVersionUID = 410L;

	final Comparator<Object> comp;
	
	StreamListProcessor lp;
	
	/** configured with a java comparator */
	public StreamExternalSort(Comparator<Object> comp) {
		this.comp = comp;
	}
	
	/** 
	 * configured with a JEP command that should 
	 * returns a number which should be negative, zero or positive 
	 * if the left operand is smaller, equal to or larger than the right.
	 */
	@SuppressWarnings("unchecked")
	public StreamExternalSort(BinaryFunction f) {
		// A Comparator cannot throw checked exceptions, so evaluation errors are rethrown as
		// JepRuntimeException. Only the sign of f's result counts: 3.5 gives 1, -2 gives -1 and 0
		// gives 0.
		this.comp = (a,b) -> {
			try {
				return Double.compare(((Number) f.eval(a,b)).doubleValue(), 0.0);
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			} 
		};
	}
	
	@Override
	public Object eval(Object list) throws EvaluationException {
		// sorted is lazy, so the comparator runs only when a later step consumes the stream.
		return lp.argAsStream(list).sorted(comp);
	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamExternalSort(comp);
	}

}
