package com.brarovel.jep.reals;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.Parser;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.parser.StandardParser;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.standard.StandardOperatorTable2;

/**
 * A component set for reals using java.lang.Doubles imports.
 */
public class RealComponents extends ComponentSet {

    /**
     * Default constructor, creates components
     * without a link to a Jep instance.
     */
    public RealComponents() {
        // varFac is created before varTab, because the variable table is built with it.
        numFac = createDefaultNumberFactory();
        varFac = createDefaultVariableFactory();
        nodeFac = createDefaultNodeFactory();

        funTab = createDefaultFunctionTable();
        varTab = createDefaultVariableTable(varFac);
        opTab = createDefaultOperatorTable();
        parser = createDefaultParser();
        evaluator = createDefaultEvaluator();
        pv = createDefaultPrintVisitor();
    }

    /**
     * Constructor from JEP instance.
     * @param j a Jep instance
     */
    public RealComponents(Jep j) {
        // Only fields still null after super(j) get defaults, so components that are already set
        // are kept.
        super(j);

        // create a new instance of a component only
        // if one is not already present
        if(numFac==null) numFac = createDefaultNumberFactory();
        if(varFac==null) varFac = createDefaultVariableFactory();
        if(nodeFac==null) nodeFac = createDefaultNodeFactory();

        if(funTab==null) funTab = createDefaultFunctionTable();
        // varFac is non-null here on either path, so the table always receives a factory.
        if(varTab==null) varTab = createDefaultVariableTable(varFac);
        if(opTab==null) opTab = createDefaultOperatorTable();
        if(parser==null) parser = createDefaultParser();
        if(evaluator==null) evaluator = createDefaultEvaluator();
        if(pv==null) pv = createDefaultPrintVisitor();
    }

    /**
     * Create a new number factory instance.
     *
     * @return the new instance
     */
    public static NumberFactory createDefaultNumberFactory() {
        // Numbers parsed with this set are created as doubles.
        return new DoubleNumberFactory();
    }

    /**
     * Create a new variable factory instance.
     *
     * @return the new instance
     */
    public static VariableFactory createDefaultVariableFactory() {
        return new VariableFactory();
    }

    /**
     * Create a new node factory instance.
     *
     * @return the new instance
     */
    public static NodeFactory createDefaultNodeFactory() {
        return new NodeFactory();
    }

    /**
     * Create a new function table instance.
     *
     * @return the new table
     */
    public static FunctionTable createDefaultFunctionTable() {
        return new RealFunctionTable();
    }


    /**
     * Create a new variable table instance.
     *
     * @param vf the variable factory to use
     * @return the new table
     */
    public static VariableTable createDefaultVariableTable(VariableFactory vf) {
        return new RealVariableTable(vf);
    }

    /**
     * Create a new operator table instance.
     *
     * @return the new table
     */
    public static OperatorTableI createDefaultOperatorTable() {
        StandardOperatorTable2 ot = new StandardOperatorTable2();
        // add special version of power with real numbers
        ot.getPower().setPFMC(new Power(true));
        return ot;
    }

    /**
     * Create a new parser instance.
     *
     * @return the new parser
     */
    public static Parser createDefaultParser() {
        // Each create method returns a new instance, so two component sets never share a parser,
        // evaluator or table.
        return new StandardParser();
    }

    /**
     * Create a new evaluator instance.
     *
     * @return the new evaluator
     */
    public static Evaluator createDefaultEvaluator() {
        return new FastEvaluator();
    }

    /**
     * Create a new print visitor instance.
     *
     * @return the new print visitor
     */
    public static PrintVisitor createDefaultPrintVisitor() {
        return new PrintVisitor();
    }

}
