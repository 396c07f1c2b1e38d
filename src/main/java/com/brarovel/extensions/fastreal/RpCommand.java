package com.brarovel.extensions.fastreal;

import java.io.Serializable;

/**
 * This class is the postfix syntax tree for evaluation.
 * Instances are created by RPEval Visitor.
 */
public final class RpCommand implements Serializable {
	/**
	 * The class is immutable because both fields are final.
	 */
	private static final long serialVersionUID = 400L;

    /** The command type */
    final short command;
    /** Optional auxillary info such as variable ref or number of arguments */
    final short aux1;

    
    RpCommand(short command) {
        this.command = command;
        // -1 marks a command that carries no auxiliary value.
        this.aux1 = -1;
    }
        
    RpCommand(short command, short aux1 ) {
        this.command = command;
        this.aux1 = aux1;
    }
    
    /**
     * Prints out the command using staticToString
     */
    @Override
    public String toString() {
    	// Shows references rather than Jep variable names.
    	return RpEval.staticToString(this);
    }
    
    /**
     * 
     * @param re is the associated evaluator is provided
     * rather than using returns the string using Jep variable
     * names rather than references.
     */
    public String toString(RpEval re) {
    	return re.toString(this);
    	
    }
    
    public short getType() {return command;}
    
    /**
     * Depending on the command, this returns aux1 as a reference or an argument count, and -1 if
     * none was given.
     */
    public short getRef() {return aux1;}
}
