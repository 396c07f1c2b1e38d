package com.brarovel.extensions.field.implementations;

import java.math.BigInteger;

/**
 * An implementation of a class that represents a rational number (a number
 * that can be represented as a fraction), extended with values for
 * positive and negative infinity and NaN, which have a zero denominator.
 *
 * This class represents all numbers in their lowest denominator form and provides
 * add, sub, mul, and div operations.  A warning: all operations typically involve the
 * cost of at least one GCD operation.
 */
 @SuppressWarnings("serial")
public class RationalWithInfinity extends Number implements Comparable<RationalWithInfinity> {

	/**
	 * Finite values keep the Rational form: positive denominator, lowest terms, zero as 0/1.
	 * Special values have denominator 0 and numerator -1, 0 or 1, so equals and hashCode treat
	 * them by representation like any other value.
	 */
	private static final long serialVersionUID = 330L;

	/** Numerator */
	final BigInteger numerator;
	/** Denominator */
	final BigInteger denominator;
	/** zero value */
	public static final RationalWithInfinity ZERO = new RationalWithInfinity();
	/** one value */
	public static final RationalWithInfinity ONE = new RationalWithInfinity(1);
	/** two value */
	public static final RationalWithInfinity TWO = new RationalWithInfinity(2);
	/** minus one value */
	public static final RationalWithInfinity MINUSONE = new RationalWithInfinity(-1);
	/** 
	 * Half value.
	 * With rationals we can represent many exact fractions that cannot be represented using floating point values: 0.5 for example.
	 */
	public static final RationalWithInfinity HALF = new RationalWithInfinity(1,2);
	
	/** Not a number, represented as 0/0 */
	public static final RationalWithInfinity NAN = new RationalWithInfinity(0,0,true);
	/** Positive infinity, represented as 1/0 */
	public static final RationalWithInfinity POS_INF = new RationalWithInfinity(1,0,true);
	/** Negative infinity, represented as -1/0 */
	public static final RationalWithInfinity NEG_INF = new RationalWithInfinity(-1,0,true);

	/**
	 * Constructs a Rational object equal to zero (0/1)
	 */
	public RationalWithInfinity() {
		this.numerator =  BigInteger.ZERO;
		this.denominator = BigInteger.ONE;
	}
	
	
	/**
	 * Constructs a Rational object that is num/den.
	 * @param num numerator
	 * @param den denominator
	 */
	public RationalWithInfinity(int num, int den) {
		// This constructor still rejects a zero denominator; special values come from the
		// BigInteger and long constructors or the constants.
		if(den==0) throw new ArithmeticException("Rational: Division by zero "+num+"/0");
		else if(num>0 && den>0) {
			int gcd = gcd(num,den);
			this.numerator = BigInteger.valueOf(num/gcd);
			this.denominator = BigInteger.valueOf(den/gcd);
		}
		else if(num>0 && den<0) {
			int gcd = gcd(num,-den);
			this.numerator = BigInteger.valueOf(-num/gcd);
			this.denominator = BigInteger.valueOf(-den/gcd);
		}
		else if(num<0 && den>0) {
			int gcd = gcd(-num,den);
			this.numerator = BigInteger.valueOf(num/gcd);
			this.denominator = BigInteger.valueOf(den/gcd);
		}
		else if(num<0 && den<0) {
			int gcd = gcd(-num,-den);
			this.numerator = BigInteger.valueOf(-num/gcd);
			this.denominator = BigInteger.valueOf(-den/gcd);
		}
		else {
			// only on the condition when num==0
			this.numerator = BigInteger.ZERO;
			this.denominator = BigInteger.ONE;
		}
	}

	/**
	 * Stores num/den unchanged, allowing a zero denominator.
	 * The flag only distinguishes this constructor from the public one.
	 */
	private RationalWithInfinity(int num, int den, boolean inf) {
		// No reduction or sign handling; used only for the NAN and infinity constants.
		this.numerator=BigInteger.valueOf(num);
		this.denominator=BigInteger.valueOf(den);
	}

	/**
	 * Constructs an rational number representing the integer value.
	 * @param value integer number
	 */
	public RationalWithInfinity(int value) {
		this.numerator = BigInteger.valueOf(value);
		this.denominator = BigInteger.ONE;
	}

