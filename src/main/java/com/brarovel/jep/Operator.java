package com.brarovel.jep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds information about operators. 
 * <p>
 * Acts as glue that links the symbol usually found in parsed formula
 * with the maths command used to calculate the result. 
 * <p>
 * The symbol field corresponds to symbols that are found 
 * in the input string. For most operators this is the same as the
 * name, which is used to print out the operations performed, and must
 * correspond to the name of the maths command.
 * <p>
 * Certain operations either make no sense when used with certain
 * data types, or need to be handled differently for different
 * data types (eg addition for matrices and scalars). For this reason
 * there are different implementations of the maths commands for
 * different data types. If the Operator is used in this way (as 
 * opposed to maintaining a reference to the specific PostfixMathCommandI
 * that is going to be used) it is important that the name of all the
 * different implementations match.
 * <p>
 * Whilst <code>name</code> and <code>symbol</code> usually match, this is not
 * always the case. One major exception is when dealing with variables.
 * These commands always have the name <code>"_var"</code> but the symbol is the
 * name of the variable.
 * <p>
 * The pfmc field can be null. In which case when encountered it signals
 * that this operator is not handled by this OperatorTableI, and requests
 * it be passed to the parent OperatorTableI.
 * 
 * @see OperatorTableI
 * @see PostfixMathCommandI
 *
 *
 */
public class Operator implements Serializable {
	private static final long serialVersionUID = 300L;

	/**
	 * Argument counts occupy the two lowest bits, so NARY (3) is also the mask that extracts them.
	 * The property flags below start at 4, so they never overlap that field.
	 */
	public static final int NO_ARGS = 0;
	public static final int UNARY = 1;
	public static final int BINARY = 2;
	public static final int NARY = 3;

	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int ASSOCIATIVE = 16;
	public static final int COMMUTATIVE = 32;
	public static final int REFLEXIVE = 64;
	public static final int SYMMETRIC = 128;
	public static final int TRANSITIVE = 256;
	/**
	 * This is a mask of three bits. isEquivalence is true only when all three are set, and setFlag
	 * with this value sets or clears all three at once.
	 */
	public static final int EQUIVALENCE = REFLEXIVE+SYMMETRIC+TRANSITIVE;
	public static final int PREFIX = 512;
	public static final int SUFFIX = 1024;
	public static final int SELF_INVERSE = 2048;
    public static final int COMPOSITE = 4096;
    public static final int USE_BINDING_FOR_PRINT = 8192;
    /**
     * These are written in hex but continue the same power-of-two sequence: 0x4000 is 16384 and
     * 0x8000 is 32768.
     */
    public static final int NOT_IN_PARSER = 0x4000;
    public static final int TERNARY = 0x8000;
    
	//properties 
	/** The name of the operation **/
	protected final String name;
	/** The symbol used to represent the operation **/
	protected String symbol;
	/** A string used to control output format. Null implies use symbol **/
	protected String printSymbol = null;
	/** The actual maths command **/
	protected PostfixMathCommandI pfmc;
	/** A bitfield used to record other properties and commands **/
	protected int flags;
	/**
	 * -1 marks a precedence that has not been set. The constructors without a precedence argument
	 * leave it there.
	 */
	protected int precedence = -1;
	/** A key used to access this operator **/
    protected int key;

	/**
	 * Create a new Operator
	 * @param name
	 * @param pfmc
	 * @param flags
	 */
	public Operator(String name, PostfixMathCommandI pfmc, int flags) {
		super();
		this.name = name;
		this.pfmc = pfmc;
		this.symbol = name;
		this.flags = flags;
		// The command is renamed to match this operator, so a command shared by several operators
		// carries the name of whichever set it last.
		if(pfmc!=null) pfmc.setName(name);
	}

	/**
	 * Create a new Operator with a precedence
	 * @param name
	 * @param pfmc
	 * @param flags
	 * @param precedence
	 */
	public Operator(String name, PostfixMathCommandI pfmc, int flags, int precedence) {
		this(name,pfmc,flags);
		this.precedence = precedence;
	}

	
	/** Create a new operator with different symbol and name **/
	public Operator(String name, String symbol, PostfixMathCommandI pfmc, int flags) {
		super();
		this.name = name;
		this.pfmc = pfmc;
		this.symbol = symbol;
		this.flags = flags;
		if(pfmc!=null) pfmc.setName(name);
	}

