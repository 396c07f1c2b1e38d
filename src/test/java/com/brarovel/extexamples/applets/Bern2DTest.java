package com.brarovel.extexamples.applets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.brarovel.jep.JepException;

/**
 * Bernstein subdivision of x^2+y^2-1 over [-2,2]x[-2,2], as ImplicitCanvas uses it.
 */
public class Bern2DTest {

	@Test
	public void testCircleCells() throws JepException {
		// co[i][j] is the coefficient of y^i x^j
		double[][] co = { { -1, 0, 1 }, { 0, 0, 0 }, { 1, 0, 0 } };
		Bern2D b = Bern2D.fromPolyCoeffs(co, new Range2D(-2, 2, -2, 2));
		assertEquals(7.0, b.b[0][0], 1e-12); // value at the corner (-2,-2)
		assertEquals(0, b.allOneSign());
		Bern2D.QuadBern q = b.reduce();
		assertEquals(1, q.lb.reduce().lb.allOneSign()); // [-2,-1]x[-2,-1] is outside the circle
		assertEquals(0, q.rt.reduce().lb.allOneSign()); // [0,1]x[0,1] holds an arc
		assertEquals(-1, q.rt.reduce().lb.reduce().lb.allOneSign()); // [0,0.5]x[0,0.5] is inside
		assertEquals(0, Bern2D.zeroBern2D.allOneSign());
	}
}
