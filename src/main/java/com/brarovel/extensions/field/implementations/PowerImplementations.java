package com.brarovel.extensions.field.implementations;

/**
 * Provides efficient implementations of integer powers for a number of different types
 */
public final class PowerImplementations {

  // private constructor to ensure no instances
  private PowerImplementations()  { }

  /**
   * Calculate x<sup>power</sup> when power is a non-negative integer
   * @param x base
   * @param y power
   * @return x<sup>y</sup>
   */
  public static long longpower( int x, int y) {
    // Precondition: y is non-negative. Powers 0 to 8 are unrolled; larger ones use the loop below.
    // Results outside the long range wrap around without any error.
    long result = x;
    switch(y) {
      case 0: return 1;
      case 1: return result;
      case 2: return result*result;
      case 3: return result*(result*result);
      case 4: { long sq = result*result; return sq*sq; }
      case 5: { long sq = result*result; return result*(sq*sq); }
      case 6: { long sq = result*result; return sq*sq*sq; }
      case 7: { long sq = result*result; return result*(sq*sq*sq); }
      case 8: { long sq = result*result; long q = sq*sq; return q*q; }
    }

    // binary exponentiation for larger powers
    int n = y;
    long p = x;
    // Binary exponentiation: acc takes bit 0, then each shift squares p and multiplies it in when
    // the next bit is set. For y=13 (binary 1101): acc=x, then p=x^4 gives acc=x^5, then p=x^8
    // gives acc=x^13.
    long acc = (n & 1) != 0 ? x : 1;
    while((n >>>= 1) != 0) {
      p *= p;
      if((n & 1) != 0) acc *= p;
    }
    return acc;
  }

  /**
   * Calculate x<sup>power</sup> when power is a non-negative integer
   * @param x base
   * @param y power
   * @return x<sup>y</sup>
   */
  public static int intpower( int x, int y) {
    // Same scheme as longpower but in int arithmetic, so results wrap at a much smaller magnitude.
    int result = x;
    switch(y) {
      case 0: return 1;
      case 1: return result;
      case 2: return result*result;
      case 3: return result*(result*result);
      case 4: { int sq = result*result; return sq*sq; }
      case 5: { int sq = result*result; return result*(sq*sq); }
      case 6: { int sq = result*result; return sq*sq*sq; }
      case 7: { int sq = result*result; return result*(sq*sq*sq); }
      case 8: { int sq = result*result; int q = sq*sq; return q*q; }
    }

    // binary exponentiation for larger powers
    int n = y;
    int p = x;
    int acc = (n & 1) != 0 ? x : 1;
    while((n >>>= 1) != 0) {
      p *= p;
      if((n & 1) != 0) acc *= p;
    }
    return acc;
  }

  /**
   * Calculate x<sup>y</sup>, using the more efficient integer
   * power function when possible.
   * @param x first operand
   * @param y second operand
   * @return x<sup>y</sup>
   */
  public static double power( double x, double y ) {
    // The cast only round-trips for integral y within int range; fractional or larger y go to
    // Math.pow. A negative base with a fractional power has no real result, hence NaN.
    int iy = (int) y;
    if( iy == y ) return power(x, iy);
	else if(x<0) return Double.NaN;
	else return Math.pow(x, y);
  }

  /**
   * Calculate x<sup>y</sup>, using an efficient version for when the power is an integer.
   * @param x first operand
   * @param y second operand
   * @return x<sup>y</sup>
   */
  public static double power( double x, int y ) {
    // Negative powers use the reciprocal, e.g. power(2,-3) = 1/8 = 0.125; power(0,-1) gives
    // Infinity.
    if ( y<0 ) return 1/power(x, -y);

    switch(y) {
      case 0: return 1.0;
      case 1: return x;
      case 2: return x*x;
      case 3: return x*(x*x);
      case 4: { double sq = x*x; return sq*sq; }
      case 5: { double sq = x*x; return x*(sq*sq); }
      case 6: { double sq = x*x; return sq*sq*sq; }
      case 7: { double sq = x*x; return x*(sq*sq*sq); }
      case 8: { double sq = x*x; double q = sq*sq; return q*q; }
    }

    // binary exponentiation for larger powers
    int n = y;
    double p = x;
    double acc = (n & 1) != 0 ? x : 1;
    while((n >>>= 1) != 0) {
      p *= p;
      if((n & 1) != 0) acc *= p;
    }
    return acc;
  }
}
