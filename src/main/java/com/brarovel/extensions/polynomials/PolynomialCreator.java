package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericVisitor;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts expression trees to polynomial form ({@link PNodeI}) and back, which gives
 * simplification, expansion, comparison and coefficients of polynomials.
 * <p>
 * The operators + - * / ^, unary minus and unary plus map onto polynomial arithmetic;
 * other operators become {@link POperator}s, functions {@link PFunction}s,
 * constants {@link PConstant}s and variables {@link PVariable}s.
 * Arithmetic on constants uses a field, a {@link DoubleField} by default.
 * Without a comparator terms are ordered lowest first, constants first;
 * with a comparator highest first.
 */
public class PolynomialCreator implements GenericVisitor<PNodeI, Void, ParseException>, JepComponent {
	private static final long serialVersionUID = 330L;

	public PConstant zeroConstant;
	public PConstant oneConstant;
	public PConstant minusOneConstant;
	public PConstant twoConstant;
	public PConstant infConstant;

	/** Ordering of terms, null for the default order. */
	Comparator<PNodeI> comparator = null;
	NodeFactory nf;
	OperatorTableI ot;
	transient Jep jep;
	TreeUtils tu;
	FieldI field;

	/** Constructor, init must be called before use. */
	public PolynomialCreator() {
	}

	/**
	 * Constructor using the components of the Jep instance.
	 * @param jep the Jep instance
	 */
	public PolynomialCreator(Jep jep) {
		init(jep);
	}

	/**
	 * Constructor with a field, init must be called before use.
	 * @param field the field for arithmetic on constants
	 */
	public PolynomialCreator(FieldI field) {
		this.field = field;
	}

	/**
	 * Constructor with the components of the Jep instance and a field.
	 * @param jep the Jep instance
	 * @param field the field for arithmetic on constants
	 */
	public PolynomialCreator(Jep jep, FieldI field) {
		this.field = field;
		init(jep);
	}

	/**
	 * Picks up the node factory, operator table and TreeUtils of the Jep instance.
	 * Without a TreeUtils one is made from the field or the number factory.
	 */
	@Override
	public void init(Jep j) {
		this.jep = j;
		this.nf = j.getNodeFactory();
		this.ot = j.getOperatorTable();
		TreeUtils t = j.getAdditionalComponent(TreeUtils.class);
		if (t == null) t = field != null ? new FieldTreeUtils(field) : new TreeUtils(j.getNumberFactory());
		this.tu = t;
		if (field == null) field = new DoubleField();
		zeroConstant = new PConstant(this, tu.getZero());
		oneConstant = new PConstant(this, tu.getOne());
		minusOneConstant = new PConstant(this, tu.getMinusOne());
		twoConstant = new PConstant(this, tu.getTwo());
		infConstant = new PConstant(this, tu.getPositiveInfinity());
	}

	/** A new creator with the same field and no comparator. */
	@Override
	public JepComponent getLightWeightInstance() {
		return new PolynomialCreator(field);
	}

	public NodeFactory getNodeFactory() { return nf; }
	public OperatorTableI getOperatorTable() { return ot; }
	public FieldI getField() { return field; }
	public TreeUtils getTu() { return tu; }
	public Comparator<PNodeI> getComparator() { return comparator; }
	public void setComparator(Comparator<PNodeI> comparator) { this.comparator = comparator; }

	/**
	 * @param name the name of a variable
	 * @return a polynomial variable for it, the variable added to the Jep if needed
	 */
	public PVariable getPVariable(String name) {
		Variable v = jep.getVariable(name);
		if (v == null) v = jep.addVariable(name);
		return new PVariable(this, v);
	}

	/** The string of the node, printed with the Jep's print visitor. */
	String toString(PNodeI node) {
		if (jep != null) {
			try {
				return jep.toString(node.toNode());
			} catch (ParseException | RuntimeException e) {
				// fall through to the plain form
			}
		}
		return node.toString((java.text.NumberFormat) null);
	}

	/**
	 * Converts an expression tree to polynomial form.
	 * @param node the tree
	 * @return the polynomial
	 * @throws ParseException on error
	 */
	public PNodeI createPoly(Node node) throws ParseException {
		return visit(node, null);
	}

	/** Simplifies the tree: converted to polynomial form and back. */
	public Node simplify(Node node) throws ParseException {
		return createPoly(node).toNode();
	}

	/** Expands the tree: converted to polynomial form, multiplied out and converted back. */
	public Node expand(Node node) throws ParseException {
		return createPoly(node).expand().toNode();
	}

	/** Expands a polynomial. */
	public PNodeI expand(PNodeI node) throws ParseException {
		return node.expand();
	}

	/** @return true if the two trees are equal as polynomials, without expansion */
	public boolean equals(Node n1, Node n2) throws ParseException {
		return createPoly(n1).sub(createPoly(n2)).isZero();
	}

	/** @return true if the two trees are equal as polynomials, after expansion */
	public boolean expandEquals(Node n1, Node n2) throws ParseException {
		return createPoly(n1).expand().sub(createPoly(n2).expand()).isZero();
	}

	/** @return -1, 0 or 1 as the polynomial of n1 is less than, equal to or greater than that of n2 */
	public int compare(Node n1, Node n2) throws ParseException {
		return Integer.signum(createPoly(n1).compareTo(createPoly(n2)));
	}

