package com.brarovel.jepexamples.applets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A JComponent on which graphs are plotted: holds the scale and the position of the origin,
 * converts between world (relative) and screen (absolute) coordinates, and paints the axes,
 * the grid and their labels around the curve painted by the subclass.
 * <p>
 * Controls: dragging with the left mouse button moves the graph; the keys + and - zoom in and
 * out about the centre; the arrow keys move the graph; the popup menu (right button) holds
 * "Dump values", "Reset view" and any items the subclass adds.
 * Click on the canvas first so that it receives the keys.
 */
public abstract class AbstractCanvas extends JComponent implements KeyListener {
	private static final long serialVersionUID = 330L;

	/** Smallest distance in pixels between grid lines. */
	private static final int MIN_GRID_SPACING = 40;

	/** Scale in pixels per unit, as given to the constructor. */
	private final double initScaleX, initScaleY;
	/** Origin offset, as given to the constructor. */
	private final int initOffsetX, initOffsetY;
	/** Scale in pixels per unit. */
	private double scaleX, scaleY;
	/** Position of the origin in pixels relative to the centre of the component. */
	private int offsetX, offsetY;

	/** Mouse position at the last drag event. */
	private int lastMouseX, lastMouseY;

	/** The current size of the component. */
	protected Dimension dimensions = new Dimension(0, 0);
	/** The popup menu; subclasses may add items. */
	protected JPopupMenu popup = new JPopupMenu();
	/** Font and colour of the labels. */
	protected Font labelFont = new Font("SansSerif", Font.PLAIN, 10);
	protected Color labelColor = Color.darkGray;

