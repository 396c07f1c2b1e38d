/*
 * Carries the details of a bad argument to a function and turns them into text only when
 * getMessage is called. Each constructor records the command, its name when the command is
 * non-null, and the offending value, plus an expected class, a free-text requirement, nothing
 * more, or a second offending value. getMessage then assembles the function name, the offending
 * value or values with their classes, what was expected and the argument position, leaving out any
 * part that was not recorded.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;

import java.text.MessageFormat;

/**
 * Exception indicating a problem with  parameter to a maths function
 */
public class IllegalParameterException extends EvaluationException {

	private static final long serialVersionUID = 330L;
    
    final PostfixMathCommandI pfmc;
    /**
     * Taken from the command at construction; stays null when no command is given.
     */
    String functionName=null;
    /**
     * -1 means no position; the two-value constructor keeps it, so its message has no argument
     * number.
     */
    int argumentNumber=-1;
    Class<?> expectedClass=null;
    final Object actualObject;
    /**
     * When set, the message uses the plural wording and lists both values separated by the comma
     * text.
     */
    Object actualObject2=null;
    String expectedMsg=null;

    public IllegalParameterException(PostfixMathCommandI pfmc,int f, Class<?> c,Object o) {
        this.pfmc=pfmc;
        if(pfmc!=null)
        	functionName=pfmc.getName();
        argumentNumber=f;
        this.expectedClass = c;
        actualObject=o;
    }

    public IllegalParameterException(PostfixMathCommandI pfmc,int f, String requirement,Object o) {
        this.pfmc=pfmc;
        if(pfmc!=null)
        	functionName=pfmc.getName();
        argumentNumber=f;
        this.expectedMsg = requirement;
        actualObject=o;
    }
    
    public IllegalParameterException(PostfixMathCommand pfmc,int f, Object o) {
        this.pfmc=pfmc;
        if(pfmc!=null)
        	functionName=pfmc.getName();
        argumentNumber=f;
        this.expectedClass = null;
        actualObject=o;
    }
    
    public IllegalParameterException(PostfixMathCommand pfmc, Object o, Object o2) {
        this.pfmc=pfmc;
        if(pfmc!=null)
        	functionName=pfmc.getName();
        actualObject=o;
        actualObject2=o2;
    }
    
    public String getMessage() {
        StringBuilder sb = new StringBuilder();

        // Falls back from the function name to the command's simple class name, then to a generic
        // unknown-function text.
        if(functionName!=null) 
        	sb.append(functionName);
        else if(pfmc!=null)
        	sb.append(pfmc.getClass().getSimpleName());
        else
        	sb.append(JepMessages.getString("functions.IllegalParameterException.UnknownFunction"));
        
        if (actualObject2!=null)
        	sb.append(JepMessages.getString("functions.IllegalParameterException.IllegalArguments"));
        else
        	sb.append(JepMessages.getString("functions.IllegalParameterException.IllegalArgument"));
        
        // A null value is written as the plain word rather than through the value-and-class
        // pattern, which needs the object's class.
        if(actualObject==null) 
        	sb.append("null");
        else
        	sb.append(MessageFormat.format(JepMessages.getString("functions.IllegalParameterException.ActualValueClass"), actualObject.toString(), actualObject.getClass().getSimpleName()));

        if (actualObject2!=null) {
        	sb.append(JepMessages.getString("functions.IllegalParameterException.Comma"));
        	sb.append(MessageFormat.format(JepMessages.getString("functions.IllegalParameterException.ActualValueClass"), actualObject2.toString(), actualObject2.getClass().getSimpleName()));
        }
        
        // An expected class takes precedence over a requirement text; no constructor sets both.
        if(expectedClass!=null) 
        	sb.append(MessageFormat.format(JepMessages.getString("functions.IllegalParameterException.Expected"), expectedClass.getSimpleName()));
        else if(expectedMsg!=null) 
        	sb.append(MessageFormat.format(JepMessages.getString("functions.IllegalParameterException.ExpectedMsg"), expectedMsg));
        
        
        // Zero is a valid position, so only negative values are left out.
        if(argumentNumber>=0) 
        	sb.append(MessageFormat.format(JepMessages.getString("functions.IllegalParameterException.ArgumentNumber"), argumentNumber));
        
        return sb.toString();
    }

    /**
     * @return The name of the function 
     */
    public String getFunctionName() {
        return functionName;
    }
    /**
     * @return The parameter number  
     */
    public int getArgumentNumber() {
        return argumentNumber;
    }
    /**
     * @return The expected class  
     */
    public Class<?> getExpectedClass() {
        return expectedClass;
    }
    /** 
     * @return The actual object
     */
    public Object getActualObject() {
        return actualObject;
    }
    
    public Class<?> getActualClass() {
        return actualObject.getClass();
    }

	public PostfixMathCommandI getPfmc() {
		return pfmc;
	}

}