	/**
	 * Constructs a Rational object that is the BigInteger num/den.
	 * A zero denominator gives NaN, positive or negative infinity.
	 * 
	 * This is the most general constructor.  Every other constructor can be 
	 * effectively replaced by this one, although each has a different overhead.
	 * @param num numerator
	 * @param den denominator
	 */
	public RationalWithInfinity(BigInteger num, BigInteger den) {
		BigInteger gcd = num.gcd(den);
		int denSign = den.signum();
		int numSign = num.signum();
		// A zero denominator collapses the numerator to its sign, so 5/0 equals POS_INF and -3/0
		// equals NEG_INF.
		if(denSign==0) {
			if(numSign==0) {
				this.numerator=BigInteger.ZERO;
				this.denominator=BigInteger.ZERO;
			} else if(numSign>0) {
				this.numerator=BigInteger.ONE;
				this.denominator=BigInteger.ZERO;
			} else {
				this.numerator=BigInteger.valueOf(-1L);
				this.denominator=BigInteger.ZERO;	
			}
		}
		else if(numSign>0 && denSign>0) {
			this.numerator = num.divide(gcd);
			this.denominator = den.divide(gcd);
		}
		else if(numSign>0 && denSign<0) {
			this.numerator = num.negate().divide(gcd);
			this.denominator = den.negate().divide(gcd);
		}
		else if(numSign<0 && denSign>0) {
			this.numerator = num.divide(gcd);
			this.denominator = den.divide(gcd);
		}
		else if(numSign<0 && denSign<0) {
			this.numerator = num.negate().divide(gcd);
			this.denominator = den.negate().divide(gcd);
		} else  {
			// only on the condition when num==0
			this.numerator = BigInteger.ZERO;
			this.denominator = BigInteger.ONE;
		} 
	}
	
	/**
	 * Constructs an rational number representing the long
	 * @param value long number
	 */
	public RationalWithInfinity(long value) {
		this.numerator = BigInteger.valueOf(value);
		this.denominator = BigInteger.ONE;
	}

	/**
	 * Constructs a Rational object that is the BigInteger value
	 * @param numerator the value
	 */
	public RationalWithInfinity(BigInteger numerator) {
		this.numerator = numerator;
		this.denominator = BigInteger.ONE;
	}


	/**
	 * Constructs a Rational object that is num/den.
	 * @param num numerator
	 * @param den denominator
	 */
	public RationalWithInfinity(long num, long den) {
		this(BigInteger.valueOf(num), BigInteger.valueOf(den));
	}
 
	/**
	 * Euclid's algorithm; the int constructor calls it only with positive values.
	 */
	static int gcd( int a, int b) {
		int a1=a,b1=b;
		while(b1!=0) { int t=b1; b1=a1%b1; a1=t; }
		return a1;
	}

	/**
	 * Gets the numerator
	 * @return numerator
	 */
	public BigInteger getNumerator() {
		return numerator;
	}

	/**
	 * Gets the denominator
	 * @return denominator
	 */
	public BigInteger getDenominator() {
		return denominator;
	}

	/**
	 * If the object equals a rational with the same representation.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof RationalWithInfinity)
		{
			RationalWithInfinity other = (RationalWithInfinity)o;
			return this.numerator.equals(other.numerator) &&
			this.denominator.equals(other.denominator);
		}
		else return false;
	}

	/**
	 * The hashcode of the object.
	 */
	public int hashCode() {
		int result = 17;
		result = 37*result + numerator.hashCode();
		result = 37*result + denominator.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Special values print in fraction form, e.g. "1/0" and "0/0".
		if(denominator.equals(BigInteger.ONE)) {
			return numerator.toString();
		} else return numerator.toString()+"/"+denominator;
	}

	/**
	 * Adds a rational and returns the rational result.
	 * @param other rational
	 * @return this + other
	 */
	public RationalWithInfinity add(RationalWithInfinity other) {
		// An operand with zero denominator makes totDen zero, so the result is special: POS_INF +
		// 3 = (1·1 + 3·0)/0 = POS_INF.
		if(this.denominator.signum()==0 && other.denominator.signum()==0)
			return new RationalWithInfinity(this.numerator.multiply(other.numerator).signum()>0 ? this.numerator : BigInteger.ZERO, BigInteger.ZERO);
		BigInteger lhsNum = this.numerator.multiply(other.denominator);
		BigInteger rhsNum = other.numerator.multiply(this.denominator);
		BigInteger totNum = lhsNum.add(rhsNum);
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new RationalWithInfinity(totNum, totDen);
	}

