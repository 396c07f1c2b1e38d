package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Expands a polynomial expression.
 */
public class Expand extends PostfixMathCommand implements CommandVisitorI, JepComponent {

	private static final long serialVersionUID = 320L;

	
	PolynomialCreator pc;
	/**
	 * Expands the expression or the equation of an XVariable.
	 * @param pc The polynomial creator used to access the expression visitor and the node factory.
	 */
	public Expand(PolynomialCreator pc) {
		super(1);
		this.pc=pc;
	}

	/**
	 * Constructor for use when initialised with the Jep object.
	 */
	public Expand() {
		super(1);
	}
	
	/**
	 * @param jep The xjep object used to get the polynomial creator
	 */
	public Expand(XJep jep) {
		this(jep.getPolynomialCreator());
	}


	@Override
	public Node process(Node node, Node[] children) throws ParseException {
		Node lhs = children[0];
		Variable var = lhs.getVar();
		// A variable that has an equation is expanded through that equation, not as the bare
		// variable.
		if(var instanceof XVariable && ((XVariable)var).hasEquation()) {
			Node equation = ((XVariable)var).getEquation();
			Node res = pc.expand(equation);
			return res;
		} else {
			Node res = pc.expand(lhs);
			return res;
		}
	}

	@Override
	public void init(Jep jep) {
		// The creator comes from the Jep's additional components, so a plain Jep works here as
		// well as an XJep.
		pc = jep.getAdditionalComponent(PolynomialCreator.class);
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		// The creator is set later by init.
		return new Expand();
	}

}
