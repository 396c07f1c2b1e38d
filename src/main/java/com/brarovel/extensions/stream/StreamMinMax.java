/*
 * Gives the smallest or largest element of a list, vector, iterable or stream, ordered by the
 * Comparator given at construction; the MinMaxType picks minimum or maximum. Stream.min or
 * Stream.max reads the whole sequence. Their Optional goes to getValueOrException, so an empty
 * result falls to the zero-length handling. Lightweight copies keep the kind, the comparator and
 * the zero-length setting.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Returns the minimum or maximum of a set of arguments.
 */
public class StreamMinMax extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	private static final long serialVersionUID = 410;
	StreamListProcessor lp;
	Comparator<Object> comp;
	boolean isMin;

	ZeroLengthBehaviourI.ZeroLengthErrorBehaviour zeroLengthErrorBehaviour = ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.EXCEPTION;
	Object zeroLengthValue=null;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();
	
	/**
	 * @param type if the name is min or max
	 */
	public StreamMinMax(MinMax.MinMaxType type, Comparator<Object> comp) {
		// Any type other than MIN selects the maximum.
		this.isMin = type== MinMax.MinMaxType.MIN;
		this.comp = comp;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		Stream<Object> str = lp.argAsStream(arg);
		// Both return an empty Optional for an empty sequence and throw NullPointerException if
		// the chosen element is null.
		Optional<Object> opt = isMin?str.min(comp):str.max(comp);
		return getValueOrException(getName(), opt);
	}

	@Override
	public void init(Jep j) {
		lp = j.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Rebuilds the type from isMin, since only the boolean is stored.
		StreamMinMax l = new StreamMinMax(isMin?MinMax.MinMaxType.MIN:MinMax.MinMaxType.MAX,comp);
		l.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return l;
	}
	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}
	
	@Override
    public String getDescription() {
        // An explicitly set description takes precedence over the looked-up one.
        if(description!=null) {
	    	return description;
        }
        // The lookup key includes the kind, for example
        // com.brarovel.extensions.stream.StreamMinMax.MAX.description for the maximum.
        return getDescription(this.getClass().getName()+"."+(isMin?"MIN":"MAX")+".description");
    }
}
