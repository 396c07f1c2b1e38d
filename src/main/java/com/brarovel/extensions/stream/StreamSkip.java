package com.brarovel.extensions.stream;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.stream.Stream;

/**
 * Skip items at the start of a stream.
 * e.g <pre> 
 * skip(3,[1,2,3,4])
 * </pre>
 * then it is equivalent to:
 * <pre>
 * java.util.List l = java.util.Arrays.asList(1,2,3,4);
 * l.stream().skip(3);
 * </pre>
 *
 */
public class StreamSkip extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;

	/** Use the numeric value directly */
	public StreamSkip() {
		ic = null;
	}

	/** Use the convertor to calculate the number to skip
	 * 
	 * @param ic The convertor
	 */
	public StreamSkip(IntegerConvertor ic) {
		this.ic = ic;
	}

	@Override
	public Object eval(Object start, Object list) throws EvaluationException {
		Integer o = null;
		// The convertor is tried first; if it is absent or yields null, start is read as a plain
		// int.
		if (ic != null) {
			o = ic.convertToInt(start);
		}

		if (o == null) {
			o = asInt(0, start);
		}
		Stream<?> ss = lp.argAsStream(list);
		// Stream.skip is lazy and throws IllegalArgumentException for a negative count. A count
		// beyond the length gives an empty stream.
		return ss.skip(o);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;
	final IntegerConvertor ic;

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamSkip(ic);
	}

}
