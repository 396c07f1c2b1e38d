package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.MonitoringChainingOp;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.Node;
import com.brarovel.jepexamples.consoles.Console;

/**
 * A simple console application demonstrating Chained Function support.
 * Components are reinitialised after each use of the define command.
 */
public class ChainedConsole extends Console {

  /**
   * Taken from the extensions bundle, so the define keyword follows the message text rather than a
   * fixed string.
   */
  private static final String DEFINE_COMMAND = ExtMessages.getString("ChainableFunctionSet.define"); //$NON-NLS-1$

  private OverloadResolver or;
  private ChainedOperatorTable cot;

  /** Constructs the Chained demo console */
  public ChainedConsole() {
    // Extensions messages require a bundle as they are not in the core.
    JepMessages.addBundle("com.brarovel.extensions.messages");
  }

  @Override
  public void initialise() {
    JavaOperatorTable jot = new JavaOperatorTable("^","^^^");
    // Uses the same ".." range symbol as the parser below, so change both together.
    cot = new ChainedOperatorTable(jot, "=>", "..", "->", true);
    ConfigurableParserWithRange cpwr = new ConfigurableParserWithRange("..");
    StandardListProcessor flp = new StandardListProcessor();
    ChainableFunctionSet cfs = new ChainableFunctionSet();
    jep = new Jep(cot, cpwr, flp, cfs);

    // processEquation and setEvaluator rely on this resolver and on cot, so initialise must run
    // before either is used.
    or = new OverloadResolver();
    jep.setComponent(new DictionaryComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, false));
  }

  @Override
  public Object processEquation(Node node) throws JepException {
    // Resolve overloaded functions before evaluation.
    or.visit(node);
    // call the default processing
    return super.processEquation(node);
  }

  @Override
  public boolean finaliseCommand(String command, Node node, Object result) {
     // Reinitialise components after use of the define command.
    if (command.startsWith(DEFINE_COMMAND)) {
      jep.reinitializeComponents();
    }
    // call the default action
    return super.finaliseCommand(command, node, result);
  }

  @Override
  public void printIntroText() {
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.ChainedConsole.IntroText")); //$NON-NLS-1$
    printStdHelp();
  }

  @Override
  public void printHelp() {
    super.printHelp();
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.ChainedConsole.Help")); //$NON-NLS-1$
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.ChainedConsole.DictHelp")); //$NON-NLS-1$
  }

  @Override
  public void setEvaluator(Evaluator evaluator) {
      // Only a monitoring evaluator swaps in a monitoring chaining op; any other evaluator leaves
      // the current one in place.
      if (evaluator instanceof MonitoringEvaluator) {
          MonitoringEvaluator mEval = (MonitoringEvaluator) evaluator;
          cot.getChainingOp().setPFMC(new MonitoringChainingOp(mEval));
      }
      super.setEvaluator(evaluator);
  }

  /**
   * @param args command line args
   */
  public static void main(String[] args) {
    ChainedConsole dc = new ChainedConsole();
    dc.run(args);
  }

}