	/**
	 * Subtracts two rationals.
	 * @param other rational
	 * @return this - other
	 */
	public RationalWithInfinity sub(RationalWithInfinity other) {
		if(this.denominator.signum()==0 && other.denominator.signum()==0)
			return new RationalWithInfinity(this.numerator.multiply(other.numerator).signum()<0 ? this.numerator : BigInteger.ZERO, BigInteger.ZERO);
		BigInteger lhsNum = this.numerator.multiply(other.denominator);
		BigInteger rhsNum = other.numerator.multiply(this.denominator);
		// An infinity minus a finite value keeps its sign: POS_INF - 3 = (1·1 - 3·0)/0 = POS_INF.
		BigInteger totNum = lhsNum.subtract(rhsNum);
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new RationalWithInfinity(totNum, totDen);
	}

	/**
	 * Multiplies two rationals.
	 * @param other rational
	 * @return this * other
	 */
	public RationalWithInfinity mul(RationalWithInfinity other) {
		BigInteger totNum = this.numerator.multiply(other.numerator);
		// ZERO * POS_INF gives 0/0, which is NAN.
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new RationalWithInfinity(totNum, totDen);
	}

	/**
	 * Divides two rationals.
	 * @param other rational
	 * @return this / other
	 */
	public RationalWithInfinity div(RationalWithInfinity other) {
		BigInteger totNum = this.numerator.multiply(other.denominator);
		// Dividing by ZERO does not throw: 3 / ZERO = (3·1)/(1·0) = POS_INF, and ZERO / ZERO =
		// NAN.
		BigInteger totDen = this.denominator.multiply(other.numerator);
		if(this.denominator.signum()==0 && other.numerator.signum()<0) totNum = totNum.negate();
		// internally gcd is calculated
		return new RationalWithInfinity(totNum, totDen);
	}

	/**
	 * Negates the number.
	 * @return -this
	 */
	public RationalWithInfinity neg() {
		// The constructor keeps the sign on the numerator, so POS_INF negates to NEG_INF and NAN
		// stays NAN.
		BigInteger totNum = this.numerator.negate();
		return new RationalWithInfinity(totNum, this.denominator);
	}


	/**
	 * Compares the number to another.
	 * @param other object to be compared to
	 * @return return 0 if equal, +1 if greater, -1 if less
	 */
	public int compareTo (RationalWithInfinity other) {
		// Two special values can share a denominator: POS_INF against POS_INF compares 1 with 1
		// and gives 0.
		if(this.denominator.equals(other.denominator)) {
			return this.numerator.compareTo(other.numerator);
		} else {
			// Against a finite value an infinity compares by its numerator's sign: POS_INF vs 5
			// compares 1 with 0 and gives +1.
			return this.numerator.multiply(other.denominator).compareTo(
					this.denominator.multiply(other.numerator));
		}
	}

	/**
	 * Returns an Rational representing the value.
	 * @param value integer value
	 * @return the rational, a shared constant for -1, 0, 1 and 2
	 */
	public static RationalWithInfinity valueOf(int value){
		switch(value){
		case -1: return MINUSONE;
		case 0: return ZERO;
		case 1: return ONE;
		case 2: return TWO;
		default: return new RationalWithInfinity(value);
		}
	}
	
	/**
	 * Returns an Rational representing the value.
	 * @param value long value
	 * @return the rational, a shared constant for -1, 0, 1 and 2
	 */
	public static RationalWithInfinity valueOf(long value){
		if(value==-1) return MINUSONE;
		else if(value==0) return ZERO;
		else if(value==1) return ONE;
		else if(value==2) return TWO;
		else return new RationalWithInfinity(value);
	}
	
	/**
	 * Returns an Rational representing num/den.
	 * @param num numerator
	 * @param den denominator
	 * @return the rational num/den
	 */
	public static RationalWithInfinity valueOf(int num, int den){
		return new RationalWithInfinity(num,den);
	}


	// Specified by: intValue in class Number
	public int intValue() {
		// Via doubleValue: POS_INF gives Integer.MAX_VALUE and NAN gives 0 under Java's narrowing
		// rules.
		return (int)doubleValue();
	}

	// Specified by: longValue in class Number
	public long longValue() {
		return (long)doubleValue();
	}

	// Specified by: floatValue in class Number
	public float floatValue() {
		return (float)doubleValue();
	}

	// Specified by: doubleValue in class Number
	public double doubleValue() {
		// Zero denominators follow double division: 1/0 gives Infinity, -1/0 gives -Infinity, 0/0
		// gives NaN.
		return getNumerator().doubleValue()/getDenominator().doubleValue();
	}

}
