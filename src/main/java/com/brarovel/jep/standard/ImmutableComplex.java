package com.brarovel.jep.standard;

/** {@link Complex} type whose inherited modifying methods return complex
 *  values instead of modifying this value. These operations are not 
 * therefore allowed in an evaluation tree. Normal constructors create
 * this type. 
 * 
 */
public class ImmutableComplex extends Complex.NonPropagatingImmutableComplex {
	private static final long serialVersionUID = 400L;

	/** default constructor */
	public ImmutableComplex() {super();}
	/** copy constructor */
	public ImmutableComplex(Complex z) { super(z);}
	/** complex constructor */
	public ImmutableComplex(double x, double y) {super(x,y);}
	/** real number constructor */
	public ImmutableComplex(double x) {super(x);}
	/** Number constructor */
	public ImmutableComplex(Number x) { super(x); }
	
	
	/** Create complex value polar form rather than cartesian form.
	 * Same as {@code (r*cos(theta)) + i (r*sin(theta))}
	 * @param r modulus 
	 * @param theta argument
	 * @return the complex value
	 */
	public static ImmutableComplex polarValueOf(Number r, Number theta) {
		// A null r or theta throws NullPointerException here; any Number type is accepted but
		// reduced to double precision.
		double rad = r.doubleValue();
		double ang = theta.doubleValue();
		// Angles are in radians. For example, r=2 and theta=PI/2 give about (1.2e-16, 2.0),
		// because cos(PI/2) is not exactly zero in double arithmetic.
		return new ImmutableComplex(rad*Math.cos(ang),rad*Math.sin(ang));
	}
	
	// Reimplement methods that assign to 'this' so that they return new complex objects
	
	@Override
	public ImmutableComplex neg() { return new ImmutableComplex(super.neg()); }
	
	/** multiply by a real number, returns complex value */
	@Override
	public ImmutableComplex mul(double b) { return new ImmutableComplex(super.mul(b)); }
	/** add a complex number, returns complex value */
	@Override
	public ImmutableComplex add(Complex y) { return new ImmutableComplex(super.add(y));}
	/** subtract a complex number, returns complex value */
	@Override
	public ImmutableComplex sub(Complex y) { return new ImmutableComplex(super.sub(y));}

	/** Multiply by a complex number, returns complex value */
	@Override
	public ImmutableComplex mul(Complex y) { return new ImmutableComplex(super.mul(y));}
	
	/** divide by a complex number, returns complex value */
	@Override
	public ImmutableComplex div(Complex y) { return new ImmutableComplex(super.div(y));}
	
	/** reciprocal, returns 1/this */
	@Override
	public ImmutableComplex reciprocal() { return new ImmutableComplex(super.reciprocal()); }
	
	/** raise to an integer power, returns this^n.
	 * Uses multiplication, not trig functions
	 */
	@Override
	public ImmutableComplex power(int n) { return new ImmutableComplex(super.power(n));}
	
	/** raise the imaginary unit to a power.
	 * No multiplication used, definitve results.
	 */
	@Override
	public ImmutableComplex powerI(int k) { return new ImmutableComplex(super.powerI(k)); }
	
	/** Raise to an integer power.
	 * Same as {@code power(int)}.  See {@link #power(int)}
	 * @param n the power to raise to
	 * @return this^n
	 */
	@Override
	public ImmutableComplex fastPower(int n) { return new ImmutableComplex(super.fastPower(n)); }
	
	/** Raise to a power of a double (real number). returns this^x.
	 * Converts to polar form to get result.
	 */
	@Override
	public ImmutableComplex powerD(double x) { return new ImmutableComplex(super.powerD(x)); }
	
	/** Raise to a real power. returns this^x.
	 * Converts to polar form to get result.
	 */
	@Override
	public ImmutableComplex power(double x) { return new ImmutableComplex(super.power(x)); }
	
	/** Raise to a complex power, returns this^y.
	 * returns <code> e^(power*ln(this))</code>
	 * Uses log and exp functions to get result.
	 */
	@Override
	public ImmutableComplex power(Complex y) { return new ImmutableComplex(super.power(y)); }

