/*
 * Assembles the parser, evaluator, factories, tables and visitors used for differentiation work.
 * The no-argument constructor creates defaults for everything and registers the visitors as
 * auxiliary components. The array constructor first adopts matching components from the auxiliary
 * list left by the superclass, then fills only the remaining gaps with the same defaults.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.xjep.CommandVisitor;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XEvaluator;
import com.brarovel.extensions.xjep.XFunctionTable;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.parser.StandardParser;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.walkers.DeepCopyVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

/**
 * Components specific for differentiation/differentiatiable functions.
 *
 */
public class DJepComponents extends ComponentSet {

  /**
   * Shortcuts to auxiliary components; whenever a constructor creates one of these itself, it also
   * adds it to the auxiliary list.
   */
  protected DifferentiationVisitor dv;
  protected TreeUtils tu = null;
  protected DeepCopyVisitor copier = null;
  protected SubstitutionVisitor subv = null;
  protected ExpressionCleaner cleaner = null;
  protected CommandVisitor commandv = null;
  protected PolynomialCreator polyv = null;
  protected DEquationExtractor extractor = null;
  protected RewriteVisitor rewritev = null;

  public DJepComponents() {
    super();
    numFac = new DoubleNumberFactory();
    varFac = new DVariableFactory();
    nodeFac = new NodeFactory();
    funTab = new XFunctionTable();
    varTab = new DVariableTable();
    opTab = new XOperatorTable();
    parser = new StandardParser();
    evaluator = new XEvaluator();

    /* set the visitors */
    pv = new DPrintVisitor();
    // TreeUtils takes the number factory, so numFac must be set before this line.
    tu = new TreeUtils(numFac);
    cleaner = new DExpressionCleaner();
    copier = new DeepCopyVisitor();
    subv = new SubstitutionVisitor();
    commandv = new CommandVisitor();
    dv = new DifferentiationVisitor();
    polyv = new PolynomialCreator();
    rewritev = new RewriteVisitor();
    extractor = new DEquationExtractor();

    /* register any auxillary components */
    addAuxComponent(tu);
    addAuxComponent(cleaner);
    addAuxComponent(copier);
    addAuxComponent(subv);
    addAuxComponent(commandv);
    addAuxComponent(dv);
    addAuxComponent(polyv);
    addAuxComponent(rewritev);
    addAuxComponent(extractor);
  }

  public DJepComponents(JepComponent[] comps) {
    super(comps);
    //take any matching components from the auxiliary list
    for (JepComponent comp : auxComps) {
      if (comp instanceof CommandVisitor commandVisitor) {
        commandv = commandVisitor;
      }
      if (comp instanceof TreeUtils treeUtils) {
        tu = treeUtils;
      }
      if (comp instanceof ExpressionCleaner expressionCleaner) {
        cleaner = expressionCleaner;
      }
      if (comp instanceof SubstitutionVisitor substitutionVisitor) {
        subv = substitutionVisitor;
      }
      if (comp instanceof PolynomialCreator polynomialCreator) {
        polyv = polynomialCreator;
      }
      if (comp instanceof RewriteVisitor rewriteVisitor) {
        rewritev = rewriteVisitor;
      }
      // The first six checks are independent, so one object matching several types fills each
      // field, but this else-if chain lets a DifferentiationVisitor skip the extractor and copier
      // checks, and a DEquationExtractor skip the copier check.
      if (comp instanceof DifferentiationVisitor differentiationVisitor) {
        dv = differentiationVisitor;
      } else if (comp instanceof DEquationExtractor dEquationExtractor) {
        extractor = dEquationExtractor;
      } else if (comp instanceof DeepCopyVisitor deepCopyVisitor) {
        copier = deepCopyVisitor;
      }
    }

    //check each of the components, initialise if necessary (after possibly obtaining components from auxComp list)
    if (numFac == null) {
      numFac = new DoubleNumberFactory();
    }
    if (varFac == null) {
      varFac = new DVariableFactory();
    }
    if (nodeFac == null) {
      nodeFac = new NodeFactory();
    }
    if (funTab == null) {
      funTab = new XFunctionTable();
    }
    if (varTab == null) {
      varTab = new DVariableTable();
    }
    if (opTab == null) {
      opTab = new XOperatorTable();
    }
    if (parser == null) {
      parser = new StandardParser();
    }
    if (evaluator == null) {
      evaluator = new XEvaluator();
    }

    /* set the visitors */
    if (pv == null) {
      // The print visitor is filled in but, as in the other constructor, not added to the
      // auxiliary list.
      pv = new DPrintVisitor();
    }
    // This runs after the numFac default, so TreeUtils gets a non-null factory; only visitors
    // created here are added, since those taken from the list are already in it.
    if (tu == null) {
      tu = new TreeUtils(numFac);
      addAuxComponent(tu);
    }
    if (cleaner == null) {
      cleaner = new DExpressionCleaner();
      addAuxComponent(cleaner);
    }
    if (dv == null) {
      dv = new DifferentiationVisitor();
      addAuxComponent(dv);
    }
    if (copier == null) {
      copier = new DeepCopyVisitor();
      addAuxComponent(copier);
    }
    if (subv == null) {
      subv = new SubstitutionVisitor();
      addAuxComponent(subv);
    }
    if (commandv == null) {
      commandv = new CommandVisitor();
      addAuxComponent(commandv);
    }
    if (polyv == null) {
      polyv = new PolynomialCreator();
      addAuxComponent(polyv);
    }
    if (rewritev == null) {
      rewritev = new RewriteVisitor();
      addAuxComponent(rewritev);
    }
    if (extractor == null) {
      extractor = new DEquationExtractor();
      addAuxComponent(extractor);
    }
  }

}
