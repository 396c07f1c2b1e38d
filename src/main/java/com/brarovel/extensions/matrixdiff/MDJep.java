/*
 * Extends the differentiating parser with matrix support. An override of setXComponentInternal
 * sorts incoming components, keeping a matrix factory, a matrix field and a dimension visitor in
 * its own fields and passing any other component to the superclass. The stored objects are exposed
 * through getters, and calcDims hands dimension calculation to the visitor. Differentiation rules
 * for the cross and dot products are registered after the standard ones.
 */
package com.brarovel.extensions.matrixdiff;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.diffRules.MultiplyDiffRule;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

/**
 * Jep implementation with symbolic differentiation and component
 * based structure.
 * <p>Implementation that uses a component based structure.</p>
 */
public class MDJep extends DJep 
{
    private static final long serialVersionUID = 350L;

    protected MatrixFactoryI mfact;
    protected MatrixFieldI mfield;
    protected DimensionVisitor dimv;

    /**
     * The no-argument form uses double-valued matrix components.
     */
    public MDJep() {
        this(new MDJepComponents(new DoubleMatrixComponents()));
    }

    public MDJep(JepComponent ... components) {
        this(new MDJepComponents(components));
    }

    @Override
    protected void setXComponentInternal(JepComponent comp) {
        // A component implementing several of these interfaces is stored only under the first
        // matching test.
        if(comp instanceof MatrixFactoryI)
            mfact = (MatrixFactoryI) comp;
        else if(comp instanceof MatrixFieldI) 
            mfield = (MatrixFieldI) comp;
        else if(comp instanceof DimensionVisitor) 
            dimv = (DimensionVisitor) comp;
        else
            super.setXComponentInternal(comp);
    }

    public MDJep(MDJepComponents dJepComponents) {
        super(dJepComponents);
        reinitializeComponents();
    }

    @Override
    public boolean addStandardDiffRules() {
        // The superclass result is returned unchanged, so adding the two product rules never
        // affects it.
        boolean res = super.addStandardDiffRules();
        Operator add = getOperatorTable().getAdd();
        Operator cross = getOperatorTable().getCross();
        Operator dot = getOperatorTable().getDot();
        // Cross and dot products get the same product-rule treatment as multiplication, joining
        // the resulting terms with the add operator.
        addDiffRule(new MultiplyDiffRule(this, cross, add));
        addDiffRule(new MultiplyDiffRule(this, dot, add));
        return res;
    }

    public Dimensions calcDims(Node node) throws ParseException {
        // If no dimension visitor was ever supplied, dimv is null and this call throws
        // NullPointerException.
        return dimv.visit(node);
    }

    public MatrixFactoryI getMatrixFactory() {
        return mfact;
    }

    public MatrixFieldI getMfield() {
        return mfield;
    }

    public DimensionVisitor getDimensionVisitor() {
        return dimv;
    }


}
