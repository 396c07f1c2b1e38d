package com.brarovel.jepexamples.applets;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;

/**
 * Plots y=f(x) for the expression typed in the field below the graph.
 * Press Enter to plot; an expression which does not parse or evaluate turns the field red and
 * the last curve stays. Subclasses may change the Jep used by overriding {@link #initJep()}.
 */
public class FunctionPlotter extends JRootPane {
	private static final long serialVersionUID = 330L;

	/** The field holding f(x). */
	protected JTextField exprField;
	/** The canvas showing the graph. */
	protected FunctionCanvas graphCanvas;
	/** The Jep instance, built by initJep. */
	protected Jep jep;
	/** The variable x. */
	protected Variable xVar;

	/**
	 * Builds the Jep and the components; call before the frame is shown.
	 */
	public void init() {
		try {
			jep = initJep();
			xVar = jep.addVariable("x", 0.0);
		} catch (JepException e) {
			e.printStackTrace();
			return;
		}
		setLayout(new BorderLayout());

		String expr = "sin(x)";
		exprField = new JTextField(expr);
		exprField.setFont(new Font("Dialog", Font.PLAIN, 14));
		exprField.addActionListener(event -> exprFieldTextValueChanged(exprField.getText()));
		JPanel pan = new JPanel(new BorderLayout());
		pan.add(new JLabel(" f(x) = "), BorderLayout.WEST);
		pan.add(exprField, BorderLayout.CENTER);
		add("South", pan);

		graphCanvas = new FunctionCanvas(jep, xVar);
		add("Center", graphCanvas);
		exprFieldTextValueChanged(expr);
	}

	/**
	 * Creates the Jep used to parse and evaluate f(x).
	 * @return a standard Jep
	 */
	protected Jep initJep() {
		return new Jep();
	}

	/**
	 * Parses the text and plots it, or turns the field red if it cannot be parsed or evaluated.
	 */
	void exprFieldTextValueChanged(String expr) {
		Node node;
		try {
			node = jep.parse(expr);
			xVar.setValue(0.0);
			jep.evaluate(node);
		} catch (JepException e) {
			System.err.println(e.getMessage());
			exprField.setForeground(Color.red);
			return;
		}
		exprField.setForeground(Color.black);
		graphCanvas.setExpression(node);
		graphCanvas.repaint();
	}

	/**
	 * The canvas drawing y=f(x), one point for each column of pixels.
	 */
	protected static class FunctionCanvas extends AbstractCanvas {
		private static final long serialVersionUID = 330L;

		final Jep jep;
		final Variable xVar;
		Node expression = null;
		long npoints = 0;

		public FunctionCanvas(Jep jep, Variable x) {
			super(50, 50, 0, 0);
			this.jep = jep;
			this.xVar = x;
		}

		/** Sets the expression; a null expression is ignored. */
		public void setExpression(Node node) {
			if (node != null) expression = node;
		}

		/** f(x), or NaN if it cannot be evaluated to a real number. */
		double getFValue(double x) {
			try {
				xVar.setValue(x);
				Object res = jep.evaluate(expression);
				if (res instanceof Number) return ((Number) res).doubleValue();
			} catch (JepException e) {
				// an undefined point leaves a gap in the curve
			}
			return Double.NaN;
		}

		@Override
		protected void paintCurve(Graphics g) {
			if (g == null) System.out.println("\nx\ty\tscreen x\tscreen y");
			if (expression == null) return;
			npoints = 0;
			if (g != null) g.setColor(Color.blue);
			boolean first = true;
			int lastY = 0;
			for (int xAbs = 0; xAbs <= dimensions.width; ++xAbs) {
				double x = xRelative(xAbs);
				double y = getFValue(x);
				++npoints;
				if (Double.isNaN(y) || Double.isInfinite(y)) {
					if (g == null) System.out.println(x + "\t" + y + "\t" + xAbs + "\tNaN");
					first = true;
					continue;
				}
				int yAbs = yAbsolute(y);
				if (g == null) System.out.println(x + "\t" + y + "\t" + xAbs + "\t" + yAbs);
				else if (!first) g.drawLine(xAbs - 1, lastY, xAbs, yAbs);
				first = false;
				lastY = yAbs;
			}
		}

		@Override
		protected long getNumPts() {
			return npoints;
		}
	}
}
