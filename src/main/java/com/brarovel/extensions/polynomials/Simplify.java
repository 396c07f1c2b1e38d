package com.brarovel.extensions.polynomials;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Represents the polynomial simplify command simplify().
 *
 */
public class Simplify extends PostfixMathCommand implements CommandVisitorI, JepComponent {

    private static final long serialVersionUID = 320L;

    PolynomialCreator pc;

    /**
     * Constructs a Simplify command.
     * @param pc the polynomial creator
     */
    public Simplify(PolynomialCreator pc) {
        super(1);
        this.pc = pc;
    }

    /**
     * Constructs a Simplify command.
     * @param xjep the xjep instance.
     */
    public Simplify(XJep xjep) {
        super(1);
        this.pc = xjep.getPolynomialCreator();
    }

    /**
     * Constructor used when a reference will be supplied with
     * the {@link #init} method.
     */
    public Simplify() {
        // This constructor leaves pc unset, so process cannot run until init has supplied a
        // PolynomialCreator.
        super(1);
    }

    @Override
    public Node process(Node node, Node[] children) throws ParseException {
        Node lhs = children[0];
        Node res;
        // Only the single argument is simplified. The node passed in is not used in the result.
        res = pc.simplify(lhs);
        return res;
    }

    @Override
    public void init(Jep jep) {
        // The creator is looked up as an additional component of the Jep instance rather than
        // taken from an XJep.
        pc = jep.getAdditionalComponent(PolynomialCreator.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The copy has no creator of its own and depends on init being called.
        return new Simplify();
    }
}
