/*
 * Supplies the element-level arithmetic that GenericMatrixField needs for matrices of Complex
 * values. Each per-element hook it overrides calls the matching Complex operation. Zero and one
 * come from the Complex constants, and the factory is passed to the parent unchanged. Integer
 * conversion succeeds only for values whose real part is whole and whose imaginary part is zero.
 */
package com.brarovel.extensions.matrix.complexmat;

import com.brarovel.extensions.matrix.genericmat.GenericMatrixField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.standard.Complex;

/**
 * A matrix field to create matrices composed of Java complex numbers.
 * This is used to ensure all operations respect the complex type.
 *
 */
public final class ComplexMatrixField extends GenericMatrixField<Complex> {

  
  private static final long serialVersionUID = 330L;

  public ComplexMatrixField(ComplexMatrixFactory factory) {
    super(factory);
  }

  @Override
  protected Complex addEle(Complex a, Complex b) {
    return a.add(b);
  }

  @Override
  protected Complex divEle(Complex a, Complex b) {
    return a.div(b);
  }

  @Override
  protected Complex mulEle(Complex a, Complex b) {
    return a.mul(b);
  }

  @Override
  protected Complex negEle(Complex a) {
    return a.neg();
  }

  @Override
  protected Complex subEle(Complex a, Complex b) {
    return a.sub(b);
  }

  @Override
  protected Boolean eqEle(Complex a, Complex b) {
    return a.eq(b);
  }

  @Override
  protected Boolean neEle(Complex a, Complex b) {
    // Inequality is the negation of Complex.eq, so it always agrees with eqEle for the same pair.
    return !a.eq(b);
  }

  @Override
  protected Complex modEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Complex powEle(Complex a, Complex b) {
    return a.power(b);
  }

  @Override
  protected Boolean ltEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean leEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean gtEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean geEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean andEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean orEle(Complex a, Complex b) {
    return null;
  }

  @Override
  protected Boolean notEle(Complex a) {
    return null;
  }

  @Override
  protected Complex calcSize(Complex a) {
    // The size is the squared modulus wrapped as a Complex with zero imaginary part, so 3+4i gives
    // 25.
    return new Complex(a.abs2());
  }

  @Override
  protected boolean cmpSize(Complex a, Complex b) {
    // Only the real parts are compared. For values produced by calcSize, whose imaginary parts are
    // zero, this compares squared moduli: 25 against 2 gives true.
    return a.re()>b.re();
  }

  @Override
  public Complex getZero() {
    return Complex.ZERO;
  }

  @Override
  public Complex getOne() {
    return Complex.ONE;
  }

  @Override
  public Integer convertToInt(Object a) {
    // Any non-Complex input falls through to null. The cast truncates toward zero, so the equality
    // test accepts only whole real parts: 3+0i gives 3, while 3.5 and 3+1i give null. Values
    // beyond int range saturate under the cast, fail the test and also give null.
    if( a instanceof Complex){
      Complex c = (Complex)a;
    double f = c.re();
    int i = (int)f;
    if( i==f && c.im()==0 )
      return i;
    }
    return null;
  }

  @Override
  public Object convertFromInt(Integer i) {
    return new Complex(i); 
  }

  @Override
  public void init(Jep jep) {
  }

  @Override
  public JepComponent getLightWeightInstance() {
    // init sets up no per-instance state, so the same instance is handed out as the lightweight
    // copy.
    return this;
  }


}
