package com.brarovel.extensions.djep;

import com.brarovel.jep.ParseException;

import java.util.Arrays;

/**
 * A partial derivative of a {@link DVariable}, such as <code>dy/dx</code>.
 * Its equation is the derivative of the equation of the root variable.
 */
public class PartialDerivative extends DVariable {
    private static final long serialVersionUID = 330L;

    private final DVariable root;
    private final String[] dnames;

    /**
     * Constructor.
     * @param root the variable differentiated
     * @param dnames the names of the variables it is differentiated with respect to
     */
    protected PartialDerivative(DVariable root, String[] dnames) {
        super(makeName(root.getName(), dnames));
        this.root = root;
        this.dnames = dnames.clone();
    }

    /**
     * The name: dy/dx for one variable, d^2y/dxdz for two, and so on.
     */
    private static String makeName(String rootName, String[] dnames) {
        StringBuilder sb = new StringBuilder("d");
        if (dnames.length > 1) sb.append('^').append(dnames.length);
        sb.append(rootName).append('/');
        for (String n : dnames) sb.append('d').append(n);
        return sb.toString();
    }

    /** @return the variable differentiated */
    public DVariable getRoot() {
        return root;
    }

    /** The derivative of a derivative is a higher derivative of the root. */
    @Override
    public PartialDerivative findDerivative(String[] names, DJep djep) throws ParseException {
        String[] all = Arrays.copyOf(dnames, dnames.length + names.length);
        System.arraycopy(names, 0, all, dnames.length, names.length);
        return root.findDerivative(all, djep);
    }
}