	/** Create a new operator with different symbol and name with a precedence **/
	public Operator(String name, String symbol, PostfixMathCommandI pfmc, int flags, int precedence) {
		super();
		this.name = name;
		this.pfmc = pfmc;
		if(pfmc!=null) pfmc.setName(name);
		this.symbol = symbol;
		this.precedence=precedence;
		this.flags = flags;
	}

	/** Get the symbol used in the input **/
	final public String getSymbol() {
		return symbol;
	}

	/**
	 * Changes only the input symbol; the name, and so the command's name, stay as they were.
	 */
	final public void setSymbol(String sym) {
		symbol = sym;
	}
	
	/** Get the name of the maths command **/
	final public String getName() {
		return name;
	}

	/** Get the string used to represent the operation in the output **/
	public String getPrintSymbol() {
		// Null until set, in which case the symbol is meant to be used for output.
		return printSymbol;
	}

	public void setPrintSymbol(String printSymbol) {
		this.printSymbol = printSymbol;
	}

	/** Get the maths command **/
	final public PostfixMathCommandI getPFMC() {
		return pfmc;
	}
	
	final public void setPFMC(PostfixMathCommandI pfmc) {
		this.pfmc = pfmc;
		// As in the constructors, the new command takes this operator's name.
		if(pfmc!=null) pfmc.setName(name);
	}

