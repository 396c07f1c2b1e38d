package com.brarovel.jep.standard;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParserVisitor;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.Stack;

/**
 * Evaluates an Abstract Syntax Tree using a default stack based technique
 * It uses the PostfixMathCommand interface to evaluate the functions and
 * operators in Nodes, this evaluation is assumed to have no side effects.
 * 
 * The pushing and popping of arguments around the evaluation tree means that
 * they should never be captured and reused. In particular the jjtaccept method
 * in the Node interface returns the top of stack value. This object can be changed
 * by the next jjtaccept method which may be performed, rendering the captured
 * object corrupt.
 */
public final class StandardEvaluator implements Evaluator, ParserVisitor {
    private static final long serialVersionUID=300L;

    /**
     * This is the working stack shared by all visits, so one instance can run only one evaluation
     * at a time. It is transient and is rebuilt in readObject.
     */
    transient Stack<Object> stack = new Stack<>();
    
    /**
     * By default null values are rejected, while NaN and infinite values pass through.
     */
    private boolean trapNullValues = true;
    private boolean trapNaN = false;
    private boolean trapInfinity = false;
    
    /** Default constructor */
    public StandardEvaluator() {}

    /** Empty init */
    @Override
    public void init(Jep jep) {
        // nothing
    }
    
    /** Evaluates a node and pops the result from the stack,
     * without clearing the stack first.
     * @param node Node to visit
     * @return result of node
     * @throws EvaluationException if thrown by visit method
     */
    @Override
    public Object eval(Node node) throws EvaluationException
    {
        try 
        {
        	// The stack is not cleared first, so values left from earlier calls stay beneath the
        	// result; only the top item is popped.
        	node.jjtAccept(this,null);
        }
        catch(EvaluationException e)  {
            // This catch must come before the JepException one, so evaluation errors pass through
            // without being wrapped again.
            throw e;
        } catch (JepException e) {
            throw new EvaluationException(e);
        }
        // java.util.Stack.pop throws EmptyStackException if nothing was pushed.
        Object o = stack.pop();
        return o;
    }

    /** Evaluates a node and checks the stack contains only the final answer */
    @Override
    public Object evaluate(Node node) throws EvaluationException
    {
        // Clearing drops any leftovers from an earlier eval call or a failed evaluation.
        stack.clear();
        
        try 
        {
            node.jjtAccept(this,null);
        } catch(EvaluationException e)  {
            throw e;
        } catch (JepException e) {
            throw new EvaluationException(e);
        }

        // Any count other than one means some function pushed or popped the wrong number of items.
        if(stack.size()!=1) {
            throw new EvaluationException(JepMessages.getString("standard.StandardEvaluator.StackCorrupted")); //$NON-NLS-1$
        }
        
        Object o = stack.pop();
        return o;
    }


    /** calls node.jjtAccept with this within optimised functions.
     * Since these methods are often already within another jjtAccept call,
     * the algorithm is optimised slightly
     * @param node the node to call with this
     * @throws EvaluationException if the evaluation fails
     */
    void nodeAccept(Node node) throws EvaluationException
    {
        // node ids: 3 variable, 2 and 4 function or operator, 5 constant
        switch(node.getId())
        {
        case 3:
            visitVar(node);
            break;
        case 2:
        case 4:
            visitFun(node);
            break;
        case 5:
            visitConstant(node);
            break;
        // Other ids push nothing, so a caller expecting a value will find the stack one item
        // short.
        default:
            break;
        }
    }

    /** A leaf node.
     * Both ASTConstant and ASTVarNode push a value */
    @Override
    public Object visit(ASTConstant node, Object data) throws EvaluationException
    {
        return visitConstant(node);
    }
    
