package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;
import java.util.Stack;
import java.util.function.Predicate;

/**
 * Represents two overloads of a unary function selected by a {@link Predicate} on the argument.
 * 
 * <p>
 * The overloads must be UnaryFunctions or simple function calls with 1 argument.
 * 
 * @see OverloadedBinaryFunction
 */
public class OverloadedUnaryFunction extends UnaryFunction implements JepComponent {
    private static final long serialVersionUID = 330L;
    final PostfixMathCommandI function1;
    final PostfixMathCommandI function2;
    final Predicate<Object> argTest;

    /**
     * Constructor.
     * @param function1 first overload
     * @param function2 second overload
     * @param argTest A predicate that will return true if the argument matches function1
     */
    public OverloadedUnaryFunction(
            PostfixMathCommandI function1,
            PostfixMathCommandI function2,
            Predicate<Object> argTest
    ) {
        this.function1 = function1;
        this.function2 = function2;
        this.argTest = argTest;
    }

    @Override
    public Object eval(Object arg) throws EvaluationException {
        PostfixMathCommandI pfmc = argTest.test(arg) ? function1 : function2;

        if(pfmc instanceof UnaryFunction uf) {
            return uf.eval(arg);
        } else if(pfmc.checkNumberOfParameters(1)) {
            Stack<Object> stack = new Stack<>();
            stack.push(arg);
            pfmc.setCurNumberOfParameters(1);
            pfmc.run(stack);
            return stack.pop();
        } else {
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"), getName(), pfmc.getNumberOfParameters(), 1));
        }
    }

    @Override
    public int getNumberOfParameters() {
        return 1;
    }

    @Override
    public void init(Jep jep) {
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
        return new OverloadedUnaryFunction(f1, f2, argTest);
    }

    /**
     * @return a description made from the descriptions of the two overloads
     */
    @Override
    public String getDescription() {
        if(description!=null) return description;
        return JepMessages.format("misc.overloadedfunctions.overloadedDescription", function1.getDescription(), function2.getDescription());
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
    public Predicate<Object> getPredicate() {
        return argTest;
    }
}
