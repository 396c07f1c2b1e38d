package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * A function for comparing polynomials, using a
 * {@link PolynomialCreator} object to
 * compare two expressions.
 * <p><code>compare(a,b)</code> will return 0 if a-b = 0.</p>
 */
public class Compare extends PostfixMathCommand implements CommandVisitorI, JepComponent {
	private static final long serialVersionUID = 320;

		PolynomialCreator pc;
		final boolean expand;

		/**
		 * Create a polynomial comparer based on the provided polynomial creator.
		 */
		public Compare(PolynomialCreator pc,boolean expand) {
			// Exactly two arguments.
			super(2);
			this.pc = pc;
			this.expand = expand;
		}

		/**
		 * Create a polynomial comparer based 
		 * on the polynomial creator of the given {@link XJep} object.
		 */
		public Compare(XJep jep,boolean expand) {
			super(2);
			this.pc = jep.getPolynomialCreator();
			this.expand = expand;
		}

		/**
		 * Light weight version of a JepComponent which requires
		 * initializing with an instance of a {@link XJep} object.
		 */
		public Compare(boolean expand) {
			// pc stays null until init is called with an XJep.
			super(2);
			this.expand = expand;
		}


		@Override
		public Node process(Node n, Node[] nr) throws ParseException {
			Node n0 =  nr[0];
			Node n1 =  nr[1];
			int r;
			// expand selects expandCompare instead of compare.
			if( expand ) {
				r = pc.expandCompare(n0, n1);
			} else {
				r = pc.compare(n0, n1);
			}
			// The result is built with the creator's node factory as an Integer constant.
			return pc.nf.buildConstantNode(Integer.valueOf(r));
		}

		@Override
		public void init(Jep jep) {
			if( jep instanceof XJep){
				XJep xj = (XJep) jep;
				pc = xj.getPolynomialCreator();
			}
		}

		@Override
		public JepComponent getLightWeightInstance() {
			// The light-weight copy keeps the expand flag.
			return new Compare(expand);
		}
		

}
