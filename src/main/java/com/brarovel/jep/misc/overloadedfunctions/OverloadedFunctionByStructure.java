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
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.function.Predicate;

/**
 * Represents two overloads of a function/operator.  A predicate
 * on the function node is used to decide which function should be called.
 * <p>
 * The overloading can either be performed at run-time, when this command is evaluated,
 * or the {@link OverloadResolver} can be used to perform the
 * {@link #getFunctionFor(Node) selection} before evaluation.
 * 
 * <p>
 * The number of parameters is only fixed if both overloads have the same number of parameters.
 * 
 */
public class OverloadedFunctionByStructure extends 
        PostfixMathCommand implements CallbackEvaluationI, JepComponent {
    private static final long serialVersionUID = 420L;

    protected final PostfixMathCommandI function1;
    protected final PostfixMathCommandI function2;
    protected final Predicate<Node> argTest;
    
    protected NodeFactory nf;
    protected OperatorTableI ot;
	
	/**
	 * Constructor.
	 * @param function1 first overload
	 * @param function2 second overload
	 * @param argTest A predicate that will return true if the arguments match function1
	 */
	public OverloadedFunctionByStructure(
			PostfixMathCommandI function1, 
			PostfixMathCommandI function2, 
			Predicate<Node> argTest
	) {
		// This is a static helper because instance state cannot be used before super. For example,
		// overloads taking 2 and 2 give 2, while 1 and 2 give -1, meaning variable.
		super(getNumberOfParameters(function1,function2));
		this.function1 = function1;
		this.function2 = function2;
		this.argTest = argTest;
	}
	
    @Override
    public boolean checkNumberOfParameters(int n) {
        // Either overload may be null. A count is accepted if any non-null overload accepts it.
        if(
            (function1!=null && (function1.checkNumberOfParameters(n)))
            ||
            (function2!=null && (function2.checkNumberOfParameters(n)))
        ) return true;
        else return false;
    }

    @Override
    public int getNumberOfParameters() {
        return getNumberOfParameters(function1,function2);
    }
	
    static int getNumberOfParameters(PostfixMathCommandI f1, PostfixMathCommandI f2) {
        // With one overload null, the other's count is used as is.
        if(f1==null) return f2.getNumberOfParameters();
        if(f2==null) return f1.getNumberOfParameters();
        int n1 = f1.getNumberOfParameters();
        int n2 = f2.getNumberOfParameters();
        if(n1==n2) return n1; 
        return -1;
    }

    /**
     * Selects the overload for the node and evaluates it using a temporary function node.
     */
    @Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
	    PostfixMathCommandI pfmc = getFunctionFor(node);
	    // getFunctionFor yields null when the predicate selects an overload that is null.
	    if(pfmc==null) throw new EvaluationException(JepMessages.getString("misc.overloadedfunctions.nullpfmc"));

	    int nchild = node.jjtGetNumChildren();
	    // The chosen overload is checked separately, because the base count may be -1 and accept
	    // counts this overload does not.
	    if(pfmc.checkNumberOfParameters(nchild)) {
	        // Children are passed unevaluated, so callback overloads can control their own
	        // evaluation.
	        Node[] children = new Node[nchild] ;
	        for (int i = 0; i < nchild; i++) {
	            children[i]=node.jjtGetChild(i);
	        }
	        try {
	            Node tempNode = nf.buildFunctionNode("temp", pfmc, children);
	            Object res = pv.eval(tempNode);
	            return res;
	        } catch (ParseException e) {
	            throw new EvaluationException(e);
	        }
	    } else {
		    throw new EvaluationException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"), getName(), pfmc.getNumberOfParameters(), nchild));
	    } 
	}
	
	/** Choose the appropriate function 
	 * @param node the node to test with the predicate
	 * @return The PostfixMathCommand
	 */
	public PostfixMathCommandI getFunctionFor(Node node) {
	    // A true predicate selects function1. It tests the node's structure, for example child
	    // types or count, and not evaluated values.
	    PostfixMathCommandI pfmc = argTest.test(node) ? function1 : function2;
	    return pfmc;
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		// Only overloads that are components need init.
		if(function1 instanceof JepComponent f1) {
			f1.init(jep);
		}
		if(function2 instanceof JepComponent f2) {
			f2.init(jep);
		}
	}


	@Override
	public JepComponent getLightWeightInstance() {
		PostfixMathCommandI f1 = (function1 instanceof JepComponent c1) ? (PostfixMathCommandI)(c1.getLightWeightInstance()) : function1;
		PostfixMathCommandI f2 = (function2 instanceof JepComponent c2) ? (PostfixMathCommandI)(c2.getLightWeightInstance()) : function2;
		// The predicate is shared between the original and the lightweight instance.
		return new OverloadedFunctionByStructure(f1, f2, argTest);
	}
	
	
	/**
     * @return the function1
     */
    public PostfixMathCommandI getFunction1() {
        return function1;
    }

    /**
     * @return the function2
     */
    public PostfixMathCommandI getFunction2() {
        return function2;
    }

    /** Get the predicate
     * @return the argTest
     */
    public Predicate<Node> getPredicate() {
        return argTest;
    }

    /**
     * @return a description made from the descriptions of the two overloads
     */
    @Override
    public String getDescription() {
        if(description!=null) return description;
        return JepMessages.format("misc.overloadedfunctions.overloadedDescription",
                function1==null ? null : function1.getDescription(),
                function2==null ? null : function2.getDescription());
    }
}
