/*
 * Evaluates a lambda-definition node into a callable LambdaFunction instead of computing a value.
 * The node's first child describes the parameters and the second is the body. Signature.calcSig
 * gives the parameter names and signature, the body is printed to text for display, and a global
 * counter gives each generated function a distinct name. init must run first to capture the
 * operator table, the print visitor and the list function.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LambdaFunGenerator extends PostfixMathCommand implements CallbackEvaluationI,JepComponent {
	private static final long serialVersionUID = 400L;

	transient OperatorTableI ot;
	transient PrintVisitor prv;	
	transient Jep jep;
	
	/**
	 * Shared by all instances and incremented only under the class lock, so concurrent evaluations
	 * never get the same number.
	 */
	static long instanceNumber=0;
	
    private PostfixMathCommandI listPfmc;
    
    public LambdaFunGenerator() {
        super(2);
    }
	
	@Override
	public void init(Jep jep) {	
		this.jep =jep;
		this.ot = jep.getOperatorTable();
		this.prv = jep.getPrintVisitor();
		this.listPfmc = ot.getList().getPFMC();
	}

    @Override
    public Object evaluate(Node node, Evaluator ev) throws EvaluationException {
    	Node params = node.jjtGetChild(0);
    	Node body = node.jjtGetChild(1);
    	
        // create the function
    	List<String> l = new ArrayList<String>();
    	// calcSig fills l with the parameter names, which later become the function's variable
    	// names.
    	Signature.OuterSig sig = Signature.calcSig(params,l,listPfmc);

		String text = prv.toString(body);
		long num;
		synchronized (LambdaFunGenerator.class) {
			num = ++instanceNumber;
		}
		
		String[] vars = l.toArray(new String[0]);
		String lambdaNameFormat = ExtMessages.getString("com.brarovel.extensions.lambda.LambdaFunGenerator.nameFormat");
		// The counter value is formatted into the resource name pattern; the third lambda
		// generated gets number 3. Calling init at once compiles any lambdas nested in the body.
		LambdaFunction f = new LambdaFunction(MessageFormat.format(lambdaNameFormat, num),vars,text,body,sig);
		f.init(jep);
		return f;
    }

	@Override
	public JepComponent getLightWeightInstance() {
		return new LambdaFunGenerator();
	}
}
