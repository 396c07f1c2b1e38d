/*
 * Assembles the components for symbolic manipulation and differentiation of matrix expressions.
 * The constructor first scans the supplied auxiliary components, keeping the matrix factory, the
 * matrix field and any visitors or helpers it recognises. It then fills each empty slot with a
 * default and registers each newly created helper as an auxiliary component. The factory and field
 * found in the scan are handed to the default operator table, tree utilities, differentiation
 * visitor and polynomial creator, even when they are null. A function table must be supplied.
 */
package com.brarovel.extensions.matrixdiff;

import com.brarovel.extensions.djep.DEquationExtractor;
import com.brarovel.extensions.djep.DExpressionCleaner;
import com.brarovel.extensions.djep.DPrintVisitor;
import com.brarovel.extensions.djep.DVariableFactory;
import com.brarovel.extensions.djep.DVariableTable;
import com.brarovel.extensions.djep.DifferentiationVisitor;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.xjep.CommandVisitor;
import com.brarovel.extensions.xjep.EquationExtractor;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XEvaluator;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.walkers.DeepCopyVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

/**
 * Standard set of components for performing symbolic/algebraic manipulation
 * and differentiation of matrix expressions.
 */
public class MDJepComponents extends ComponentSet {

	protected DifferentiationVisitor dv;
	protected TreeUtils tu = null;
	protected DeepCopyVisitor copier = null;
	protected SubstitutionVisitor subv = null;
	protected ExpressionCleaner cleaner = null;
	protected CommandVisitor commandv = null;
	protected DimensionVisitor dimv = null;
	protected PolynomialCreator polyv = null;
	protected EquationExtractor<?> extractor = null;
	protected RewriteVisitor rewritev = null;
	/**
	 * Package-private, and set only when a supplied component implements MatrixFactoryI; otherwise
	 * it stays null and null is passed to the defaults below.
	 */
	MatrixFactoryI mfact;
	MatrixFieldI mfield;


	/**
	 * Constructor.
	 * 
	 * @param comps as many components as you want
	 */
	public MDJepComponents(JepComponent... comps) {
		super(comps);


		// Separate if chains let one object fill several slots; for example, a component that is
		// both a TreeUtils and a DimensionVisitor sets both tu and dimv. In the last chain, a
		// DifferentiationVisitor, EquationExtractor or DeepCopyVisitor is never also checked as a
		// matrix factory or field.
		for( JepComponent comp : auxComps) {
			if( comp instanceof CommandVisitor) {
				commandv = (CommandVisitor) comp;
			}
			else if( comp instanceof TreeUtils ) {
				tu = (TreeUtils) comp;
			} else if( comp instanceof ExpressionCleaner ) { 
				cleaner = (ExpressionCleaner) comp;
			} else if( comp instanceof SubstitutionVisitor ) {
				subv = (SubstitutionVisitor) comp;
			}
			
			if( comp instanceof PolynomialCreator) {
				polyv = (PolynomialCreator) comp;
			}
			
			if( comp instanceof RewriteVisitor) {
				rewritev = (RewriteVisitor) comp;
			}
			
			if( comp instanceof DimensionVisitor) {
				dimv = (DimensionVisitor) comp;
			}
			
			if( comp instanceof DifferentiationVisitor ) { 
				dv = (DifferentiationVisitor) comp;
			} else if( comp instanceof EquationExtractor ) { 
				extractor = (EquationExtractor) comp;
			}else if( comp instanceof DeepCopyVisitor ) { 
				copier = (DeepCopyVisitor) comp;
			} 
			
			else if( comp instanceof MatrixFactoryI) {
				mfact = (MatrixFactoryI) comp;
			} else if( comp instanceof MatrixFieldI) {
				mfield = (MatrixFieldI) comp;
			}
		}

		if (numFac == null) {
			numFac = new DoubleNumberFactory();
		}
		if (varFac == null) {
			varFac = new DVariableFactory();
		}
		if (nodeFac == null) {
			nodeFac = new NodeFactory();
		}		
		// There is no default function table: a null one aborts construction with
		// IllegalArgumentException after only the number, variable and node factories have been
		// defaulted.
		if( funTab == null )
			throw new IllegalArgumentException("MatrixFunctionTable must be specified");
			
		if (varTab == null) {
			varTab = new DVariableTable();
		}
		// A null table or a MatrixOperatorTable ends up wrapped in an XOperatorTable; a supplied
		// table of any other type is kept unchanged.
		if (opTab == null) {
			opTab = new XOperatorTable(new MatrixOperatorTable(mfact,mfield));
		}else if( opTab instanceof MatrixOperatorTable) {
			opTab = new XOperatorTable((MatrixOperatorTable) opTab);
		}
		if (parser == null) {
			parser = new StandardConfigurableParser();
		}
		if (evaluator == null) {
			evaluator = new XEvaluator();
		}
		if (pv == null) {
			pv = new DPrintVisitor();
		}
		// From here on each default is a new object that the scan did not see, so it is also
		// registered with addAuxComponent; the tables and factories above are not registered this
		// way.
		if( tu == null ) {
			tu = new FieldTreeUtils(mfield);
			addAuxComponent(tu);
		}
		if( cleaner == null ) {
			cleaner = new DExpressionCleaner();
			addAuxComponent(cleaner);
		}
		if( dv == null ) {
			// The matrix-aware visitor is the default, so constants differentiate to a zero of
			// matching shape, built by mfact.
			dv = new MatrixDifferentiationVisitor(mfact);
			addAuxComponent(dv);
		}
		if( copier == null ) { 
			copier = new DeepCopyVisitor();
			addAuxComponent(copier);
		}
		if( subv == null ) {
			subv = new SubstitutionVisitor();
			addAuxComponent(subv);
		}
		if( commandv == null ) {
			commandv = new CommandVisitor();
			addAuxComponent(commandv);
		}
		if( dimv == null ) {
			// The default is the derivative-aware dimension visitor, built without a Jep instance;
			// getDimensionVisitor returns it.
			dimv = new DDimensionVisitor();
			addAuxComponent(dimv);
		}
		if( polyv == null ) {
			polyv = new PolynomialCreator(mfield);
			addAuxComponent(polyv);
		}
		if( rewritev == null ) {
			rewritev = new RewriteVisitor();
			addAuxComponent(rewritev);
		}
		if( extractor == null ) {
			extractor = new DEquationExtractor();
			addAuxComponent(extractor);
		}
	}
	/**
	 * @return the matrix factory being used - possibly null
	 */
	public MatrixFactoryI getMatrixFactory() {
		return mfact;
	}
	
	/**
	 * @return the matrix field being used 
	 */
	public MatrixFieldI getMatrixField() {
		return mfield;
	}
	
	/**
	 * @return the dimension visitor being used in this set of components
	 */
	public DimensionVisitor getDimensionVisitor()
	{
		return dimv;
	}
}
