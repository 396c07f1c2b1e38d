/*
 * Extends the bitwise operator table with pre- and post-increment and decrement, a ternary
 * conditional and eleven compound assignment operators. The public constructors first register
 * these operators under JavaOperators keys with addJavaOps. They then attach evaluation commands
 * with setJavaPfmcs, which looks each operator up again through the getters, so the two calls must
 * run in that order. Each compound operator wraps the command of an existing binary operator in
 * OpEquals. shallowCopy rebuilds a table from a copied key map through the protected constructor,
 * which skips both steps.
 */
package com.brarovel.jep.misc.javaops;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.misc.bitwise.BitwiseOperatorTable;

import java.util.Map;

/**
 * Adds the java += assignment ops - requires the
 * postfix, prefix and ternary operators implementations
 *
 */
public class JavaOperatorTable extends BitwiseOperatorTable {

    private static final long serialVersionUID = 302L;
    public enum JavaOperators implements EmptyOperatorTable.OperatorKey
    {
        PREINC,    
        PREDEC,    
        POSTINC,    
        POSTDEC,    
        TERNCOND,    
        PLUSEQUAL,
        MINUSEQUAL,
        TIMESEQUAL,
        DIVIDEEQUAL,
        MODEQUAL,
        ANDEQUAL,
        OREQUAL,
        XOREQUAL,
        LSHIFTEQUAL,
        RSHIFTEQUAL,
        URSHIFTEQUAL
    }

    
    /**
     * The operators are instance fields, so each table builds its own Operator objects. Java
     * initialises them only after the superclass constructor returns, so addJavaOps must not run
     * before then.
     */
    final Operator preinc = new Operator("preinc", "++", null, 513);
    final Operator postinc = new Operator("postinc", "++", null, 1025);
    final Operator predec = new Operator("predec", "--", null, 513);
    final Operator postdec = new Operator("postdec", "--", null, 1025);
    /**
     * The ternary operator gets its TernaryConditional command here, so setJavaPfmcs does not set
     * one for it.
     */
    final TernaryOperator ternaryCond = new TernaryOperator("conditional", "?",":",new TernaryConditional(), Operator.TERNARY);

    final Operator pluseq = new Operator("+=", null, 10);
    final Operator minuseq = new Operator("-=", null, 10);
    final Operator muleq = new Operator("*=", null, 10);
    final Operator diveq = new Operator("/=", null, 10);
    final Operator modeq = new Operator("%=", null, 10);
    final Operator andeq = new Operator("&=",null,10);
    final Operator oreq = new Operator("|=",null,10);
    final Operator xoreq = new Operator("^=",null,10);
    final Operator lseq = new Operator("<<=",null,10);
    final Operator rseq = new Operator(">>=",null,10);
    final Operator urseq = new Operator(">>>=",null,10);

    public JavaOperatorTable() {
        // Uses ** as the power operator symbol and ^ as the xor symbol.
        this("**", "^");
    }
    /**
     * @param powerOp ** or Math.pow()
     */
    public JavaOperatorTable(String powerOp) {
        this(powerOp, "^");
    }
    /**
     * @param xor xor or ^
     * @param powerOp ** or Math.pow()
     */
    public JavaOperatorTable(String powerOp, String xor) {
        super(powerOp, xor);
        addJavaOps();
        setJavaPfmcs();
    }

    /**
     * Passes oldTable to the bitwise table constructor, then registers and wires the Java
     * operators in the same order as the other public constructors.
     */
    public JavaOperatorTable(OperatorTable2 oldTable,String powerOp, String xor) {
        super(oldTable, powerOp, xor);
        addJavaOps();
        setJavaPfmcs();
    }

    /**
     * Used by shallowCopy. The map is expected to hold every operator already, so neither
     * addJavaOps nor setJavaPfmcs is called.
     */
    protected JavaOperatorTable(Map<EmptyOperatorTable.OperatorKey,Operator> map)
    {
        super(map);
    }

