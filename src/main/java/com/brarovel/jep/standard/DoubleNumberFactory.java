package com.brarovel.jep.standard;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;

/** The default NumberFactory.
 * This is used by the StandardComponents class to create a Jep
 * object that can handle doubles.
 */
public class DoubleNumberFactory implements NumberFactory  {

    private static final long serialVersionUID = 300L;

    /** Constant for zero */
    public static final Double ZERO = Double.valueOf(0.0);
    
    /** Constant for one */
    public static final Double ONE = Double.valueOf(1.0);
    
    /** Constant for two */
    public static final Double TWO = Double.valueOf(2.0);
    
    /** Constant for minus one */
    public static final Double MINUSONE = Double.valueOf(-1.0);

    /** Create a Number from a String.
     * Uses Double.valueOf().
     */
    @Override
    public Object createNumber(String image) {
        // Double.valueOf throws NumberFormatException for text it cannot parse and
        // NullPointerException for a null image; nothing is caught here.
        return Double.valueOf(image);
    }

    /** Create a Number from a double.
     */
    @Override
    public Object createNumber(double d) {
        return Double.valueOf(d);
    }

    /** Create a Number from a Number.
     * The value is returned unchanged.
     */
    @Override
    public Object createNumber(Number n) {
        // Returned as is, not converted, so an Integer or any other Number type passed in stays
        // that type.
        return n;
    }

    /** Create a Number from a boolean.
     * 1.0 for true, and 0.0 for false
     */
    @Override
    public Object createNumber(boolean d) {
        // The shared constants are returned, so every true gives the same Double instance.
        return d ? ONE : ZERO;
    }

    /** Create a Number from a float.
     * This is converted to a double
     */
    @Override
    public Object createNumber(float d) {
        return Double.valueOf(d);
    }

    /** Create a Number from a int.
     * This is converted to a double
     */
    @Override
    public Object createNumber(int d) {
        return Double.valueOf(d);
    }

    /** Create a Number from a short.
     * This is converted to a double
     */
    @Override
    public Object createNumber(short d) {
        return Double.valueOf(d);
    }

    /** Create a Number from a long.
     * This is converted to a double
     */
    @Override
    public Object createNumber(long d) {
        // Longs beyond 2^53 lose precision: 9007199254740993L becomes 9007199254740992.0.
        return Double.valueOf(d);
    }

    @Override
    public Object createNumber(Complex value) throws ParseException {
        // Always throws, because this factory only produces real doubles.
        throw new ParseException(JepMessages.getString("standard.DoubleNumberFactory.CannotCreateANumberFromAComplexValue")); //$NON-NLS-1$
    }

    /** Returns -1.0.
     * @return -1.0
     */
    @Override
    public Object getMinusOne() {
        return MINUSONE;
    }

    /** Returns 1.0.
     * @return one
     */
    @Override
    public Object getOne() {
        return ONE;
    }

    /** Returns 2.0.
     * @return two
     */
    @Override
    public Object getTwo() {
        return TWO;
    }


    /** Returns 0.0.
     * @return zero
     */
    @Override
    public Object getZero() {
        return ZERO;
    }

    @Override
    public void init(Jep j) {
        // nothing
    }


    @Override
    public JepComponent getLightWeightInstance() {
        // This class holds no per-instance state, so the same object serves as the lightweight
        // instance.
        return this;
    }

}
