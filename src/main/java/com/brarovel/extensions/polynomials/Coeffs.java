package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * A function for finding the coefficients of polynomials, using the
 * {@link PolynomialCreator} of an {@link XJep} object.
 * <p><code>coeffs(p,x,y,z)</code> will return a nested set of vectors
 * of the coefficients of the polynomial p with respect to x,y and z.
 * </p>
 */
public class Coeffs extends PostfixMathCommand implements CommandVisitorI, JepComponent {
  private static final long serialVersionUID = 1L;

		PolynomialCreator pc;
		NodeFactory nf;
		OperatorTableI ot;

		/**
		 * Create a coefficient finder using the polynomial creator,
		 * node factory and operator table of the given {@link XJep} object.
		 */
		public Coeffs(XJep jep) {
			// -1 allows any argument count; checkNumberOfParameters then requires the polynomial
			// plus at least one variable.
			super(-1);
			this.pc = jep.getPolynomialCreator();
			nf = jep.getNodeFactory();
			ot = jep.getOperatorTable();
		}

		/**
		 * Light weight constructor. To be used it must be
		 * initialized with an instance of a {@link XJep} object.
		 */
		public Coeffs() {
			super(-1);
		}

		@Override
		public boolean checkNumberOfParameters(int n) { return n>=2;}
		
		/**
		 * Splits into coefficients with respect to sa[n], then recurses on each with the next
		 * variable. Past the last variable the coefficient becomes a node, so coeffs(p,x,y) gives
		 * a list of lists.
		 */
		Node buildArray(PNodeI p,String[] sa,int n) throws ParseException {
			if( n >= sa.length ) return p.toNode();
			PNodeI[] ca = pc.toCoefficientArray(p, sa[n]);
			Node[] na = new Node[ca.length];
			for( int i=0; i<na.length; ++i) 
				na[i] = buildArray(ca[i], sa, n+1);
			return nf.buildOperatorNode(ot.getList(),na);
		}

		@Override
		public Node process(Node n, Node[] nr) throws ParseException {
			// Arguments after the first are read only by name as the variables.
			String[] sa = new String[nr.length-1];
			for(int i=1; i<nr.length; ++i) 
				sa[i-1] = nr[i].getName();
			PNodeI p = pc.createPoly(nr[0]);
			return buildArray(p, sa,0);
		}

		@Override
		public void init(Jep jep) {
			// Fields are only set for an XJep; otherwise they stay unchanged, null for a
			// light-weight instance.
			if( jep instanceof XJep){
				XJep xj = (XJep) jep;
				pc = xj.getPolynomialCreator();
				nf = xj.getNodeFactory();
				ot = xj.getOperatorTable();
			}
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return new Coeffs();
		}
		

}