	final public int getPrecedence() { return precedence; }
	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}
	
	/**
	 * Grows by one slot on each call and never shrinks. Adding the same operator twice stores it
	 * twice.
	 */
	private Operator distribOver[] = new Operator[0];
	/** Set this operator as distributive over another */
	final public void setDistributiveOver(Operator op) {
		int len = distribOver.length;
		Operator temp[] = new Operator[len+1];
		System.arraycopy(distribOver,0,temp,0,len);
		temp[len] = op;
		distribOver = temp;
	}
	
	/** Check distributivity */
	public boolean isDistributiveOver(Operator op) {
		for(Operator candidate:distribOver ){
			// Identity comparison, so a duplicate() of an operator is not recognised as the same
			// one.
			if(op == candidate) return true;
		}
		return false;
	}
	
	//for the simplifier
	private Operator rootOperator = null;

    private Operator inverseOperator = null; 
    private Operator binaryInverseOperator = null;
    
	public void setRootOp(Operator root) { rootOperator = root;	}

	/** Inverse operator taking an extra null argument(s)
	 * i.e. unary x->-x or x->1/x
	 * Used to cancel out - or / when identical args.
	 */
    public void setInverseOp(Operator inv) { inverseOperator = inv; }
    
    /** Inverse operator taking an extra operator(s)
	 * i.e. binary x+y->x-y or x*y->x/y
	 * Used to to cancel out + or * when preceded by identical operator.
	 */
    public void setBinaryInverseOp(Operator inv) { binaryInverseOperator = inv; }

    /** Root of a self inverse operator i.e. sqrt(pow(x,2)) = x */
    public Operator getRootOp() { return rootOperator; }
    
    /** Null inverse operator i.e. - */
    public Operator getInverseOp() { return inverseOperator; }

    /** Binary inverse operator i.e. / */
    public Operator getBinaryInverseOp() { return binaryInverseOperator; }

	/** Get the bitfield **/
	final public int getFlags() {
		return flags;
	}

	/** @deprecated  Get the binding type. LEFT, RIGHT or both.
	 * This information is embedded into the flags. 
	 **/
	@Deprecated
	final public int getBinding() {
		// Returns LEFT|RIGHT (12) when both bits are set, or 0 when neither is.
		return flags&(LEFT|RIGHT);
	}
	

	/** Check for left associativity **/
	final public boolean isLeftBinding() {
		if((flags&LEFT)==LEFT ) return true;
		return false;
	}

	/** Check for right associativity **/
	final public boolean isRightBinding() {
		if((flags&RIGHT)==RIGHT) return true;
		return false;
	}

	/**
	 * Test for associative - 
	 * (x+y)+z=x+(y+z)
	 **/
	final public boolean isAssociative() {
		if( (flags&ASSOCIATIVE)==ASSOCIATIVE )
			return true;
		return false;
	}

	/**
	 * Test for Commutative
	 * x+y=y+x
	 **/
	final public boolean isCommutative() {
		if( (flags&COMMUTATIVE)==COMMUTATIVE )
			return true;
		return false;
	}

	/** Test for a binary operator **/
	final public boolean isBinary() {
		// Masking with NARY isolates the argument count. Flags BINARY|LEFT|ASSOCIATIVE = 22 give
		// 22&3 = 2, so binary. A count field of 3 means n-ary, not binary.
		if( (flags&NARY)==BINARY )
			return true;
		return false;
	}

	/** Test for a unary operator **/
	final public boolean isUnary() {
		if( (flags&NARY)==UNARY )
			return true;
		return false;
	}

	/** Test for an n-ary operator **/
	final public boolean isNary() {
		if( (flags&NARY)==NARY )
			return true;
		return false;
	}

	/** Get the number of arguments supported. i.e. 
	 * 0 ( NO_ARGS), 1 (UNARY), 2 (BINARY) or variable (NARY)
	 */
	final public int numArgs() {
		// Returns the raw count field, so an n-ary operator gives 3 rather than an actual argument
		// count.
		return flags&NARY;
	}

	final public boolean isTransitive() {
		if((flags&TRANSITIVE)==TRANSITIVE) return true;
		return false;
	}

	final public boolean isSymmetric() {
		if((flags&SYMMETRIC)==SYMMETRIC) return true;
		return false;
	}

	final public boolean isReflexive() {
		if((flags&REFLEXIVE)==REFLEXIVE) return true;
		return false;
	}

	final public boolean isEquivalence() {
		if((flags&EQUIVALENCE)==EQUIVALENCE) return true;
		return false;
	}

	final public boolean isPrefix() {
		if((flags&PREFIX)==PREFIX) return true;
		return false;
	}

	final public boolean isSuffix() {
		if((flags&SUFFIX)==SUFFIX) return true;
		return false;
	}
	
	/**
	 * TERNARY is a separate bit, independent of the argument count in the low two bits.
	 */
	final public boolean isTernary() {
		if((flags&TERNARY)==TERNARY) return true;
		return false;
	}
	
	final public boolean isComposite() {
		if((flags&COMPOSITE)==COMPOSITE) return true;
		return false;
	}

	final public boolean isSelfInverse() {
		if((flags&SELF_INVERSE)==SELF_INVERSE) return true;
		return false;
	}

	final public boolean useBindingForPrint() {
		if((flags&USE_BINDING_FOR_PRINT)==USE_BINDING_FOR_PRINT) return true;
		return false;
	}

	final public boolean notInParser() {
		if((flags&NOT_IN_PARSER)==NOT_IN_PARSER) return true;
		return false;
	}


	/**
	 * Adds a flag
	 * Should only be called on a private copy of an Operator
	 * as calling on a shared operator will be seen by all those
	 * referencing it.
	 * @param flag 
	 * @param val true to set the bit. False to clear it.
	 */
	public void setFlag(int flag, boolean val) {
		// Any mask may be passed. A multi-bit value such as EQUIVALENCE or NARY changes every bit
		// in it.
		if(val) flags |= flag;
		else flags &= ~flag;
	}


	/**
	 * Generates a long description of the operator, showing
	 * its symbol, name and various properties.
	 */
	public String toFullString() {
		String space = JepMessages.getString("Operator.Space"); //$NON-NLS-1$
		String comma = JepMessages.getString("Operator.Comma"); //$NON-NLS-1$
		String quote = JepMessages.getString("Operator.Quote"); //$NON-NLS-1$
		List<String> messages = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		sb.append(JepMessages.getString("Operator.Operator")).append(space); //$NON-NLS-1$
		// The name is printed only when it differs from the symbol, as for a variable operator
		// named _var whose symbol is the variable's name.
		if(!getName().equals(getSymbol())) sb.append(getName()).append(space);
		sb.append(quote).append(getSymbol()).append(quote);
		if(altSymbols!=null && altSymbols.size()>0) {
			for(String altSymbol: altSymbols) {
				sb.append(comma).append(space);
				sb.append(quote).append(altSymbol).append(quote);
			}
		}
		sb.append(JepMessages.getString("Operator.Colon")).append(space); //$NON-NLS-1$
		switch (numArgs()) {
		case Operator.UNARY:
			messages.add(JepMessages.getString("Operator.Unary")); //$NON-NLS-1$
			break;
		case Operator.NARY:
			messages.add(JepMessages.getString("Operator.VariableNumberOfArguments")); //$NON-NLS-1$
			break;
		case Operator.BINARY:
			messages.add(JepMessages.getString("Operator.Binary")); //$NON-NLS-1$
			break;
		case Operator.NO_ARGS:
			messages.add(JepMessages.getString("Operator.NoArguments")); //$NON-NLS-1$
			break;
		}
		// Ternary takes priority over prefix and suffix. An operator with none of these flags is
		// reported as infix.
		if(isTernary())
			messages.add(JepMessages.getString("Operator.Ternary")); //$NON-NLS-1$
		else if(isPrefix())
			messages.add(JepMessages.getString("Operator.Prefix")); //$NON-NLS-1$
		else if(isSuffix())
			messages.add(JepMessages.getString("Operator.Suffix")); //$NON-NLS-1$
		else
			messages.add(JepMessages.getString("Operator.Infix")); //$NON-NLS-1$
		
		// If both binding bits are set, only left binding is reported.
		if(isLeftBinding()) 
			messages.add(JepMessages.getString("Operator.LeftBinding")); //$NON-NLS-1$
		else if(isRightBinding())
			messages.add(JepMessages.getString("Operator.RightBinding")); //$NON-NLS-1$
		if(isAssociative())
			messages.add(JepMessages.getString("Operator.Associative")); //$NON-NLS-1$
		if(isCommutative())
			messages.add(JepMessages.getString("Operator.Commutative")); //$NON-NLS-1$
		
		// All three relation bits together are reported as one equivalence message instead of
		// three separate ones.
		if(isEquivalence()) {
			messages.add(JepMessages.getString("Operator.EquivalenceRelation")); //$NON-NLS-1$
		} else { 
			if(isReflexive())
				messages.add(JepMessages.getString("Operator.Reflexive")); //$NON-NLS-1$
			if(isSymmetric())
				messages.add(JepMessages.getString("Operator.Symmetric")); //$NON-NLS-1$
			if(isTransitive())
				messages.add(JepMessages.getString("Operator.Transitive")); //$NON-NLS-1$
		}

		// Always listed, showing -1 when no precedence has been set.
		messages.add(JepMessages.getString("Operator.Precedence") + space + getPrecedence());
		
		for(int i=0;i<messages.size();i++) {
			if(i>0) sb.append(comma).append(space);
			sb.append(messages.get(i));
		}
		sb.append(JepMessages.getString("Operator.FullStop")); //$NON-NLS-1$
		
		return sb.toString();
	}
	
	/**
	 * Just uses toFullString
	 */
	public String toString() { return toFullString(); }

	/** @deprecated */
	@Deprecated
	public int getKey() {
		return key;
	}

	/** @deprecated */
	@Deprecated
	public void setKey(int key) {
		this.key = key;
	}
	
	/**
	 * Null until the first addAltSymbol call, so getAltSymbols can return null.
	 */
	List<String> altSymbols; 
	
	public List<String> getAltSymbols() {
		return altSymbols;
	}

	public boolean addAltSymbol(String altSymbol) {
		if(altSymbols==null) altSymbols = new ArrayList<String>(1);
		return altSymbols.add(altSymbol);
	}

	/**
	 * Make a copy of this operator that is fully independent.
	 * @return the copy
	 */
	public Operator duplicate() {
		// Copies name, symbol, flags, precedence, key, print symbol and alternate symbols, the
		// last into a fresh list, but keeps the same command object. The distributive list and the
		// root, inverse and binary-inverse links are not copied, so the copy starts without them.
		Operator op = new Operator(
				name,symbol,pfmc,flags,precedence
		);
		// Keeps the copy's key equal to the original's table slot.
		op.setKey(getKey());
		op.setPrintSymbol(printSymbol);
		List<String> altSyms = getAltSymbols();
		if(altSyms!=null) {
			for(String sym: altSyms) {
				op.addAltSymbol(sym);
			}
		}
		return op;
	}
}
