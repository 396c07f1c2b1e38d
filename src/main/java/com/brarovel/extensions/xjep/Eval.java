package com.brarovel.extensions.xjep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Evaluates its contents and returns the result as a constant node.
 * 
 */
public class Eval extends PostfixMathCommand implements CommandVisitorI, JepComponent {
	
	private static final long serialVersionUID = 400L;

	Evaluator evaluator;
	NodeFactory nf;
	
	/**
	 * Constructor for use as a JepComponent.
	 */
	public Eval() {
		// The evaluator and node factory stay null until init is called, and process cannot work
		// before then.
		super(1);
	}

	/**
	 * General constructor.
	 * @param xjep The Jep Instance to obtain the evaluator and nodeFactory from.
	 */
	public Eval(XJep xjep)  {
		super(1);
		init(xjep);
	}
	
	@Override
	public Node process(Node node, Node[] children) throws ParseException {
		try {
			// The child is evaluated when the command is processed. Later changes to its variables
			// do not affect the resulting constant node.
			Object val = evaluator.evaluate(children[0]);
			return nf.buildConstantNode(val);
		} catch (EvaluationException e) {
			// The exception is wrapped because process may only throw ParseException.
			throw new ParseException(e); 
		}
	}

	/** {@inheritDoc} */
	@Override
	public void init(Jep jep) {
		this.evaluator =jep.getEvaluator();
		this.nf = jep.getNodeFactory();
	}

	/** {@inheritDoc} */
	@Override
	public JepComponent getLightWeightInstance() {
		// The copy must be given init to obtain the evaluator and node factory of its own Jep
		// instance.
		return new Eval();
	}
}