	/** get complex conjugate */
	@Override
	public ImmutableComplex conj() { return new ImmutableComplex(super.conj()); }
	
	/** Natural logarithm.
	 * <code> ln(rho*e^(i*theta)) = ln(rho) + i(theta+2n*PI) </code>
	 * @return the complex natural logarithm, using the principle value of theta
	 */
	@Override
	public ImmutableComplex log() { return new ImmutableComplex(super.log()); }

	/**
	 * sqrt returns the square root of z.
	 * <UL>
	 * <LI> If z is infinite, the result is {@code Complex(INF,0)}.
	 * <LI> If z is 0, the result is {@code Complex(+-0,0)}.
	 * <LI> If not infinite or 0, the result is {@code exp(1/2 * complex.log(z))}
	 * </UL>
	 */
	@Override
	public ImmutableComplex sqrt() { return new ImmutableComplex(super.sqrt()); }
	/**  
	 * sin(i*x) = i*sin(x)
	 * sin(x+iy) = sin(x)*cosh(y) + i(cos(x)*sinh(y))   
	 */
	@Override
	public ImmutableComplex sin() { return new ImmutableComplex(super.sin()); }
	
	/** @return {@code cos(theta) = (exp(i*theta)+exp(-i*theta))/2} */
	@Override
	public ImmutableComplex cos() { return new ImmutableComplex(super.cos()); }
	

	/**
	 * Like every override in this class, the inherited result is wrapped in a new
	 * ImmutableComplex, so callers always get this type back and never a value they could alter in
	 * place.
	 */
	@Override
	public ImmutableComplex tan() { return new ImmutableComplex(super.tan()); }
	
	/** inverse sine.
	 * asin(z) = -i*ln(iz+(1-z^2)^(1/2))
	 **/
	@Override
	public ImmutableComplex asin() { return new ImmutableComplex(super.asin()); }
	
	/** inverse cosine.
	 * acos(z) = -i*ln(z+i*(1-z^2)^(1/2))
	 **/
	@Override
	public ImmutableComplex acos() { return new ImmutableComplex(super.acos()); }
	/** inverse tangent.
	 * atan(z) = (i/2)*ln((i+z)/(i-z))
	 **/
	@Override
	public ImmutableComplex atan() { return new ImmutableComplex(super.atan()); }
	
	
	
	/**
	 * The result is wrapped so the return type stays ImmutableComplex.
	 */
	@Override
	public ImmutableComplex sinh() { return new ImmutableComplex(super.sinh()); }

	/**
	 * The result is wrapped so the return type stays ImmutableComplex.
	 */
	@Override
	public ImmutableComplex cosh() { return new ImmutableComplex(super.cosh()); }

	/**
	 * The result is wrapped so the return type stays ImmutableComplex.
	 */
	@Override
	public ImmutableComplex tanh() { return new ImmutableComplex(super.tanh()); }

	/** inverse hyperbolic sine.
	 * asinh(z) = log(z+(1+z^2)^(1/2))
	 **/
	@Override
	public ImmutableComplex asinh() { return new ImmutableComplex(super.asinh()); }
	
	/** Inverse hyperbolic cosine.
	 * The slightly more complicated expression handles the symmetries of the complex plane better.
	 * acosh(z) = sign(z^*) *log(z+sqrt(z^2-1))
	 **/
	@Override
	public ImmutableComplex acosh() { return new ImmutableComplex(super.acosh()); }
	
	/** Inverse hyperbolic tangent.
	 * atanh(z) = 1/2 * log(1+z)/(1-z)
	 **/
	@Override
	public ImmutableComplex atanh() { return new ImmutableComplex(super.atanh()); }
	
	/** complex number zero (0) */ 
	public static final Complex U_ZERO = new ImmutableComplex(0.0);
	/** complex number one (1) */ 
	public static final Complex U_ONE = new ImmutableComplex(1.0);
	/** complex number minus one (-1) */ 
	public static final Complex U_MINUS_ONE = new ImmutableComplex(-1.0);
	/** complex number plus i */ 
	public static final Complex U_I = new ImmutableComplex(0.0,1.0);
	/** complex number minus i */ 
	public static final Complex U_MINUS_I = new ImmutableComplex(0.0,-1.0);
}
