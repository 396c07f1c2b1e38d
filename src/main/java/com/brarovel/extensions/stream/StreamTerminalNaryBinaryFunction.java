package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

/**
 * Wrap a NaryBinaryFunction in a function that reduces a stream with it.
 * 
 * IMPORTANT: do not use this if the inner processor can also use streams.
 *
 */
public class StreamTerminalNaryBinaryFunction extends UnaryFunction implements JepComponent,
		ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	private static final long serialVersionUID = 410L;

	/**
	 * Create an stream-based function from an inner function.
	 *
	 * @param inner the inner command
	 * @param initial if not null this is the initial value, if null it is an error
	 *                to call with a zero length argument
	 */
	public StreamTerminalNaryBinaryFunction(NaryBinaryFunction inner, Object initial) {
		// A null initial selects the Optional-based reduce, where an empty stream goes to the
		// zero-length behaviour.
		this.inner = inner;
		this.initial = initial;
	}

	/**
	 * Reducer object
	 */
	static class NaryBinaryReducer implements BinaryOperator<Object> {

		final NaryBinaryFunction fun;

		public NaryBinaryReducer(NaryBinaryFunction fun) {
			this.fun = fun;
		}

		@Override
		public Object apply(Object a, Object b) {
			try {
				// The accumulated value is always passed first, so non-commutative inner functions
				// fold left to right.
				return fun.eval(a, b);
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		}
	}

	@Override
	public Object eval(Object lhs) throws EvaluationException {
		Stream s = lp.argAsStream(lhs);

		if (initial != null) {
			// An empty stream returns initial unchanged. For example, a sum with initial 0 gives 0
			// for [] and 6 for [1,2,3].
			return s.reduce(initial, new NaryBinaryReducer(inner));
		} else {
			Optional<Object> r = s.reduce(new NaryBinaryReducer(inner));
			// An empty Optional from an empty stream is resolved by the zero-length helper, either
			// as a configured value or as an exception.
			return getValueOrException(getName(), r);
		}

	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
		if (inner instanceof JepComponent) {
			((JepComponent) inner).init(jep);
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		NaryBinaryFunction lwInner = inner;
		if (inner instanceof JepComponent) {
			lwInner = (NaryBinaryFunction) ((JepComponent) inner).getLightWeightInstance();
		}
		// This instance is reused when the inner command yields no new lightweight instance.
		StreamTerminalNaryBinaryFunction sfunc = this;
		if (lwInner != inner) {
			sfunc = new StreamTerminalNaryBinaryFunction(lwInner, initial);
		}
		// This carries the zero-length settings over to a new instance; when sfunc is this, it
		// copies the helper onto itself.
		sfunc.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return sfunc;
	}

	/** The inner command */
	final NaryBinaryFunction inner;
	private StreamListProcessor lp = null;
	Object initial;

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}

	/**
	 * Each instance has its own helper, which is why the settings are copied explicitly in
	 * getLightWeightInstance.
	 */
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		else
			return MessageFormat.format(getDescription(getClass().getName() + ".description"), //$NON-NLS-1$
					inner.getDescription());
	}

}
