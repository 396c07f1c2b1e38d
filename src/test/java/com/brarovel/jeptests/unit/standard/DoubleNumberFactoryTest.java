/*
 * Checks which Java number types a DoubleNumberFactory returns. Strings, booleans and primitive
 * numbers are expected to come back as Double, a boxed Integer stays Integer, and a Complex is
 * rejected with ParseException. Each test gets a fresh factory from setUp, so no state carries
 * between tests.
 */
package com.brarovel.jeptests.unit.standard;

import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class DoubleNumberFactoryTest {

	/**
	 * Recreated before every test by setUp, and typed as the NumberFactory interface so the tests
	 * go through its methods.
	 */
	NumberFactory nf;
	
	@BeforeEach
	public void setUp() throws Exception {
		nf = new DoubleNumberFactory();
	}

	@Test
	public void testCreateNumberString() throws ParseException {
		Assertions.assertInstanceOf(Double.class, nf.createNumber("0"));
	}
	@Test
	public void testCreateNumber_double() throws ParseException {
		Double dvalue = 0.0;
		Assertions.assertInstanceOf(Double.class, nf.createNumber(dvalue));
	}
	
	@Test
	public void testCreateNumber_Integer_gives_Integer() throws ParseException {
		// A boxed Integer variable is expected back unchanged as Integer, whereas
		// testCreateNumber_int passes an int literal and expects a Double, so the argument's
		// static type matters here.
		Integer dvalue = 0;
		Assertions.assertInstanceOf(Integer.class, nf.createNumber(dvalue));
	}

	@Test
	public void testCreateNumber_Double_gives_Double() throws ParseException {
		Double dvalue = 0.0;
		Assertions.assertInstanceOf(Double.class, nf.createNumber(dvalue));
	}

	@Test
	public void testCreateNumberBoolean() throws ParseException {
		// The boolean true is expected to be converted to a Double rather than stay a Boolean.
		Assertions.assertInstanceOf(Double.class, nf.createNumber(true));
	}
	
	@Test
	public void testCreateNumber_float() throws ParseException {
		Assertions.assertInstanceOf(Double.class, nf.createNumber(0.0f));
	}
	@Test
	public void testCreateNumber_int() throws ParseException {
		Assertions.assertInstanceOf(Double.class, nf.createNumber(0));
	}
	@Test
	public void testCreateNumber_short() throws ParseException {
		Assertions.assertInstanceOf(Double.class, nf.createNumber((short) 0));
	}
	@Test
	public void testCreateNumber_long() throws ParseException {
		Assertions.assertInstanceOf(Double.class, nf.createNumber(0l));
	}

	@Test
	public void testCreateNumber_Complex_throws_exception() {
		Complex value = Complex.ZERO;
		// A Complex argument must be rejected with ParseException, not converted or returned.
		Assertions.assertThrows(ParseException.class, () -> nf.createNumber(value));
	}

	@Test
	public void testGetMinusOne() {
		Assertions.assertInstanceOf(Double.class, nf.getMinusOne());
	}

	@Test
	public void testGetOne() {
		Assertions.assertInstanceOf(Double.class, nf.getOne());
	}

	@Test
	public void testGetTwo() {
		Assertions.assertInstanceOf(Double.class, nf.getTwo());
	}

	@Test
	public void testGetZero() {
		Assertions.assertInstanceOf(Double.class, nf.getZero());
	}

	@Test
	public void testGetLightWeightInstance() {
		JepComponent cmp = nf.getLightWeightInstance();
		// assertSame rather than equality: the factory is expected to hand back itself as its
		// lightweight instance.
		Assertions.assertSame(nf, cmp);
	}

}
