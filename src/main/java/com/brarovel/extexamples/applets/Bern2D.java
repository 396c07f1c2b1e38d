package com.brarovel.extexamples.applets;

import com.brarovel.jep.JepException;

/**
 * A polynomial in x and y written in tensor-product Bernstein form over a rectangle.
 * With u and v running from 0 to 1 across the rectangle, the polynomial is
 * sum b[i][j] B(i,m)(v) B(j,n)(u), where B(k,n)(t) = binom(n,k) t^k (1-t)^(n-k).
 * <p>
 * The polynomial lies between the smallest and largest coefficient, so when all coefficients
 * have one sign it has no zero in the rectangle. {@link #reduce()} splits the rectangle into
 * four quarters by de Casteljau subdivision, giving ever closer bounds.
 */
public class Bern2D {
	/** b[i][j] is the coefficient of B(i,m)(v) B(j,n)(u): i runs with y, j with x. */
	final double[][] b;

	/** The four quarters of a Bern2D: left/right halves in x, bottom/top halves in y. */
	public static class QuadBern {
		/** u in [0,1/2], v in [0,1/2] */
		public final Bern2D lb;
		/** u in [1/2,1], v in [0,1/2] */
		public final Bern2D rb;
		/** u in [0,1/2], v in [1/2,1] */
		public final Bern2D lt;
		/** u in [1/2,1], v in [1/2,1] */
		public final Bern2D rt;

		public QuadBern(Bern2D lb, Bern2D rb, Bern2D lt, Bern2D rt) {
			this.lb = lb;
			this.rb = rb;
			this.lt = lt;
			this.rt = rt;
		}
	}

	/** The zero polynomial: its sign is never fixed, so every cell may hold the curve. */
	public static final Bern2D zeroBern2D = new Bern2D(new double[][] { { 0.0 } });

	Bern2D(double[][] b) {
		this.b = b;
	}

	/**
	 * Builds the Bernstein form of a polynomial over a range.
	 * @param co power-basis coefficients, co[i][j] being the coefficient of y^i x^j
	 *   (as given by PolynomialCreator.toDoubleArray(p, "y", "x"))
	 * @param r the range, u=0..1 running from r.xmin to r.xmax and v=0..1 from r.ymin to r.ymax
	 * @return the Bernstein form
	 */
	public static Bern2D fromPolyCoeffs(double[][] co, Range2D r) {
		int m = co.length;
		if (m == 0) return zeroBern2D;
		int n = 0;
		for (double[] row : co) n = Math.max(n, row.length);
		if (n == 0) return zeroBern2D;
		double[][] res = new double[m][n];
		// rows: substitute x = xmin + (xmax-xmin) u and convert each row to Bernstein form in u
		for (int i = 0; i < m; ++i) {
			double[] row = new double[n];
			System.arraycopy(co[i], 0, row, 0, co[i].length);
			res[i] = toBernstein(shift(row, r.xmin, r.xmax - r.xmin));
		}
		// columns: the same in y and v
		double[] col = new double[m];
		for (int j = 0; j < n; ++j) {
			for (int i = 0; i < m; ++i) col[i] = res[i][j];
			double[] bc = toBernstein(shift(col, r.ymin, r.ymax - r.ymin));
			for (int i = 0; i < m; ++i) res[i][j] = bc[i];
		}
		return new Bern2D(res);
	}

	/**
	 * The coefficients of p(a + h t) in powers of t, given those of p in powers of x.
	 */
	static double[] shift(double[] c, double a, double h) {
		int n = c.length;
		double[] res = c.clone();
		// Taylor shift by a (repeated synthetic division), then scale the k-th power by h^k
		for (int i = 0; i < n - 1; ++i)
			for (int k = n - 2; k >= i; --k)
				res[k] += a * res[k + 1];
		double hk = 1.0;
		for (int k = 0; k < n; ++k) {
			res[k] *= hk;
			hk *= h;
		}
		return res;
	}

	/**
	 * Converts power-basis coefficients on [0,1] to Bernstein coefficients of the same degree:
	 * b_i = sum_{k<=i} binom(i,k)/binom(n,k) c_k.
	 */
	static double[] toBernstein(double[] c) {
		int n = c.length - 1;
		double[] res = new double[n + 1];
		for (int i = 0; i <= n; ++i) {
			double sum = 0.0;
			for (int k = 0; k <= i; ++k)
				sum += binom(i, k) / binom(n, k) * c[k];
			res[i] = sum;
		}
		return res;
	}

	static double binom(int n, int k) {
		double res = 1.0;
		for (int i = 1; i <= k; ++i)
			res = res * (n - k + i) / i;
		return res;
	}

	/**
	 * The sign shared by all the coefficients.
	 * @return 1 if all are positive, -1 if all are negative, 0 otherwise (the polynomial may vanish)
	 */
	public short allOneSign() {
		boolean pos = true, neg = true;
		for (double[] row : b)
			for (double v : row) {
				if (!(v > 0)) pos = false;
				if (!(v < 0)) neg = false;
			}
		if (pos) return 1;
		if (neg) return -1;
		return 0;
	}

	/**
	 * Splits the polynomial at u=1/2 and v=1/2 into four quarters.
	 * @return the quarters, in the order lb, rb, lt, rt
	 * @throws JepException never in this implementation
	 */
	public QuadBern reduce() throws JepException {
		int m = b.length;
		int n = b[0].length;
		// split each row in u
		double[][] left = new double[m][];
		double[][] right = new double[m][];
		for (int i = 0; i < m; ++i) {
			double[][] lr = split(b[i]);
			left[i] = lr[0];
			right[i] = lr[1];
		}
		// split each column of both halves in v
		double[][] lb = new double[m][n], lt = new double[m][n];
		double[][] rb = new double[m][n], rt = new double[m][n];
		double[] col = new double[m];
		for (int j = 0; j < n; ++j) {
			for (int i = 0; i < m; ++i) col[i] = left[i][j];
			double[][] bt = split(col);
			for (int i = 0; i < m; ++i) {
				lb[i][j] = bt[0][i];
				lt[i][j] = bt[1][i];
			}
			for (int i = 0; i < m; ++i) col[i] = right[i][j];
			bt = split(col);
			for (int i = 0; i < m; ++i) {
				rb[i][j] = bt[0][i];
				rt[i][j] = bt[1][i];
			}
		}
		return new QuadBern(new Bern2D(lb), new Bern2D(rb), new Bern2D(lt), new Bern2D(rt));
	}

	/**
	 * de Casteljau subdivision at t=1/2 of a one-variable Bernstein polynomial.
	 * @return the coefficients over [0,1/2] and over [1/2,1]
	 */
	static double[][] split(double[] c) {
		int n = c.length;
		double[] work = c.clone();
		double[] l = new double[n];
		double[] r = new double[n];
		for (int k = 0; k < n; ++k) {
			l[k] = work[0];
			r[n - 1 - k] = work[n - 1 - k];
			for (int i = 0; i < n - 1 - k; ++i)
				work[i] = (work[i] + work[i + 1]) / 2;
		}
		return new double[][] { l, r };
	}
}
