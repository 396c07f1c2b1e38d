/*
 * Assembles the parser, evaluator, tables, factories and eight auxiliary tree components for the
 * extended expression system. The no-argument constructor creates every piece fresh and registers
 * each auxiliary one with addAuxComponent. The array constructor passes the supplied components to
 * the superclass, then scans auxComps to pick out typed references. After that it fills each slot
 * that is still null with a default. TreeUtils is built from numFac, so the number factory must
 * already be set when it is created.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.parser.StandardParser;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.walkers.DeepCopyVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

/**
 * 
 * Sets up the extended components for XJep.
 * By default it includes all the auxiliary components extensions provided by JEP
 * An alternative set of components can be set using something like
 * <p><code>
 *       xj.setComponentSet(new XComponents(new JepComponent[]{x,y,z,...}));
 * </code></p><p>
 *      where x,y,z etc are JepComponent objects not included in the default XComponents set.
 * </p>
 */
public class XComponents extends ComponentSet {
	
	/**
	 * Typed handles to the auxiliary components, so callers need no casts; each one set by a
	 * constructor is also held in auxComps.
	 */
	protected TreeUtils tu = null;
	protected DeepCopyVisitor copier = null;
	protected SubstitutionVisitor subv=null;
	protected ExpressionCleaner cleaner = null;
	protected CommandVisitor commandv =null;
	protected PolynomialCreator polyv = null;
	protected EquationExtractor extractor = null;
	protected RewriteVisitor rewritev = null;
	
	public XComponents() {
		numFac = new DoubleNumberFactory(); 
		varFac = new XVariableFactory();
		nodeFac = new NodeFactory();
		funTab = new XFunctionTable();
		varTab = new XVariableTable();
		opTab = new XOperatorTable(); 
		parser = new StandardParser();
		evaluator = new XEvaluator();
		pv = new PrintVisitor();
		// Uses the numFac assigned above, so this line must come after the factory is created.
		tu = new TreeUtils(numFac);
		cleaner = new ExpressionCleaner();
		copier = new DeepCopyVisitor();
		subv = new SubstitutionVisitor();
		commandv = new CommandVisitor();
		polyv = new PolynomialCreator();
		rewritev = new RewriteVisitor();
		extractor = new EquationExtractor();
		
		addAuxComponent(tu);
		addAuxComponent(cleaner);
		addAuxComponent(copier);
		addAuxComponent(subv);
		addAuxComponent(commandv);
		addAuxComponent(polyv);
		addAuxComponent(rewritev);
		addAuxComponent(extractor);
	}
	
	/**
	 * gets a list of special purpose components incuding one
	 * component of each type for replacing the default ones
	 */
	public XComponents(JepComponent[] components) {
		super(components);
		
		// A later match for the same type overwrites an earlier one, and one object matching
		// several types fills several fields.
		for(JepComponent comp: auxComps) {
			if(comp instanceof CommandVisitor) commandv=(CommandVisitor) comp;
			if(comp instanceof TreeUtils) tu=(TreeUtils) comp;
			if(comp instanceof ExpressionCleaner) cleaner=(ExpressionCleaner) comp;
			if(comp instanceof SubstitutionVisitor) subv=(SubstitutionVisitor) comp;
			if(comp instanceof PolynomialCreator) polyv=(PolynomialCreator) comp;
			if(comp instanceof RewriteVisitor) rewritev=(RewriteVisitor) comp;
			// Because of the else, a component matching this test is never checked against
			// DeepCopyVisitor.
			if(comp instanceof EquationExtractor) extractor=(EquationExtractor) comp;
			else if(comp instanceof DeepCopyVisitor) copier=(DeepCopyVisitor) comp;
		}
		
		//assign the defaults if the null values
		if(numFac == null) numFac=new DoubleNumberFactory();
		// Core components left null after the superclass call get defaults; these are plain
		// fields, so none is added with addAuxComponent.
		if(varFac == null) varFac=new XVariableFactory();
		if(nodeFac == null) nodeFac=new NodeFactory();
		if(funTab == null) funTab=new XFunctionTable();
		if(varTab == null) varTab=new XVariableTable();
		if(opTab == null) opTab=new XOperatorTable();
		if(parser == null) parser=new StandardParser();
		if(evaluator == null) evaluator = new XEvaluator();
		if(pv == null) pv = new PrintVisitor();
		// numFac is non-null by now because its default was set just above. Only components
		// created here are registered, since supplied ones are already in auxComps.
		if(tu == null) { tu = new TreeUtils(numFac); addAuxComponent(tu); }
		if(cleaner == null) { cleaner = new ExpressionCleaner(); addAuxComponent(cleaner); }
		if(copier == null) { copier = new DeepCopyVisitor(); addAuxComponent(copier); }
		if(subv == null) { subv = new SubstitutionVisitor(); addAuxComponent(subv); }
		if(commandv == null) { commandv = new CommandVisitor(); addAuxComponent(commandv); }
		if(polyv == null) { polyv = new PolynomialCreator(); addAuxComponent(polyv); }
		if(rewritev == null) { rewritev = new RewriteVisitor(); addAuxComponent(rewritev); }
		if(extractor == null) { extractor = new EquationExtractor(); addAuxComponent(extractor); }

	}
}
