package com.brarovel.jep.standard;

import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.Power;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * A complex number. Methods are provided for the standard mathematical operations.
 * NaN is handled in the same way as Double
 */
public class Complex implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 300L;

	private double re;
	private double im;

	/**
	 * A non-propagating, immutable complex number used for the constants of the Complex type
	 *
	 */
	public static class NonPropagatingImmutableComplex extends Complex {
		private static final long serialVersionUID = 400L;

		public NonPropagatingImmutableComplex() {
			super();
		}

		public NonPropagatingImmutableComplex(Complex z) {
			super(z);
		}

		public NonPropagatingImmutableComplex(double x, double y) {
			super(x, y);
		}

		public NonPropagatingImmutableComplex(double x) {
			super(x);
		}

		public NonPropagatingImmutableComplex(Number x) {
			super(x);
		}

		/**
		 * Every setter of this subclass throws. Arithmetic methods build plain Complex results, so
		 * the results can still be modified.
		 */
		@Override
		public final void set(Complex z) {
			throw new UnsupportedOperationException(JepMessages.getString("standard.Complex.CannotModifyAnImmutableComplex")); //$NON-NLS-1$
		}

		@Override
		public final void set(double x, double y) {
			throw new UnsupportedOperationException(JepMessages.getString("standard.Complex.CannotModifyAnImmutableComplex")); //$NON-NLS-1$
		}

		@Override
		public final void setRe(double x) {
			throw new UnsupportedOperationException(JepMessages.getString("standard.Complex.CannotModifyAnImmutableComplex")); //$NON-NLS-1$
		}

		@Override
		public final void setIm(double y) {
			throw new UnsupportedOperationException(JepMessages.getString("standard.Complex.CannotModifyAnImmutableComplex")); //$NON-NLS-1$
		}

		public static Complex.NonPropagatingImmutableComplex polarValueOf(Number r, Number theta) {
			double rad = r.doubleValue();
			double ang = theta.doubleValue();
			return new Complex.NonPropagatingImmutableComplex(rad * Math.cos(ang), rad * Math.sin(ang));
		}
	}

	/** z = 0 */
	public Complex() {
		re = 0;
		im = 0;
	}

	/** z = x */
	public Complex(double x) {
		re = x;
		im = 0;
	}

	public Complex(Number x) {
		re = x.doubleValue();
		im = 0;
	}

	/** Copy of z */
	public Complex(Complex z) {
		re = z.re;
		im = z.im;
	}

	/** z = x + iy */
	public Complex(double x, double y) {
		re = x;
		im = y;
	}

	/** The real part */
	public double re() {
		return re;
	}

	/** The imaginary part */
	public double im() {
		return im;
	}

	/** Set to the value z */
	public void set(Complex z) {
		re = z.re;
		im = z.im;
	}

	/** Set to the value x+iy */
	public void set(double x, double y) {
		re = x;
		im = y;
	}

	/** Set the real part */
	public void setRe(double x) {
		re = x;
	}

	/** Set the imaginary part */
	public void setIm(double y) {
		im = y;
	}

	/** Are two numbers equal within a given tolerance */
	public boolean equals(Complex w, double tolerance) {
		double temp1;
		double temp2;
		temp1 = re - w.re;
		temp2 = im - w.im;
		// Compares the squared distance with the squared tolerance, avoiding a sqrt. Parts
		// differing by (3, 4) with tolerance 5 give 25 <= 25, so the result is true.
		if (temp1 * temp1 + temp2 * temp2 <= tolerance * tolerance)
			return true;
		else
			return false;
	}

	/** equals */
	public boolean eq(Complex z) {
		// Uses ==, so 0.0 eq -0.0 is true and a NaN part never compares equal.
		if (re == z.re && im == z.im)
			return true;
		else
			return false;
	}

	/** equals */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Complex))
			return false;
		Complex c = (Complex) o;
		// Compares bit patterns, unlike eq: NaN equals a NaN with the same bits, and 0.0 differs
		// from -0.0. This keeps it consistent with hashCode. Any subclass instance with the same
		// parts compares equal.
		if (Double.doubleToLongBits(re) == Double.doubleToLongBits(c.re) && Double.doubleToLongBits(im) == Double.doubleToLongBits(c.im))
			return true;
		else
			return false;
	}

	/** hashCode */
	@Override
	public int hashCode() {
		int result = 17;

		long xl = Double.doubleToLongBits(re);
		long yl = Double.doubleToLongBits(im);
		// Folds each 64-bit pattern into 32 bits, so values that equals treats as equal get equal
		// hashes.
		int xi = (int) (xl ^ (xl >> 32));
		int yi = (int) (yl ^ (yl >> 32));

		result = 37 * result + xi;
		result = 37 * result + yi;

		return result;
	}

	/** toString */
	@Override
	public String toString() {
		return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringFormat"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$
	}

	/**
	 * Convert to string
	 *
	 * @param withI Write with ' i' if true
	 * @param brackets Write with brackets if true
	 * @return to string
	 */
	public String toString(boolean withI, boolean brackets) {
		if (withI) {
			if (brackets) {
				// The im == 0 test comes first, so zero and -0.0 print through the real branches.
				// Negative parts are negated here so the message format supplies the sign. A NaN
				// part fails every test and ends in the last branch.
				if (im == 0 && re >= 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsRealWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$ 
				} else if (im == 0 && re < 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsNegRealWithI"), Double.toString(-re), Double.toString(im)); //$NON-NLS-1$ 
				} else if (re == 0 && im > 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsImaginaryWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$
				} else if (re == 0 && im < 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsImaginaryWithNegI"), Double.toString(re), Double.toString(-im)); //$NON-NLS-1$
				} else {
					if (im >= 0)
						return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$
					else
						return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsWithNegI"), Double.toString(re), Double.toString(-im)); //$NON-NLS-1$
				}
			} else {
				if (im == 0 && re >= 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsRealWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$ 
				} else if (im == 0 && re < 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsNegRealWithI"), Double.toString(-re), Double.toString(im)); //$NON-NLS-1$ 
				} else if (re == 0 && im > 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsImaginaryWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$
				} else if (re == 0 && im < 0) {
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsImaginaryWithNegI"), Double.toString(re), Double.toString(-im)); //$NON-NLS-1$
				} else {
					if (im >= 0)
						return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsWithI"), Double.toString(re), Double.toString(im)); //$NON-NLS-1$
					else
						return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsWithNegI"), Double.toString(re), Double.toString(-im)); //$NON-NLS-1$
				}
			}
		} else
			return toString();
	}

	/** to string (using number format) */
	public String toString(NumberFormat format) {
		return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringWithNumberFormat"), format.format(re), format.format(im)); //$NON-NLS-1$
	}

	/**
	 * Convert to string
	 *
	 * @param format The format used for the real and imaginary parts
	 * @param brackets Write with brackets if true
	 * @return to string
	 */
	public String toString(NumberFormat format, boolean brackets) {
		if (brackets) {
			if (re >= 0 && im == 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsRealWithI"), format.format(re), format.format(im)); //$NON-NLS-1$ 
			} else if (re < 0 && im == 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsNegRealWithI"), format.format(-re), format.format(im)); //$NON-NLS-1$ 
			} else if (re == 0 && im > 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsImaginaryWithI"), format.format(re), format.format(im)); //$NON-NLS-1$
			} else if (re == 0 && im < 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsImaginaryWithNegI"), format.format(re), format.format(-im)); //$NON-NLS-1$
			} else {
				if (im >= 0)
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsWithI"), format.format(re), format.format(im)); //$NON-NLS-1$
				else
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringBracketsWithNegI"), format.format(re), format.format(-im)); //$NON-NLS-1$
			}
		} else {
			// Unlike the bracketed branch, re == 0 here does not check the sign of im, so a
			// negative imaginary part is passed as is.
			if (re >= 0 && im == 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsRealWithI"), format.format(re), format.format(im)); //$NON-NLS-1$ 
			} else if (re < 0 && im == 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsNegRealWithI"), format.format(-re), format.format(im)); //$NON-NLS-1$ 
			} else if (re == 0) {
				return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsImaginaryWithI"), format.format(re), format.format(im)); //$NON-NLS-1$
			} else {
				if (im >= 0)
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsWithI"), format.format(re), format.format(im)); //$NON-NLS-1$
				else
					return MessageFormat.format(JepMessages.getString("standard.Complex.ToStringNoBracketsWithNegI"), format.format(re), format.format(-im)); //$NON-NLS-1$
			}
		}
	}

	/** Infinite value */
	public boolean isInfinite() {
		if (Double.isInfinite(re) || Double.isInfinite(im))
			return true;
		else
			return false;
	}

	/** Not a number value */
	public boolean isNaN() {
		if (Double.isNaN(re) || Double.isNaN(im))
			return true;
		else
			return false;
	}

	/**
	 * |z| The absolute value
	 * <ul>
	 * <li>nan + nan.i : Double.NaN</li>
	 * <li>x + nan.i : Double.NaN</li>
	 * <li>nan + y.i : Double.NaN</li>
	 * <li>Infinite + Infinite.i : ? [right now Math.hypot will return positive Infinite]</li>
	 * <li>Infinite + y.i : Double.POSITIVE_INFINITY</li>
	 * <li>x + Infinite.i : Double.POSITIVE_INFINITY</li>
	 * </ul>
	 */
	public double abs() {
		// Math.hypot avoids the overflow and underflow that re*re + im*im can hit.
		return Math.hypot(re, im);
	}

	/** The square of the absolute value */
	public double abs2() {
		// Overflows to infinity once a part exceeds about 1.3e154.
		return re * re + im * im;
	}

	/** The argument of the complex number */
	public double arg() {
		// Math.atan2 returns a value in [-pi, pi]. The sign of a zero imaginary part picks between
		// pi and -pi on the negative real axis.
		return Math.atan2(im, re);
	}

	/** - z */
	public Complex neg() {
		return new Complex(-re, -im);
	}

	/** x.z x is a real number */
	public Complex mul(double b) {
		return new Complex(re * b, im * b);
	}

	/** z + w */
	public Complex add(Complex z) {
		return new Complex(re + z.re, im + z.im);
	}

	/** z - w */
	public Complex sub(Complex z) {
		return new Complex(re - z.re, im - z.im);
	}

	/** z.w Complex multiplication */
	public Complex mul(Complex z) {
		return new Complex(re * z.re - im * z.im, im * z.re + re * z.im);
	}

	/** z / w */
	public Complex div(Complex z) {
		double resRe;
		double resIm;

		// Divides through by the larger part of the divisor so that re^2 + im^2 of the divisor is
		// never formed, which could overflow. Example: (1+2i)/(3+4i) takes the else branch with r
		// = 0.75, den = 6.25, giving 0.44 + 0.08i. A zero divisor gives r = 0/0, so the result is
		// NaN.
		if (Math.abs(z.re) >= Math.abs(z.im)) {
			double r = z.im / z.re;
			double den = z.re + r * z.im;
			resRe = (re + r * im) / den;
			resIm = (im - r * re) / den;
		} else {
			double r = z.re / z.im;
			double den = z.im + r * z.re;
			resRe = (re * r + im) / den;
			resIm = (im * r - re) / den;
		}

		return new Complex(resRe, resIm);
	}

	/** 1 / z */
	public Complex reciprocal() {
		double resRe;
		double resIm;

		// Same scaling as div with a numerator of 1. For 3+4i: r = 0.75, den = 6.25, giving 0.12 -
		// 0.16i.
		if (Math.abs(re) >= Math.abs(im)) {
			double r = im / re;
			double den = re + r * im;
			resRe = 1 / den;
			resIm = -r / den;
		} else {
			double r = re / im;
			double den = im + r * re;
			resRe = r / den;
			resIm = -1 / den;
		}

		return new Complex(resRe, resIm);
	}

	/** z^n */
	public Complex power(int n) {
		if (re == 0) {
			double r = n >= 0 ? Power.power(im, n) : 1 / Power.power(im, -n);

			// Pure imaginary base: (iy)^n = y^n * i^n, so only n mod 4 picks the axis and sign.
			// Java's % can be negative, hence the paired cases; for n = -1, r = 1/y and the result
			// is -i/y.
			switch (n % 4) {
				case 1:
				case -3:
					return new Complex(0.0, r);
				case 2:
				case -2:
					return new Complex(-r);
				case 3:
				case -1:
					return new Complex(0.0, -r);
				case 0:
					return new Complex(r);
				default:
					throw new IllegalStateException("bad mod " + n + "%4=" + n % 4);
			}

		} else if (im == 0) {
			double r = n >= 0 ? Power.power(re, n) : 1 / Power.power(re, -n);
			return new Complex(r);
		} else if (n == 0)
			return ONE;
		else if (n >= -8 && n <= 8)
			return fastPower(n);
		else
			return powerI(n);
	}

	/** z^n */
	public Complex powerI(int n) {
		if (0.0 == re) {
			double r = Power.power(im, n);

			switch (n % 4) {
				case 1:
				case -3:
					return new Complex(0.0, r);
				case 2:
				case -2:
					return new Complex(-r);
				case 3:
				case -1:
					return new Complex(0.0, -r);
				case 0:
					return new Complex(r);
				default:
					throw new IllegalStateException("bad mod " + n + "%4=" + n % 4);
			}

		} else if (im == 0.0) {
			double r = Power.power(re, n);
			return new Complex(r);
		} else {
			double arg, sq;

			arg = this.arg();
			sq = this.abs2();

			if (n > 0) {
				// The magnitude is built from |z|^2 raised to n/2, with one extra sqrt for odd n.
				// For |z|^2 = 25 and n = 3 this is 25 * 5 = 125. For n = -3, -n/2 = 1 and n % 2 =
				// -1, so r is also 125 before the 1/r below.
				double r = Power.power(sq, n / 2);
				if (n % 2 == 1) r *= Math.sqrt(sq);
				double th = arg * (double) n;

				return polarValueOf(r, th);
			} else if (n < 0) {
				double r = Power.power(sq, -n / 2);
				if (n % 2 != 0) r *= Math.sqrt(sq);
				double th = arg * (double) n;

				return polarValueOf(1 / r, th);
			} else
				return ONE;
		}
	}

	/** Power function using repeated multiplications */
	public Complex fastPower(int n) {
		// A negative exponent becomes a positive power of the reciprocal.
		if (n < 0) {
			Complex recip = reciprocal();
			return recip.fastPower(-n);
		} else {
			switch (n) {
				case 0:
					return ONE;
				case 1:
					// Returns the receiver itself, not a new object.
					return this;
				case 2:
					return mul(this); // sq
				case 3:
					return mul(mul(this)); // tr
				case 4: {
					Complex sq = mul(this);
					return sq.mul(sq); // quad = sq^2
				}
				case 5: {
					Complex sq = mul(this);
					return mul(sq.mul(sq)); // z*(sq^2)
				}
				case 6: {
					Complex sq = mul(this);
					Complex qu = sq.mul(sq);
					return sq.mul(qu); // sx = sq*(sq^2)
				}
				case 7: {
					Complex sq = mul(this);
					Complex qu = sq.mul(sq);
					return mul(sq.mul(qu)); // z*sq*(sq^2)
				}
				case 8: {
					Complex sq = mul(this);
					Complex qu = sq.mul(sq);
					return qu.mul(qu); // oc = (sq^2)^2
				}
				// Reached only for n > 8. Multiplies in the powers of z that match the set bits of
				// n: for 13 (binary 1101) these are z, z^4 and z^8.
				default: {
					Complex result = ONE;
					Complex power = this;

					// binary exponentiation
					for (;;) {
						if ((n & 0x1) != 0)
							result = power.mul(result);
						n = n >> 1;
						if (n == 0)
							break;
						power = power.mul(power);
					}
					return result;
				}
			}
		}
	}

	/** Power function for double power */
	public Complex powerD(double exponent) {
		double temp;
		double scalar = Math.pow(abs(), exponent);
		boolean specialCase = false;
		int factor = 0;

		if (im == 0 && re < 0) {
			specialCase = true;
			factor = 2;
		} else if (re == 0 && im > 0) {
			specialCase = true;
			factor = 1;
		} else if (re == 0 && im < 0) {
			specialCase = true;
			factor = -1;
		}

		// Each special case lies on an axis where the argument is an exact multiple of a quarter
		// turn: factor counts quarter turns (2 for the negative real axis, 1 and -1 for the
		// imaginary axes). When factor*exponent is a whole number, the table gives exact cos and
		// sin, so (-4)^0.5 has factor 2, 2*0.5 = 1, x = 1 and gives exactly 0 + 2i rather than a
		// tiny real part from Math.cos.
		if (specialCase && factor * exponent == (int) (factor * exponent)) {
			short[] cSin = new short[] { 0, 1, 0, -1 };
			short[] cCos = new short[] { 1, 0, -1, 0 };

			// x is the remainder, so it should be between 0 and 3
			int x = ((int) (factor * exponent)) % 4;
			// Java's % keeps the sign of the dividend, so a negative quarter-turn count gives
			// -1..-3 here; adding 4 brings it into the table range, e.g. -1 becomes 3.
			if (x < 0)
				x += 4;
			// x must be between 0 and 3 so cSin will be between -1 and 1 and cCos will be
			// -1,0 or 1
			return new Complex(scalar * cCos[x], scalar * cSin[x]);
		} else {
			temp = exponent * arg();
			return new Complex(scalar * Math.cos(temp), scalar * Math.sin(temp));
		}
	}

	/**
	 * z^x where x is a real number.
	 * 
	 * This just checks to see if the double is a valid integer and calls power(int) or powerD(double) as appropriate.
	 */
	public Complex power(double exponent) {
		// check to see if integer can be used
		int exp_i = (int) exponent;
		// The cast truncates toward zero, so only whole-valued exponents pass. NaN casts to 0 and
		// values beyond the int range saturate, and neither equals the original, so both go to
		// powerD.
		if (exp_i == exponent)
			return power(exp_i);
		else
			return powerD(exponent);
	}

	/** z^w z,w are complex numbers */
	public Complex power(Complex exponent) {
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;
		double scalar;

		// A non-finite base gives NaN + NaN i before the exponent is looked at, even when the
		// exponent is real.
		if (!(Double.isFinite(re) && Double.isFinite(im))) return new Complex(Double.NaN, Double.NaN);

		// if exponent is real
		if (exponent.im == 0)
			return power(exponent.re);

		// if base is 0 return the base itself
		if (re == 0 && im == 0)
			return this;
		// since (exp(x+iy))^(u+iv) = exp((x+iy)*(u+iv))
		// and (x+iy)*(u+iv) = (xu-yv)+i(yu+xv)
		// temp1 = log(base)
		temp1Re = Math.log(abs());
		temp1Im = arg();

		// temp2 = temp1 * exponent
		temp2Re = temp1Re * exponent.re - temp1Im * exponent.im;
		temp2Im = temp1Re * exponent.im + temp1Im * exponent.re;

		// answer = exp(temp2)
		scalar = Math.exp(temp2Re);
		// Computes exp(w * log z) with the principal log, so the imaginary part of log z lies in
		// (-pi, pi].
		return new Complex(scalar * Math.cos(temp2Im), scalar * Math.sin(temp2Im));
	}

	/** conjugate */
	public Complex conj() {
		return new Complex(re, -im);
	}

	/** log */
	public Complex log() {
		return new Complex(Math.log(abs()), arg());
	}

	/** Square root */
	public Complex sqrt() {

		Complex c;

		// Zero must be caught here, because the ratio below would be 0/0.
		if (re == 0.0 && im == 0.0) {
			c = new Complex(0.0, 0.0);
		} else {
			double absRe = Math.abs(re);
			double absIm = Math.abs(im);
			double w;

			// Works from the ratio of the smaller to the larger part to avoid squaring large
			// values. w = sqrt((|re| + |z|) / 2). Example: 3+4i gives r = 0.75 and w = 2, so the
			// result is 2 + i.
			if (absRe >= absIm) {
				double r = absIm / absRe;
				w = Math.sqrt(absRe) * Math.sqrt(0.5 * (1.0 + Math.sqrt(1.0 + r * r)));
			} else {
				double r = absRe / absIm;
				w = Math.sqrt(absIm) * Math.sqrt(0.5 * (r + Math.sqrt(1.0 + r * r)));
			}

			if (re >= 0.0) {
				c = new Complex(w, im / (2.0 * w));
			} else {
				// For a negative real part the root is taken from the imaginary axis, with w given
				// the sign of im. Example: -3+4i gives 1 + 2i, and (1+2i)^2 = -3+4i.
				if (im < 0.0)
					w = -w;
				c = new Complex(im / (2.0 * w), w);
			}
		}

		return c;
	}

	/** sin */
	public Complex sin() {
		double scalar;
		double izRe;
		double izIm;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;

		// iz = i(x+iy) = ix + i^2 y = ix - y
		izRe = -im;
		izIm = re;
		// temp1 = exp(iz) = exp(ix - y) = exp(ix) exp(-y)
		scalar = Math.exp(izRe);
		temp1Re = scalar * Math.cos(izIm);
		temp1Im = scalar * Math.sin(izIm);
		// temp2 = exp(-iz)
		scalar = Math.exp(-izRe);
		temp2Re = scalar * Math.cos(-izIm);
		temp2Im = scalar * Math.sin(-izIm);
		// temp1 = exp(iz) - exp(-iz)
		temp1Re -= temp2Re;
		temp1Im -= temp2Im;
		// sin = 0.5 * temp1/i = -0.5i*temp1
		return new Complex(0.5 * temp1Im, -0.5 * temp1Re);
	}

	/** cos */
	public Complex cos() {
		// sin is handled in a similar way
		// z = x+iy
		// iz = i(x+iy) = ix + i^2 y = ix - y
		double izRe;
		double izIm;
		double scalar;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;
		izRe = -im;
		izIm = re;
		// temp1 = exp(iz)
		scalar = Math.exp(izRe);
		temp1Re = scalar * Math.cos(izIm);
		temp1Im = scalar * Math.sin(izIm);
		// temp2 = exp(-iz)
		scalar = Math.exp(-izRe);
		temp2Re = scalar * Math.cos(-izIm);
		temp2Im = scalar * Math.sin(-izIm);
		temp1Re += temp2Re;
		temp1Im += temp2Im;
		// cos = 0.5*(temp1Re + iTemp1Im)
		return new Complex(0.5 * temp1Re, 0.5 * temp1Im);
	}

	/** tan = sin/cos */
	public Complex tan() {
		Complex sinResult;
		Complex cosResult;

		double izRe;
		double izIm;
		double scalar;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;

		// sin first
		izRe = -im;
		izIm = re;
		scalar = Math.exp(izRe);
		temp1Re = scalar * Math.cos(izIm);
		temp1Im = scalar * Math.sin(izIm);
		scalar = Math.exp(-izRe);
		temp2Re = scalar * Math.cos(-izIm);
		temp2Im = scalar * Math.sin(-izIm);
		temp1Re -= temp2Re;
		temp1Im -= temp2Im;
		sinResult = new Complex(0.5 * temp1Im, -0.5 * temp1Re);

		// cos second
		izRe = -im;
		izIm = re;
		scalar = Math.exp(izRe);
		temp1Re = scalar * Math.cos(izIm);
		temp1Im = scalar * Math.sin(izIm);
		scalar = Math.exp(-izRe);
		temp2Re = scalar * Math.cos(-izIm);
		temp2Im = scalar * Math.sin(-izIm);
		temp1Re += temp2Re;
		temp1Im += temp2Im;
		cosResult = new Complex(0.5 * temp1Re, 0.5 * temp1Im);

		// return result
		return sinResult.div(cosResult);
	}

	/** arcsin */
	public Complex asin() {
		double tempRe;
		double tempIm;
		Complex result;

		// sqrt(1 - z^2)
		tempRe = 1 - (re * re - im * im);
		tempIm = 0 - (re * im + im * re);
		result = new Complex(tempRe, tempIm);
		result = result.sqrt();
		// log(iz+result)
		result.re -= im;
		result.im += re;
		tempRe = Math.log(result.abs());
		tempIm = result.arg();
		// multiply the log by -i
		result.re = tempIm;
		result.im = -tempRe;
		return result;
	}

	/** arccos using the log form which is correct */
	public Complex acos() {
		double tempRe;
		double tempIm;
		Complex result;

		// sqrt(1 - z^2)
		tempRe = 1 - (re * re - im * im);
		tempIm = 0 - (re * im + im * re);
		result = new Complex(tempRe, tempIm);
		result = result.sqrt();
		// iresult
		tempRe = -result.im;
		tempIm = result.re;
		// log(z+iresult)
		result.re = re + tempRe;
		result.im = im + tempIm;
		tempRe = Math.log(result.abs());
		tempIm = result.arg();
		// multiply the log by -i
		result.re = tempIm;
		result.im = -tempRe;
		return result;
	}

	/**
	 * arctan using the log form
	 * 
	 */
	public Complex atan() {
		double tempRe;
		double tempIm;
		Complex result;

		// i - z
		result = new Complex(-re, 1 - im);
		// (i - z)/(i + z)
		tempRe = re;
		tempIm = 1 + im;
		result = result.div(new Complex(tempRe, tempIm));
		// log(result)
		tempRe = Math.log(result.abs());
		tempIm = result.arg();
		// calculate -i.0.5.result
		result.re = 0.5 * tempIm;
		result.im = -0.5 * tempRe;
		return result;
	}

	/** sinh */
	public Complex sinh() {
		double scalar;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;

		// temp1 = exp(z)
		scalar = Math.exp(re);
		temp1Re = scalar * Math.cos(im);
		temp1Im = scalar * Math.sin(im);
		// exp(-z)
		scalar = Math.exp(-re);
		temp2Re = scalar * Math.cos(-im);
		temp2Im = scalar * Math.sin(-im);
		// sinh = 0.5 * temp
		temp1Re -= temp2Re;
		temp1Im -= temp2Im;

		return new Complex(0.5 * temp1Re, 0.5 * temp1Im);
	}

	/** cosh */
	public Complex cosh() {
		// see sinh : 0.5 ( exp(z) + exp(-z) )
		double scalar;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;

		scalar = Math.exp(re);
		temp1Re = scalar * Math.cos(im);
		temp1Im = scalar * Math.sin(im);
		scalar = Math.exp(-re);
		temp2Re = scalar * Math.cos(-im);
		temp2Im = scalar * Math.sin(-im);
		temp1Re += temp2Re;
		temp1Im += temp2Im;
		return new Complex(0.5 * temp1Re, 0.5 * temp1Im);
	}

	/** tanh = sinh/cosh */
	public Complex tanh() {
		double scalar;
		double temp1Re;
		double temp1Im;
		double temp2Re;
		double temp2Im;
		Complex sinRes;
		Complex cosRes;

		// SINH
		// temp1 = exp(z)
		scalar = Math.exp(re);
		temp1Re = scalar * Math.cos(im);
		temp1Im = scalar * Math.sin(im);
		// exp(-z)
		scalar = Math.exp(-re);
		temp2Re = scalar * Math.cos(-im);
		temp2Im = scalar * Math.sin(-im);
		// sinh = 0.5 * temp
		temp1Re -= temp2Re;
		temp1Im -= temp2Im;
		sinRes = new Complex(0.5 * temp1Re, 0.5 * temp1Im);

		// COSH
		// temp1 = exp(z)
		scalar = Math.exp(re);
		temp1Re = scalar * Math.cos(im);
		temp1Im = scalar * Math.sin(im);
		// exp(-z)
		scalar = Math.exp(-re);
		temp2Re = scalar * Math.cos(-im);
		temp2Im = scalar * Math.sin(-im);
		// cosh = 0.5 * temp
		temp1Re += temp2Re;
		temp1Im += temp2Im;
		cosRes = new Complex(0.5 * temp1Re, 0.5 * temp1Im);

		// sinh/cosh
		return sinRes.div(cosRes);
	}

	/** arcsinh */
	public Complex asinh() {
		Complex result;
		double temp;

		// sqrt(z^2+1)
		result = new Complex(re * re - im * im + 1, re * im + im * re);
		result = result.sqrt();
		// log (z + result)
		result.re += re;
		result.im += im;
		temp = result.arg();
		result.re = Math.log(result.abs());
		result.im = temp;
		return result;
	}

	/** arccosh */
	public Complex acosh() {
		Complex result;
		double temp;

		// sqrt(z^2-1)
		result = new Complex(re * re - im * im - 1, re * im + im * re);
		result = result.sqrt();
		// log (z + result)
		result.re += re;
		result.im += im;
		temp = result.arg();
		result.re = Math.log(result.abs());
		result.im = temp;
		return result;
	}

	/** arctanh */
	public Complex atanh() {
		double tempRe;
		double tempIm;
		Complex result;

		// (1+z)/(1-z)
		result = new Complex(1 + re, im);
		tempRe = 1 - re;
		tempIm = -im;
		result = result.div(new Complex(tempRe, tempIm));
		// 0.5*log(result)
		tempRe = Math.log(result.abs());
		tempIm = result.arg();
		result.re = 0.5 * tempRe;
		result.im = 0.5 * tempIm;
		return result;
	}

	/**
	 * Gets the complex number from polar coordinates.
	 *
	 * @param r module
	 * @param theta argument in radians
	 * @return the complex number
	 */
	public static Complex polarValueOf(Number r, Number theta) {
		double rad = r.doubleValue();
		double ang = theta.doubleValue();
		return new Complex(rad * Math.cos(ang), rad * Math.sin(ang));
	}

	/* Converters. */
	/** Convert to a double (returning the real part) */
	public double doubleValue() {
		return re;
	}

	/** Convert to a float (returning the real part) */
	public float floatValue() {
		return (float) re;
	}

	/** Convert to an integer (returning the real part) */
	public int intValue() {
		// The cast truncates toward zero, maps NaN to 0 and saturates at the int range.
		return (int) re;
	}

	/** Convert to a long (returning the real part) */
	public long longValue() {
		return (long) re;
	}

	/** Constant zero */
	public static final Complex ZERO = new NonPropagatingImmutableComplex(0.0);

	/** Constant one */
	public static final Complex ONE = new NonPropagatingImmutableComplex(1.0);

	/** Constant minus one */
	public static final Complex MINUS_ONE = new NonPropagatingImmutableComplex(-1.0);

	/** Imaginary one */
	public static final Complex I = new NonPropagatingImmutableComplex(0.0, 1.0);
	
	/** Constant minus i */
	public static final Complex MINUS_I = new NonPropagatingImmutableComplex(0.0, -1.0);

}
