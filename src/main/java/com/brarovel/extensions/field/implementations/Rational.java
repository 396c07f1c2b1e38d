package com.brarovel.extensions.field.implementations;

import java.math.BigInteger;

/**
 * An implementation of a class that represents a rational number (a number
 * that can be represented as a fraction).
 *
 * This class represents all numbers in their lowest denominator form and provides
 * add, sub, mul, and div operations.  A warning: all operations typically involve the
 * cost of at least one GCD operation.
 */
 @SuppressWarnings("serial")
public class Rational extends Number implements Comparable<Rational> {

	/**
	 * Invariant kept by the reducing constructors: denominator positive, numerator and denominator
	 * coprime, zero stored as 0/1. equals and hashCode compare fields, so they rely on this form.
	 */
	private static final long serialVersionUID = 330L;

	/** Numerator */
	final BigInteger numerator;
	/** Denominator */
	final BigInteger denominator;
	/** zero value */
	public static final Rational ZERO = new Rational();
	/** one value */
	public static final Rational ONE = new Rational(1);
	/** two value */
	public static final Rational TWO = new Rational(2);
	/** minus one value */
	public static final Rational MINUSONE = new Rational(-1);
	/** 
	 * Half value.
	 * With rationals we can represent many exact fractions that cannot be repesented using floating point values: 0.5 for example.
	 */
	public static final Rational HALF = new Rational(1,2);