	/** As {@link #compare(Node, Node)} after expansion. */
	public int expandCompare(Node n1, Node n2) throws ParseException {
		return Integer.signum(createPoly(n1).expand().compareTo(createPoly(n2).expand()));
	}

	/**
	 * The coefficients of the polynomial with respect to a variable,
	 * element i being the coefficient of x^i.
	 * @param p the polynomial, expanded first
	 * @param x name of the variable
	 * @return the coefficients
	 * @throws ParseException if a power of x is not a non-negative integer
	 */
	public PNodeI[] toCoefficientArray(PNodeI p, String x) throws ParseException {
		Map<Integer, PNodeI> map = new TreeMap<>();
		p.expand().convertToPolyArray(x, map);
		int max = 0;
		for (int k : map.keySet()) {
			if (k < 0) throw new ParseException("Negative power of " + x + " in " + p);
			if (k > max) max = k;
		}
		PNodeI[] res = new PNodeI[max + 1];
		for (int i = 0; i <= max; ++i) {
			PNodeI c = map.get(i);
			res[i] = c == null ? zeroConstant : c;
		}
		return res;
	}

	private double toDouble(PNodeI c) throws ParseException {
		if (c instanceof PConstant pc && pc.getValue() instanceof Number n) return n.doubleValue();
		throw new ParseException("Coefficient " + c + " is not a number");
	}

	/**
	 * The coefficients of the polynomial as doubles, element i being the coefficient of x^i.
	 * @throws ParseException if a coefficient is not a number
	 */
	public double[] toDoubleArray(PNodeI p, String x) throws ParseException {
		PNodeI[] coeffs = toCoefficientArray(p, x);
		double[] res = new double[coeffs.length];
		for (int i = 0; i < coeffs.length; ++i) res[i] = toDouble(coeffs[i]);
		return res;
	}

	/**
	 * The coefficients of the polynomial as doubles, element [i][j] being the coefficient of x^i y^j.
	 * @throws ParseException if a coefficient is not a number
	 */
	public double[][] toDoubleArray(PNodeI p, String x, String y) throws ParseException {
		PNodeI[][] coeffs = toCoefficientArray2(p, x, y);
		double[][] res = new double[coeffs.length][coeffs[0].length];
		for (int i = 0; i < coeffs.length; ++i)
			for (int j = 0; j < coeffs[i].length; ++j) res[i][j] = toDouble(coeffs[i][j]);
		return res;
	}

	private PNodeI[][] toCoefficientArray2(PNodeI p, String x, String y) throws ParseException {
		PNodeI[] cx = toCoefficientArray(p, x);
		PNodeI[][] rows = new PNodeI[cx.length][];
		int ny = 0;
		for (int i = 0; i < cx.length; ++i) {
			rows[i] = toCoefficientArray(cx[i], y);
			ny = Math.max(ny, rows[i].length);
		}
		PNodeI[][] res = new PNodeI[cx.length][ny];
		for (int i = 0; i < cx.length; ++i)
			for (int j = 0; j < ny; ++j) res[i][j] = j < rows[i].length ? rows[i][j] : zeroConstant;
		return res;
	}

	/**
	 * The coefficients of the polynomial with respect to two variables, flattened:
	 * element i*(m+1)+j is the coefficient of x^i y^j, m being the highest power of y.
	 * @throws ParseException on error
	 */
	public PNodeI[] toPNodeArray(PNodeI p, String x, String y) throws ParseException {
		PNodeI[][] coeffs = toCoefficientArray2(p, x, y);
		int ny = coeffs[0].length;
		PNodeI[] res = new PNodeI[coeffs.length * ny];
		for (int i = 0; i < coeffs.length; ++i)
			System.arraycopy(coeffs[i], 0, res, i * ny, ny);
		return res;
	}

	/* The visitor methods. */

	@Override
	public PNodeI visit(ASTConstant node, Void data) throws ParseException {
		return new PConstant(this, node.getValue());
	}

	@Override
	public PNodeI visit(ASTVarNode node, Void data) throws ParseException {
		return new PVariable(this, node.getVar());
	}

	@Override
	public PNodeI visit(ASTFunNode node, Void data) throws ParseException {
		List<PNodeI> args = visitChildren(node, data);
		return new PFunction(this, node.getName(), node.getPFMC(), args.toArray(new PNodeI[args.size()]));
	}

	@Override
	public PNodeI visit(ASTOpNode node, Void data) throws ParseException {
		Operator op = node.getOperator();
		List<PNodeI> args = visitChildren(node, data);
		int n = args.size();
		if (op == ot.getAdd() && n > 0) {
			PNodeI res = args.get(0);
			for (int i = 1; i < n; ++i) res = res.add(args.get(i));
			return res;
		}
		if (op == ot.getMultiply() && n > 0) {
			PNodeI res = args.get(0);
			for (int i = 1; i < n; ++i) res = res.mul(args.get(i));
			return res;
		}
		if (op == ot.getSubtract() && n == 2) return args.get(0).sub(args.get(1));
		if (op == ot.getDivide() && n == 2) return args.get(0).div(args.get(1));
		if (op == ot.getPower() && n == 2) return args.get(0).pow(args.get(1));
		if (op == ot.getUMinus() && n == 1) return args.get(0).negate();
		if (op == ot.getUPlus() && n == 1) return args.get(0);
		return new POperator(this, op, args.toArray(new PNodeI[n]));
	}

	@Override
	public ParseException makeException(String message) {
		return new ParseException(message);
	}
}
