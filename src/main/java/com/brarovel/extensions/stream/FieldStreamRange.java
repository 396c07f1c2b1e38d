/*
 * Builds a lazy stream that counts upward through a field. It starts at the first argument and
 * keeps adding the field's one while the value is still less than or equal to the second argument.
 * The field given at construction supplies the comparison, the addition and the unit, and
 * lightweight copies share it.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.stream.Stream;

/** 
 * Stream of values from the first argument up to the second, stepping by one in the field.
 */
public class FieldStreamRange extends BinaryFunction implements JepComponent {

	private static final long serialVersionUID = 1L;

	FieldI field;
	
	public FieldStreamRange(FieldI field) {
		this.field = field;
	}
	
	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		Object start = arg1;
		Object end = arg2;
		// For ordinary numbers, start 1 and end 3 give 1, 2, 3, while start 4 and end 3 give an
		// empty stream because the first test already fails.
		return Stream.iterate(start, 
		v-> {
			try {
				return field.le(v, end);
			} catch (EvaluationException e) {
				// Checked errors cannot leave the lambda, so they are wrapped and only surface
				// when the stream is consumed.
				throw new JepRuntimeException(e);
			}
		}, v-> {
			try {
				return field.add(v, field.getOne());
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		});
	}

	@Override
	public void init(Jep jep) {
		// no action required
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new FieldStreamRange(field);
	}	
}