    /** For calling from within optimised functions */
    public Object visitConstant(Node node) throws EvaluationException {
        Object o = node.getValue();
        // Null is tested first; the NaN and infinity tests below only look at Double and Float, so
        // other Number types and complex values are never trapped.
        if(trapNullValues&&(o==null))
            throw new EvaluationException(JepMessages.getString("standard.StandardEvaluator.NullConstantValue")); //$NON-NLS-1$
        if(trapNaN) {
            if(o instanceof Double && ((Double)o).isNaN() 
                    || o instanceof Float && ((Float)o).isNaN()) {
                throw new EvaluationException(JepMessages.getString("standard.StandardEvaluator.NaNConstantValue")); //$NON-NLS-1$
            }
        }
        if(trapInfinity) {
            if(o instanceof Double && ((Double)o).isInfinite() 
                    || o instanceof Float && ((Float)o).isInfinite()) {
                String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.InfiniteConstantValue"), o.toString()); //$NON-NLS-1$
                throw new EvaluationException(message);
            }
        }
        stack.push(o);
        // The value is delivered through the stack; the return value is always null.
        return null;
    }

    /** For functions that don't implement the CallbackEvaluationI interface */
    @Override
    public Object visit(ASTFunNode node, Object data) throws EvaluationException
    {
        visitFun(node);
        return null;
    }

    /**
     * Will evaluate and push a variable's value onto the stack.
     * When a variable value is needed from a calling function
     * this will be popped off of the stack.
     */
    @Override
    public Object visit(ASTVarNode node, Object data) throws EvaluationException
    {
        visitVar(node);
        return null;
    }

    public Object visitVar(Node node) throws EvaluationException
    {
        Variable var = node.getVar();
        // The assert only runs with assertions enabled; otherwise a null var fails with
        // NullPointerException on the next line.
        assert var!=null;
        // This is checked before reading the value, so an unset variable is reported by name and
        // not as a null value.
        if(!var.hasValidValue()){
        	String message = MessageFormat.format(JepMessages.getString("standard.FastEvaluator.CouldNotEvaluateVariableNoValueSet"), var.getName()); //$NON-NLS-1$
            throw new EvaluationException(message);
        }
        Object temp = var.getValue();
        if(trapNullValues&&(temp==null)) {
        	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.CouldNotEvaluateVariableNullValue"), var.getName()); //$NON-NLS-1$
            throw new EvaluationException(message);
        }
        if(trapNaN) {
            if(temp instanceof Double && ((Double)temp).isNaN() 
                    || temp instanceof Float && ((Float)temp).isNaN()) {
                String message = JepMessages.getString("standard.StandardEvaluator.NaNValueForVariable");
                message = MessageFormat.format(message, var.getName());
                throw new EvaluationException(message);
            }
        }
        if(trapInfinity) {
            if(temp instanceof Double && ((Double)temp).isInfinite() 
                    || temp instanceof Float && ((Float)temp).isInfinite()) {
                String message = JepMessages.getString("standard.StandardEvaluator.InfiniteValueForVariable");
                // The format arguments here are value then name, the reverse of the function
                // messages below.
                message = MessageFormat.format(message, temp.toString(), 
                		var.getName());
                throw new EvaluationException(message);
            }
        }
        stack.push(temp);
        return null;
    }

    /** visit operator */
    @Override
    public Object visit(ASTOpNode node, Object data) throws EvaluationException {
        visitFun(node);
        return null;
    }

    /** For calling from optimised functions */
    void visitFun(Node node) throws EvaluationException
    {
        PostfixMathCommandI pfmc = node.getPFMC();

        if(pfmc==null) {
        	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NoFunctionClass"), node.getName()); //$NON-NLS-1$
            throw new EvaluationException(message);
        }
        
        // Callback functions evaluate their own children, so none are pushed beforehand; their
        // result is pushed here instead of by run().
        if(pfmc instanceof CallbackEvaluationI) {
            Object o = ((CallbackEvaluationI)pfmc).evaluate(node, this);
            if(trapNullValues&&(o==null)) {
            	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NullFunctionValue"), node.getName()); //$NON-NLS-1$
                throw new EvaluationException(message);
            }
            if(trapNaN) {
                if(o instanceof Double && ((Double)o).isNaN() 
                        || o instanceof Float && ((Float)o).isNaN()) {
                	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NaNValueForFunction"), node.getName()); //$NON-NLS-1$
                    throw new EvaluationException(message);
                }
            }
            if(trapInfinity) {
                if(o instanceof Double && ((Double)o).isInfinite() 
                        || o instanceof Float && ((Float)o).isInfinite()) {
                	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.InfiniteValueForFunction"), 
                			node.getName(), o.toString()); //$NON-NLS-1$
                    throw new EvaluationException(message);
                }
            }
            stack.push(o);
            return;
        }
        
