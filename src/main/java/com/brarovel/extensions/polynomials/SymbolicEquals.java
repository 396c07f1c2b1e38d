package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Represents the polynomial equals command equals().
 *
 */
public class SymbolicEquals extends PostfixMathCommand implements CommandVisitorI, JepComponent {

    private static final long serialVersionUID = 400L;

    PolynomialCreator pc;
    boolean expand;

    /**
     * Construct a SymbolicEquals in which the polynomial creator
     * is specified.
     * @param pc the polynomial creator
     * @param expand if true expands polynomials before comparison
     */
    public SymbolicEquals(PolynomialCreator pc, boolean expand) {
        super(2);
        this.pc = pc;
        this.expand = expand;
    }

    /**
     * Construct a SymbolicEquals.
     * @param jep the xjep instance
     * @param expand if true expands polynomials before comparison
     */
    public SymbolicEquals(XJep jep, boolean expand) {
        super(2);
        this.pc = jep.getPolynomialCreator();
        this.expand = expand;
    }

    /**
     * Construct a SymbolicEquals in which the polynomial creator will be
     * supplied during init.
     * @param expand if true expands polynomials before comparison
     */
    public SymbolicEquals(boolean expand) {
        super(2);
        this.expand = expand;
    }

    @Override
    public Node process(Node node, Node[] children) throws ParseException {
        Node lhs = children[0];
        Node rhs = children[1];
        boolean res;
        // The expand flag picks expandEquals over plain equals. It is fixed at construction and
        // carried into light-weight copies.
        if (expand) {
            res = pc.expandEquals(lhs, rhs);
        } else {
            res = pc.equals(lhs, rhs);
        }
        // The boolean result is wrapped as a constant node built by the creator's node factory, so
        // pc must be set even to return the answer.
        return pc.nf.buildConstantNode(Boolean.valueOf(res));
    }

    @Override
    public void init(Jep jep) {
        // Only an XJep provides a creator. For any other Jep, pc keeps its previous value, which
        // for a copy made by getLightWeightInstance is unset.
        if (jep instanceof XJep) {
            pc = ((XJep) jep).getPolynomialCreator();
        }
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The copy keeps the expand flag but not the creator, which init supplies.
        return new SymbolicEquals(expand);
    }
}
