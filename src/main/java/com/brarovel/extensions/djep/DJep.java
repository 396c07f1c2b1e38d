package com.brarovel.extensions.djep;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.djep.diffRules.DivideDiffRule;
import com.brarovel.extensions.djep.diffRules.IfDiffRule;
import com.brarovel.extensions.djep.diffRules.MacroDiffRules;
import com.brarovel.extensions.djep.diffRules.MultiplyDiffRule;
import com.brarovel.extensions.djep.diffRules.PassThroughDiffRule;
import com.brarovel.extensions.djep.diffRules.PowerDiffRule;
import com.brarovel.extensions.djep.diffRules.ZeroDiffRule;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

/**
 * An XJep with symbolic differentiation: the method {@link #differentiate(Node, String)}
 * and the function <code>diff(f,x)</code>, processed by {@link #preprocess(Node)}.
 * The rules for the standard operators and functions are added by {@link #addStandardDiffRules()}.
 */
public class DJep extends XJep {
    private static final long serialVersionUID = 330L;

    protected DifferentiationVisitor dv;

    /** Constructor with the default {@link DJepComponents}. */
    public DJep() {
        this(new DJepComponents());
    }

    /**
     * Constructor with the given components, defaults for the others.
     * @param comps the components
     */
    public DJep(JepComponent... comps) {
        this(new DJepComponents(comps));
    }

    /**
     * Constructor with a set of components. Adds the diff function.
     * @param compSet the components
     */
    public DJep(ComponentSet compSet) {
        super(compSet);
        Diff diff = new Diff();
        diff.init(this);
        addFunction(ExtMessages.getString("DJep.diff"), diff);
    }

    @Override
    protected Class<?> getXComponentKind(JepComponent comp) {
        if (comp instanceof DifferentiationVisitor) return DifferentiationVisitor.class;
        return super.getXComponentKind(comp);
    }

    @Override
    protected void setXComponentInternal(JepComponent comp) {
        if (comp instanceof DifferentiationVisitor) dv = (DifferentiationVisitor) comp;
        else super.setXComponentInternal(comp);
    }

    /** @return the differentiation visitor */
    public DifferentiationVisitor getDifferentiationVisitor() {
        return dv;
    }

    /**
     * Adds a differentiation rule, replacing any rule with the same name.
     * @param rule the rule
     */
    public void addDiffRule(DiffRulesI rule) {
        dv.addDiffRule(rule);
    }

    /**
     * Differentiates the tree; the result is not cleaned.
     * @param node the tree
     * @param name the variable with respect to which it is differentiated
     * @return the derivative
     * @throws ParseException if it cannot be differentiated
     */
    public Node differentiate(Node node, String name) throws ParseException {
        return dv.differentiate(node, name);
    }

    /**
     * Replaces the partial derivatives in the tree by their equations.
     * @param node the tree
     * @return the new tree
     * @throws ParseException on error
     */
    public Node replacePartialDerivativeByExpressions(Node node) throws ParseException {
        if (extractor instanceof DEquationExtractor dee)
            return dee.replacePartialDerivativeByExpressions(node);
        return new DEquationExtractor(this).replacePartialDerivativeByExpressions(node);
    }

    /**
     * Adds the rules for the standard operators and for those standard functions which are in
     * the function table: sums, differences, products, quotients and powers, unary minus and plus,
     * lists, comparisons and logical operators (zero), if, and the elementary functions.
     * @return true if all rules were added
     */
    public boolean addStandardDiffRules() {
        boolean undec = getAllowUndeclared();
        setAllowUndeclared(true);
        try {
            OperatorTableI ot = getOperatorTable();
            addPassThrough(ot.getAdd());
            addPassThrough(ot.getSubtract());
            addPassThrough(ot.getUMinus());
            addPassThrough(ot.getUPlus());
            addPassThrough(ot.getList());
            if (ot.getMultiply() != null) addDiffRule(new MultiplyDiffRule(this, ot.getMultiply()));
            if (ot.getDivide() != null) addDiffRule(new DivideDiffRule(this, ot.getDivide()));
            if (ot.getPower() != null) addDiffRule(new PowerDiffRule(this, ot.getPower()));
            for (Operator op : new Operator[] { ot.getGT(), ot.getLT(), ot.getGE(), ot.getLE(), ot.getEQ(),
                    ot.getNE(), ot.getAnd(), ot.getOr(), ot.getNot() }) {
                if (op != null) addDiffRule(new ZeroDiffRule(this, op));
            }
            if (getFunctionTable().getFunction("if") != null) addDiffRule(new IfDiffRule(this, "if"));

            addMacroRule("sin", "cos(x)");
            addMacroRule("cos", "-sin(x)");
            addMacroRule("tan", "1/((cos(x))^2)");
            addMacroRule("sec", "sec(x)*tan(x)");
            addMacroRule("cosec", "-cosec(x)*cot(x)");
            addMacroRule("cot", "-(cosec(x))^2");
            addMacroRule("asin", "1/(sqrt(1-x^2))");
            addMacroRule("acos", "-1/(sqrt(1-x^2))");
            addMacroRule("atan", "1/(1+x^2)");
            addMacroRule("sinh", "cosh(x)");
            addMacroRule("cosh", "sinh(x)");
            addMacroRule("tanh", "1-(tanh(x))^2");
            addMacroRule("asinh", "1/(sqrt(1+x^2))");
            addMacroRule("acosh", "1/(sqrt(x^2-1))");
            addMacroRule("atanh", "1/(1-x^2)");
            addMacroRule("sqrt", "1/(2*sqrt(x))");
            addMacroRule("exp", "exp(x)");
            addMacroRule("ln", "1/x");
            addMacroRule("log", "1/(x*ln(10))");
            addMacroRule("lg", "1/(x*ln(2))");
            addMacroRule("abs", "abs(x)/x");
            if (getFunctionTable().getFunction("atan2") != null)
                addDiffRule(new MacroDiffRules(this, "atan2", "y/(x^2+y^2)", "-x/(x^2+y^2)"));
            if (getFunctionTable().getFunction("pow") != null)
                addDiffRule(new MacroDiffRules(this, "pow", "y*pow(x,y-1)", "ln(x)*pow(x,y)"));
            for (String name : new String[] { "re", "im", "arg", "rand", "round", "rint", "floor", "ceil", "signum" }) {
                if (getFunctionTable().getFunction(name) != null) addDiffRule(new ZeroDiffRule(this, name));
            }
            return true;
        } catch (ParseException e) {
            throw new JepRuntimeException(e);
        } finally {
            setAllowUndeclared(undec);
        }
    }

    private void addPassThrough(Operator op) {
        if (op != null) addDiffRule(new PassThroughDiffRule(this, op));
    }

    private void addMacroRule(String name, String rule) throws ParseException {
        if (getFunctionTable().getFunction(name) != null) addDiffRule(new MacroDiffRules(this, name, rule));
    }
}