        // evaluate arguments
        
        int nchild = node.jjtGetNumChildren();
        // Children are pushed left to right, so the last argument is on top when run pops them.
        for(int i =0; i<nchild; i++)
        {
            Node child = node.jjtGetChild(i);
            try
            {
                child.jjtAccept(this, null);
            }
            catch(EvaluationException e)  {
                throw e;
            } catch (JepException e) {
                throw new EvaluationException(e);
            }
        }

        // check number of arguments
        int expectnchild = pfmc.getNumberOfParameters();
        

        // A fixed count must match exactly. For example, a two-parameter function given three
        // children fails, and the message receives (name, 3, 2).
        if(expectnchild != PostfixMathCommandI.VARIABLE_NUMBER_OF_PARAMETERS) {
            if(expectnchild != nchild){
            	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.IncorrectNumberOfArgumentsExpected"), //$NON-NLS-1$
            			node.getName(), nchild, expectnchild);
                throw new EvaluationException(message);
            }
        }
        else
        {
            if(!pfmc.checkNumberOfParameters(nchild)){
            	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.IncorrectNumberOfArguments"), 
            			node.getName(), nchild); //$NON-NLS-1$
                throw new EvaluationException(message);
            }
        }
        
        // This must be set before run, because the function uses it to know how many arguments to
        // pop.
        pfmc.setCurNumberOfParameters(nchild);
        
        //execute the function
        pfmc.run(stack);
        
        // check for null results
        Object o = stack.peek();
        // The result is read with peek, so it stays on the stack for the parent node.
        if(trapNullValues&&(o==null)) {
        	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NullFunctionValue"), 
        			node.getName()); //$NON-NLS-1$
            throw new EvaluationException(message);
        }
        if(trapNaN) {
            if(o instanceof Double && ((Double)o).isNaN() 
                    || o instanceof Float && ((Float)o).isNaN()) {
            	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.NaNValueForFunction"), 
            			node.getName()); //$NON-NLS-1$
                throw new EvaluationException(message);
            }
        }
        if(trapInfinity) {
            if(o instanceof Double && ((Double)o).isInfinite() 
                    || o instanceof Float && ((Float)o).isInfinite()) {
            	String message = MessageFormat.format(JepMessages.getString("standard.StandardEvaluator.InfiniteValueForFunction"), 
            			node.getName(), o.toString()); //$NON-NLS-1$
                throw new EvaluationException(message);
            }
        }
    }


    /** Is null varible values trapped?
     * @return Returns the trapNulls.
     */
    public boolean isTrapNullValues() {
        return trapNullValues;
    }
    /**
     * Sets if null varible values are trapped?
     * If true then an exception will be thrown when the function or variable
     * returns null.
     * @param trapNulls The trapNulls to set.
     */
    public void setTrapNullValues(boolean trapNulls) {
        this.trapNullValues = trapNulls;
    }

    /** is NaN trapping on?
     * Will an exception will be thrown when a function or variable returns NaN
     * @return the trapNaN
     */
    public boolean isTrapNaN() {
        return trapNaN;
    }
    /** Trap NaN on/off.
     * An exception will be thrown when a function or variable returns NaN
     * @param trapNaN the trapNaN value to set
     */
    public void setTrapNaN(boolean trapNaN) {
        this.trapNaN = trapNaN;
    }


    /** Is infinity trapping on?
     * Will an exception will be thrown when a function or variable returns infinity
     * @return the trapInfinity
     */
    public boolean isTrapInfinity() {
        return trapInfinity;
    }
    /** Trap infinity on/off.
     * An exception will be thrown when a function or variable returns infinity
     * @param trapInfinity the trapInfinity value to set
     */
    public void setTrapInfinity(boolean trapInfinity) {
        this.trapInfinity = trapInfinity;
    }
    
    @Override
    public JepComponent getLightWeightInstance() {
        // Only null trapping is carried over; NaN and infinity trapping start off in the copy.
        StandardEvaluator se = new StandardEvaluator();
        se.trapNullValues = trapNullValues;
        return se;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        // Default deserialization leaves the transient stack null, so it must be recreated before
        // any evaluation.
        in.defaultReadObject();
        stack = new Stack<Object>();
    }

}
