package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.io.Serializable;
import java.util.Optional;

/**
 * Functions with a configurable result when they are given no values,
 * such as the minimum of an empty list.
 */
public interface ZeroLengthBehaviourI {
	/** What to do when there are no values */
	enum ZeroLengthErrorBehaviour {
		/** throw an exception */
		EXCEPTION,
		/** return NaN */
		NAN,
		/** return the value set by setZeroLengthValue */
		VALUE
	}

	void setZeroLengthErrorBehaviour(ZeroLengthErrorBehaviour behaviour);

	ZeroLengthErrorBehaviour getZeroLengthErrorBehaviour();

	void setZeroLengthValue(Object value);

	Object getZeroLengthValue();

	/**
	 * Holds the behaviour and value, EXCEPTION and null by default.
	 */
	class ZeroLengthHelper implements ZeroLengthBehaviourI, Serializable {
		private static final long serialVersionUID = 330L;
		ZeroLengthErrorBehaviour zeroLengthErrorBehaviour = ZeroLengthErrorBehaviour.EXCEPTION;
		Object zeroLengthValue = null;

		public ZeroLengthHelper() {
		}

		/**
		 * Copies the behaviour and value of another object.
		 * @param other the object to copy from
		 */
		public void setZeroLengthBehaviourAndValue(ZeroLengthBehaviourI other) {
			zeroLengthErrorBehaviour = other.getZeroLengthErrorBehaviour();
			zeroLengthValue = other.getZeroLengthValue();
		}

		@Override
		public void setZeroLengthErrorBehaviour(ZeroLengthErrorBehaviour behaviour) {
			zeroLengthErrorBehaviour = behaviour;
		}

		@Override
		public ZeroLengthErrorBehaviour getZeroLengthErrorBehaviour() {
			return zeroLengthErrorBehaviour;
		}

		@Override
		public void setZeroLengthValue(Object value) {
			zeroLengthValue = value;
		}

		@Override
		public Object getZeroLengthValue() {
			return zeroLengthValue;
		}
	}

	/**
	 * Implements the behaviour by delegating to a helper object,
	 * typically a {@link ZeroLengthHelper} field of the function.
	 */
	interface DefaultZeroLengthBehaviourI extends ZeroLengthBehaviourI {
		/**
		 * @return the object holding the behaviour and value
		 */
		ZeroLengthBehaviourI getZeroLengthHelper();

		@Override
		default void setZeroLengthErrorBehaviour(ZeroLengthErrorBehaviour behaviour) {
			getZeroLengthHelper().setZeroLengthErrorBehaviour(behaviour);
		}

		@Override
		default ZeroLengthErrorBehaviour getZeroLengthErrorBehaviour() {
			return getZeroLengthHelper().getZeroLengthErrorBehaviour();
		}

		@Override
		default void setZeroLengthValue(Object value) {
			getZeroLengthHelper().setZeroLengthValue(value);
		}

		@Override
		default Object getZeroLengthValue() {
			return getZeroLengthHelper().getZeroLengthValue();
		}

		/**
		 * The result when there are no values: NaN, the zero length value, or an exception.
		 * @param name name of the function, used in the message
		 * @return NaN or the zero length value
		 * @throws EvaluationException if the behaviour is EXCEPTION
		 */
		default Object zeroLengthResultOrException(String name) throws EvaluationException {
			switch(getZeroLengthErrorBehaviour()) {
			case NAN:
				return Double.NaN;
			case VALUE:
				return getZeroLengthValue();
			default:
				throw new EvaluationException(getErrorMessage(name));
			}
		}

		/**
		 * The value of an optional if present, otherwise the zero length result.
		 * @param name name of the function, used in the message
		 * @param o the optional result
		 * @return the value
		 * @throws EvaluationException if empty and the behaviour is EXCEPTION
		 */
		default Object getValueOrException(String name, Optional<?> o) throws EvaluationException {
			if(o.isPresent())
				return o.get();
			return zeroLengthResultOrException(name);
		}

		/**
		 * @param name name of the function
		 * @return the message of the exception thrown when there are no values
		 */
		default String getErrorMessage(String name) {
			return JepMessages.format("functions.ZeroLengthBehaviourI.NoValues", name);
		}
	}
}
