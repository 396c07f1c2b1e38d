package com.brarovel.jep.bigdecimal;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.StandardParser;
import com.brarovel.jep.standard.FastEvaluator;

import java.math.MathContext;

/**
 * A component set for exact decimal arithmetic with {@link java.math.BigDecimal} numbers:
 * a {@link BigDecNumberFactory}, a {@link BigDecFunctionTable} and a {@link BigDecOperatorTable}
 * sharing one MathContext, with the standard parser, evaluator and print visitor.
 * The variable table holds only the constants true and false;
 * {@link com.brarovel.jep.Jep#addStandardConstants()} adds BigDecimal values of pi and e.
 * <pre>
 * Jep jep = new Jep(new BigDecComponents());
 * jep.parse("1/3");
 * Object res = jep.evaluate(); // BigDecimal rounded to 34 digits
 * </pre>
 */
public class BigDecComponents extends ComponentSet {

    /**
     * Components using {@link MathContext#DECIMAL128}: 34 significant digits, so
     * results such as 1/3 that have no exact decimal form are rounded.
     */
    public BigDecComponents() {
        this(MathContext.DECIMAL128);
    }

    /**
     * Components using a given MathContext.
     * @param mc the MathContext for numbers and arithmetic, null for exact arithmetic
     */
    public BigDecComponents(MathContext mc) {
        numFac = new BigDecNumberFactory(mc);
        varFac = new VariableFactory();
        nodeFac = new NodeFactory();
        funTab = new BigDecFunctionTable(mc);
        varTab = new VariableTable();
        varTab.setVariableFactory(varFac);
        try {
            varTab.addConstant("true", Boolean.TRUE);
            varTab.addConstant("false", Boolean.FALSE);
        } catch (JepException e) {
            System.out.println(e);
        }
        opTab = new BigDecOperatorTable(mc);
        parser = new StandardParser();
        evaluator = new FastEvaluator();
        pv = new PrintVisitor();
    }
}
