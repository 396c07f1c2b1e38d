package com.brarovel.extensions.polynomials;

import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * Represents an operator which is not part of polynomial arithmetic, such as
 * a comparison, a list or an assignment. Immutable.
 */
public class POperator extends AbstractPNode {
	private static final long serialVersionUID = 330L;

	final Operator op;
	final PNodeI[] args;

	/**
	 * Constructor.
	 * @param pc the polynomial creator
	 * @param op the operator
	 * @param args its arguments
	 */
	public POperator(PolynomialCreator pc, Operator op, PNodeI[] args) {
		super(pc);
		this.op = op;
		this.args = args;
	}

	public Operator getOperator() { return op; }
	public int getNArgs() { return args.length; }
	public PNodeI getArg(int i) { return args[i]; }

	@Override
	public boolean equalsPNode(PNodeI pn) {
		if (!(pn instanceof POperator po)) return false;
		if (!op.equals(po.op)) return false;
		if (args.length != po.args.length) return false;
		for (int i = 0; i < args.length; ++i)
			if (!args[i].equalsPNode(po.args[i])) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return 31 * op.hashCode() + Arrays.hashCode(args);
	}

	/**
	 * Compare with another operator: by name, then number of arguments, then the arguments in turn.
	 * As for {@link PFunction} the argument comparison is reversed when there is a comparator.
	 * @param po the other operator
	 * @return -1, 0 or 1
	 */
	public int compareTo(POperator po) {
		int nc = Integer.signum(op.getName().compareTo(po.op.getName()));
		if (nc != 0) return nc;
		if (args.length != po.args.length) return args.length < po.args.length ? -1 : 1;
		for (int i = 0; i < args.length; ++i) {
			int c = args[i].compareTo(po.args[i]);
			if (c != 0) return pc.comparator == null ? c : -c;
		}
		return 0;
	}

	@Override
	public Node toNode() throws ParseException {
		Node[] argTree = new Node[args.length];
		for (int i = 0; i < args.length; ++i) argTree[i] = args[i].toNode();
		return pc.getNodeFactory().buildOperatorNode(op, argTree);
	}

	@Override
	public Node toCompactNode() throws ParseException {
		return toNode();
	}

	/** The arguments are expanded. */
	@Override
	public PNodeI expand() throws ParseException {
		PNodeI[] nargs = new PNodeI[args.length];
		for (int i = 0; i < args.length; ++i) nargs[i] = args[i].expand();
		return new POperator(pc, op, nargs);
	}

	@Override
	public PNodeI substitute(PVariable var, PNodeI node) throws ParseException {
		PNodeI[] nargs = new PNodeI[args.length];
		for (int i = 0; i < args.length; ++i) nargs[i] = args[i].substitute(var, node);
		return new POperator(pc, op, nargs);
	}

	@Override
	public PNodeI negate() throws ParseException {
		return Monomial.valueOf(pc, pc.minusOneConstant, this);
	}

	@Override
	public PNodeI add(PNodeI pn) throws ParseException {
		if (pn.equalsPNode(this)) return Monomial.valueOf(pc, pc.twoConstant, this);
		return super.add(pn);
	}

	@Override
	public PNodeI sub(PNodeI pn) throws ParseException {
		if (pn.equalsPNode(this)) return pc.zeroConstant;
		return super.sub(pn);
	}

	/** Not split by powers: stored under power 0. */
	@Override
	public void convertToPolyArray(String vn, Map<Integer, PNodeI> vt) throws ParseException {
		addToMap(vt, 0, this);
	}

	@Override
	public String toString() {
		return pc.toString(this);
	}

	@Override
	public String toString(NumberFormat nf) {
		StringBuilder sb = new StringBuilder();
		if (args.length == 1) sb.append(op.getName());
		for (int i = 0; i < args.length; ++i) {
			if (i > 0) sb.append(op.getName());
			sb.append(args[i].toString(nf));
		}
		return sb.toString();
	}
}
