/*
 * Chooses among an ordered array of alternative functions by argument count, and the first
 * alternative that accepts the count always wins. Both the count check and the selection scan the
 * array in order. init stores the node factory and passes the Jep instance on to every alternative
 * that is a component. evaluate needs the node factory when it falls back to a temporary node, so
 * init must run before that path is used.
 */
package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

/**
 * Selects the first function that matches a given number of arguments.
 * <p>
 * If the first matching function is not Unary or Binary a temporary node is created and evaluated.
 */
public class AlternateFunctions  extends PostfixMathCommand implements CallbackEvaluationI, JepComponent {
    private static final long serialVersionUID = 420L;

    protected final PostfixMathCommandI[] functions;

    protected NodeFactory nf;
    protected OperatorTableI ot;
	
	public AlternateFunctions(PostfixMathCommandI... functions) {
		// Passes -1 rather than a fixed count, because the alternatives may differ; acceptance is
		// decided by checkNumberOfParameters below.
		super(-1);
		this.functions=functions;
	}
	
	
    @Override
    public boolean checkNumberOfParameters(int n) {
        for(PostfixMathCommandI fun: functions) {
            if(fun.checkNumberOfParameters(n)) return true;
        }
        return false;
    }
    
    /**
     * With alternatives f (1 arg) and g (1 or 2 args), n=1 returns f even though g also accepts 1,
     * n=2 returns g, and n=3 returns null.
     */
    public PostfixMathCommandI getFunctionForNArgs(int n) {
        for(PostfixMathCommandI fun: functions) {
            if(fun.checkNumberOfParameters(n)) return fun;
        }
        return null;
    }


	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		for(PostfixMathCommandI fun: functions) {
		    if(fun instanceof JepComponent c) {
		        c.init(jep);
		    }
		}
	}


	@Override
	public JepComponent getLightWeightInstance() {
		// Builds a new array so the lightweight copy never writes into this instance's array;
		// alternatives that are not components are the same objects in both.
		PostfixMathCommandI[] funs = new PostfixMathCommandI[functions.length];
		for(int i=0; i<functions.length; i++) {
			PostfixMathCommandI fun = functions[i];
			if(fun instanceof JepComponent c) {
				funs[i]=(PostfixMathCommandI) c.getLightWeightInstance();
			} else {
				funs[i] = fun;
			}
		}
		return new AlternateFunctions(funs);
	}


	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		int nChild = node.jjtGetNumChildren();
        PostfixMathCommandI fun = getFunctionForNArgs(nChild);
        if(fun==null) throw new EvaluationException("No function found for "+node);
		// Unary and binary alternatives are called directly on children already evaluated by the
		// evaluator, without building a node.
		if(nChild==1 && fun instanceof UnaryFunction uf) {
        	return uf.eval(pv.eval(node.jjtGetChild(0)));
        } else if(nChild==2 && fun instanceof BinaryFunction bf) {
        	return bf.eval(pv.eval(node.jjtGetChild(0)), pv.eval(node.jjtGetChild(1)));
        } else {
        	// Any other alternative runs through a temporary node holding the same child nodes, so
        	// it is evaluated by the evaluator as an ordinary function call; a ParseException from
        	// building it becomes an EvaluationException.
        	Node[] children = node.childStream().toArray(Node[]::new);
        	try {
				Node tempNode = nf.buildFunctionNode("temp", fun, children);
				Object res = pv.eval(tempNode);
				return res;
			} catch (ParseException e) {
				throw new EvaluationException(e);
			} 
        }
	}

	/**
	 * @return a description listing the descriptions of the alternatives
	 */
	@Override
	public String getDescription() {
		// An explicitly set description takes precedence over one built from the alternatives.
		if(description!=null) return description;
		StringBuilder sb = new StringBuilder();
		for(PostfixMathCommandI fun: functions) {
			sb.append(JepMessages.format("misc.overloadedfunctions.AlternateFunctions.item", fun.getDescription()));
		}
		return JepMessages.format("misc.overloadedfunctions.AlternateFunctions.description", sb.toString());
	}

}
