package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * <P>
 * Description: Represents a function.
 * The term must be individually immutable.
 * </P>
 */
public class PFunction extends AbstractPNode {
	private static final long serialVersionUID = 400L;
	
	/**
	 * The name of the function.
	 */
	final String name;
	
	/**
	 * The postfixmathcommand to evaluate the function.
	 */
	final PostfixMathCommandI pfmc;
	
	/**
	 * an array of arugments. Can refer to any class.
	 */
	final PNodeI[] args;
	

	/**
	 * Constructor with name and args array.
	 * 
	 * @param pc polynomial creator
	 * @param name function name
	 * @param args arguments
	 * @param pfmc postfix math command
	 */
	public PFunction(PolynomialCreator pc, String name, PostfixMathCommandI pfmc, PNodeI[] args) {
		super(pc);
		this.name = name;
		this.pfmc = pfmc;
		this.args = args;
	}


	
	@Override
	public boolean equalsPNode(PNodeI pn) {
		// Equality checks the name and the arguments only; the command object is not compared.
		if (!(pn instanceof PFunction)) return false;
		PFunction pf = (PFunction) pn;
		if (!name.equals(pf.name)) return false;
		if (args.length!=pf.args.length) return false;
		for (int i=0; i<args.length; ++i) {
			if (!args[i].equalsPNode(pf.args[i])) return false;
		}
		return true;
	}

	
	@Override
	public int hashCode() {
		final int prime=31;
		int result = 5;
		result = prime * result + Arrays.hashCode(args);
		result = prime * result + ((name==null)?0:name.hashCode());
		// Arrays.hashCode uses each argument's own hashCode, so this relies on nodes implementing
		// hashCode as PNodeI requires.
		result = prime * result + ((pfmc==null)?0:pfmc.hashCode());
		return result;
	}
	
	/**
	 * Compare with another PFunction.
	 * @param pf the function to compare with
	 * @return -1,0,1 for less than, equal to and greater than 
	 */
	public int compareTo(PFunction pf) {
		// Order is by name, then by argument count, then by the first differing argument, e.g.
		// f(a) before g(a) and f(a) before f(a,b).
		int nc = name.compareTo(pf.name);
		if (nc != 0) return nc;
		if (args.length<pf.args.length) return -1;
		if (args.length>pf.args.length) return 1;
		for (int i=0; i<args.length; ++i) {
			int c = args[i].compareTo(pf.args[i]);
			// Only the argument comparison flips when pc.comparator is set; name and count order
			// stay the same.
			if (c!=0) 
				if (pc.comparator==null) 
					return c;
				else
					return -c;
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(name);
		buf.append('(');
		for (int i=0; i<args.length; ++i) {
			if (i>0) buf.append(',');
			buf.append(args[i].toString());
		}
		buf.append(')');
		return buf.toString();
	}

	@Override
	public Node toNode() throws ParseException {
		Node[] argTree = new Node[args.length];
		for (int i = 0; i < args.length; ++i) {
			argTree[i] = args[i].toNode();
		}
		return pc.getNodeFactory().buildFunctionNode(name, pfmc, argTree);
	}
	
	/**
	 * A function has no more compact form, so this gives the same tree as toNode.
	 */
	@Override
	public Node toCompactNode() throws ParseException {
		// this is converted back to a tree node
		return toNode();
	}

	@Override
	public PNodeI expand() throws ParseException {
		PNodeI[] newArgs = new PNodeI[args.length];
		for (int i = 0; i < args.length; ++i) {
			// Only the arguments are expanded; the function itself stays as a function.
			newArgs[i] = args[i].expand();
		}
		return new PFunction(pc, name, pfmc, newArgs);
	}

	/**
	 * returns the function name.
	 * 
	 * @return the function name
	 */
	public String getName() {
		return name;
	}

	/**
	 * returns the postfix math command to be used to evaluate.
	 * @return the Postfix math commmand
	 */
	public PostfixMathCommandI getPfmc() {
		return pfmc;
	}

	/**
	 * returns the number of args.
	 * @return the number of arguments
	 */
	public int getNArgs() {
		return args.length;
	}

	/**
	 * returns the arguments by index.
	 * 
	 * @param i index
	 * @return the argument
	 */
	public PNodeI getArg(int i) {
		return args[i];
	}

	/**
	 * The function is not split by powers of vn. The whole node is stored under power 0, even if
	 * its arguments contain vn.
	 */
	@Override
	public void convertToPolyArray(String vn, Map<Integer,PNodeI> store) throws ParseException {
		// PFunction is not polynomial and we cant break it down further
		super.addToMap(store, 0, this);
	}

	@Override
	public PNodeI negate() {
		// Negation wraps the function as -1 times it; the arguments are untouched.
		return Monomial.valueOf(pc, pc.minusOneConstant, this);
	}


	@Override
	public PNodeI substitute(PVariable var, PNodeI node) throws ParseException {
		int nargs = getNArgs();
		PNodeI[] newOpd = new PNodeI[nargs];
		// Returns a new function; this one and its args array are left unchanged.
		for (int i=0; i<nargs; ++i) {
			newOpd[i] = getArg(i).substitute(var, node);
		}
		
		return new PFunction(pc, name, pfmc, newOpd);
	}


	/**
	 * Overriden to check for case this==pn.
	 */
	@Override
	public PNodeI add(PNodeI pn) throws ParseException {
		// f + f gives 2*f directly. The match uses pn.equalsPNode, so it ignores the command
		// object.
		if (pn.equalsPNode(this)) {
			return  Monomial.valueOf(pc, pc.twoConstant,this);
		}
		return super.add(pn);
	}


	/**
	 * Overriden to check for case this==pn.
	 */
	@Override
	public PNodeI sub(PNodeI pn) throws ParseException {
		// f - f collapses to the zero constant.
		if (pn.equalsPNode(this)) {
			return pc.zeroConstant;
		}
		return super.sub(pn);
	}


	@Override
	public String toString(NumberFormat nf) {
		StringBuilder buf = new StringBuilder();
		buf.append(name);
		buf.append('(');
		for (int i=0; i<args.length; ++i) {
			if (i>0) buf.append(',');
			buf.append(args[i].toString(nf));
		}
		buf.append(')');
		return buf.toString();
	}


}
