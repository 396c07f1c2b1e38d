package com.brarovel.extexamples.applets;

import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jepexamples.applets.AbstractCanvas;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;

/**
 * A canvas for plotting implicit functions, based on the AbstractCanvas class
 */
public class ImplicitCanvas extends AbstractCanvas {
  private static final long serialVersionUID = 330L;
  static final boolean RPE_EVAL = true;
  static final boolean PAINT_BLOCKS = false;

  /** the jep evaluator */
  protected final XJep jep;
  protected RpEval rpe;
  final PolynomialCreator pc;

  /**
   * The expression to plot, as a function of x and y, with constant variables substituted.
   */
  protected Node expression = null;
  RpCommandList commands;
  double[][] coeffs;
  /**
   * The variable objects for x and y. Keep
   * them so that we don't have to keep looking up the variables by name
   */
  protected final Variable xVar, yVar;

  /**
   * Variable references from the current compiled commands; they are set only when compilation
   * succeeds.
   */
  private int xRef, yRef;

  /**
   * Indicates whether the function value at the mouse position should be displayed
   */
  boolean showValues = false;

  /**
   * Indicates whether the fast RpEval evaluator should be used
   */
  boolean useRpe = true;

  int depth = 4;
  long npoints = 0;

  /**
   * Creates the canvas
   *
   * @param jep  the jep object
   * @param x    the x variable object
   * @param y    the y variable object
   */
  public ImplicitCanvas(XJep jep, Variable x, Variable y) {
    super(50.0, 50.0, 0, 0);
    this.jep = jep;
    this.xVar = x;
    this.yVar = y;
    rpe = new RpEval(jep);
    pc = new PolynomialCreator(jep,new DoubleField());

    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        ImplicitCanvas.this.ICmouseMoved(e);
      }
    });

    JCheckBoxMenuItem values = new JCheckBoxMenuItem("Show values", showValues);
    popup.add(values);
    values.addItemListener(e -> {
      int state = e.getStateChange();
      if (state == ItemEvent.SELECTED) {
        showValues = true;
      }
      if (state == ItemEvent.DESELECTED) {
        showValues = false;
      }
    });

    JCheckBoxMenuItem method = new JCheckBoxMenuItem("Fast method", useRpe);
    popup.add(method);
    method.addItemListener(e -> {
      int state = e.getStateChange();
      if (state == ItemEvent.SELECTED) {
        useRpe = true;
      }
      if (state == ItemEvent.DESELECTED) {
        useRpe = false;
      }
    });
  }

  /**
   * Initializes the canvas with an expression to plot.
   * The expression is compiled for fast evaluation, constant variables are substituted
   * and its polynomial coefficients in x and y are computed.
   *
   * @param expression  the function to plot
   */
  public void setExpression(Node expression) {
    // A null expression leaves the previous expression, commands and coefficients unchanged.
    if (expression != null) {
      try {
        commands = rpe.compile(expression);
        xRef = rpe.getVarRef(xVar);
        yRef = rpe.getVarRef(yVar);
      } catch (JepException e) {
        // A null commands makes paintCurve draw nothing, even if the coefficients below succeed.
        commands = null;
      }
      try {
        this.expression = jep.substituteConstantVariables(expression);
        PNodeI pn = pc.expand(pc.createPoly(this.expression));
        coeffs = pc.toDoubleArray(pn, yVar.getName(), xVar.getName());
      } catch (JepException e) {
        System.out.println(e);
        // A null coeffs makes findBlocks treat the whole canvas as one block.
        coeffs = null;
      }

    }
  }

  /**
   * Evaluates the function for x and y values.
   *
   * @param x the x value
   * @param y the y value
   * @return the f(x,y) value
   */
  private double getFValue(double x, double y) {
    // Counts every evaluation; the count is reset at each paint and reported by getNumPts.
    npoints++;
    if (useRpe) {
      rpe.setVarValue(xRef, x);
      rpe.setVarValue(yRef, y);
      double res;
      try {
        res = rpe.evaluate(commands);
      } catch (EvaluationException e) {
        res = Double.NaN;
      }
      return res;
    } else {
      try {
        xVar.setValue(x);
        yVar.setValue(y);
        Object result = jep.evaluate(expression);
        // Non-Double results, for example complex values, are treated as undefined.
        if (!(result instanceof Double))
          return Double.NaN;
        else
          return ((Double) result).doubleValue();
      } catch (JepException e) {
        return Double.NaN;
      }
    }
  }

  static class Block {
    final double xmin;
    final double xmax;
    final double ymin;
    final double ymax;
    int sign;

    public Block(double xmin, double xmax, double ymin, double ymax) {
      this.xmin = xmin;
      this.xmax = xmax;
      this.ymin = ymin;
      this.ymax = ymax;
    }

    public Block[] split() {
      Block[] res = new Block[4];
      double xhalf = (xmin + xmax) / 2;
      double yhalf = (ymin + ymax) / 2;
      res[0] = new Block(xmin, xhalf, ymin, yhalf);
      res[1] = new Block(xhalf, xmax, ymin, yhalf);
      res[2] = new Block(xmin, xhalf, yhalf, ymax);
      res[3] = new Block(xhalf, xmax, yhalf, ymax);
      return res;
    }

    public void setSign(short sign) {
      this.sign = sign;
    }
  }

  /**
   * Recurses level times, giving 4^level leaf blocks: depth 4 gives 256, depth 9 gives 262144.
   * Children are passed in the same order split() creates them, so each quarter keeps its own
   * coefficients.
   */
  void addSubBlocks(List<Block> blocks, Block block, Bern2D bern, int level) {
    if (level == 0) {
      short sign = bern.allOneSign();
      block.setSign(sign);
      blocks.add(block);
    } else {
      Block[] blks = block.split();
      try {
        Bern2D.QuadBern quad = bern.reduce();
        addSubBlocks(blocks, blks[0], quad.lb, level - 1);
        addSubBlocks(blocks, blks[1], quad.rb, level - 1);
        addSubBlocks(blocks, blks[2], quad.lt, level - 1);
        addSubBlocks(blocks, blks[3], quad.rt, level - 1);
      } catch (JepException e) {
        e.printStackTrace();
      }
    }

  }

  List<Block> findBlocks(double[][] co, int xmin, int xmax, int ymin, int ymax) {
    List<Block> blocks = new ArrayList<>();
    Block b = new Block(xmin, xmax, ymin, ymax);
    if (co != null) {
      Bern2D bern = Bern2D.fromPolyCoeffs(co,
          new Range2D(xRelative(xmin), xRelative(xmax), yRelative(ymin), yRelative(ymax)));
      addSubBlocks(blocks, b, bern, depth);
    } else {
      // Without coefficients, the whole canvas becomes a single block.
      addSubBlocks(blocks, b, Bern2D.zeroBern2D, 0);
    }

    return blocks;
  }

  /**
   * Paints the curve.
   * <p>
   * Splits the canvas into blocks and paints the zero set in blocks which may contain it.
   */
  @Override
  protected void paintCurve(Graphics g) {
    // A null Graphics comes from dump(): points are still evaluated but nothing is drawn.
    if (g == null)
      System.out.println("\nx\ty\txScreen\tyScreen");
    if (expression == null)  // there is no expression
      return;
    if (commands == null)  // there is a problem with the expression
      return;
    if (dimensions.width <= 0 || dimensions.height <= 0)
      return;

    if (g != null)
      g.setColor(Color.black);

    npoints = 0;
    int xmin = 0;
    int xmax = dimensions.width;
    int ymin = 0;
    int ymax = dimensions.height;
    // The time covers block subdivision only, not the pixel scan in paintRegion.
    long t0 = System.nanoTime();
    List<Block> blocks = findBlocks(coeffs, xmin, xmax, ymin, ymax);
    long t1 = System.nanoTime();
    System.out.println("Time: " + (t1 - t0) / 1000 + " microseconds");
    for (Block b : blocks) {
      paintRegion(g, b);
    }
  }

  void paintBlock(Graphics g, Block b) {
    if (b.sign < 0)
      g.setColor(Color.yellow);
    else if (b.sign > 0)
      g.setColor(Color.pink);
    else
      g.setColor(Color.orange);

    // Rounds to the nearest pixel. The fill is inset by one pixel so a one-pixel border separates
    // neighbouring blocks.
    int xmin = (int) (b.xmin + 0.5);
    int xmax = (int) (b.xmax + 0.5) + 1;
    int ymin = (int) (b.ymin + 0.5);
    int ymax = (int) (b.ymax + 0.5) + 1;
    g.fillRect(xmin + 1, ymin + 1, xmax - xmin - 1, ymax - ymin - 1);
    g.setColor(Color.black);
  }

  void paintRegion(Graphics g, Block b) {
    // Bounds reach one pixel beyond the rounded block on each side, so every pixel inside the
    // block has all four neighbours sampled. For a block from 0 to 12.5 the scan covers -1..14 and
    // tests pixels 0..13.
    int xmin = (int) (b.xmin + 0.5) - 1;
    int xmax = (int) (b.xmax + 0.5) + 1;
    int ymin = (int) (b.ymin + 0.5) - 1;
    int ymax = (int) (b.ymax + 0.5) + 1;
    int width = xmax - xmin + 1;

    // Only blocks with sign 0 are scanned pixel by pixel; blocks with any other sign draw nothing.
    if (b.sign != 0)
      return;

    double xRelative, yZero, yOne, yNext, resNext, resZero, resOne;
    yZero = yRelative(ymin);
    yOne = yRelative(ymin + 1);
    // Three rows of sign bits (row above, current, row below) are kept, so each point is evaluated
    // once per block rather than five times.
    BitSet lastRow = new BitSet(width);
    BitSet curRow = new BitSet(width);
    BitSet nextRow = new BitSet(width);
    for (int xAbsolute = xmin; xAbsolute <= xmax; xAbsolute++) {
      xRelative = xRelative(xAbsolute);
      resZero = getFValue(xRelative, yZero);
      // NaN >= 0 is false, so points that fail to evaluate count as negative.
      lastRow.set(xAbsolute - xmin, resZero >= 0);
      resOne = getFValue(xRelative, yOne);
      curRow.set(xAbsolute - xmin, resOne >= 0);
    }
    for (int yAbsolute = ymin + 1; yAbsolute < ymax; yAbsolute++) {
      yNext = yRelative(yAbsolute + 1);
      boolean north, south, east, west, cen;
      for (int xAbsolute = xmin; xAbsolute <= xmax; xAbsolute++) {
        xRelative = xRelative(xAbsolute);
        resNext = getFValue(xRelative, yNext);
        south = (resNext >= 0);
        // Every bit from 0 to width-1 is rewritten on each row, so the recycled BitSet needs no
        // clearing.
        nextRow.set(xAbsolute - xmin, south);
        if (xAbsolute == xmin || xAbsolute == xmax)
          continue;
        north = lastRow.get(xAbsolute - xmin);
        east = curRow.get(xAbsolute - 1 - xmin);
        west = curRow.get(xAbsolute + 1 - xmin);
        cen = curRow.get(xAbsolute - xmin);
        // Count the non-negative neighbours
        int nPos = 0;
        nPos += south ? 1 : 0;
        nPos += north ? 1 : 0;
        nPos += east ? 1 : 0;
        nPos += west ? 1 : 0;
        // A pixel is drawn unless it and all four neighbours have the same sign, which traces the
        // boundary between negative and non-negative regions.
        if (cen && nPos >= 4)
          continue;
        if (!cen && nPos <= 0)
          continue;
        if (g != null)
          g.fillRect(xAbsolute, yAbsolute, 1, 1);
      }
      // shift up one row
      BitSet temp = lastRow;
      lastRow = curRow;
      curRow = nextRow;
      nextRow = temp;
    }
  }

  /**
   * Prints a '\t' separated header line and runs the curve computation without painting.
   * <p>
   * @see #paintCurve
   */
  @Override
  public void dump() {
    // calls the paintCurve method with a null Graphics object argument
    paintCurve(null);
  }

  /**
   * Handles the mouseMoved event. Just displays the x, y, and function values corresponding to the
   * current mouse location.
   *
   * @param e the mouse event.
   */
  public void ICmouseMoved(MouseEvent e) {
    if (!showValues || expression == null || (useRpe && commands == null))
      return;


    int x = e.getX();
    int y = e.getY();
    final double xr = xRelative(x);
    final double yr = yRelative(y);
    final double val = getFValue(xr, yr);

    String msg = String.format("f(%3.3g,%3.3g)=%3.3g   ", xr, yr, val);

    Graphics g = getGraphics();
    g.setFont(labelFont);
    FontMetrics fm = g.getFontMetrics();
    int wid = fm.stringWidth(msg);
    int high = fm.getHeight();
    g.setColor(Color.white);
    // Clears the previous message before drawing the new one in the top-left corner.
    g.fillRect(0, 0, wid, high + 4);

    g.setColor(Color.darkGray);
    g.drawString(msg, 0, high);
    g.dispose();
  }

  /**
   * Numeric key presses set the depth of the block subdivision.
   * @param e  the keyboard event.
   */
  @Override
  public void keyTyped(KeyEvent e) {
    char c = e.getKeyChar();
    if (c >= '0' && c <= '9') {
      // Digits set depths 0 to 9; 0 means a single block covering the canvas.
      depth = c - '0';
    } else {
      super.keyTyped(e);
    }
  }

  @Override
  protected long getNumPts() {
    return npoints;
  }
}
