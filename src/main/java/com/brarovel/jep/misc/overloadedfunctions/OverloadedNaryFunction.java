/*
 * Chooses between two functions by testing the already evaluated argument array with a predicate,
 * and uses function1 when the predicate is true and function2 otherwise. eval first checks that
 * the chosen function accepts the argument count. It then dispatches on the function's type:
 * n-ary, n-ary binary, unary or binary forms get the arguments directly, and any other command is
 * run on a stack. init and getLightWeightInstance pass the Jep instance, or a lightweight copy, on
 * to each overload that is a component. The lightweight copy reuses the same predicate object.
 */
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
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;
import java.util.Stack;
import java.util.function.Predicate;

/**
 * Represents two overloads of an N-ary function selected by a {@link Predicate}.
 * <p>
 * The function overloads NaryFunction or simple function calls 
 * 
 * 
 * @see OverloadedOperator
 */
public class OverloadedNaryFunction extends 
        NaryFunction implements JepComponent {
    private static final long serialVersionUID = 420L;
    final PostfixMathCommandI function1;
    final PostfixMathCommandI function2;
    final Predicate<Object[]> argTest;
    
    NodeFactory nf;
    OperatorTableI ot;
    Evaluator ev;
    
	
	/**
	 * Constructor.
	 * @param function1 first overload
	 * @param function2 second overload
	 * @param argTest A predicate that will return true if the arguments match function1
	 */
	public OverloadedNaryFunction(
			PostfixMathCommandI function1, 
			PostfixMathCommandI function2, 
			Predicate<Object[]> argTest
	) {
		this.function1 = function1;
		this.function2 = function2;
		this.argTest = argTest;
	}

	   @Override
    public void setCurNumberOfParameters(int n) {
        // Forwards the count to both overloads, because which one runs is only known once eval
        // sees the arguments.
        function1.setCurNumberOfParameters(n);
        function2.setCurNumberOfParameters(n);
    }

    @Override
    public int getNumberOfParameters() {
        // Overloads taking 2 and 2 give 2; overloads taking 1 and 2 give -1.
        int n1 = function1.getNumberOfParameters();
        int n2 = function2.getNumberOfParameters();
        if(n1==n2) return n1; else return -1;
    }

    @Override
    public Object eval(Object[] args) throws EvaluationException {
        // The predicate sees the whole argument array, so it can select on types or on the length.
        PostfixMathCommandI pfmc = argTest.test(args) ? function1 : function2;

        // The count check comes before dispatch. The unary branch reads only args[0] and the
        // binary branch reads args[0] and args[1], and any further arguments are not passed to
        // them.
        if(pfmc.checkNumberOfParameters(args.length)) {
            return switch(pfmc) {
                case NaryFunction uni -> {
                        yield uni.eval(args);
                }
                case NaryBinaryFunction nary -> {
                        yield nary.eval(args);
                }
                case 
                    UnaryFunction uni -> {
                        yield uni.eval(args[0]);
                    }
                case BinaryFunction bi -> {
                    yield bi.eval(args[0], args[1]);
                }
                default -> {
                    // Arguments are pushed first to last, so for {a, b, c} a is at the bottom and
                    // c on top. The count is set before run, and the result is then taken from the
                    // top of the stack.
                    Stack<Object> stack = new Stack<>();
                    for(Object val: args) {
                        stack.push(val);
                    }
                    pfmc.setCurNumberOfParameters(args.length);
                    pfmc.run(stack);
                    yield stack.pop();
                }
                
            };
        } else {
            // The message gets this function's name, the count the chosen overload reports, and
            // the count actually supplied.
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"), getName(), pfmc.getNumberOfParameters(), args.length));
        } 
    }

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		if(function1 instanceof JepComponent f1) {
			f1.init(jep);
		}
		if(function2 instanceof JepComponent f2) {
			f2.init(jep);
		}
	}


	@Override
	public JepComponent getLightWeightInstance() {
		// Each overload that is a component is replaced by its own lightweight instance.
		PostfixMathCommandI f1 = (function1 instanceof JepComponent c1) ? (PostfixMathCommandI)(c1.getLightWeightInstance()) : function1;
		PostfixMathCommandI f2 = (function2 instanceof JepComponent c2) ? (PostfixMathCommandI)(c2.getLightWeightInstance()) : function2;
		return new OverloadedNaryFunction(f1, f2, argTest);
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
    public Predicate<Object[]> getPredicate() {
        return argTest;
    }

    /**
     * @return a description made from the descriptions of the two overloads
     */
    @Override
    public String getDescription() {
        // An explicitly set description wins; otherwise a null overload contributes null to the
        // formatted text instead of throwing.
        if(description!=null) return description;
        return JepMessages.format("misc.overloadedfunctions.overloadedDescription",
                function1==null ? null : function1.getDescription(),
                function2==null ? null : function2.getDescription());
    }
}