	/**
	 * @param sx pixels per unit along x
	 * @param sy pixels per unit along y
	 * @param offx horizontal offset of the origin from the centre, in pixels
	 * @param offy vertical offset of the origin from the centre, in pixels
	 */
	public AbstractCanvas(double sx, double sy, int offx, int offy) {
		initScaleX = scaleX = sx;
		initScaleY = scaleY = sy;
		initOffsetX = offsetX = offx;
		initOffsetY = offsetY = offy;
		setBackground(Color.white);
		setFocusable(true);
		addKeyListener(this);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				dimensions = getSize();
				resized();
				repaint();
			}
		});

		MouseAdapter ma = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				lastMouseX = e.getX();
				lastMouseY = e.getY();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e)) return;
				offsetX += e.getX() - lastMouseX;
				offsetY += e.getY() - lastMouseY;
				lastMouseX = e.getX();
				lastMouseY = e.getY();
				rescaled();
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);

		JMenuItem dumpItem = new JMenuItem("Dump values");
		dumpItem.addActionListener(e -> dump());
		popup.add(dumpItem);
		JMenuItem resetItem = new JMenuItem("Reset view");
		resetItem.addActionListener(e -> {
			scaleX = initScaleX;
			scaleY = initScaleY;
			offsetX = initOffsetX;
			offsetY = initOffsetY;
			rescaled();
		});
		popup.add(resetItem);
		setComponentPopupMenu(popup);
	}

	/** Screen x of a world x. */
	protected int xAbsolute(double x) {
		return (int) Math.floor(dimensions.width / 2.0 + offsetX + x * scaleX + 0.5);
	}

	/** Screen y of a world y; screen y grows downwards. */
	protected int yAbsolute(double y) {
		return (int) Math.floor(dimensions.height / 2.0 + offsetY - y * scaleY + 0.5);
	}

	/** World x of a screen x. */
	protected double xRelative(int x) {
		return (x - dimensions.width / 2.0 - offsetX) / scaleX;
	}

	/** World y of a screen y. */
	protected double yRelative(int y) {
		return (dimensions.height / 2.0 + offsetY - y) / scaleY;
	}

	/**
	 * Paints the curve.
	 * @param g the graphics context, or null to print the values instead (see {@link #dump()})
	 */
	protected abstract void paintCurve(Graphics g);

	/**
	 * The number of points computed by the last paintCurve, used to give the time per point.
	 */
	protected abstract long getNumPts();

	/** Called when the component changes size; {@link #dimensions} holds the new size. */
	protected void resized() {
	}

	/** Called when the scale or the origin changes. */
	protected void rescaled() {
		repaint();
	}

	/** Prints the values of the curve to System.out. */
	public void dump() {
		paintCurve(null);
	}

	/** Distance in world units between grid lines for a scale. */
	private static double gridStep(double scale) {
		double step = Math.pow(10, Math.floor(Math.log10(MIN_GRID_SPACING / scale)));
		if (step * scale < MIN_GRID_SPACING) step *= 2;
		if (step * scale < MIN_GRID_SPACING) step *= 2.5;
		if (step * scale < MIN_GRID_SPACING) step *= 2;
		return step;
	}

	/** Text of a grid value: 2, -0.5, 0.25. */
	private static String label(long k, double step) {
		int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)) + 1);
		return new BigDecimal(k * step).setScale(decimals, RoundingMode.HALF_UP)
				.stripTrailingZeros().toPlainString();
	}

	/** Paints the x and y axes where they are in view. */
	protected void paintAxes(Graphics g) {
		g.setColor(Color.black);
		int x0 = xAbsolute(0.0);
		int y0 = yAbsolute(0.0);
		if (y0 >= 0 && y0 < dimensions.height) g.drawLine(0, y0, dimensions.width, y0);
		if (x0 >= 0 && x0 < dimensions.width) g.drawLine(x0, 0, x0, dimensions.height);
	}

	/**
	 * Paints tick marks and their values along the axes; an axis out of view has its values
	 * along the nearest edge.
	 */
	protected void paintScale(Graphics g) {
		g.setFont(labelFont);
		FontMetrics fm = g.getFontMetrics();
		int y0 = Math.max(0, Math.min(dimensions.height - fm.getHeight(), yAbsolute(0.0)));
		int x0 = Math.max(0, Math.min(dimensions.width - 4, xAbsolute(0.0)));

		double xStep = gridStep(scaleX);
		long kmin = (long) Math.ceil(xRelative(0) / xStep);
		long kmax = (long) Math.floor(xRelative(dimensions.width) / xStep);
		for (long k = kmin; k <= kmax; ++k) {
			if (k == 0) continue;
			int x = xAbsolute(k * xStep);
			g.setColor(Color.black);
			g.drawLine(x, y0 - 3, x, y0 + 3);
			g.setColor(labelColor);
			String s = label(k, xStep);
			g.drawString(s, x - fm.stringWidth(s) / 2, y0 + 4 + fm.getAscent());
		}

		double yStep = gridStep(scaleY);
		kmin = (long) Math.ceil(yRelative(dimensions.height) / yStep);
		kmax = (long) Math.floor(yRelative(0) / yStep);
		for (long k = kmin; k <= kmax; ++k) {
			if (k == 0) continue;
			int y = yAbsolute(k * yStep);
			g.setColor(Color.black);
			g.drawLine(x0 - 3, y, x0 + 3, y);
			g.setColor(labelColor);
			String s = label(k, yStep);
			int x = x0 + 5;
			if (x + fm.stringWidth(s) > dimensions.width) x = x0 - 5 - fm.stringWidth(s);
			g.drawString(s, x, y + fm.getAscent() / 2);
		}
	}

	/** Paints light grid lines, leaving the axes. */
	protected void paintGrid(Graphics g) {
		g.setColor(new Color(220, 220, 220));
		double xStep = gridStep(scaleX);
		long kmin = (long) Math.ceil(xRelative(0) / xStep);
		long kmax = (long) Math.floor(xRelative(dimensions.width) / xStep);
		for (long k = kmin; k <= kmax; ++k) {
			if (k == 0) continue;
			int x = xAbsolute(k * xStep);
			g.drawLine(x, 0, x, dimensions.height);
		}
		double yStep = gridStep(scaleY);
		kmin = (long) Math.ceil(yRelative(dimensions.height) / yStep);
		kmax = (long) Math.floor(yRelative(0) / yStep);
		for (long k = kmin; k <= kmax; ++k) {
			if (k == 0) continue;
			int y = yAbsolute(k * yStep);
			g.drawLine(0, y, dimensions.width, y);
		}
	}

	/**
	 * Paints the time taken by paintCurve, in total and per point, in the bottom left corner.
	 * @param tStart System.nanoTime() before painting the curve
	 * @param tEnd System.nanoTime() after painting the curve
	 */
	protected void paintTime(Graphics g, long tStart, long tEnd) {
		long n = getNumPts();
		long ns = tEnd - tStart;
		String msg = (ns / 1000000) + " ms";
		if (n > 0) msg += ", " + (ns / n) + " ns/point";
		g.setFont(labelFont);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.white);
		g.fillRect(0, dimensions.height - fm.getHeight() - 2, fm.stringWidth(msg) + 4, fm.getHeight() + 2);
		g.setColor(labelColor);
		g.drawString(msg, 2, dimensions.height - fm.getDescent() - 1);
	}

	/**
	 * Paints the background, grid, axes and scale, then the curve and the time it took.
	 */
	@Override
	public void paint(Graphics g) {
		dimensions = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, dimensions.width, dimensions.height);
		paintGrid(g);
		paintAxes(g);
		paintScale(g);
		long tStart = System.nanoTime();
		paintCurve(g);
		long tEnd = System.nanoTime();
		paintTime(g, tStart, tEnd);
	}

	/** The keys + and - zoom in and out about the centre. */
	@Override
	public void keyTyped(KeyEvent e) {
		char c = e.getKeyChar();
		if (c == '+' || c == '=') zoom(2.0);
		else if (c == '-' || c == '_') zoom(0.5);
	}

	/** The arrow keys move the graph by a tenth of the view. */
	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT: offsetX -= dimensions.width / 10; break;
		case KeyEvent.VK_RIGHT: offsetX += dimensions.width / 10; break;
		case KeyEvent.VK_UP: offsetY -= dimensions.height / 10; break;
		case KeyEvent.VK_DOWN: offsetY += dimensions.height / 10; break;
		default: return;
		}
		rescaled();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/** Multiplies the scale by factor, keeping the point at the centre in place. */
	private void zoom(double factor) {
		scaleX *= factor;
		scaleY *= factor;
		offsetX = (int) Math.round(offsetX * factor);
		offsetY = (int) Math.round(offsetY * factor);
		rescaled();
	}
}
