/*
 * Plots a complex-valued expression in z as a family of curves: for five radii just below rVal and
 * t stepped evenly from tMin to tMax, z is set to the polar value (r, t), the expression is
 * evaluated, and the real and imaginary parts of the result become a point's x and y. Consecutive
 * valid points are joined by lines, and a failed or NaN result breaks the curve. A null Graphics
 * passed to paintCurve, as dump does, prints a table of t, values and screen coordinates instead
 * of drawing.
 */
package com.brarovel.extexamples.applets;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jepexamples.applets.AbstractCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBoxMenuItem;

public class ComplexCanvas extends AbstractCanvas {

	private static final long serialVersionUID = 330L;

	final protected Jep jep;
	protected Node zExpression = null;
	protected final Variable z;

	double tMin, tMax;
	int tSteps;

	boolean showPoints = false;
	double rVal;

	public ComplexCanvas(Jep jep, Variable z, double rVal, double min, double max, int steps) {
		super(50, 50, 0, 0);
		this.jep = jep;
		this.z = z;
		this.rVal = rVal;
		tMin = min;
		tMax = max;
		tSteps = steps;

		// Toggling this item only changes the flag; the new setting shows on the next repaint.
		JCheckBoxMenuItem points = new JCheckBoxMenuItem("Show points", showPoints);
		popup.add(points);
		points.addItemListener(e -> {
			int state = e.getStateChange();
			if (state == ItemEvent.SELECTED) showPoints = true;
			if (state == ItemEvent.DESELECTED) showPoints = false;
		});
	}

	public Node getZExpression() {
		return zExpression;
	}

	public void setZExpression(Node zExpr) {
		// A null expression is ignored, so the previous curve stays in place.
		if (zExpr != null) this.zExpression = zExpr;
	}

	public double getTMin() {
		return tMin;
	}

	public double getTMax() {
		return tMax;
	}

	public int getTSteps() {
		return tSteps;
	}

	public double getrVal() {
		return rVal;
	}

	public void setrVal(double rVal) {
		this.rVal = rVal;
	}


	/**
	 * With steps of 0 the step formula divides 0.0 by 0, so every sampled t becomes NaN.
	 */
	public void setRange(double min, double max, int steps) {
		tMin = min;
		tMax = max;
		tSteps = steps;
		repaint();
	}

	/**
	 * Returned in place of a result when evaluation fails, so paintCurve sees NaN parts and treats
	 * the point as a gap.
	 */
	final Complex CNaN = new Complex(Double.NaN);
	
	protected Complex getFValue(double rValue, double tValue) {
		
		try {
			// z gets modulus rValue and argument tValue; the cast below expects the expression to
			// yield a Complex.
			z.setValue(Complex.polarValueOf(rValue, tValue));
			return (Complex) jep.evaluate(zExpression);
		} catch (JepException e) {
		}
		return CNaN;
	}

	@Override
	protected void paintCurve(Graphics g) {

		if (g == null) System.out.println("\nt\tx\ty\tscreen x\tscreen y");
		if (zExpression == null) return;

		int lastX = 0;
		int xAbsolute = 0;
		int lastY = 0;
		int yAbsolute = 0;

		boolean firstpoint;
		if (g != null) g.setColor(Color.black);
		// j runs from -5 to -1, giving radii rVal-1.0, -0.8, -0.6, -0.4 and -0.2; for example,
		// rVal 2 gives 1.0 up to 1.8. The hue 0.5+0.2j gives each radius its own dark colour.
		for (int j = -5; j <= -1; j++) {
			double r = rVal + j / 5.0;
			if (g != null) {
				g.setColor(Color.getHSBColor((float) (0.5 + 0.2 * j), 0.9f, 0.2f));
			}
			firstpoint = true;
			for (int i = 0; i <= tSteps; i++) {
				// Example: tMin 0, tMax 6.28 and tSteps 100 give t = 0, 0.0628, … 6.28, which is
				// tSteps+1 samples including both ends.
				double tVal = (tMin + (tMax - tMin) * i / tSteps);
				Complex zRelative = getFValue(r, tVal);
				double xRelative = zRelative.re();
				double yRelative = zRelative.im();
				if (!Double.isNaN(xRelative) && !Double.isNaN(yRelative)) {
					xAbsolute = xAbsolute(xRelative);
					yAbsolute = yAbsolute(yRelative);
					if (g == null) System.out.println(tVal + "\t" + xRelative + "\t" + yRelative + "\t" + xAbsolute + "\t" + yAbsolute);
					if (showPoints && g != null) g.fillOval(xAbsolute - 1, yAbsolute - 1, 3, 3);
					if (!firstpoint) {
						// The segment is skipped only when both ends lie beyond the same edge of
						// the canvas; other segments are drawn, and Graphics clips the parts
						// outside.
						if (((lastX >= 0) || (xAbsolute >= 0)) && ((lastX < dimensions.width) || (xAbsolute < dimensions.width))
						    && ((lastY >= 0) || (yAbsolute >= 0)) && ((lastY < dimensions.height) || (yAbsolute < dimensions.height))) {
							if (g != null) g.drawLine(lastX, lastY, xAbsolute, yAbsolute);
						}
					} else
						firstpoint = false;
					lastX = xAbsolute;
					lastY = yAbsolute;
				} else {
					if (g == null) System.out.println(tVal + "\t" + xRelative + "\t" + yRelative + "\t" + "NaN" + "\t" + "NaN");
					// A NaN point restarts the curve so that no line is drawn across the gap.
					firstpoint = true;
				}
			}
		}
	}

	@Override
	public void rescaled() {
		repaint();
	}

	@Override
	public void dump() {
		paintCurve(null);
	}

	@Override
	protected long getNumPts() {
		return tSteps;
	}

}
