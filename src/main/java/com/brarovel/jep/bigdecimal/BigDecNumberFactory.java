package com.brarovel.jep.bigdecimal;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.standard.Complex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * Number Factory for Big Decimals
 */
public class BigDecNumberFactory implements NumberFactory {

  private static final long serialVersionUID = 300L;

  /**
   * Big Decimal representation of 2.
   */
  public static final BigDecimal TWO = new BigDecimal("2"); //$NON-NLS-1$

  /**
   * Big decimal representation of -1.
   */
  public static final BigDecimal MINUSONE = new BigDecimal("-1"); //$NON-NLS-1$

  /**
   * MathContext used when calculating.
   */
  protected MathContext mc;

  /**
   * Constructor with MathContext to use when calculating.
   * 
   * @param mc
   *          MathContext
   */
  public BigDecNumberFactory(MathContext mc) {
    this.mc = mc;
  }

  /**
   * Scale of numbers created from strings, doubles and floats, or null to keep their own scale.
   */
  protected Integer scale = null;

  /**
   * Constructor for fixed point numbers: numbers created from strings, doubles and floats
   * are given the scale, rounded with the rounding mode of mc.
   * With scale 2 and HALF_UP, "1.2345" becomes 1.23 and "5" becomes 5.00.
   *
   * @param mc
   *          MathContext
   * @param scale
   *          the scale of created numbers
   */
  public BigDecNumberFactory(MathContext mc, int scale) {
    this.mc = mc;
    this.scale = scale;
  }

  /**
   * Sets a number to the scale of this factory, if one is set.
   * @param n the number
   * @return n, or n with the scale
   */
  protected BigDecimal toScale(BigDecimal n) {
    if (scale == null)
      return n;
    return n.setScale(scale, mc != null ? mc.getRoundingMode() : java.math.RoundingMode.HALF_UP);
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * 
   * @param strRep the string representation of the number
   * @return the BigDecimal
   */
  public Object createNumber(String strRep) {
    // With mc set, the parsed value is rounded to its precision. With precision 3 and HALF_UP,
    // "1.2345" becomes 1.23.
    if (mc != null)
      return toScale(new BigDecimal(strRep, mc));
    else
      return toScale(new BigDecimal(strRep));
  }

  /**
   * Factory method to create the correct number type for the JEP parser.

   * @param n the double
   * @return the BigDecimal
   */
  public Object createNumber(double n) {
    // With mc, the exact binary value of the double is rounded, so 0.1 under DECIMAL128 gives
    // 0.1000000000000000055511151231257827. Without mc, valueOf goes through the shortest decimal
    // text and gives 0.1.
    if (mc != null)
      return toScale(new BigDecimal(n, mc));
    else
      return toScale(BigDecimal.valueOf(n));
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * 
   * @param n the integer
   * @return the BigDecimal
   */
  public Object createNumber(int n) {
    if (mc != null)
      return new BigDecimal(n, mc);
    else
      return BigDecimal.valueOf(n);
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * 
   * @param n the short
   * @return the BigDecimal
   */
  public Object createNumber(short n) {
    if (mc != null)
      return new BigDecimal(n, mc);
    else
      return BigDecimal.valueOf(n);
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * 
   * @param n the long integer
   * @return the BigDecimal
   */
  public Object createNumber(long n) {
    if (mc != null)
      return new BigDecimal(n, mc);
    else
      return BigDecimal.valueOf(n);
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * 
   * @param n the float
   * @return the BigDecimal
   */
  public Object createNumber(float n) {
    // The float is widened to double first. Without mc, 0.1f becomes 0.10000000149011612, not 0.1.
    if (mc != null)
      return toScale(new BigDecimal(n, mc));
    else
      return toScale(BigDecimal.valueOf(n));
  }

  /*
   * (non-Javadoc)
   * @see com.brarovel.jep.NumberFactory#createNumber(boolean)
   */
  public Object createNumber(boolean value) {
    // true and false map to the shared ONE and ZERO constants.
    if(value) return BigDecimal.ONE;
    return BigDecimal.ZERO;
  }
  
  /**
   * Factory method to create the correct number type for the JEP parser.
   * A BigDecimal is returned unchanged; Double, Float, Integer, Short, Long
   * and BigInteger are converted; any other type gives null.
   * 
   * @param n the number
   * @return the BigDecimal
   */
  public Object createNumber(Number n) {
    if(n instanceof BigDecimal)
      return n;
    
    // With mc, Double and Float go through toString, so 0.1f gives 0.1 here, unlike
    // createNumber(float). Without mc, a Float is widened and gives 0.10000000149011612.
    if( (n instanceof Double) || (n instanceof Float) ) {
      if(mc!=null)
        return toScale(new BigDecimal(n.toString(), mc));
      else
        return toScale(BigDecimal.valueOf(n.doubleValue()));
    }
    
    // These are widened to long so that createNumber(long) applies mc in one place.
    if( (n instanceof Integer) || (n instanceof Short) || (n instanceof Long))
        return createNumber( n.longValue() );
    
    if(n instanceof BigInteger) {
      if(mc!=null)
        return new BigDecimal((BigInteger)n, mc);
      else
        return new BigDecimal((BigInteger)n);
    }

    // Conversion from other number types not supported;
    return null;
  }

  /**
   * Factory method to create the correct number type for the JEP parser.
   * Conversion from Complex is not supported.
   * 
   * @param n the complex
   * @return always null
   */
  public Object createNumber(Complex n) {
    // conversion from Complex not supported
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.brarovel.jep.NumberFactory#getMinusOne()
   */
  public Object getMinusOne() {
    return MINUSONE;
  }

  /*
   * (non-Javadoc)
   * @see com.brarovel.jep.NumberFactory#getZero()
   */
  public Object getZero() {
    return BigDecimal.ZERO;
  }
  
  /* 
   * (non-Javadoc)
   * @see com.brarovel.jep.NumberFactory#getOne()
   */
  public Object getOne() {
    return BigDecimal.ONE;
  }
  
  /* 
   * (non-Javadoc)
   * @see com.brarovel.jep.NumberFactory#getTwo()
   */
  public Object getTwo() {
    return TWO;
  }

  /**
   * There is nothing to set up here, because mc comes from the constructor.
   */
  public void init(Jep jep) {}
  
  /**
   * Gets the MathContext.
   * @return MathContext
   */
  public MathContext getMathContext() {
    return mc;
  }

  /**
   * Sets the MathContext.
   * @param mc MathContext
   */
  public void setMathContext(MathContext mc) {
    this.mc = mc;
  }

  /*
   * (non-Javadoc)
   * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
   */
  public JepComponent getLightWeightInstance() {
    // The same instance is returned, so a setMathContext call made through a light-weight copy
    // also changes this factory.
    return this;
  }
  
}