	/**
	 * Constructs a Rational object equal to zero (0/1)
	 */
	public Rational() {
		this.numerator =  BigInteger.ZERO;
		this.denominator = BigInteger.ONE;
	}
	
	
	/**
	 * Constructs a Rational object that is num/den.
	 * @param num numerator
	 * @param den denominator
	 */
	public Rational(int num, int den) {
		// Each branch divides by the gcd of the magnitudes and moves any sign to the numerator,
		// e.g. (4,-6) gives -2/3.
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
	 * Constructs an rational number representing the integer value.
	 * @param value integer number
	 */
	public Rational(int value) {
		this.numerator = BigInteger.valueOf(value);
		this.denominator = BigInteger.ONE;
	}

	/**
	 * Constructs a Rational object that is the BigInteger num/den.
	 * 
	 * This is the most general constructor.  Every other constructor can be 
	 * effectively replaced by this one, although each has a different overhead.
	 * @param num numerator
	 * @param den denominator
	 */
	public Rational(BigInteger num, BigInteger den) {
		// BigInteger.gcd is non-negative, so dividing keeps signs; when den is negative both are
		// negated. For (6,-4): gcd 2, result -3/2.
		BigInteger gcd = num.gcd(den);
		int denSign = den.signum();
		int numSign = num.signum();
		if(denSign==0) {
			throw new ArithmeticException("Rational: Division by zero "+num+"/0");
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
	public Rational(long value) {
		this.numerator = BigInteger.valueOf(value);
		this.denominator = BigInteger.ONE;
	}

	/**
	 * Constructs a Rational object that is the BigInteger value
	 * @param numerator the value
	 */
	public Rational(BigInteger numerator) {
		// No reduction is needed with a denominator of one.
		this.numerator = numerator;
		this.denominator = BigInteger.ONE;
	}


	/**
	 * Constructs a Rational object that is num/den.
	 * @param num numerator
	 * @param den denominator
	 */
	public Rational(long num, long den) {
		this(BigInteger.valueOf(num), BigInteger.valueOf(den));
	}
 
	/**
	 * Euclid's algorithm; the int constructor calls it only with positive values, so the result is
	 * positive and nonzero.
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
		if(o instanceof Rational)
		{
			Rational other = (Rational)o;
			// Compares representation; because instances are reduced, 2/4 and 1/2 end up with the
			// same fields.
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
		if(denominator.equals(BigInteger.ONE)) {
			return numerator.toString();
		} else return numerator.toString()+"/"+denominator;
	}

	/**
	 * Adds a rational and returns the rational result.
	 * @param other rational
	 * @return this + other
	 */
	public Rational add(Rational other) {
		// a/b + c/d = (ad + cb)/bd, reduced by the constructor; 1/6 + 1/3 = 9/18 = 1/2.
		BigInteger lhsNum = this.numerator.multiply(other.denominator);
		BigInteger rhsNum = other.numerator.multiply(this.denominator);
		BigInteger totNum = lhsNum.add(rhsNum);
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new Rational(totNum, totDen);
	}

	/**
	 * Subtracts two rationals.
	 * @param other rational
	 * @return this - other
	 */
	public Rational sub(Rational other) {
		BigInteger lhsNum = this.numerator.multiply(other.denominator);
		BigInteger rhsNum = other.numerator.multiply(this.denominator);
		BigInteger totNum = lhsNum.subtract(rhsNum);
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new Rational(totNum, totDen);
	}

	/**
	 * Multiplies two rationals.
	 * @param other rational
	 * @return this * other
	 */
	public Rational mul(Rational other) {
		BigInteger totNum = this.numerator.multiply(other.numerator);
		BigInteger totDen = this.denominator.multiply(other.denominator);
		// internally gcd is calculated
		return new Rational(totNum, totDen);
	}

	/**
	 * Divides two rationals.
	 * @param other rational
	 * @return this / other
	 */
	public Rational div(Rational other) {
		BigInteger totNum = this.numerator.multiply(other.denominator);
		// Dividing by zero makes totDen zero, so the constructor throws ArithmeticException.
		BigInteger totDen = this.denominator.multiply(other.numerator);
		// internally gcd is calculated
		return new Rational(totNum, totDen);
	}

	/**
	 * Negates the number.
	 * @return -this
	 */
	public Rational neg() {
		BigInteger totNum = this.numerator.negate();
		return new Rational(totNum, this.denominator);
	}


	/**
	 * Compares the number to another.
	 * @param other object to be compared to
	 * @return return 0 if equal, +1 if greater, -1 if less
	 */
	public int compareTo (Rational other) {
		// Denominators are positive, so cross-multiplying keeps the order: 1/3 vs 2/5 compares 5
		// with 6 and gives -1.
		if(this.denominator.equals(other.denominator)) {
			return this.numerator.compareTo(other.numerator);
		} else {
			return this.numerator.multiply(other.denominator).compareTo(
					this.denominator.multiply(other.numerator));
		}
	}
	
	/**
	 * Returns an Rational representing the value.
	 * @param value integer value
	 * @return the rational, a shared constant for -1, 0, 1 and 2
	 */
	public static Rational valueOf(int value){
		// Shared constants can be returned because instances have only final BigInteger fields.
		switch(value){
		case -1: return MINUSONE;
		case 0: return ZERO;
		case 1: return ONE;
		case 2: return TWO;
		default: return new Rational(value);
		}
	}
	
	/**
	 * Returns an Rational representing the value.
	 * @param value long value
	 * @return the rational, a shared constant for -1, 0, 1 and 2
	 */
	public static Rational valueOf(long value){
		if(value==-1) return MINUSONE;
		else if(value==0) return ZERO;
		else if(value==1) return ONE;
		else if(value==2) return TWO;
		else return new Rational(value);
	}
	
	/**
	 * Returns an Rational representing num/den.
	 * @param num numerator
	 * @param den denominator
	 * @return the rational num/den
	 */
	public static Rational valueOf(int num, int den){
		return new Rational(num,den);
	}


	// Specified by: intValue in class Number
	public int intValue() {
		// Goes through doubleValue, so it truncates toward zero and is limited by double
		// precision.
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
		// e.g. 1/3 gives 0.333...; precision is lost once numerator or denominator exceed 2^53.
		return getNumerator().doubleValue()/getDenominator().doubleValue();
	}

}
