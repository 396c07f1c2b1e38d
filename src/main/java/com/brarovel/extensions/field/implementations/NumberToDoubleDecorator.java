package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;

/**
 * Adds Number class parsing to a DoubleField:
 * converts any Number that is not a Double to a Double.
 * Optionally converts results with an integer value to Integer.
 */
public class NumberToDoubleDecorator extends FieldDecorator {
	private static final long serialVersionUID = 330L;

	  boolean simplifyResults=false;
	  
	  public NumberToDoubleDecorator(FieldI field) {
		super(field);
	}
	  
	  public NumberToDoubleDecorator(FieldI field,boolean simplifyResults) {
			super(field);
			this.simplifyResults=simplifyResults;
	  }

	public Object convertInput( Object elem )  {
	    if( elem instanceof Double ) return elem;
	    // Any other Number, such as Integer, Long or BigDecimal, becomes a Double; non-Number
	    // values pass through unchanged.
	    if( elem instanceof Number ) return ((Number) elem).doubleValue();
	    return elem;
	}

	public Object convertOutput(Object elem) {
		if(simplifyResults && elem instanceof Double) {
			double d = ((Double)elem).doubleValue();
			int i = (int)d;
			// Only whole values inside int range convert, e.g. 3.0 gives Integer 3 while 3.5 stays
			// Double; NaN and out-of-range values fail this test because the cast gives 0 or
			// saturates.
			if(i==d) return i;
		}
		return elem;
	}

}