    protected void addJavaOps()
    {
        addOperator(JavaOperators.PREINC, preinc, getUMinus());
        addOperator(JavaOperators.PREDEC, predec, getUMinus());
        addOperator( JavaOperators.POSTINC, postinc, getUMinus());
        addOperator( JavaOperators.POSTDEC, postdec, getUMinus());
        // Unlike the other Java operators, the ternary is placed with insertOperator, using the
        // assignment operator as reference.
        insertOperator( JavaOperators.TERNCOND,ternaryCond, getAssign());

        addOperator( JavaOperators.PLUSEQUAL, pluseq, getAssign());
        addOperator(JavaOperators.MINUSEQUAL, minuseq, getAssign());
        addOperator(JavaOperators.TIMESEQUAL, muleq, getAssign());
        addOperator(JavaOperators.DIVIDEEQUAL, diveq, getAssign());
        addOperator( JavaOperators.MODEQUAL, modeq, getAssign());
        addOperator( JavaOperators.ANDEQUAL, andeq, getAssign());
        addOperator(JavaOperators.OREQUAL, oreq, getAssign());
        addOperator( JavaOperators.XOREQUAL, xoreq, getAssign());
        addOperator( JavaOperators.LSHIFTEQUAL, lseq, getAssign());
        addOperator(JavaOperators.RSHIFTEQUAL, rseq, getAssign());
        addOperator( JavaOperators.URSHIFTEQUAL, urseq, getAssign());
    }

    /**
     * Each OpEquals captures the command the binary operator holds at the moment this runs.
     * Replacing the add command afterwards, for example, does not change what += does.
     */
    protected void setJavaPfmcs()
    {
        getPreInc().setPFMC(new PreInc());
        getPreDec().setPFMC(new PreDec());
        getPostInc().setPFMC(new PostInc());
        getPostDec().setPFMC(new PostDec());

        // For x += 3 with x equal to 2, OpEquals runs the add command on 2 and 3 and stores 5 in
        // x.
        getPlusEquals().setPFMC(new OpEquals(getAdd().getPFMC()));
        getMinusEquals().setPFMC(new OpEquals(getSubtract().getPFMC()));
        getTimesEquals().setPFMC(new OpEquals(getMultiply().getPFMC()));
        getDivideEquals().setPFMC(new OpEquals(getDivide().getPFMC()));
        getModEquals().setPFMC(new OpEquals(getMod().getPFMC()));

        getAndEquals().setPFMC(new OpEquals(getBitAnd().getPFMC()));
        getOrEquals().setPFMC(new OpEquals(getBitOr().getPFMC()));
        getXOrEquals().setPFMC(new OpEquals(getBitXor().getPFMC()));

        getLShiftEquals().setPFMC(new OpEquals(getLShift().getPFMC()));
        getRShiftEquals().setPFMC(new OpEquals(getRShift().getPFMC()));
        getURShiftEquals().setPFMC(new OpEquals(getURShift().getPFMC()));
    }

    public Operator getPreInc() {
        return getOperator(JavaOperators.PREINC);
    }


    public Operator getPreDec() {
        return getOperator(JavaOperators.PREDEC);
    }


    public Operator getPostInc() {
        return getOperator(JavaOperators.POSTINC);
    }

    public Operator getPostDec() {
        return getOperator(JavaOperators.POSTDEC);
    }


    public TernaryOperator getTernCond() {
        // The cast throws ClassCastException if the entry under TERNCOND is not a TernaryOperator.
        return (TernaryOperator) getOperator(JavaOperators.TERNCOND);
    }

    public Operator getPlusEquals()
    {
       return getOperator(JavaOperators.PLUSEQUAL);
    }

   public Operator getMinusEquals()
    {
       return getOperator(JavaOperators.MINUSEQUAL);
    }
    
    public Operator getTimesEquals()
    {
       return getOperator(JavaOperators.TIMESEQUAL);
    }
    
    public Operator getDivideEquals()
    {
       return getOperator(JavaOperators.DIVIDEEQUAL);
    }
    
    public Operator getModEquals()
    {
       return getOperator(JavaOperators.MODEQUAL);
    }

    public Operator getAndEquals()
    {
       return getOperator(JavaOperators.ANDEQUAL);
    }
    public Operator getOrEquals()
    {
       return getOperator(JavaOperators.OREQUAL);
    }
    public Operator getXOrEquals()
    {
       return getOperator(JavaOperators.XOREQUAL);
    }

    public Operator getLShiftEquals()
    {
        return getOperator(JavaOperators.LSHIFTEQUAL);
    }
    public Operator getRShiftEquals()
    {
       return getOperator(JavaOperators.RSHIFTEQUAL);
    }
    public Operator getURShiftEquals()
    {
       return getOperator(JavaOperators.URSHIFTEQUAL);
    }

	@Override
	public OperatorTableI shallowCopy() {
		// The new table takes its operators from threadSafeMapCopy() and does not rerun addJavaOps
		// or setJavaPfmcs. It keeps whatever commands are attached to the operators in that map.
		Map<EmptyOperatorTable.OperatorKey,Operator> map  = threadSafeMapCopy();
		return new JavaOperatorTable(map);
	}

}
