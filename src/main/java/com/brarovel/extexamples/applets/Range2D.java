package com.brarovel.extexamples.applets;

/**
 * A rectangle [xmin,xmax] x [ymin,ymax] over which a {@link Bern2D} is defined.
 * The bounds need not be ordered: ymin may be larger than ymax when the range comes from screen
 * coordinates, where y grows downwards.
 */
public class Range2D {
	final double xmin;
	final double xmax;
	final double ymin;
	final double ymax;

	public Range2D(double xmin, double xmax, double ymin, double ymax) {
		this.xmin = xmin;
		this.xmax = xmax;
		this.ymin = ymin;
		this.ymax = ymax;
	}
}
