/*
 * Extends dimension checking to partial derivatives and to variables defined by equations. The
 * operator visit sends the XOperatorTable assignment operator to visitAssign and every other
 * operator to the inherited handler. The variable visit reads the DIM_KEY hook of the variable. A
 * partial derivative takes its root's dimensions. An equation-defined variable takes its
 * equation's dimensions, computing them when they are not cached. Any other variable falls back to
 * the superclass. Results are cached on both the variable and the node under DIM_KEY.
 */
package com.brarovel.extensions.matrixdiff;

import com.brarovel.extensions.djep.DVariable;
import com.brarovel.extensions.djep.PartialDerivative;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;

public class DDimensionVisitor extends DimensionVisitor {

    private static final long serialVersionUID = 350;


	/**
	 * Constructor using the given Jep instance
	 */
	public DDimensionVisitor(Jep jep) {
		super(jep);
	}
    /** Blank constructor */
    public DDimensionVisitor() {
        super();
    }


    /**
     * Cope wih assignment operator hidden inside XOperatorTable.
     */
    @Override
    public Dimensions visit(ASTOpNode onode, NodeChecker nc) throws ParseException {
        // The cast requires the operator table to be an XOperatorTable; any other table type
        // throws ClassCastException here.
        if( onode.getOperator().equals(((XOperatorTable) ot).getXAssign())) {
            return visitAssign(onode,nc);
        }
        return super.visit(onode, nc);
    }

    @Override
    public Dimensions visit(ASTVarNode node, NodeChecker dc) throws ParseException {
        if(dc instanceof DimensionVisitor.NodeChecker) dc.test(node);
		// The cast assumes variables are DVariable instances, as produced by a DVariableFactory.
		DVariable dv = (DVariable) node.getVar();
		Dimensions dim = (Dimensions) dv.getHook(DIM_KEY);
		if( dv instanceof PartialDerivative) {
			DVariable dvRoot = ((PartialDerivative) dv).getRoot();
			Dimensions rootDim = (Dimensions) dvRoot.getHook(DIM_KEY);
			// if dim not set
			if( dim == null ) {
				// set the same as the root if root is set
				if( rootDim != null ) { 
					// A derivative with no dimensions of its own inherits the root's, stored on
					// the variable so that later visits take the else branch.
					dv.setHook(DIM_KEY,rootDim);
					node.setHook(DIM_KEY,rootDim);
					return rootDim;
				}
				throw new ParseException("DDimVisitor: Root variable should have dimensions specified");
			} else {
				// check it is the same as root.
				if( !dim.equals(rootDim) ) {
					throw new ParseException("DDimVisitor: Miss match in dimensions var "+dim+" root "+rootDim);
				}
				node.setHook(DIM_KEY,rootDim);
				return rootDim;
			}
		} else if( dv.hasEquation() ) {
			// The equation node's hook caches its dimensions; when it is absent, the equation tree
			// is visited to compute them.
			Dimensions eqnDim = (Dimensions) dv.getEquation().getHook(DIM_KEY);
			if( eqnDim == null ) {
				dim = visit(dv.getEquation());
				dv.setHook(DIM_KEY,dim);
				node.setHook(DIM_KEY,dim);
				return dim;
			}
			dv.setHook(DIM_KEY,eqnDim);
			node.setHook(DIM_KEY,eqnDim);
			return eqnDim;
		} else {
			return super.visit(node,dc);
		}
	}

}
