package com.brarovel.jep.misc;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.Parser;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;

import java.util.List;

/**
 * ComponentSet built from the components of an existing Jep instance,
 * using a null parser and a null print visitor unless replacements are given.
 *
 */
public class LightWeightComponentSet extends ComponentSet {

  /**
   * Build using the components of the jep instance.
   *
   * @param jep
   */
  public LightWeightComponentSet(Jep jep) {
    build(jep);
    // The variable factory is set on the table before variables are copied into it.
    varTab.setVariableFactory(varFac);
    varTab.copyVariablesFrom(jep.getVariableTable());
  }

  /**
   * Build using the components of the jep instance.
   * Optionally do not copy the constants.
   *
   * @param jep the Jep instance
   * @param copyConstants set false to not copy the constants
   */
  public LightWeightComponentSet(Jep jep, boolean copyConstants) {
    // Unlike the first constructor, only constants, not ordinary variables, can be copied here.
    build(jep);
    varTab.setVariableFactory(varFac);
    if (copyConstants)
      varTab.copyConstantsFrom(jep.getVariableTable());
  }

  /**
   * Build as a shallowcopy from base jep with additional or replacement JepComponents.
   * @param baseJep
   * @param replacements
   */
  public LightWeightComponentSet(Jep baseJep, JepComponent ... replacements) {
    // No variables or constants are copied; the replacement table, or the base Jep's own table, is
    // used as is.
    build(baseJep, replacements);
    varTab.setVariableFactory(varFac);
  }

  /**
   * For each component type, a matching replacement is preferred; the supplier gives the fallback,
   * taken from jep for all but the parser and print visitor.
   */
  private void build(Jep jep, JepComponent ...replacements) {
    NumberFactory nf = findOrElse(replacements, NumberFactory.class,
      jep::getNumberFactory);
    setNumberFactory(nf);

    VariableFactory vf = findOrElse(replacements, VariableFactory.class,
      jep::getVariableFactory);
    setVariableFactory(vf);

    NodeFactory nodef = findOrElse(replacements, NodeFactory.class,
      jep::getNodeFactory);
    setNodeFactory(nodef);

    VariableTable vt = findOrElse(replacements, VariableTable.class,
      jep::getVariableTable);
    setVariableTable(vt);

    FunctionTable ft = findOrElse(replacements, FunctionTable.class,
      jep::getFunctionTable);
    setFunctionTable(ft);

    OperatorTableI ot = findOrElse(replacements, OperatorTableI.class,
      jep::getOperatorTable);
    setOperatorTable(ot);

    Evaluator ev = findOrElse(replacements, Evaluator.class,
      jep::getEvaluator);
    setEvaluator(ev);

    // jep's parser is never reused: without a replacement, NullParser.NULL_PARSER is used.
    Parser p = findOrElse(replacements, Parser.class,
      ()->NullParser.NULL_PARSER);
    setParser(p);

    // Likewise the print visitor falls back to PrintVisitor.NULL_PRINT_VISITOR instead of jep's.
    PrintVisitor pv = findOrElse(replacements, PrintVisitor.class,
      ()->PrintVisitor.NULL_PRINT_VISITOR);
    setPrintVisitor(pv);

    List<JepComponent> add = jep.getAdditionalComponents();
    for (JepComponent comp : add) {
      JepComponent lwcomp = comp.getLightWeightInstance();
      // A component that returns null from getLightWeightInstance is left out of the set.
      if (lwcomp!=null) {
        addAuxComponent(lwcomp);
      }
    }
  }

}
