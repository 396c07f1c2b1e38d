package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;

import java.text.MessageFormat;
import java.util.Stack;
import java.util.function.BiPredicate;

/**
 * Represents two overloads of a binary function selected by a ({@link BiPredicate}).
 * 
 * <p>
 * The binary function overloads must be BinaryFunctions or simple function calls with 2 arguments.
 * 
 * 
 * @see OverloadedOperator
 */
public class OverloadedBinaryFunction extends 
        BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 420L;
    final PostfixMathCommandI function1;
    final PostfixMathCommandI function2;
    final BiPredicate<Object,Object> argTest;
    
    NodeFactory nf;
    OperatorTableI ot;
    Evaluator ev;
    
	
	/**
	 * Constructor.
	 * @param function1 first overload
	 * @param function2 second overload
	 * @param argTest A predicate that will return true if the arguments match function1
	 */
	public OverloadedBinaryFunction(
			PostfixMathCommandI function1, 
			PostfixMathCommandI function2, 
			BiPredicate<Object,Object> argTest
	) {
		this.function1 = function1;
		this.function2 = function2;
		this.argTest = argTest;
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		// A true predicate selects function1; false selects function2. The test sees the already
		// evaluated operands.
		PostfixMathCommandI pfmc = argTest.test(l, r) ? function1 : function2;
		
		if(pfmc instanceof BinaryFunction bi) {
			return bi.eval(l, r);
		} else if(pfmc instanceof NaryBinaryFunction nbi) {
			// An n-ary binary function evaluated with exactly two arguments.
			return nbi.eval(l, r);
		} else if(pfmc.checkNumberOfParameters(2)) {
		    // This is the generic stack protocol. Operands are pushed left then right, so r is on
		    // top. The count is set before run, and run leaves the single result on top.
		    Stack<Object> stack = new Stack<>();
            stack.push(l);
            stack.push(r);
            pfmc.setCurNumberOfParameters(2);
            pfmc.run(stack);
            return stack.pop();
		} else {
			// The message gives this function's name, the count the chosen overload expects, and
			// the 2 supplied.
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"), getName(), pfmc.getNumberOfParameters(), 2));
		}
		
		
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		// Only overloads that are components need init; plain commands are used as given.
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
		// The predicate is shared, not copied, between the instances.
		return new OverloadedBinaryFunction(f1, f2, argTest);
	}
	
	
	/**
     * @return the function1
     */
    public Object getFunction1() {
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
    public BiPredicate<Object,Object> getPredicate() {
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
