/*
 * Draws a contour map of an expression in x and y into a pixel array: the expression is compiled
 * once into RpEval commands, and the value at each pixel is floored to an integer level. A pixel
 * whose four neighbours share its level gets a colour for that level, and any other pixel is
 * painted black, so the boundaries between levels show as lines. Three row buffers are rotated so
 * that each pixel row is evaluated only once. setExpression must succeed first, because paintCurve
 * and the mouse readout do nothing while commands is null.
 */
package com.brarovel.extexamples.applets;

import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JCheckBoxMenuItem;

public class ContourCanvas extends PixelCanvas {

	private static final long serialVersionUID = 330L;

	final protected Jep jep;
	protected RpEval rpe;

	protected Node expression = null;
	RpCommandList commands;

	protected final Variable xVar;
	protected final Variable yVar;
	/**
	 * Slots of x and y in the RpEval variable store, fetched again each time an expression
	 * compiles.
	 */
	private int xRef;
	private int yRef;

	boolean showValues = false;

	public ContourCanvas(Jep j, Variable x, Variable y) {
		super(50, 50, 0, 0);
		this.jep = j;
		xVar = x;
		yVar = y;
		rpe = new RpEval(jep);
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				CCmouseMoved(e);
			}
		});

		JCheckBoxMenuItem values = new JCheckBoxMenuItem("Show values", showValues);
		popup.add(values);
		values.addItemListener(e -> {
			int state = e.getStateChange();
			if (state == ItemEvent.SELECTED) showValues = true;
			if (state == ItemEvent.DESELECTED) showValues = false;
		});

		resized();
	}

	public void setExpression(Node e) {
		if (e != null) {
			this.expression = e;
			try {
				// The variable references are taken after compiling, from the same RpEval that
				// holds the commands.
				commands = rpe.compile(e);
				xRef = rpe.getVarRef(xVar);
				yRef = rpe.getVarRef(yVar);
				paintCurve(this.getGraphics());
			} catch (JepException e1) {
				e1.printStackTrace();
				// A failed compile clears commands, so painting and the mouse readout stop instead
				// of using an old command list.
				commands = null;
			}
		}
	}

	private double getFValue(double xValue, double yValue) {

		double res;
		// Values go straight into the slots found in setExpression, so that call must have
		// succeeded before this one.
		rpe.setVarValue(xRef, xValue);
		rpe.setVarValue(yRef, yValue);
		try {
			res = rpe.evaluate(commands);
		} catch (EvaluationException e) {
			// An evaluation error gives NaN; getLevel floors it, and the int cast turns NaN into
			// 0, so such points fall on level 0.
			res = Double.NaN;
		}
		return res;

	}

	int getLevel(double z) {
		// Level bands are one unit wide: 2.7 gives 2 and -0.3 gives -1.
		return (int) Math.floor(z);
	}

	final int p0rgb = Color.magenta.getRGB();
	final int n0rgb = Color.cyan.getRGB();

	int getRgb(int level) {
		// Shades repeat every 16 levels: the level mod 16 is shifted into the green byte of
		// magenta for non-negative levels, or into the red byte of cyan for negative ones. For
		// example, level 3 adds 3<<12 = 0x3000; neither byte starts with any value, so the
		// addition never carries into another byte.
		if (level >= 0) return p0rgb + ((level % 16) << 12);
		else return n0rgb + ((-level % 16) << 20);
	}

	@Override
	protected void paintCurve(int[] pixels) {
		long startn = System.nanoTime();
		long startm = System.currentTimeMillis();
		if (pixels == null) System.out.println("\nx\ty\txScreen\tyScreen\t" + System.currentTimeMillis());
		if (expression == null) return;
		if (commands == null) return;
		int[] lastRow = new int[dimensions.width];
		int[] curRow = new int[dimensions.width];
		int[] nextRow = new int[dimensions.width];
		double resMOne, resNext, resZero;

		// Rows -1 and 0 are evaluated first, so the loop below always has a north row and a
		// current row; row -1 lies just above the canvas.
		double yZero = yRelative(0);
		double yMOne = yRelative(-1);
		for (int xAbsolute = 0; xAbsolute < dimensions.width; xAbsolute++) {
			double xRelative = xRelative(xAbsolute);
			resMOne = getFValue(xRelative, yMOne);
			lastRow[xAbsolute] = getLevel(resMOne);

			resZero = getFValue(xRelative, yZero);
			curRow[xAbsolute] = getLevel(resZero);
		}

		final int blackRGB = Color.black.getRGB();
		int index = 0;
		for (int yAbsolute = 0; yAbsolute < dimensions.height; yAbsolute++) {
			double yNext = yRelative(yAbsolute + 1);
			for (int xAbsolute = 0; xAbsolute < dimensions.width; xAbsolute++) {
				double xRelative = xRelative(xAbsolute);
				resNext = getFValue(xRelative, yNext);
				int south = getLevel(resNext);
				nextRow[xAbsolute] = south;
				int north = lastRow[xAbsolute];
				// At the left and right edges the missing neighbour counts as level 0, so an edge
				// pixel at any other level is drawn black.
				int east = (xAbsolute > 0) ? curRow[xAbsolute - 1] : 0;
				int west = (xAbsolute < dimensions.width - 1) ? curRow[xAbsolute + 1] : 0;

				int cen = curRow[xAbsolute];

				// count neighbours lying on a different level; any difference marks a contour line
				int nPos = 0;
				nPos += (south == cen) ? 0 : 1;
				nPos += (north == cen) ? 0 : 1;
				nPos += (east == cen) ? 0 : 1;
				nPos += (west == cen) ? 0 : 1;

				if (pixels != null) {
					if (nPos == 0) {
						int rgb = getRgb(cen);
						pixels[index] = rgb;
					}
					else pixels[index] = blackRGB;
				}
				index++;
			}
			// Rotates the buffers: current becomes north, next becomes current, and the old north
			// array is reused for the next row.
			int temp[] = lastRow;
			lastRow = curRow;
			curRow = nextRow;
			nextRow = temp;
		}

		long endm = System.currentTimeMillis();
		long endn = System.nanoTime();
		// Average nanoseconds per pixel; for example, 240000 pixels taking 120000000 ns gives 500
		// ns.
		long elp = (endn - startn) / ((long) dimensions.height * dimensions.width);
		System.out.println("Total time " + (endm - startm) + "ms, " + elp + "ns/point.");

	}

	public void CCmouseMoved(MouseEvent e) {
		// Does nothing unless Show values is checked and an expression has compiled.
		if (!showValues || commands == null) return;
		int x = e.getX();
		int y = e.getY();
		double xr = xRelative(x);
		double yr = yRelative(y);
		double val = getFValue(xr, yr);

		// The readout is drawn directly onto a white box in the top-left corner, sized to the
		// text, rather than through paint.
		String msg = String.format(" f(%3.3g,%3.3g)=%3.3g   ", xr, yr, val);
		Graphics g = this.getGraphics();
		FontMetrics fm = g.getFontMetrics();
		int wid = fm.stringWidth(msg);
		int high = fm.getHeight();
		g.setColor(Color.white);

		g.fillRect(0, 0, wid, high);
		g.setFont(labelFont);
		g.setColor(labelColor);
		g.drawString(msg, 0, fm.getAscent());
		g.dispose();

	}

	@Override
	protected long getNumPts() {
		return (long) (dimensions.getWidth() * dimensions.getHeight());
	}
}
